/*
 * Robolectric tests of the online resource library activity, each run against a fresh LocalServer
 * that open starts and close stops. open waits until getShownInfos is non-empty, so every test
 * begins from a filled list. The tests cover the first type's ordering, download and apply
 * returning a result intent, a resource that leads to a store link, rebuilding the list after the
 * adapter resets, and multiple selection begun by a long press. The item helper reads cells only
 * from the list's first child, so the tests work within that one row.
 */
package materials;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Button;

import com.facetune.face.tune.R;
import com.obrora.activity.compose.MainOnlineLibActivity;
import com.obrora.activity.library.view.MaglibItemView;
import com.wantu.ResourceOnlineLibrary.compose.ObroRaType;
import com.wantu.ResourceOnlineLibrary.compose.TPhotoComposeInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MaterialsOnlineLibTest {

    private LocalServer server;
    private MainOnlineLibActivity activity;

    @Before
    public void open() throws Exception {
        server = MaterialsServer.start();
        ActivityController<MainOnlineLibActivity> controller = Robolectric.buildActivity(MainOnlineLibActivity.class).setup();
        activity = controller.get();
        MaterialsServer.waitFor(() -> !activity.getShownInfos().isEmpty());
    }

    @After
    public void close() {
        server.stop();
    }

    /**
     * Casts the list's first child to a ViewGroup and returns its cell at index. getChildAt
     * returns null past the last cell, which the waits use as "not there yet".
     */
    private MaglibItemView item(int index) {
        return (MaglibItemView) ((android.view.ViewGroup) activity.getListView().getChildAt(0)).getChildAt(index);
    }

    private Button button(int id) {
        return (Button) activity.findViewById(id);
    }

    @Test
    public void listsByShapeDownloadsAndAppliesResource() throws Exception {
        // portrait first, the resource marked to go first ahead of the other
        assertEquals(ObroRaType.RECT_LIB_SIZE_TYPE, activity.getCurrentType());
        // Resource 101 must come first among the two shown infos.
        assertEquals(101, activity.getShownInfos().get(0).resId);
        assertEquals(2, activity.getShownInfos().size());
        // The first cell's thumbnail arrives after the list itself, so the test waits for its
        // drawable before clicking.
        MaterialsServer.waitFor(() -> item(0).getImageView().getDrawable() != null);

        // The click opens a detail view, and btn_down may not exist until it does, so the wait
        // checks for it and for the preview image's drawable together.
        item(0).performClick();
        MaterialsServer.waitFor(() -> activity.findViewById(R.id.btn_down) != null
                && ((android.widget.ImageView) activity.findViewById(R.id.imageView)).getDrawable() != null);
        button(R.id.btn_down).performClick();
        // After the download the list must still hold two infos, with the first one marked
        // downloaded. Its folder must contain info.json.
        MaterialsServer.waitFor(() -> activity.getShownInfos().size() == 2 && activity.getShownInfos().get(0).isDownloaded());
        TPhotoComposeInfo downloaded = activity.getShownInfos().get(0);
        assertTrue(new File(downloaded.folder, "info.json").isFile());

        // Apply must set a result intent carrying resource id 101 and an image count of 2, then
        // finish the activity.
        button(R.id.btn_apply).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(101, result.getIntExtra(MainOnlineLibActivity.EXTRA_RES_ID, 0));
        assertEquals(2, result.getIntExtra(MainOnlineLibActivity.EXTRA_IMAGE_COUNT, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resourceOfMissingAppLeadsToStoreLink() throws Exception {
        // com.android.vending is the Google Play Store package. It is installed in the shadow
        // package manager before the third type tab is chosen, whose first cell must be resource
        // 104.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(store);
        ((android.widget.LinearLayout) activity.findViewById(R.id.online_types)).getChildAt(2).performClick();
        MaterialsServer.waitFor(() -> activity.getListView().getChildCount() > 0 && item(0) != null);
        assertEquals(104, item(0).getInfo().resId);
        item(0).performClick();
        MaterialsServer.waitFor(() -> activity.findViewById(R.id.btn_down) != null);
        // Download on resource 104 must show an AlertDialog instead of downloading.
        button(R.id.btn_down).performClick();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.collagemaker", market.getDataString());
        assertEquals(android.view.View.VISIBLE, button(R.id.btn_down).getVisibility());
    }

    @Test
    public void aResetAdapterRebuildsTheList() throws Exception {
        MaterialsServer.waitFor(() -> item(1) != null);
        // One shown info is removed and the adapter is reset. After a measure pass, the first row
        // must hold a single cell instead of two.
        activity.getShownInfos().remove(0);
        activity.getListView().getAdapter().reset();
        activity.getListView().measure(0, 0);
        assertEquals(1, ((android.view.ViewGroup) activity.getListView().getChildAt(0)).getChildCount());
    }

    @Test
    public void longPressStartsMultipleSelection() throws Exception {
        MaterialsServer.waitFor(() -> item(1) != null);
        // A long press on cell 0 must start the choice action mode, and a plain click on cell 1
        // then adds it, giving two checked items. Clicking both again unchecks them. With nothing
        // checked, mChoiceActionMode must be null again.
        item(0).performLongClick();
        item(1).performClick();
        assertNotNull(activity.getListView().mChoiceActionMode);
        assertEquals(2, activity.getListView().getCheckedItemCount());
        item(0).performClick();
        item(1).performClick();
        assertEquals(0, activity.getListView().getCheckedItemCount());
        assertEquals(null, activity.getListView().mChoiceActionMode);
    }
}
