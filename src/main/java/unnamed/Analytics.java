package unnamed;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/** The app's event log, handed to the analytics service. */
public class Analytics {

    public static void logEvent(String event) {
        FlurryAgent.logEvent(event);
    }

    public static void logEvent(String event, String value) {
        logEvent(event, "value", value);
    }

    public static void logEvent(String event, String key, String value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        FlurryAgent.logEvent(event, params);
    }

    public static void logEventWithParams(String event, Map<String, String> params) {
        FlurryAgent.logEvent(event, params);
    }
}
