package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes one MP4 file from a video and an audio encoder. The MediaMuxer starts once every
 * encoder has added its track and the recording was let through by startMuxer; it is stopped
 * when the last encoder has finished, and then the callback hears that the file is done.
 */
public class MediaMuxerWrapper {

    /** Told when a recording's file is finished; the camera screen passes it on. */
    public interface MuxerCallback {
        void onMuxerStopped(String outputPath);
    }

    private static final String TAG = "MediaMuxerWrapper";

    private final String outputPath;
    private final MuxerCallback callback;
    private final MediaMuxer mediaMuxer;
    private MediaEncoder videoEncoder;
    private MediaEncoder audioEncoder;
    private int encoderCount;
    private int trackCount;
    private int stoppedCount;
    private boolean muxerAllowed;
    private boolean isStarted;

    public MediaMuxerWrapper(String outputPath, MuxerCallback callback) throws IOException {
        this.outputPath = outputPath;
        this.callback = callback;
        File dir = new File(outputPath).getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public String getOutputPath() {
        return outputPath;
    }

    /** Prepares both encoders; false when either cannot (no codec, no microphone). */
    public boolean prepare() {
        try {
            if (videoEncoder != null) {
                videoEncoder.prepare();
            }
            if (audioEncoder != null) {
                audioEncoder.prepare();
            }
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "prepare", e);
            return false;
        }
    }

    public void startRecording() {
        if (videoEncoder != null) {
            videoEncoder.startRecording();
        }
        if (audioEncoder != null) {
            audioEncoder.startRecording();
        }
    }

    /** Lets the muxer start writing as soon as every track is known. */
    public synchronized void startMuxer() {
        muxerAllowed = true;
        startIfReady();
    }

    public void stopRecording() {
        if (videoEncoder != null) {
            videoEncoder.stopRecording();
        }
        videoEncoder = null;
        if (audioEncoder != null) {
            audioEncoder.stopRecording();
        }
        audioEncoder = null;
    }

    public synchronized boolean isStarted() {
        return isStarted;
    }

    void addEncoder(MediaEncoder encoder) {
        if (encoder instanceof MediaVideoEncoder) {
            if (videoEncoder != null) {
                throw new IllegalArgumentException("Video encoder already added.");
            }
            videoEncoder = encoder;
        } else if (encoder instanceof MediaAudioEncoder) {
            if (audioEncoder != null) {
                throw new IllegalArgumentException("Audio encoder already added.");
            }
            audioEncoder = encoder;
        } else {
            throw new IllegalArgumentException("unsupported encoder");
        }
        encoderCount = (videoEncoder != null ? 1 : 0) + (audioEncoder != null ? 1 : 0);
    }

    synchronized int addTrack(MediaFormat format) {
        if (isStarted) {
            throw new IllegalStateException("muxer already started");
        }
        int track = mediaMuxer.addTrack(format);
        trackCount++;
        return track;
    }

    /** Called by an encoder once its track is added; true when the muxer is writing. */
    synchronized boolean start() {
        startIfReady();
        return isStarted;
    }

    private void startIfReady() {
        if (!isStarted && muxerAllowed && encoderCount > 0 && trackCount == encoderCount) {
            mediaMuxer.start();
            isStarted = true;
            notifyAll();
        }
    }

    synchronized void writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (isStarted) {
            mediaMuxer.writeSampleData(trackIndex, data, info);
        }
    }

    /** Called by each encoder when it is done; the last one closes the file. */
    synchronized void stop() {
        stoppedCount++;
        if (stoppedCount < encoderCount) {
            return;
        }
        if (isStarted) {
            mediaMuxer.stop();
        }
        mediaMuxer.release();
        isStarted = false;
        notifyAll();
        if (callback != null) {
            callback.onMuxerStopped(outputPath);
        }
    }
}
