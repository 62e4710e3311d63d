/*
 * Drives the looks catalogue screen under Robolectric with native graphics against the local
 * materials server, and checks what a tap on a look leads to. Each networked test starts the
 * server, builds and sets up the catalogue activity, and pumps the main looper with waitFor until
 * the tabs, cells or a started activity appear. The server is stopped in a finally block before
 * any assertion runs, so a timed-out wait still leaves no server running. findCell walks the view
 * tree to reach a look's cell by its English name. The last test starts no server, so the
 * catalogue's fetch has nothing to reach.
 */
package looks;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brinedor.beautyui.secnewui.SelfActivityCameraNew;
import com.brinedor.beautyui.secnewui.makeup.MakeUpCrazyCrossDress.MakeUpCrazyCrossDressLooksShowActivity;
import com.brinedor.beautyui.secnewui.makeup.materialdownloadview.MaterialDownloadCell;
import com.facetune.face.tune.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import materials.MaterialsServer;
import server.LocalServer;
import unnamed.AppDirectory;
import unnamed.CategoryItem;
import unnamed.ConfirmDialog;
import unnamed.ExternalLinkHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LooksCatalogueTest {

    /** Runs the main looper, frames included, until the condition holds (at most 10 s). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each pass advances the looper clock by 20 ms and runs whatever fell due. The short real
        // sleep lets background download threads make progress between passes, because idling the
        // looper does not wait for them.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            Thread.sleep(5);
        }
        // Reaching this line means the condition was false after every one of the 400 passes, and
        // the AssertionError fails the calling test.
        throw new AssertionError("timed out");
    }

    /**
     * Searches depth-first in child order and returns the first matching cell, or null.
     */
    private static MaterialDownloadCell findCell(View root, String nameEn) {
        // A cell is treated as a leaf and its children are not searched. A cell whose item is
        // missing or has another English name yields null, so the search moves on to its siblings.
        if (root instanceof MaterialDownloadCell) {
            CategoryItem item = ((MaterialDownloadCell) root).getDataItem();
            return item != null && nameEn.equals(item.getNameEn()) ? (MaterialDownloadCell) root : null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                MaterialDownloadCell found = findCell(((ViewGroup) root).getChildAt(i), nameEn);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void catalogueListsServedGroupsAndALookDownloadsThenOpensTheCameraInLookMode() throws Exception {
        // The finally block below stops the server even if a wait times out.
        LocalServer server = MaterialsServer.start();
        final MakeUpCrazyCrossDressLooksShowActivity catalogue;
        try {
            catalogue = Robolectric.buildActivity(MakeUpCrazyCrossDressLooksShowActivity.class).setup().get();
            final LinearLayout tabs = catalogue.findViewById(R.id.tablinearout);
            // The served catalogue is expected to give three groups, one tab each. The cells load
            // after the tabs, so they get a wait of their own.
            waitFor(() -> tabs.getChildCount() == 3);
            final View pager = catalogue.findViewById(R.id.pager);
            waitFor(() -> findCell(pager, "Rose") != null);
            // Tapping the cell's image downloads the look and then starts the camera. The test
            // waits for the activity start rather than for the download itself.
            findCell(pager, "Rose").getImageView().performClick();
            waitFor(() -> shadowOf(catalogue).peekNextStartedActivity() != null);
        } finally {
            server.stop();
        }
        // These assertions run after the server has stopped, so they read only local state: the
        // download record and the recorded intent.
        CategoryItem rose = LooksTestSupport.find("Rose");
        assertTrue(AppDirectory.getInstance().isDownloaded(rose));
        Intent camera = shadowOf(catalogue).getNextStartedActivity();
        assertEquals(SelfActivityCameraNew.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("isCrazy", false));
        // With a default of true, this passes only when the extra is present and set to false.
        assertFalse(camera.getBooleanExtra("isDizzy", true));
        assertEquals(rose.getNameCn(), camera.getStringExtra("CrazyCrossName"));
        // The group name is carried as a string extra, not as an int.
        assertEquals("10", camera.getStringExtra("CrazyCrossGroupName"));
    }

    @Test
    public void aLookForANewerAppSendsToTheUpdatePage() throws Exception {
        LocalServer server = MaterialsServer.start();
        final MakeUpCrazyCrossDressLooksShowActivity catalogue;
        try {
            catalogue = Robolectric.buildActivity(MakeUpCrazyCrossDressLooksShowActivity.class).setup().get();
            final View pager = catalogue.findViewById(R.id.pager);
            waitFor(() -> ((LinearLayout) catalogue.findViewById(R.id.tablinearout)).getChildCount() == 3);
            ((LinearLayout) catalogue.findViewById(R.id.tablinearout)).getChildAt(1).performClick();
            // The second tab was tapped just above, and Glitter's cell appears only once that
            // group's page has loaded.
            waitFor(() -> findCell(pager, "Glitter") != null);
            findCell(pager, "Glitter").getImageView().performClick();
        } finally {
            server.stop();
        }
        // The dialog is read straight after the tap, with no wait in between.
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof ConfirmDialog);
        update.findViewById(R.id.confirm_positive).performClick();
        // The positive button starts an activity whose data is the market link.
        assertEquals(ExternalLinkHelper.MARKET_LINK, shadowOf(catalogue).getNextStartedActivity().getDataString());
        // Agreeing to update must not download the look.
        assertFalse(AppDirectory.getInstance().isDownloaded(LooksTestSupport.find("Glitter")));
    }

    @Test
    public void withoutNetworkTheCatalogueShowsTheNoNetworkView() throws Exception {
        // No server is started here, so the catalogue's request fails.
        MakeUpCrazyCrossDressLooksShowActivity catalogue =
                Robolectric.buildActivity(MakeUpCrazyCrossDressLooksShowActivity.class).setup().get();
        final View noNetwork = catalogue.findViewById(R.id.nonetwork);
        waitFor(() -> noNetwork.getVisibility() == View.VISIBLE);
        // No tabs are built when the fetch fails.
        assertEquals(0, ((LinearLayout) catalogue.findViewById(R.id.tablinearout)).getChildCount());
    }
}
