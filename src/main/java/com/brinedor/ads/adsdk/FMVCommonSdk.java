package com.brinedor.ads.adsdk;

import android.content.Context;

import unnamed.MobVistaManager;

/** The Mobvista SDK for the MV common native ads; shares the one Mobvista SDK with FMobvistaSDk. */
public class FMVCommonSdk extends FBaseSdk {
    private static final String USER = "common";

    @Override
    protected void startSdk(Context context) {
        MobVistaManager.init(context, USER);
    }

    @Override
    public void stopSdk(Context context) {
        MobVistaManager.release(USER);
    }
}
