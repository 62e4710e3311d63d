/*
 * A single shared instance adds a view as a full-width overlay window pinned to the bottom of the
 * screen. It remembers the WindowManager it used so that removeView can take the view off again.
 */
package unnamed;

import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/** Adds views to a window of their own above other apps, and removes them again. */
public class OverlayWindowManager {

    private static final OverlayWindowManager INSTANCE = new OverlayWindowManager();
    private WindowManager windowManager;

    public static OverlayWindowManager getInstance() {
        return INSTANCE;
    }

    public void addView(WindowManager windowManager, View view) {
        this.windowManager = windowManager;
        // From API 26, overlays must use TYPE_APPLICATION_OVERLAY; older versions use TYPE_PHONE.
        // FLAG_NOT_FOCUSABLE leaves key input to the window below.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.BOTTOM;
        try {
            windowManager.addView(view, lp);
        } catch (RuntimeException e) {
            // The system refuses the window while overlay access is not granted.
            DebugLog.logError(e);
        }
    }

    public void removeView(View view) {
        // A view with no parent was never attached, for example when addView threw, so removal is
        // skipped.
        if (windowManager != null && view.getParent() != null) {
            windowManager.removeView(view);
        }
    }
}
