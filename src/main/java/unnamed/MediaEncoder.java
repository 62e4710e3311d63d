package unnamed;

import android.media.MediaCodec;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One track of a recording: a MediaCodec encoder run on its own thread. Input is queued by the
 * subclass; every frameAvailableSoon wakes the thread to drain the encoded output into the muxer.
 * stopRecording queues the end of stream, drains the rest and releases the codec.
 */
public abstract class MediaEncoder implements Runnable {

    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    private static final String TAG = "MediaEncoder";
    protected static final int TIMEOUT_USEC = 10000;

    protected final Object sync = new Object();
    private final Object inputSync = new Object();
    protected final MediaMuxerWrapper muxer;
    protected final MediaEncoderListener listener;
    protected MediaCodec mediaCodec;

    /** True from startRecording until stopRecording. */
    protected volatile boolean isCapturing;
    private volatile boolean requestStop;
    private int requestDrain;
    private volatile boolean isEOS;
    private boolean muxerStarted;
    private int trackIndex = -1;
    private long prevOutputPTSUs;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public MediaEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        this.muxer = muxer;
        this.listener = listener;
        muxer.addEncoder(this);
        synchronized (sync) {
            new Thread(this, getClass().getSimpleName()).start();
            try {
                sync.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Creates and starts the codec (and whatever feeds it). */
    abstract void prepare() throws IOException;

    void startRecording() {
        synchronized (sync) {
            isCapturing = true;
            requestStop = false;
            sync.notifyAll();
        }
    }

    /** Ends capture; the encoder thread queues the end of stream and drains what is left. */
    void stopRecording() {
        synchronized (sync) {
            if (!isCapturing || requestStop) {
                return;
            }
            requestStop = true;
            sync.notifyAll();
        }
    }

    /** Some input was queued: the thread drains the output once more. */
    public boolean frameAvailableSoon() {
        synchronized (sync) {
            if (!isCapturing || requestStop) {
                return false;
            }
            requestDrain++;
            sync.notifyAll();
        }
        return true;
    }

    @Override
    public void run() {
        synchronized (sync) {
            requestStop = false;
            requestDrain = 0;
            sync.notify();
        }
        boolean localRequestStop;
        boolean localRequestDrain;
        while (true) {
            synchronized (sync) {
                localRequestStop = requestStop;
                localRequestDrain = (requestDrain > 0);
                if (localRequestDrain) {
                    requestDrain--;
                }
            }
            if (localRequestStop) {
                drain();
                signalEndOfInputStream();
                drain();
                release();
                break;
            }
            if (localRequestDrain) {
                drain();
            } else {
                synchronized (sync) {
                    try {
                        sync.wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        synchronized (sync) {
            requestStop = true;
            isCapturing = false;
        }
    }

    /** Queues the end of stream, draining while the codec has no free input buffer. */
    protected void signalEndOfInputStream() {
        long presentationTimeUs = getPTSUs();
        while (isCapturing) {
            synchronized (inputSync) {
                if (mediaCodec == null || isEOS) {
                    return;
                }
                int inputIndex = mediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
                if (inputIndex >= 0) {
                    isEOS = true;
                    mediaCodec.queueInputBuffer(inputIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    return;
                }
            }
            drain();
        }
    }

    /**
     * Queues length bytes of raw input taken at presentationTimeUs, filling as many input buffers
     * as the bytes need. While the codec has no free input buffer, the encoder thread is asked to
     * drain. The lock is held for one buffer at a time, so the end of stream can get in between.
     */
    protected void encode(ByteBuffer buffer, int length, long presentationTimeUs) {
        int offset = 0;
        while (isCapturing && offset < length) {
            synchronized (inputSync) {
                if (mediaCodec == null || isEOS) {
                    return;
                }
                int inputIndex = mediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
                if (inputIndex >= 0) {
                    ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputIndex);
                    inputBuffer.clear();
                    int size = Math.min(inputBuffer.remaining(), length - offset);
                    buffer.limit(offset + size);
                    buffer.position(offset);
                    inputBuffer.put(buffer);
                    mediaCodec.queueInputBuffer(inputIndex, 0, size, presentationTimeUs, 0);
                    offset += size;
                    continue;
                }
            }
            frameAvailableSoon();
        }
    }

    /** Moves the encoded output into the muxer, adding the track when the format is known. */
    protected void drain() {
        if (mediaCodec == null) {
            return;
        }
        int tryAgain = 0;
        while (isCapturing) {
            int outputIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Before the end of stream is queued, nothing more is waiting; after it, keep
                // asking a few times for the last buffers.
                if (!isEOS || ++tryAgain > 5) {
                    break;
                }
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (muxerStarted) {
                    throw new IllegalStateException("format changed twice");
                }
                trackIndex = muxer.addTrack(mediaCodec.getOutputFormat());
                muxerStarted = true;
                if (!muxer.start()) {
                    // Waits for the other track before any sample is written.
                    synchronized (muxer) {
                        while (!muxer.isStarted() && isCapturing && !requestStop) {
                            try {
                                muxer.wait(100);
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                    }
                }
            } else if (outputIndex >= 0) {
                ByteBuffer encodedData = mediaCodec.getOutputBuffer(outputIndex);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config went into the track format already.
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0 && muxerStarted && muxer.isStarted()) {
                    bufferInfo.presentationTimeUs = getPTSUs();
                    muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
                    prevOutputPTSUs = bufferInfo.presentationTimeUs;
                }
                mediaCodec.releaseOutputBuffer(outputIndex, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    isCapturing = false;
                    break;
                }
            }
        }
    }

    protected void release() {
        try {
            listener.onStopped(this);
        } catch (Exception e) {
            Log.e(TAG, "onStopped", e);
        }
        isCapturing = false;
        if (mediaCodec != null) {
            try {
                mediaCodec.stop();
                mediaCodec.release();
            } catch (Exception e) {
                Log.e(TAG, "release codec", e);
            }
            mediaCodec = null;
        }
        muxer.stop();
    }

    /** Presentation time in microseconds, never going back, as the muxer requires. */
    protected long getPTSUs() {
        long result = System.nanoTime() / 1000L;
        if (result < prevOutputPTSUs) {
            result = prevOutputPTSUs;
        }
        return result;
    }
}
