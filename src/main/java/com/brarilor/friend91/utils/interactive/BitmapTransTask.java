/*
 * Produces a rounded-corner Bitmap from a source chosen by mode and reports it to a listener on
 * the main thread. execute either downloads the image first and hands it to loadTask, or starts
 * loadTask with no input so it decodes the source itself; loadTask rounds the image off the main
 * thread.
 */
package com.brarilor.friend91.utils.interactive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.brarilor.friend91.net.CircleImageLoaderHandler;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.net.NormalLoaderHandler;
import com.brarilor.friend91.utils.StringHelper;

/**
 * 图片转圆角Bitmap Task
 */
public class BitmapTransTask {
    private Context context;
    private IOperateListener callback;
    private int mode = 0;
    /**
     * Holds an Integer resource id in mode 0, a file path String in mode 1 and a URL String in
     * mode 2.
     */
    private Object uri;

    public BitmapTransTask(Context context, int mode, Object uri, IOperateListener listener) {
        this.context = context;
        this.callback = listener;
        this.mode = mode;
        this.uri = uri;
    }

    public void execute() {
        // Mode 2 without a callback falls to the else branch, where loadTask matches neither
        // decode case, returns null and reports nothing.
        if (mode == 2 && uri != null && callback != null)// 网络图片获取
        {
            ImageLoader.start((String) uri, new NormalLoaderHandler(new NormalLoaderHandler.ILoaderListener() {
                @Override
                public void onloaded(Bitmap bitmap) {
                    new loadTask().execute(bitmap);
                }
            }));
        } else {
            new loadTask().execute();
        }
    }

    class loadTask extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            Bitmap bitmap = null;
            // A bitmap passed in from the network path wins over decoding uri.
            if (params != null && params.length > 0 && params[0] != null) {
                bitmap = CircleImageLoaderHandler.getRoundedCornerBitmap(params[0]);
            } else if (uri != null)
                try {
                    // Mode 1 needs a non-empty path; a cast failure, for example a String uri in
                    // mode 0, is caught below and leaves bitmap null.
                    if (mode == 1 && !StringHelper.isNullOrEmpty(((String) uri))) {
                        Bitmap bm = BitmapFactory.decodeFile((String) uri);// 本地文件图片
                        bitmap = CircleImageLoaderHandler.getRoundedCornerBitmap(bm);
                    } else if (mode == 0) {
                        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), (Integer) uri);// 本地自带图片
                        bitmap = CircleImageLoaderHandler.getRoundedCornerBitmap(bm);
                    }
                } catch (Exception e) {
                }
            return bitmap;
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // Any null result, including a failed decode, is reported as onFail with the message
            // err.
            if (callback != null)
                if (bitmap != null)
                    callback.onSucc(bitmap);
                else
                    callback.onFail("err");
        }
    }
     public interface IOperateListener {
         void onSucc(Bitmap bitmap);

         void onFail(String msg);
     }

}
