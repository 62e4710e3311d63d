// Stands in for the Altamob (com.mobi.sdk) native ad loader.
package com.mobi.sdk;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import standin.ads.AdInventory;

public class ADNatived {
    private final Context context;
    private final String placementId;
    private final int count;
    private ADListener listener;

    public ADNatived(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void loadAd(final ADListener adListener) {
        listener = adListener;
        final String failure = AdInventory.failure(ADSDK.NETWORK, placementId);
        AdInventory.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (failure != null) {
                    listener.onError(new ADError(1001, failure), placementId);
                    return;
                }
                List<AD> ads = new ArrayList<>();
                for (AdInventory.Ad a : AdInventory.take(context, ADSDK.NETWORK, count)) {
                    ads.add(new AD(a.title, a.text, a.packageName, a.iconUrl, a.imageUrl));
                }
                listener.onLoaded(ads, placementId);
            }
        });
    }

    public void registerViewForInteraction(final AD ad, View view) {
        if (ad == null || view == null) return;
        if (listener != null) listener.onShowed(ad, placementId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(ad, placementId);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
