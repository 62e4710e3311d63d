/*
 * Covers the camera preview and fades from opaque to clear over 500 ms each time startAnim is
 * called, then hides itself, so every call replays the full fade from the start.
 */
package com.brinedor.beautyui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/** The cover over the preview when the camera opens: it fades away like an opening shutter. */
public class CameraBeginAnimView extends View {

    public CameraBeginAnimView(Context context) {
        super(context);
    }

    public CameraBeginAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnim() {
        setVisibility(VISIBLE);
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(500);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is needed because a finished AlphaAnimation without fillAfter leaves the
                // view fully opaque again; hiding it keeps the preview uncovered and stops the
                // view taking touches.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(fade);
    }
}
