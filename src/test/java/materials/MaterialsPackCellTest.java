/*
 * Robolectric tests of the material pack cells without their activity. Each test builds a Category
 * from entry 1 of the data array in the server's jsons.json, binds its items to a
 * MaterialDownloadListCell or a single MaterialDownloadCell, and clicks the cells' image views.
 * The listener records every callback except onProgress as a string in events, and the info of the
 * last onResult in lastResult. Tests assert on the last event or wait for a given one to appear. A
 * LocalServer runs only while a download is expected and is stopped in finally.
 */
package materials;

import android.os.Looper;
import android.view.View;

import com.brinedor.beautyui.secnewui.makeup.materialdownloadmodel.MaterialDownloadManager;
import com.brinedor.beautyui.secnewui.makeup.materialdownloadview.MaterialDownloadCell;
import com.brinedor.beautyui.secnewui.makeup.materialdownloadview.MaterialDownloadListCell;
import com.facetune.face.tune.R;
import com.instabeauty.application.InstaBeautyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.LocalServer;
import unnamed.AppDirectory;
import unnamed.Category;
import unnamed.CategoryItem;
import unnamed.DetailImageWorker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MaterialsPackCellTest {

    /**
     * Shared by the listener and every test. A fresh list per test instance keeps events from one
     * test out of another.
     */
    private final List<String> events = new ArrayList<String>();
    private Object lastResult;

    private final MaterialDownloadCell.CellItemClickListener listener = new MaterialDownloadCell.CellItemClickListener() {
        public void onResult(Object info, boolean ok, boolean needIAPScene, MaterialDownloadManager.ErrorCode error) {
            lastResult = info;
            // Results are recorded as "result <ok> <needIAPScene> <error>", so "result true false
            // NoneError" is the exact text a finished download is waited on.
            events.add("result " + ok + " " + needIAPScene + " " + error);
        }

        public void onProgress(Object info, float progress) {
        }

        public void onDownloadStarted() {
            events.add("started");
        }

        public void onUpdateRequired() {
            events.add("update");
        }

        public void onShareRequired() {
            events.add("share");
        }
    };

    /**
     * Reads the JSON file directly from the server's default root, so a Category can be built
     * before any server is started. Entry 1 of data is the group these tests bind.
     */
    private static JSONObject partyJson() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(LocalServer.defaultRoot(),
                "dl/caizhuang/jsons.json").toPath()), "UTF-8")).getJSONArray("data").getJSONObject(1);
    }

    /**
     * Builds a new list row on the application context, with its own DetailImageWorker, and wires
     * it to the recording listener.
     */
    private MaterialDownloadListCell row() {
        MaterialDownloadListCell row = new MaterialDownloadListCell(InstaBeautyApplication.context,
                new DetailImageWorker(InstaBeautyApplication.context, 320));
        row.setItemClickLisener(listener);
        return row;
    }

    @Test
    public void tapDownloadsPackThenUsesItAndGatedPackAsksForShare() throws Exception {
        Category party = new Category();
        party.fromJson(partyJson());
        // fromJson alone must leave the first item reporting isLoaded, before anything is
        // downloaded.
        assertTrue(party.getItems().get(0).isLoaded());

        MaterialDownloadListCell row = row();
        row.setDataItem(party.getItems());
        View smoky = row.findViewById(R.id.cell_view1).findViewById(R.id.imgview);
        View starlight = row.findViewById(R.id.cell_view2).findViewById(R.id.imgview);

        LocalServer server = MaterialsServer.start();
        try {
            // The first tap on smoky downloads it, after which AppDirectory must report it
            // downloaded. A second tap, made after the server stopped, must report ok with
            // needIAPScene true.
            smoky.performClick();
            MaterialsServer.waitFor(() -> events.contains("result true false NoneError"));
        } finally {
            server.stop();
        }
        assertTrue(AppDirectory.getInstance().isDownloaded(party.getItems().get(0)));
        smoky.performClick();
        assertEquals("result true true NoneError", events.get(events.size() - 1));

        // Tapping starlight must end with a share request and leave it not downloaded.
        starlight.performClick();
        assertEquals("share", events.get(events.size() - 1));
        assertFalse(AppDirectory.getInstance().isDownloaded(party.getItems().get(1)));
    }

    @Test
    public void appWithTwoDigitMinorVersionDownloadsPackNeedingALowerOne() throws Exception {
        // The app version is set to "1.10", then the items need "1.9" and "1.11". The test expects
        // minor parts compared as numbers: 10 ≥ 9 lets smoky download, while 11 > 10 marks
        // starlight for an update. Compared as text, "1.10" would sort below "1.9" and the outcome
        // would flip.
        shadowOf(InstaBeautyApplication.context.getPackageManager()).getInternalMutablePackageInfo(
                InstaBeautyApplication.context.getPackageName()).versionName = "1.10";
        JSONObject json = partyJson();
        json.getJSONArray("items").getJSONObject(0).put("ver", "1.9");
        json.getJSONArray("items").getJSONObject(1).put("ver", "1.11");
        Category party = new Category();
        party.fromJson(json);
        MaterialDownloadListCell row = row();
        row.setDataItem(party.getItems());
        // The main looper is idled before the update badges are read, so any work the row posted
        // after setDataItem has run.
        shadowOf(Looper.getMainLooper()).idle();
        View smoky = row.findViewById(R.id.cell_view1);
        View starlight = row.findViewById(R.id.cell_view2);
        assertEquals(View.GONE, smoky.findViewById(R.id.img_update).getVisibility());
        assertEquals(View.VISIBLE, starlight.findViewById(R.id.img_update).getVisibility());

        // starlight's click must only report "update". smoky then downloads while the server is
        // up.
        starlight.findViewById(R.id.imgview).performClick();
        assertEquals("update", events.get(events.size() - 1));
        LocalServer server = MaterialsServer.start();
        try {
            smoky.findViewById(R.id.imgview).performClick();
            MaterialsServer.waitFor(() -> events.contains("result true false NoneError"));
        } finally {
            server.stop();
        }
        assertTrue(AppDirectory.getInstance().isDownloaded(party.getItems().get(0)));
    }

    @Test
    public void cellReboundDuringDownloadMarksAndReportsTheDownloadedPack() throws Exception {
        Category party = new Category();
        party.fromJson(partyJson());
        CategoryItem smoky = party.getItems().get(0);
        CategoryItem starlight = party.getItems().get(1);
        MaterialDownloadCell cell = new MaterialDownloadCell(InstaBeautyApplication.context);
        cell.setItemClickLisener(listener);
        cell.SetDataInfo(smoky);
        LocalServer server = MaterialsServer.start();
        try {
            // The cell is rebound to starlight right after smoky's download starts. The result
            // must still name smoky, while isLoaded is expected false on smoky and true on
            // starlight.
            cell.getImageView().performClick();
            cell.SetDataInfo(starlight);
            MaterialsServer.waitFor(() -> events.contains("result true false NoneError"));
        } finally {
            server.stop();
        }
        assertSame(smoky, lastResult);
        assertFalse(smoky.isLoaded());
        assertTrue(starlight.isLoaded());
    }
}
