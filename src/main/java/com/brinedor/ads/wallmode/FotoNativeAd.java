package com.brinedor.ads.wallmode;

/** The native ad networks that have an adapter, and their keys in an ad placement's config. */
public class FotoNativeAd {

    public enum NativeType {
        MOBVISTA("mvc"),
        ALTAMOB("atb"),
        SOLO("solo"),
        CLOUDMOBI("ym"),
        MOBPOWER("mobpower");

        public final String configKey;

        NativeType(String configKey) {
            this.configKey = configKey;
        }

        /** The network of a config key, or null for a network with no adapter here (fb, du, admob...). */
        public static NativeType ofConfigKey(String key) {
            for (NativeType t : values()) {
                if (t.configKey.equalsIgnoreCase(key)) {
                    return t;
                }
            }
            return null;
        }
    }
}
