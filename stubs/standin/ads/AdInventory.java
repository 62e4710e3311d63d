// Stands in for the ad networks' servers: the plain ads they hand out, the started state of each
// network's SDK, and a setting that makes a network fail.
package standin.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AdInventory {

    /**
     * System property naming the networks that answer with an error: "all", or a comma list of
     * network names ("cloudtech,mobvista,mobpower,pingstart,altamob").
     */
    public static final String FAIL_PROPERTY = "standin.ads.fail";

    /** One plain ad: what every network hands out, each under its own getter names. */
    public static final class Ad {
        public final String title, text, button, packageName, iconUrl, imageUrl;

        Ad(String title, String text, String button, String packageName, String iconUrl, String imageUrl) {
            this.title = title;
            this.text = text;
            this.button = button;
            this.packageName = packageName;
            this.iconUrl = iconUrl;
            this.imageUrl = imageUrl;
        }
    }

    /** title, text, button, package (empty for a web offer). */
    private static final String[][] ADS = {
            {"Pocket Planner", "Plan your whole week in one minute.", "Install", "com.example.pocketplanner"},
            {"Trail Notes", "Offline maps and notes for every hike.", "Open", ""},
            {"Word Garden", "A calm word game for the bus ride.", "Install", "com.example.wordgarden"},
    };

    private static final Set<String> started = new HashSet<>();
    private static final Map<String, Integer> served = new HashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private AdInventory() {
    }

    public static synchronized void start(String network) {
        started.add(network);
    }

    public static synchronized void stop(String network) {
        started.remove(network);
    }

    public static synchronized boolean isStarted(String network) {
        return started.contains(network);
    }

    /** Why a request of this network fails, or null when it is served. */
    public static synchronized String failure(String network, String unitId) {
        String fail = System.getProperty(FAIL_PROPERTY, "");
        for (String name : fail.split(",")) {
            if (name.trim().equalsIgnoreCase("all") || name.trim().equalsIgnoreCase(network)) {
                return "no fill";
            }
        }
        if (!started.contains(network)) {
            return "sdk not initialized";
        }
        if (unitId == null || unitId.length() == 0) {
            return "invalid unit id";
        }
        return null;
    }

    /** The next count ads of the network, in turn. */
    public static synchronized List<Ad> take(Context context, String network, int count) {
        List<Ad> list = new ArrayList<>();
        String res = "android.resource://" + context.getPackageName() + "/drawable/";
        for (int i = 0; i < Math.max(1, count); i++) {
            int n = served.containsKey(network) ? served.get(network) : 0;
            served.put(network, n + 1);
            String[] a = ADS[n % ADS.length];
            list.add(new Ad(a[0], a[1], a[2], a[3], res + "standin_ad_icon", res + "standin_ad_image"));
        }
        return list;
    }

    /** Answers come later on the main thread, as a network's do. */
    public static void post(Runnable answer) {
        main.post(answer);
    }
}
