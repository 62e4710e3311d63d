// Stands in for the PingStart native ad callbacks.
package com.pingstart.adsdk.listener;

import com.pingstart.adsdk.model.BaseNativeAd;

public interface NativeListener {
    void onAdLoaded(BaseNativeAd ad);
    void onAdError(String error);
    void onAdClicked();
}
