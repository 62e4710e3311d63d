package com.brinedor.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brinedor.adinterstitial.FotoEnterIntersActivity;
import com.brinedor.ads.AbroadNativeLaunch;
import com.brinedor.fotovariant.abstractor.IVariantFactory;
import com.brinedor.fotovariant.nativeAds.FotoNativeBaseWall;

import unnamed.AbroadLaunchBase;
import unnamed.AdLoader;
import unnamed.DebugLog;

/**
 * The app's ad spots: the saving dialog's wall loaded ahead of time, and the launch ad shown full
 * screen by the enter interstitial when the app is entered.
 */
public class FotoAdFactory {

    /** True while the camera screen is started. */
    public static boolean entercamera = false;
    /** The wall the next saving dialog shows, loaded ahead of time. */
    public static FotoNativeBaseWall savingDlgAdView;
    /** The wall the enter interstitial shows. */
    public static FotoNativeBaseWall enterIntersAdView;

    private static AbroadNativeLaunch launchAd;

    /** Loads the saving dialog's wall; the loaded wall replaces the one kept. */
    public static void preloadAds(Context context) {
        AdLoader.load(context, FotoAdMediationDB.getYTSavingDlgAd(context), IVariantFactory.NativeStyle.SAVING_DLG_STYLE,
                new FotoNativeBaseWall.NativeAdListener() {
                    @Override
                    public void adLoaded(FotoNativeBaseWall ad) {
                        savingDlgAdView = ad;
                    }

                    @Override
                    public void adFailed() {
                        DebugLog.log("FotoAdFactory", "saving dialog ad failed");
                    }

                    @Override
                    public void adClicked() {
                        StaticFlurryEvent.logFabricEvent("SavingDlgAd", "Click", "1");
                    }
                });
    }

    /**
     * On entering the app: once the launch spacing has passed, loads the launch ad and shows it in
     * the enter interstitial, if the app is still in front when it arrives.
     */
    public static void showLaunchAd(final Activity activity) {
        if (launchAd == null) {
            launchAd = new AbroadNativeLaunch();
        }
        if (!launchAd.isLaunchSpaceOver(activity)) {
            return;
        }
        final Context appContext = activity.getApplicationContext();
        launchAd.loadAd(activity, null, new AbroadLaunchBase.LaunchListener() {
            @Override
            public void onAdLoaded(FotoNativeBaseWall wall, int provider) {
                if (!ApplicationState.isInForeground() || !launchAd.isLaunchSpaceOver(appContext)) {
                    return;
                }
                enterIntersAdView = wall;
                launchAd.markLaunchShown(appContext);
                Intent intent = new Intent(appContext, FotoEnterIntersActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }

            @Override
            public void onAdFailed() {
                DebugLog.log("FotoAdFactory", "launch ad failed");
            }
        });
    }
}
