package unnamed;

import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.instabeauty.application.InstaBeautyApplication;

import java.io.File;

/** The screen's orientation and height, and where the camera keeps its working files. */
public class ScreenSize {

    /**
     * A file of that name in the app's folder on external storage (made if missing), or null when
     * no external storage is mounted.
     */
    public static String getFilePath(Context context, String fileName) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = context.getExternalFilesDir(null);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        return new File(dir, fileName).getAbsolutePath();
    }

    /** Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2). */
    public static int getOrientation() {
        return InstaBeautyApplication.context.getResources().getConfiguration().orientation;
    }

    public static int getScreenHeight() {
        DisplayMetrics metrics = InstaBeautyApplication.context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
