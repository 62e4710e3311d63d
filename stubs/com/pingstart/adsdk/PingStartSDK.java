// Stands in for the PingStart (Solo) ad SDK: start and stop.
package com.pingstart.adsdk;

import android.content.Context;

import standin.ads.AdInventory;

public class PingStartSDK {
    public static final String NETWORK = "pingstart";

    public static void initialize(Context context, String appId) {
        AdInventory.start(NETWORK);
    }

    public static void destroy() {
        AdInventory.stop(NETWORK);
    }
}
