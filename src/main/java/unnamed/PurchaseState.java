package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.instabeauty.application.InstaBeautyApplication;

/**
 * Whether the gated ("needs reviewing") makeup packs are unlocked. They unlock when the user goes
 * to rate the app in the store; nothing is bought here. Kept in the "purchase_state" preferences.
 */
public class PurchaseState {

    private static final String PREFS = "purchase_state";
    private static final String KEY_RATED = "rated";

    public static boolean isPurchased() {
        return prefs().getBoolean(KEY_RATED, false);
    }

    /** The store page was opened to rate the app. */
    public static void markRated() {
        prefs().edit().putBoolean(KEY_RATED, true).commit();
    }

    /** Opening the store failed: the packs stay locked. */
    public static void clearRated() {
        prefs().edit().putBoolean(KEY_RATED, false).commit();
    }

    private static SharedPreferences prefs() {
        return InstaBeautyApplication.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
