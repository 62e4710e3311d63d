package com.brinedor.ad;

import android.app.Activity;
import android.content.Context;

import android.view.View;

import com.brinedor.ads.adsdk.FDuCallerSdk;
import com.brinedor.caller.NewCallerSettingDetailActivity;
import com.instabeauty.application.InstaBeautyApplication;

import unnamed.CallerFlagHelper;
import unnamed.CallerSettingDialog;
import unnamed.PrefsHelper;

/** What kind of build this is and whether the app is in the foreground. */
public class ApplicationState {

    /** This build is the one for the Play store: ads and caller ID are on. */
    public static boolean _isGoogleApk = true;

    private static int startedActivities;

    public static Context getmContext() {
        return InstaBeautyApplication.appContext;
    }

    /**
     * The launch ad waits for the home wall only when the ad strategy turns that on: the home wall
     * is taken for a launch only when Facebook filled it, and this build has no Facebook network.
     */
    public static boolean needUseNewLaunch(Context context) {
        return context.getSharedPreferences("FotoAdStrategy", Context.MODE_PRIVATE).getBoolean("useNewLaunch", false);
    }

    /** New filters are marked with a notice in the filter list. */
    public static boolean addNewFilterNotification() {
        return true;
    }

    /** Entering the app (its first started screen) brings the launch ad and the caller-ID offer. */
    public static void checkAppStateAfterOnStart(Activity activity) {
        startedActivities++;
        if (startedActivities == 1) {
            FotoAdFactory.showLaunchAd(activity);
            offerCallerId(activity);
        }
    }

    /**
     * Offers caller ID while the caller SDK runs, caller ID is off and the offer was not put away
     * before (putting it away sets the settings' red dot). Its button opens the caller settings.
     */
    private static void offerCallerId(final Activity activity) {
        if (!CallerFlagHelper.isCallerEnabled(activity) || FDuCallerSdk.isEnableDuCaller()
                || PrefsHelper.getBoolean("CallerRedDot", activity, false)) {
            return;
        }
        final CallerSettingDialog[] dialog = new CallerSettingDialog[1];
        dialog[0] = new CallerSettingDialog.Builder(activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog[0].dismiss();
                CallerFlagHelper.startActivityIfEnabled(activity, NewCallerSettingDetailActivity.class);
            }
        }).create();
        dialog[0].show();
    }

    public static void checkAppStateAfterOnStop(Activity activity) {
        startedActivities = Math.max(0, startedActivities - 1);
    }

    public static boolean isInForeground() {
        return startedActivities > 0;
    }
}
