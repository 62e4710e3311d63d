package unnamed;

import android.app.Activity;

import com.facetune.face.tune.R;

/** The alerts of the video recorder. */
public class RecordAlertHelper {

    /** The microphone could not be opened, so a clip with sound cannot be recorded. */
    public static void showAudioUnavailable(Activity activity, AlertDialogHelper.DialogCallback callback) {
        AlertDialogHelper.show(activity, R.string.tip, R.string.record_audio_unavailable, callback);
    }
}
