/*
 * MobPower's start and stop hooks for FBaseSdk: start initialises with the app id and key, stop
 * releases the whole SDK.
 */
package com.brinedor.ads.adsdk;

import android.content.Context;

import com.mobpower.api.MobPower;

/** The MobPower ad SDK. */
public class FMobPowerSdk extends FBaseSdk {
    private static final String APP_ID = "YOUR_MOBPOWER_APP_ID";
    private static final String APP_KEY = "YOUR_MOBPOWER_APP_KEY";

    @Override
    protected void startSdk(Context context) {
        // Application context, so the SDK holds no reference to a screen.
        MobPower.init(context.getApplicationContext(), APP_ID, APP_KEY);
    }

    @Override
    public void stopSdk(Context context) {
        MobPower.release();
    }
}
