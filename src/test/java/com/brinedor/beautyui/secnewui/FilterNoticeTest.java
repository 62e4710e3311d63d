/*
 * Exercises the filter-downloading notice that the camera screen's second tab opens. setUp writes
 * a flat scene, sets it as the camera's picture, resets the shared filter manager and builds the
 * camera; helpers switch tabs, wait for the notice's bar to reach 100 and search the filter strip
 * by content description. One test presses Use and expects the new filters in the strip, their
 * prefs cleared, the preview switched and no notice on the next visit. The other closes the notice
 * and expects the filters still hidden and a fresh notice on return.
 */
package com.brinedor.beautyui.secnewui;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.brinedor.addlg.FilterDownloadingDialog;
import com.facetune.face.tune.R;
import com.obrora.activity.library.view.NumberProgressBar;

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
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;

import unnamed.CameraFilterManager;
import unnamed.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New built-in filters are held back until the filter-downloading notice on the camera's Filter tab lets them in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterNoticeTest {

    private Application app;
    private SelfActivityCameraNew camera;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = new File(app.getFilesDir(), "seen_by_camera.jpg");
        Bitmap scene = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        scene.eraseColor(Color.rgb(200, 120, 90));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            scene.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        app.getSharedPreferences(CameraGLSurfaceView.DEVICE_PREFS, Context.MODE_PRIVATE).edit()
                .putString(CameraGLSurfaceView.KEY_PICTURE, picture.getAbsolutePath()).commit();
        // CameraFilterManager is a singleton that outlives each test, so it is reset before the
        // camera is built; otherwise filters let in by one test would already be in the strip in
        // the next.
        CameraFilterManager.getInstance().reset();
        camera = Robolectric.buildActivity(SelfActivityCameraNew.class, new Intent(app, SelfActivityCameraNew.class)).setup().get();
        idle();
    }

    private void idle() {
        // idle runs only the tasks already due on the main looper and moves no clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tabs are the children of tab_group_list in order; the tests press index 1 to open the notice
     * and index 0 to leave it.
     */
    private void tab(int index) {
        ((LinearLayout) camera.findViewById(R.id.tab_group_list)).getChildAt(index).performClick();
        idle();
    }

    /** The dialog counts on its own timer thread; the main looper runs its steps until it reaches 100 %. */
    private FilterDownloadingDialog noticeDoneDownloading() throws InterruptedException {
        // getLatestDialog answers the last dialog shown anywhere, so this must run right after the
        // tab press that opens the notice.
        FilterDownloadingDialog dialog = (FilterDownloadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View use = dialog.findViewById(R.id.filter_use);
        // Polls up to 300 times at 50 ms, about 15 s, until Use appears; each pass sleeps so the
        // timer thread can post its next step and then idles the looper to run it.
        for (int i = 0; i < 300 && use.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        // A visible Use button is not enough: the progress bar must also read exactly 100.
        assertEquals(100, ((NumberProgressBar) dialog.findViewById(R.id.filter_progress_bar)).getProgress());
        return dialog;
    }

    private boolean stripShows(String name) {
        ArrayList<View> cells = new ArrayList<View>();
        // Filter cells are matched by content description, not by visible text; a name counts as
        // shown when any view under filter_list carries it.
        camera.findViewById(R.id.filter_list).findViewsWithText(cells, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return !cells.isEmpty();
    }

    @Test
    public void useLetsTheNewFiltersIntoTheStrip() throws Exception {
        String hk = app.getString(R.string.hk);
        // The hk filter must be missing from the strip before the notice is used.
        assertFalse(stripShows(hk));
        tab(1);
        FilterDownloadingDialog dialog = noticeDoneDownloading();
        dialog.findViewById(R.id.filter_use).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertTrue(stripShows(hk));
        assertTrue(stripShows(app.getString(R.string.tokyo)));
        // After Use, the hk + "_isNew" pref reads false even with true as the default, and the
        // BeautyFilterNoti map is empty.
        assertFalse(PrefsHelper.getBoolean(hk + "_isNew", app, true));
        assertTrue(PrefsHelper.getMap("BeautyFilterNoti", app).isEmpty());
        // The preview surface must now run the filter type the manager gives for hk, so Use also
        // applies that filter.
        assertEquals(CameraFilterManager.getInstance().findFilterByName(hk).filterType,
                ((BeautyCameraGLSurfaceView) camera.findViewById(R.id.cameraPreview_surfaceView)).getFilterType());

        // Leaving the tab and coming back opens no new notice: the latest dialog is still the
        // dismissed one.
        tab(0);
        tab(1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void closedWithoutUseTheyStayHeldBackAndTheNoticeReturns() throws Exception {
        String tokyo = app.getString(R.string.tokyo);
        tab(1);
        FilterDownloadingDialog dialog = noticeDoneDownloading();
        // Closing with dlg_close_img instead of Use dismisses the notice but keeps tokyo out of
        // the strip and still listed in the BeautyFilterNoti map.
        dialog.findViewById(R.id.dlg_close_img).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertFalse(stripShows(tokyo));
        assertTrue(PrefsHelper.getMap("BeautyFilterNoti", app).containsKey(tokyo));

        tab(0);
        tab(1);
        FilterDownloadingDialog again = (FilterDownloadingDialog) ShadowDialog.getLatestDialog();
        // assertNotSame proves a new dialog was shown rather than the closed one reopened; it is
        // dismissed so it does not stay open into later tests.
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        again.dismiss();
    }
}
