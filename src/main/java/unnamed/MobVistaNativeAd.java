/*
 * Wraps one native-ad request. buildParams assembles the request map, and the constructor keeps it
 * with a context. load sends the request through the SDK that MobVistaManager holds and reports
 * results to the single listener set by setListener. registerView makes a view a click target that
 * reports its campaign. release clears that click handler and drops the listener, so later SDK
 * callbacks and clicks go nowhere.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One Mobvista native request for a unit, through the process's Mobvista SDK. */
public class MobVistaNativeAd {

    public interface NativeAdListener {
        void onAdLoaded(List<Campaign> campaigns, int template);
        void onAdLoadError(String message);
        void onAdFramesLoaded(List<MobVistaAdFrame> frames);
        void onAdClick(Campaign campaign);
    }

    private final Map<String, Object> properties;
    private final Context context;
    private NativeAdListener listener;
    private View registered;

    /**
     * Requests one ad (ad_num 1) with layout_type 0. load later passes that same layout_type back
     * to onAdLoaded as the template.
     */
    public static Map<String, Object> buildParams(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        properties.put("layout_type", 0);
        properties.put("ad_num", 1);
        return properties;
    }

    public MobVistaNativeAd(Map<String, Object> properties, Context context) {
        this.properties = properties;
        this.context = context;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        // The shared SDK is looked up at load time, not at construction, because it is null before
        // MobVistaManager.init and again after the last release.
        MobVistaSDK sdk = MobVistaManager.getSdk();
        if (sdk == null) {
            if (listener != null) listener.onAdLoadError("mobvista sdk not started");
            return;
        }
        sdk.loadNative(context, properties, new MobVistaSDK.NativeLoadListener() {
            @Override
            public void onLoaded(List<Campaign> campaigns) {
                // The listener field is read when the callback fires, so a release before the
                // result arrives means the result is dropped.
                if (listener != null) listener.onAdLoaded(campaigns, (Integer) properties.get("layout_type"));
            }

            @Override
            public void onError(String message) {
                if (listener != null) listener.onAdLoadError(message);
            }
        });
    }

    public void registerView(View view, final Campaign campaign) {
        // Only the most recent view is kept, so release clears the click handler of that one view
        // alone.
        registered = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClick(campaign);
            }
        });
    }

    public void release() {
        if (registered != null) {
            registered.setOnClickListener(null);
            registered = null;
        }
        listener = null;
    }
}
