package unnamed;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.instabeauty.application.InstaBeautyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The editor's picture history. setSource starts it with the loaded picture, which compare shows;
 * each accepted result becomes a new step (cacheBitmap), and undo / redo move between steps.
 * Steps are written to the cache folder on a worker thread and kept in a memory cache that clear()
 * empties; a step no longer in memory is read back from its file. Camera shots are written to
 * their files on the same worker thread (saveData), and isReady tells when nothing is pending.
 */
public class BitmapCacheManager {

    public interface ProcessCallback {
        /** Called on the worker thread once the job is done. */
        void onProcessed();
    }

    private static final int MAX_STEPS = 20;
    private static BitmapCacheManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final AtomicInteger pending = new AtomicInteger();
    private final LruCache<String, Bitmap> memory;
    private final ArrayList<String> steps = new ArrayList<String>();
    private int current = -1;
    private int nextStep = 0;
    private Bitmap compareBitmap;

    public static synchronized BitmapCacheManager getInstance() {
        if (instance == null) {
            instance = new BitmapCacheManager();
        }
        return instance;
    }

    private BitmapCacheManager() {
        memory = new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * Starts a new history: original is what compare shows, and the first step is current (or the
     * original when current is null). With keepSteps the earlier steps stay before it.
     */
    public synchronized void setSource(Bitmap original, Bitmap current, boolean keepSteps) {
        compareBitmap = original;
        if (!keepSteps) {
            steps.clear();
            this.current = -1;
        }
        final Bitmap first = current != null ? current : original;
        final String key = addStep(first);
        queue(new Runnable() {
            @Override
            public void run() {
                writeStep(key, first);
            }
        });
    }

    /** The picture as first loaded, for compare. */
    public synchronized Bitmap getCompareBitmap() {
        return compareBitmap;
    }

    /** Makes the bitmap the newest step (later redo steps are dropped); the callback follows its write. */
    public void cacheBitmap(Bitmap bitmap, final ProcessCallback callback) {
        final String key;
        final Bitmap copy;
        synchronized (this) {
            copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            key = addStep(copy);
        }
        queue(new Runnable() {
            @Override
            public void run() {
                writeStep(key, copy);
                if (callback != null) {
                    callback.onProcessed();
                }
            }
        });
    }

    public synchronized boolean canUndo() {
        return current > 0;
    }

    public synchronized boolean canRedo() {
        return current >= 0 && current < steps.size() - 1;
    }

    /** Steps back; returns that step's picture, or null when there is none. */
    public synchronized Bitmap undo() {
        if (!canUndo()) {
            return null;
        }
        current--;
        return readStep(steps.get(current));
    }

    /** Steps forward again; returns that step's picture, or null when there is none. */
    public synchronized Bitmap redo() {
        if (!canRedo()) {
            return null;
        }
        current++;
        return readStep(steps.get(current));
    }

    /** The picture of the current step, or null before setSource. */
    public synchronized Bitmap getCurrentBitmap() {
        return current >= 0 ? readStep(steps.get(current)) : null;
    }

    /** Empties the memory cache; steps are read back from their files when next needed. */
    public void clear() {
        memory.evictAll();
    }

    /**
     * Writes the bytes to the file on the worker thread, then calls back. Returns false, queuing
     * nothing, when there are no bytes or no path.
     */
    public boolean saveData(final byte[] data, final String path, final ProcessCallback callback) {
        if (data == null || path == null) {
            return false;
        }
        queue(new Runnable() {
            @Override
            public void run() {
                try {
                    FileOutputStream out = new FileOutputStream(path);
                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    DebugLog.logError(e);
                }
                if (callback != null) {
                    callback.onProcessed();
                }
            }
        });
        return true;
    }

    /** True when no write is pending. */
    public boolean isReady() {
        return pending.get() == 0;
    }

    private void queue(final Runnable job) {
        pending.incrementAndGet();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                } finally {
                    pending.decrementAndGet();
                }
            }
        });
    }

    private String addStep(Bitmap bitmap) {
        while (steps.size() > current + 1) {
            deleteStep(steps.remove(steps.size() - 1));
        }
        String key = "step" + (nextStep++);
        steps.add(key);
        memory.put(key, bitmap);
        if (steps.size() > MAX_STEPS) {
            deleteStep(steps.remove(0));
        }
        current = steps.size() - 1;
        return key;
    }

    private File stepFile(String key) {
        File dir = new File(InstaBeautyApplication.context.getCacheDir(), "editsteps");
        dir.mkdirs();
        return new File(dir, key);
    }

    private void deleteStep(final String key) {
        memory.remove(key);
        queue(new Runnable() {
            @Override
            public void run() {
                stepFile(key).delete();
            }
        });
    }

    /** A step file holds width, height and the ARGB pixels. */
    private void writeStep(String key, Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        ByteBuffer buffer = ByteBuffer.allocate(8 + pixels.length * 4);
        buffer.putInt(w).putInt(h);
        buffer.asIntBuffer().put(pixels);
        try {
            FileChannel channel = new RandomAccessFile(stepFile(key), "rw").getChannel();
            try {
                channel.truncate(0);
                channel.write(buffer);
            } finally {
                channel.close();
            }
        } catch (IOException e) {
            DebugLog.logError(e);
        }
    }

    private Bitmap readStep(String key) {
        Bitmap cached = memory.get(key);
        if (cached != null) {
            return cached;
        }
        try {
            FileChannel channel = new FileInputStream(stepFile(key)).getChannel();
            try {
                ByteBuffer buffer = ByteBuffer.allocate((int) channel.size());
                while (buffer.hasRemaining() && channel.read(buffer) >= 0) {
                }
                buffer.flip();
                int w = buffer.getInt(), h = buffer.getInt();
                int[] pixels = new int[w * h];
                IntBuffer ints = buffer.asIntBuffer();
                ints.get(pixels);
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
                memory.put(key, bitmap);
                return bitmap;
            } finally {
                channel.close();
            }
        } catch (IOException e) {
            DebugLog.logError(e);
            return null;
        }
    }
}
