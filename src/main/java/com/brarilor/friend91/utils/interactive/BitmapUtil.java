/*
 * Every loader decodes twice. A bounds-only pass reads the picture size without pixels, and
 * sampleSize picks a power-of-two reduction that keeps the result at least as large as the target.
 * After the real decode, fit scales it down exactly to the bounds. loadBitmapx takes its bounds
 * from the display stored by setDefaultDisplay, so that must be called first; getCropBitmap
 * instead renders a drawable into a new bitmap.
 */
package com.brarilor.friend91.utils.interactive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.widget.ImageView;

/**
 * Decodes pictures no larger than needed (the screen, or given bounds) and cuts the visible part
 * out of a panned/zoomed picture.
 */
public class BitmapUtil {
    /**
     * This is null until setDefaultDisplay runs, and any loadBitmapx call before then throws
     * NullPointerException.
     */
    private static Display defaultDisplay;

    /** The display whose size bounds the pictures loadBitmapx shows. */
    public static void setDefaultDisplay(Display display) {
        defaultDisplay = display;
    }

    /** The picture file scaled down, keeping its aspect, to fit within maxWidth x maxHeight. */
    public static Bitmap getScaleBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns
        // null, so this pass allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // E.g. a 4000 x 3000 file with bounds 1000 x 700 gets sample 4 and decodes at 1000 x 750;
        // fit then scales by 700/750 to 933 x 700.
        opts.inSampleSize = sampleSize(opts, maxWidth, maxHeight);
        // This must be reset, or the second decode would again return only the bounds.
        opts.inJustDecodeBounds = false;
        // For an unreadable file both passes fail, sample stays 1 and fit passes the null through,
        // so the caller gets null.
        return fit(BitmapFactory.decodeFile(path, opts), maxWidth, maxHeight);
    }

    /** A thumbnail of the picture file within 100 x 100, small enough for a share thumbnail. */
    public static Bitmap getThumbBmp(String path) {
        // The aspect ratio is kept, so a 400 x 200 picture decodes with sample 2 at 200 x 100 and
        // is then scaled to 100 x 50.
        return getScaleBitmap(path, 100, 100);
    }

    /** Shows the picture file in view, scaled to fit the screen. */
    public static void loadBitmapx(Context context, String path, ImageView view) {
        // The display size is read on every call, so a rotation is reflected in the next load.
        view.setImageBitmap(getScaleBitmap(path, defaultDisplay.getWidth(), defaultDisplay.getHeight()));
    }

    /** Shows the drawable resource in view, scaled to fit the screen. */
    public static void loadBitmapx(Context context, int resId, ImageView view) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, opts);
        opts.inSampleSize = sampleSize(opts, defaultDisplay.getWidth(), defaultDisplay.getHeight());
        opts.inJustDecodeBounds = false;
        view.setImageBitmap(fit(BitmapFactory.decodeResource(context.getResources(), resId, opts),
                defaultDisplay.getWidth(), defaultDisplay.getHeight()));
    }

    /** Shows the encoded picture (e.g. a download) in view, scaled to fit the screen. */
    public static void loadBitmapx(Context context, byte[] data, ImageView view) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        opts.inSampleSize = sampleSize(opts, defaultDisplay.getWidth(), defaultDisplay.getHeight());
        opts.inJustDecodeBounds = false;
        view.setImageBitmap(fit(BitmapFactory.decodeByteArray(data, 0, data.length, opts),
                defaultDisplay.getWidth(), defaultDisplay.getHeight()));
    }

    /**
     * The part of the view between the mask corners leftTop and rightBottom (view coordinates), with
     * the drawable drawn through matrix (drawable to view coordinates). path is not used (the caller
     * passes "").
     */
    public static Bitmap getCropBitmap(Context context, String path, Drawable drawable, Matrix matrix,
                                       PointF leftTop, PointF rightBottom) {
        // rightBottom must lie right of and below leftTop; a zero or negative size makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(Math.round(rightBottom.x - leftTop.x),
                Math.round(rightBottom.y - leftTop.y), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Translate first, then concat: the matrix maps drawable points into view coordinates, and
        // the translation moves leftTop to the bitmap's origin. E.g. corners (100, 200) and (400,
        // 500) give a 300 x 300 bitmap whose pixel (0, 0) is view point (100, 200).
        canvas.translate(-leftTop.x, -leftTop.y);
        canvas.concat(matrix);
        // The drawable draws within its current bounds, and the matrix is applied on top of them.
        drawable.draw(canvas);
        return bitmap;
    }

    /** The largest power of two that keeps the decoded picture at least as large as the bounds. */
    private static int sampleSize(BitmapFactory.Options opts, int maxWidth, int maxHeight) {
        int sample = 1;
        // If the picture is already smaller than the bounds on either side, the loop never runs
        // and sample stays 1.
        while (opts.outWidth / (sample * 2) >= maxWidth && opts.outHeight / (sample * 2) >= maxHeight)
            sample *= 2;
        return sample;
    }

    /** bmp scaled down, keeping its aspect, to fit within the bounds; a smaller one is kept. */
    private static Bitmap fit(Bitmap bmp, int maxWidth, int maxHeight) {
        if (bmp == null)
            return null;
        // The smaller of the two ratios is the one that makes both sides fit.
        float scale = Math.min((float) maxWidth / bmp.getWidth(), (float) maxHeight / bmp.getHeight());
        // A scale of 1 or more means the bitmap already fits, so it is returned as it is and never
        // enlarged.
        if (scale >= 1)
            return bmp;
        // true turns on filtering for a smoother reduction.
        return Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * scale),
                Math.round(bmp.getHeight() * scale), true);
    }
}
