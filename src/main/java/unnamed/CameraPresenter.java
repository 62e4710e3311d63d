package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Reports the end of a recording to the camera host: when the movie file is complete, the host
 * hears on the main thread that recording has stopped.
 */
public interface CameraPresenter {

    interface Listener {
        /** Recording stopped (false) or is to be thrown away (true). */
        void onRecordFinished(boolean isRecording);
    }

    class Impl implements CameraPresenter, MediaMuxerWrapper.MuxerCallback {
        private final Listener listener;
        private final Handler handler = new Handler(Looper.getMainLooper());

        public Impl(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void onMuxerStopped(String outputPath) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRecordFinished(false);
                }
            });
        }
    }
}
