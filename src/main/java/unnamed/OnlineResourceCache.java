/*
 * Places this FileCache's files in a folder named by segmentID under the app's private onlineRes
 * directory, creating both if absent; for example, segment CameraFilter gets its own subfolder
 * there.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class OnlineResourceCache extends FileCache {
    public OnlineResourceCache(Context context, String segmentID) {
        super(context, segmentID);
    }

    @Override
    protected String resolveDirectory(Context context, String segmentID) {
        String root = context.getApplicationContext().getDir("onlineRes", Context.MODE_PRIVATE).getAbsolutePath();
        String path = root + "/" + segmentID;

        new File(path).mkdirs();

        return path;
    }
}
