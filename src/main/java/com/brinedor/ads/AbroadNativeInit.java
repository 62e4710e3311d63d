/*
 * Runs the shared SdkInitHelper, then lazily creates one wrapper per ad SDK in static fields that
 * live for the process. The public is*Init flags hold each SDK's started state between calls:
 * init3rdSdk passes each wrapper its current flag and a wanted state read from remote config,
 * stores what initSdk returns, then persists the flags through AppEnvironment.saveSdkStates.
 * stop3rdSdk stops every wrapper, resets the flags and persists all-false states. Errors from the
 * helper are only logged, and errors during the config-driven start are reported as an analytics
 * event rather than thrown.
 */
package com.brinedor.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.ads.adsdk.FAltamobSdk;
import com.brinedor.ads.adsdk.FBaiDuSdk;
import com.brinedor.ads.adsdk.FDuCallerSdk;
import com.brinedor.ads.adsdk.FMVCommonSdk;
import com.brinedor.ads.adsdk.FMobPowerSdk;
import com.brinedor.ads.adsdk.FMobvistaSDk;
import com.brinedor.ads.adsdk.FMopubSdk;
import com.brinedor.ads.adsdk.FSoloSdk;
import com.brinedor.ads.adsdk.FYeahmobiSdk;
import com.brinedor.appInfo.FDeviceInfos;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AbroadInitBase;
import unnamed.AppEnvironment;
import unnamed.DebugLog;
import unnamed.ExternalLinkHelper;
import unnamed.SdkInitHelper;


/**
 * Creates the third-party SDK wrappers once per process, then starts them from remote config or
 * stops them all when FDeviceInfos.isLimited() returns true.
 */
public class AbroadNativeInit extends AbroadInitBase{
    /**
     * Each flag is read back as the "already started" input of the matching initSdk call, so it
     * must reflect the SDK's real state.
     */
    public static boolean isBaiduInit = false;
    public static boolean isExtraInit = false;
    public static boolean isSoloInit = false;
    public static boolean isMobvistaInit = false;
    public static boolean isCloudMobiInit = false;
    public static boolean isAltamobInit = false;
    public static boolean isMVCommonInit = false;
    public static boolean isMopubInit = false;
    public static boolean isMobPowerInit = false;
    public static boolean isDuCallerInit = false;


    /**
     * Null until the first initSDK; stop3rdSdk and init3rdSdk dereference these without checks, so
     * they may only run after the creation steps below.
     */
    private static FAltamobSdk fAltamobSdk = null;
    private static FBaiDuSdk fBaiDuSdk = null;
    private static FMobvistaSDk fMobvistaSDk = null;
    private static FYeahmobiSdk fYeahmobiSdk = null;
    private static FMVCommonSdk fmvCommonSdk = null;
    private static FMopubSdk fMopubSdk = null;
    private static FSoloSdk fSoloSdk = null;
    private static FMobPowerSdk fMobPowerSdk = null;
    private static FDuCallerSdk fDuCallerSdk = null;


    @Override
    public void initSDK(Context context, ArrayList<Class<? extends Activity>> arrayList) {
        // A failing helper does not stop the wrappers from being created or started below.
        try {
            SdkInitHelper.init(context);
        } catch (Throwable tr) {
            // NOTE: sdk init exception.
            DebugLog.logError(tr);
        }

        if (fAltamobSdk == null)
            fAltamobSdk = new FAltamobSdk();

        if (fBaiDuSdk == null)
            fBaiDuSdk = new FBaiDuSdk();

        if (fMobvistaSDk == null)
            fMobvistaSDk = new FMobvistaSDk();

        if (fYeahmobiSdk == null)
            fYeahmobiSdk = new FYeahmobiSdk();

        if (fmvCommonSdk == null)
            fmvCommonSdk = new FMVCommonSdk();

        if ( fMopubSdk == null )
            fMopubSdk = new FMopubSdk();

        if (fSoloSdk == null)
            fSoloSdk = new FSoloSdk();

        if (fMobPowerSdk == null)
            fMobPowerSdk = new FMobPowerSdk();

        if (fDuCallerSdk == null)
            fDuCallerSdk = new FDuCallerSdk();

        // When FDeviceInfos.isLimited() returns true, the SDKs are stopped instead, even ones
        // started by an earlier call.
        if (!FDeviceInfos.isLimited())
            init3rdSdk(context);
        else
            stop3rdSdk(context);

    }

    /**
     * Activity results are never consumed here; returning false leaves them to other handlers.
     */
    @Override
    public boolean handleResult(int requestCode, int resultCode, Intent data, Activity activity) {
        return false;
    }

    /**
     * Precondition: every wrapper field is non-null, which initSDK guarantees before calling this.
     */
    private static void stop3rdSdk( Context appContext )
    {
        fAltamobSdk.stopSdk(appContext);
        fBaiDuSdk.stopSdk(appContext);
        fMobvistaSDk.stopSdk(appContext);
        fYeahmobiSdk.stopSdk(appContext);
        fmvCommonSdk.stopSdk(appContext);
        fMopubSdk.stopSdk(appContext);
        fSoloSdk.stopSdk(appContext);
        fMobPowerSdk.stopSdk(appContext);
        fDuCallerSdk.stopSdk(appContext);
        // Stopped SDKs are no longer started: a later init3rdSdk must start them again.
        isBaiduInit = isAltamobInit = isCloudMobiInit = isMobvistaInit = isMVCommonInit = isMopubInit = isSoloInit = isMobPowerInit = isDuCallerInit = false;


        // Persists the cleared state so it matches the reset flags above.
        AppEnvironment.saveSdkStates( appContext, false, false, false,false,  false, false, false, false );
    }

    private static void init3rdSdk(Context appContext) {
        try {

            // When no config is returned, the json check below skips everything: no SDK is started
            // or stopped and the flags and saved states stay as they were.
            JSONObject json = AppEnvironment.loadRemoteConfig(appContext);

            // A package-name match becomes the default for bMvc, bMopub, bSolo and bDuCaller when
            // the config has no key for them.
            boolean bMvc = appContext.getPackageName().equalsIgnoreCase(ExternalLinkHelper.MVC_PACKAGE);
            boolean bMopub = appContext.getPackageName().equalsIgnoreCase(ExternalLinkHelper.MOPUB_PACKAGE);
            boolean bSolo = appContext.getPackageName().equalsIgnoreCase(ExternalLinkHelper.SPECIAL_PACKAGE);
            boolean bDuCaller = appContext.getPackageName().equalsIgnoreCase(ExternalLinkHelper.DEFAULT_PACKAGE);


            if (json != null) {
                // Read once, this switch decides whether the per-SDK "RB" keys below may force an
                // SDK off.
                boolean bRollBackEnabled = AppEnvironment.isRollbackEnabled();

                DebugLog.log("init3rdsdk", json.toString());

                // Each SDK follows one rule: its key sets the wanted state (absent means false
                // here), and its "RB" key, when true while rollback is enabled, forces it off.
                // Example: {"bAtb":true,"bAtbRB":true} gives false with rollback enabled and true
                // with it disabled.
                boolean bAltamob = json.has("bAtb") ? json.getBoolean("bAtb") : false;
                if (json.has("bAtbRB") && json.getBoolean("bAtbRB") == true && bRollBackEnabled == true) {
                    bAltamob = false;
                }


                boolean bYeahmobi = json.has("bYm") ? json.getBoolean("bYm") : false;
                if (json.has("bYmRB") && json.getBoolean("bYmRB") == true && bRollBackEnabled == true) {
                    bYeahmobi = false;
                }


                boolean bMv = json.has("bMv") ? json.getBoolean("bMv") : false;
                if (json.has("bMvRB") && json.getBoolean("bMvRB") == true && bRollBackEnabled == true) {
                    bMv = false;
                }


                boolean bBd = json.has("bBd") ? json.getBoolean("bBd") : false;
                if (json.has("bBdRB") && json.getBoolean("bBdRB") == true && bRollBackEnabled == true) {
                    bBd = false;
                }


                // Unlike bAtb, an absent key keeps the package-name default rather than false; the
                // same holds for bMopub, bSolo and bDuCaller below.
                bMvc = json.has("bMvc") ? json.getBoolean("bMvc") : bMvc;
                if (json.has("bMvcRB") && json.getBoolean("bMvcRB") == true && bRollBackEnabled == true) {
                    bMvc = false;
                }

                //Mopub
                bMopub = json.has("bMopub") ? json.getBoolean("bMopub") : bMopub;
                if (json.has("bMopubRB") && json.getBoolean("bMopubRB") == true && bRollBackEnabled == true) {
                    bMopub = false;
                }

                //Solo
                bSolo = json.has("bSolo") ? json.getBoolean("bSolo") : bSolo;
                if (json.has("bSoloRB") && json.getBoolean("bSoloRB") == true && bRollBackEnabled == true) {
                    bSolo = false;
                }

                //Mobpower
                boolean bMobpower = json.has("bMobPower") ? json.getBoolean("bMobPower") : false;
                if (json.has("bMobPowerRB") && json.getBoolean("bMobPowerRB") == true && bRollBackEnabled == true) {
                    bMobpower = false;
                }

                //DuCaller
                boolean bDuCallerSDK = json.has("bDuCaller") ? json.getBoolean("bDuCaller") : bDuCaller;
                if (json.has("bDuCallerRB") && json.getBoolean("bDuCallerRB") == true && bRollBackEnabled == true) {
                    bDuCallerSDK = false;
                }

                // Each call gets the prior started flag and the wanted state and returns the new
                // started flag, which replaces the old one.
                isBaiduInit = fBaiDuSdk.initSdk(appContext, isBaiduInit, bBd);
                isAltamobInit = fAltamobSdk.initSdk(appContext, isAltamobInit,bAltamob);
                isCloudMobiInit = fYeahmobiSdk.initSdk(appContext, isCloudMobiInit, bYeahmobi);
                isMobvistaInit = fMobvistaSDk.initSdk(appContext, isMobvistaInit, bMv);
                isMVCommonInit = fmvCommonSdk.initSdk(appContext, isMVCommonInit, bMvc);
                isMopubInit = fMopubSdk.initSdk(appContext, isMopubInit, bMopub);
                isSoloInit = fSoloSdk.initSdk(appContext, isSoloInit, bSolo);
                isMobPowerInit = fMobPowerSdk.initSdk(appContext, isMobPowerInit, bMobpower);
                isDuCallerInit = fDuCallerSdk.initSdk(appContext, isDuCallerInit, bDuCallerSDK);

                // The states are passed in this fixed order: Altamob, Yeahmobi, Baidu, Mobvista,
                // MVCommon, Mopub, Solo, MobPower.
                AppEnvironment.saveSdkStates( appContext, isAltamobInit, isCloudMobiInit, isBaiduInit, isMobvistaInit, isMVCommonInit,isMopubInit, isSoloInit, isMobPowerInit );
            }
        } catch (Throwable e)

        {
            // Any failure, such as a JSONException from getBoolean on a non-boolean value, ends
            // the method here: SDKs handled before the failure keep their new flags, later ones
            // are not started, and the states are not saved.
            StaticFlurryEvent.logFabricEvent("testhaha_ani_3dk","err",e.getLocalizedMessage());
        }
    }
}
