// Stands in for the Altamob (com.mobi.sdk) ad SDK: start and stop.
package com.mobi.sdk;

import android.content.Context;

import standin.ads.AdInventory;

public class ADSDK {
    static final String NETWORK = "altamob";

    public static void init(Context context, String appKey) {
        AdInventory.start(NETWORK);
    }

    public static void stop() {
        AdInventory.stop(NETWORK);
    }
}
