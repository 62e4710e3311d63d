package unnamed;

import java.net.URI;

/**
 * The one setting that says where the app's servers are. When the system property
 * "beautycam.server" holds a base URL (for example http://127.0.0.1:8080), every request for one
 * of the app's hosts goes there instead, keeping its path and query.
 */
public final class ServerHost {

    public static final String PROPERTY = "beautycam.server";

    private static final String[] HOSTS = {"downloads.example", "cdn.api.example", "cdn.api-cn.example", "api.example"};

    private ServerHost() {
    }

    public static String resolve(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.length() == 0 || url == null) {
            return url;
        }
        try {
            URI uri = new URI(url);
            for (String host : HOSTS) {
                if (host.equalsIgnoreCase(uri.getHost())) {
                    String rest = uri.getRawPath() == null ? "" : uri.getRawPath();
                    if (uri.getRawQuery() != null) {
                        rest += "?" + uri.getRawQuery();
                    }
                    return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + rest;
                }
            }
        } catch (Exception e) {
            android.util.Log.w("ServerHost", "bad url " + url);
        }
        return url;
    }
}
