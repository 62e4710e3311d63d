package com.wantu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A clickable frame that dims itself while pressed, so a button needs no pressed-state art.
 */
public class SAutoBgFrameLayout extends FrameLayout {

    public SAutoBgFrameLayout(Context context) {
        this(context, null);
    }

    public SAutoBgFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setAlpha(pressed ? 0.5f : 1f);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.3f);
    }
}
