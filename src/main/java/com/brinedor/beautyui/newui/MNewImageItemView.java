/*
 * An icon button that tints its icon one colour normally and another while selected. A single
 * ImageView fills the frame. setResourceID stores both colours and applies the one matching the
 * current state, and setSelected re-tints on each change.
 */
package com.brinedor.beautyui.newui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** An icon button whose icon takes one colour normally and another while selected. */
public class MNewImageItemView extends FrameLayout {

    private final ImageView imageView;
    private int normalColor;
    private int selectedColor;

    public MNewImageItemView(Context context) {
        this(context, null);
    }

    public MNewImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setResourceID(int drawableRes, int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        imageView.setImageResource(drawableRes);
        // Tints by the current state, so calling this after setSelected still shows the right
        // colour.
        imageView.setColorFilter(isSelected() ? selectedColor : normalColor);
    }

    /** Padding around the icon, in dp. */
    public void setImageViewPadding(int dp) {
        // Converts dp to pixels by the screen density and rounds, so 8 dp at density 2.75 gives 22
        // px on every side.
        int px = Math.round(dp * getResources().getDisplayMetrics().density);
        imageView.setPadding(px, px, px, px);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        imageView.setColorFilter(selected ? selectedColor : normalColor);
    }
}
