// Stands in for the MobPower ad SDK: start and stop.
package com.mobpower.api;

import android.content.Context;

import standin.ads.AdInventory;

public class MobPower {
    public static final String NETWORK = "mobpower";

    public static void init(Context context, String appId, String appKey) {
        AdInventory.start(NETWORK);
    }

    public static void release() {
        AdInventory.stop(NETWORK);
    }
}
