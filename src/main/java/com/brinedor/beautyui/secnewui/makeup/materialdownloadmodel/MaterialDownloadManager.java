/*
 * Singleton that downloads makeup material packages and related files through DownloadTask and
 * reports each outcome through its Callback interface. Every started task is kept in a shared list
 * until it finishes, so cancelAll can stop whatever is still running. download saves the received
 * zip under the app root and checks that the target folder and every archive entry resolve inside
 * makeupconfig before extracting. It then records the install in sort.txt. downloadFile saves the
 * raw response bytes and downloadJson saves a fetched JSON object; both write to a caller-given
 * directory and file name.
 */
package com.brinedor.beautyui.secnewui.makeup.materialdownloadmodel;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppDirectory;
import unnamed.DownloadCallback;
import unnamed.DownloadTask;
import unnamed.JsonDownloadListener;
import unnamed.ZipUtils;

public class MaterialDownloadManager {

    /**
     * Creates the single instance lazily. The second null check, made while holding the class
     * lock, stops two threads that both passed the first check from each building an instance.
     */
    public static MaterialDownloadManager getInstance() {
        if (MaterialDownloadManager.instance == null) {
            synchronized (MaterialDownloadManager.class) {
                if (MaterialDownloadManager.instance == null) {
                    MaterialDownloadManager.instance = new MaterialDownloadManager();
                }
            }
        }
        return MaterialDownloadManager.instance;
    }

    /**
     * Starts a material package download into makeupconfig/<groupName>/<resName>/ under the app
     * root. The task is added to downloadTasks before it starts so cancelAll can reach it. Every
     * callback call from this method passes null as its object argument.
     */
    public void download(Context context, String url, final String groupName, final String resName, final Callback callback) {
        DownloadTask task = new DownloadTask();
        // The list is created on first use, which is why cancelAll and removeTask both check it
        // for null.
        if (this.downloadTasks == null) {
            this.downloadTasks = new ArrayList<DownloadTask>();
        }
        this.downloadTasks.add(task);
        task.download(context, url, new DownloadCallback() {
            public void onStart() {
                Log.v("MaterialDownloadManager", "MaterialDownloadManageronStart");

                FlurryAgent.logEvent("MaterialDownloadStart");
                if (callback != null) {
                    callback.onStart(null);
                }
            }

            public void onProgress(long bytesLoaded, long overallBytes) {
                if (callback == null) {
                    return;
                }
				// A total of zero or less means the size is unknown, and skipping the update
				// avoids a division by zero; for example, 512 of 2048 bytes reports 0.25.
				if (overallBytes <= 0) {
					return;
				}
                float fProgress = (bytesLoaded / (float) overallBytes);

                Log.v("MaterialDownloadManager", "MaterialDownloadManageronProgress:" + fProgress);
                callback.onProgress(null, fProgress);
            }

            public void onFailure(int statusCode, String errorResponse) {
                Log.v("MaterialDownloadManager", "MaterialDownloadManageronFailure");

                FlurryAgent.logEvent("MaterialDownloadFailed");
                if (callback != null) {
                    callback.onFailure(null, MaterialDownloadManager.ErrorCode.NetworkError);
                }
                // Runs after the caller is told, so a cancelAll issued from inside the failure
                // callback still finds the task.
                removeTask(task);
            }

            public void onSuccess(int statusCode, byte[] buffer) {
                Log.v("MaterialDownloadManager", "MaterialDownloadManageronSuccess");

                // The package is unpacked before the caller hears of success, so onSuccess means
                // the files are already on disk. A null callback is passed so that unzipMaterial
                // reports nothing itself and the result is mapped here.
                MaterialDownloadManager.ErrorCode errorCode = MaterialDownloadManager.this.unzipMaterial(buffer, groupName, resName, null);
                removeTask(task);
                if (errorCode == MaterialDownloadManager.ErrorCode.NoneError) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else if (callback != null) {
                    callback.onFailure(null, errorCode);
                }
            }
        });
    }

    /**
     * Saves the bytes as <root><resName>.zip, validates the paths, extracts, and appends a record
     * to sort.txt. An IOException becomes UnzipError and a JSONException becomes JSonError. A
     * reported save that leaves no file becomes NetworkError.
     */
    private MaterialDownloadManager.ErrorCode unzipMaterial(final byte[] responseBody, final String groupName, final String resName, final Callback callback) {
        MaterialDownloadManager.ErrorCode resultCode = MaterialDownloadManager.ErrorCode.NoneError;

        try {
            String localRootPath = AppDirectory.getInstance().getRootPath();

            // The canonical-path check rejects names such as "../x" that would place the zip
            // outside the root; the thrown IOException ends up as UnzipError.
            if (!isInside(new File(localRootPath), new File(localRootPath + resName + ".zip"))) {
                throw new IOException("Invalid material name: " + resName);
            }

            boolean bResult = ZipUtils.saveBytes(responseBody, localRootPath + resName + ".zip");
            if (bResult) {
                File zipFile = new File(localRootPath + resName + ".zip");
				if (zipFile.exists()) {

					String saveRootPath = localRootPath + "makeupconfig/";

					// An empty or null name adds no folder. For example, group "lips" with resName
					// "red" gives makeupconfig/lips/red/, and two empty names give makeupconfig/
					// itself.
					if (groupName != null && groupName.compareToIgnoreCase("") != 0) {
						saveRootPath += groupName + "/";
					}

					if (resName != null && resName.compareToIgnoreCase("") != 0) {
						saveRootPath += resName + "/";
					}

					// Both the destination and every entry name are checked before anything is
					// extracted. An archive holding an entry like "../../x" is deleted and nothing
					// from it is written.
					if (!isInside(new File(localRootPath + "makeupconfig/"), new File(saveRootPath))
							|| !zipEntriesInside(zipFile, saveRootPath)) {
						zipFile.delete();
						throw new IOException("Invalid material archive: " + resName);
					}
					ZipUtils.unzip(zipFile, saveRootPath);

					// sort.txt holds one JSON object whose keys are install times in milliseconds
					// and whose values are [resName, groupName] pairs. A missing or empty file
					// starts a new object.
					File jsonFile = new File(localRootPath + "sort.txt");

					if (!jsonFile.getParentFile().exists()) {
						jsonFile.getParentFile().mkdirs();
					}

					if (!jsonFile.exists()) {
						jsonFile.createNewFile();
					}

					FileInputStream jsonInputFileStream = new FileInputStream(jsonFile);

					BufferedReader reader = new BufferedReader(new InputStreamReader(jsonInputFileStream));
					StringBuilder sb = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					reader.close();
					JSONObject jsonDataObjectMake = null;

					if (sb != null && sb.length() > 0) {
						jsonDataObjectMake = new JSONObject(sb.toString());
					} else
						jsonDataObjectMake = new JSONObject();

					// The file is opened for overwrite only after its whole content has been read,
					// because opening it with append false truncates it.
					FileOutputStream sortFileOut = new FileOutputStream(jsonFile, false);

					// A second put under the same millisecond key replaces the earlier entry
					// rather than adding another.
					String unTime = "" + System.currentTimeMillis();

					JSONArray sortEntry = new JSONArray();
					sortEntry.put(0, resName);
					sortEntry.put(1, groupName);
					jsonDataObjectMake.put(unTime, sortEntry);

					{
						// Strips every backslash from the serialized text, so a value such as a/b,
						// which org.json writes as a\/b, is stored as a/b.
						sortFileOut.write(jsonDataObjectMake.toString().replace("\\", "").getBytes());
					}
					jsonInputFileStream.close();
					sortFileOut.flush();
					sortFileOut.close();
					// The zip is removed only after the package has been extracted and recorded.
					zipFile.delete();
				} else {
					resultCode = MaterialDownloadManager.ErrorCode.NetworkError;
				}
            } else {
                resultCode = MaterialDownloadManager.ErrorCode.UnzipError;
            }

        } catch (IOException e) {
            resultCode = MaterialDownloadManager.ErrorCode.UnzipError;
        } catch (JSONException e) {
            resultCode = MaterialDownloadManager.ErrorCode.JSonError;
            Log.i("json error ", e.getMessage());
        }

        // When called from download this callback is null, so this block is skipped and the
        // returned code is used instead.
        if (callback != null) {
            if (resultCode == MaterialDownloadManager.ErrorCode.NoneError) {
                callback.onSuccess(null);
            } else {
                callback.onFailure(null, resultCode);
            }
        }

        return resultCode;
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. Appending the
     * separator stops a sibling such as /data/abc from matching the base /data/ab.
     */
    private static boolean isInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Returns false at the first entry whose resolved path leaves destDir. The finally block
     * closes the archive on every path, including that early return.
     */
    private static boolean zipEntriesInside(File archive, String destDir) throws IOException {
        File dest = new File(destDir);
        ZipFile zip = new ZipFile(archive);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                if (!isInside(dest, new File(dest, entries.nextElement().getName()))) {
                    return false;
                }
            }
        } finally {
            zip.close();
        }
        return true;
    }

    /**
     * Tasks that finish after this still call removeTask, which simply finds them absent from the
     * cleared list.
     */
    public void cancelAll() {
        if (this.downloadTasks != null) {
            for (int i = 0; i < this.downloadTasks.size(); i++) {
                this.downloadTasks.get(i).cancel();
            }
            this.downloadTasks.clear();
        }
    }

    private void removeTask(DownloadTask task) {
        // The guards make removal harmless for a null task, a missing list, or a task that was
        // already removed or cleared.
        if (task != null && this.downloadTasks != null && this.downloadTasks.size() > 0 && this.downloadTasks.contains(task)) {
            this.downloadTasks.remove(task);
        }
    }

    /**
     * Saves the response body at dirPath followed directly by fileName, so dirPath needs a
     * trailing separator (for example "/x/y/" plus "a.png"). A status other than 200 reports
     * NetworkError, and a failed write reports UnzipError. Success passes fileName as the
     * callback's object.
     */
    public void downloadFile(Context context, String url, final String dirPath, final String fileName, final Callback callback) {
        DownloadTask task = new DownloadTask();
        if (this.downloadTasks == null) {
            this.downloadTasks = new ArrayList<DownloadTask>(3);
        }
        this.downloadTasks.add(task);
        task.download(context, url, new DownloadCallback() {


            @Override
            public void onStart() {

                Log.v("MaterialDownloadManager", "MaterialDownloadManageronStart");

                if (callback != null) {
                    callback.onStart(null);
                }
            }

            @Override
            public void onProgress(long bytesLoaded, long overallBytes) {

                if (callback == null) {
                    return;
                }
				if (overallBytes <= 0) {
					return;
				}
                float fProgress = (bytesLoaded / (float) overallBytes);

                if (callback != null) {
                    Log.v("MaterialDownloadManager", "MaterialDownloadManageronProgress:" + fProgress);
                    callback.onProgress(null, fProgress);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                Log.v("MaterialDownloadManager", "MaterialDownloadManageronFailure");

                if (callback != null) {
                    callback.onFailure(null, MaterialDownloadManager.ErrorCode.NetworkError);
                }

                removeTask(task);
            }

            @Override
            public void onSuccess(int statusCode, byte[] buffer) {

                Log.v("MaterialDownloadManager", "MaterialDownloadManageronSuccess");

                // Only status 200 counts as success here; any other code delivered to onSuccess is
                // reported as a network failure.
                if (statusCode == 200) {
                    StringBuffer name = new StringBuffer(dirPath).append(fileName);
                    if (MaterialDownloadManager.this.writeBytes(buffer, name.toString())) {
                        if (callback != null) {
                            callback.onSuccess(fileName);
                        }
                    } else if (callback != null) {
                        callback.onFailure(null, MaterialDownloadManager.ErrorCode.UnzipError);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(null, MaterialDownloadManager.ErrorCode.NetworkError);
                    }
                }
                removeTask(task);
            }

        });
    }

    /**
     * Creates missing parent folders and overwrites any existing content. Any IOException is
     * printed and turned into false.
     */
    private boolean writeBytes(byte[] bytes, String filePath) {
        try {
            File f = new File(filePath);
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            if (!f.exists()) {
                f.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(f);
            out.write(bytes);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Writes the object's text as UTF-8, replacing the file's previous content; it returns false
     * on any IOException.
     */
    private boolean writeJson(JSONObject json, String dirPath, String fileName) {
        try {
            StringBuffer name = new StringBuffer(dirPath).append(fileName);
            File f = new File(name.toString());
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            if (!f.exists()) {
                f.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(f, false);
            out.write(json.toString().getBytes("UTF-8"));
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Asks DownloadTask for a parsed JSON response and writes it to dirPath plus fileName. A write
     * failure is reported as UnzipError and a request failure as NetworkError.
     */
    public void downloadJson(Context context, String url, final String dirPath, final String fileName, final Callback callback) {
        DownloadTask task = new DownloadTask();
        if (this.downloadTasks == null) {
            this.downloadTasks = new ArrayList<DownloadTask>(3);
        }
        this.downloadTasks.add(task);
        task.requestJson(context, url, new JsonDownloadListener() {

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                Log.v("MaterialDownloadManager", "MaterialDownloadManageronFailure");

                if (callback != null) {
                    callback.onFailure(null, MaterialDownloadManager.ErrorCode.NetworkError);
                }
                removeTask(task);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (MaterialDownloadManager.this.writeJson(response, dirPath, fileName)) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else if (callback != null) {
                    callback.onFailure(null, MaterialDownloadManager.ErrorCode.UnzipError);
                }
                removeTask(task);
            }

        });
    }

    private static MaterialDownloadManager instance = null;
    private ArrayList<DownloadTask> downloadTasks;

    private MaterialDownloadManager() {
        super();
    }

    /**
     * NoneError means success. UnzipError is also used for local write failures that involve no
     * archive.
     */
    public static enum ErrorCode {
        JSonError,
        NetworkError,
        UnzipError,
        NoneError;
    }

    /**
     * The object argument is null in every call made by this class, except that downloadFile's
     * onSuccess receives the file name.
     */
    public static interface Callback {
        public void onStart(Object obj);

        public void onProgress(Object obj, float progress);

        public void onFailure(Object obj, MaterialDownloadManager.ErrorCode errorCode);

        public void onSuccess(Object obj);
    }
}
