/*
 * Robolectric tests of the camera filter list held by the CameraFilterManager singleton: the
 * built-in items, saving and reloading that list, the manage screen opened from the camera's
 * filter strip, how that screen merges saved slots, and the one-time copy of makeup assets.
 * freshManager resets the singleton before each test, so the next getInstance builds its list
 * again, and after saveFilters it builds it from what was saved. Screen tests record their
 * activity controllers in started so closeScreens can tear them down. The helpers names and
 * stripNames turn the manager's items and the strip's cells into name lists that assertEquals can
 * compare by content and order.
 */
package com.brinedor.beautyui.newui;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.beautyui.secnewui.filter.CameraFilterItem;
import com.brinedor.beautyui.secnewui.SelfActivityCameraNew;
import com.facetune.face.tune.R;
import com.instabeauty.application.InstaBeautyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import unnamed.AssetCopier;
import unnamed.CameraFilterManager;
import unnamed.IconLoader;
import unnamed.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    /**
     * Without this reset, a list reordered or hidden by an earlier test would still be in the
     * singleton and change what later tests see.
     */
    @Before
    public void freshManager() {
        CameraFilterManager.getInstance().reset();
    }

    /**
     * Keeps list order, so two lists are equal only when they hold the same names in the same
     * order.
     */
    private static ArrayList<String> names(ArrayList<CameraFilterItem> items) {
        ArrayList<String> names = new ArrayList<>();
        for (CameraFilterItem item : items) names.add(item.filterName);
        return names;
    }

    /**
     * The first built-in item must carry the localized Natural name, and every item needs a
     * loadable icon and a filter type.
     */
    @Test
    public void builtInFiltersHaveIconsAndAreFoundByName() {
        CameraFilterManager manager = CameraFilterManager.getInstance();
        String natural = InstaBeautyApplication.context.getString(R.string.Natural);
        assertEquals(natural, manager.filters.get(0).filterName);
        for (CameraFilterItem item : manager.filters) {
            // The icon path is passed as the assertion message, so a failure names the icon that
            // did not load.
            assertNotNull(item.iconPath, IconLoader.load(item.iconPath));
            assertNotNull(item.filterType);
        }
        // Looking up the third item by its upper-cased name must return that same item, so the
        // lookup is expected to ignore case.
        assertEquals(manager.filters.get(2), manager.findFilterByName(manager.filters.get(2).filterName.toUpperCase()));
    }

    @Test
    public void storedListIsReadBackOnTheNextStart() {
        CameraFilterManager manager = CameraFilterManager.getInstance();
        // Removing the last item and inserting it at index 0 rotates the list, e.g. A, B, C, D
        // becomes D, A, B, C, so index 1 is now the old first item, A, and that is the one hidden.
        CameraFilterItem last = manager.filters.remove(manager.filters.size() - 1);
        manager.filters.add(0, last);
        manager.filters.get(1).isNeedShow = false;
        ArrayList<String> saved = names(manager.filters);
        manager.saveFilters();

        // After the reset, getInstance must read the saved order and visibility, and
        // useDefaultFilters false shows the stored list was used instead of the built-in one.
        manager.reset();
        CameraFilterManager restarted = CameraFilterManager.getInstance();
        assertEquals(saved, names(restarted.filters));
        assertFalse(restarted.filters.get(1).isNeedShow);
        assertFalse(restarted.useDefaultFilters);
    }

    /**
     * The event carries metaState 0 and one timestamp for both its down time and event time. After
     * dispatch the main looper is idled so any work the view posted runs before the next event is
     * sent.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * JUnit creates a new test instance for each test, so this list only holds the screens of the
     * running test.
     */
    private final ArrayList<ActivityController<?>> started = new ArrayList<>();

    @After
    public void closeScreens() {
        // Pausing, stopping and destroying each screen keeps one test's camera from staying alive
        // into the next.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
    }

    /**
     * Permissions are granted on the application before setup, so the activity already sees them
     * as granted when it is created. setup drives it to resumed, and the idle lets work it posted
     * run.
     */
    private SelfActivityCameraNew startCamera() {
        InstaBeautyApplication app = InstaBeautyApplication.context;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SelfActivityCameraNew> controller = Robolectric.buildActivity(SelfActivityCameraNew.class,
                new Intent(app, SelfActivityCameraNew.class)).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * The loop stops one short of the child count, so the last child is never read, and cells
     * described as "aditem" are skipped. For children A, aditem, B, X the result is A, B.
     */
    private static ArrayList<String> stripNames(ViewGroup cells) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < cells.getChildCount() - 1; i++) {
            String name = String.valueOf(cells.getChildAt(i).getContentDescription());
            if (!name.equals("aditem")) names.add(name);
        }
        return names;
    }

    @Test
    public void managerOpenedFromTheCameraStripHidesAndReordersAndTheOrderSurvivesARestart() {
        SelfActivityCameraNew camera = startCamera();
        ((ViewGroup) camera.findViewById(R.id.tab_group_list)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup cells = (ViewGroup) camera.findViewById(R.id.filter_list);
        ArrayList<String> before = names(CameraFilterManager.getInstance().filters);
        assertEquals(before, stripNames(cells));

        // The filter in use can't be hidden; the camera finds it again on its next start.
        cells.getChildAt(4).performClick();
        // The item at index 4 is kept so the restart can check that the preview comes back with
        // its filter type.
        CameraFilterItem inUse = CameraFilterManager.getInstance().filters.get(4);

        camera.findViewById(R.id.filter_manage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment manager = null;
        // The manage fragment is found by type among the activity's fragments; if more than one
        // matched, the last one would be used.
        for (Fragment f : camera.getSupportFragmentManager().getFragments()) {
            if (f instanceof FilterManageFragment) manager = f;
        }
        DragListView list = (DragListView) manager.getView().findViewById(R.id.filter_list);
        // The rows show their icons once loaded.
        for (int i = 0; i < 40 && list.getChildAt(0).findViewById(R.id.filter_logo).getBackground() == null; i++) {
            try { Thread.sleep(50); } catch (InterruptedException e) { }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(list.getChildAt(0).findViewById(R.id.filter_logo).getBackground());

        // Drag the fourth row by its handle up to the top.
        View row = list.getChildAt(3);
        View handle = row.findViewById(R.id.drag_image);
        // The down event must land on the drag handle's centre in the fourth row. The moves go one
        // row up, then to the first row's middle, and the finger is lifted there.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_MOVE, x, y - row.getHeight());
        touch(list, MotionEvent.ACTION_MOVE, x, row.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_UP, x, row.getHeight() / 2f);

        // Hide the second row, and try to hide the filter in use.
        list.getChildAt(1).findViewById(R.id.check_select).performClick();
        // The drag moved index 3 to the top, so index 4 still holds the filter selected earlier;
        // this check click is the attempt to hide it.
        list.getChildAt(4).findViewById(R.id.check_select).performClick();
        // Cancel closes the fragment, yet the strip is then expected to show the new order and the
        // hidden row, so the edits are expected to be applied as the screen is left.
        manager.getView().findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isAdded());

        ArrayList<String> expected = new ArrayList<>(before);
        // With five names a, b, c, d, e, moving index 3 to the front gives d, a, b, c, e. Removing
        // index 1 then gives d, b, c, e: a is hidden, and e, the filter in use, stays.
        expected.add(0, expected.remove(3));
        ArrayList<String> shown = new ArrayList<>(expected);
        shown.remove(1);
        assertEquals(shown, stripNames(cells));

        // A fresh singleton and a new camera must show the same order and hidden row from storage,
        // and the preview must use the filter that was selected.
        CameraFilterManager.getInstance().reset();
        camera = startCamera();
        assertEquals(expected, names(CameraFilterManager.getInstance().filters));
        assertEquals(shown, stripNames((ViewGroup) camera.findViewById(R.id.filter_list)));
        assertEquals(inUse.filterType, ((BeautyCameraGLSurfaceView) camera.findViewById(R.id.cameraPreview_surfaceView)).getFilterType());
    }

    @Test
    public void savedSlotsMatchByNameAndMissingSlotsKeepTheirPlace() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArrayList<String> defaults = names(CameraFilterManager.getInstance().filters);
        // A state saved when the list was shorter: one slot, naming the third filter, hidden.
        PrefsHelper.putBoolean("dealFilters", activity, true);
        PrefsHelper.putBoolean("filter_state0", activity, false);
        PrefsHelper.putString("filter_state_name0", activity, defaults.get(2));
        PrefsHelper.putFloat("filter_state_filterLevel0", activity, 0.4f);

        // commitNow attaches the fragment at once, so its list view exists when the test looks it
        // up.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FilterManageFragment.newInstance()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        DragListView list = (DragListView) activity.findViewById(R.id.filter_list);
        FilterAdapter adapter = (FilterAdapter) list.getAdapter();
        // With defaults A, B, C, D, the saved slot puts C first, carrying its saved visibility and
        // level, A follows, and the count stays four, so nothing is dropped or doubled.
        CameraFilterItem first = adapter.getArrayFilters().get(0);
        assertEquals(defaults.get(2), first.filterName);
        assertFalse(first.isNeedShow);
        assertEquals(0.4f, first.filterLevel, 0.001f);
        assertEquals(defaults.get(0), adapter.getArrayFilters().get(1).filterName);
        assertEquals(defaults.size(), adapter.getCount());
        // The singleton's own items keep their names and order until the user saves.
        assertEquals(defaults, names(CameraFilterManager.getInstance().filters));
    }

    @Test
    public void makeupAssetsAreCopiedOnce() throws Exception {
        InstaBeautyApplication app = InstaBeautyApplication.context;
        String dest = app.getFilesDir().toString();
        AssetCopier.copyAssets(app.getAssets(), "makeupres", dest);
        File looks = new File(dest, "looks.json");
        for (int i = 0; i < 100 && app.getSharedPreferences("makeup1", 0).getBoolean("needCopyAssert1181", true); i++) {
            Thread.sleep(50);
        }
        assertTrue(new File(dest, "brow").isDirectory());
        assertTrue(looks.length() > 0);

        // Once copied (and brow is there), a later start copies nothing.
        assertTrue(looks.delete());
        AssetCopier.copyAssets(app.getAssets(), "makeupres", dest);
        // The 300 ms pause gives a second copy time to run if it were started; the deleted file
        // must still be absent afterwards.
        Thread.sleep(300);
        assertFalse(looks.exists());
    }
}
