package unnamed;

/**
 * Camera operations a capture screen asks its host to carry out. The method names are the ones
 * the host, SelfActivityCameraNew, declares.
 */
public interface CameraOperateCallback {
    /** Switches between the front and the back camera. */
    void a();

    /** Focuses the camera where the preview was tapped. */
    void f();
}
