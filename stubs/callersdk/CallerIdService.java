// Stand-in for the caller-ID SDK (the call screen shown on incoming calls): it keeps whether it
// was started and whether the call screen is switched on; it shows no call screen.
package callersdk;

import android.content.Context;
import android.content.SharedPreferences;

public class CallerIdService {

    private static boolean started;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("caller_id_service", Context.MODE_PRIVATE);
    }

    public static void start(Context context) {
        started = true;
    }

    public static void stop(Context context) {
        started = false;
    }

    public static boolean isStarted() {
        return started;
    }

    public static void setCallScreenEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("call_screen", enabled).apply();
    }

    public static boolean isCallScreenEnabled(Context context) {
        return prefs(context).getBoolean("call_screen", false);
    }
}
