package materials;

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
import unnamed.DetailImageWorker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MaterialsPackCellTest {

    private final List<String> events = new ArrayList<String>();

    @Test
    public void tapDownloadsPackThenUsesItAndGatedPackAsksForShare() throws Exception {
        Category party = new Category();
        party.fromJson(new JSONObject(new String(Files.readAllBytes(new File(LocalServer.defaultRoot(),
                "dl/caizhuang/jsons.json").toPath()), "UTF-8")).getJSONArray("data").getJSONObject(1));
        assertTrue(party.getItems().get(0).isLoaded());

        MaterialDownloadListCell row = new MaterialDownloadListCell(InstaBeautyApplication.context,
                new DetailImageWorker(InstaBeautyApplication.context, 320));
        row.setItemClickLisener(new MaterialDownloadCell.CellItemClickListener() {
            public void onResult(Object info, boolean ok, boolean needIAPScene, MaterialDownloadManager.ErrorCode error) {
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
        });
        row.setDataItem(party.getItems());
        View smoky = row.findViewById(R.id.cell_view1).findViewById(R.id.imgview);
        View starlight = row.findViewById(R.id.cell_view2).findViewById(R.id.imgview);

        LocalServer server = MaterialsServer.start();
        try {
            smoky.performClick();
            MaterialsServer.waitFor(() -> events.contains("result true false NoneError"));
        } finally {
            server.stop();
        }
        assertTrue(AppDirectory.getInstance().isDownloaded(party.getItems().get(0)));
        smoky.performClick();
        assertEquals("result true true NoneError", events.get(events.size() - 1));

        starlight.performClick();
        assertEquals("share", events.get(events.size() - 1));
        assertFalse(AppDirectory.getInstance().isDownloaded(party.getItems().get(1)));
    }
}
