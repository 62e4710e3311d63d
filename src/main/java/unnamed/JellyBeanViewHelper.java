/*
 * Posts with postOnAnimation, available from API 16, so the task runs at the next animation frame;
 * all else comes from the API 14 helper.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class JellyBeanViewHelper extends IceCreamViewHelper {

    public JellyBeanViewHelper(View view) {
        super(view);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void postRunnable(Runnable runnable) {
        view.postOnAnimation(runnable);
    }

}
