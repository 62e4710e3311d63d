/*
 * Robolectric tests of the ad layer, run in an application whose onCreate has already started the
 * SDKs and requested the saving dialog's ad. Ad loads post their results to the main looper, so
 * the tests drain it by hand with idle() or poll with waitFor. Setting the system property
 * standin.ads.fail to "all" makes every network request fail; the @After method clears it so no
 * test carries failure into the next. Config JSON is written straight into the preferences
 * AppEnvironment reads. Launch-ad timing is controlled by writing loadTime and showTime in the
 * sdkLaunchAd preferences.
 */
package com.brinedor.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.ad.ApplicationState;
import com.brinedor.ad.FotoAdFactory;
import com.brinedor.adJs.YTLocalDB;
import com.brinedor.addlg.FilterDownloadingDialog;
import com.brinedor.addlg.SavingAdDialog;
import com.brinedor.adinterstitial.FotoEnterIntersActivity;
import com.brinedor.ads.ad3ad.Base3Ad;
import com.brinedor.ads.wallmode.FotoNativeAd;
import com.brinedor.fotovariant.nativeAds.FotoNativeBaseWall;
import com.facetune.face.tune.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import unnamed.AbroadLaunchBase;
import unnamed.AppEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void clearFailure() {
        // This runs after every test, pass or fail, so a test that switched on failure cannot
        // break the ones after it.
        System.clearProperty("standin.ads.fail");
    }

    private static void idle() {
        // Runs every task queued on the main looper, so loads and callbacks posted there finish
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setConfig(String json) {
        // commit writes synchronously, so the initSDK call right after it reads the new config.
        app.getSharedPreferences(AppEnvironment.CONFIG_PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppEnvironment.CONFIG_KEY, json).commit();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Checks the SDK flags set by the shipped config, then that rollback turns off the SDKs whose
     * RB key is true and that bLimited turns them all off, in both the static flags and the
     * sdk_states preferences.
     */
    @Test
    public void appStartStartsTheConfiguredSdksAndConfigStopsThem() {
        // The application's onCreate ran initSDK with the shipped config.
        assertTrue(AbroadNativeInit.isAltamobInit);
        // Without a config written by the test, this reflects the config the app shipped with.
        assertTrue(AbroadNativeInit.isMVCommonInit);
        assertFalse(AbroadNativeInit.isBaiduInit);
        assertTrue(app.getSharedPreferences("sdk_states", Context.MODE_PRIVATE).getBoolean("MobPower", false));

        // Rollback turns off the SDKs whose RB key is set; a missing key leaves the SDK off.
        setConfig("{\"bAtb\":true,\"bAtbRB\":true,\"bRollBack\":true,\"bMvc\":true}");
        new AbroadNativeInit().initSDK(app, null);
        assertFalse(AbroadNativeInit.isAltamobInit);
        assertTrue(AbroadNativeInit.isMVCommonInit);
        // This one was on after app start, but the rollback config has no key for it, so it ends
        // up off.
        assertFalse(AbroadNativeInit.isMobPowerInit);
        // Reading with a default of true makes the assertion prove a false value was stored, not
        // just that the key is missing.
        assertFalse(app.getSharedPreferences("sdk_states", Context.MODE_PRIVATE).getBoolean("Altamob", true));

        // A limited install stops every SDK.
        setConfig("{\"bLimited\":true,\"bMvc\":true}");
        new AbroadNativeInit().initSDK(app, null);
        // bMvc is true in this config, yet bLimited still turns it off.
        assertFalse(AbroadNativeInit.isMVCommonInit);
        assertFalse(app.getSharedPreferences("sdk_states", Context.MODE_PRIVATE).getBoolean("MVCommon", true));
    }

    /**
     * Requests one ad from each NativeType's adapter. The five loads must come back in request
     * order, each wrapping its own Base3Ad as nativeData, with a title and an android.resource
     * image URL. Then, in failure mode, every request must end in onAdError instead.
     */
    @Test
    public void eachNetworkAdapterTurnsOneAdIntoANativeInfoOrReportsTheFailure() {
        final List<FotoNativeInfo> loaded = new ArrayList<>();
        final List<FotoNativeAd.NativeType> failed = new ArrayList<>();
        Base3Ad.Base3AdListener listener = new Base3Ad.Base3AdListener() {
            public void onAdLoaded(FotoNativeInfo info, FotoNativeAd.NativeType type) { loaded.add(info); }
            public void onAdError(int code, FotoNativeAd.NativeType type) { failed.add(type); }
            public void onAdClicked(FotoNativeAd.NativeType type) { }
        };
        List<Base3Ad> ads = new ArrayList<>();
        for (FotoNativeAd.NativeType type : FotoNativeAd.NativeType.values()) {
            Base3Ad ad = Base3Ad.init(type);
            ads.add(ad);
            ad.setAdListener(listener);
            ad.request(app, "unit-1");
        }
        idle();
        // Nothing is counted before idle, so the results come back through the main looper rather
        // than inside request.
        assertEquals(5, loaded.size());
        for (int i = 0; i < 5; i++) {
            assertSame(ads.get(i), loaded.get(i).nativeData);
            assertFalse(loaded.get(i).title.isEmpty());
            assertTrue(loaded.get(i).imageUrl.startsWith("android.resource://"));
        }

        System.setProperty("standin.ads.fail", "all");
        for (Base3Ad ad : ads) {
            ad.request(app, "unit-1");
        }
        idle();
        assertEquals(5, failed.size());
    }

    @Test
    public void builtInBannerPlacementKeepsItsNetworksUnderAdConfig() throws Exception {
        // The local database must be set up before getAdConfigByPos can read a placement from it.
        YTLocalDB.initLocalDB(app);
        JSONObject banner = new JSONObject(YTLocalDB.getAdConfigByPos("pos57874f1d1f0d8").adConfig);
        // Each network's settings sit nested under adConfig, and an api section must sit beside
        // it.
        assertEquals(100, banner.getJSONObject("adConfig").getJSONObject("du").getInt("level"));
        assertTrue(banner.has("api"));
    }

    /**
     * Collects the walls and counts the failures that a single loadAd call reports.
     */
    private static class Launch implements AbroadLaunchBase.LaunchListener {
        final List<FotoNativeBaseWall> walls = new ArrayList<>();
        int failures;

        public void onAdLoaded(FotoNativeBaseWall wall, int provider) { walls.add(wall); }
        public void onAdFailed() { failures++; }
    }

    /**
     * Checks the launch-ad cache. The first call loads a wall with a title and an image and stores
     * loadTime. A second call soon after gets the same wall at once, and its refresh does not call
     * back again. With every network failing, the kept wall still answers and onAdFailed is never
     * called.
     */
    @Test
    public void launchAdArrivesWithTitleAndImageAndIsCachedForTheNextLaunch() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AbroadNativeLaunch launch = new AbroadNativeLaunch();
        Launch first = new Launch();
        launch.loadAd(activity, null, first);
        idle();
        assertEquals(1, first.walls.size());
        FotoNativeBaseWall wall = first.walls.get(0);
        assertFalse(text(wall, R.id.ad_title).isEmpty());
        assertNotNull(((ImageView) wall.findViewById(R.id.ad_image)).getDrawable());
        // loadTime is stored on a successful load; the next two calls depend on it being recent.
        assertTrue(app.getSharedPreferences("sdkLaunchAd", Context.MODE_PRIVATE).getLong("loadTime", 0) > 0);

        // Within three hours the kept wall comes at once, and the fresh one only refreshes it.
        Launch second = new Launch();
        launch.loadAd(activity, null, second);
        // Asserted before idle, so the kept wall is handed over synchronously.
        assertEquals(1, second.walls.size());
        assertSame(wall, second.walls.get(0));
        idle();
        // Still one after idle: the background refresh does not call the listener a second time.
        assertEquals(1, second.walls.size());

        // A failed refresh leaves the kept wall as the answer.
        System.setProperty("standin.ads.fail", "all");
        Launch third = new Launch();
        launch.loadAd(activity, null, third);
        idle();
        assertEquals(1, third.walls.size());
        // A failed refresh must not be reported when a kept wall has already answered.
        assertEquals(0, third.failures);
    }

    @Test
    public void launchAdFailsWhenEveryNetworkFails() {
        System.setProperty("standin.ads.fail", "all");
        // A loadTime of 0 makes any kept wall too old, so loadAd must ask the networks. They all
        // fail, which gives exactly one onAdFailed.
        app.getSharedPreferences("sdkLaunchAd", Context.MODE_PRIVATE).edit().putLong("loadTime", 0).commit();
        Launch listener = new Launch();
        new AbroadNativeLaunch().loadAd(Robolectric.setupActivity(Activity.class), null, listener);
        idle();
        assertEquals(0, listener.walls.size());
        assertEquals(1, listener.failures);
    }

    @Test
    public void enteringTheAppShowsTheLaunchAdInTheEnterInterstitialWhichCloses() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The onStop checks followed by an onStart act as leaving and re-entering the app, and
        // that entry starts the enter interstitial checked below.
        for (int i = 0; i < 20; i++) {
            ApplicationState.checkAppStateAfterOnStop(activity);
        }
        // Clearing sdkLaunchAd removes the launch-ad timestamps, so no earlier load or show holds
        // this entry back.
        app.getSharedPreferences("sdkLaunchAd", Context.MODE_PRIVATE).edit().clear().commit();
        ApplicationState.checkAppStateAfterOnStart(activity);
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FotoEnterIntersActivity.class.getName(), started.getComponent().getClassName());
        // Read before the interstitial starts, to prove that it shows this same view object.
        FotoNativeBaseWall wall = FotoAdFactory.enterIntersAdView;

        ActivityController<FotoEnterIntersActivity> controller = Robolectric.buildActivity(FotoEnterIntersActivity.class, started).setup();
        FotoEnterIntersActivity inters = controller.get();
        FrameLayout container = (FrameLayout) inters.findViewById(R.id.ad_container);
        assertSame(wall, container.getChildAt(0));
        inters.findViewById(R.id.dlg_close_img).performClick();
        assertTrue(inters.isFinishing());
        controller.destroy();
        // Destroying the interstitial clears the static view reference.
        assertNull(FotoAdFactory.enterIntersAdView);

        // A later entry, once the spacing has passed, shows a working launch ad.
        app.getSharedPreferences("sdkLaunchAd", Context.MODE_PRIVATE).edit().putLong("showTime", 0).commit();
        ApplicationState.checkAppStateAfterOnStop(activity);
        ApplicationState.checkAppStateAfterOnStart(activity);
        idle();
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FotoEnterIntersActivity again = Robolectric.buildActivity(FotoEnterIntersActivity.class, started).setup().get();
        View shown = ((FrameLayout) again.findViewById(R.id.ad_container)).getChildAt(0);
        // The clickable view is the ad image's parent; performClick returns true only if a click
        // listener ran.
        assertTrue(((View) shown.findViewById(R.id.ad_image).getParent()).performClick());
    }

    @Test
    public void backClosesTheInterstitialOnlyWithinTheConfiguredRate() {
        // With enterBackRate -1, back leaves the interstitial open; with 100, back finishes it.
        setConfig("{\"enterBackRate\":-1}");
        FotoEnterIntersActivity kept = Robolectric.setupActivity(FotoEnterIntersActivity.class);
        kept.onBackPressed();
        assertFalse(kept.isFinishing());

        setConfig("{\"enterBackRate\":100}");
        FotoEnterIntersActivity closed = Robolectric.setupActivity(FotoEnterIntersActivity.class);
        closed.onBackPressed();
        assertTrue(closed.isFinishing());
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), draining the main looper each round so work
     * posted from other threads gets applied. It returns quietly on timeout, so the caller's own
     * assertion reports the failure.
     */
    private static void waitFor(View view, int id, String expected) throws InterruptedException {
        for (int i = 0; i < 200 && !expected.equals(text(view, id)); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void savingDialogCountsToSavedAndShowsThePreloadedAd() throws Exception {
        // The application's onCreate asked for the saving dialog's ad.
        idle();
        // This is filled once the onCreate ad request has been drained by the idle call above.
        assertNotNull(FotoAdFactory.savingDlgAdView);
        Activity activity = Robolectric.setupActivity(Activity.class);
        SavingAdDialog dialog = new SavingAdDialog.Builder(activity).create();
        // The dialog gets a main-looper handler so its count steps run when the test drains or
        // polls the looper.
        dialog.setHandler(new Handler(Looper.getMainLooper()));
        dialog.show();
        View root = dialog.getWindow().getDecorView();
        waitFor(root, R.id.saving_state, "Saved");
        assertEquals("Saved", text(root, R.id.saving_state));
        assertEquals(View.VISIBLE, root.findViewById(R.id.saving_ok_img).getVisibility());
        // The dialog shows the ad view that was loaded in advance, not a newly loaded one.
        assertSame(FotoAdFactory.savingDlgAdView, ((ViewGroup) root.findViewById(R.id.adcontainer)).getChildAt(0));
        root.findViewById(R.id.dlg_close_img).performClick();
        assertFalse(dialog.isShowing());

        // A save that fails before the count ends shows Failed at its end and stays up.
        SavingAdDialog failed = new SavingAdDialog.Builder(activity).create();
        failed.setHandler(new Handler(Looper.getMainLooper()));
        failed.show();
        // Set right after show, while the count is still running.
        failed.setState(SavingAdDialog.STATE.FAILED);
        root = failed.getWindow().getDecorView();
        waitFor(root, R.id.saving_state, "Failed");
        // One more second after Failed appears shows it is final: the text stays and the dialog
        // stays open.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("Failed", text(root, R.id.saving_state));
        assertEquals(View.GONE, root.findViewById(R.id.saving_progress).getVisibility());
        assertTrue(failed.isShowing());
    }

    @Test
    public void filterDialogLoadsItsAdReachesUseAndCallsBack() throws Exception {
        // An array so the anonymous listener can change it.
        final boolean[] used = {false};
        Activity activity = Robolectric.setupActivity(Activity.class);
        FilterDownloadingDialog dialog = new FilterDownloadingDialog.Builder(activity)
                .setListener(new FilterDownloadingDialog.UseListener() {
                    public void onUse() { used[0] = true; }
                }).create();
        dialog.setHandler(new Handler(Looper.getMainLooper()));
        dialog.show();
        idle();
        View root = dialog.getWindow().getDecorView();
        // After idle the ad container holds exactly one view, the dialog's own loaded ad.
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.adcontainer)).getChildCount());
        View use = root.findViewById(R.id.filter_use);
        // Same polling as waitFor, but it waits for the use button to become visible.
        for (int i = 0; i < 200 && use.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(View.VISIBLE, use.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.filter_progress_bar).getVisibility());
        use.performClick();
        assertTrue(used[0]);
    }

    @Test
    public void tipViewCentresItsBalloonOverThePointAndSitsAboveIt() {
        com.brinedor.addlg.PrismaRootFuncTipView tip = new com.brinedor.addlg.PrismaRootFuncTipView(app);
        tip.setTipImage(R.drawable.standin_ad_icon);
        tip.setTipPos(300, 400);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tip.findViewById(R.id.tipcontainer).getLayoutParams();
        // The margins put the balloon's horizontal centre on x 300 and its bottom edge on y 400,
        // worked out from the layout's own width and height.
        assertEquals(300 - lp.width / 2, lp.leftMargin);
        assertEquals(400 - lp.height, lp.topMargin);
        assertNotNull(((ImageView) tip.findViewById(R.id.tipimageview)).getDrawable());
    }
}
