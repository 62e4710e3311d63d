package com.brinedor.beautyui.gpuimage.sample.activity;

/** Extra keys of the camera screens, shared by the screens they start. */
public class ActivityCameraNew {
    /** boolean: the photo was taken with the app's camera. */
    public static final String EXTRA_FROM_CAMERA = "ActivityCameraNew_IsFromCamera";
    /** Serializable CameraGLSurfaceView.EnumCameraCaptureState the camera opens in. */
    public static final String EXTRA_CAPTURE_STATE = "ActivityCameraNew_CaptureState";
}
