package com.brinedor.ad;

import android.content.Context;

import com.brinedor.fotovariant.abstractor.IVariantFactory;
import com.brinedor.fotovariant.nativeAds.FotoNativeBaseWall;

import unnamed.NativeWallLoader;

/** The native wall of the home placement, handed to whoever asks for it. */
public class HomeWallFactory {

    public interface NativeAdWallLoadListener {
        void onNativeAdLoaded(FotoNativeBaseWall baseWall);
    }

    private static final NativeWallLoader homeWallLoader = new NativeWallLoader();

    /** The listener gets the home wall once it is loaded (at once when it already is). */
    public static void addNativeAdWallListener(NativeAdWallLoadListener listener) {
        Context context = ApplicationState.getmContext();
        homeWallLoader.addListener(context, FotoAdMediationDB.getYTNativeAd_Home(context),
                IVariantFactory.NativeStyle.HOME_WALL_STYLE, listener);
    }
}
