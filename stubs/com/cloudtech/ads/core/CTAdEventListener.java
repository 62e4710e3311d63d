// Stands in for the CloudTech (Yeahmobi) ad event callbacks.
package com.cloudtech.ads.core;

public interface CTAdEventListener {
    void onInterstitialLoadSucceed(CTNative ad);
    void onAdviewGotAdSucceed(CTNative ad);
    void onAdviewGotAdFail(CTNative ad);
    void onAdviewIntoLandpage(CTNative ad);
    void onStartLandingPageFail(CTNative ad);
    void onAdviewDismissedLandpage(CTNative ad);
    void onAdviewClicked(CTNative ad);
    void onAdviewClosed(CTNative ad);
    void onAdviewDestroyed(CTNative ad);
}
