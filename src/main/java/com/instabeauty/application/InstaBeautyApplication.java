package com.instabeauty.application;

import android.app.Application;
import android.content.Context;

import com.brinedor.ad.FotoAdFactory;
import com.brinedor.ads.AbroadNativeInit;

/**
 * The application. Its static fields are the names the screens use for the one application
 * context; each holds this application once {@link #onCreate()} ran.
 */
public class InstaBeautyApplication extends Application {

    public static InstaBeautyApplication appContext;
    public static InstaBeautyApplication application;
    public static InstaBeautyApplication context;
    public static InstaBeautyApplication instance;

    public static InstaBeautyApplication getInstance() {
        return instance;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = application = context = instance = this;
        new AbroadNativeInit().initSDK(this, null);
        FotoAdFactory.preloadAds(this);
    }
}
