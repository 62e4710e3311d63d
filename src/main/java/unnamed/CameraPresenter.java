package unnamed;

/**
 * Hands the results of the capture fragments to the camera host: a recorded movie to play.
 */
public interface CameraPresenter {

    interface Listener {
        /** A movie was recorded to this path. */
        void a(String moviePath);
    }

    void onMovieRecorded(String moviePath);

    class Impl implements CameraPresenter {
        private final Listener listener;

        public Impl(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void onMovieRecorded(String moviePath) {
            listener.a(moviePath);
        }
    }
}
