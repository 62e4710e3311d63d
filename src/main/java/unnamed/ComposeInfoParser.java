package unnamed;

import com.instabeauty.application.InstaBeautyApplication;
import com.wantu.ResourceOnlineLibrary.compose.TPhotoComposeInfo;

import org.json.JSONObject;

import java.io.File;

/**
 * Unpacks a downloaded compose pack into the app's onlineRes/compose/&lt;resId&gt;/ folder and reads
 * its info.json into the resource it describes.
 */
public class ComposeInfoParser {

    public static final String INFO_FILE = "info.json";

    /** The folder a compose resource is unpacked to. */
    public static File folderOf(int resId) {
        return new File(InstaBeautyApplication.context.getDir("onlineRes", android.content.Context.MODE_PRIVATE), "compose/" + resId);
    }

    /** The unpacked resource; null when the body is not a pack of that resource. */
    public static TPhotoComposeInfo parse(byte[] body, int resId) {
        File folder = folderOf(resId);
        File zip = new File(folder.getParentFile(), resId + ".zip");
        try {
            if (!ZipUtils.saveBytes(body, zip.getAbsolutePath())) {
                return null;
            }
            ZipUtils.unzip(zip, folder.getAbsolutePath());
            return load(resId);
        } catch (Exception e) {
            DebugLog.log("ComposeInfoParser", "bad pack " + resId + ": " + e);
            return null;
        } finally {
            zip.delete();
        }
    }

    /** The resource unpacked earlier, or null. */
    public static TPhotoComposeInfo load(int resId) {
        File folder = folderOf(resId);
        File infoFile = new File(folder, INFO_FILE);
        if (!infoFile.isFile()) {
            return null;
        }
        try {
            TPhotoComposeInfo info = TPhotoComposeInfo.fromJson(new JSONObject(AppDirectory.readText(infoFile)));
            if (info.resId != resId) {
                return null;
            }
            info.folder = folder.getAbsolutePath();
            return info;
        } catch (Exception e) {
            DebugLog.log("ComposeInfoParser", "bad info " + infoFile + ": " + e);
            return null;
        }
    }
}
