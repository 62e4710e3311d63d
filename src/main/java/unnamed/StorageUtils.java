package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Where recordings go: the app's movies folder on external storage, or in app storage without one. */
public class StorageUtils {

    public static File getVideoDirectory(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_MOVIES);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
