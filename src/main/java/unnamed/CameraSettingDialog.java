package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.facetune.face.tune.R;

/**
 * The camera's settings panel, shown under the settings button. Beauty, timer and tap-to-shoot
 * changes go to the listener, which keeps them; the bottom-bar, volume-key and direct-save
 * switches are kept here. "Correct" starts the rotation calibration.
 */
public class CameraSettingDialog {

    public interface SettingListener {
        void onScreenCaptureChanged(boolean enabled);

        void onDelayChanged(boolean enabled);

        void onIntelligentBeautyChanged(boolean enabled);

        void onCorrectClick();
    }

    private final Activity activity;
    private final Dialog dialog;
    private final CompoundButton faceDetectSwitch, delaySwitch, screenCaptureSwitch, bottomBarSwitch, volumeSwitch, directSaveSwitch;

    public CameraSettingDialog(Activity activity, final SettingListener listener) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dlg_camera_setting);
        dialog.setCanceledOnTouchOutside(true);
        faceDetectSwitch = (CompoundButton) dialog.findViewById(R.id.setting_intelligent_beauty);
        delaySwitch = (CompoundButton) dialog.findViewById(R.id.setting_delay);
        screenCaptureSwitch = (CompoundButton) dialog.findViewById(R.id.setting_screen_capture);
        bottomBarSwitch = (CompoundButton) dialog.findViewById(R.id.setting_bottom_bar);
        volumeSwitch = (CompoundButton) dialog.findViewById(R.id.setting_volume_control);
        directSaveSwitch = (CompoundButton) dialog.findViewById(R.id.setting_direct_save);

        faceDetectSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onIntelligentBeautyChanged(faceDetectSwitch.isChecked());
            }
        });
        delaySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelayChanged(delaySwitch.isChecked());
            }
        });
        screenCaptureSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onScreenCaptureChanged(screenCaptureSwitch.isChecked());
            }
        });
        keep(bottomBarSwitch, PrefsHelper.KEY_BOTTOM_BAR_SHOW);
        keep(volumeSwitch, PrefsHelper.KEY_VOLUME_CONTROL);
        keep(directSaveSwitch, PrefsHelper.KEY_DIRECT_SAVE);
        dialog.findViewById(R.id.setting_correct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onCorrectClick();
            }
        });
    }

    private void keep(final CompoundButton button, final String key) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsHelper.putBoolean(key, activity, button.isChecked());
            }
        });
    }

    public void setSwitchStates(boolean faceDetect, boolean delay, boolean screenCapture, boolean bottomBar,
                                boolean volumeControl, boolean directSave) {
        faceDetectSwitch.setChecked(faceDetect);
        delaySwitch.setChecked(delay);
        screenCaptureSwitch.setChecked(screenCapture);
        bottomBarSwitch.setChecked(bottomBar);
        volumeSwitch.setChecked(volumeControl);
        directSaveSwitch.setChecked(directSave);
    }

    /** Shows the panel at the top of the screen, x pixels in and y pixels down. */
    public void show(int x, int y) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.x = x;
        lp.y = y;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.show();
    }
}
