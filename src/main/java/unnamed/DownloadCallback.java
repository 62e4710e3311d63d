package unnamed;

/** Outcome of a {@link DownloadTask}, delivered on the main thread. */
public interface DownloadCallback {
    void onStart();

    /** total is the Content-Length, or -1 when the server does not send one. */
    void onProgress(long bytesLoaded, long total);

    /** statusCode is the HTTP status, or 0 when no response arrived. */
    void onFailure(int statusCode, String errorResponse);

    void onSuccess(int statusCode, byte[] body);
}
