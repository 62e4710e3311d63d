/*
 * Supplies a launch-screen native ad wall to a LaunchListener. On the new-launch path it registers
 * itself with NativeWallLoader or HomeWallFactory and forwards the first Facebook-type wall it is
 * given, using needReturn to deliver at most one wall per load. Otherwise it loads by placement id
 * through YTAdFactory: a cached wall from the base class, kept while under three hours old, is
 * returned at once, and a fresh FotoMode3Wall is always built in the background, stored as the new
 * cache and time-stamped in the "sdkLaunchAd" preferences. The fresh wall, or a failure, reaches
 * the listener only when no cached wall was delivered.
 */
package com.brinedor.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.ad.ApplicationState;
import com.brinedor.ad.FotoAdMediationDB;
import com.brinedor.ad.HomeWallFactory;
import com.brinedor.adJs.YTAdFactory;
import com.brinedor.adJs.YTNativeAdLisenter;
import com.brinedor.ads.wallmode.FotoMode3Wall;
import com.brinedor.fotovariant.abstractor.IVariantFactory;
import com.brinedor.fotovariant.nativeAds.FotoNativeBaseWall;

import java.util.Date;

import unnamed.AbroadLaunchBase;
import unnamed.ExternalLinkHelper;
import unnamed.NativeWallLoader;


public class AbroadNativeLaunch extends AbroadLaunchBase implements HomeWallFactory.NativeAdWallLoadListener
{
    /**
     * Kept in a field because walls arrive later through callbacks; a newer loadAd replaces it, so
     * late callbacks reach the newest listener.
     */
    LaunchListener lisenter;
    /**
     * True while the current new-launch load has not yet delivered a wall.
     */
    boolean needReturn = true;
    public AbroadNativeLaunch()
    {
        // Converts YTAdFactory.YTLaunchTime from minutes to milliseconds, e.g. 5 gives 300000.
        KLaunchSpaceTime = YTAdFactory.YTLaunchTime * 60 * 1000L;
    }

    @Override
    public void loadAd(Activity activity, ViewGroup nativeAdLayout, final LaunchListener lisenter) {
        try {
                // With a null listener nothing is loaded or registered.
                if( lisenter != null )
                {
                    needReturn = true;
                    this.lisenter = lisenter;

                    if(ApplicationState.needUseNewLaunch(activity.getApplicationContext())) {
                        // The package name alone decides which loader supplies the wall; both
                        // answer through onNativeAdLoaded.
                        if ( activity.getPackageName().equalsIgnoreCase(ExternalLinkHelper.SPECIAL_PACKAGE)) {
                            NativeWallLoader.registerListener(this);
                        } else {
                            HomeWallFactory.addNativeAdWallListener(this);
                        }
                    }
                    else {
                        Context appContext = activity.getApplicationContext();
                        String launchPlacementID = FotoAdMediationDB.getYTNativeAd_Launch(appContext);
                        boolean mustLoadToYTAD = false;

                        // An empty placement id goes straight to onAdFailed in the else branch
                        // below.
                        if(launchPlacementID.length() > 0) {
                            SharedPreferences sp = appContext.getSharedPreferences("sdkLaunchAd", Context.MODE_PRIVATE);
                            // With no stored time the default 0 makes the age huge, so the cache
                            // is always dropped on first use.
                            long loadtime = sp.getLong("loadTime", 0);
                            long timeFromLastLoad = new Date().getTime() - loadtime;
                            // cached launch wall expires after 3 hours
                            if (timeFromLastLoad >= 10800000L) {
                                nativeBaseWall = null;
                            }

                            // On a cache hit the listener is answered at once, and the load below
                            // still runs to refresh the cache for a later launch.
                            if (nativeBaseWall != null && lisenter != null) {
                                lisenter.onAdLoaded(nativeBaseWall, KABROADLAUNCH);
                            } else {
                                mustLoadToYTAD = true;
                            }
                            if( launchPlacementID.length() > 0 ) {
                                if(launchPlacementID.length() > 0) {
                                    // True only when nothing came from the cache, so the listener
                                    // is never given a second wall, nor a failure, for one load.
                                    final boolean finalMustLoadToYTAD = mustLoadToYTAD;
                                    YTAdFactory.init(appContext).loadNativeAdByPos(launchPlacementID, new YTNativeAdLisenter() {
                                        @Override
                                        public void onYTAdLoad(FotoNativeInfo fotoNativeInfo) {
                                            // A null result is ignored without calling onAdLoaded
                                            // or onAdFailed.
                                            if (fotoNativeInfo != null) {
                                                try {
                                                    FotoMode3Wall launchWall = new FotoMode3Wall(appContext);
                                                    launchWall.setFabricEvent("SDKFullScreen");
                                                    launchWall.setNativeStyle(IVariantFactory.NativeStyle.LAUNCH_STYLE);
                                                    launchWall.loadApiData(fotoNativeInfo, false);
                                                    launchWall.reloadView(null, 1);
                                                    nativeBaseWall = launchWall;

                                                    SharedPreferences sp = appContext.getSharedPreferences("sdkLaunchAd", Context.MODE_PRIVATE);
                                                    // Stamped only after the wall is built, which starts
                                                    // a new three-hour window for the cache check above.
                                                    sp.edit().putLong("loadTime", new Date().getTime()).apply();
                                                    if (AbroadNativeLaunch.this.lisenter != null && finalMustLoadToYTAD) {
                                                        AbroadNativeLaunch.this.lisenter.onAdLoaded(launchWall, KABROADLAUNCH);
                                                    }
                                                } catch (Throwable e) {
                                                    // A failure while building the wall is only printed;
                                                    // the listener is not told and the cache keeps its
                                                    // previous value.
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onYTAdFailed() {
                                            if (AbroadNativeLaunch.this.lisenter != null && finalMustLoadToYTAD) {
                                                AbroadNativeLaunch.this.lisenter.onAdFailed();
                                            }
                                        }

                                        @Override
                                        public void onYTAdClicked() {

                                        }
                                    });
                                }
                            } else {
                                if( lisenter != null ) {
                                    lisenter.onAdFailed();
                                }
                            }
                        } else {
                            if( lisenter != null )
                                lisenter.onAdFailed();
                        }
                    }
                }
        } catch (Throwable e) {
            // Any error outside the async callbacks reports a failure so the caller is not left
            // waiting.
            e.printStackTrace();
            if( lisenter != null )
                lisenter.onAdFailed();
        }

    }

    @Override
    public void preLoadJS(Context appContext) {

    }

    @Override
    public void loadNewJS(Context appContext) {

    }

    @Override
    public void registImpression(View v) {

    }

    @Override
    public void attachClicked(View v) {

    }

    @Override
    public void onNativeAdLoaded(FotoNativeBaseWall baseWall)
    {
        // Only Facebook-type walls are accepted; others are ignored and needReturn stays true, so
        // a later wall can still be delivered.
        if (baseWall != null && baseWall.mTopNativeType == IVariantFactory.NativeAdType.FACEBOOK) {
            baseWall.changeToLaunchUI();
            if( needReturn && lisenter != null ) {
                // Cleared before the callback so further walls from the same registration are not
                // delivered a second time.
                needReturn = false;
                lisenter.onAdLoaded( baseWall , KABROADLAUNCH );

            }
        }
    }
}
