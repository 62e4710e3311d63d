/*
 * Adapts the CloudTech CTAdvanceNative API to Base3Ad. request gets the native object from
 * CTService with a 19:10 image ratio and a listener. A successful ad-view callback stores the
 * result and reports it through loadSuccess; fail callbacks report -2 or -3, and clicks go to
 * adClicked. The registerViewForInteraction overloads are empty here. Callers use getRegistedView
 * instead, which adds the ad layout to the given container, registers it as the click area and
 * returns the stored ad. destoryAd only drops references.
 */
package com.brinedor.ads.ad3ad;

import android.content.Context;
import android.view.View;

import com.cloudtech.ads.core.CTAdEventListener;
import com.cloudtech.ads.core.CTAdvanceNative;
import com.cloudtech.ads.core.CTImageRatioType;
import com.cloudtech.ads.core.CTNative;
import com.cloudtech.ads.core.CTService;
import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.ads.FotoNativeInfo;
import com.brinedor.ads.wallmode.FotoNativeAd;

import java.util.List;

import unnamed.DebugLog;

public class FYeahmobi3Ad extends Base3Ad {

    /**
     * Holds the value returned by getAdvanceNative; it is never read here, and layout and clicks
     * use nativeData instead.
     */
    private CTAdvanceNative nativeAd;

    /**
     * The ad delivered by the success callback, kept separately from nativeAd and used by
     * getRegistedView.
     */
    private CTAdvanceNative nativeData;

    protected FYeahmobi3Ad(FotoNativeAd.NativeType t) {
        super(t);
    }

    @Override
    public void request(final Context context, String adUnitId) {
        try {
            // The listener is given in the same call that creates the native object, so no
            // separate load call follows.
            nativeAd = CTService.getAdvanceNative(adUnitId, context, CTImageRatioType.RATIO_19_TO_10, new CTAdEventListener() {
                @Override
                public void onInterstitialLoadSucceed(CTNative ctNative) {

                }

                @Override
                public void onAdviewGotAdSucceed(CTNative ctNative) {

                    if (ctNative != null) {
                        // A CTNative that is not a CTAdvanceNative makes this cast throw
                        // ClassCastException inside the callback.
                        nativeData = (CTAdvanceNative) ctNative;
                        loadSuccess(nativeData);
                    }
                }

                @Override
                public void onAdviewGotAdFail(CTNative ctNative) {
                    // The failing CTNative is ignored, and the listener always receives -2.
                    loadFailed(-2);
                }

                @Override
                public void onAdviewIntoLandpage(CTNative ctNative) {

                }

                @Override
                public void onStartLandingPageFail(CTNative ctNative) {
                    // A landing page that fails to open is reported through loadFailed with -3,
                    // the same code used when request throws.
                    loadFailed(-3);
                }

                @Override
                public void onAdviewDismissedLandpage(CTNative ctNative) {

                }

                @Override
                public void onAdviewClicked(CTNative ctNative) {
                    // Only clicks reach the listener; the landing-page, close and destroy
                    // callbacks are left empty.
                    adClicked();
                }

                @Override
                public void onAdviewClosed(CTNative ctNative) {

                }

                @Override
                public void onAdviewDestroyed(CTNative ctNative) {

                }
            });
        } catch (Throwable t) {
            // Failures here are sent as an analytics event and reported to the listener.
            StaticFlurryEvent.logFabricEvent("testhaha_f3ni", "rcm", t.getLocalizedMessage());
            loadFailed(-3);
        }
    }

    @Override
    protected FotoNativeInfo makeNativeInfo(Object nativeData) {
        FotoNativeInfo info = null;

        try {
            if (nativeData != null && nativeData instanceof CTAdvanceNative) {
                // Stores the ad that getRegistedView later places into a container.
                this.nativeData = (CTAdvanceNative)nativeData;

                info = new FotoNativeInfo();
                info.action = ((CTAdvanceNative) nativeData).getButtonStr();
                info.title = ((CTAdvanceNative) nativeData).getTitle();
                info.detail = ((CTAdvanceNative) nativeData).getDesc();
                info.iconUrl = ((CTAdvanceNative) nativeData).getIconUrl();
                info.imageUrl = ((CTAdvanceNative) nativeData).getImageUrl();

                // Points back at the adapter, so callers reach getRegistedView through this class.
                info.nativeData = this;
            }
        } catch (Throwable t) {
            DebugLog.logError(t);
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
                // Only clears references, with no SDK destroy call. After this, getRegistedView
                // returns null.
                nativeAd = null;
            }
            if (nativeData != null) {
                nativeData = null;
            }
        }
        catch (Throwable t) {
            DebugLog.logError(t);
        }
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickViews) {

    }

    @Override
    public void registerViewForInteraction(View view) {

    }

    @Override
    public View getRegistedView(View view) {

        try {
            if (nativeData != null) {
                nativeData.addADLayoutToADContainer(view);
                nativeData.registeADClickArea(view);
            }
        }catch (Throwable t) {
            DebugLog.logError(t);
            return null;
        }

        return nativeData;
    }
}
