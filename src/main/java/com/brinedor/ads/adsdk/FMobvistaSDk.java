package com.brinedor.ads.adsdk;

import android.content.Context;

import unnamed.MobVistaManager;

/** The Mobvista SDK for the Mobvista wall; shares the one Mobvista SDK with FMVCommonSdk. */
public class FMobvistaSDk extends FBaseSdk {
    private final String user;

    public FMobvistaSDk() {
        this("wall");
    }

    protected FMobvistaSDk(String user) {
        this.user = user;
    }

    @Override
    protected void startSdk(Context context) {
        MobVistaManager.init(context, user);
    }

    @Override
    public void stopSdk(Context context) {
        MobVistaManager.release(user);
    }
}
