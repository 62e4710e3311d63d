package unnamed;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/** The camera's display orientation for the screen's current rotation. */
public class CameraDisplayUtil {

    /**
     * Degrees to turn the preview of the front or back camera so it shows upright: the sensor's
     * mounting plus the display rotation for the front camera (mirrored), minus it for the back.
     */
    public static int getDisplayOrientation(Activity activity, boolean frontFacing) {
        int wanted = frontFacing ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int sensor = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                sensor = info.orientation;
                break;
            }
        }
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (frontFacing) {
            return (360 - (sensor + degrees) % 360) % 360;
        }
        return (sensor - degrees + 360) % 360;
    }
}
