package com.brinedor.ads.adsdk;

import android.content.Context;

import unnamed.DebugLog;

/** An ad SDK that the remote config switches on and off. */
public abstract class FBaseSdk {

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
                startSdk(context);
            }
            return true;
        } catch (Throwable e) {
            DebugLog.logError(e);
            return isInit;
        }
    }

    /** Starts the SDK itself. */
    protected abstract void startSdk(Context context);

    public abstract void stopSdk(Context context);
}
