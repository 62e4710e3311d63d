package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.instabeauty.application.InstaBeautyApplication;

import java.io.File;
import java.io.InputStream;

/**
 * Loads a filter icon by its path: a file on storage when the path names one, otherwise an asset.
 */
public class IconLoader {

    /** The decoded icon, or null when it is missing or not an image. */
    public static Bitmap load(String iconPath) {
        if (iconPath == null || iconPath.length() == 0) {
            return null;
        }
        if (new File(iconPath).isFile()) {
            return BitmapFactory.decodeFile(iconPath);
        }
        try (InputStream in = InstaBeautyApplication.context.getAssets().open(iconPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
