/*
 * Stand-in for WebImageView of the com.android.http image library (a network ImageView that no
 * package registry serves). Only what the app calls: it shows its default image, then the picture
 * at its URL, downloaded on the loader it is given and set on the main thread.
 */
package com.android.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

public class WebImageView extends ImageView {
    private String url;

    public WebImageView(Context context) {
        super(context);
    }

    /** Shown until the picture of the URL has arrived. */
    public void setDefaultImageResId(int resId) {
        setImageResource(resId);
    }

    /** Downloads the picture on the loader; a failed download leaves the default image. */
    public void setImageUrl(final String url, Executor loader) {
        this.url = url;
        final Handler main = new Handler(Looper.getMainLooper());
        loader.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        InputStream in = conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final Bitmap loaded = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A later setImageUrl wins over an older download.
                        if (loaded != null && url.equals(WebImageView.this.url)) {
                            setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }
}
