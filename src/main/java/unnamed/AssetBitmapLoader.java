/*
 * Loads asset bitmaps by path on a background thread and keeps them in a byte-sized LruCache. load
 * returns a cached bitmap at once. On a miss it returns null, decodes and caches on the worker,
 * then posts bitmap, path and position through ResultHandler to the callback. The callback is one
 * shared field, so each load call replaces it and all pending results go to the latest one.
 */
package unnamed;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.instabeauty.application.InstaBeautyApplication;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AssetBitmapLoader {
    private ExecutorService executor;
    private ResultHandler resultHandler;
    private LoadCallback callback;
    private LruCache<String, Bitmap> memoryCache;

    private static AssetBitmapLoader instance;

    /**
     * Holds its loader weakly, so queued messages do not keep the loader reachable.
     */
    static class ResultHandler extends Handler {
        private WeakReference<AssetBitmapLoader> owner;

        public ResultHandler(AssetBitmapLoader owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            AssetBitmapLoader owner = this.owner.get();

            if (msg != null) {
                if (msg.obj != null) {
                    HashMap infoMap = (HashMap) msg.obj;
                    owner.callback.onBitmapLoaded((Bitmap) infoMap.get("bitmap"), (String) infoMap.get("urlstr"),
                            (int) infoMap.get("position"));
                }
            }
        }
    }

    private AssetBitmapLoader() {
        // One thread, so decodes run one at a time in the order they were queued.
        executor = Executors.newFixedThreadPool(1);
        // Handler() binds to the Looper of the thread that runs this constructor, which is the
        // first getInstance caller, so callbacks arrive on that thread; that thread needs a Looper
        // or this throws.
        resultHandler = new ResultHandler(this);

        // Cache budget is one eighth of the heap limit, in bytes: a 268,435,456-byte limit gives
        // 33,554,432. A heap limit past 2 GB is capped so the int stays positive.
        int defMaxMem = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
        memoryCache = new LruCache<String, Bitmap>(defMaxMem / 8) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return getSize(key, value);
            }

            protected int getSize(String key, Bitmap value) {
                // Cost in bytes: a 100 by 100 ARGB_8888 bitmap has 400 row bytes, so it weighs
                // 40,000.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static AssetBitmapLoader getInstance() {
        if (instance == null) {
            instance = new AssetBitmapLoader();
        }

        return instance;
    }


    public Bitmap load(final String url, final int position, LoadCallback callback) {
        this.callback = callback;

        // On a hit the callback is never called.
        final Bitmap resultBitmap = getCachedBitmap(url);
        if (resultBitmap == null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bmp = loadFromAssets(url);
                    // Cached before the message is sent, so a callback that loads the path again
                    // finds it. A failed decode still reaches the callback as null.
                    cacheBitmap(url, bmp);
                    Message msg = resultHandler.obtainMessage();
                    HashMap infoMap = new HashMap();
                    infoMap.put("bitmap", bmp);
                    infoMap.put("urlstr", url);
                    infoMap.put("position", position);

                    msg.obj = infoMap;
                    resultHandler.sendMessage(msg);
                }
            });

            return null;
        }

        return resultBitmap;
    }

    /**
     * Returns null for a missing or undecodable asset; errors are printed, not thrown.
     */
    private Bitmap loadFromAssets(String urlStr) {
        Bitmap result = null;

        try {
            AssetManager mngr = InstaBeautyApplication.context.getAssets();
            InputStream in = mngr.open(urlStr);

            result = BitmapFactory.decodeStream(in);

            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    private void cacheBitmap(final String url, final Bitmap bitmap) {
        Bitmap cachedBitmap = getCachedBitmap(url);
        // The first bitmap stored for a path is kept, so a second queued load of that path is not
        // cached again. A null result is never cached, so a later load retries it.
        if (cachedBitmap == null && bitmap != null) {
            memoryCache.put(url, bitmap);
        }
    }

    private Bitmap getCachedBitmap(String url) {
        return memoryCache.get(url);
    }

    public interface LoadCallback {
        public void onBitmapLoaded(Bitmap bmp, String urlStr, int position);
    }
}
