package com.brinedor.ads.adsdk;

import android.content.Context;

import com.mobi.sdk.ADSDK;

import unnamed.DebugLog;

/** The Altamob ad SDK. */
public class FAltamobSdk {
    private static final String APP_KEY = "YOUR_ALTAMOB_APP_KEY";

    /**
     * Starts the SDK when enabled and not started yet, stops it when disabled after a start.
     * Returns whether it runs now.
     */
    public boolean initSdk(Context context, boolean isInit, boolean enable) {
        try {
            if (!enable) {
                if (isInit) {
                    stopSdk(context);
                }
                return false;
            }
            if (!isInit) {
                ADSDK.init(context.getApplicationContext(), APP_KEY);
            }
            return true;
        } catch (Throwable e) {
            DebugLog.logError(e);
            return isInit;
        }
    }

    public void stopSdk(Context context) {
        ADSDK.stop();
    }
}
