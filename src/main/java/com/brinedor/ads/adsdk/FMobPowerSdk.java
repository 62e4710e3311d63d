package com.brinedor.ads.adsdk;

import android.content.Context;

import com.mobpower.api.MobPower;

import unnamed.DebugLog;

/** The MobPower ad SDK. */
public class FMobPowerSdk {
    private static final String APP_ID = "YOUR_MOBPOWER_APP_ID";
    private static final String APP_KEY = "YOUR_MOBPOWER_APP_KEY";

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
                MobPower.init(context.getApplicationContext(), APP_ID, APP_KEY);
            }
            return true;
        } catch (Throwable e) {
            DebugLog.logError(e);
            return isInit;
        }
    }

    public void stopSdk(Context context) {
        MobPower.release();
    }
}
