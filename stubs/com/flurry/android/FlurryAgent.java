// Stand-in for the Flurry analytics SDK: it only writes the events to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Only writes to the Android log, unlike the real Flurry agent, which uploads events.
 */
public class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.i(TAG, event + " " + params);
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session start " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end " + context.getClass().getSimpleName());
    }

    public static void onPageView() {
        Log.i(TAG, "page view");
    }
}
