package unnamed;

import com.brinedor.beautyui.secnewui.SelfieCaptureFragment;

/**
 * What the selfie capture screen asks of its host, SelfActivityCameraNew, besides switching and
 * focusing.
 */
public interface OnSelfieCaptureListener extends CameraOperateCallback {
    /** A photo was taken (or picked from the gallery): edit it. */
    void onPhotoTaken(SelfieCaptureFragment.EnumTakePhotoState state, String selectedfilterGroup, float beautyLevel, String filepath,
                      boolean sendToEditor, boolean isTakePhoto, int selectItem);

    /** Look mode: put the look on this picture. */
    void openLookEditor(String filepath);

    /** Opens the photo library. */
    void openPhotoLibrary();

    /** Starts the rotation calibration. */
    void startRotationCalibration();

    /** The preview was laid out at this size. */
    void onSurfaceSizeChanged(int width, int height);
}
