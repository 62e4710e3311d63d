package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Small view animations shared by the editor pages.
 */
public class AnimationHelper {

    private static final AnimationHelper INSTANCE = new AnimationHelper();

    public static AnimationHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Moves the view vertically from fromY to toY pixels (relative to its place) over duration ms;
     * with fillAfter it stays where the move ended. The listener may be null.
     */
    public void translateVertical(View view, long duration, float fromY, float toY, boolean fillAfter,
                                  Animation.AnimationListener listener) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        view.startAnimation(animation);
    }
}
