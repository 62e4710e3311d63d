package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A key to file store: each key is one file in the segment's directory, its value written through a
 * CacheSerializer.
 */
public class FileCache {
    private final String directory;

    public FileCache(Context context, String segmentID) {
        directory = resolveDirectory(context, segmentID);
    }

    /**
     * The segment's directory; by default under the app's cache directory. Subclasses choose
     * another root.
     */
    protected String resolveDirectory(Context context, String segmentID) {
        File dir = new File(context.getCacheDir(), segmentID);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private File fileFor(String key) {
        return new File(directory, key);
    }

    /** The stored value, or null when the key has none or its file can't be read. */
    public Object get(String key, CacheSerializer serializer) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return serializer.deserialize(bytes.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the value, replacing any stored one; a failed write throws. */
    public void put(String key, String value, CacheSerializer serializer) throws IOException {
        new File(directory).mkdirs();
        File temp = new File(directory, key + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(serializer.serialize(value));
        }
        if (!temp.renameTo(fileFor(key))) {
            temp.delete();
            throw new IOException("cannot store " + key);
        }
    }

    public void remove(String key) {
        fileFor(key).delete();
    }
}
