/*
 * Tests the editor's makeup page on generated pictures. picture draws a 640x400 scene with zero,
 * one or two skin-coloured ovals and a green corner mark. openMakeUpPage starts the editor on it
 * and waits until the page is loaded, and pickLook, slide and settle drive the page and wait for
 * its worker threads before the shown bitmap is sampled. Makeup is measured by lipGreen, the green
 * channel at a fixed lip point inside a face, which lipstick pushes down. The tests cover
 * categories and looks, strength sliders, parts, choosing between two faces, no face, paid looks,
 * saving and the more cell.
 */
package com.brinedor.beautyui.secnewui.filter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinedor.adbuttonlib.TWebBrowActivity;
import com.brinedor.beautyui.newui.MNewFotoBeautyActivity;
import com.brinedor.beautyui.secnewui.makeup.MakeUpThemeScrollView;
import com.brinedor.fotobeauty.AppPayHelpr;
import com.facetune.face.tune.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import unnamed.BeautyEngine;
import unnamed.ImageSaver;
import unnamed.MakeUpLook;
import unnamed.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The makeup page of the editor, opened from the editor's makeup tool on a picture made here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeUpPageTest {
    /**
     * Colour of the face ovals; the lip thresholds below, under 120 with lipstick and over 150
     * without, are set against this colour's green.
     */
    private static final int SKIN = 0xFFE0A890;
    /** Faces drawn: a big one and a smaller one (the engine orders faces largest first). */
    private static final RectF BIG_FACE = new RectF(120, 60, 280, 260);
    /**
     * SMALL_FACE lies to the right of BIG_FACE with no overlap, so each face's lip point samples
     * only that face.
     */
    private static final RectF SMALL_FACE = new RectF(400, 100, 520, 250);

    /**
     * Both are set by every openMakeUpPage call; the controller lets a test pause, stop and
     * destroy the editor.
     */
    private MNewFotoBeautyActivity editor;
    private ActivityController<MNewFotoBeautyActivity> controller;

    private static File picture(int faces) throws Exception {
        return picture(faces, false);
    }

    /** The faces on blue, the top-left corner marked green; turned as a back camera's sensor sees it. */
    private static File picture(int faces, boolean backShot) throws Exception {
        // The scene is landscape, 640 wide and 400 high, with a 20x20 green square at the origin.
        Bitmap bitmap = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFF3050A0);
        Paint paint = new Paint();
        paint.setColor(SKIN);
        if (faces > 0) {
            canvas.drawOval(BIG_FACE, paint);
        }
        if (faces > 1) {
            canvas.drawOval(SMALL_FACE, paint);
        }
        paint.setColor(Color.GREEN);
        canvas.drawRect(0, 0, 20, 20, paint);
        // A back shot is rotated -90 degrees into a 400x640 portrait, which moves the green mark
        // away from the top-left; the editor must turn it back for the mark to read at (5, 5).
        if (backShot) {
            android.graphics.Matrix quarter = new android.graphics.Matrix();
            quarter.postRotate(-90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, 640, 400, quarter, true);
        }
        // Files are named by face count only, so the normal and back-shot one-face pictures share
        // a file and each call overwrites it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "faces" + faces + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Idles the main looper and checks the condition up to 1000 times with 10 ms sleeps, about 10
     * s, then fails with "timed out".
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Opens the editor on a picture with that many faces and picks the makeup tool. */
    private MakeUpCaptureFragment openMakeUpPage(int faces) throws Exception {
        return openMakeUpPage(new Intent(RuntimeEnvironment.getApplication(), MNewFotoBeautyActivity.class)
                .putExtra(MNewFotoBeautyActivity.ImagePath, picture(faces).getPath()));
    }

    private MakeUpCaptureFragment openMakeUpPage(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(MNewFotoBeautyActivity.class, intent).setup();
        editor = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // When the editor already opened onto the makeup page the tool button is skipped;
        // otherwise tool_makeup switches the container to that page.
        if (currentPage() == null) {
            editor.findViewById(R.id.tool_makeup).performClick();
        }
        final MakeUpCaptureFragment page = currentPage();
        assertNotNull(page);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page counts as loaded when the waiting view is hidden and the look strip has
                // at least one cell.
                return editor.findViewById(R.id.fotobeauty_waiting).getVisibility() != View.VISIBLE
                        && lookCells(page).getChildCount() > 0;
            }
        });
        return page;
    }

    private MakeUpCaptureFragment currentPage() {
        Fragment page = editor.getSupportFragmentManager().findFragmentById(R.id.fotobeauty_container);
        // Answers null for any other fragment or an empty container, which is how the tests see
        // that the page closed.
        return page instanceof MakeUpCaptureFragment ? (MakeUpCaptureFragment) page : null;
    }

    private static LinearLayout lookCells(MakeUpCaptureFragment page) {
        ViewGroup scroll = (ViewGroup) page.getView().findViewById(R.id.theme_detail_scroll);
        // The look cells are the single child layout inside the theme_detail_scroll view.
        return (LinearLayout) scroll.getChildAt(0);
    }

    private void pickLook(MakeUpCaptureFragment page, String name) throws Exception {
        LinearLayout cells = lookCells(page);
        for (int i = 0; i < cells.getChildCount(); i++) {
            Object look = cells.getChildAt(i).getTag();
            // Cells are matched by the MakeUpLook in their tag, compared by name; settle after the
            // click lets the render finish before anything is sampled.
            if (look instanceof MakeUpLook && ((MakeUpLook) look).name.equals(name)) {
                cells.getChildAt(i).performClick();
                settle();
                return;
            }
        }
        fail("no look " + name);
    }

    /** Lets the page's worker threads finish and their results reach the screen. */
    private void settle() throws Exception {
        // The first sleep gives the worker time to show the waiting view before the wait checks it
        // is hidden again; the last sleep and idle deliver results posted after it was hidden.
        Thread.sleep(50);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.findViewById(R.id.fotobeauty_waiting).getVisibility() != View.VISIBLE;
            }
        });
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap shown(MakeUpCaptureFragment page) {
        ImageView image = (ImageView) page.getView().findViewById(R.id.imageview_touch);
        // The page's result is read from the bitmap drawable on imageview_touch.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Green at the lips of a face: skin is about 170, lipstick far lower. */
    private static int lipGreen(MakeUpCaptureFragment page, RectF face) {
        // The point is the face's horizontal centre at 78% of its height: for BIG_FACE that is x =
        // 200, y = 60 + 0.78 * 200 = 216.
        return Color.green(shown(page).getPixel((int) face.centerX(), (int) (face.top + 0.78f * face.height())));
    }

    private static void slide(SeekBar seekBar, int progress) {
        // onStopTrackingTouch is called on the seek bar's listener as a drag's end would call it,
        // after the progress is set.
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    @Test
    public void categoriesAndLooksShowAndALookMakesUpTheFaceAtTheSliderStrength() throws Exception {
        MakeUpCaptureFragment page = openMakeUpPage(1);
        // The page opens on a category with four look cells.
        assertEquals(4, lookCells(page).getChildCount());

        // Back from the look detail shows the theme scroll, whose two categories are its first
        // child's children; the second holds two looks.
        page.getView().findViewById(R.id.theme_detail_back).performClick();
        MakeUpThemeScrollView themes = (MakeUpThemeScrollView) page.getView().findViewById(R.id.view_theme);
        assertEquals(View.VISIBLE, themes.getVisibility());
        LinearLayout categories = (LinearLayout) themes.getChildAt(0);
        assertEquals(2, categories.getChildCount());
        categories.getChildAt(1).performClick();
        assertEquals(2, lookCells(page).getChildCount());

        pickLook(page, "Night");
        int lipsAtLookStrength = lipGreen(page, BIG_FACE);
        // Night lowers the lip green below 120 at the look's own strength.
        assertTrue(lipsAtLookStrength < 120);

        slide((SeekBar) page.getView().findViewById(R.id.seekbar_caizhuang), 0);
        settle();
        // At slider 0 the lips read above 150 like bare skin, and at 60 they come out darker than
        // at the look's own strength.
        assertTrue(lipGreen(page, BIG_FACE) > 150);
        slide((SeekBar) page.getView().findViewById(R.id.seekbar_caizhuang), 60);
        settle();
        assertTrue(lipGreen(page, BIG_FACE) < lipsAtLookStrength);
    }

    @Test
    public void aMakeupShotOpensThePageWithTheBaseSliderAndSaveWritesThePicture() throws Exception {
        // An intent as from the makeup camera: a back-camera shot, ActionFrom 1, UseCenter false
        // and the CAPTURE_MAKEUP state.
        MakeUpCaptureFragment page = openMakeUpPage(new Intent(RuntimeEnvironment.getApplication(), MNewFotoBeautyActivity.class)
                .putExtra(MNewFotoBeautyActivity.ImagePath, picture(1, true).getPath())
                .putExtra(MNewFotoBeautyActivity.ActionFrom, 1)
                .putExtra(MNewFotoBeautyActivity.UseCenter, false)
                .putExtra(MNewFotoBeautyActivity.CaptureState, "CAPTURE_MAKEUP"));
        // Such a page shows the bottom bar, and green at (5, 5) shows the rotated shot was turned
        // upright.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.bottomBarView).getVisibility());
        assertEquals(Color.GREEN, shown(page).getPixel(5, 5));
        pickLook(page, "Night");
        SeekBar base = (SeekBar) page.getView().findViewById(R.id.seekbar_basemakeup);
        assertTrue(base.isShown());
        // The forehead point sits at 20% of the face height, (200, 100) for BIG_FACE; base makeup
        // at 60 must raise its green by at least 6 over slider 0.
        int foreheadX = (int) BIG_FACE.centerX(), foreheadY = (int) (BIG_FACE.top + 0.2f * BIG_FACE.height());
        slide(base, 0);
        settle();
        int bare = Color.green(shown(page).getPixel(foreheadX, foreheadY));
        slide(base, 60);
        settle();
        assertTrue(Color.green(shown(page).getPixel(foreheadX, foreheadY)) - bare >= 6);

        File[] before = ImageSaver.getSaveDir().listFiles();
        page.getView().findViewById(R.id.layout_save).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return currentPage() == null;
            }
        });
        // listFiles answers null for a missing directory, counted as zero; saving closes the page
        // and adds exactly one file.
        assertEquals((before == null ? 0 : before.length) + 1, ImageSaver.getSaveDir().listFiles().length);
    }

    @Test
    public void turningLipsOffRemovesTheLipstick() throws Exception {
        MakeUpCaptureFragment page = openMakeUpPage(1);
        pickLook(page, "Night");
        assertTrue(lipGreen(page, BIG_FACE) < 120);

        // btnpartselected opens the part choice and part_lip turns the lips off, so the lip point
        // returns above 150.
        page.getView().findViewById(R.id.btnpartselected).performClick();
        page.getView().findViewById(R.id.part_lip).performClick();
        settle();
        assertTrue(lipGreen(page, BIG_FACE) > 150);
    }

    /** The face choice that a picture with two faces opens, once it shows. */
    private static ViewGroup faceChoice(MakeUpCaptureFragment page) throws Exception {
        final ViewGroup selectFace = (ViewGroup) page.getView().findViewById(R.id.selectfacecontent);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return selectFace.getVisibility() == View.VISIBLE;
            }
        });
        return selectFace;
    }

    @Test
    public void withTwoFacesTheUserPicksTheFaceToMakeUp() throws Exception {
        // Two faces open the face choice with one button per face and one hint text.
        final MakeUpCaptureFragment page = openMakeUpPage(2);
        final ViewGroup selectFace = faceChoice(page);
        int buttons = 0;
        int hints = 0;
        for (int i = 0; i < selectFace.getChildCount(); i++) {
            View child = selectFace.getChildAt(i);
            if (child instanceof Button) {
                buttons++;
            } else if (child instanceof TextView) {
                hints++;
            }
        }
        assertEquals(2, buttons);
        assertEquals(1, hints);

        // The buttons carry the face index as their tag; tag 1 picks SMALL_FACE, whose lips then
        // darken while BIG_FACE's stay skin.
        selectFace.findViewWithTag(1).performClick();
        settle();
        assertEquals(1, page.getSelectedFaceIndex());
        pickLook(page, "Night");
        assertTrue(lipGreen(page, SMALL_FACE) < 120);
        assertTrue(lipGreen(page, BIG_FACE) > 150);

        // change face: the makeup moves, it does not stay on the face left
        page.getView().findViewById(R.id.changeface).performClick();
        // After changeface reopens the choice, tag 0 moves the lipstick to BIG_FACE and
        // SMALL_FACE's lips return to skin.
        selectFace.findViewWithTag(0).performClick();
        settle();
        assertTrue(lipGreen(page, BIG_FACE) < 120);
        assertTrue(lipGreen(page, SMALL_FACE) > 150);
    }

    @Test
    public void closingTheEditorWhileTheChosenFaceIsMadeUpDoesNotCrash() throws Exception {
        final MakeUpCaptureFragment page = openMakeUpPage(2);
        final ViewGroup selectFace = faceChoice(page);
        // Uncaught exceptions on any thread land in crash[0]; the previous handler is restored in
        // finally so later tests keep it.
        final Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                crash[0] = e;
            }
        });
        try {
            selectFace.findViewWithTag(1).performClick();
            // Waits up to 5 s for the face click to leave a task due on the main looper.
            for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                Thread.sleep(10);
            }
            // The face is chosen; the look's render starts on the page's worker and is held at the
            // engine while the user leaves the editor.
            BeautyEngine engine = editor.getFilterState();
            // Destroying the editor while this thread holds the engine's lock means any render
            // that synchronizes on the engine can continue only after the activity is gone.
            synchronized (engine) {
                shadowOf(Looper.getMainLooper()).idle();
                controller.pause().stop().destroy();
            }
            // Gives a late crash up to 1 s to reach the handler before the assertion.
            for (int i = 0; i < 100 && crash[0] == null; i++) {
                Thread.sleep(10);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(null, crash[0]);
    }

    @Test
    public void withNoFaceTheNoFaceDialogShowsAndClosesThePage() throws Exception {
        // With no face the page shows a dialog; its OK button must dismiss it and take the page
        // out of the container.
        openMakeUpPage(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(null, currentPage());
    }

    @Test
    public void aPaidLookBlocksNextUntilBought() throws Exception {
        MakeUpCaptureFragment page = openMakeUpPage(1);
        pickLook(page, "Glam");
        // Glam is a paid look: its need_buy_flag shows, and next only toasts makeup_need_buy with
        // the look's name while the page stays.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.need_buy_flag).getVisibility());
        page.getView().findViewById(R.id.btnnext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(editor.getString(R.string.makeup_need_buy, "Glam"), ShadowToast.getTextOfLatestToast());
        assertTrue(currentPage() == page);

        // bought (set from the test: the billing stand-in never buys)
        Context context = RuntimeEnvironment.getApplication();
        PrefsHelper.putBoolean(AppPayHelpr.getPurchaseKey(context), context, true);
        // The look is picked again after the purchase key is written, so the flag is checked anew;
        // it then hides and next closes the page.
        pickLook(page, "Glam");
        assertEquals(View.GONE, page.getView().findViewById(R.id.need_buy_flag).getVisibility());
        page.getView().findViewById(R.id.btnnext).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return currentPage() == null;
            }
        });
    }

    @Test
    public void aPaidLookIsNeitherSavedFromTheCameraBarNorReturnedByTheSingleOk() throws Exception {
        // The same makeup-camera intent serves both pages: copied for the first, then given an
        // OutputFile for the second.
        Intent shot = new Intent(RuntimeEnvironment.getApplication(), MNewFotoBeautyActivity.class)
                .putExtra(MNewFotoBeautyActivity.ImagePath, picture(1).getPath())
                .putExtra(MNewFotoBeautyActivity.ActionFrom, 1)
                .putExtra(MNewFotoBeautyActivity.UseCenter, false)
                .putExtra(MNewFotoBeautyActivity.CaptureState, "CAPTURE_MAKEUP");
        // new Intent(shot) copies the extras, so adding OutputFile later leaves the first page's
        // intent unchanged.
        MakeUpCaptureFragment page = openMakeUpPage(new Intent(shot));
        pickLook(page, "Glam");
        File[] before = ImageSaver.getSaveDir().listFiles();
        page.getView().findViewById(R.id.layout_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving a paid look from the bar must answer only with a toast.
        String saveAnswer = ShadowToast.getTextOfLatestToast();

        // Started for a result, the page has the single OK instead of the bar.
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "asked.jpg");
        page = openMakeUpPage(shot.putExtra(MNewFotoBeautyActivity.OutputFile, Uri.fromFile(out).toString()));
        pickLook(page, "Glam");
        page.getView().findViewById(R.id.third_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String needBuy = editor.getString(R.string.makeup_need_buy, "Glam");
        File[] after = ImageSaver.getSaveDir().listFiles();
        // All five results are compared as one list so a failure shows them together: both
        // attempts toast makeup_need_buy, the save directory count is unchanged, the output file
        // is not written and the editor is not finishing.
        assertEquals(Arrays.asList(needBuy, needBuy, before == null ? 0 : before.length, false, false),
                Arrays.asList(saveAnswer, ShadowToast.getTextOfLatestToast(), after == null ? 0 : after.length, out.exists(), editor.isFinishing()));
    }

    @Test
    public void theMoreCellShowsThePopupWhoseButtonOpensTheWebPage() throws Exception {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // The package is registered in the shadow package manager before the page opens, so the
        // more cell's flow runs with it installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        MakeUpCaptureFragment page = openMakeUpPage(1);
        LinearLayout cells = lookCells(page);
        // The more cell is the strip's last child.
        cells.getChildAt(cells.getChildCount() - 1).performClick();

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.popup_positive).performClick();
        // The popup's positive button starts TWebBrowActivity; built from that intent, its web
        // view must load the webUriString extra.
        Intent web = shadowOf(editor).getNextStartedActivity();
        assertEquals(TWebBrowActivity.class.getName(), web.getComponent().getClassName());

        TWebBrowActivity browser = Robolectric.buildActivity(TWebBrowActivity.class, web).setup().get();
        WebView view = (WebView) browser.findViewById(R.id.web_brow_view);
        assertEquals(web.getStringExtra("webUriString"), shadowOf(view).getLastLoadedUrl());
    }
}
