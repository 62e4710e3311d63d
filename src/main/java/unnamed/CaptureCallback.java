package unnamed;

import com.brinedor.beautyui.gpuimage.sample.activity.contiCapEditItem;

import java.util.ArrayList;

/**
 * What the continuous-shot fragment asks of the camera screen hosting it, SelfActivityCameraNew.
 */
public interface CaptureCallback {
    /** Opens the photo library. */
    void onLibraryClick();

    /** Leaves the camera. */
    void leaveCamera();

    /** Switches between the front and the back camera. */
    void onSwitchCamera();

    /** Focuses where the preview was tapped. */
    void onTouchFocus();

    /** The preview was laid out at this size. */
    void onPreviewSizeChanged(int width, int height);

    /** The burst is finished: edit these shots. */
    void onContinuousPhotosTaken(ArrayList<contiCapEditItem> items);
}
