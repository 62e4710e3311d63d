package com.brinedor.ad;

import android.content.Context;

import org.json.JSONObject;

import unnamed.AppEnvironment;

/**
 * The ad mediation values of the remote config: which placement each ad spot loads, and how
 * likely back closes the enter interstitial. An empty placement means the spot shows no ad.
 */
public class FotoAdMediationDB {

    private static JSONObject config(Context context) {
        JSONObject json = AppEnvironment.loadRemoteConfig(context);
        return json != null ? json : new JSONObject();
    }

    public static String getYTNativeAd_Launch(Context context) {
        return config(context).optString("ytLaunchPos", "");
    }

    public static String getYTNativeAd_Home(Context context) {
        return config(context).optString("ytHomeWallPos", "");
    }

    public static String getYTNativeAd_Wall(Context context) {
        return config(context).optString("ytNativeWallPos", "");
    }

    public static String getYTSavingDlgAd(Context context) {
        return config(context).optString("ytSavingDlgPos", "");
    }

    public static String getYTFilterDownloadAd(Context context) {
        return config(context).optString("ytFilterDownloadPos", "");
    }

    /** Percent chance that back closes the enter interstitial. */
    public static int getEnterBackRate(Context context) {
        return config(context).optInt("enterBackRate", 30);
    }
}
