package com.brinedor.beautyui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image view the user can zoom (two fingers) and pan (one finger). Until setUseMatrix is called
 * it shows the picture fitted and centred; after it, the picture is drawn through its own matrix,
 * starting fitted and centred. Touches reach it directly or, when another view takes them, through
 * setViewTouchEvent.
 */
public class NewTouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private boolean useMatrix = false;
    private float baseScale = 1f;
    private float lastX, lastY;
    private float lastSpan = 0f;

    public NewTouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public NewTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Draws through the view's own matrix from now on, fitted and centred. */
    public void setUseMatrix() {
        useMatrix = true;
        setScaleType(ScaleType.MATRIX);
        fit();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        Drawable old = getDrawable();
        boolean sameSize = old != null && bm != null
                && old.getIntrinsicWidth() == bm.getWidth() && old.getIntrinsicHeight() == bm.getHeight();
        super.setImageBitmap(bm);
        // A new picture of the same size (an edit of the same photo) keeps the zoom.
        if (useMatrix && !sameSize) {
            fit();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (useMatrix) {
            fit();
        }
    }

    private void fit() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        float[] v = new float[9];
        matrix.getValues(v);
        baseScale = v[Matrix.MSCALE_X];
        setImageMatrix(matrix);
    }

    /** Zoom and pan from a touch another view received. */
    public void setViewTouchEvent(MotionEvent event) {
        handleTouch(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Not clickable: the touch is left to the views under it.
        if (!isClickable()) {
            return super.onTouchEvent(event);
        }
        return handleTouch(event) || super.onTouchEvent(event);
    }

    private boolean handleTouch(MotionEvent event) {
        if (!useMatrix) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                lastSpan = 0f;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float newSpan = span(event);
                    if (lastSpan > 0f) {
                        zoom(newSpan / lastSpan, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    }
                    lastSpan = newSpan;
                } else {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                lastSpan = 0f;
                return true;
            default:
                return true;
        }
    }

    private void zoom(float factor, float px, float py) {
        float[] v = new float[9];
        matrix.getValues(v);
        float scale = v[Matrix.MSCALE_X] * factor;
        if (scale < baseScale) {
            factor = baseScale / v[Matrix.MSCALE_X];
        } else if (scale > baseScale * MAX_SCALE) {
            factor = baseScale * MAX_SCALE / v[Matrix.MSCALE_X];
        }
        matrix.postScale(factor, factor, px, py);
        setImageMatrix(matrix);
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1), dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
