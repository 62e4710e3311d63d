package unnamed;

import android.content.Context;

import com.brinedor.adJs.YTAdFactory;
import com.brinedor.adJs.YTNativeAdLisenter;
import com.brinedor.ads.FotoNativeInfo;
import com.brinedor.ads.wallmode.FotoMode3Wall;
import com.brinedor.fotovariant.abstractor.IVariantFactory;
import com.brinedor.fotovariant.nativeAds.FotoNativeBaseWall;

/** Loads the native ad of a placement and builds its wall in the given style. */
public class AdLoader {

    public static void load(Context context, String adId, final IVariantFactory.NativeStyle style,
                            final FotoNativeBaseWall.NativeAdListener listener) {
        // Walls outlive the screen that asked for them (they are kept in static fields).
        final Context appContext = context.getApplicationContext();
        YTAdFactory.init(appContext).loadNativeAdByPos(adId, new YTNativeAdLisenter() {
            @Override
            public void onYTAdLoad(FotoNativeInfo fotoNativeInfo) {
                FotoMode3Wall wall = new FotoMode3Wall(appContext);
                wall.setNativeStyle(style);
                wall.loadApiData(fotoNativeInfo, false);
                wall.reloadView(null, 2);
                if (listener != null) listener.adLoaded(wall);
            }

            @Override
            public void onYTAdFailed() {
                if (listener != null) listener.adFailed();
            }

            @Override
            public void onYTAdClicked() {
                if (listener != null) listener.adClicked();
            }
        });
    }
}
