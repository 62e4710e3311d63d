/*
 * Exercises the look editor and the Dizzy editor under Robolectric with native graphics. The
 * catalogue and packs come from LooksTestSupport.fetchCatalogue, photos are written into the
 * per-test temporary folder, and each editor is built from an intent that carries the photo URI
 * plus the look's Chinese name and category id. Tests detect redraws by bitmap identity: shown
 * returns the image view's current bitmap, compare returns the one shown while the compare button
 * is held, and MaterialsServer.waitFor pumps until the bitmap changes. Pixel content is then
 * checked with selfie and differ. A save is checked either through the started share activity or,
 * when an output URI is given, through the result code and result intent.
 */
package looks;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.brinedor.beautyui.secnewui.makeup.Dizzy.CrazyCrossDressDizzyActivity;
import com.brinedor.beautyui.secnewui.makeup.MakeUpCrazyCrossDress.MCrazyCrossBeautyActivity;
import com.brinedor.fotobeauty.NewPhotoShareActivity;
import com.facetune.face.tune.R;
import com.instabeauty.application.InstaBeautyApplication;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import materials.MaterialsServer;
import unnamed.AppDirectory;
import unnamed.CategoryItem;
import unnamed.PurchaseState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LooksEditorsTest {

    /**
     * A fresh folder for each test holds the generated photo and any output file, so tests share
     * no files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns null when the view holds no bitmap drawable. Callers compare results with != and
     * assertSame, so a new Bitmap object is how a redraw shows up.
     */
    private static Bitmap shown(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /** Holds the compare button: the picture shown while held (the look editor's own original). */
    private static Bitmap compare(Activity editor) {
        View button = editor.findViewById(R.id.btncompare);
        // Down and up are sent as two separate events at point (1, 1). The picture is read between
        // them while the press is held, and the release brings back the edited picture.
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        Bitmap held = shown((ImageView) editor.findViewById(R.id.imageview_touch));
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        return held;
    }

    private static boolean isJpeg(File file) throws Exception {
        FileInputStream in = new FileInputStream(file);
        int a = in.read(), b = in.read();
        in.close();
        // Only the first two bytes are checked, against the JPEG start-of-image marker FF D8. An
        // empty file reads -1 and fails the check.
        return a == 0xFF && b == 0xD8;
    }

    /** The look editor as the camera opens it after a photo: the look from the catalogue is applied. */
    private MCrazyCrossBeautyActivity openLookEditor(CategoryItem look) throws Exception {
        // Passing true for withFace means the generated photo contains the oval face.
        return openLookEditor(look, true);
    }

    private MCrazyCrossBeautyActivity openLookEditor(CategoryItem look, boolean withFace) throws Exception {
        return Robolectric.buildActivity(MCrazyCrossBeautyActivity.class, lookEditorIntent(look, withFace)).setup().get();
    }

    private Intent lookEditorIntent(CategoryItem look, boolean withFace) throws Exception {
        // The photo is written fresh into the temporary folder on every call. The look travels as
        // its Chinese name and its category id.
        return new Intent(InstaBeautyApplication.context, MCrazyCrossBeautyActivity.class)
                .putExtra("sorce_from_where", 1)
                .putExtra("use_for_flurry", 11)
                .putExtra("selectUri", LooksTestSupport.photo(tmp.getRoot(), withFace).toString())
                .putExtra("selectCrazyCrossName", look.getNameCn())
                .putExtra("selectCrazyCrossGroupName", look.getCategoryId());
    }

    @Test
    public void lookEditorAppliesLookSlidersChangeItAndSaveOpensShareScreen() throws Exception {
        LooksTestSupport.fetchCatalogue("Rose");
        MCrazyCrossBeautyActivity editor = openLookEditor(LooksTestSupport.find("Rose"));
        final ImageView image = editor.findViewById(R.id.imageview_touch);
        // The look is applied away from the main thread, so the test pumps until the held picture
        // and the shown picture are different bitmap objects.
        MaterialsServer.waitFor(() -> compare(editor) != shown(image));
        final Bitmap original = compare(editor);
        final Bitmap withLook = shown(image);
        // The original must come back upright and mirrored, even though the file was written as
        // the sensor's quarter-turned frame.
        assertTrue(LooksTestSupport.selfie(original));
        assertTrue(LooksTestSupport.differ(original, withLook));

        // The sliders start at the look's own softness 0.6 and intensity 0.4.
        SeekBar soft = editor.findViewById(R.id.seekbar_caizhuang);
        SeekBar base = editor.findViewById(R.id.seekbar_dizhuang);
        // Progress runs from 0 to 100, so the look's softness of 0.6 shows as 60.
        assertEquals(60, soft.getProgress());
        assertEquals(25, base.getProgress());
        soft.setProgress(5);
        // Calling setProgress alone does not call onStopTrackingTouch. The test relies on that
        // call to trigger the redraw, so it invokes the listener directly.
        shadowOf(soft).getOnSeekBarChangeListener().onStopTrackingTouch(soft);
        MaterialsServer.waitFor(() -> shown(image) != withLook);
        final Bitmap softer = shown(image);
        assertTrue(LooksTestSupport.differ(withLook, softer));

        // Holding compare shows the photo as it came; letting go, the edit.
        assertSame(original, compare(editor));
        assertSame(softer, shown(image));

        // The served look has a base part: Base at 0 and at 100 differ on the face.
        base.setProgress(0);
        shadowOf(base).getOnSeekBarChangeListener().onStopTrackingTouch(base);
        // Each step waits for a new bitmap before reading it, so noBase and fullBase are two
        // separate renders.
        MaterialsServer.waitFor(() -> shown(image) != softer);
        final Bitmap noBase = shown(image);
        base.setProgress(100);
        shadowOf(base).getOnSeekBarChangeListener().onStopTrackingTouch(base);
        MaterialsServer.waitFor(() -> shown(image) != noBase);
        final Bitmap fullBase = shown(image);
        // Different renders at 0 and at 100 show that the base slider reaches the image.
        assertTrue(LooksTestSupport.differ(noBase, fullBase));

        // Tapping Next saves the picture, and the share screen's intent carries the written file's
        // path.
        editor.findViewById(R.id.btnnext).performClick();
        MaterialsServer.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(NewPhotoShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(isJpeg(new File(share.getStringExtra("image_file_path"))));
    }

    @Test
    public void aSliderMovedJustBeforeBackIsDrawnBeforeTheEngineIsReleased() throws Exception {
        LooksTestSupport.fetchCatalogue("Rose");
        final MCrazyCrossBeautyActivity editor = openLookEditor(LooksTestSupport.find("Rose"));
        final ImageView image = editor.findViewById(R.id.imageview_touch);
        MaterialsServer.waitFor(() -> compare(editor) != shown(image));
        final Bitmap original = compare(editor);

        SeekBar soft = editor.findViewById(R.id.seekbar_caizhuang);
        soft.setProgress(30);
        shadowOf(soft).getOnSeekBarChangeListener().onStopTrackingTouch(soft);
        // Back is tapped right after the slider stops, while the redraw the slider asked for is
        // still pending.
        editor.findViewById(R.id.btnback).performClick();
        // The worker updates the look and releases the engine before the main thread runs again.
        Thread.sleep(300);
        MaterialsServer.waitFor(editor::isFinishing);
        // The last shown picture must carry the slider's edit rather than be left at the original.
        assertTrue(LooksTestSupport.differ(original, shown(image)));
    }

    @Test
    public void aFailedWriteToTheAskedForFileIsReportedAsAFailure() throws Exception {
        LooksTestSupport.fetchCatalogue("Rose");
        Uri out = Uri.parse("content://media.example/out.jpg");
        // Every write to this content URI throws, so saving to the requested file cannot succeed.
        shadowOf(InstaBeautyApplication.application.getContentResolver()).registerOutputStream(out, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        });
        Intent intent = lookEditorIntent(LooksTestSupport.find("Rose"), true)
                .putExtra("activitycamera_threeuri", out.toString());
        final MCrazyCrossBeautyActivity editor = Robolectric.buildActivity(MCrazyCrossBeautyActivity.class, intent).setup().get();
        final ImageView image = editor.findViewById(R.id.imageview_touch);
        MaterialsServer.waitFor(() -> compare(editor) != shown(image));
        editor.findViewById(R.id.btnnext).performClick();
        MaterialsServer.waitFor(editor::isFinishing);
        // The Dizzy save test expects the same result code, so only the success flag separates
        // failure from success.
        assertEquals(1244, shadowOf(editor).getResultCode());
        // With a default of true, this passes only when the flag is present and set to false.
        assertFalse(shadowOf(editor).getResultIntent().getBooleanExtra("save_three_success", true));
    }

    @Test
    public void withNoFaceFoundTheFaceMarkedByHandGetsTheLook() throws Exception {
        LooksTestSupport.fetchCatalogue("Rose");
        // Passing false for withFace means the photo holds only the blue ground and the green
        // mark.
        final MCrazyCrossBeautyActivity editor = openLookEditor(LooksTestSupport.find("Rose"), false);
        // The no-face prompt is an AlertDialog, and its OK button leads to marking the face by
        // hand.
        MaterialsServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
        // The hand-marking save button is in the view tree only while that view is shown.
        MaterialsServer.waitFor(() -> editor.findViewById(R.id.findface_save) != null);
        editor.findViewById(R.id.findface_save).performClick();
        final ImageView image = editor.findViewById(R.id.imageview_touch);
        MaterialsServer.waitFor(() -> compare(editor) != shown(image));
        assertTrue(LooksTestSupport.differ(compare(editor), shown(image)));
        // After saving, the hand-marking view has been removed from the tree.
        assertTrue(editor.findViewById(R.id.findface_save) == null);
    }

    @Test
    public void dizzyEditorAppliesLookAndWritesTheAskedForFile() throws Exception {
        // No look names are passed, so only the groups file is fetched and no pack is downloaded.
        LooksTestSupport.fetchCatalogue();
        CategoryItem clown = LooksTestSupport.find("Clown");
        File out = new File(tmp.getRoot(), "out.jpg");
        ActivityController<CrazyCrossDressDizzyActivity> controller =
                Robolectric.buildActivity(CrazyCrossDressDizzyActivity.class, dizzyIntent(clown, out)).create();
        final CrazyCrossDressDizzyActivity editor = controller.get();
        final ImageView fading = editor.findViewById(R.id.imageview_annimation);
        // Taken before the main thread hears back from the engine.
        final Bitmap original = shown((ImageView) editor.findViewById(R.id.imageview_touch));
        assertTrue(LooksTestSupport.selfie(original));
        controller.start().resume().visible();
        // This editor shows the look in the fading view, not in imageview_touch.
        MaterialsServer.waitFor(() -> shown(fading) != original);
        assertTrue(LooksTestSupport.differ(original, shown(fading)));

        // The permission is granted before Next is tapped, because the save writes to a plain file
        // URI.
        shadowOf(InstaBeautyApplication.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.findViewById(R.id.btnnext).performClick();
        MaterialsServer.waitFor(editor::isFinishing);
        assertEquals(1244, shadowOf(editor).getResultCode());
        // With a default of false, this passes only when the flag is present and set to true.
        assertTrue(shadowOf(editor).getResultIntent().getBooleanExtra("save_three_success", false));
        // The requested file itself must hold JPEG data.
        assertTrue(isJpeg(out));
    }

    private Intent dizzyIntent(CategoryItem look, File out) throws Exception {
        // Uses facePhoto, so this editor always gets a photo with a face. The output goes to a
        // file URI inside the temporary folder.
        return new Intent(InstaBeautyApplication.context, CrazyCrossDressDizzyActivity.class)
                .putExtra("sorce_from_where", 1)
                .putExtra("selectUri", LooksTestSupport.facePhoto(tmp.getRoot()).toString())
                .putExtra("selectCrazyCrossName", look.getNameCn())
                .putExtra("selectCrazyCrossGroupName", look.getCategoryId())
                .putExtra("activitycamera_threeuri", Uri.fromFile(out).toString());
    }

    @Test
    public void dizzyEditorOpensWhenALookNamesNoAppVersion() throws Exception {
        LooksTestSupport.fetchCatalogue();
        // The served catalogue with no "ver" on Kitty, the Dizzy group's second look.
        File groups = new File(AppDirectory.getInstance().getDownloadDir() + AppDirectory.GROUPS_FILE);
        // The groups file is read as UTF-8 JSON, edited, and written back to the same path.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(groups.toPath()), StandardCharsets.UTF_8));
        // data[2] is the third group and items[1] is its second look; only the ver key is removed.
        json.getJSONArray("data").getJSONObject(2).getJSONArray("items").getJSONObject(1).remove("ver");
        Files.write(groups.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        // clear() drops the cached groups so the edited file is read again, just as fetchCatalogue
        // does before getGroups.
        AppDirectory.getInstance().clear();

        Intent intent = dizzyIntent(LooksTestSupport.find("Clown"), new File(tmp.getRoot(), "out.jpg"));
        CrazyCrossDressDizzyActivity editor = Robolectric.buildActivity(CrazyCrossDressDizzyActivity.class, intent).setup().get();
        View kitty = findLook((ViewGroup) editor.findViewById(R.id.crazycrossdizzy), "Kitty");
        // A look that names no version needs no update: the editor still opens and the look's
        // update flag stays hidden.
        assertEquals(View.GONE, kitty.findViewById(R.id.item_update_flag).getVisibility());
    }

    @Test
    public void lockedLookAsksForRatingAndRatingUnlocksIt() throws Exception {
        LooksTestSupport.fetchCatalogue("Rose");
        MCrazyCrossBeautyActivity editor = openLookEditor(LooksTestSupport.find("Rose"));
        final ImageView image = editor.findViewById(R.id.imageview_touch);
        MaterialsServer.waitFor(() -> compare(editor) != shown(image));

        // Open the Party group and tap its locked look.
        ViewGroup groups = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.view_theme)).getChildAt(0);
        View party = groups.findViewWithTag("11");
        party.performClick();
        View starlight = findLook(groups, "Starlight");
        // Starlight is locked, so tapping it shows a rating dialog instead of applying the look.
        starlight.performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertNotNull(rating);
        // Nothing is marked as purchased before rating.
        assertFalse(PurchaseState.isPurchased());

        rating.findViewById(R.id.btn_rate).performClick();
        Intent market = shadowOf(editor).getNextStartedActivity();
        // The rate button opens the store page for this app's own package and marks the app as
        // purchased.
        assertEquals("market://details?id=" + editor.getPackageName(), market.getDataString());
        assertTrue(PurchaseState.isPurchased());
    }

    @Test
    public void aLookForVersionNineNeedsNoUpdateInAppVersionTen() throws Exception {
        // Robolectric's mutable package info is changed before the fetch and before the editor
        // opens, so both see version 10.0.
        shadowOf(InstaBeautyApplication.application.getPackageManager())
                .getInternalMutablePackageInfo(InstaBeautyApplication.application.getPackageName()).versionName = "10.0";
        LooksTestSupport.fetchCatalogue("Rose");
        MCrazyCrossBeautyActivity editor = openLookEditor(LooksTestSupport.find("Rose"));

        // Glitter asks for app version 9.0.
        ViewGroup groups = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.view_theme)).getChildAt(0);
        groups.findViewWithTag("11").performClick();
        View glitter = findLook(groups, "Glitter");
        // Compared as text, "9.0" would sort after "10.0". A hidden flag therefore requires the
        // versions to be compared as numbers.
        assertEquals(View.GONE, glitter.findViewById(R.id.item_update_flag).getVisibility());
    }

    /**
     * Searches depth-first in child order for a view whose tag is a CategoryItem with that English
     * name. The first match wins, and null means none was found.
     */
    private static View findLook(ViewGroup root, String nameEn) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child.getTag() instanceof CategoryItem && nameEn.equals(((CategoryItem) child.getTag()).getNameEn())) {
                return child;
            }
            // A matching view is returned before its children are searched; any other group is
            // descended into.
            if (child instanceof ViewGroup) {
                View found = findLook((ViewGroup) child, nameEn);
                if (found != null) return found;
            }
        }
        return null;
    }
}
