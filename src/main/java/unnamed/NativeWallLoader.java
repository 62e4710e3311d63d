/*
 * Runs one process-wide loader that requests a native wall once and shares it. Each added listener
 * is kept; it gets the wall at once if it is already loaded, and otherwise waits for the load in
 * flight. The loading flag keeps a second addListener during a load from starting another request.
 * After a failure the flag clears, so the next addListener tries again.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.brinedor.ad.ApplicationState;
import com.brinedor.ad.FotoAdMediationDB;
import com.brinedor.ad.HomeWallFactory;
import com.brinedor.fotovariant.abstractor.IVariantFactory;
import com.brinedor.fotovariant.nativeAds.FotoNativeBaseWall;

import java.util.ArrayList;
import java.util.List;

/** Loads the native wall of one placement once and hands it to every listener. */
public class NativeWallLoader {

    private static final NativeWallLoader wallLoader = new NativeWallLoader();

    private final List<HomeWallFactory.NativeAdWallLoadListener> listeners = new ArrayList<>();
    private FotoNativeBaseWall wall;
    private boolean loading;

    /** The listener gets the native wall placement's wall once it is loaded. */
    public static void registerListener(HomeWallFactory.NativeAdWallLoadListener listener) {
        Context context = ApplicationState.getmContext();
        wallLoader.addListener(context, FotoAdMediationDB.getYTNativeAd_Wall(context),
                IVariantFactory.NativeStyle.HOME_WALL_STYLE, listener);
    }

    public void addListener(Context context, String posId, IVariantFactory.NativeStyle style,
                            HomeWallFactory.NativeAdWallLoadListener listener) {
        // Duplicates are ignored, so a listener added twice is still called once per load.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (wall != null) {
            listener.onNativeAdLoaded(wall);
            return;
        }
        // An empty placement id starts no load, but the listener stays queued for a later load
        // that succeeds.
        if (loading || TextUtils.isEmpty(posId)) {
            return;
        }
        loading = true;
        AdLoader.load(context, posId, style, new FotoNativeBaseWall.NativeAdListener() {
            @Override
            public void adLoaded(FotoNativeBaseWall ad) {
                loading = false;
                wall = ad;
                // Iterates over a copy, so a listener that adds another listener during the
                // callback does not disturb the loop.
                for (HomeWallFactory.NativeAdWallLoadListener l : new ArrayList<>(listeners)) {
                    l.onNativeAdLoaded(ad);
                }
            }

            @Override
            public void adFailed() {
                loading = false;
            }

            @Override
            public void adClicked() {
            }
        });
    }
}
