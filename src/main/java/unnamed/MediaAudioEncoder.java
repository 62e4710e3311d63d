/*
 * Records the microphone track. prepare starts an AAC-LC mono codec and opens a microphone. If no
 * source opens, it releases the codec and throws, and the muxer's prepare then returns false.
 * startRecording sets the base class's capturing flag, then starts a thread that starts the
 * microphone and reads chunks of 2048 bytes. Each chunk goes to encode with its timestamp and
 * wakes the encoder thread to drain. When capturing ends the loop stops and the recorder is
 * released, so prepare must come before startRecording.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The sound track: AAC from the microphone, 44.1 kHz mono 16-bit PCM read by AudioRecord on a
 * capture thread while recording.
 */
public class MediaAudioEncoder extends MediaEncoder {

    /** Told once the microphone is open and recording. */
    public interface AudioCallback {
        /**
         * Called on the capture thread, not the main thread.
         */
        void onAudioPrepared();
    }

    private static final String TAG = "MediaAudioEncoder";
    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    /** Samples per read: 1024 samples of 16-bit mono are 2048 bytes, about 23 ms. */
    private static final int SAMPLES_PER_FRAME = 1024;
    /**
     * 25 reads of 2048 bytes give a recorder buffer of 51200 bytes.
     */
    private static final int FRAMES_PER_BUFFER = 25;
    /**
     * Tried in this order; the first that initializes is used.
     */
    private static final int[] AUDIO_SOURCES = new int[]{MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER, MediaRecorder.AudioSource.VOICE_COMMUNICATION, MediaRecorder.AudioSource.VOICE_RECOGNITION};

    private final AudioCallback audioCallback;
    private AudioRecord audioRecord;
    private Thread audioThread;

    public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, AudioCallback audioCallback) {
        super(muxer, listener);
        this.audioCallback = audioCallback;
    }

    @Override
    void prepare() throws IOException {
        // One channel here must match the mono input of the recorder.
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
        audioRecord = openAudioRecord();
        if (audioRecord == null) {
            // The codec is already started, so it is released here; the null field makes encode
            // and drain return at once.
            mediaCodec.release();
            mediaCodec = null;
            throw new IOException("no microphone");
        }
        // Reached only when both the codec and the microphone are ready.
        listener.onPrepared(this);
    }

    /** The first source that opens; null when none does. */
    private AudioRecord openAudioRecord() {
        // A negative error result never exceeds 51200, so the default size stays.
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        int bufferSize = SAMPLES_PER_FRAME * 2 * FRAMES_PER_BUFFER;
        if (bufferSize < minBufferSize) {
            // Rounds up to whole reads above the minimum: 60000 gives (29 + 1) x 2048 = 61440
            // bytes.
            bufferSize = ((minBufferSize / (SAMPLES_PER_FRAME * 2)) + 1) * SAMPLES_PER_FRAME * 2;
        }
        for (int source : AUDIO_SOURCES) {
            try {
                AudioRecord record = new AudioRecord(source, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                // The constructor can return a recorder that failed to initialize; it is released
                // and the next source is tried.
                if (record.getState() == AudioRecord.STATE_INITIALIZED) {
                    return record;
                }
                record.release();
            } catch (Exception e) {
                Log.e(TAG, "AudioRecord source " + source, e);
            }
        }
        return null;
    }

    @Override
    void startRecording() {
        // The base call comes first so that isCapturing is already true when the capture loop
        // checks it.
        super.startRecording();
        audioThread = new Thread(new Runnable() {
            @Override
            public void run() {
                capture();
            }
        }, "AudioCapture");
        audioThread.start();
    }

    private void capture() {
        AudioRecord record = audioRecord;
        try {
            record.startRecording();
        } catch (IllegalStateException e) {
            Log.e(TAG, "startRecording", e);
            // The thread ends here without calling the callback.
            record.release();
            return;
        }
        if (audioCallback != null) {
            // Sent only after the microphone really started.
            audioCallback.onAudioPrepared();
        }
        try {
            // One direct buffer, reused for every read, as AudioRecord.read into a ByteBuffer
            // requires.
            ByteBuffer buf = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME * 2);
            while (isCapturing) {
                buf.clear();
                int readBytes = record.read(buf, SAMPLES_PER_FRAME * 2);
                // A zero or negative result is skipped and the loop reads again.
                if (readBytes > 0) {
                    // Position and limit mark exactly the bytes read, for encode.
                    buf.position(0);
                    buf.limit(readBytes);
                    encode(buf, readBytes, getPTSUs());
                    frameAvailableSoon();
                }
            }
        } finally {
            // Runs however the loop ends, including an exception from encode.
            record.stop();
            record.release();
        }
    }
}
