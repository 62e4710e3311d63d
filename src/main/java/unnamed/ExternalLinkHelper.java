package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** The package names of this app and its sister apps, and the links that open the store. */
public class ExternalLinkHelper {

    public static final String PKG_INSTABEAUTY = "com.facetune.face.tune";
    public static final String PKG_WANTU = "com.example.wantu";
    public static final String PKG_OBRORA = "com.example.obrora";
    public static final String PKG_PIP = "com.example.pip";
    public static final String PKG_MAKEUP = "com.example.makeup";
    public static final String PKG_SELFIEPLUS = "com.example.selfieplus";
    public static final String PKG_PAINTLAB = "com.example.paintlab";
    public static final String PKG_FACESWAP = "com.example.faceswap";
    public static final String PKG_PHOTOCOLLAGE = "com.example.photocollage";
    public static final String PKG_COOLART = "com.example.coolart";
    public static final String PKG_SNAPFILTERS = "com.example.snapfilters";
    public static final String PKG_ENSTYLE = "com.example.enstyle";
    public static final String PKG_LIVEEMOJI = "com.example.liveemoji";
    public static final String PKG_LIVEEMOJI_NEW = "com.example.liveemoji.new";
    public static final String PKG_AURACAM = "com.example.auracam";
    public static final String PKG_MIRRORGRAM = "com.example.mirrorgram";
    public static final String PKG_CARTOONCAM = "com.example.cartooncam";

    /** The app whose native walls come from NativeWallLoader and which runs Solo by default. */
    public static final String SPECIAL_PACKAGE = PKG_WANTU;
    /** The app that runs MV common by default. */
    public static final String MVC_PACKAGE = PKG_MAKEUP;
    /** The app that runs Mopub by default. */
    public static final String MOPUB_PACKAGE = PKG_PIP;
    /** The app that runs the caller SDK by default. */
    public static final String DEFAULT_PACKAGE = PKG_INSTABEAUTY;
    /** The sister app the camera's ad button promotes. */
    public static final String AD_APP_PACKAGE = PKG_PIP;

    /** This app's page in the store, where updates come from. */
    public static final String MARKET_LINK = "market://details?id=" + PKG_INSTABEAUTY;

    public static void openLink(Context context, String link) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Throwable e) {
            DebugLog.logError(e);
        }
    }
}
