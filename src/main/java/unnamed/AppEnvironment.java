package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.instabeauty.application.InstaBeautyApplication;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The ad configuration: which SDKs may start ("bAtb", "bMv", ... and their "RB" rollback twins),
 * whether rollback is on ("bRollBack") and whether this install is limited ("bLimited"). It is
 * read from the preference "remote_config" when set, else from the shipped asset
 * remote_config.json; the states of the started SDKs are kept in the preferences "sdk_states".
 * The same config holds the ad placements of each ad spot ("ytLaunchPos", ...; FotoAdMediationDB)
 * and their network configs ("adPosConfigs"; YTAdFactory).
 */
public class AppEnvironment {

    public static final String CONFIG_PREFS = "remote_config";
    public static final String CONFIG_KEY = "config";
    public static final String CONFIG_ASSET = "remote_config.json";

    public static JSONObject loadRemoteConfig(Context context) {
        String text = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE).getString(CONFIG_KEY, null);
        try {
            if (text == null) {
                InputStream in = context.getAssets().open(CONFIG_ASSET);
                try {
                    text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                } finally {
                    in.close();
                }
            }
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** The config as it is now: a newer one may have been saved since the last read. */
    private static JSONObject config() {
        return InstaBeautyApplication.appContext == null ? null : loadRemoteConfig(InstaBeautyApplication.appContext);
    }

    public static boolean isRollbackEnabled() {
        JSONObject config = config();
        return config != null && config.optBoolean("bRollBack", false);
    }

    public static boolean isLimited() {
        JSONObject config = config();
        return config != null && config.optBoolean("bLimited", false);
    }

    public static void saveSdkStates(Context context, boolean altamob, boolean cloudMobi, boolean baidu,
                                     boolean mobvista, boolean mvCommon, boolean mopub, boolean solo,
                                     boolean mobPower) {
        SharedPreferences.Editor editor = context.getSharedPreferences("sdk_states", Context.MODE_PRIVATE).edit();
        editor.putBoolean("Altamob", altamob).putBoolean("CloudMobi", cloudMobi).putBoolean("Baidu", baidu)
                .putBoolean("Mobvista", mobvista).putBoolean("MVCommon", mvCommon).putBoolean("Mopub", mopub)
                .putBoolean("Solo", solo).putBoolean("MobPower", mobPower).apply();
    }
}
