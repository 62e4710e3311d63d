package unnamed;

/**
 * What the video fragment asks of the camera screen hosting it. The method names are the ones the
 * host, SelfActivityCameraNew, declares.
 */
public interface VideoFragmentCallback {
    /** Leaves the camera. */
    void g();

    /** Focuses where the preview was tapped. */
    void f();

    /** Switches between the front and the back camera. */
    void a();

    /** A clip was recorded to this file: play it. */
    void a(String moviePath);

    /** The preview was laid out at this size. */
    void a(int width, int height);
}
