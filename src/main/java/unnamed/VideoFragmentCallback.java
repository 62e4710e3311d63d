package unnamed;

/**
 * What the video fragment asks of the camera screen hosting it, SelfActivityCameraNew.
 */
public interface VideoFragmentCallback {
    /** Leaves the camera. */
    void leaveCamera();

    /** Focuses where the preview was tapped. */
    void onTouchFocus();

    /** Switches between the front and the back camera. */
    void onSwitchCamera();

    /** A clip was recorded to this file: play it. */
    void onVideoRecorded(String moviePath);

    /** The preview was laid out at this size. */
    void onPreviewSizeChanged(int width, int height);
}
