/*
 * Robolectric tests that drive the material download screens against a LocalServer started through
 * MaterialsServer. The first test goes from the group list activity to one group's content
 * activity, downloads that group's packs, and then checks what AppDirectory finds on disk under
 * its root path. The second test stops the server before the list opens and expects the loading
 * view to hide while the list stays empty. Each wait goes through MaterialsServer.waitFor, which
 * idles the main looper until the condition holds or throws after about 10 s. The first test stops
 * the server in finally, so a failed assertion does not leave it running before the file checks.
 */
package materials;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.beautyui.secnewui.makeup.materialdownloadview.MaterialDownloadActivity;
import com.brinedor.beautyui.secnewui.makeup.materialdownloadview.MaterialDownloadGroupContentShow;
import com.facetune.face.tune.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import server.LocalServer;
import unnamed.AppDirectory;
import viewpagerindicator.CirclePageIndicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MaterialsDownloadScreensTest {

    @Test
    public void listsGroupsOpensOneAndDownloadsItsPacks() throws Exception {
        LocalServer server = MaterialsServer.start();
        try {
            MaterialDownloadActivity list = Robolectric.buildActivity(MaterialDownloadActivity.class).setup().get();
            final ListView listView = (ListView) list.findViewById(R.id.list);
            // The list fills only after the server answers, so the test waits for the adapter to
            // hold the two groups expected from the server's data. Once they are shown, the
            // progress view ly_process must be GONE.
            MaterialsServer.waitFor(() -> listView.getAdapter().getCount() == 2);
            assertEquals(View.GONE, list.findViewById(R.id.ly_process).getVisibility());

            // Row 1 is built straight from the adapter with no convertView, so its text and click
            // can be checked without laying out the ListView. Its click must start
            // MaterialDownloadGroupContentShow, and that intent is kept in open for later.
            View row = listView.getAdapter().getView(1, null, listView);
            assertEquals("派对", ((TextView) row.findViewById(R.id.text)).getText().toString());
            row.performClick();
            Intent open = shadowOf(list).getNextStartedActivity();
            assertEquals(MaterialDownloadGroupContentShow.class.getName(), open.getComponent().getClassName());
            // a recycled row opens the group it shows now
            listView.getAdapter().getView(0, row, listView).performClick();
            // The row built for index 1 is passed back as convertView for index 0. Its click must
            // then carry index 0's selectItem of "10", not the value it was first built with.
            assertEquals("10", shadowOf(list).getNextStartedActivity().getStringExtra("selectItem"));

            // The group activity is built from the intent captured at row 1's click. The test
            // expects two pages in the pager and two child views in materialitemslinearlayout.
            final MaterialDownloadGroupContentShow group = Robolectric.buildActivity(MaterialDownloadGroupContentShow.class, open).setup().get();
            ViewPager pager = (ViewPager) group.findViewById(R.id.pager);
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals(2, ((LinearLayout) group.findViewById(R.id.materialitemslinearlayout)).getChildCount());
            // Turning the pager to page 1 must move the CirclePageIndicator to the same page.
            pager.setCurrentItem(1);
            assertEquals(1, ((CirclePageIndicator) group.findViewById(R.id.indicator)).getCurrentPage());
            final TextView button = (TextView) group.findViewById(R.id.group_download);
            assertEquals("Download", button.getText().toString());

            // The download view starts the pack downloads. The group button's text changing from
            // "Download" to "Use" is the sign that they finished.
            group.findViewById(R.id.downloadmaterial).performClick();
            MaterialsServer.waitFor(() -> "Use".equals(button.getText().toString()));
        } finally {
            server.stop();
        }
        // These checks run after the server has stopped, so they read only what was saved under
        // category 11. Each pack must have a look.json, both pack names must appear in sort.txt,
        // and a look must load for the category's first item.
        String root = AppDirectory.getInstance().getRootPath();
        assertTrue(new File(root + "makeupconfig/11/烟熏/look.json").isFile());
        assertTrue(new File(root + "makeupconfig/11/星光/look.json").isFile());
        String sort = new String(Files.readAllBytes(new File(root + "sort.txt").toPath()), "UTF-8");
        assertTrue(sort.contains("烟熏") && sort.contains("星光"));
        assertNotNull(AppDirectory.getInstance().getLook(AppDirectory.getInstance().getCategory(11).getItems().get(0)));
    }

    @Test
    public void stoppedServerEndsTheWaitWithNoGroups() throws Exception {
        LocalServer server = MaterialsServer.start();
        server.stop();
        // The server is already stopped, so the list's request cannot be answered. The loading
        // view must still become GONE, and the adapter must end with zero groups.
        MaterialDownloadActivity list = Robolectric.buildActivity(MaterialDownloadActivity.class).setup().get();
        final View process = list.findViewById(R.id.ly_process);
        MaterialsServer.waitFor(() -> process.getVisibility() == View.GONE);
        assertEquals(0, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
    }
}
