/*
 * CloudTech's start and stop hooks for FBaseSdk: start initialises with the slot id, stop
 * uninitialises with the given context.
 */
package com.brinedor.ads.adsdk;

import android.content.Context;

import com.cloudtech.ads.core.CTService;

/** The CloudTech (Yeahmobi) ad SDK. */
public class FYeahmobiSdk extends FBaseSdk {
    private static final String SLOT_ID = "YOUR_CLOUDTECH_SLOT_ID";

    @Override
    protected void startSdk(Context context) {
        // Application context, so the SDK holds no reference to a screen.
        CTService.init(context.getApplicationContext(), SLOT_ID);
    }

    @Override
    public void stopSdk(Context context) {
        CTService.uninit(context);
    }
}
