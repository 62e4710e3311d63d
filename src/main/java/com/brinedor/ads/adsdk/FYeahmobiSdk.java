package com.brinedor.ads.adsdk;

import android.content.Context;

import com.cloudtech.ads.core.CTService;

import unnamed.DebugLog;

/** The CloudTech (Yeahmobi) ad SDK. */
public class FYeahmobiSdk {
    private static final String SLOT_ID = "YOUR_CLOUDTECH_SLOT_ID";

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
                CTService.init(context.getApplicationContext(), SLOT_ID);
            }
            return true;
        } catch (Throwable e) {
            DebugLog.logError(e);
            return isInit;
        }
    }

    public void stopSdk(Context context) {
        CTService.uninit(context);
    }
}
