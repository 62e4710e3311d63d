package com.brinedor.ads.adsdk;

import android.content.Context;

import com.pingstart.adsdk.PingStartSDK;

import unnamed.DebugLog;

/** The Solo (PingStart) ad SDK. */
public class FSoloSdk {
    private static final String APP_ID = "YOUR_PINGSTART_APP_ID";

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
                PingStartSDK.initialize(context.getApplicationContext(), APP_ID);
            }
            return true;
        } catch (Throwable e) {
            DebugLog.logError(e);
            return isInit;
        }
    }

    public void stopSdk(Context context) {
        PingStartSDK.destroy();
    }
}
