// Stands in for the CloudTech (Yeahmobi) advance native ad: its data, and the container view the
// app's ad layout goes into.
package com.cloudtech.ads.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import standin.ads.AdInventory;

public class CTAdvanceNative extends CTNative {
    private final CTAdEventListener listener;
    private AdInventory.Ad ad;

    CTAdvanceNative(Context context, CTAdEventListener listener) {
        super(context);
        this.listener = listener;
    }

    void fill(AdInventory.Ad ad) {
        this.ad = ad;
    }

    public String getTitle() { return ad == null ? null : ad.title; }
    public String getDesc() { return ad == null ? null : ad.text; }
    public String getButtonStr() { return ad == null ? null : ad.button; }
    public String getIconUrl() { return ad == null ? null : ad.iconUrl; }
    public String getImageUrl() { return ad == null ? null : ad.imageUrl; }

    public void addADLayoutToADContainer(View layout) {
        if (layout.getParent() != null) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        removeAllViews();
        addView(layout);
    }

    public void registeADClickArea(View area) {
        area.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdviewClicked(CTAdvanceNative.this);
            }
        });
    }
}
