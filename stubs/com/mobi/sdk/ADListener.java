// Stands in for the Altamob (com.mobi.sdk) ad callbacks.
package com.mobi.sdk;

import java.util.List;

public interface ADListener {
    void onLoaded(List<AD> ads, String placementId);
    void onError(ADError error, String placementId);
    void onClick(AD ad, String placementId);
    void onShowed(AD ad, String placementId);
}
