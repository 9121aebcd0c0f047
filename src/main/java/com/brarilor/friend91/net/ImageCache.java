/*
 * A two-level cache of downloaded images keyed by URL: a static LruCache of bitmaps, plus a file
 * per URL in the cache directory. initialize must run before any path is built. get checks memory,
 * then the file, and refills memory from the file; put fills both.
 */
package com.brarilor.friend91.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Description:图片缓存，内存中按URL保存Bitmap，文件保存在应用缓存目录
 */
public class ImageCache {
    private static File cacheDir;
    // An eighth of the heap, counted in bytes.
    private static LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Counts in bytes, the same unit as the limit, so eviction follows memory use rather
            // than the number of entries.
            return value.getRowBytes() * value.getHeight();
        }
    };

    /** Set by ImageLoader.initialize; every file lives in the app's cache directory. */
    static void initialize(Context context) {
        cacheDir = context.getCacheDir();
    }

    /** Path of the cached file with this name, e.g. a downloaded font. */
    public static String getCacheUri(String name) {
        cacheDir.mkdirs();
        return new File(cacheDir, name).getPath();
    }

    /** Path of the cached image file of a URL. */
    public static String getImageUri(String url) {
        // The name is the hex of the URL's hashCode, so a hash of 255 gives ff.png; the suffix is
        // .png whatever format the bytes hold.
        return getCacheUri(Integer.toHexString(url.hashCode()) + ".png");
    }

    /** The image of url from memory, else from its file, else null. */
    static Bitmap get(String url) {
        Bitmap bitmap = memory.get(url);
        if (bitmap == null && new File(getImageUri(url)).exists()) {
            bitmap = BitmapFactory.decodeFile(getImageUri(url));
            if (bitmap != null)
                memory.put(url, bitmap);
        }
        return bitmap;
    }

    /** Keeps the decoded image in memory and its downloaded bytes in its file. */
    static void put(String url, byte[] data, Bitmap bitmap) {
        memory.put(url, bitmap);
        try {
            FileOutputStream out = new FileOutputStream(getImageUri(url));
            out.write(data);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
