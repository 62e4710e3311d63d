package com.brinedor.beautyui.secnewui.filter.softenSeekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The soften steps: a row of step buttons, one per drawable given to setDrawable. The chosen step
 * is shown selected; a tap on a step chooses it and reports its index.
 */
public class SoftenChangeView extends LinearLayout {

    public interface SoftenChangeListener {
        void onPositionChanged(int index);
    }

    private SoftenChangeListener listener;
    private int position = 0;

    public SoftenChangeView(Context context) {
        this(context, null);
    }

    public SoftenChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** One step per drawable, in order (a selector drawable shows the chosen step). */
    public void setDrawable(int[] drawables) {
        removeAllViews();
        for (int i = 0; i < drawables.length; i++) {
            final int index = i;
            ImageView step = new ImageView(getContext());
            step.setImageResource(drawables[i]);
            step.setClickable(true);
            step.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPosition(index);
                    if (listener != null) {
                        listener.onPositionChanged(index);
                    }
                }
            });
            addView(step, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        setPosition(position);
    }

    /** Shows the step as chosen, without reporting it. */
    public void setPosition(int position) {
        this.position = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public int getPosition() {
        return position;
    }

    public void setListener(SoftenChangeListener listener) {
        this.listener = listener;
    }
}
