/*
 * Turns a picture Uri into a file path, taking the path straight from a file Uri and asking the
 * content resolver for any other Uri.
 */
package com.brarilor.friend91.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Picture helpers for the gallery and camera screens.
 */
public class TakePicUtil {

    /**
     * The file path of a picture the gallery returned: a file Uri's own path, or the DATA column of
     * a content Uri; null when the provider has none.
     */
    public static String getFileUrl(Context context, Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null)
            return null;
        try {
            // Only the first row is read, and finally closes the cursor on every path, including
            // an empty result.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
