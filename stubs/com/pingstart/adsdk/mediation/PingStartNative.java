// Stands in for the PingStart native ad loader.
package com.pingstart.adsdk.mediation;

import android.content.Context;
import android.view.View;

import com.pingstart.adsdk.PingStartSDK;
import com.pingstart.adsdk.listener.NativeListener;
import com.pingstart.adsdk.model.BaseNativeAd;

import standin.ads.AdInventory;

public class PingStartNative {
    private final Context context;
    private final String slotId;
    private NativeListener listener;

    public PingStartNative(Context context, String slotId) {
        this.context = context;
        this.slotId = slotId;
    }

    public void setAdListener(NativeListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final String failure = AdInventory.failure(PingStartSDK.NETWORK, slotId);
        AdInventory.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (failure != null) {
                    listener.onAdError(failure);
                    return;
                }
                AdInventory.Ad a = AdInventory.take(context, PingStartSDK.NETWORK, 1).get(0);
                listener.onAdLoaded(new BaseNativeAd(a.title, a.text, a.button, a.iconUrl, a.imageUrl));
            }
        });
    }

    public void registerNativeView(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClicked();
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
