package com.facetune.face.tune;

import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;

/**
 * The host's camera device (set for every run in robolectric.properties): Robolectric's camera
 * whose takePicture hands back the camera picture (the setting camera_device/picture) as the
 * sensor's frame, and whose autoFocus reports focus done, each on the main looper as a device's.
 */
@Implements(Camera.class)
public class HostCamera extends ShadowCamera {

    @RealObject
    private Camera camera;

    private final Handler main = new Handler(Looper.getMainLooper());

    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
        String picture = RuntimeEnvironment.getApplication().getSharedPreferences(CameraGLSurfaceView.DEVICE_PREFS, 0)
                .getString(CameraGLSurfaceView.KEY_PICTURE, null);
        final byte[] frame = CameraGLSurfaceView.sensorJpeg(BitmapFactory.decodeFile(picture),
                getLastOpenedCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT);
        main.post(() -> {
            if (shutter != null) shutter.onShutter();
            if (jpeg != null) jpeg.onPictureTaken(frame, camera);
        });
    }

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        main.post(() -> invokeAutoFocusCallback(true, camera));
    }
}
