package com.brinedor.ad;

import android.app.Activity;
import android.content.Context;

import com.instabeauty.application.InstaBeautyApplication;

/** What kind of build this is and whether the app is in the foreground. */
public class ApplicationState {

    /** This build is the one for the Play store: ads and caller ID are on. */
    public static boolean _isGoogleApk = true;

    private static int startedActivities;

    public static Context getmContext() {
        return InstaBeautyApplication.appContext;
    }

    /** The launch ad uses the new wall unless the ad strategy turned it off. */
    public static boolean needUseNewLaunch(Context context) {
        return context.getSharedPreferences("FotoAdStrategy", Context.MODE_PRIVATE).getBoolean("useNewLaunch", true);
    }

    /** New filters are marked with a notice in the filter list. */
    public static boolean addNewFilterNotification() {
        return true;
    }

    public static void checkAppStateAfterOnStart(Activity activity) {
        startedActivities++;
    }

    public static void checkAppStateAfterOnStop(Activity activity) {
        startedActivities = Math.max(0, startedActivities - 1);
    }

    public static boolean isInForeground() {
        return startedActivities > 0;
    }
}
