package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.fotovariant.nativeAds.FotoNativeBaseWall;

/**
 * A launch ad provider: loads the ad shown when the app is entered. Launch ads are spaced at
 * least KLaunchSpaceTime apart.
 */
public abstract class AbroadLaunchBase {

    /** The provider a launch ad came from. */
    public static final int KABROADLAUNCH = 1;

    public interface LaunchListener {
        void onAdLoaded(FotoNativeBaseWall wall, int provider);
        void onAdFailed();
    }

    /** Milliseconds between two launch ads. */
    protected long KLaunchSpaceTime = 0;

    /** The last launch wall not shown yet, kept for the process so a later launch can show it at once. */
    protected static FotoNativeBaseWall nativeBaseWall;

    public abstract void loadAd(Activity activity, ViewGroup nativeAdLayout, LaunchListener listener);

    public abstract void preLoadJS(Context appContext);

    public abstract void loadNewJS(Context appContext);

    public abstract void registImpression(View v);

    public abstract void attachClicked(View v);

    /** True when KLaunchSpaceTime has passed since the last launch ad was shown. */
    public boolean isLaunchSpaceOver(Context context) {
        long shown = context.getSharedPreferences("sdkLaunchAd", Context.MODE_PRIVATE).getLong("showTime", 0);
        return System.currentTimeMillis() - shown >= KLaunchSpaceTime;
    }

    /** The shown wall is used up (its screen destroys it), so a later launch does not get it again. */
    public void markLaunchShown(Context context) {
        nativeBaseWall = null;
        context.getSharedPreferences("sdkLaunchAd", Context.MODE_PRIVATE).edit()
                .putLong("showTime", System.currentTimeMillis()).apply();
    }
}
