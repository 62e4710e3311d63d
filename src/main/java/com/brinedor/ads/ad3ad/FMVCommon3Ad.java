/*
 * Adapts a MobVistaNativeAd to Base3Ad. request builds load parameters for the unit, installs a
 * listener and starts the load. The first non-null Campaign in the result is stored and reported
 * through loadSuccess. Each load callback also starts a preload of the same unit through the
 * shared MobVistaSDK obtained from MobVistaManager. The stored Campaign is what the register
 * methods bind to the caller's view, and destoryAd detaches the listener before releasing the
 * native ad.
 */
package com.brinedor.ads.ad3ad;

import android.content.Context;
import android.view.View;

import com.brinedor.ads.FotoNativeInfo;
import com.brinedor.ads.wallmode.FotoNativeAd;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DebugLog;
import unnamed.MobVistaAdFrame;
import unnamed.MobVistaManager;
import unnamed.MobVistaNativeAd;

public class FMVCommon3Ad extends Base3Ad {

    private MobVistaNativeAd nativeAd;

    private Campaign nativeData;

    FMVCommon3Ad(FotoNativeAd.NativeType t) {
        super(t);
    }

    /**
     * Hands the SDK a property map for the unit with layout_type 0 and ad_num 10. Any Throwable,
     * including the NullPointerException raised if getSdk returns null, is printed and ignored, so
     * the load callback goes on.
     */
    private void preloadNative(String unitID){
        try {
            MobVistaSDK sdk = MobVistaManager.getSdk();
            Map<String,Object> nativeProperties = new HashMap<>();
            nativeProperties.put("layout_type", 0);
            nativeProperties.put("unit_id", unitID);
            nativeProperties.put("ad_num", 10);
            sdk.preload(nativeProperties);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void request(Context context, final String adUnitId) {

        Map<String, Object> properties = MobVistaNativeAd.buildParams(adUnitId);
        // Replaces whatever ad_num buildParams put in the map, asking for 10 ads, although only
        // the first non-null Campaign is used.
        properties.put("ad_num", 10);

        nativeAd = new MobVistaNativeAd(properties,context);
        nativeAd.setListener(new MobVistaNativeAd.NativeAdListener() {

            @Override
            public void onAdLoaded(final List<Campaign> list, final int i) {

                // Runs before the empty-list check, so a preload starts even when no Campaign came
                // back.
                preloadNative(adUnitId);

                // A null or empty result returns without calling loadFailed.
                if (list == null  || list.size() <= 0){
                    return;
                }
                for (int z = 0; z < list.size(); z++) {
                    nativeData = list.get(z);
                    if (nativeData != null) {
                        loadSuccess(nativeData);
                        break;
                    }
                }
            }

            @Override
            public void onAdLoadError(final String s) {
                // The error text is dropped, and the listener always receives -2.
                loadFailed(-2);
            }

            @Override
            public void onAdFramesLoaded(final List<MobVistaAdFrame> list) {

            }

            @Override
            public void onAdClick(final Campaign campaign) {
                adClicked();
            }
        });

        // Unlike the callbacks, request has no try/catch, so exceptions from buildParams, the
        // constructor or load reach the caller of request.
        nativeAd.load();
    }

    @Override
    protected FotoNativeInfo makeNativeInfo(Object nativeData) {

        FotoNativeInfo info = null;

        try {
            if (nativeData != null && nativeData instanceof Campaign) {
                // Stores the Campaign that the register methods later bind, overwriting the one
                // stored in the load callback.
                this.nativeData = (Campaign) nativeData;

                info = new FotoNativeInfo();
                info.action = ((Campaign) nativeData).getAdCall();
                info.title = ((Campaign) nativeData).getAppName();
                info.detail = ((Campaign) nativeData).getAppDesc();
                info.iconUrl = ((Campaign) nativeData).getIconUrl();
                info.imageUrl = ((Campaign) nativeData).getImageUrl();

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
                // Detaches the listener, releases the ad, then drops the reference, so later
                // register calls fail their null check and do nothing.
                nativeAd.setListener(null);
                nativeAd.release();
                nativeAd = null;
            }
        }
        catch (Throwable t){
            DebugLog.logError(t);
        }
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickViews) {

        // Needs both a native ad and a loaded Campaign; clickViews is ignored by both overloads.
        if (nativeAd != null && nativeData != null) {
            nativeAd.registerView(view, nativeData);
        }
    }

    @Override
    public void registerViewForInteraction(View view) {
        if (nativeAd != null && nativeData != null) {
            nativeAd.registerView(view, nativeData);
        }
    }
}
