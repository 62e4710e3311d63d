/*
 * Altamob's start and stop hooks for FBaseSdk, which decides from the remote config when each is
 * called.
 */
package com.brinedor.ads.adsdk;

import android.content.Context;

import com.mobi.sdk.ADSDK;

/** The Altamob ad SDK. */
public class FAltamobSdk extends FBaseSdk {
    private static final String APP_KEY = "YOUR_ALTAMOB_APP_KEY";

    @Override
    protected void startSdk(Context context) {
        // Passes the application context, not the caller's possibly short-lived one.
        ADSDK.init(context.getApplicationContext(), APP_KEY);
    }

    @Override
    public void stopSdk(Context context) {
        ADSDK.stop();
    }
}
