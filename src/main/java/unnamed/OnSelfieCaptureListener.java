package unnamed;

import com.brinedor.beautyui.secnewui.SelfieCaptureFragment;

/**
 * What the selfie capture screen asks of its host, besides switching and focusing. The method
 * names are the ones the host, SelfActivityCameraNew, declares.
 */
public interface OnSelfieCaptureListener extends CameraOperateCallback {
    /** A photo was taken (or picked from the gallery): edit it. */
    void onPhotoTaken(SelfieCaptureFragment.EnumTakePhotoState state, String selectedfilterGroup, float beautyLevel, String filepath,
                      boolean sendToEditor, boolean isTakePhoto, int selectItem);

    /** Look mode: put the look on this picture. */
    void b(String filepath);

    /** Opens the photo library. */
    void e();

    /** Starts the rotation calibration. */
    void b();

    /** The preview was laid out at this size. */
    void a(int width, int height);
}
