package unnamed;

import org.json.JSONObject;

/** Outcome of {@link DownloadTask#requestJson}, delivered on the main thread. */
public interface JsonDownloadListener {
    void onFailure(int statusCode, String errorResponse);

    void onSuccess(int statusCode, JSONObject response);
}
