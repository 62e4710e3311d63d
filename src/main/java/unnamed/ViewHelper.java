/*
 * Picks a helper by the device's API level and gives callers one interface for horizontal
 * scrolling, hardware acceleration checks and posting tasks to a view. Each newer helper overrides
 * only the calls its level adds and inherits the rest.
 */
package unnamed;

import android.os.Build;
import android.util.Log;
import android.view.View;

public class ViewHelper {

    /**
     * This only takes into account the devices' API level.
     */
    public static final ViewHelperBase create(View view) {
        final int apiLevel = Build.VERSION.SDK_INT;
        ViewHelperBase helper;

        // Example: API 15 gets the API 14 helper, which scrolls with setScrollX but still posts
        // through the legacy view.post.
        if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN) {
            helper = new JellyBeanViewHelper(view);
        }
        else if(apiLevel >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            helper = new IceCreamViewHelper(view);
        }
        else {
            helper = new LegacyViewHelper(view);
        }

        return helper;
    }

    /* Provides a unique interface to perform some View-related actions */
    public static abstract class ViewHelperBase {
        protected View view;

        protected ViewHelperBase(View view) {
            this.view = view;
        }

        public abstract void setScrollX(final int value);
        public abstract boolean isHardwareAccelerated();
        public abstract void postRunnable(Runnable runnable);
    }

    //----------------------------------------------------------------------------------------------
    //  Base ViewHelpers
    //----------------------------------------------------------------------------------------------

    public static class LegacyViewHelper extends ViewHelperBase {

        public LegacyViewHelper(View view) {
            super(view);
        }

        @Override
        public void postRunnable(Runnable runnable) {
            view.post(runnable);
        }

        @Override
        public void setScrollX(int value) {
            Log.d("ViewHelper", "setScrollX: " + value);
            // Keeps the current vertical scroll and logs each call.
            view.scrollTo(value, view.getScrollY());
        }

        @Override
        public boolean isHardwareAccelerated() {
            // Reports false without asking the view.
            return false;
        }
    }

}
