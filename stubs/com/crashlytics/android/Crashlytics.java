// Stand-in for the Crashlytics crash reporter: it only writes the exceptions to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", String.valueOf(throwable), throwable);
    }
}
