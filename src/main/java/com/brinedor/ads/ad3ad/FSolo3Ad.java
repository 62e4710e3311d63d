/*
 * Adapts a PingStartNative to Base3Ad. request creates it for the key and installs a
 * NativeListener. That listener stores each non-null BaseNativeAd and reports it through
 * loadSuccess, maps errors to -2 and forwards clicks to adClicked; then the load starts.
 * registerNativeView is given only the view: nativeData is checked but not passed. destoryAd
 * removes the listener and destroys the native object.
 */
package com.brinedor.ads.ad3ad;

import android.content.Context;
import android.view.View;

import com.brinedor.ads.FotoNativeInfo;
import com.brinedor.ads.wallmode.FotoNativeAd;
import com.pingstart.adsdk.listener.NativeListener;
import com.pingstart.adsdk.mediation.PingStartNative;
import com.pingstart.adsdk.model.BaseNativeAd;

import java.util.List;

import unnamed.DebugLog;

public class FSolo3Ad extends Base3Ad {

    /**
     * Package-private; created in request and set to null by destoryAd.
     */
    PingStartNative pingStartNative;

    BaseNativeAd nativeData;

    protected FSolo3Ad(FotoNativeAd.NativeType t) {
        super(t);
    }

    @Override
    public void request(final Context context, String key) {

        try {
            pingStartNative = new PingStartNative(context, key);
            pingStartNative.setAdListener(new NativeListener() {
                @Override
                public void onAdLoaded(BaseNativeAd baseNativeAd) {
                    // A null ad is ignored, with no error reported to the listener.
                    if (baseNativeAd != null) {
                        nativeData = baseNativeAd;
                        loadSuccess(nativeData);
                    }
                }

                @Override
                public void onAdError(String s) {
                    // The SDK's message is discarded, and every SDK-reported error becomes -2.
                    loadFailed(-2);
                }

                @Override
                public void onAdClicked() {
                    adClicked();
                }
            });

            pingStartNative.loadAd();
        }
        catch (Throwable t) {
            // -3 marks a Throwable thrown by construction, setAdListener or loadAd itself.
            loadFailed( -3);
        }
    }

    @Override
    protected FotoNativeInfo makeNativeInfo(Object nativeData) {
        FotoNativeInfo info = null;

        try {
            if (nativeData != null && nativeData instanceof BaseNativeAd) {
                // Keeps the ad so the register methods' null check passes once a load has
                // succeeded.
                this.nativeData = (BaseNativeAd)nativeData;

                info = new FotoNativeInfo();
                info.action = ((BaseNativeAd) nativeData).getAdCallToAction();
                info.title = ((BaseNativeAd) nativeData).getTitle();
                info.detail = ((BaseNativeAd) nativeData).getDescription();
                info.iconUrl = ((BaseNativeAd) nativeData).getIconUrl();
                info.imageUrl = ((BaseNativeAd) nativeData).getCoverImageUrl();

                // Points back at the adapter, so view registration is routed through this class.
                info.nativeData = this;
            }
        } catch (Throwable e) {
            DebugLog.logError(e);
            return null;
        }
        return info;
    }

    @Override
    public void unregisterView() {

    }

    @Override
    public void destoryAd() {
        if (pingStartNative != null) {
            // Detaches the listener before destroy and clears the field, so later register calls
            // fail their null check.
            pingStartNative.setAdListener(null);
            pingStartNative.destroy();
            pingStartNative = null;
        }
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickViews) {
        try {
            // Requires a loaded ad; clickViews is ignored and only the root view is registered.
            if (pingStartNative != null && nativeData != null) {
                pingStartNative.registerNativeView(view);
            }
        }catch (Throwable t){
            DebugLog.logError(t);
        }
    }

    @Override
    public void registerViewForInteraction(View view) {
        try {
            if (pingStartNative != null && nativeData != null) {
                pingStartNative.registerNativeView(view);
            }
        }catch (Throwable t){
            DebugLog.logError(t);
        }
    }

}
