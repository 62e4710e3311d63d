/*
 * For API 14 and up, scrolls with View.setScrollX and reports the view's real hardware
 * acceleration, instead of using scrollTo and a fixed false; postRunnable is inherited from the
 * legacy helper.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class IceCreamViewHelper extends ViewHelper.LegacyViewHelper {

    public IceCreamViewHelper(View view) {
        super(view);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void setScrollX(int value) {
        view.setScrollX(value);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean isHardwareAccelerated() {
        return view.isHardwareAccelerated();
    }

}
