package com.brinedor.beautyui.newui;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.brinedor.beautyui.secnewui.filter.CameraFilterItem;
import com.facetune.face.tune.R;
import com.instabeauty.application.InstaBeautyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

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

    @Before
    public void freshManager() {
        CameraFilterManager.getInstance().reset();
    }

    private static ArrayList<String> names(ArrayList<CameraFilterItem> items) {
        ArrayList<String> names = new ArrayList<>();
        for (CameraFilterItem item : items) names.add(item.filterName);
        return names;
    }

    @Test
    public void builtInFiltersHaveIconsAndAreFoundByName() {
        CameraFilterManager manager = CameraFilterManager.getInstance();
        String natural = InstaBeautyApplication.context.getString(R.string.Natural);
        assertEquals(natural, manager.filters.get(0).filterName);
        for (CameraFilterItem item : manager.filters) {
            assertNotNull(item.iconPath, IconLoader.load(item.iconPath));
            assertNotNull(item.filterType);
        }
        assertEquals(manager.filters.get(2), manager.findFilterByName(manager.filters.get(2).filterName.toUpperCase()));
    }

    @Test
    public void storedListIsReadBackOnTheNextStart() {
        CameraFilterManager manager = CameraFilterManager.getInstance();
        CameraFilterItem last = manager.filters.remove(manager.filters.size() - 1);
        manager.filters.add(0, last);
        manager.filters.get(1).isNeedShow = false;
        ArrayList<String> saved = names(manager.filters);
        manager.saveFilters();

        manager.reset();
        CameraFilterManager restarted = CameraFilterManager.getInstance();
        assertEquals(saved, names(restarted.filters));
        assertFalse(restarted.filters.get(1).isNeedShow);
        assertFalse(restarted.useDefaultFilters);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void manageHidesAndReordersAndTheOrderSurvivesARestart() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FilterManageFragment fragment = FilterManageFragment.newInstance();
        final boolean[] saved = {false};
        fragment.setListener(new FilterManageFragment.OnFilterSavedListener() {
            @Override
            public void onFilterSaved() {
                saved[0] = true;
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<String> before = names(CameraFilterManager.getInstance().filters);
        DragListView list = (DragListView) activity.findViewById(R.id.filter_list);

        // Drag the fourth row by its handle up to the top.
        View row = list.getChildAt(3);
        View handle = row.findViewById(R.id.drag_image);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_MOVE, x, y - row.getHeight());
        touch(list, MotionEvent.ACTION_MOVE, x, row.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_UP, x, row.getHeight() / 2f);

        // Hide the second row.
        list.getChildAt(1).findViewById(R.id.check_select).performClick();
        activity.findViewById(R.id.cancel).performClick();
        assertTrue(saved[0]);

        ArrayList<String> expected = new ArrayList<>(before);
        expected.add(0, expected.remove(3));
        CameraFilterManager.getInstance().reset();
        ArrayList<CameraFilterItem> restarted = CameraFilterManager.getInstance().filters;
        assertEquals(expected, names(restarted));
        assertFalse(restarted.get(1).isNeedShow);
        assertTrue(restarted.get(0).isNeedShow);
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

        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FilterManageFragment.newInstance()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        DragListView list = (DragListView) activity.findViewById(R.id.filter_list);
        FilterAdapter adapter = (FilterAdapter) list.getAdapter();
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
        Thread.sleep(300);
        assertFalse(looks.exists());
    }
}
