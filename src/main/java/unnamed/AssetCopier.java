/*
 * Copies the bundled asset tree into a device folder once, on a background thread, and falls back
 * to a hidden folder on shared external storage when the internal copy fails. copyAssets decides
 * whether work is needed from a stored flag and the presence of a "brow" subfolder.
 * copyAssetDirectory then walks the asset listing recursively and hands each entry whose name
 * contains a dot to copyAssetFile, which streams it out through copyStream. The outcome is written
 * back to the flag, so a successful run suppresses later copies while "brow" exists, and
 * usingExternalAssets records which location ended up holding the files.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;

import com.crashlytics.android.Crashlytics;
import com.instabeauty.application.InstaBeautyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {
    /**
     * Set only by the background copy: true when the internal copy failed and the external
     * fallback succeeded. It keeps its default until that thread finishes, so reading it earlier
     * tells nothing.
     */
    public static boolean usingExternalAssets = false;

    public static void copyAssets(final AssetManager manager, final String assetPath, final String destPath)
    {
        // this preference holds a flag telling whether the assets still need to be copied;
        // they are also copied again when the "brow" folder is missing
        final SharedPreferences prefs = InstaBeautyApplication.appContext.getSharedPreferences("makeup1", Context.MODE_PRIVATE);
        // Defaults to true so a first launch, with no stored key, copies.
        boolean needCopyAssert = true;
        if (prefs.contains("needCopyAssert1181")) {
            needCopyAssert = prefs.getBoolean("needCopyAssert1181", true);
        }
        boolean existBrow = fileExists(destPath + "/brow");
        // Either condition alone triggers a full recopy, e.g. a stored flag of false with the brow
        // folder deleted still copies everything again.
        if (needCopyAssert || !existBrow) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the calling thread, and the caller is never told when it finishes.
                    boolean result = copyAssetDirectory(manager, assetPath, destPath);
                    usingExternalAssets = false;
                    // if copying to internal storage failed, try it in external storage
                    if (!result) {
                        // Relative name that copyAssetsToExternal appends to the external storage
                        // root.
                        String path = ".youmakeup";
                        result = copyAssetsToExternal(manager, assetPath, path);
                        if (result)
                            usingExternalAssets = true;
                    }

                    SharedPreferences prefs = InstaBeautyApplication.appContext.getSharedPreferences("makeup1", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Stores the negation of the outcome, so a failure on both paths leaves the
                    // flag true and the next call retries.
                    editor.putBoolean("needCopyAssert1181", !result);
                    editor.apply();
                }
            }).start();
        }
    }

    /**
     * Returns false both when the path is absent and when File access throws; the exception is
     * logged, not rethrown.
     */
    public static boolean fileExists(String path) {
        boolean existFile = false;
        try {
            File file = new File(path);
            if (file.exists()) {
                existFile = true;
            }
        }
        catch (Exception ex)
        {
            Crashlytics.logException(ex);
        }
        return existFile;
    }

    private static boolean copyAssetsToExternal(AssetManager manager, final String assetPath, String extDirName) {
        boolean r = false;
        String status = Environment.getExternalStorageState();
        // Only a mounted external volume is tried; otherwise this returns false without copying.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            String extPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + extDirName;
            r = copyAssetDirectory(manager, assetPath, extPath);
        }
        return r;
    }

    public static boolean copyAssetDirectory(AssetManager manager, String fromPath, String toPath)
    {
        // The result is the AND of every child copy, so one failed file makes the whole call false
        // while the remaining entries are still attempted.
        boolean result = true;
        try {
            // An empty listing copies nothing and still returns true once the target folder is
            // made.
            String[] filesList = manager.list(fromPath);
            new File(toPath).mkdirs();

            for (String fileName: filesList) {
                // Entries are classed only by name: a name with a dot is copied as a file, and any
                // name without one is treated as a folder and recursed into.
                if(fileName.contains(".")) {
                    result &= copyAssetFile(manager, fromPath + "/" + fileName, toPath + "/" + fileName);
                } else {
                    result &= copyAssetDirectory(manager, fromPath + "/" + fileName, toPath + "/" + fileName);
                }
            }
        }
        catch (Exception exp) {
            exp.printStackTrace();
            Crashlytics.logException(exp);
            result = false;
        }
        return result;
    }

    public static boolean copyAssetFile(AssetManager manager, String fromPath, String toPath)
    {
        boolean result = true;
        try {
            try (InputStream in = manager.open(fromPath)) {
                // A listing may name a file inside a sub-folder ("brow/brow.txt"): its folder is
                // made first.
                new File(toPath).getParentFile().mkdirs();
                // An existing target is still overwritten, because FileOutputStream truncates it
                // on open.
                new File(toPath).createNewFile();
                try (OutputStream out = new FileOutputStream(toPath)) {
                    copyStream(in, out);
                    out.flush();
                }
            }
        }
        catch (Exception exp){
            exp.printStackTrace();
            Crashlytics.logException(exp);
            result = false;
        }
        return result;
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks; only the count actually read is written, so a last partial chunk
        // of, say, 300 bytes writes 300 bytes, and -1 ends the loop.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
