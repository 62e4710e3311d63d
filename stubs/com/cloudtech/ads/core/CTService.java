// Stands in for the CloudTech (Yeahmobi) ad SDK service: start, stop and the advance native ad.
package com.cloudtech.ads.core;

import android.content.Context;

import java.util.List;

import standin.ads.AdInventory;

public class CTService {
    static final String NETWORK = "cloudtech";

    public static void init(Context context, String slotId) {
        AdInventory.start(NETWORK);
    }

    public static void uninit(Context context) {
        AdInventory.stop(NETWORK);
    }

    /** Starts loading at once; the answer comes to the listener later. */
    public static CTAdvanceNative getAdvanceNative(String slotId, Context context, CTImageRatioType ratio,
                                                   final CTAdEventListener listener) {
        final CTAdvanceNative ad = new CTAdvanceNative(context, listener);
        final String failure = AdInventory.failure(NETWORK, slotId);
        final List<AdInventory.Ad> ads = failure == null ? AdInventory.take(context, NETWORK, 1) : null;
        AdInventory.post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    ad.errorMessage = failure;
                    listener.onAdviewGotAdFail(ad);
                } else {
                    ad.fill(ads.get(0));
                    listener.onAdviewGotAdSucceed(ad);
                }
            }
        });
        return ad;
    }
}
