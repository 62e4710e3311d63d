// Stands in for the GPU camera library's video renderer: draws the preview picture on its own render thread and hands each drawn frame to the recorder.
package jp.co.cyberagent.android.gpuimage.render.export;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicInteger;

import unnamed.MediaVideoEncoder;

public class BaseVideoRender {

    private static final long FRAME_MS = 40;
    private static final AtomicInteger nextTexture = new AtomicInteger(1);

    /** The recorder fed with every drawn frame; null while not recording. Guarded by this. */
    public MediaVideoEncoder V;

    private final int texture = nextTexture.getAndIncrement();
    private final Handler handler;
    private volatile Bitmap frame;
    private boolean drawing;

    private final Runnable draw = new Runnable() {
        @Override
        public void run() {
            Bitmap current = frame;
            if (current == null) {
                drawing = false;
                return;
            }
            synchronized (BaseVideoRender.this) {
                if (V != null) {
                    V.frameAvailableSoon(current);
                }
            }
            handler.postDelayed(this, FRAME_MS);
        }
    };

    public BaseVideoRender() {
        HandlerThread thread = new HandlerThread("BaseVideoRender");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /** The texture the preview is drawn into. */
    public int i() {
        return texture;
    }

    /**
     * The picture the camera view shows now (filter applied), drawn every 40 ms until it is set
     * to null. Like frames read back from GL, it is handed over bottom row first.
     */
    public void setFrame(final Bitmap picture) {
        Matrix bottomFirst = new Matrix();
        bottomFirst.setScale(1, -1);
        frame = picture == null ? null : Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), bottomFirst, false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (frame != null && !drawing) {
                    drawing = true;
                    handler.post(draw);
                }
            }
        });
    }

    /** Runs r on the render thread, as GLSurfaceView.queueEvent does. */
    public void queueEvent(Runnable r) {
        handler.post(r);
    }
}
