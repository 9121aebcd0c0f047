/*
 * A loader handler that can scale and round each loaded bitmap, shows it in its ImageView, then
 * notifies its own listener. toRoundCorner is also used by ImageLoader's rounder mode.
 */
package com.brarilor.friend91.net;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Description:把加载的图片缩放到给定大小、加圆角后显示在ImageView中，完成后通知监听者
 */
public class ResizeLoaderHandler extends NormalLoaderHandler {

    public interface ILoaderListener {
        void onloaded();
    }

    /** Shows the image as loaded, then calls listener.onloaded(). */
    public ResizeLoaderHandler(ImageView imageView, ILoaderListener listener) {
        this(imageView, listener, 0, 0, 0);
    }

    /**
     * Scales the image to width x height px (when both are above 0) and rounds its corners by
     * round px (when above 0) before it is shown. listener may be null.
     */
    public ResizeLoaderHandler(final ImageView imageView, final ILoaderListener listener,
                               final int width, final int height, final float round) {
        super(new NormalLoaderHandler.ILoaderListener() {
            @Override
            public void onloaded(Bitmap bitmap) {
                // Scaling runs first, so the corner radius is measured on the scaled image; a
                // width or height of 0 keeps the loaded size.
                if (width > 0 && height > 0)
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                // round is truncated to whole pixels: 2.7 becomes 2 px, and 0.5 passes the check
                // but becomes 0, which gives a square-cornered copy.
                if (round > 0)
                    bitmap = toRoundCorner(bitmap, (int) round);
                imageView.setImageBitmap(bitmap);
                if (listener != null)
                    listener.onloaded();
            }
        });
    }

    /** A copy of the image with its corners cut to a radius of pixels. */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        // Same size as the source but with alpha, so the cut corners are transparent; the source
        // bitmap is not changed.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), pixels, pixels, Path.Direction.CCW);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return output;
    }
}
