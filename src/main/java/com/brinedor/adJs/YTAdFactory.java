package com.brinedor.adJs;

import android.content.Context;

import com.brinedor.ads.FotoNativeInfo;
import com.brinedor.ads.ad3ad.Base3Ad;
import com.brinedor.ads.wallmode.FotoNativeAd;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import unnamed.AppEnvironment;
import unnamed.DebugLog;

/**
 * Loads the native ad of a placement. The placement's config ("adConfig": one entry per network
 * with "level", "mid" and "rate") comes from the remote config's "adPosConfigs" when it has the
 * placement, else from the built-in YTLocalDB. Networks are tried from the highest level down;
 * each takes part with its rate in percent. Networks without an adapter here are passed over.
 */
public class YTAdFactory {

    /** Minutes between two launch ads; the remote config's "launchTime" overrides it. */
    public static int YTLaunchTime = 30;

    private static YTAdFactory instance;

    private Context context;
    private final Random random = new Random();
    /** Adapters hold their listener weakly: the requests in flight are kept here. */
    private final Set<Request> pending = new HashSet<>();

    private YTAdFactory(Context context) {
        this.context = context;
    }

    public static synchronized YTAdFactory init(Context context) {
        if (instance != null) {
            instance.context = context.getApplicationContext();
        } else {
            instance = new YTAdFactory(context.getApplicationContext());
            YTLocalDB.initLocalDB(instance.context);
            JSONObject remote = AppEnvironment.loadRemoteConfig(instance.context);
            if (remote != null) {
                YTLaunchTime = remote.optInt("launchTime", YTLaunchTime);
            }
        }
        return instance;
    }

    public void loadNativeAdByPos(String posId, YTNativeAdLisenter listener) {
        Request request = new Request(listener, networksOf(posId));
        pending.add(request);
        request.next();
    }

    /** The networks of the placement that have an adapter, highest level first, rate applied. */
    private List<String[]> networksOf(String posId) {
        List<String[]> list = new ArrayList<>();
        try {
            JSONObject config = null;
            JSONObject remote = AppEnvironment.loadRemoteConfig(context);
            if (remote != null && remote.optJSONObject("adPosConfigs") != null) {
                config = remote.optJSONObject("adPosConfigs").optJSONObject(posId);
            }
            if (config == null) {
                YTLocalDB.ADData local = YTLocalDB.getAdConfigByPos(posId);
                if (local != null && local.adConfig != null) {
                    config = new JSONObject(local.adConfig);
                }
            }
            JSONObject networks = config == null ? null : config.optJSONObject("adConfig");
            if (networks == null) {
                return list;
            }
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = networks.keys(); it.hasNext(); ) {
                String key = it.next();
                JSONObject net = networks.optJSONObject(key);
                if (net != null && FotoNativeAd.NativeType.ofConfigKey(key) != null
                        && random.nextInt(100) < net.optInt("rate", 100)) {
                    keys.add(key);
                }
            }
            Collections.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return networks.optJSONObject(b).optInt("level") - networks.optJSONObject(a).optInt("level");
                }
            });
            for (String key : keys) {
                list.add(new String[]{key, networks.optJSONObject(key).optString("mid")});
            }
        } catch (Throwable e) {
            DebugLog.logError(e);
        }
        return list;
    }

    /** One placement request going down its networks until one fills. */
    private class Request implements Base3Ad.Base3AdListener {
        private final YTNativeAdLisenter listener;
        private final List<String[]> networks;
        private Base3Ad current;
        private boolean delivered;

        Request(YTNativeAdLisenter listener, List<String[]> networks) {
            this.listener = listener;
            this.networks = networks;
        }

        void next() {
            if (networks.isEmpty()) {
                pending.remove(this);
                if (listener != null) listener.onYTAdFailed();
                return;
            }
            String[] network = networks.remove(0);
            current = Base3Ad.init(FotoNativeAd.NativeType.ofConfigKey(network[0]));
            current.setAdListener(this);
            current.request(context, network[1]);
        }

        @Override
        public void onAdLoaded(FotoNativeInfo nativeInfo, FotoNativeAd.NativeType type) {
            if (nativeInfo == null) {
                onAdError(-1, type);
                return;
            }
            // Once delivered the request is let go; the adapter's weak hold on it may then drop
            // later click reports, which only feed analytics.
            delivered = true;
            pending.remove(this);
            if (listener != null) listener.onYTAdLoad(nativeInfo);
        }

        @Override
        public void onAdError(int code, FotoNativeAd.NativeType type) {
            DebugLog.log("YTAdFactory", type + " failed: " + code);
            if (delivered) {
                return;
            }
            current.destoryAd();
            next();
        }

        @Override
        public void onAdClicked(FotoNativeAd.NativeType type) {
            if (listener != null) listener.onYTAdClicked();
        }
    }
}
