/*
 * Fills image views with bitmaps without blocking the caller. loadImage first checks the memory
 * cache on the calling thread. On a miss it tags the view with the cache key and queues a task on
 * a pool shared by every worker. The task tries the disk cache, then loadBitmap, stores the result
 * and posts it to the main thread. There it is shown only if the view still carries the same key.
 * loadBitmap reads URLs or file paths and decodes them in two passes, bounds first, so that
 * sampleSize can shrink the picture.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.brinedor.comlib.util.ImageCache;
import com.facetune.face.tune.R;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures into image views on a background thread, scaled down to the requested size and
 * kept in an {@link ImageCache}. Subclasses say how a model object becomes a bitmap
 * ({@link #loadBitmap}) and under which key it is cached ({@link #getCacheKey}).
 */
public class ImageWorker implements ImageRecycler {

    /**
     * Static, so at most two loads run at once across all workers; further tasks wait in the
     * pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final int TIMEOUT = 15000;

    protected Context context;
    protected int imageWidth;
    protected int imageHeight;
    private ImageCache imageCache;
    /**
     * Bound to the main looper, because results must reach the ImageView on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageWorker(Context context, int imageSize) {
        this(context, imageSize, imageSize);
    }

    public ImageWorker(Context context, int imageWidth, int imageHeight) {
        this.context = context;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        // Until this is called imageCache is null, every cache step is skipped, and each load
        // decodes again.
        imageCache = ImageCache.getInstance(fragmentManager, cacheParams);
    }

    public void loadImage(final Object data, final ImageView imageView) {
        if (data == null || imageView == null) {
            return;
        }
        final String key = getCacheKey(data);
        Bitmap cached = imageCache != null ? imageCache.getBitmapFromMemCache(key) : null;
        if (cached != null) {
            // A null tag makes any older load still pending for this view fail the key check, so
            // it cannot overwrite this image.
            imageView.setTag(R.id.image_worker_key, null);
            imageView.setImageBitmap(cached);
            return;
        }
        // A later loadImage on the same view replaces this key, so a result for an item the view
        // no longer shows is dropped.
        imageView.setTag(R.id.image_worker_key, key);
        EXECUTOR.execute(new Runnable() {
            public void run() {
                Bitmap bitmap = imageCache != null ? imageCache.getBitmapFromDiskCache(key) : null;
                if (bitmap == null) {
                    bitmap = loadBitmap(data);
                }
                // A bitmap found on the disk cache is passed to addBitmapToCache as well.
                if (bitmap != null && imageCache != null) {
                    imageCache.addBitmapToCache(key, bitmap);
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    public void run() {
                        // Example: a recycled view asked for "a" and then "b" has tag "b", so the
                        // bitmap for "a" is discarded. A null result leaves the view and its tag
                        // unchanged.
                        if (result != null && key != null && key.equals(imageView.getTag(R.id.image_worker_key))) {
                            imageView.setTag(R.id.image_worker_key, null);
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    /** Runs on a background thread. data given as text is a URL or a file path. */
    protected Bitmap loadBitmap(Object data) {
        String source = String.valueOf(data);
        try {
            byte[] bytes;
            // A URL is downloaded whole into memory and decoded from the bytes.
            if (source.startsWith("http://") || source.startsWith("https://")) {
                bytes = DownloadTask.fetch(source, TIMEOUT);
            } else if (new File(source).isFile()) {
                return decodeSampled(source);
            } else {
                return null;
            }
            return bytes == null ? null : decodeSampled(bytes);
        } catch (Exception e) {
            DebugLog.log("ImageWorker", "cannot load " + source + ": " + e);
            return null;
        }
    }

    protected String getCacheKey(Object data) {
        // Two data objects with the same string form share one cache entry.
        return String.valueOf(data);
    }

    private Bitmap decodeSampled(byte[] bytes) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight and allocates no pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
        o.inSampleSize = sampleSize(o);
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
    }

    private Bitmap decodeSampled(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inSampleSize = sampleSize(o);
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, o);
    }

    /** The largest power of two that keeps both sides at or above the requested size. */
    private int sampleSize(BitmapFactory.Options o) {
        int sample = 1;
        if (imageWidth > 0 && imageHeight > 0) {
            // Example: 4000x3000 for 500x500. Sample 4 passes (1000x750), but at 8 the height
            // drops to 375, below 500, so the loop stops at 4.
            while (o.outWidth / (sample * 2) >= imageWidth && o.outHeight / (sample * 2) >= imageHeight) {
                sample *= 2;
            }
        }
        return sample;
    }
}
