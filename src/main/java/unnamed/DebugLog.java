/*
 * Writes debug lines under the caller's tag, and errors with their stack traces under one app tag.
 */
package unnamed;

import android.util.Log;

/** Logging for the app's own code. */
public class DebugLog {

    private static final String TAG = "InstaBeauty";

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logError(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
