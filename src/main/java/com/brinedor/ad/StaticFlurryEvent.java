package com.brinedor.ad;

import com.crashlytics.android.Crashlytics;

import unnamed.Analytics;

/** Ad and feature events for the analytics services. */
public class StaticFlurryEvent {

    public static void logFabricEvent(String event, String key, String value) {
        Analytics.logEvent(event, key, value);
    }

    public static void logThrowable(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
