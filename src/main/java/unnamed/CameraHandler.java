package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The camera screen's message loop on the main thread. Message 1 asks the listener to start
 * recording ({@link Listener#k()}), 2 to size the preview surface ({@link Listener#l()}), 3 to
 * stop recording ({@link Listener#m()}).
 */
public class CameraHandler extends Handler {

    public static final int MSG_START_RECORD = 1;
    public static final int MSG_SURFACE_SIZE = 2;
    public static final int MSG_STOP_RECORD = 3;

    public interface Listener {
        void k();

        void l();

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
            case MSG_START_RECORD:
                listener.k();
                break;
            case MSG_SURFACE_SIZE:
                listener.l();
                break;
            case MSG_STOP_RECORD:
                listener.m();
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
