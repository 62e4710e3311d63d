/*
 * Static helpers read and write typed values in the single private preferences file named
 * PREFS_NAME, opening it through the given context on each call. Writes use apply, so they are
 * visible in memory at once and saved to disk in the background. putMap and getMap store a map as
 * flat string entries keyed by the map key, a dot, and the entry key. remove clears a key together
 * with every such entry. The style-shared flags use the application context, so callers pass none.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/** The app's settings, kept in one SharedPreferences file. Keys first, then the context. */
public class PrefsHelper {

    public static final String PREFS_NAME = "instabeauty_prefs";

    /**
     * These strings are the stored key names; renaming one loses the values saved under the old
     * name.
     */
    public static final String KEY_FILTER_NAME = "filter_name";
    public static final String KEY_VIDEO_FILTER_NAME = "video_filter_name";
    public static final String KEY_SWIPE_TIP_STATE = "swipe_tip_state";
    public static final String KEY_FRONT_ROTATION = "front_rotation";
    public static final String KEY_BACK_ROTATION = "back_rotation";
    public static final String KEY_SCREEN_CAPTURE = "screen_capture";
    public static final String KEY_CAMERA_FLAG = "camera_flag";
    public static final String KEY_TAB_GROUP = "tab_group";
    public static final String KEY_SOUND_ON = "sound_on";
    public static final String KEY_SHOW_CORRECT_DIALOG = "show_correct_dialog";
    public static final String KEY_INTELLIGENT_BEAUTY = "intelligent_beauty";
    public static final String KEY_DELAY_CAPTURE = "delay_capture";
    public static final String KEY_VOLUME_CONTROL = "volume_control";
    public static final String KEY_SOFTEN_ENABLED = "soften_enabled";
    public static final String KEY_SAVE_PHOTO_TIP = "save_photo_tip";
    public static final String KEY_DIRECT_SAVE = "direct_save";
    public static final String KEY_DEFAULT_SOFTEN = "default_soften";
    public static final String KEY_BOTTOM_BAR_SHOW = "bottom_bar_show";
    public static final String KEY_BEAUTY_ENABLED = "beauty_enabled";
    public static final String KEY_AUTO_SOFTEN = "auto_soften";
    public static final String KEY_AUTO_BEAUTY = "auto_beauty";
    public static final String MAKEUP_AD_INDEX = "makeup_ad_index";
    public static final String DETAIL_TIP_SHOWN = "detail_tip_shown";
    /**
     * This prefix is joined with a style id, so style id 7 gives the key style_shared_7.
     */
    private static final String STYLE_SHARED = "style_shared_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, Context context, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(String key, Context context, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, Context context, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(String key, Context context, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(String key, Context context, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(String key, Context context, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static float getFloat(String key, Context context, float defValue) {
        return prefs(context).getFloat(key, defValue);
    }

    public static void putFloat(String key, Context context, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    public static void remove(String key, Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String k : prefs(context).getAll().keySet()) {
            // remove("tab_group") deletes tab_group and tab_group.a but not tab_groupx, because
            // only an exact match or the key followed by a dot counts.
            if (k.equals(key) || k.startsWith(key + ".")) {
                editor.remove(k);
            }
        }
        editor.apply();
    }

    /** Stores each entry as {@code key.entryKey}. */
    public static void putMap(String key, Context context, Map<String, String> map) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Entries are added, not replaced as a whole, so an entry left out of a later call
            // stays stored until remove is called.
            editor.putString(key + "." + entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /** Reads back the entries putMap stored under key. */
    public static Map<String, String> getMap(String key, Context context) {
        Map<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            // For key "tab", an entry "tab.a" becomes map key "a" (the substring after index 3 +
            // 1). Non-string values under the prefix come back as their String.valueOf text.
            if (entry.getKey().startsWith(key + ".")) {
                map.put(entry.getKey().substring(key.length() + 1), String.valueOf(entry.getValue()));
            }
        }
        return map;
    }

    /** Marks a material style as shared, which unlocks the styles that ask for a share. */
    public static void setStyleShared(String styleId) {
        putBoolean(STYLE_SHARED + styleId, com.instabeauty.application.InstaBeautyApplication.appContext, true);
    }

    public static boolean isStyleShared(String styleId) {
        return getBoolean(STYLE_SHARED + styleId, com.instabeauty.application.InstaBeautyApplication.appContext, false);
    }
}
