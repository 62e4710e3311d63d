package unnamed;

/**
 * Camera operations a capture screen asks its host, SelfActivityCameraNew, to carry out.
 */
public interface CameraOperateCallback {
    /** Switches between the front and the back camera. */
    void onSwitchCamera();

    /** Focuses the camera where the preview was tapped. */
    void onTouchFocus();
}
