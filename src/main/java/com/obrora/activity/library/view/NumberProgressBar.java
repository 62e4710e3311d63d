/*
 * Draws a horizontal progress line in three parts: a thick pink line for the done part, the
 * percentage text right after it, and a thin gray line for the rest. setProgress clamps its input
 * and asks for a redraw. onDraw works out every position from the current size and padding, and
 * onMeasure makes the view tall enough for the text.
 */
package com.obrora.activity.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A progress line with the percentage written where the done part ends. */
public class NumberProgressBar extends View {

    /**
     * The maximum is fixed at 100, so progress is the percentage itself.
     */
    private final int max = 100;
    private int progress = 0;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        reachedPaint.setColor(Color.rgb(255, 64, 129));
        reachedPaint.setStrokeWidth(3 * density);
        unreachedPaint.setColor(Color.rgb(204, 204, 204));
        unreachedPaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.rgb(255, 64, 129));
        textPaint.setTextSize(12 * density);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is one and a half times the text size plus the vertical padding; with 36 px
        // text and no padding the view asks for 54 px, and resolveSize lets the parent's limit
        // win.
        int height = (int) (textPaint.getTextSize() * 1.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress * 100 / max + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        // The text width is taken off the track so that the text still fits at 100%.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth;
        float y = getHeight() / 2f;
        // With a 300 px track and progress 40, the done part ends 120 px from the left padding.
        float reachedEnd = left + width * progress / max;
        // At zero no done line is drawn, and the text starts right at the left edge.
        if (progress > 0) {
            canvas.drawLine(left, y, reachedEnd, y, reachedPaint);
        }
        float textX = reachedEnd + 4;
        // The baseline is moved by half of ascent plus descent so the text sits vertically
        // centered on the line.
        canvas.drawText(text, textX, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textX + textWidth + 4;
        // At 100% the text ends 8 px past the right edge of the track, so no gray line is drawn.
        if (unreachedStart < getWidth() - getPaddingRight()) {
            canvas.drawLine(unreachedStart, y, getWidth() - getPaddingRight(), y, unreachedPaint);
        }
    }
}
