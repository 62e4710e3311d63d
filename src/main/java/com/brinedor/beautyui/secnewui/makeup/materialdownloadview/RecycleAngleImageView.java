/*
 * Clips the inherited image drawing to a rounded rectangle the size of the view, with 8 dp
 * corners.
 */
package com.brinedor.beautyui.secnewui.makeup.materialdownloadview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.brinedor.comlib.ui.RecyclingImageView;

/** A pack's picture with rounded corners. */
public class RecycleAngleImageView extends RecyclingImageView {

    private final Path clip = new Path();
    private final float radius;

    public RecycleAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on each draw so it follows size changes; save and restore keep the
        // clip from reaching drawing done after this view.
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
