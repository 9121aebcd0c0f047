/*
 * Reuses the parent's zoom and pan, only swapping the fit area for a centred square and the fit
 * scale for one that covers it, so the parent's bounds keep the square filled; onDraw then dims
 * the rest of the view, and every move is passed to the listener.
 */
package com.draberia.ScaleView.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Background picker of a mood: the picture lies under a square mask (the largest square centred in
 * the view; the area outside it is dimmed) and can be panned and zoomed, but always covers the mask.
 * What lies under the mask is the crop: the mask corners, mapped back through the inverse of
 * {@link #getCurrentMatrix()}, give the rectangle of the picture to cut out.
 */
public class TouchImageViewWithoutWord extends NoCropImageView {
    private OnTouchImageViewListener onTouchImageViewListener;
    private final Paint dimPaint = new Paint();

    public TouchImageViewWithoutWord(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Translucent black, so the picture stays faintly visible outside the mask.
        dimPaint.setColor(0x99000000);
    }

    public interface OnTouchImageViewListener {
        /** The picture was moved or zoomed under the mask. */
        void onMove();
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        onTouchImageViewListener = listener;
    }

    /** Maps picture (drawable) coordinates to view coordinates. */
    public Matrix getCurrentMatrix() {
        // A copy, so a caller changing it does not move the picture.
        return new Matrix(getImageMatrix());
    }

    /** Top-left corner of the mask, in view coordinates. */
    public PointF getLeftTopMask() {
        RectF mask = getFitArea();
        return new PointF(mask.left, mask.top);
    }

    /** Bottom-right corner of the mask, in view coordinates. */
    public PointF getRightBottomMask() {
        RectF mask = getFitArea();
        return new PointF(mask.right, mask.bottom);
    }

    /** The mask: the largest square centred in the view. */
    @Override
    protected RectF getFitArea() {
        // E.g. a 1080x1920 view gives a 1080 side from (0, 420) to (1080, 1500).
        float side = Math.min(getWidth(), getHeight());
        float left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
        return new RectF(left, top, left + side, top + side);
    }

    /** The picture covers the whole mask at its smallest scale. */
    @Override
    protected float getFitScale(float dw, float dh, RectF area) {
        // Max instead of the parent's min: in a 1080 mask a 2000x1000 picture gets max(0.54, 1.08)
        // = 1.08, making it 2160x1080, so neither side leaves a gap.
        return Math.max(area.width() / dw, area.height() / dh);
    }

    @Override
    protected void onImageMoved() {
        if (onTouchImageViewListener != null) {
            onTouchImageViewListener.onMove();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF mask = getFitArea();
        // The top and bottom strips span the full width, the side strips only the mask's height,
        // so no area is dimmed twice.
        canvas.drawRect(0, 0, getWidth(), mask.top, dimPaint);
        canvas.drawRect(0, mask.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, mask.top, mask.left, mask.bottom, dimPaint);
        canvas.drawRect(mask.right, mask.top, getWidth(), mask.bottom, dimPaint);
    }
}
