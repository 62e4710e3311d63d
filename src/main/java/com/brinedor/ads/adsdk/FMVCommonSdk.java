package com.brinedor.ads.adsdk;

import android.content.Context;

import unnamed.MobVistaManager;

import unnamed.DebugLog;

/** The Mobvista SDK for the MV common native ads; shares the one Mobvista SDK with FMobvistaSDk. */
public class FMVCommonSdk {
    private static final String USER = "common";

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
                MobVistaManager.init(context, USER);
            }
            return true;
        } catch (Throwable e) {
            DebugLog.logError(e);
            return isInit;
        }
    }

    public void stopSdk(Context context) {
        MobVistaManager.release(USER);
    }
}
