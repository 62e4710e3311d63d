package unnamed;

import android.media.ExifInterface;

/** Turns an EXIF orientation tag into the clockwise rotation, in degrees, that sets the photo upright. */
public class ExifUtils {

    public static int getRotation(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
