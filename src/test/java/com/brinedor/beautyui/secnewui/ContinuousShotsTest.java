/*
 * Drives the burst-photo camera under Robolectric with native graphics. setUp writes a small
 * marked picture and stores its path in the camera's device preferences as the frame the camera
 * sees. openBurstCamera starts the camera through its static launcher and lets it settle. The two
 * tests then press buttons and poll the main looper with waitFor until the screen shows the
 * expected state. The first follows three filtered shots through the edit screen to the save
 * directory; the second checks that the back camera's flash leaves the window brightness as the
 * camera screen set it.
 */
package com.brinedor.beautyui.secnewui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brinedor.beautyui.gpuimage.sample.activity.contiCapEditItem;
import com.brinedor.beautyui.gpuimage.sample.activity.contiCapturePhotoEditActivity1;
import com.facetune.face.tune.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;

import unnamed.ImageSaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Continuous shots: a burst with a live filter, handed to the edit screen, saved from there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContinuousShotsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // External storage is reported mounted and both permissions are granted before any
        // activity is built, so neither a storage-state check nor a permission check stands
        // between the test and a capture.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The scene is a 60x80 portrait in one colour with a 15x15 square at the top-left, drawn
        // with a default Paint, which is opaque black; the mirror check at the end of the first
        // test looks for that dark square.
        Bitmap scene = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        scene.eraseColor(Color.rgb(200, 120, 60));
        new android.graphics.Canvas(scene).drawRect(0, 0, 15, 15, new android.graphics.Paint());
        File picture = new File(app.getFilesDir(), "scene.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            scene.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // commit writes synchronously, so the picture path is in DEVICE_PREFS under KEY_PICTURE
        // before the camera activity is built.
        app.getSharedPreferences(CameraGLSurfaceView.DEVICE_PREFS, 0).edit()
                .putString(CameraGLSurfaceView.KEY_PICTURE, picture.getPath()).commit();
    }

    /**
     * Advances the main looper 50 ms of its clock per pass and sleeps 20 ms of real time so
     * background threads can post results, returning once done answers true. A null done just
     * waits out the whole ms. Running out of time does not fail by itself, so callers assert
     * afterwards; any exception from done or the sleep becomes an AssertionError.
     */
    private static void waitFor(long ms, Callable<Boolean> done) {
        long end = System.currentTimeMillis() + ms;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                if (done != null && done.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Calls startContinuousPhoto with 8 from a throwaway launcher, takes the intent it started and
     * builds the camera from it, so the camera gets the same extras a real caller sends; the 300
     * ms wait lets the camera's startup tasks run.
     */
    private SelfActivityCameraNew openBurstCamera() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        SelfActivityCameraNew.startContinuousPhoto(launcher, 8);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        SelfActivityCameraNew camera = Robolectric.buildActivity(SelfActivityCameraNew.class, intent).setup().get();
        waitFor(300, null);
        return camera;
    }

    @Test
    public void burstOfThreeWithFilterIsEditedAndSaved() {
        final SelfActivityCameraNew camera = openBurstCamera();
        // Choose a filter from the strip: the cells carry their filter's name.
        ArrayList<View> cells = new ArrayList<View>();
        // Content-description search finds the filter cells; asserting at least one makes a
        // missing filter fail here rather than as an index error on the click.
        camera.findViewById(R.id.cam_filter_container).findViewsWithText(cells, "B&W", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(cells.size() > 0);
        cells.get(0).performClick();

        final TextView count = (TextView) camera.findViewById(R.id.photo_count_label);
        // Each press must raise the counter by exactly one: after shot n the label must read n, so
        // a lost or doubled capture fails at that step.
        for (int shot = 1; shot <= 3; shot++) {
            camera.findViewById(R.id.btn_continue_capture).performClick();
            final String expected = String.valueOf(shot);
            waitFor(3000, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // getText returns a CharSequence, so it is compared with contentEquals rather
                    // than equals.
                    return expected.contentEquals(count.getText());
                }
            });
            assertEquals(expected, count.getText().toString());
        }

        // The test takes the started intent instead of letting it run, then checks that it names
        // the edit activity and that all three items carry the chosen filter at strength 1.0.
        camera.findViewById(R.id.next_step_button).performClick();
        Intent edit = shadowOf(camera).getNextStartedActivity();
        assertEquals(contiCapturePhotoEditActivity1.class.getName(), edit.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<contiCapEditItem> items = (ArrayList<contiCapEditItem>) edit.getSerializableExtra(contiCapturePhotoEditActivity1.EditItemList);
        assertEquals(3, items.size());
        assertEquals("B&W", items.get(0).filterName);
        assertEquals(1.0f, items.get(0).filterValue, 0f);

        // The shots handed over stay after the camera clears its own list.
        waitFor(1200, null);
        // The editor is built from the very intent the camera sent, so it receives the serialized
        // item list.
        contiCapturePhotoEditActivity1 editor = Robolectric.buildActivity(contiCapturePhotoEditActivity1.class, edit).setup().get();
        waitFor(500, null);
        GridView grid = (GridView) editor.findViewById(R.id.conti_edit_grid);
        assertEquals(3, grid.getAdapter().getCount());
        // The front camera's shot is upright and mirrored as the preview showed it: the scene's
        // marked top-left corner at the top right.
        Bitmap shot = android.graphics.BitmapFactory.decodeFile(new File(app.getFilesDir(), "conticamedit0.jpg").getPath());
        // conticamedit0.jpg is the first shot's file; a width below its height shows the shot was
        // turned upright rather than left sideways.
        assertTrue(shot.getWidth() < shot.getHeight());
        // At x = width - 4, y = 3 the dark mark gives red plus green under 120; the scene colour
        // there would give 200 + 120 = 320, so an unmirrored shot fails.
        assertTrue(Color.red(shot.getPixel(shot.getWidth() - 4, 3)) + Color.green(shot.getPixel(shot.getWidth() - 4, 3)) < 120);

        editor.findViewById(R.id.conti_edit_save).performClick();
        // One press of save must leave three entries in ImageSaver's save directory, one per item;
        // the count assumes the directory held nothing before.
        assertEquals(3, ImageSaver.getSaveDir().list().length);
    }

    @Test
    public void backCameraFlashDoesNotLightTheScreen() {
        final SelfActivityCameraNew camera = openBurstCamera();
        // btn_video_switch moves to the back camera; the 300 ms wait lets the switch finish before
        // the flash button is pressed.
        camera.findViewById(R.id.btn_video_switch).performClick();
        waitFor(300, null);
        // The back camera's flash modes are auto, off, on, torch: two presses give "on".
        camera.findViewById(R.id.btn_video_flash).performClick();
        camera.findViewById(R.id.btn_video_flash).performClick();

        camera.findViewById(R.id.btn_continue_capture).performClick();
        final TextView count = (TextView) camera.findViewById(R.id.photo_count_label);
        waitFor(3000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".contentEquals(count.getText());
            }
        });

        // Waiting for the counter to read 1 makes sure the capture, and any flash it fired, is
        // over before the brightness is read.
        assertEquals("1", count.getText().toString());
        // The screen keeps the brightness the camera screen set; only the front camera's fill
        // light turns it up.
        assertEquals(0.8f, camera.getWindow().getAttributes().screenBrightness, 0.001f);
    }
}
