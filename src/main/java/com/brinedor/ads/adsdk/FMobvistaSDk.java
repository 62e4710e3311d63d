package com.brinedor.ads.adsdk;

import android.content.Context;

import unnamed.MobVistaManager;

/** The Mobvista SDK for the Mobvista wall; shares the one Mobvista SDK with FMVCommonSdk. */
public class FMobvistaSDk extends FBaseSdk {
    private static final String USER = "wall";

    @Override
    protected void startSdk(Context context) {
        MobVistaManager.init(context, USER);
    }

    @Override
    public void stopSdk(Context context) {
        MobVistaManager.release(USER);
    }
}
