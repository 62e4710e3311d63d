/*
 * Runs an HTTP GET on a shared three-thread pool. download marks the URL active, opens the
 * connection through ServerHost.resolve, and reads the whole body with readAll while posting
 * progress. It then posts onSuccess for a 2xx status with a body, or onFailure otherwise. All
 * callbacks pass through post, which drops them once cancel has been called. requestJson wraps
 * download to parse the body as UTF-8 JSON, and fetch is a blocking variant for callers already
 * off the main thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP GET run on a background thread. The whole body is read into memory; start, progress
 * and the result are posted to the main thread. A cancelled task reports nothing more.
 */
public class DownloadTask {

    private static final String TAG = "DownloadTask";
    /**
     * At most three downloads run at once across all tasks; further ones wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    /** URLs being fetched right now, as the callers gave them. */
    private static final Set<String> ACTIVE = Collections.synchronizedSet(new HashSet<String>());

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds, used for both the connect and the read timeout; it is read when the worker
     * opens the connection.
     */
    private int timeout = 15000;
    private volatile boolean cancelled;
    /**
     * Kept so that cancel, called from another thread, can disconnect a connection the worker is
     * reading from.
     */
    private volatile HttpURLConnection connection;

    public interface ProgressListener {
        void onProgress(long bytesLoaded, long total);
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            // Disconnecting makes the blocked read throw, which ends the worker; its result is not
            // delivered because cancelled is already set.
            c.disconnect();
        }
    }

    public static boolean isActive(String url) {
        return url != null && ACTIVE.contains(url);
    }

    public void download(Context context, final String url, final DownloadCallback callback) {
        ACTIVE.add(url);
        EXECUTOR.execute(new Runnable() {
            public void run() {
                post(new Runnable() {
                    public void run() {
                        callback.onStart();
                    }
                });
                int status = 0;
                byte[] body = null;
                String error = null;
                try {
                    HttpURLConnection c = open(url, timeout);
                    connection = c;
                    status = c.getResponseCode();
                    // Error responses still have their body read, from the error stream, so the
                    // server's text reaches onFailure.
                    InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
                    body = readAll(in, c.getContentLength(), new ProgressListener() {
                        public void onProgress(final long loaded, final long total) {
                            post(new Runnable() {
                                public void run() {
                                    callback.onProgress(loaded, total);
                                }
                            });
                        }
                    });
                    c.disconnect();
                } catch (IOException e) {
                    // status keeps whatever was read before the failure: an exception after a 200
                    // reply gives onFailure(200, message).
                    error = String.valueOf(e.getMessage());
                    Log.w(TAG, "download failed " + url + ": " + error);
                } finally {
                    // Done in finally so isActive turns false even when the request fails.
                    ACTIVE.remove(url);
                }
                final int code = status;
                final byte[] data = body;
                // A 404 whose error body says "not found" fails with that text; a read error fails
                // with the exception message.
                final String message = error != null ? error : data == null ? null : new String(data);
                post(new Runnable() {
                    public void run() {
                        if (code >= 200 && code < 300 && data != null) {
                            callback.onSuccess(code, data);
                        } else {
                            callback.onFailure(code, message);
                        }
                    }
                });
            }
        });
    }

    public void requestJson(Context context, String url, final JsonDownloadListener listener) {
        download(context, url, new DownloadCallback() {
            public void onStart() {
            }

            public void onProgress(long bytesLoaded, long total) {
            }

            public void onFailure(int statusCode, String errorResponse) {
                listener.onFailure(statusCode, errorResponse);
            }

            public void onSuccess(int statusCode, byte[] body) {
                try {
                    // Parse errors, including a body that is not a JSON object, become onFailure
                    // with the same status.
                    listener.onSuccess(statusCode, new JSONObject(new String(body, "UTF-8")));
                } catch (Exception e) {
                    listener.onFailure(statusCode, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /** Fetches a URL on the calling thread; null for any status but 2xx. */
    public static byte[] fetch(String url, int timeout) throws IOException {
        HttpURLConnection c = open(url, timeout);
        try {
            int status = c.getResponseCode();
            if (status < 200 || status >= 300) {
                return null;
            }
            // Passing no listener means no progress reports.
            return readAll(c.getInputStream(), c.getContentLength(), null);
        } finally {
            c.disconnect();
        }
    }

    private static HttpURLConnection open(String url, int timeout) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(ServerHost.resolve(url)).openConnection();
        c.setConnectTimeout(timeout);
        c.setReadTimeout(timeout);
        c.setInstanceFollowRedirects(true);
        return c;
    }

    private static byte[] readAll(InputStream in, long total, ProgressListener progress) throws IOException {
        if (in == null) {
            // An absent stream, such as a response with no error body, reads as empty rather than
            // failing.
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16 * 1024];
        int n;
        try {
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                if (progress != null) {
                    // total is passed through unchanged, so it stays -1 throughout when the length
                    // is unknown.
                    progress.onProgress(out.size(), total);
                }
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private void post(Runnable r) {
        if (!cancelled) {
            handler.post(new Runnable() {
                public void run() {
                    // Checked again on the main thread so that callbacks already queued when
                    // cancel is called are dropped too.
                    if (!cancelled) {
                        r.run();
                    }
                }
            });
        }
    }
}
