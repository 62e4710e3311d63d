package com.brinedor.alertad;

import android.app.Activity;

/**
 * The activity side of an in-app promotion popup: a popup asks it whether it can still be shown,
 * so that a popup built for an activity that is finishing or gone is never shown.
 */
public class FotoAlert {
    private final Activity activity;

    public FotoAlert(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean canShow() {
        return activity != null && !activity.isFinishing();
    }
}
