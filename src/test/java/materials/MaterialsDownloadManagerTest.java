/*
 * Calls MaterialDownloadManager.download directly against the local materials server and checks
 * what it leaves on disk and which callback it reports. The callback appends "ok" or the error
 * code of each finished download to results, in the order the downloads finish. JUnit builds a new
 * test instance for each test, so the list starts empty every time. Tests wait on the size of
 * results to learn that a download has ended.
 */
package materials;

import com.brinedor.beautyui.secnewui.makeup.materialdownloadmodel.MaterialDownloadManager;
import com.instabeauty.application.InstaBeautyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.LocalServer;
import unnamed.AppDirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MaterialsDownloadManagerTest {

    private final List<Object> results = new ArrayList<Object>();

    private final MaterialDownloadManager.Callback callback = new MaterialDownloadManager.Callback() {
        public void onStart(Object o) {
        }

        public void onProgress(Object o, float progress) {
        }

        public void onFailure(Object o, MaterialDownloadManager.ErrorCode code) {
            results.add(code);
        }

        public void onSuccess(Object o) {
            results.add("ok");
        }
    };

    @Test
    public void downloadUnpacksPackAndRecordsItInSortFile() throws Exception {
        LocalServer server = MaterialsServer.start();
        try {
            MaterialDownloadManager.getInstance().download(InstaBeautyApplication.context,
                    "http://downloads.example/dl/caizhuang/packs/10/rose.zip", "10", "Rose", callback);
            MaterialsServer.waitFor(() -> !results.isEmpty());
        } finally {
            server.stop();
        }
        assertEquals("ok", results.get(0));
        String root = AppDirectory.getInstance().getRootPath();
        assertTrue(new File(root + "makeupconfig/10/Rose/look.json").isFile());
        // sort.txt is parsed as JSON and must hold the look's name paired with its category id.
        assertTrue(new JSONObject(new String(java.nio.file.Files.readAllBytes(new File(root + "sort.txt").toPath()))).toString().contains("[\"Rose\",\"10\"]"));
        // The downloaded zip must be gone once the pack is unpacked.
        assertTrue(!new File(root + "Rose.zip").exists());
    }

    @Test
    public void missingPackOrStoppedServerReportsNetworkError() throws Exception {
        LocalServer server = MaterialsServer.start();
        MaterialDownloadManager.getInstance().download(InstaBeautyApplication.context,
                "http://downloads.example/dl/caizhuang/packs/10/none.zip", "10", "None", callback);
        // The test waits for the first result before stopping the server, so that result comes
        // from a running server that lacks the pack.
        MaterialsServer.waitFor(() -> results.size() == 1);
        server.stop();
        MaterialDownloadManager.getInstance().download(InstaBeautyApplication.context,
                "http://downloads.example/dl/caizhuang/packs/10/rose.zip", "10", "Rose", callback);
        MaterialsServer.waitFor(() -> results.size() == 2);
        // A missing pack and a stopped server both report NetworkError.
        assertEquals(MaterialDownloadManager.ErrorCode.NetworkError, results.get(0));
        assertEquals(MaterialDownloadManager.ErrorCode.NetworkError, results.get(1));
    }
}
