/*
 * Downloads compose-resource zips, parses them, and reports each stage to an optional listener.
 * One lazily created instance owns a shared list of in-flight DownloadTasks. download adds a task
 * before starting it, and the success and failure callbacks remove it. cancelAll cancels every
 * task still listed and empties the list. On success the body is parsed into a new
 * TPhotoComposeInfo, and that parsed info is what the listener receives.
 */
package unnamed;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.instabeauty.application.InstaBeautyApplication;
import com.wantu.ResourceOnlineLibrary.compose.TPhotoComposeInfo;

import java.util.ArrayList;

public class TPhotoDownloadManager {

    public interface DownloadListener {
        void downloadStart(TPhotoComposeInfo info);

        void downloadProgress(TPhotoComposeInfo info, float newProgress);

        void downloadFinished(TPhotoComposeInfo info);

        void downloadFailed(TPhotoComposeInfo info);
    }

    private static TPhotoDownloadManager instance = null;

    private ArrayList<DownloadTask> tasks;

    /**
     * Double-checked locking creates the single instance on the first call.
     */
    public static TPhotoDownloadManager getInstance() {
        if (instance == null) {
            synchronized (TPhotoDownloadManager.class) {
                if (instance == null) {
                    instance = new TPhotoDownloadManager();
                }
            }
        }
        return instance;
    }

    private TPhotoDownloadManager() {

    }

    public void cancelAll() {
        if (tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                tasks.get(i).cancel();
            }
            tasks.clear();
        }
    }

    /**
     * Does nothing for a null task, a list that was never created, or a task no longer listed, for
     * example after cancelAll cleared the list.
     */
    private void removeTask(DownloadTask task) {
        if (task != null) {
            if (tasks != null && tasks.size() > 0) {
                if (tasks.contains(task)) {
                    tasks.remove(task);
                }
            }
        }
    }

    /**
     * A null or empty zipUrl does nothing and fires no callback.
     */
    public void download(final TPhotoComposeInfo info,
                         final DownloadListener listener) {
        final String downloadUrl = info.zipUrl;

        if (downloadUrl != null && downloadUrl.length() != 0) {

            try{
            	final DownloadTask task = new DownloadTask();
            	if (tasks == null) {
            		tasks = new ArrayList<DownloadTask>(3);
            	}
            	
            	// The task is listed before its download starts, so cancelAll can reach it while
            	// it runs.
            	tasks.add(task);
            	task.download(InstaBeautyApplication.context, downloadUrl,
            				new DownloadCallback() {

            					@Override
            					public void onStart() {
            						Log.v("TMagDownloadManager",
                                            "TMagDownloadManageronStart");
            						if (listener != null) {
            							listener.downloadStart(info);
            						}

            					}

				@Override
				public void onProgress(long curSize,
						long totalSize) {

				    // Progress is skipped when the total size is not positive. For example, 512 of
				    // 2048 bytes reports 0.25.
				    if (listener != null && totalSize > 0) {
					float progress = (float) curSize / totalSize;

					if (listener != null) {
					    Log.v("TMagDownloadManager",
						    "TMagDownloadManageronProgress:"
							    + progress);
					    listener.downloadProgress(
						    info, progress);
					}

				    }
				}

            					@Override
            					public void onSuccess(int  statusCode,
                                        byte[] body) {

            						Log.v("TMagDownloadManager",
                                            "TMagDownloadManageronSuccess");

            						// Parses with the original resId. A null result is reported as
            						// a failure against the original info.
            						TPhotoComposeInfo targetInfo = ComposeInfoParser
                                            .parse(body, info.resId);
            						if (listener != null) {
            							if (targetInfo != null) {
            								listener.downloadFinished(targetInfo);
            							} else {
            								listener.downloadFailed(info);
            							}
            						}

            						// The task is removed after the listener has run, whether or
            						// not parsing succeeded.
            						removeTask(task);
            					}

				@Override
				public void onFailure( int  statusCode,String errorBody) {
					Log.v("TMagDownloadManager", "TMagDownloadManageronFailure");

					if (listener != null) {
					    listener.downloadFailed(info);
					}

					removeTask(task);
				}

            				});
            }catch(Throwable t){
            	// Any error while creating or starting the task is only logged to Crashlytics. The
            	// listener gets no callback, and a task that was already added stays in the list.
            	Crashlytics.logException(t);
            }
        }
    }
}
