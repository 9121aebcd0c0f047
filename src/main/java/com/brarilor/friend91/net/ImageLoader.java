/*
 * Loads images off the main thread. start queues a task on a shared pool, and run looks in
 * ImageCache, downloads through the BbSite set by setNetwork when nothing is cached, optionally
 * rounds the result, and posts it to the caller's Handler. initialize and setNetwork fill static
 * state that every task reads, so both must be called before the first start.
 */
package com.brarilor.friend91.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import org.apache.http.util.EntityUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description:异步图片加载：后台线程经BbSite下载，ImageCache缓存，结果交给主线程的Handler
 */
public class ImageLoader implements Runnable {

    public enum LoaderMode {
        // Rounds the corners by 5 dp before the bitmap is handed over.
        rounder
    }

    /**
     * At most three loads run at once; further tasks wait in the pool's queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(3);
    private static BbSite network;
    /**
     * Stays 1 until initialize runs, so before then the 5 dp corner radius comes out as 5 px.
     */
    private static float density = 1;

    private String url;
    private Handler handler;
    private LoaderMode mode;

    private ImageLoader(String url, Handler handler, LoaderMode mode) {
        this.url = url;
        this.handler = handler;
        this.mode = mode;
    }

    public static void setNetwork(BbSite site) {
        network = site;
    }

    public static void initialize(Context context) {
        ImageCache.initialize(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    /** Shows the image in the view once it has loaded; the view keeps what it has until then. */
    public static void start(String url, final ImageView imageView) {
        start(url, new NormalLoaderHandler(new NormalLoaderHandler.ILoaderListener() {
            @Override
            public void onloaded(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }));
    }

    public static void start(String url, Handler handler) {
        start(url, handler, null);
    }

    /**
     * The handler gets message what 0 with the bitmap under "droidfu:extra_bitmap", and only when
     * an image was loaded. Images are cached per URL, query string included.
     */
    public static void start(String url, Handler handler, LoaderMode mode) {
        executor.execute(new ImageLoader(url, handler, mode));
    }

    @Override
    public void run() {
        Bitmap bitmap = ImageCache.get(url);
        if (bitmap == null) {
            try {
                byte[] data = EntityUtils.toByteArray(network.getHttpEntity(url));
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Only bytes that decode are cached, so a failed or non-image response is fetched
                // again next time.
                if (bitmap != null)
                    ImageCache.put(url, data, bitmap);
            } catch (Exception e) { // an empty or bad URL is a failed load too
                e.printStackTrace();
            }
        }
        if (bitmap == null)
            return;
        // Rounding comes after caching, so the cache keeps the unrounded image. With density 2, 5
        // * 2 + 0.5 gives a 10 px radius; with density 1.5 it gives 8 px.
        if (mode == LoaderMode.rounder)
            bitmap = ResizeLoaderHandler.toRoundCorner(bitmap, (int) (5 * density + 0.5f));
        Message msg = handler.obtainMessage(0);
        Bundle data = new Bundle();
        data.putParcelable("droidfu:extra_bitmap", bitmap);
        msg.setData(data);
        // The message is handled on the handler's own thread, so the view is touched there rather
        // than on the pool thread.
        handler.sendMessage(msg);
    }
}
