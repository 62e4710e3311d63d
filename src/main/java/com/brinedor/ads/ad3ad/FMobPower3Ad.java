/*
 * Adapts the MobPower NativeAds API to Base3Ad. request builds a NativeAds for the key, forwards
 * load errors and clicks, and reports the first Ad of a loaded list through loadSuccess. The
 * stored Ad is bound to the caller's view by the register methods and unbound by unregisterView. A
 * click also shows a short toast on the request's context before the base listener is told.
 * destoryAd detaches the listener and releases the NativeAds.
 */
package com.brinedor.ads.ad3ad;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.brinedor.ads.FotoNativeInfo;
import com.brinedor.ads.wallmode.FotoNativeAd;
import com.mobpower.api.Ad;
import com.mobpower.api.AdError;
import com.mobpower.api.AdListener;
import com.mobpower.nativeads.api.NativeAds;

import java.util.List;

import unnamed.DebugLog;

public class FMobPower3Ad extends Base3Ad {

    /**
     * Package-private, so other classes in this package can reach it; set by request and cleared
     * by destoryAd.
     */
    NativeAds mobpowerNative;

    Ad nativeData;

    protected FMobPower3Ad(FotoNativeAd.NativeType t) {
        super(t);
    }

    @Override
    public void request(final Context context, String key) {

        try {

            mobpowerNative = new NativeAds(context, key, 1);
            mobpowerNative.setListener(new AdListener() {

                @Override
                public void onLoadError(AdError adError) {
                    // The AdError detail is dropped, and only -2 reaches the listener.
                    loadFailed(-2);
                }

                @Override
                public void onAdLoaded(List<Ad> list) {
                    // A null or empty list returns without any listener call.
                    if (list == null || list.size() <= 0) {
                        return;
                    }

                    // Index 0 is taken as is. If that entry is null, makeNativeInfo yields null
                    // and onAdLoaded receives null info.
                    nativeData = list.get(0);
                    loadSuccess(nativeData);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Uses the context captured from request, so the toast appears on whatever
                    // context was passed there.
                    Toast.makeText(context, "Loading ADs, please wait...", Toast.LENGTH_SHORT).show();
                    adClicked();
                }

                @Override
                public void onAdClickStart(Ad ad) {

                }

                @Override
                public void onAdClickEnd(Ad ad) {

                }
            });
            mobpowerNative.loadAd();
        }
        catch (Throwable t) {
            // -3 marks a Throwable from construction, setListener or loadAd, while -2 is kept for
            // SDK-reported load errors.
            loadFailed( -3);
        }

    }

    @Override
    protected FotoNativeInfo makeNativeInfo(Object nativeData) {
        FotoNativeInfo info = null;

        try {
            if (nativeData != null && nativeData instanceof Ad) {
                // Stores the Ad that registerView later binds to the caller's view.
                this.nativeData = (Ad)nativeData;

                info = new FotoNativeInfo();
                info.action = ((Ad) nativeData).getCta();
                info.title = ((Ad) nativeData).getTitle();
                info.detail = ((Ad) nativeData).getBody();
                info.iconUrl = ((Ad) nativeData).getIconUrl();
                info.imageUrl = ((Ad) nativeData).getImageUrl();

                // Points back at the adapter, so callers register views through this class rather
                // than with the raw Ad.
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
        // Reverses the binding made by registerView in the register methods.
        mobpowerNative.unRegisterView();
    }

    @Override
    public void destoryAd() {
        if (mobpowerNative != null) {
            // Detaching the listener before release and clearing the field makes later register
            // calls skip their work.
            mobpowerNative.setListener(null);
            mobpowerNative.release();
            mobpowerNative = null;
        }
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickViews) {
        try {
            // clickViews is ignored; both overloads bind the whole view, and any Throwable is
            // logged rather than rethrown.
            if (mobpowerNative != null && nativeData != null) {
                mobpowerNative.registerView(nativeData, view);
            }
        }catch (Throwable t){
            DebugLog.logError(t);
        }
    }

    @Override
    public void registerViewForInteraction(View view) {
        try {
            if (mobpowerNative != null && nativeData != null) {
                mobpowerNative.registerView(nativeData, view);
            }
        }catch (Throwable t){
            DebugLog.logError(t);
        }
    }

}
