/*
 * Robolectric tests, with native graphics, of MNewFotoBeautyActivity, the photo editor. Each test
 * writes a synthetic portrait JPEG with makePortrait, opens the editor on it through open, and
 * presses controls with performClick or dispatched touch events. It then uses waitFor while
 * editing work runs off the main thread and posts back. Pictures are compared pixel by pixel
 * through shown or loadBitmap, and upright checks the red corner mark to prove a rotation was
 * undone. The tests cover one-key beauty with compare, undo and redo, soften steps, filter
 * strength, saving to the share screen or to a caller's output file, the share screen's edit-again
 * button, and opening after a filter capture.
 */
package com.brinedor.beautyui.newui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.brinedor.fotobeauty.NewPhotoShareActivity;
import com.facetune.face.tune.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    private static File makePortrait(String name) throws Exception {
        // The upright version, with no rotation.
        return makePortrait(name, false);
    }

    /**
     * A portrait: a freckled skin-coloured oval on a blue background, its top-left corner marked
     * red, as a JPEG file; turned, it is stored a quarter turn anticlockwise (as a back camera's
     * sensor sees it, or as a phone stores a photo it tags rotate-90).
     */
    private static File makePortrait(String name, boolean turned) throws Exception {
        // 320x400, so upright() can tell the upright picture (320 wide) from the turned one (400
        // wide).
        Bitmap picture = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(30, 60, 160));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(224, 172, 140));
        canvas.drawOval(new RectF(96, 90, 224, 310), paint);
        paint.setColor(Color.rgb(200, 140, 110));
        for (int i = 0; i < 12; i++) {
            // Twelve freckles of radius 4 in 3 rows of 4, at x 120, 144, 168, 192 and y 150, 190,
            // 230, all inside the oval from (96, 90) to (224, 310).
            canvas.drawCircle(120 + (i % 4) * 24, 150 + (i / 4) * 40, 4, paint);
        }
        paint.setColor(Color.RED);
        // A 40x40 red square; upright() samples (5, 5) inside it.
        canvas.drawRect(0, 0, 40, 40, paint);
        if (turned) {
            android.graphics.Matrix quarter = new android.graphics.Matrix();
            quarter.postRotate(-90);
            // A turned 320x400 picture comes out 400x320, with the red mark at the bottom left.
            picture = Bitmap.createBitmap(picture, 0, 0, 320, 400, quarter, true);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the corner colour within upright()'s thresholds after JPEG
            // compression.
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    private static MNewFotoBeautyActivity open(File picture, String outputFile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MNewFotoBeautyActivity.class);
        intent.putExtra(MNewFotoBeautyActivity.ImagePath, picture.getAbsolutePath());
        // Without OutputFile, the editor saves on its own and opens the share screen; with it, the
        // editor writes that file and returns a result.
        if (outputFile != null) {
            intent.putExtra(MNewFotoBeautyActivity.OutputFile, outputFile);
        }
        ActivityController<MNewFotoBeautyActivity> controller = Robolectric.buildActivity(MNewFotoBeautyActivity.class, intent);
        // setup runs create, start and resume, so the returned activity is already showing the
        // picture.
        return controller.setup().get();
    }

    /** Lets worker threads finish and runs what they posted, until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks once before sleeping, so a condition that already holds costs nothing. It allows
        // at most 500 rounds of 20 ms (about 10 s), then fails the test through assertTrue.
        boolean met = condition.call();
        for (int i = 0; i < 500 && !met; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            met = condition.call();
        }
        assertTrue(met);
    }

    private static Bitmap shown(Activity activity) {
        // The bitmap now displayed in imageview_touch; the cast needs that drawable to be a
        // BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageview_touch)).getDrawable()).getBitmap();
    }

    /** Upright: 320 wide, the red mark at the top left. */
    private static boolean upright(Bitmap picture) {
        // On a turned picture the width is 400, and (5, 5) falls on the blue background (blue
        // 160), so both tests fail.
        int corner = picture.getPixel(5, 5);
        return picture.getWidth() == 320 && Color.red(corner) > 200 && Color.blue(corner) < 100;
    }

    private static boolean samePixels(Bitmap a, Bitmap b) {
        // sameAs compares the pixels; the size check comes first.
        return a.getWidth() == b.getWidth() && a.getHeight() == b.getHeight() && a.sameAs(b);
    }

    private static void touch(View view, int action) {
        // A single event at (5, 5) with the given action; compare reacts to press and release
        // separately.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
    }

    @Test
    public void oneKeyBeautyChangesThePictureCompareShowsOriginalAndUndoRedoStep() throws Exception {
        // A gallery photo tagged rotate-90 opens upright.
        File photo = makePortrait("face.jpg", true);
        android.media.ExifInterface exif = new android.media.ExifInterface(photo.getPath());
        // The file is stored a quarter turn anticlockwise, and the tag asks for a 90-degree turn,
        // so an upright display proves the editor applies the tag.
        exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, String.valueOf(android.media.ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        final MNewFotoBeautyActivity activity = open(photo, null);
        final Bitmap original = shown(activity);
        assertTrue(upright(original));
        // No edit step exists yet, so undo starts disabled.
        assertFalse(activity.findViewById(R.id.actionbar_undo).isEnabled());

        activity.findViewById(R.id.btnOneKey).performClick();
        // Beauty runs off the main thread; undo becoming enabled marks the new step as shown.
        waitFor(() -> activity.findViewById(R.id.actionbar_undo) != null && activity.findViewById(R.id.actionbar_undo).isEnabled());
        final Bitmap beautified = shown(activity);
        assertFalse(samePixels(original, beautified));

        View compare = activity.findViewById(R.id.btncompare);
        // While compare is held the original is shown; after release, the test allows 400 ms of
        // looper time before the beautified picture must be back.
        touch(compare, MotionEvent.ACTION_DOWN);
        assertTrue(samePixels(original, shown(activity)));
        touch(compare, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertTrue(samePixels(beautified, shown(activity)));

        // Undo shows the original and enables redo. Redo brings back the beautified picture and,
        // being at the newest step, disables itself.
        activity.findViewById(R.id.actionbar_undo).performClick();
        assertTrue(samePixels(original, shown(activity)));
        assertTrue(activity.findViewById(R.id.actionbar_redo).isEnabled());
        activity.findViewById(R.id.actionbar_redo).performClick();
        assertTrue(samePixels(beautified, shown(activity)));
        assertFalse(activity.findViewById(R.id.actionbar_redo).isEnabled());
    }

    @Test
    public void softenStepsChangeThePicture() throws Exception {
        final MNewFotoBeautyActivity activity = open(makePortrait("soft.jpg"), null);
        activity.findViewById(R.id.tool_soften).performClick();
        final ViewGroup steps = (ViewGroup) activity.findViewById(R.id.phaseseekbar);
        // Six soften steps; the test uses the two ends, index 0 and index 5.
        assertEquals(6, steps.getChildCount());

        steps.getChildAt(0).performClick();
        // The waiting view goes away once a soften result is shown.
        waitFor(() -> activity.findViewById(R.id.fotobeauty_waiting).getVisibility() == View.GONE);
        // A copy is kept so the comparison uses the picture as it was shown at this step.
        Bitmap none = shown(activity).copy(Bitmap.Config.ARGB_8888, false);
        steps.getChildAt(5).performClick();
        waitFor(() -> activity.findViewById(R.id.fotobeauty_waiting).getVisibility() == View.GONE);
        Bitmap strongest = shown(activity).copy(Bitmap.Config.ARGB_8888, false);
        assertFalse(samePixels(none, strongest));

        // Apply takes the softened picture as the editor's new step.
        activity.findViewById(R.id.layout_ok).performClick();
        waitFor(() -> activity.findViewById(R.id.btnOneKey) != null);
        // loadBitmap gives the editor's current picture, which must equal the last soften result.
        assertTrue(samePixels(strongest, activity.loadBitmap()));
        assertTrue(activity.findViewById(R.id.actionbar_undo).isEnabled());
    }

    /**
     * Opens a fresh editor on its own portrait, picks strip item 1, sets the level bar to percent,
     * applies, and returns the picture after apply. The final wait compares references: loadBitmap
     * must return a different Bitmap object than it did before.
     */
    private static Bitmap filterAt(int percent) throws Exception {
        final MNewFotoBeautyActivity activity = open(makePortrait("filter" + percent + ".jpg"), null);
        final Bitmap before = activity.loadBitmap();
        activity.findViewById(R.id.tool_filter).performClick();
        final ViewGroup strip = (ViewGroup) activity.findViewById(R.id.filter_list);
        waitFor(() -> activity.findViewById(R.id.fotobeauty_waiting).getVisibility() == View.GONE);
        strip.getChildAt(1).performClick();
        waitFor(() -> activity.findViewById(R.id.fotobeauty_waiting).getVisibility() == View.GONE);
        SeekBar level = (SeekBar) activity.findViewById(R.id.filter_level_bar);
        // Calls the bar's listener directly with fromUser true, as a user drag would.
        shadowOf(level).getOnSeekBarChangeListener().onProgressChanged(level, percent, true);
        activity.findViewById(R.id.layout_ok).performClick();
        waitFor(() -> activity.loadBitmap() != before);
        return activity.loadBitmap();
    }

    @Test
    public void filterAtHalfStrengthDiffersFromFullStrength() throws Exception {
        // Two separate editors on identical portraits, so the level is the only difference.
        assertFalse(samePixels(filterAt(50), filterAt(100)));
    }

    @Test
    public void saveWritesANewJpegAndOpensTheShareScreen() throws Exception {
        final MNewFotoBeautyActivity activity = open(makePortrait("save.jpg"), null);
        activity.findViewById(R.id.actionbar_accept).performClick();
        final Intent[] started = new Intent[1];
        // The assignment keeps the intent once it appears; getNextStartedActivity removes it from
        // the queue, so it cannot be read a second time.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(NewPhotoShareActivity.class.getName(), started[0].getComponent().getClassName());
        File saved = new File(started[0].getStringExtra(NewPhotoShareActivity.EXTRA_IMAGE_FILE_PATH));
        assertTrue(saved.getName().endsWith(".jpg"));
        try (FileInputStream in = new FileInputStream(saved)) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the file is a JPEG by content, not
            // only by name.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    @Test
    public void startedForAResultWritesTheOutputFileAndReturnsOk() throws Exception {
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.jpg");
        // OutputFile is passed as a file URI string.
        final MNewFotoBeautyActivity activity = open(makePortrait("result.jpg"), android.net.Uri.fromFile(output).toString());
        activity.findViewById(R.id.actionbar_accept).performClick();
        // No waitFor here: in this mode accept finishes the activity and sets the result before it
        // returns.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(MNewFotoBeautyActivity.BackMainFlag, false));
        assertTrue(output.length() > 0);
    }

    @Test
    public void shareScreenEditAgainLeadsToTheEditorOnTheSavedPicture() throws Exception {
        File saved = makePortrait("shared.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPhotoShareActivity.class);
        intent.putExtra(NewPhotoShareActivity.EXTRA_IMAGE_FILE_PATH, saved.getAbsolutePath());
        // Marks the share screen as reached from the camera; the edit button is looked up inside
        // share_go_back_camera.
        intent.putExtra(com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew.EXTRA_FROM_CAMERA, true);
        Activity share = Robolectric.buildActivity(NewPhotoShareActivity.class, intent).setup().get();
        share.findViewById(R.id.share_go_back_camera).findViewById(R.id.btngo_photo).performClick();
        Intent next = shadowOf(share).getNextStartedActivity();
        assertEquals(MNewFotoBeautyActivity.class.getName(), next.getComponent().getClassName());
        // Edit again passes the same saved file path on to the editor.
        assertEquals(saved.getAbsolutePath(), next.getStringExtra(MNewFotoBeautyActivity.ImagePath));
    }

    @Test
    public void aFilterShotOpensTheFilterPageOnTheCamerasFilter() throws Exception {
        String light = RuntimeEnvironment.getApplication().getString(R.string.Light);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MNewFotoBeautyActivity.class)
                .putExtra(MNewFotoBeautyActivity.ImagePath, makePortrait("shot.jpg", true).getAbsolutePath())
                .putExtra(MNewFotoBeautyActivity.ActionFrom, 1)
                .putExtra(MNewFotoBeautyActivity.UseCenter, false)
                .putExtra(MNewFotoBeautyActivity.Group, light)
                .putExtra(MNewFotoBeautyActivity.CaptureState, com.brinedor.beautyui.secnewui.SelfieCaptureFragment.EnumTakePhotoState.CAPTURE_FILTER);
        // ActionFrom 1, UseCenter false, the Light group name and the CAPTURE_FILTER state open
        // the editor as after a filter capture.
        final MNewFotoBeautyActivity activity = Robolectric.buildActivity(MNewFotoBeautyActivity.class, intent).setup().get();
        // The back camera's sensor frame is turned upright.
        assertTrue(upright(activity.loadBitmap()));
        // The filter page must exist and finish its loading before the selected filter is read.
        waitFor(() -> activity.findViewById(R.id.filter_list) != null
                && activity.findViewById(R.id.fotobeauty_waiting).getVisibility() == View.GONE);
        // The camera's filter, found by its name, is marked selected in CameraFilterManager.
        assertTrue(unnamed.CameraFilterManager.getInstance().findFilterByName(light).isSelected);
        // The filtered picture arrives from the render thread.
        waitFor(() -> !samePixels(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.srcimageview)).getDrawable()).getBitmap(),
                ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageview1)).getDrawable()).getBitmap()));
        // imageview1 holds the filtered result and srcimageview holds the source.
        Bitmap filtered = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageview1)).getDrawable()).getBitmap();
        Bitmap source = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.srcimageview)).getDrawable()).getBitmap();
        assertFalse(samePixels(source, filtered));
    }
}
