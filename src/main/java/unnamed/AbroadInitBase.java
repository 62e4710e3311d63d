package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/** Starts the ad SDKs of a build at app start. */
public abstract class AbroadInitBase {

    /** activities: screens that must not show ads, or null. */
    public abstract void initSDK(Context context, ArrayList<Class<? extends Activity>> activities);

    /** Gives an SDK an activity result it asked for; true when one took it. */
    public abstract boolean handleResult(int requestCode, int resultCode, Intent data, Activity activity);
}
