package unnamed;

/**
 * Recording operations reported to the camera host: the recording state changed, and the
 * screen is done and closes.
 */
public interface CameraOperateCallback {
    void a(boolean isRecording);

    void g();
}
