package com.brinedor.ads.adsdk;

import android.content.Context;

import com.instabeauty.application.InstaBeautyApplication;

import callersdk.CallerIdService;
import unnamed.CallerFlagHelper;

/**
 * The caller-ID feature: started with the other SDKs when the remote config allows it, and
 * switched on or off by the user on the caller settings screen.
 */
public class FDuCallerSdk {

    /** Marks the caller feature as available on this device (read by CallerFlagHelper). */
    private static void setAvailable(Context context, boolean available) {
        context.getSharedPreferences("DeviceTestSharedPreferences", Context.MODE_MULTI_PROCESS)
                .edit().putBoolean("DeviceTestCheckDuCaller", available).apply();
    }

    public boolean initSdk(Context context, boolean alreadyInit, boolean enable) {
        if (!enable) {
            if (alreadyInit) {
                stopSdk(context);
            }
            return false;
        }
        if (!alreadyInit) {
            CallerIdService.start(context);
        }
        setAvailable(context, true);
        return true;
    }

    public void stopSdk(Context context) {
        CallerIdService.stop(context);
        setAvailable(context, false);
    }

    public static boolean isEnableDuCaller() {
        return CallerIdService.isCallScreenEnabled(InstaBeautyApplication.appContext);
    }

    public static void enableDuCaller() {
        CallerIdService.setCallScreenEnabled(InstaBeautyApplication.appContext, true);
        CallerFlagHelper.updateFlag(InstaBeautyApplication.appContext, true);
    }

    public static void disableDuCaller() {
        CallerIdService.setCallScreenEnabled(InstaBeautyApplication.appContext, false);
        CallerFlagHelper.updateFlag(InstaBeautyApplication.appContext, false);
    }
}
