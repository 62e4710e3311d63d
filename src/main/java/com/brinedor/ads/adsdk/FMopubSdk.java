package com.brinedor.ads.adsdk;

import android.content.Context;

/**
 * The Mopub ad SDK. No Mopub SDK is part of this build and no ad placement uses it, so its
 * state is all there is: it runs exactly while enabled.
 */
public class FMopubSdk {

    public boolean initSdk(Context context, boolean isInit, boolean enable) {
        return enable;
    }

    public void stopSdk(Context context) {
    }
}
