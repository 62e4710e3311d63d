/*
 * Robolectric tests that drive SelfActivityCameraNew through its preview, shutter, timer, tap
 * capture, flash, camera switch, settings, filter tab, gallery pick and launches from other apps.
 * Before each test, setUp draws a 300 by 400 scene with a green square in its top-left corner,
 * saves it as a JPEG, and stores its path under KEY_PICTURE in the device preferences; the tests
 * expect the preview to open that picture. Each test starts the activity, clicks its views, idles
 * the main looper, and checks started intents, saved preferences and preview state. nextStarted
 * polls for the next screen because saving runs off the main thread, and markedAt finds which
 * corner holds the mark to tell mirrored shots apart.
 */
package com.brinedor.beautyui.secnewui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinedor.beautyui.newui.MNewFotoBeautyActivity;
import com.brinedor.beautyui.secnewui.makeup.MakeUpCrazyCrossDress.MCrazyCrossBeautyActivity;
import com.brinedor.beautyui.secnewui.filter.CameraFilterItem;
import com.facetune.face.tune.R;
import com.wantu.activity.photoselector.SinglePhotoSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;

import unnamed.CameraFilterManager;
import unnamed.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera screen as the app starts it: preview, shutter, timer, flash, switch, settings, tabs, filters, gallery, outside callers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScreenTest {

    private Application app;
    /**
     * Set by each start call and read by the helpers, so the helpers act on the screen started
     * most recently.
     */
    private SelfActivityCameraNew camera;
    /** The scene's top-left corner is marked green. */
    private static final android.graphics.Paint MARK = new android.graphics.Paint();

    static {
        MARK.setColor(Color.GREEN);
    }

    /** The mark is at the top left, or at the top right where a selfie is mirrored. */
    private static boolean markedAt(Bitmap picture, boolean right) {
        int pixel = picture.getPixel(right ? picture.getWidth() - 5 : 5, 5);
        return Color.green(pixel) > 200 && Color.red(pixel) < 100;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Mounted external storage and the audio permission are set up along with the camera and
        // storage permissions before any test starts the screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        File picture = new File(app.getFilesDir(), "seen_by_camera.jpg");
        Bitmap scene = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        scene.eraseColor(Color.rgb(200, 120, 90));
        // The mark is a 40 by 40 square, so a sample five pixels in from a corner lies well inside
        // it.
        new android.graphics.Canvas(scene).drawRect(0, 0, 40, 40, MARK);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            scene.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // commit writes the preference at once, so the path is stored before the activity starts
        // and reads it.
        app.getSharedPreferences(CameraGLSurfaceView.DEVICE_PREFS, Context.MODE_PRIVATE).edit()
                .putString(CameraGLSurfaceView.KEY_PICTURE, picture.getAbsolutePath()).commit();
    }

    private SelfActivityCameraNew start(Intent intent) {
        // setup takes the activity to resumed, and the idle runs what it posted during start-up.
        camera = Robolectric.buildActivity(SelfActivityCameraNew.class, intent).setup().get();
        idle();
        return camera;
    }

    private SelfActivityCameraNew start() {
        // The query checks that the launcher entry resolves first to the camera activity, so these
        // tests start the screen the app itself opens.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(SelfActivityCameraNew.class.getName(),
                app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);
        return start(new Intent(app, SelfActivityCameraNew.class));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BeautyCameraGLSurfaceView preview() {
        return (BeautyCameraGLSurfaceView) camera.findViewById(R.id.cameraPreview_surfaceView);
    }

    private void click(int id) {
        camera.findViewById(id).performClick();
        idle();
    }

    /** Runs the main looper until the camera starts another screen (the save runs off the main thread). */
    private Intent nextStarted() throws InterruptedException {
        // Up to 100 rounds at 50 ms, about five seconds. peek leaves the intent in the queue until
        // one is there, then get takes it. null is returned when nothing starts, and callers
        // assert on that.
        for (int i = 0; i < 100; i++) {
            idle();
            Intent next = shadowOf(camera).peekNextStartedActivity();
            if (next != null) {
                return shadowOf(camera).getNextStartedActivity();
            }
            Thread.sleep(50);
        }
        return null;
    }

    private void assertEditorGotTheShot(Intent editor) {
        assertNotNull(editor);
        assertEquals(MNewFotoBeautyActivity.class.getName(), editor.getComponent().getClassName());
        // The image path extra is parsed as a Uri, and the file at its path must be non-empty. The
        // action type must be 11.
        Uri shot = Uri.parse(editor.getStringExtra(MNewFotoBeautyActivity.ImagePath));
        assertTrue(new File(shot.getPath()).length() > 0);
        assertEquals(11, editor.getIntExtra(MNewFotoBeautyActivity.ActionType, 0));
    }

    @Test
    public void startOpensThePreviewOfThePicture() {
        start();
        BeautyCameraGLSurfaceView preview = preview();
        assertNotNull(preview.getCamera());
        // The 300 by 400 picture is expected to give a preview width of 400 and height of 300, the
        // picture's height and width swapped.
        assertEquals(400, preview.getPreviewWidth());
        assertEquals(300, preview.getPreviewHeight());
        assertFalse(camera.isFinishing());
    }

    @Test
    public void shutterSavesTheShotAndOpensTheEditor() throws Exception {
        start();
        click(R.id.btn_selfie_capture);
        Intent editor = nextStarted();
        assertEditorGotTheShot(editor);
        // A shutter shot reports 1 as the ActionFrom extra, where a gallery pick reports 2.
        assertEquals(1, editor.getIntExtra(MNewFotoBeautyActivity.ActionFrom, 0));
        // The front camera's shot shows upright in the editor, mirrored as a selfie.
        Bitmap shown = Robolectric.buildActivity(MNewFotoBeautyActivity.class, editor).setup().get().loadBitmap();
        // A width of 300 equals the scene's width, so the picture is the right way up, and the
        // mark at the top right shows it is mirrored.
        assertEquals(300, shown.getWidth());
        assertTrue(markedAt(shown, true));
    }

    @Test
    public void timerShootsAfterThreeSeconds() throws Exception {
        PrefsHelper.putBoolean(PrefsHelper.KEY_DELAY_CAPTURE, app, true);
        start();
        click(R.id.btn_selfie_capture);
        // After two seconds nothing has started; one more second lets the shot run, so the capture
        // must fire between the second and the third second.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNull(shadowOf(camera).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEditorGotTheShot(nextStarted());
    }

    @Test
    public void tapOnThePreviewShootsWhenSet() throws Exception {
        PrefsHelper.putBoolean(PrefsHelper.KEY_SCREEN_CAPTURE, app, true);
        start();
        View preview = preview();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap, which with screen capture
        // on is expected to shoot.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEditorGotTheShot(nextStarted());
    }

    @Test
    public void flashCyclesItsIcons() {
        start();
        ImageView flash = (ImageView) camera.findViewById(R.id.btn_selfie_flash);
        // The icon is identified by the resource it was created from. It starts at auto, and
        // clicks move it to off and then to on.
        assertEquals(R.drawable.btn_flash_auto, shadowOf(flash.getDrawable()).getCreatedFromResId());
        click(R.id.btn_selfie_flash);
        assertEquals(R.drawable.btn_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        click(R.id.btn_selfie_flash);
        assertEquals(R.drawable.btn_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void switchChangesTheCamera() {
        start();
        assertTrue(preview().isFrontFacing());
        click(R.id.btn_selfie_switch);
        assertFalse(preview().isFrontFacing());
        // After switching to the back camera, view_switchcam_use is expected to be hidden.
        assertEquals(View.GONE, camera.findViewById(R.id.view_switchcam_use).getVisibility());
    }

    @Test
    public void correctShowsTheCamerasPictureUpright() {
        start();
        click(R.id.btn_selfie_setting);
        ShadowDialog.getLatestDialog().findViewById(R.id.setting_correct).performClick();
        android.app.Dialog correct = ShadowDialog.getLatestDialog();
        // Confirming the correct dialog must show the camera's picture with the mark at the top
        // right, the same mirrored view as a captured selfie.
        correct.findViewById(R.id.correct_ok).performClick();
        idle();
        ImageView picture = (ImageView) correct.findViewById(R.id.correct_picture);
        assertTrue(markedAt(((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap(), true));
    }

    @Test
    public void settingsTogglesAreKept() {
        start();
        click(R.id.btn_selfie_setting);
        CheckBox delay = (CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.setting_delay);
        assertFalse(delay.isChecked());
        delay.performClick();
        // The checkbox writes the delay preference as soon as it is clicked, and a new camera
        // screen shows it checked again.
        assertTrue(PrefsHelper.getBoolean(PrefsHelper.KEY_DELAY_CAPTURE, app, false));

        camera.finish();
        start();
        click(R.id.btn_selfie_setting);
        assertTrue(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.setting_delay)).isChecked());
    }

    @Test
    public void filterTabAndALiveFilterChangeThePreview() {
        start();
        LinearLayout tabs = (LinearLayout) camera.findViewById(R.id.tab_group_list);
        tabs.getChildAt(1).performClick();
        idle();
        // Choosing the second tab stores "Filter" as the tab group preference.
        assertEquals("Filter", PrefsHelper.getString(PrefsHelper.KEY_TAB_GROUP, app, null));

        LinearLayout strip = (LinearLayout) camera.findViewById(R.id.filter_list);
        View cell = strip.getChildAt(2);
        // The filter is looked up by the cell's content description, so the strip's descriptions
        // must match the manager's filter names.
        CameraFilterItem pink = CameraFilterManager.getInstance().findFilterByName(cell.getContentDescription().toString());
        cell.performClick();
        idle();
        assertEquals(pink.filterType, preview().getFilterType());
        assertEquals(pink.filterName, PrefsHelper.getString(PrefsHelper.KEY_FILTER_NAME, app, null));
        // Clicking the selected cell again is expected to bring up the level bar. Its screen
        // position must fall below the bottom of the top container and end above the strip's top.
        cell.performClick();
        idle();
        int[] bar = new int[2], top = new int[2], cells = new int[2];
        camera.findViewById(R.id.filter_level_bar).getLocationOnScreen(bar);
        camera.findViewById(R.id.selfie_top_container).getLocationOnScreen(top);
        strip.getLocationOnScreen(cells);
        assertTrue(bar[1] >= top[1] + camera.findViewById(R.id.selfie_top_container).getHeight()
                && bar[1] + camera.findViewById(R.id.filter_level_bar).getHeight() <= cells[1]);

        // Going back to the first tab must clear the preview's filter type.
        tabs.getChildAt(0).performClick();
        idle();
        assertNull(preview().getFilterType());
    }

    @Test
    public void galleryPickGoesToTheEditor() throws Exception {
        start();
        click(R.id.btn_selfie_library);
        // The library button must start the photo selector for a result; the picked Uri is fed
        // back as that result.
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(SinglePhotoSelectorActivity.class.getName(), pick.getComponent().getClassName());
        Uri picked = Uri.parse("file:///sdcard/Pictures/holiday.jpg");
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent editor = nextStarted();
        // The editor gets the picked Uri unchanged as its image path, with ActionFrom 2.
        assertEquals(picked.toString(), editor.getStringExtra(MNewFotoBeautyActivity.ImagePath));
        assertEquals(2, editor.getIntExtra(MNewFotoBeautyActivity.ActionFrom, 0));
    }

    @Test
    public void anotherAppGetsTheEditedPictureBack() throws Exception {
        // An image capture intent from another app names an output file, which the editor must
        // receive in its OutputFile extra.
        Uri output = Uri.fromFile(new File(app.getCacheDir(), "for_caller.jpg"));
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).setClass(app, SelfActivityCameraNew.class)
                .putExtra(MediaStore.EXTRA_OUTPUT, output));
        click(R.id.btn_selfie_capture);
        idle();
        Intent editor = null;
        // The editor is started for a result here, so the loop polls the for-result queue the same
        // way nextStarted does and expects request code 1244.
        for (int i = 0; i < 100 && editor == null; i++) {
            idle();
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(camera).getNextStartedActivityForResult();
            if (started != null) {
                editor = started.intent;
                assertEquals(1244, started.requestCode);
            } else {
                Thread.sleep(50);
            }
        }
        assertNotNull(editor);
        assertEquals(output.toString(), editor.getStringExtra(MNewFotoBeautyActivity.OutputFile));
        // When the editor returns RESULT_OK with BackMainFlag set, the camera must pass RESULT_OK
        // back to its caller and finish.
        shadowOf(camera).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra(MNewFotoBeautyActivity.BackMainFlag, true));
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void galleryPickInLookModeOpensOnlyTheLookScreen() throws Exception {
        start(new Intent(app, SelfActivityCameraNew.class).putExtra("isCrazy", true).putExtra("CrazyCrossName", "Pink"));
        click(R.id.btn_selfie_library);
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        // The selector's intent is cleared from the queue, so the next started activity is the one
        // caused by the result.
        shadowOf(camera).clearNextStartedActivities();
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.jpg")));
        idle();
        Intent look = shadowOf(camera).getNextStartedActivity();
        // In this mode the pick must open the look screen with the picked Uri, not the editor, and
        // exactly one screen must start.
        assertNotEquals(MNewFotoBeautyActivity.class.getName(), look.getComponent().getClassName());
        assertEquals("file:///sdcard/a.jpg", look.getStringExtra(MCrazyCrossBeautyActivity.EXTRA_SELECTED_IMAGE_URI));
        assertNull(shadowOf(camera).getNextStartedActivity());
    }

    @Test
    public void cameraThatWillNotOpenSendsTheUserToTheAppSettings() {
        // Clearing the device preferences removes the picture path, so the camera is expected to
        // fail to open and show a dialog.
        app.getSharedPreferences(CameraGLSurfaceView.DEVICE_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        start();
        android.app.AlertDialog failed = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(failed);
        // The dialog's positive button must open the app's details settings and finish the camera
        // screen.
        failed.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(camera).getNextStartedActivity().getAction());
        assertTrue(camera.isFinishing());
    }
}
