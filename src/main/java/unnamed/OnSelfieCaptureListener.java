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
    void onUsePicture(String filepath);

    /** Opens the photo library. */
    void onLibraryClick();

    /** Starts the rotation calibration. */
    void onCorrectClick();

    /** The preview was laid out at this size. */
    void onPreviewSizeChanged(int width, int height);
}
