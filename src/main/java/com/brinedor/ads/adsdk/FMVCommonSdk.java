package com.brinedor.ads.adsdk;

/** The Mobvista SDK for the MV common native ads; shares the one Mobvista SDK with FMobvistaSDk. */
public class FMVCommonSdk extends FMobvistaSDk {

    public FMVCommonSdk() {
        super("common");
    }
}
