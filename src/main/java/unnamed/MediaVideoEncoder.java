package unnamed;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGLContext;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The video track: H.264 at width x height from the frames the camera renderer draws. The renderer
 * (BaseVideoRender, field V) hands each drawn frame to frameAvailableSoon; the encoder thread
 * scales it to the video size, converts it to YUV 4:2:0 semi-planar and queues it to the codec.
 * The muxer callback given here is the recording's; the muxer it belongs to reports to it.
 */
public class MediaVideoEncoder extends MediaEncoder {

    private static final String TAG = "MediaVideoEncoder";
    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 25;
    private static final float BPP = 0.25f;

    private final int width;
    private final int height;
    /** Rows come bottom first, as a GL renderer reads them back. */
    private final boolean flipVertical;
    private EGLContext sharedContext;
    private int textureId = -1;
    private Bitmap pendingFrame;
    private final Object frameSync = new Object();
    private ByteBuffer yuvFrame;
    private Thread frameThread;

    public MediaVideoEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, int width, int height,
                             boolean flipVertical, MediaMuxerWrapper.MuxerCallback muxerCallback) {
        super(muxer, listener);
        // The codec works on whole 2x2 blocks.
        this.width = width & ~1;
        this.height = height & ~1;
        this.flipVertical = flipVertical;
    }

    /**
     * Attaches the encoder to the renderer: the renderer's EGL context and the texture it draws
     * the preview into. Frames are taken only once attached.
     */
    public void setEglContext(EGLContext sharedContext, int textureId) {
        synchronized (frameSync) {
            this.sharedContext = sharedContext;
            this.textureId = textureId;
        }
        Log.i(TAG, "attached to texture " + textureId);
    }

    @Override
    void prepare() throws IOException {
        if (width <= 0 || height <= 0) {
            throw new IOException("no video size");
        }
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (BPP * FRAME_RATE * width * height));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
        yuvFrame = ByteBuffer.allocateDirect(width * height * 3 / 2);
        listener.onPrepared(this);
    }

    @Override
    void startRecording() {
        super.startRecording();
        frameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isCapturing) {
                    Bitmap frame;
                    synchronized (frameSync) {
                        while (pendingFrame == null && isCapturing) {
                            try {
                                frameSync.wait(100);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                        frame = pendingFrame;
                        pendingFrame = null;
                    }
                    if (frame != null && isCapturing) {
                        toYuv(frame);
                        encode(yuvFrame, yuvFrame.capacity(), getPTSUs());
                        frameAvailableSoon();
                    }
                }
            }
        }, "VideoFrames");
        frameThread.start();
    }

    @Override
    void stopRecording() {
        super.stopRecording();
        synchronized (frameSync) {
            frameSync.notifyAll();
        }
    }

    /**
     * Called by the renderer for each frame it drew. A frame not yet taken by the encoder is
     * replaced by the newer one. False when not recording or not attached.
     */
    public boolean frameAvailableSoon(Bitmap frame) {
        synchronized (frameSync) {
            if (!isCapturing || sharedContext == null || frame == null) {
                return false;
            }
            pendingFrame = frame;
            frameSync.notifyAll();
        }
        return true;
    }

    /** Nearest-neighbour scale of the frame to width x height into NV12 (Y plane, then UV pairs). */
    private void toYuv(Bitmap frame) {
        int srcW = frame.getWidth();
        int srcH = frame.getHeight();
        int[] argb = new int[srcW * srcH];
        frame.getPixels(argb, 0, srcW, 0, 0, srcW, srcH);
        byte[] yuv = new byte[width * height * 3 / 2];
        int uvStart = width * height;
        for (int y = 0; y < height; y++) {
            int row = flipVertical ? (height - 1 - y) : y;
            int sy = row * srcH / height;
            for (int x = 0; x < width; x++) {
                int c = argb[sy * srcW + x * srcW / width];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                yuv[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int uv = uvStart + (y / 2) * width + x;
                    yuv[uv] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uv + 1] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        yuvFrame.clear();
        yuvFrame.put(yuv);
        yuvFrame.flip();
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
