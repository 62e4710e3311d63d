package com.brinedor.appInfo;

import android.content.Context;

import org.json.JSONObject;

import java.util.Locale;

import unnamed.AppEnvironment;
import unnamed.DensityUtil;

/** Facts about this device and install that the ads and the servers ask for. */
public class FDeviceInfos {

    /** A limited install: no ad SDK may run. */
    public static boolean isLimited() {
        return AppEnvironment.isLimited();
    }

    /** The remote config sends server calls to the direct host instead of the CDN. */
    public static boolean shouldUseDirectHost(Context context) {
        JSONObject config = AppEnvironment.loadRemoteConfig(context);
        return config != null && config.optBoolean("bDirectHost", false);
    }

    public static String getAppVersion(Context context) {
        return DensityUtil.getAppVersion(context);
    }

    public static String getCountryCode() {
        return DensityUtil.getCountryCode();
    }

    public static String getPreferredLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
