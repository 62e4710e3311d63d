package com.brinedor.beautyui.secnewui.filter;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facetune.face.tune.R;

/**
 * A tip for a new function: the screen is dimmed (with a clear hole over a control when one is
 * given), the tip text shows, and a hand swipes sideways to show the gesture. A tap hides it.
 */
public class NewFuncTipView extends FrameLayout {

    private final NewFuncTipMaskView maskView;
    private final TextView tipText;
    private final View swipeHand;

    public NewFuncTipView(Context context) {
        this(context, null);
    }

    public NewFuncTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_new_func_tip, this, true);
        maskView = (NewFuncTipMaskView) findViewById(R.id.newfunctip_mask);
        tipText = (TextView) findViewById(R.id.newfunctip_text);
        swipeHand = findViewById(R.id.newfunctip_hand);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeHand.clearAnimation();
                setVisibility(GONE);
            }
        });
    }

    /** Shows the tip text with the swipe animation; holeRect (may be null) stays clear of the dimming. */
    public void startSwipeViewAnim(String tip, Rect holeRect) {
        tipText.setText(tip);
        maskView.setHoleRect(holeRect == null ? new Rect() : holeRect);
        float distance = 80 * getResources().getDisplayMetrics().density;
        TranslateAnimation swipe = new TranslateAnimation(distance, -distance, 0, 0);
        swipe.setDuration(1200);
        swipe.setRepeatCount(Animation.INFINITE);
        swipe.setRepeatMode(Animation.RESTART);
        swipeHand.startAnimation(swipe);
    }
}
