// Stands in for the MobPower native ad loader.
package com.mobpower.nativeads.api;

import android.content.Context;
import android.view.View;

import com.mobpower.api.Ad;
import com.mobpower.api.AdError;
import com.mobpower.api.AdListener;
import com.mobpower.api.MobPower;

import java.util.ArrayList;
import java.util.List;

import standin.ads.AdInventory;

public class NativeAds {
    private final Context context;
    private final String placementId;
    private final int count;
    private AdListener listener;
    private View registered;

    public NativeAds(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final String failure = AdInventory.failure(MobPower.NETWORK, placementId);
        AdInventory.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (failure != null) {
                    listener.onLoadError(new AdError(failure));
                    return;
                }
                List<Ad> ads = new ArrayList<>();
                for (AdInventory.Ad a : AdInventory.take(context, MobPower.NETWORK, count)) {
                    ads.add(new Ad(a.title, a.text, a.button, a.iconUrl, a.imageUrl));
                }
                listener.onAdLoaded(ads);
            }
        });
    }

    public void registerView(final Ad ad, View view) {
        registered = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClickStart(ad);
                    listener.onAdClicked(ad);
                    listener.onAdClickEnd(ad);
                }
            }
        });
    }

    public void unRegisterView() {
        if (registered != null) {
            registered.setOnClickListener(null);
            registered = null;
        }
    }

    public void release() {
        unRegisterView();
        listener = null;
    }
}
