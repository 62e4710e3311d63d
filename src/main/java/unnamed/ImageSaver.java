package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves edited pictures as JPEG in the pictures folder, each under a new name, and tells the
 * media scanner about saved files.
 */
public class ImageSaver {

    public interface SaveCallback {
        /** Called on the saving thread; path is the file written, or null when saving failed. */
        void onSaved(boolean success, String path);
    }

    public static final String FOLDER = "BeautyCam";
    private static final int QUALITY = 95;
    private static int counter = 0;

    /** The folder pictures are saved in, made when missing. */
    public static File getSaveDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER);
        dir.mkdirs();
        return dir;
    }

    /** A name no earlier save has used: the time, then a counter when the time is taken. */
    private static synchronized File newFile(File dir) {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, "IMG_" + stamp + ".jpg");
        while (file.exists()) {
            file = new File(dir, "IMG_" + stamp + "_" + (++counter) + ".jpg");
        }
        return file;
    }

    /** Writes the bitmap as a new JPEG; returns the file, or null when it could not be written. */
    public static File save(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = newFile(getSaveDir());
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                if (!write(bitmap, out)) {
                    file.delete();
                    return null;
                }
            } finally {
                out.close();
            }
            return file;
        } catch (IOException e) {
            DebugLog.logError(e);
            file.delete();
            return null;
        }
    }

    /** Saves on a worker thread and reports to the callback from there. */
    public static void save(final Bitmap bitmap, final SaveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = save(bitmap);
                if (callback != null) {
                    callback.onSaved(file != null, file != null ? file.getAbsolutePath() : null);
                }
            }
        }).start();
    }

    /** JPEG-encodes the bitmap into the stream. */
    public static boolean write(Bitmap bitmap, OutputStream out) throws IOException {
        boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        out.flush();
        return ok;
    }

    /** Asks the media scanner to add the file to the gallery. */
    public static void notifyGallery(String path, Context context) {
        if (path == null || context == null) {
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
