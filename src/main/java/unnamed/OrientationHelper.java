package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.facetune.face.tune.R;

/**
 * The rotation calibration dialog. "Rotate" turns the preview a further 90 degrees each time
 * (0, 90, 180, 270) and reports the turn; "OK" confirms the chosen turn, after which the host
 * takes a test picture and shows it here; "Cancel" closes.
 */
public class OrientationHelper {

    public interface Listener {
        void onRotationChanged(int displayRotation);

        void onRotationConfirmed(int displayDegrees);
    }

    private final Dialog dialog;
    private final ImageView pictureView;
    private int degrees = 0;

    public OrientationHelper(Activity activity, boolean frontFacing, final Listener listener) {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dlg_orientation_correct);
        dialog.setTitle(frontFacing ? R.string.camera_correct_front : R.string.camera_correct_back);
        pictureView = (ImageView) dialog.findViewById(R.id.correct_picture);
        dialog.findViewById(R.id.correct_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                degrees = (degrees + 90) % 360;
                listener.onRotationChanged(degrees);
            }
        });
        dialog.findViewById(R.id.correct_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRotationConfirmed(degrees);
            }
        });
        dialog.findViewById(R.id.correct_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Shows the test picture taken with the confirmed rotation. */
    public void setPicture(Bitmap picture) {
        pictureView.setImageBitmap(picture);
        pictureView.setVisibility(View.VISIBLE);
        dialog.show();
    }

    /**
     * Degrees a picture of that camera is turned by: the sensor's mounting (front 270, back 90, as
     * phones have them) plus the saved calibration.
     */
    public static int getPictureRotation(boolean frontFacing, Context context) {
        return ((frontFacing ? 270 : 90) + PrefsHelper.getInt(frontFacing ? PrefsHelper.KEY_FRONT_ROTATION : PrefsHelper.KEY_BACK_ROTATION, context, 0)) % 360;
    }

    /** The camera could not be opened: the user is sent to the permission settings. */
    public static void showOpenFailedDialog(Activity activity, PermissionDialog.Listener listener) {
        PermissionDialog.show(activity, R.string.camera_open_failed_title, R.string.camera_open_failed, listener);
    }
}
