/*
 * Drives an ImageView through its image matrix alone. fit() sets the starting scale and centring
 * whenever the picture or the view size changes. The scale detector and one-finger moves build new
 * matrices from the current one, and applyMatrix pulls each result back so the picture stays
 * inside the fit area before setting it. getFitArea and getFitScale are the hooks a subclass
 * overrides to change the area and the smallest scale, and onImageMoved reports each touch change.
 */
package com.draberia.ScaleView.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoomable picture page: the whole picture is shown fitted into the view (nothing cropped); two
 * fingers zoom it up to 3x and one finger pans a zoomed picture. While the picture can still pan
 * sideways, canScrollHorizontally says so, which keeps a pager from turning the page.
 */
public class NoCropImageView extends ImageView {
    /**
     * Relative to minScale, so the limit is three times the fitted size, not three times the
     * bitmap size.
     */
    private static final float MAX_ZOOM = 3f;

    /**
     * Set by fit(); zoom never goes below it.
     */
    private float minScale = 1f;
    /**
     * The previous touch point, so each move pans by the distance since the last event.
     */
    private float lastX, lastY;
    private ScaleGestureDetector scaleDetector;

    public NoCropImageView(Context context) {
        this(context, null);
    }

    public NoCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type is what makes setImageMatrix control the drawing.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getCurrentScale();
                // Clamped between minScale and minScale*3: e.g. minScale 0.5, current 1.4 and
                // factor 1.2 give 1.68, clamped to 1.5, so the matrix is scaled by 1.5/1.4 around
                // the fingers' focus.
                float target = Math.max(minScale, Math.min(scale * detector.getScaleFactor(), minScale * MAX_ZOOM));
                Matrix m = new Matrix(getImageMatrix());
                m.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix(m);
                return true;
            }
        });
    }

    /** The area the picture is fitted to and kept within: here the whole view. */
    protected RectF getFitArea() {
        return new RectF(0, 0, getWidth(), getHeight());
    }

    /** The smallest scale: here the whole picture fits inside the area. */
    protected float getFitScale(float dw, float dh, RectF area) {
        return Math.min(area.width() / dw, area.height() / dh);
    }

    /** Called after the picture was moved or zoomed by a touch. */
    protected void onImageMoved() {
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture drops any zoom and pan and is fitted afresh.
        fit();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Scales the picture to the fit scale and centres it in the fit area. */
    private void fit() {
        Drawable d = getDrawable();
        // Nothing to fit before layout (size 0) or for drawables with no intrinsic size; the
        // matrix is left as it is.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        RectF area = getFitArea();
        minScale = getFitScale(dw, dh, area);
        Matrix m = new Matrix();
        m.setScale(minScale, minScale);
        // Centres the scaled picture: in a 1000x800 area, a 2000x1000 picture scales by 0.5 to
        // 1000x500 and moves by (0, 150).
        m.postTranslate(area.centerX() - dw * minScale / 2, area.centerY() - dh * minScale / 2);
        setImageMatrix(m);
    }

    private float getCurrentScale() {
        float[] v = new float[9];
        getImageMatrix().getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /** The picture's rectangle on the view under the matrix. */
    private RectF getImageRect(Matrix m) {
        Drawable d = getDrawable();
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(r);
        return r;
    }

    /**
     * Sets the matrix after keeping the picture in the fit area: a side narrower than the area is
     * centred, a wider one leaves no gap at the area's edges.
     */
    private void applyMatrix(Matrix m) {
        RectF area = getFitArea();
        RectF r = getImageRect(m);
        float dx, dy;
        if (r.width() <= area.width()) {
            dx = area.centerX() - r.centerX();
        } else {
            // Example: area 0..1000 and picture 100..1300 give dx -100, pulling the picture's left
            // edge to the area's.
            dx = r.left > area.left ? area.left - r.left : r.right < area.right ? area.right - r.right : 0;
        }
        if (r.height() <= area.height()) {
            dy = area.centerY() - r.centerY();
        } else {
            dy = r.top > area.top ? area.top - r.top : r.bottom < area.bottom ? area.bottom - r.bottom : 0;
        }
        m.postTranslate(dx, dy);
        setImageMatrix(m);
        onImageMoved();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // One finger pans; while two fingers zoom, only the last point is followed.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    Matrix m = new Matrix(getImageMatrix());
                    m.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix(m);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down goes on panning from where it is.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                // Returns early so the lines below do not overwrite the point with the lifted
                // finger's position.
                return true;
        }
        // Every other event, including ACTION_DOWN, records the point the next move starts from.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (getDrawable() == null) {
            return false;
        }
        RectF area = getFitArea();
        RectF r = getImageRect(getImageMatrix());
        if (r.width() <= area.width()) {
            return false;
        }
        // A negative direction asks about picture hidden past the left edge; the half-pixel margin
        // stops rounding from reporting a picture already at its edge as scrollable.
        return direction < 0 ? r.left < area.left - 0.5f : r.right > area.right + 0.5f;
    }
}
