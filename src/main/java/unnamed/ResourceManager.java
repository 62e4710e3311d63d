/*
 * Keeps one OnlineResourceItem per EOnlineResType, made on first request and shared by every
 * ResourceManager in the process. Each ResourceManager builds a ResDownloader for its type's item
 * and a caller's listener. downloadRes hands a TPhotoComposeInfo to the TPhotoDownloadManager
 * singleton through an inner listener. That listener passes start, progress and failure on
 * unchanged. On finish it first updates the shared item and only then tells the caller, so the
 * caller's downloadFinished runs after the item has taken the new resource.
 */
package unnamed;

import com.wantu.ResourceOnlineLibrary.EOnlineResType;
import com.wantu.ResourceOnlineLibrary.compose.TPhotoComposeInfo;

import java.util.EnumMap;

/**
 * The online library: one {@link OnlineResourceItem} list per resource type, and for a screen a
 * downloader that fetches a resource's pack and puts the unpacked copy in its list.
 */
public class ResourceManager {

    /**
     * Static and shared by all instances; getLibrary is the only shown code that reads or fills
     * it, and it is synchronized.
     */
    private static final EnumMap<EOnlineResType, OnlineResourceItem> LIBRARIES =
            new EnumMap<EOnlineResType, OnlineResourceItem>(EOnlineResType.class);

    private final ResDownloader downloader;

    /**
     * Synchronized so two threads asking for the same type at once get one item, not two that each
     * miss the other's downloads.
     */
    public static synchronized OnlineResourceItem getLibrary(EOnlineResType type) {
        OnlineResourceItem library = LIBRARIES.get(type);
        if (library == null) {
            library = new OnlineResourceItem(type);
            LIBRARIES.put(type, library);
        }
        return library;
    }

    /** listener hears about the downloads started through {@link #getResDownloader()}. */
    public ResourceManager(EOnlineResType type, TPhotoDownloadManager.DownloadListener listener) {
        // Managers built for the same type share one item, so a download finished through one
        // shows in the list the others see.
        downloader = new ResDownloader(getLibrary(type), listener);
    }

    public ResDownloader getResDownloader() {
        return downloader;
    }

    public static class ResDownloader {
        private final OnlineResourceItem library;
        private final TPhotoDownloadManager.DownloadListener listener;

        ResDownloader(OnlineResourceItem library, TPhotoDownloadManager.DownloadListener listener) {
            this.library = library;
            this.listener = listener;
        }

        public void downloadRes(TPhotoComposeInfo info) {
            TPhotoDownloadManager.getInstance().download(info, new TPhotoDownloadManager.DownloadListener() {
                public void downloadStart(TPhotoComposeInfo info) {
                    listener.downloadStart(info);
                }

                public void downloadProgress(TPhotoComposeInfo info, float progress) {
                    listener.downloadProgress(info, progress);
                }

                public void downloadFinished(TPhotoComposeInfo info) {
                    // The order matters: the item is updated before the caller is told, so the
                    // caller's handler sees the list with this resource in it.
                    library.update(info);
                    listener.downloadFinished(info);
                }

                public void downloadFailed(TPhotoComposeInfo info) {
                    listener.downloadFailed(info);
                }
            });
        }
    }
}
