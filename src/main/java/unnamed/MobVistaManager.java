package unnamed;

import android.content.Context;

import com.mobvista.msdk.MobVistaSDK;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The one Mobvista SDK of the process. Both Mobvista wrappers (the Mobvista wall and the MV
 * common native ads) start it; it stops when the last of them stops.
 */
public class MobVistaManager {
    private static final String APP_ID = "YOUR_MOBVISTA_APP_ID";
    private static final String APP_KEY = "YOUR_MOBVISTA_APP_KEY";

    private static MobVistaSDK sdk;
    private static final Set<String> users = new HashSet<>();

    public static synchronized MobVistaSDK getSdk() {
        return sdk;
    }

    public static synchronized void init(Context context, String user) {
        if (sdk == null) {
            Map<String, String> appInfo = new HashMap<>();
            appInfo.put("appId", APP_ID);
            appInfo.put("appKey", APP_KEY);
            sdk = new MobVistaSDK();
            sdk.init(appInfo, context.getApplicationContext());
        }
        users.add(user);
    }

    public static synchronized void release(String user) {
        users.remove(user);
        if (users.isEmpty() && sdk != null) {
            sdk.release();
            sdk = null;
        }
    }
}
