/*
 * Adapts the com.mobi.sdk ADNatived API to Base3Ad. request creates the ADNatived and forwards its
 * load, error and click callbacks to the base class. The first non-null AD from a load is kept in
 * nativeAdData and converted to a FotoNativeInfo whose nativeData points back at this adapter.
 * That AD is later bound to the caller's view by registerViewForInteraction. destoryAd releases
 * the ADNatived, and unregisterView does nothing.
 */
package com.brinedor.ads.ad3ad;

import android.content.Context;
import android.view.View;

import com.brinedor.ads.FotoNativeInfo;
import com.brinedor.ads.wallmode.FotoNativeAd;
import com.mobi.sdk.AD;
import com.mobi.sdk.ADError;
import com.mobi.sdk.ADListener;
import com.mobi.sdk.ADNatived;

import java.util.List;

import unnamed.DebugLog;

public class FAltamob3Ad extends Base3Ad {

    private ADNatived nativeAd;

    private AD nativeAdData;

    FAltamob3Ad(FotoNativeAd.NativeType t) {
        super(t);
    }

    @Override
    public void request(final Context context, final String adUnitId) {
        try {
            // Assigned before loadAd is called, so the register methods and destoryAd can reach it
            // once callbacks arrive.
            nativeAd = new ADNatived(context, adUnitId, 1);
            nativeAd.loadAd(new ADListener() {
                @Override
                public void onLoaded(final List<AD> ads, String s) {
                    // A null or empty list returns without calling loadFailed, so the listener
                    // hears nothing in that case.
                    if (ads == null || ads.size() <= 0) {
                        return;
                    }

                    // Stops at the first non-null entry. For a list [null, a, b], nativeAdData
                    // ends as a, and only a is reported.
                    for (int i = 0; i < ads.size(); i++) {
                        nativeAdData = ads.get(i);
                        if (nativeAdData != null) {
                            loadSuccess(nativeAdData);
                            break;
                        }
                    }
                }

                @Override
                public void onError(final ADError adError, String s) {
                    // Passes the SDK's own error code through, unlike the fixed -2 used when
                    // building the request throws.
                    loadFailed(adError.errorCode);
                }

                @Override
                public void onClick(final AD ad, String s) {
                    adClicked();
                }

                @Override
                public void onShowed(final AD ad, String s) {
                    DebugLog.log("ad showed", "altamob showed");
                }
            });
        } catch (Throwable t) {
            DebugLog.logError(t);

            // -2 marks a Throwable thrown while constructing ADNatived or starting the load.
            loadFailed(-2);
        }
    }

    @Override
    protected FotoNativeInfo makeNativeInfo(Object nativeData) {
        FotoNativeInfo info = null;

        try {
            if (nativeData != null && nativeData instanceof AD) {
                nativeAdData = (AD) nativeData;

                info = new FotoNativeInfo();

                // action is Install when the ad has a non-empty package name and Open otherwise; a
                // null or "" package name gives Open.
                info.action = ((AD) nativeData).getPackage_name() != null && ((AD) nativeData).getPackage_name().length() > 0 ? "Install" : "Open";
                info.title = ((AD) nativeData).getTitle();
                info.detail = ((AD) nativeData).getDesc();
                info.iconUrl = ((AD) nativeData).getIcon_url();
                info.imageUrl = ((AD) nativeData).getCover_url();

                // Points to the adapter rather than the SDK object, so later view registration
                // goes back through this class.
                info.nativeData = this;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // On any failure the caller gets null info instead of a partly filled one.
            return null;
        }

        return info;
    }

    @Override
    public void unregisterView() {

    }

    @Override
    public void destoryAd() {

        try {
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
        } catch (Throwable t){
            DebugLog.logError(t);
        }
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickViews) {
        // Both overloads ignore clickViews and bind the whole view to the stored AD.
        if (nativeAd != null) {
            nativeAd.registerViewForInteraction(nativeAdData, view);
        }
    }

    @Override
    public void registerViewForInteraction(View view) {
        if (nativeAd != null) {
            nativeAd.registerViewForInteraction(nativeAdData, view);
        }
    }
}
