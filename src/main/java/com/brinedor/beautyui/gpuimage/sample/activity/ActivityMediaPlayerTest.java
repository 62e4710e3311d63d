/*
 * Reads the clip path and size from the Intent, sizes the video view to the clip's aspect, and
 * starts looped playback once the player is prepared. Taps toggle pause, and the activity's pause
 * and resume follow the clip. Without a path, the screen closes before any view is set up.
 */
package com.brinedor.beautyui.gpuimage.sample.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.facetune.face.tune.R;

/**
 * Plays a recorded clip, "movie_name", in a view sized to the clip's "video_width" x
 * "video_height" and fitted into the screen. A tap pauses or resumes it.
 */
public class ActivityMediaPlayerTest extends Activity {

    private VideoView videoView;
    private int videoWidth;
    private int videoHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);

        Bundle extras = getIntent().getExtras();
        String movieName = extras != null ? extras.getString("movie_name") : null;
        videoWidth = extras != null ? extras.getInt("video_width", 0) : 0;
        videoHeight = extras != null ? extras.getInt("video_height", 0) : 0;
        // A missing path closes the screen at once, leaving videoView null, which is why onPause
        // and onResume check for null.
        if (movieName == null) {
            finish();
            return;
        }

        videoView = (VideoView) findViewById(R.id.media_player_video);
        fitVideoView();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set on the prepared player, so the clip restarts by itself when it
                // ends.
                mp.setLooping(true);
                videoView.start();
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
        videoView.setVideoPath(movieName);
    }

    /** Keeps the clip's aspect: as wide as the screen, or as high, whichever fits. */
    private void fitVideoView() {
        // With a missing or zero size the view keeps its layout size, and the divisions below
        // never divide by zero.
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // The height is scaled to the full screen width; if it is too tall, the height is capped
        // and the width scaled down. With a 1080x1920 screen, a 640x480 clip gives 1080x810. A
        // 480x1280 clip first gives 2880, which is capped to 1920, so the width becomes 720.
        int height = width * videoHeight / videoWidth;
        if (height > metrics.heightPixels) {
            height = metrics.heightPixels;
            width = height * videoWidth / videoHeight;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = android.view.Gravity.CENTER;
        videoView.setLayoutParams(params);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Null when onCreate finished early for lack of a path.
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
    }
}
