/*
 * PingStart's start and stop hooks for FBaseSdk: start initialises with the app id, stop destroys
 * the SDK.
 */
package com.brinedor.ads.adsdk;

import android.content.Context;

import com.pingstart.adsdk.PingStartSDK;

/** The Solo (PingStart) ad SDK. */
public class FSoloSdk extends FBaseSdk {
    private static final String APP_ID = "YOUR_PINGSTART_APP_ID";

    @Override
    protected void startSdk(Context context) {
        // Application context, so the SDK holds no reference to a screen.
        PingStartSDK.initialize(context.getApplicationContext(), APP_ID);
    }

    @Override
    public void stopSdk(Context context) {
        PingStartSDK.destroy();
    }
}
