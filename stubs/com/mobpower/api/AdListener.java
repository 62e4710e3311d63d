// Stands in for the MobPower ad callbacks.
package com.mobpower.api;

import java.util.List;

public interface AdListener {
    void onLoadError(AdError error);
    void onAdLoaded(List<Ad> ads);
    void onAdClicked(Ad ad);
    void onAdClickStart(Ad ad);
    void onAdClickEnd(Ad ad);
}
