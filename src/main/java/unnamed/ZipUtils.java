/*
 * Writes a byte array to a file and unpacks zip archives onto disk, making missing parent folders
 * first in both cases. saveBytes overwrites any existing file and turns an IOException into false.
 * unzip lets an IOException escape, but its finally block still closes the archive.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Saving downloaded bytes and unpacking zip archives. */
public class ZipUtils {

    /** Writes the bytes to path, creating its folders; false when nothing could be written. */
    public static boolean saveBytes(byte[] data, String path) {
        // Null data or path is refused before any folder is made.
        if (data == null || path == null) {
            return false;
        }
        File file = new File(path);
        // A bare file name has no parent, so this check avoids a NullPointerException; if mkdirs
        // fails, the open below throws FileNotFoundException, which is caught and returned as
        // false.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            // The false flag truncates an existing file instead of appending to it.
            OutputStream out = new FileOutputStream(file, false);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Unpacks every entry of the archive under destDir, keeping the entries' folders. */
    public static void unzip(File zip, String destDir) throws IOException {
        // The result of mkdirs is not checked; a destination that cannot be made surfaces as an
        // IOException when the first file is opened.
        File dest = new File(destDir);
        dest.mkdirs();
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // One 16 * 1024 = 16384-byte buffer is reused for every entry.
            byte[] buf = new byte[16 * 1024];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // An entry name with folder parts, such as a/b.png, becomes a file in a subfolder
                // of dest.
                File target = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parents are made for each file because an archive may list a file before its
                // folder entry, or have no folder entries at all.
                target.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
        } finally {
            zipFile.close();
        }
    }
}
