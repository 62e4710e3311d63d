// Stands in for the Mobvista ad SDK: start, stop, preload and native campaign loading.
package com.mobvista.msdk;

import android.content.Context;

import com.mobvista.msdk.out.Campaign;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.ads.AdInventory;

public class MobVistaSDK {
    public static final String NETWORK = "mobvista";

    public interface NativeLoadListener {
        void onLoaded(List<Campaign> campaigns);
        void onError(String message);
    }

    public void init(Map<String, String> appInfo, Context context) {
        AdInventory.start(NETWORK);
    }

    public void release() {
        AdInventory.stop(NETWORK);
    }

    /** The stand-in serves every load at once, so there is nothing to fetch ahead. */
    public void preload(Map<String, Object> properties) {
    }

    public void loadNative(Context context, Map<String, Object> properties, final NativeLoadListener listener) {
        String unit = (String) properties.get("unit_id");
        Object num = properties.get("ad_num");
        final String failure = AdInventory.failure(NETWORK, unit);
        final List<Campaign> campaigns = new ArrayList<>();
        if (failure == null) {
            for (AdInventory.Ad a : AdInventory.take(context, NETWORK, num instanceof Integer ? (Integer) num : 1)) {
                campaigns.add(new Campaign(a.title, a.text, a.button, a.iconUrl, a.imageUrl));
            }
        }
        AdInventory.post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) listener.onError(failure);
                else listener.onLoaded(campaigns);
            }
        });
    }
}
