/*
 * Records clips with the video camera under Robolectric. setUp grants permissions, writes a scene
 * that is red on its top half and blue on its bottom, sets it as the camera's picture and installs
 * a microphone source that returns a square tone at a real-time pace. openVideoCamera starts the
 * camera through its record launcher and keeps the activity controller, recordClip presses record
 * twice around a wait, and waitFor drives the main looper until a condition holds. The tests check
 * the written clip and its player, the refusal of a too-short clip, the kept preview ratio, and a
 * microphone that fails to read.
 */
package com.brinedor.beautyui.secnewui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.brinedor.beautyui.gpuimage.sample.activity.ActivityMediaPlayerTest;
import com.facetune.face.tune.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video camera: record a clip from the camera frames and the microphone, and play it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoRecordTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // What the camera sees: a picture, red above and blue below.
        Bitmap scene = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        // Rows 40 to 79 are painted blue, so the 60x80 picture is red on exactly its top half; the
        // upright check on the clip's first luma byte relies on that split.
        scene.eraseColor(Color.RED);
        for (int y = 40; y < 80; y++) {
            for (int x = 0; x < 60; x++) {
                scene.setPixel(x, y, Color.BLUE);
            }
        }
        File picture = new File(app.getFilesDir(), "scene.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            scene.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // commit writes synchronously, so the picture path is stored before the camera activity is
        // built.
        app.getSharedPreferences(CameraGLSurfaceView.DEVICE_PREFS, 0).edit()
                .putString(CameraGLSurfaceView.KEY_PICTURE, picture.getPath()).commit();
        // The launch ad was just shown, so its interstitial does not come between the clips and their player.
        app.getSharedPreferences("sdkLaunchAd", 0).edit().putLong("showTime", System.currentTimeMillis()).commit();
        // The microphone: a tone, delivered in real time like a device's.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                try {
                    // Sleeps as long as the bytes would take at 88200 bytes per second, at least 1
                    // ms: a 4410-byte read sleeps 4410 * 1000 / 88200 = 50 ms. An interrupt ends
                    // the read with 0 bytes instead of throwing.
                    Thread.sleep(Math.max(1, sizeInBytes * 1000L / 88200));
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < sizeInBytes; i++) {
                    // Fills exactly sizeInBytes with runs of 16 bytes of 40 and 16 of -40, a
                    // square wave that is never silent, and reports all of them as read.
                    buffer.put((byte) (i % 32 < 16 ? 40 : -40));
                }
                return sizeInBytes;
            }
        });
    }

    @After
    public void tearDown() {
        // The audio source is static shadow state, so it is cleared after every test, including
        // the one that installs a failing source.
        ShadowAudioRecord.clearSource();
    }

    /**
     * Kept so a test can pause and resume the same camera; each openVideoCamera call replaces it.
     */
    private ActivityController<SelfActivityCameraNew> controller;

    private SelfActivityCameraNew openVideoCamera() {
        // Calls startContinuousRecord with 7 from a plain launcher and builds the camera from the
        // intent it started, so the camera gets the same extras a real caller sends.
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        SelfActivityCameraNew.startContinuousRecord(launcher, 7);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        controller = Robolectric.buildActivity(SelfActivityCameraNew.class, intent).setup();
        // The microphone probe runs 1 s after the screen is set up.
        waitFor(1500, null);
        return controller.get();
    }

    /** Runs the main thread for up to ms of real time, until done answers true. */
    private static void waitFor(long ms, Callable<Boolean> done) {
        // A timeout does not fail by itself, so callers assert afterwards; any exception from done
        // or the sleep becomes an AssertionError.
        long end = System.currentTimeMillis() + ms;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                if (done != null && done.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Presses record, waits, presses stop; answers the player intent the clip opens. */
    private Intent recordClip(final SelfActivityCameraNew camera, long ms) {
        View record = camera.findViewById(R.id.button_continous_record);
        record.performClick();
        waitFor(ms, null);
        record.performClick();
        // The player starts only once the clip is written, so this waits up to 5 s for a started
        // activity; peek leaves it queued so getNextStartedActivity can still take it.
        waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(camera).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(camera).getNextStartedActivity();
    }

    @Test
    public void recordedClipIsWrittenCountedAndPlayed() throws Exception {
        final SelfActivityCameraNew camera = openVideoCamera();
        TextView time = (TextView) camera.findViewById(R.id.tv_movie_time);

        camera.findViewById(R.id.button_continous_record).performClick();
        // After 1300 ms of recording the time label must be visible and have moved past 00:00.
        waitFor(1300, null);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertNotEquals("00:00", time.getText().toString());
        camera.findViewById(R.id.button_continous_record).performClick();
        waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(camera).peekNextStartedActivity() != null;
            }
        });
        Intent play = shadowOf(camera).getNextStartedActivity();

        assertNotNull(play);
        assertEquals(ActivityMediaPlayerTest.class.getName(), play.getComponent().getClassName());
        // movie_name carries the path of the written clip file.
        File clip = new File(play.getStringExtra("movie_name"));
        // The preview is square by default: frames of 60x60 in YUV 4:2:0 are 5400 bytes each,
        // and the sound comes on top.
        assertTrue(clip.length() > 3 * 5400);
        // Both sizes in the player intent are 60, the square preview that the 5400-byte frame size
        // above assumes.
        assertEquals(60, play.getIntExtra("video_width", 0));
        assertEquals(60, play.getIntExtra("video_height", 0));
        // The first frame is upright: its luma starts with the picture's top (red, 82), not its bottom (blue, 41).
        byte[] samples = java.nio.file.Files.readAllBytes(clip.toPath());
        // Scans for the first byte equal to either luma value; the first frame's Y plane begins
        // with its top row, so an upright frame yields 82 first.
        int first = 0;
        while (samples[first] != 82 && samples[first] != 41) first++;
        assertEquals(82, samples[first]);

        ActivityMediaPlayerTest player = Robolectric.buildActivity(ActivityMediaPlayerTest.class, play).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.media_player_video);
        // The player is built from the same intent and must have pointed its video view at the
        // clip's path.
        assertEquals(clip.getPath(), shadowOf(video).getVideoPath());

        // A second recording works as well.
        Intent second = recordClip(camera, 800);
        assertNotNull(second);
        // Each recording writes a new file, and the second, about 800 ms long, still holds more
        // than one frame's 5400 bytes.
        assertNotEquals(clip.getPath(), second.getStringExtra("movie_name"));
        assertTrue(new File(second.getStringExtra("movie_name")).length() > 5400);
    }

    @Test
    public void tooShortClipIsRefusedAndDeleted() {
        final SelfActivityCameraNew camera = openVideoCamera();
        View record = camera.findViewById(R.id.button_continous_record);
        // Two presses with no wait in between make a clip of almost no length, which the camera
        // refuses with the video_too_short toast.
        record.performClick();
        record.performClick();

        assertEquals(app.getString(R.string.video_too_short), ShadowToast.getTextOfLatestToast());
        // The refused file is removed in the background, so the video directory is polled for up
        // to 3 s until it is empty; no player may have been started.
        final File dir = unnamed.StorageUtils.getVideoDirectory(app);
        waitFor(3000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dir.list().length == 0;
            }
        });
        assertEquals(0, dir.list().length);
        assertEquals(null, shadowOf(camera).getNextStartedActivity());
    }

    @Test
    public void previewRatioChoiceIsKept() {
        SelfActivityCameraNew camera = openVideoCamera();
        // The fragment in selfie_layout_contrainer loads the stored preview ratio; its value
        // before the press is the baseline.
        SelfieVideoFragment fragment = (SelfieVideoFragment) camera.getSupportFragmentManager().findFragmentById(R.id.selfie_layout_contrainer);
        CameraGLSurfaceView.EnumPreviewRatio before = fragment.loadPreviewRatio();

        // One press of button_change_scale must change the ratio and store the new choice.
        camera.findViewById(R.id.button_change_scale).performClick();

        // A second camera activity must start from the stored choice: its fragment loads a ratio
        // different from the baseline, and its preview surface uses that same ratio.
        SelfActivityCameraNew again = openVideoCamera();
        SelfieVideoFragment fragmentAgain = (SelfieVideoFragment) again.getSupportFragmentManager().findFragmentById(R.id.selfie_layout_contrainer);
        assertNotEquals(before, fragmentAgain.loadPreviewRatio());
        CameraGLSurfaceView preview = (CameraGLSurfaceView) again.findViewById(R.id.cameraPreview_surfaceView);
        assertEquals(fragmentAgain.loadPreviewRatio(), preview.getPreviewRatio());
    }

    @Test
    public void unreadableMicrophoneRefusesRecordingUntilItWorksAgain() {
        // Every read fails with ERROR_INVALID_OPERATION, so the probe that runs while
        // openVideoCamera waits finds the microphone unusable.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                return android.media.AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        SelfActivityCameraNew camera = openVideoCamera();
        camera.findViewById(R.id.button_continous_record).performClick();

        // Record then shows the record_audio_unavailable alert instead of recording, and the time
        // label stays GONE.
        assertEquals(app.getString(R.string.record_audio_unavailable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, camera.findViewById(R.id.tv_movie_time).getVisibility());

        // The microphone is free again: after the screen comes back it is probed anew.
        ShadowAudioRecord.clearSource();
        // Pausing and resuming the same activity through the kept controller makes the camera
        // probe the microphone again; 1500 ms covers the probe's 1 s delay.
        controller.pause().resume();
        waitFor(1500, null);
        camera.findViewById(R.id.button_continous_record).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.tv_movie_time).getVisibility());
        // The second press stops the recording that the first one started.
        camera.findViewById(R.id.button_continous_record).performClick();
    }
}
