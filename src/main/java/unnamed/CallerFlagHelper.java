/*
 * Gates a caller feature on a device-test preference and records which app package has it switched
 * on by creating folders on disk. getFlagDirectory picks and caches a base folder, a hidden folder
 * under the public DCIM directory when external storage is mounted and otherwise an app-private
 * one. Under it, "open" and "close" subfolders each hold one empty folder per package name.
 * updateFlag moves this package's folder between the two, clearing "open" first when enabling, and
 * findActivePackage reads an entry of "open" back. The three disk methods catch any Throwable and
 * log it instead of throwing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.brinedor.ad.ApplicationState;
import com.brinedor.ad.StaticFlurryEvent;

import java.io.File;

public class CallerFlagHelper {

    /**
     * Cache of the chosen flag folder; once set, later calls return it after recreating it if
     * missing. Access is not synchronized.
     */
    private static String customPath = null;
    private static String flagDirName = ".caller_flag";

    public static boolean isCallerEnabled(Context context) {
        // All three conditions must hold; the preference is read in multi-process mode and counts
        // as false when absent.
        return !AppEnvironment.isLimited()
                && ApplicationState._isGoogleApk
                && context.getSharedPreferences("DeviceTestSharedPreferences", Context.MODE_MULTI_PROCESS)
                .getBoolean("DeviceTestCheckDuCaller", false);
    }

    /**
     * Returns whether the activity was started, so a caller can react when the feature is off.
     */
    public static boolean startActivityIfEnabled(Activity activity, Class clazz) {
        if (!isCallerEnabled(activity))
            return false;
        activity.startActivity(new Intent(activity, clazz));
        return true;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private static String getFlagDirectory(Context context){
        String path = null;
        try {
            // A cached path skips the storage-state check, so a folder chosen while external
            // storage was mounted keeps being returned afterwards.
            if (customPath != null && customPath.length() > 0) {
                File customFile = new File(customPath);
                if (!customFile.exists())
                    customFile.mkdirs();

                return customPath;
            }

            boolean externalStorageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (externalStorageAvailable) {
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/" + flagDirName + "/";
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
            } else {
                // Fallback folder inside the app's own data directory; getDir creates it.
                path = context.getDir("download_caller_flag", Context.MODE_WORLD_READABLE).getAbsolutePath();
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }

            customPath = path;
            DebugLog.log("----------","path " + customPath);
            return path;
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                StaticFlurryEvent.logThrowable(e);
            } catch (Throwable ex) {
                //logger日志异常
            }
        }
        // null on any failure; the callers pass it to new File, which throws a
        // NullPointerException that their own catch handles.
        return null;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void updateFlag(Context context, boolean open) {
        try{
            File flagDir = new File(getFlagDirectory(context));
            File openDir = new File(flagDir.getAbsolutePath(), "open");
            File closeDir = new File(flagDir.getAbsolutePath(), "close");
            if (!openDir.exists()) {
                openDir.mkdirs();
            }
            if (!closeDir.exists()) {
                closeDir.mkdirs();
            }
            // Enabling wipes every package folder under open, then adds this package there and
            // removes it from close, leaving this package as the only entry in open.
            if (open) {
                String[] names = openDir.list();
                if (names != null && names.length != 0) {
                    //open有其他包名存在
                    deleteRecursively(openDir);
                }
                // deleteRecursively empties openDir but keeps the folder itself, so this check
                // still passes after the wipe.
                if(openDir.isDirectory()) {
                    File packageDir = new File(openDir.getAbsolutePath(), context.getPackageName());
                    if (!packageDir.exists()) {
                        packageDir.mkdirs();
                    }
                }
                if (closeDir.isDirectory()) {
                    File closePackageDir = new File(closeDir.getAbsolutePath(), context.getPackageName());
                    if (closePackageDir.exists()) {
                        // File.delete removes a folder only when it is empty, and its result is
                        // ignored here.
                        closePackageDir.delete();
                    }
                }
            } else {
                // Disabling mirrors the enable branch but leaves other packages' folders in open
                // untouched.
                if (closeDir.isDirectory()) {
                    File packageDir = new File(closeDir.getAbsolutePath(), context.getPackageName());
                    if (!packageDir.exists()) {
                        packageDir.mkdirs();
                    }
                }
                if (openDir.isDirectory()) {
                    File openPackageDir = new File(openDir.getAbsolutePath(), context.getPackageName());
                    if (openPackageDir.exists()) {
                        openPackageDir.delete();
                    }
                }
            }
        }catch(Throwable e){
            e.printStackTrace();
            try {
                StaticFlurryEvent.logThrowable(e);
            } catch (Throwable ex) {
                //logger日志异常
            }
        }
    }

    public static String findActivePackage(Context context) {
        try{
            File flagDir = new File(getFlagDirectory(context));
            File openDir = new File(flagDir.getAbsolutePath(), "open");
            String names[] = openDir.list();
            // An empty or unreadable open folder returns null whether this package was last
            // enabled or disabled.
            if (names == null || names.length == 0) {
                return null; //no matter open or close
            } else {
                // Plain files are skipped; the first directory decides the answer, either
                // returning its name when it is this package or an installed app, or deleting it
                // and returning null without looking at later entries. File.list gives no fixed
                // order.
                for (int i = 0; i < names.length; i++) {
                    String name = names[i];
                    File packageNameDir = new File(openDir.getAbsolutePath(), name);
                    if (packageNameDir.isDirectory()) {
                        if (name.equalsIgnoreCase(context.getPackageName()) || DensityUtil.isAppInstalled(context, name))
                            return name;
                        else {
                            //已经有其他包名了
                            if (packageNameDir.exists()) {
                                packageNameDir.delete();
                            }
                            return null;
                        }
                    }
                }
            }
        }catch(Throwable e){
            e.printStackTrace();
            try {
                StaticFlurryEvent.logThrowable(e);
            } catch (Throwable ex) {
                //logger日志异常
            }
        }
        return null;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private static void deleteRecursively( File parent) {
        // Empties parent depth-first without deleting parent itself; for a plain file listFiles
        // returns null, so the recursive call on it does nothing before the file is deleted.
        File files[] = parent.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteRecursively(f);
                    try {
                        f.delete();
                    } catch (Exception e) {}
                } else {
                    if (f.exists()) {
                        deleteRecursively(f);
                        try {
                            f.delete();
                        } catch (Exception e) {}
                    }
                }
            }
        }
    }
}
