/*
 * Holds the resource list of one online type. load fetches the JSON list from getListUrl and
 * rebuilds infos from its data array, taking for each id the local copy that ComposeInfoParser
 * returns when there is one. It then reports success; a failed request reports false and leaves
 * the earlier list untouched. update and find work on that same list, matching entries by resId.
 */
package unnamed;

import android.content.Context;

import com.wantu.ResourceOnlineLibrary.EOnlineResType;
import com.wantu.ResourceOnlineLibrary.compose.TPhotoComposeInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One list of the online library: the resources of one type as the server lists them
 * ({"data":[resource, ...]} at {@link #getListUrl()}), each replaced by its local copy once
 * downloaded.
 */
public class OnlineResourceItem {

    public interface OnLoadListener {
        void onLoaded(boolean ok);
    }

    private final EOnlineResType type;
    private final ArrayList<TPhotoComposeInfo> infos = new ArrayList<TPhotoComposeInfo>();

    public OnlineResourceItem(EOnlineResType type) {
        this.type = type;
    }

    public String getListUrl() {
        return "http://api.example/onlinelib/" + type.path + "/";
    }

    public List AllInfos() {
        return infos;
    }

    public void load(Context context, final OnLoadListener listener) {
        new DownloadTask().requestJson(context, getListUrl(), new JsonDownloadListener() {
            public void onFailure(int statusCode, String errorResponse) {
                listener.onLoaded(false);
            }

            public void onSuccess(int statusCode, JSONObject response) {
                // The list is cleared only on success, so a failed refresh keeps the previous
                // entries. A response with no data array gives an empty list that is still
                // reported as loaded.
                infos.clear();
                JSONArray data = response.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    TPhotoComposeInfo info = TPhotoComposeInfo.fromJson(data.optJSONObject(i));
                    TPhotoComposeInfo local = ComposeInfoParser.load(info.resId);
                    infos.add(local != null ? local : info);
                }
                listener.onLoaded(true);
            }
        });
    }

    /** Puts a downloaded resource in place of the listed one with its id. */
    public void update(TPhotoComposeInfo downloaded) {
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).resId == downloaded.resId) {
                // The use count of the listed entry carries over to the downloaded one. A resId
                // that is not listed is appended at the end instead.
                downloaded.useCount = infos.get(i).useCount;
                infos.set(i, downloaded);
                return;
            }
        }
        infos.add(downloaded);
    }

    /**
     * Returns the first entry with that id, or null if there is none.
     */
    public TPhotoComposeInfo find(int resId) {
        for (TPhotoComposeInfo info : infos) {
            if (info.resId == resId) {
                return info;
            }
        }
        return null;
    }
}
