package com.brinedor.fotobeauty;

import android.content.Context;

/**
 * Purchase state of the paid makeup looks. A completed in-app purchase stores true under
 * {@link #getPurchaseKey(Context)}; this build has no billing, so nothing stores it and every
 * paid look stays locked (unpaid).
 */
public class AppPayHelpr {

    /** The preference key of the boolean "paid looks bought" flag, one per package. */
    public static String getPurchaseKey(Context context) {
        return context.getPackageName() + ".makeup_purchased";
    }
}
