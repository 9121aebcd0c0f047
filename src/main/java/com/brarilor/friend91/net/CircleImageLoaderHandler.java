/*
 * A loader handler that crops each loaded bitmap to a circle before putting it into its ImageView;
 * getRoundedCornerBitmap is also public for direct use.
 */
package com.brarilor.friend91.net;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.widget.ImageView;

/**
 * Description:把加载的图片裁成圆形（头像）显示在ImageView中
 */
public class CircleImageLoaderHandler extends NormalLoaderHandler {

    public CircleImageLoaderHandler(final ImageView imageView) {
        super(new ILoaderListener() {
            @Override
            public void onloaded(Bitmap bitmap) {
                imageView.setImageBitmap(getRoundedCornerBitmap(bitmap));
            }
        });
    }

    /**
     * The largest centred circle of the image, on a transparent square whose side is the shorter
     * edge. Clipped the way ui/XCRoundImageView clips its drawing.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // ARGB_8888 keeps an alpha channel, so the pixels outside the circle stay transparent.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Path path = new Path();
        path.addCircle(size / 2f, size / 2f, size / 2f, Path.Direction.CCW);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.clipPath(path);
        // Centres the image by offset. A 200 x 300 image gives a 200 square and is drawn at y -50,
        // so rows 50 to 249 fill the circle and the rest is clipped.
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, null);
        return output;
    }
}
