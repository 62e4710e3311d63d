package materials;

import android.os.Looper;

import java.util.concurrent.Callable;

import server.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the local material server for a test and waits for the app's background work. */
public final class MaterialsServer {

    private MaterialsServer() {
    }

    public static LocalServer start() throws Exception {
        return LocalServer.start(LocalServer.defaultRoot(), 0).pointApp();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
