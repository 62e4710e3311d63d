package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The camera screen's message loop on the main thread: message 2 asks the listener to size the
 * preview surface ({@link Listener#applySurfaceSize()}); 1 and 3 go to {@link Listener#k()} and
 * {@link Listener#m()}.
 */
public class CameraHandler extends Handler implements CameraConfig {

    public static final int MSG_K = 1;
    public static final int MSG_SURFACE_SIZE = 2;
    public static final int MSG_M = 3;

    public interface Listener {
        void k();

        void applySurfaceSize();

        void m();
    }

    private final Listener listener;

    public CameraHandler(Listener listener) {
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_K:
                listener.k();
                break;
            case MSG_SURFACE_SIZE:
                listener.applySurfaceSize();
                break;
            case MSG_M:
                listener.m();
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
