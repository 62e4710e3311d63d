package unnamed;

import com.brinedor.beautyui.gpuimage.sample.activity.contiCapEditItem;

import java.util.ArrayList;

/**
 * What the continuous-shot fragment asks of the camera screen hosting it. The method names are
 * the ones the host, SelfActivityCameraNew, declares.
 */
public interface CaptureCallback {
    /** Opens the photo library. */
    void e();

    /** Leaves the camera. */
    void g();

    /** Switches between the front and the back camera. */
    void a();

    /** Focuses where the preview was tapped. */
    void f();

    /** The preview was laid out at this size. */
    void a(int width, int height);

    /** The burst is finished: edit these shots. */
    void onContinuousPhotosTaken(ArrayList<contiCapEditItem> items);
}
