/*
 * Shows a live, filtered beauty-camera preview and records it, with microphone audio, to a
 * timestamped MP4 file. onCreateView finds the views, binds the listeners, then sizes the preview
 * and schedules a microphone probe whose result arrives on RecordHandler. A record tap runs
 * startRecording, which builds a muxer with video and audio encoders. A second tap runs
 * stopRecording and stopEncoding, and onRecordFinished then either hands the file to the host
 * callback or deletes it. The state these steps share is muxer, canStartRecord, recordTooShort,
 * videoPath, isActive and audioAvailable, and the timer thread and probe thread reach the UI only
 * through the handler.
 */
package com.brinedor.beautyui.secnewui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.adbuttonlib.TWebBrowActivity;
import com.brinedor.beautyui.CameraBeginAnimView;
import com.brinedor.beautyui.newui.MNewImageItemView;
import com.brinedor.beautyui.secnewui.filter.CameraFilterItem;
import com.brinedor.beautyui.secnewui.filter.SelfieFilterContainer;
import com.brinedor.global.SimpleDialogFragment;
import com.instabeauty.application.InstaBeautyApplication;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;
import jp.co.cyberagent.android.gpuimage.render.export.BaseVideoRender;

import unnamed.CameraConfig;
import unnamed.MediaAudioEncoder;
import unnamed.MediaEncoder;
import unnamed.MediaMuxerWrapper;
import unnamed.MediaVideoEncoder;
import unnamed.ExternalLinkHelper;
import unnamed.RecordAlertHelper;
import unnamed.PrefsHelper;
import unnamed.StorageUtils;
import unnamed.AlertDialogHelper;
import unnamed.ImageSaver;
import unnamed.Analytics;
import unnamed.VideoFragmentCallback;
import unnamed.CameraFilterManager;
import unnamed.DensityUtil;
import unnamed.PermissionUtils;
import unnamed.PageTracker;

/**
 * Registered as the audio callback of each MediaAudioEncoder built in startEncoding, and its
 * onAudioPrepared does nothing.
 */
public class SelfieVideoFragment extends Fragment implements MediaAudioEncoder.AudioCallback {

    /**
     * Preview surface that renders the selected filter. It is also handed to the host activity in
     * initViews, and its video width and height size the video encoder.
     */
    private BeautyCameraGLSurfaceView cameraView;

    /**
     * Gives recording file names second resolution, and Locale.US keeps the digits ASCII whatever
     * the device language is.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);

    // audio sources tried in order when checking whether recording audio works
    private static final int[] AUDIO_SOURCES = new int[]{MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.DEFAULT, MediaRecorder.AudioSource.CAMCORDER, MediaRecorder.AudioSource.VOICE_COMMUNICATION, MediaRecorder.AudioSource.VOICE_RECOGNITION};

    private static final String TAG = "SelfieVideoFragment";
    /**
     * Set by onAttach(Activity) only when the host implements the interface, so it can stay null
     * and every use checks it first.
     */
    private VideoFragmentCallback callback = null;

    private LinearLayout bottomLayout;
    private ImageButton recordButton;
    private FrameLayout previewContainer;
    private ImageButton scaleButton;
    private TextView timeText;
    private ImageView focusImage;
    private View switchCamCover;
    private int modeIndex = 0;
    /**
     * Index into the rear camera's flash mode list. Each flash tap advances it modulo the list
     * size, and onResume and refreshFlashState apply it again.
     */
    private int flashIndex = 0;
    /**
     * Incremented on the timer thread once per second and read on the main thread by RecordHandler
     * to draw mm:ss. resetTimer sets it back to zero.
     */
    private int recordSeconds = 0;
    /**
     * False between onPause and onResume. onRecordFinished uses it to choose between handing the
     * file on and deleting it.
     */
    boolean isActive = true;
    private long stopNanos = 0;
    /**
     * System.nanoTime taken just before encoding starts, so the half-second check in stopRecording
     * also counts encoder setup time.
     */
    private long recordStartNanos = 0;
    /**
     * Output path of the current or last recording. It is set before encoding starts and read
     * again in onRecordFinished for the handoff or the delete.
     */
    private String videoPath;
    /**
     * Name of the selected filter. It is saved to preferences and logged with each finished
     * recording.
     */
    private String filterName = "";
    private ArrayList<String> recordedFiles = new ArrayList<>();
    /**
     * Result of the latest microphone probe, delivered as MSG_AUDIO_VALID. It is false until the
     * first probe finishes, and startRecording refuses to start while it is false.
     */
    private boolean audioAvailable;


    boolean isSaving = false;
    /**
     * Set when a recording is stopped within half a second and cleared at each start, so
     * onRecordFinished deletes that file instead of passing it on.
     */
    private boolean recordTooShort = false;
    /**
     * Non-null only while a recording is being encoded. startEncoding creates it and stopEncoding
     * clears it.
     */
    private MediaMuxerWrapper muxer = null;

    private CameraConfig config;
    /**
     * Passed to both the muxer and the video encoder in startEncoding.
     */
    private MediaMuxerWrapper.MuxerCallback muxerCallback;
    private Timer timer;
    private RecordTimerTask timerTask;
    /**
     * Created on the main thread in setupCameraCallbacks, so timer ticks and probe results posted
     * from other threads are handled on the UI thread.
     */
    private RecordHandler handler;
    private GestureDetector gestureDetector;
    private MNewImageItemView filterBarButton;
    private CameraBeginAnimView beginAnimView;
    private Button adButton;
    private Activity hostActivity;
    SimpleDialogFragment adDialog;

    /**
     * Cleared once a muxer is created. Only onRecordFinished or a failed prepare restores it,
     * which stops a new recording from starting before the last one is reported finished.
     */
    protected boolean canStartRecord = true;
    /**
     * While it is set, the next onRecordFinished only clears it and leaves the timer, the state
     * and the file alone.
     */
    protected boolean skipNextStop = false;

    /**
     * True for the 300 ms of a show or hide slide, and flings are ignored while it is set, so the
     * filter can't change during the move.
     */
    private boolean isFilterBarAnimating = false;

    /**
     * Mirrors the filter button's selected state. Both the button's click handler and the first
     * tap on the preview flip it.
     */
    private boolean filterBarShown = true;

    private SelfieFilterContainer filterContainer;
    private SelfieFilterContainer.FilterListener filterListener = new SelfieFilterContainer.FilterListener() {

        @Override
        public void onFilterSelected(GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE filterType, String selectedName) {
            // The level comes from the filter list entry with this name, but it is only read
            // inside the null check below.
            CameraFilterItem item = CameraFilterManager.getInstance().findFilterByName(selectedName);
            filterName = selectedName;
            if (cameraView != null) {
                cameraView.setFilterType(filterType);
                cameraView.setFilterLevel(item.filterLevel);
                // Saved so that layoutPreview selects the same filter again the next time the
                // preview is laid out.
                PrefsHelper.putString(PrefsHelper.KEY_VIDEO_FILTER_NAME, InstaBeautyApplication.context, selectedName);
            }
        }

        @Override
        public void onFilterConfirmed() {

        }

        @Override
        public void onFilterLevelChanged(float alpha) {
            if (cameraView != null) {
                cameraView.setFilterLevel(alpha);
            }
        }
    };
    private VideoTopContainer topContainer;
    /**
     * Toggles the preview between 4:3 and square. From 4:3 it goes to 1:1, and from 1:1 or none it
     * goes to 4:3. The button gets the same icon for the resulting ratio that updateRecordButtons
     * would set.
     */
    private Button.OnClickListener changeScaleListener = new Button.OnClickListener() {
        @Override
        public void onClick(View button) {
            Log.e(TAG, "changeSurfaceScaleListener");
            CameraGLSurfaceView.EnumPreviewRatio targetRatio = CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one;
            if (cameraView.getPreviewRatio() == CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three) {
                // The listener for changing the preview ratio
                scaleButton.setBackgroundResource(com.facetune.face.tune.R.drawable.btn_video_sq);
                targetRatio = CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one;

                // The recording size is changed before the preview ratio, so the encoder size and
                // the preview agree.
                cameraView.updateVideoSize(CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one);
            } else {
                scaleButton.setBackgroundResource(com.facetune.face.tune.R.drawable.btn_video_portrait);
                targetRatio = CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three;
                cameraView.updateVideoSize(CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three);

            }
            cameraView.setPreviewRatio(targetRatio);
            // Stored so that loadPreviewRatio brings this ratio back the next time the preview is
            // initialised.
            savePreviewRatio(targetRatio);

        }
    };

    /**
     * Stops a running recording. In the ready state it starts one only when the camera, microphone
     * and storage permissions are all granted, and otherwise asks the host to request them. In any
     * other capture state a tap does nothing.
     */
    private Button.OnClickListener recordListener = new Button.OnClickListener() {

        @Override
        public void onClick(View button) {
            Log.e(TAG, "continousRecordListener");
            if (cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {
                stopRecording();
            } else if (cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD) {

                if (PermissionUtils.hasPermissions(hostActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    startRecording();
                } else {
                    ((SelfActivityCameraNew) hostActivity).requestCameraPermissions();
                }
                // The ad button is hidden on the first record tap in the ready state, whether or
                // not recording actually starts.
                adButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Always returns true, so the camera view keeps every event of a gesture, including the up and
     * fling events the detector needs.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (v.getId() == com.facetune.face.tune.R.id.cameraPreview_surfaceView) {
                gestureDetector.onTouchEvent(event);

            }

            return true;
        }
    };

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            PointF point = new PointF(e.getX(), e.getY());
            // The first tap collapses the filter bar and flips the button's selection, keeping the
            // two in step with the button's own click handler.
            if (filterBarShown) {

                filterBarButton.setSelected(!filterBarButton.isSelected());
                hideFilterBar();
                filterBarShown = false;
            }

            // Tap-to-focus is shown only for the rear camera when the view reports no auto-focus
            // support. The indicator's x is moved left by half its height, so a tap at x 300 with
            // an 80 px image places it at 260.
            if (cameraView != null && !cameraView.isFrontFacing() && !cameraView.getSupportAutoFocus()) {
                showFocusIndicator(e.getX() - focusImage.getHeight() / 2, e.getY(), false);

                if (callback != null) {
                    callback.onTouchFocus();
                }
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A horizontal swipe of more than 50 px moves through the filter list: leftward passes
            // true and rightward passes false. The velocity test only rules out zero velocity, and
            // returning false leaves the event unconsumed.
            if (e1.getX() - e2.getX() > 50 && Math.abs(velocityX) > 0 && !isFilterBarAnimating) {
                filterContainer.nextOneSelected(true);

            } else if (e2.getX() - e1.getX() > 50 && Math.abs(velocityX) > 0 && !isFilterBarAnimating) {
                filterContainer.nextOneSelected(false);
            }

            return false;
        }
    };

    private FrameLayout filterToolContainer;

    private VideoTopContainer.VideoTopListener topListener = new VideoTopContainer.VideoTopListener() {
        @Override
        public void onBackClick() {
            if (callback != null) {
                callback.leaveCamera();
                FlurryAgent.logEvent("CamVideo_Back");

            }
        }

        @Override
        public void onFlashClick() { // flash click
            // On the rear camera with a known mode list the index wraps at the list size, so with
            // three modes index 2 becomes 0. The other branch only covers the front camera in a
            // photo state and cycles through 0 to 2, while updateFlashState hides the flash
            // control for the front camera.
            if (cameraView.getFlashLightList().size() != 0 && !cameraView.isFrontFacing()) {
                flashIndex++;
                flashIndex = flashIndex % cameraView.getFlashLightList().size();
                updateFlashState(flashIndex);
            } else if (((cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINUOUS_PHOTO) ||
                    (cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO)) && cameraView.isFrontFacing()) {
                flashIndex += 1;
                flashIndex = flashIndex % 3;
                updateFlashState(flashIndex);
            }

            FlurryAgent.logEvent("CamVideo_Flash");

        }

        @Override
        public void onSwitchClick() {
            // The cover stays up until the host calls setSwitchCoverVisibility, hiding the preview
            // while the camera switches.
            switchCamCover.setVisibility(View.VISIBLE);
            hideFocusIndicator();
            if (callback != null) {
                callback.onSwitchCamera();
            }

            // When a muxer exists, onRecordFinished runs with muxer.isStarted() as its delete
            // flag. A started muxer gives true, which resets the timer and restores canStartRecord
            // without handing the file on.
            if (muxer != null) {
                onRecordFinished(muxer.isStarted());
            }
            FlurryAgent.logEvent("CamVideo_Switch");

        }
    };

    /**
     * Links encoder life cycles to the renderer. A prepared video encoder is attached to the GL
     * render, and a stopped one is detached by passing null. Audio encoder events are only logged.
     */
    private final MediaEncoder.MediaEncoderListener encoderListener = new MediaEncoder.MediaEncoderListener() {


        @Override
        public void onPrepared(final MediaEncoder encoder) {
            Log.i(TAG, "onPrepared:encoder=" + encoder);
            if (encoder instanceof MediaVideoEncoder) {
                setVideoEncoder(((MediaVideoEncoder) encoder));
            }

        }


        @Override
        public void onStopped(final MediaEncoder encoder) {
            Log.i(TAG, "onStopped:encoder=" + encoder);
            if (encoder instanceof MediaVideoEncoder) {
                setVideoEncoder(null);
            }
        }
    };
    private View.OnClickListener adButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            showAdDialog();

        }
    };


    /**
     * Fields are set directly on the new instance. filterName starts as the resource string for
     * the plain option until layoutPreview reads the saved choice.
     */
    public static SelfieVideoFragment newInstance(CameraConfig config, MediaMuxerWrapper.MuxerCallback encoderCallback) {
        SelfieVideoFragment fragment = new SelfieVideoFragment();
        fragment.config = config;
        fragment.muxerCallback = encoderCallback;
        fragment.filterName = InstaBeautyApplication.context.getResources().getString(com.facetune.face.tune.R.string.origin);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            callback = (VideoFragmentCallback) activity;
        } catch (ClassCastException castException) {
            // A host that does not implement the callback is only logged, and callback stays null.
            Crashlytics.logException(castException);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * initViews has to run first, since bindListeners and setupCameraCallbacks use the views it
     * finds, and setupCameraCallbacks creates the handler that the audio probe reports to.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.facetune.face.tune.R.layout.fragment_selfie_video, container, false);
        // A clickable root takes the touches itself, so they don't fall through to views beneath
        // the fragment.
        rootView.setClickable(true);
        initViews(rootView);
        bindListeners();
        setupCameraCallbacks();
        return rootView;
    }

    private void initViews(View rootView) {
        cameraView = (BeautyCameraGLSurfaceView) rootView.findViewById(com.facetune.face.tune.R.id.cameraPreview_surfaceView);
        ((SelfActivityCameraNew) getActivity()).setCameraView(cameraView);
        filterBarButton = (MNewImageItemView) rootView.findViewById(com.facetune.face.tune.R.id.btn_showfilterbar);
        bottomLayout = (LinearLayout) rootView.findViewById(com.facetune.face.tune.R.id.selfie_video_layout);
        topContainer = (VideoTopContainer) rootView.findViewById(com.facetune.face.tune.R.id.selfie_top_container);
        recordButton = (ImageButton) rootView.findViewById(com.facetune.face.tune.R.id.button_continous_record);
        scaleButton = (ImageButton) rootView.findViewById(com.facetune.face.tune.R.id.button_change_scale);
        timeText = (TextView) rootView.findViewById(com.facetune.face.tune.R.id.tv_movie_time);
        previewContainer = (FrameLayout) rootView.findViewById(com.facetune.face.tune.R.id.cameraPreview_afl);
        focusImage = (ImageView) rootView.findViewById(com.facetune.face.tune.R.id.img_touch_focus);
        switchCamCover = rootView.findViewById(com.facetune.face.tune.R.id.view_switchcam_use);
        filterContainer = (SelfieFilterContainer) rootView.findViewById(com.facetune.face.tune.R.id.video_filter_container);
        filterToolContainer = (FrameLayout) rootView.findViewById(com.facetune.face.tune.R.id.filtertoolcontianer);

        beginAnimView = (CameraBeginAnimView) rootView.findViewById(com.facetune.face.tune.R.id.cameraBeginAnimView);
        // The opening animation plays only when the camera view is not doing its FPS test.
        if (cameraView.getNeedTestFPS() == false) {
            beginAnimView.startAnim();
        }

        filterContainer.setFilterSeekbarIsFromCam(true, false);
        // The controls start in the ready-to-record layout, with the ratio button shown and the
        // timer hidden.
        updateRecordButtons(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
        layoutPreview();
        filterBarButton.setResourceID(com.facetune.face.tune.R.drawable.btn_filter_l,
                getResources()
                        .getColor(
                                com.facetune.face.tune.R.color.video_filter_button_normal),
                getResources()
                        .getColor(
                                com.facetune.face.tune.R.color.video_filter_button_selected));
        filterBarButton.setImageViewPadding(7);

        // The filter bar starts out shown, matching the initial value of filterBarShown.
        filterBarButton.setSelected(true);

        filterBarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                filterBarButton.setSelected(!filterBarButton.isSelected());
                if (filterBarButton.isSelected()) {
                    showFilterBar();
                    filterBarShown = true;

                } else {
                    hideFilterBar();
                    filterBarShown = false;
                }
            }
        });
        adButton = (Button) rootView.findViewById(com.facetune.face.tune.R.id.tempadbutton);
        adButton.setOnClickListener(adButtonListener);
        // The ad button is hidden when the advertised app is already installed.
        if (DensityUtil.isAppInstalled(getActivity(), ExternalLinkHelper.AD_APP_PACKAGE)) {
            adButton.setVisibility(View.GONE);
        }
    }

    /**
     * Slides the filter tools down by 84 dp over 300 ms. When the slide ends the animation is
     * cleared and the container is parked with a margin, so that at 3x density with a 300 px
     * bottom bar the bottom margin becomes 300 minus 252, which is 48 px. The container is then
     * made invisible.
     */
    private void hideFilterBar() {
        filterToolContainer.clearAnimation();
        int offset = DensityUtil.dip2px(InstaBeautyApplication.context, 84.0F);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, offset);
        translateAnimation.setDuration(300);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filterToolContainer.clearAnimation();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) filterToolContainer.getLayoutParams();
                params.gravity = Gravity.BOTTOM;
                // The fill-after translation is cleared first, so the margin alone has to give the
                // final position, or the container would be offset twice.
                params.bottomMargin = bottomLayout.getHeight() - DensityUtil.dip2px(InstaBeautyApplication.context, 84.0F);
                filterToolContainer.setLayoutParams(params);

                isFilterBarAnimating = false;
                filterToolContainer.setVisibility(View.INVISIBLE);
            }
        });
        filterToolContainer.startAnimation(translateAnimation);
        // Set after startAnimation and cleared in onAnimationEnd, so it covers the whole slide.
        isFilterBarAnimating = true;
    }

    /**
     * Made visible before the slide so the upward move can be seen. When it ends, the bottom
     * margin equals the bottom bar's height, which puts the tools right above it.
     */
    private void showFilterBar() {
        filterToolContainer.setVisibility(View.VISIBLE);
        filterToolContainer.clearAnimation();
        int offset = DensityUtil.dip2px(InstaBeautyApplication.context, 84.0F);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -offset);
        translateAnimation.setDuration(300);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filterToolContainer.clearAnimation();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) filterToolContainer.getLayoutParams();
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = bottomLayout.getHeight();
                filterToolContainer.setLayoutParams(params);
                isFilterBarAnimating = false;
            }
        });
        filterToolContainer.startAnimation(translateAnimation);
        isFilterBarAnimating = true;
    }

    /**
     * When the fragment is detached the old values stay, and they are zero before the first call.
     */
    private void updateScreenSize() {
        if (getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();

            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
    }

    private void setupCameraCallbacks() {

        gestureDetector = new GestureDetector(InstaBeautyApplication.context, gestureListener);
        handler = new RecordHandler();

        cameraView.setUseAutoFocus(true);

        // The focus-move callback needs API 16 or later. Older devices get no auto-focus
        // indicator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            cameraView.setAutoFocusCallBack(new Camera.AutoFocusMoveCallback() {
                @Override
                public void onAutoFocusMoving(boolean start, Camera camera) {
                    if (start) {
                        // Passing true leaves the indicator blinking wherever it was last placed.
                        showFocusIndicator(0, 0, true);
                    } else {
                        focusImage.setVisibility(View.INVISIBLE);
                        focusImage.clearAnimation();
                    }
                }
            });
        }
        updateScreenSize();
        // The preview starts in the ready-to-record state, so it uses the saved ratio and not the
        // full-screen one used for photos.
        initCameraPreview(screenWidth, screenHeight, CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);

        scheduleAudioCheck();
    }


    private int screenWidth;
    private int screenHeight;

    private void bindListeners() {
        topContainer.setListener(topListener);
        recordButton.setOnClickListener(recordListener);
        scaleButton.setOnClickListener(changeScaleListener);
        cameraView.setOnTouchListener(touchListener);
        filterContainer.setListener(filterListener);
    }

    /**
     * Photo states force Ratio_none. Every other state uses the ratio stored by savePreviewRatio,
     * and both paths then size the preview from the given screen size.
     */
    public void initCameraPreview(int screenWidth, int screenHeight, CameraGLSurfaceView.EnumCameraCaptureState initType) {
        if (cameraView != null) {
            cameraView.setCaptureState(initType);
            if (initType == CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO || initType == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINUOUS_PHOTO) {
                cameraView.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_none);
                cameraView.initCameraPreviewSize(screenWidth, screenHeight);
            } else {
                CameraGLSurfaceView.EnumPreviewRatio ratio = loadPreviewRatio();
                cameraView.setPreviewRatio(ratio);
                cameraView.initCameraPreviewSize(screenWidth, screenHeight);
            }
        }


    }

    /**
     * Fades the indicator from 1 to 0 over 500 ms and back again forever, so it blinks once a
     * second until hideFocusIndicator or the end of an auto-focus move clears it. Its position
     * changes only when useCurrent is false.
     */
    private void showFocusIndicator(float x, float y, boolean useCurrent) {
        focusImage.setVisibility(View.VISIBLE);
        Animation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        focusImage.startAnimation(alphaAnimation);

        if (!useCurrent) {
            focusImage.setX(x);
            focusImage.setY(y);
        }
    }

    public void hideFocusIndicator() {
        focusImage.setVisibility(View.INVISIBLE);
        focusImage.clearAnimation();
    }

    public void setSwitchCoverVisibility(int visible) {
        // May be called before onCreateView has found the view, hence the null check.
        if (switchCamCover != null) {
            switchCamCover.setVisibility(visible);
        }
    }

    public void refreshFlashState() {
        updateFlashState(flashIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * isActive is set false before encoding stops. If onRecordFinished runs after this point, the
     * finished file is deleted instead of handed on.
     */
    @Override
    public void onPause() {
        super.onPause();

        isActive = false;
        if (cameraView != null) {
            cameraView.pauseAll();
        }

        stopEncoding();
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        // The flash mode is applied again because the camera may have reopened with its default
        // mode.
        updateFlashState(flashIndex);
        PageTracker.getInstance().trackPage(InstaBeautyApplication.context, "视频页面");

        // Without the camera permission the preview stays paused until resumeCamera is called
        // again.
        if (PermissionUtils.hasPermissions(hostActivity, new String[]{Manifest.permission.CAMERA})) {
            resumeCamera();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Falls back to getActivity when the context is not an Activity.
            hostActivity = (Activity) context;
        } else {
            hostActivity = getActivity();
        }
    }

    /**
     * layoutPreview is posted after startPreview so that it reads the resumed camera's preview
     * size. If that size is still zero, only the filter restore runs.
     */
    public void resumeCamera() {
        cameraView.resumeAll();
        cameraView.startPreview();
        cameraView.setRotation(cameraView.isFrontFacing(), false);
        cameraView.setIsTakingPhoto(false);
        layoutPreview();
        // The microphone is probed again on each resume, so a permission granted or a microphone
        // freed since the last probe lets recording start.
        scheduleAudioCheck();
    }


    /**
     * During a recording, volume keys are tied to the music stream.
     */
    public void onVolumeKey(int keyCode) {
        cameraView.getCaptureState();

        if ((cameraView != null) && (cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) && getActivity() != null
                && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)) {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    public void startRecording() {


        // Blocks recording until a probe has shown that a microphone source can be opened and
        // read, and shows a dialog with nothing to do on confirm.
        if (!audioAvailable) {
            RecordAlertHelper.showAudioUnavailable(getActivity(), new AlertDialogHelper.DialogCallback() {
                @Override
                public void onConfirm() {
                    //nothing to do
                }
            });
            return;
        }


        // Builds the output path from the video directory and the timestamped .mp4 name from
        // buildFileName.
        videoPath = new File(StorageUtils.getVideoDirectory(InstaBeautyApplication.context).toString(), buildFileName()).toString();
        recordStartNanos = System.nanoTime();
        recordTooShort = false;

        EnumRecordResult res = startEncoding(videoPath);

        // On success the view enters the recording state and a timer starts with no delay and a
        // one-second period. The first tick runs at once, which takes recordSeconds from 0 to 1
        // and shows 00:01.
        switch (res) {
            case RESULT_SUCCESS: {
                cameraView.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD);
                updateRecordButtons(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD);

                timer = new Timer();
                timerTask = new RecordTimerTask();
                timer.schedule(timerTask, 0, 1000);

            }
            break;
            case RESULT_FAIL_PERMISSION_DENY: {
                Toast.makeText(InstaBeautyApplication.context, com.facetune.face.tune.R.string.record_fail_toast, Toast.LENGTH_SHORT).show();
            }
            break;

            // These results leave the controls in the ready state with no message.
            case RESULT_FAIL_NOT_PREPARE:
            case RESULT_FAIL_UNKOWN:

            default:
                break;
        }

    }

    /**
     * Cancels both the timer and its task, then zeroes the counter and the text. It sets a view's
     * text, so it must run on the main thread.
     */
    private void resetTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        recordSeconds = 0;
        timeText.setText("00:00");
    }

    /**
     * The threshold is 500,000,000 ns, which is 0.5 s. A shorter recording is stopped, flagged and
     * reported, and onRecordFinished later deletes it and resets the controls. A longer one
     * returns the controls to the ready state and is registered with the gallery.
     */
    private void stopRecording() {
        if (System.nanoTime() - recordStartNanos < 500000000) {
            recordTooShort = true;
            stopEncoding();
            Toast.makeText(InstaBeautyApplication.context, com.facetune.face.tune.R.string.video_too_short, Toast.LENGTH_SHORT).show();
        } else {

            stopEncoding();
            cameraView.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
            updateRecordButtons(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);

            ImageSaver.notifyGallery(videoPath, InstaBeautyApplication.context);
        }
    }

    /**
     * Runs 1 s after setup and after each resumeCamera. Until the first result arrives
     * audioAvailable stays false, so an early tap on record shows the unavailable dialog.
     */
    private void scheduleAudioCheck() {

        // The handler is bound to the calling thread's looper. Callers here run on the main
        // thread, so the probe starts from there.
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The handler field is passed here, so the probe result ends up in RecordHandler's
                // MSG_AUDIO_VALID case.
                SelfieVideoFragment.this.checkAudioAvailable(SelfieVideoFragment.this.handler);
            }

        }, 1000);

    }

    // tries to open and read from a microphone source on a worker thread and reports the result to the handler
    private boolean checkAudioAvailable(final RecordHandler handler) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sources are tried in AUDIO_SOURCES order at 44.1 kHz, mono, 16-bit, with a
                // 25600-byte buffer. The first one that reaches STATE_INITIALIZED is kept, and
                // each failed one is released.
                AudioRecord validAudioRecord = null;
                for (final int source : AUDIO_SOURCES) {
                    try {
                        validAudioRecord = new AudioRecord(source, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 25600);
                        if (validAudioRecord != null) {
                            if (validAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                                validAudioRecord.release();
                                validAudioRecord = null;
                            }
                        }
                    } catch (final Exception e) {
                        validAudioRecord = null;
                    }
                    if (validAudioRecord != null) break;
                }
                // When no source could be initialised, false is reported and the thread ends.
                if (validAudioRecord == null && handler != null) {
                    handler.sendMessage(handler.obtainMessage(MSG_AUDIO_VALID, Boolean.valueOf(false)));
                    return;
                }
                boolean audioValid = false;
                try {
                    // A single read of up to 1024 bytes into a direct buffer decides the result: a
                    // negative count is an error code and gives false, and zero or more gives
                    // true.
                    ByteBuffer buf = ByteBuffer.allocateDirect(1024);
                    try {
                        validAudioRecord.startRecording();
                    } catch (final Exception e) {
                        validAudioRecord.release();
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(MSG_AUDIO_VALID, Boolean.valueOf(false)));
                        }
                        return;
                    }
                    try {
                        buf.clear();
                        int readBytes = validAudioRecord.read(buf, 1024);
                        if (readBytes < 0) {
                            audioValid = false;
                        } else {
                            audioValid = true;
                        }
                    } catch (final Exception e) {
                        audioValid = false;
                    } finally {
                        buf.clear();
                        // Stopped in finally so that a failed read still stops the recorder before
                        // it is released below.
                        validAudioRecord.stop();
                    }
                } catch (final Exception e) {
                    audioValid = false;
                }
                validAudioRecord.release();
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(MSG_AUDIO_VALID, Boolean.valueOf(audioValid)));
                }
            }
        }).start();

        // The return value is always true. The real result arrives later through the handler.
        return true;
    }

    @Override
    public void onAudioPrepared() {

    }

    /**
     * Decision tree once encoding ends. A skip flag only clears itself. Otherwise, in a record
     * state the timer is reset. When delete is false, a long enough recording is handed to the
     * callback and logged if the fragment is active. When inactive or too short, the file is
     * deleted, the gallery is told, and the controls return to ready.
     */
    public void onRecordFinished(boolean delete) {

        // Restored before any other check, so every completion, including a skipped one, allows
        // the next recording.
        canStartRecord = true;
        if (skipNextStop) {
            skipNextStop = false;
        } else {
            CameraGLSurfaceView.EnumCameraCaptureState state = cameraView.getCaptureState();
            if (state == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD || state == CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD) {
                resetTimer();
                if (!delete) {
                    if (!recordTooShort) {
                        if (isActive) {
                            if (callback != null) {
                                callback.onVideoRecorded(videoPath);
                            }

                            Analytics.logEvent("CamVideo_Take_Param", filterName);

                        } else {
                            deleteFile(new File(videoPath));
                            // The gallery is notified after the delete, so it can drop its entry
                            // for the removed file.
                            ImageSaver.notifyGallery(videoPath, InstaBeautyApplication.context);
                            cameraView.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
                            updateRecordButtons(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
                        }
                    } else {

                        deleteFile(new File(videoPath));

                        ImageSaver.notifyGallery(videoPath, InstaBeautyApplication.context);

                        cameraView.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
                        updateRecordButtons(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
                    }
                }

            }
        }
    }


    /**
     * Both gates must be open: muxer must be null and canStartRecord true. The video encoder is
     * given the view's video height before its width. A failed prepare is reported as a permission
     * denial and both gates are reopened.
     */
    protected EnumRecordResult startEncoding(final String outputPath) {

        EnumRecordResult resultType = EnumRecordResult.RESULT_SUCCESS;

        // Two gates. muxer is cleared in stopEncoding, but canStartRecord is only restored by
        // onRecordFinished (or a failed prepare), so a new recording cannot begin until the
        // previous one has been reported finished.
        if (muxer == null && canStartRecord) {
            try {
                // The muxer is assigned before canStartRecord is cleared, so if the constructor
                // throws IOException, neither gate has changed.
                muxer = new MediaMuxerWrapper(outputPath, muxerCallback);
                canStartRecord = false;
                final MediaVideoEncoder videoEncoder = new MediaVideoEncoder(muxer, encoderListener, cameraView.mVideoHeight, cameraView.mVideoWidth, true, muxerCallback);
                final MediaAudioEncoder audioEncoder = new MediaAudioEncoder(muxer, encoderListener, this);

                resultType = EnumRecordResult.RESULT_SUCCESS;

                if (muxer.prepare()) {
                    muxer.startRecording();
                    muxer.startMuxer();
                } else {
                    resultType = EnumRecordResult.RESULT_FAIL_PERMISSION_DENY;
                    muxer = null;
                    canStartRecord = true;
                }

            } catch (IOException e) {
                // Only the muxer's constructor throws here, before muxer and canStartRecord change.
                resultType = EnumRecordResult.RESULT_FAIL_UNKOWN;
            }
        } else {
            resultType = EnumRecordResult.RESULT_FAIL_NOT_PREPARE;
        }
        return resultType;
    }

    /**
     * Returns true only when a muxer existed and stopped without an exception. If stopRecording
     * throws, muxer keeps its value and false is returned.
     */
    protected boolean stopEncoding() {
        boolean result = false;
        try {
            if (null != muxer) {
                muxer.stopRecording();
                // Clearing muxer opens the first gate of startEncoding, but canStartRecord still
                // waits for onRecordFinished.
                muxer = null;
                result = true;
            }

        } catch (Exception e) {
            result = false;
        }
        return result;
    }


    /**
     * Runs on the GL thread through queueEvent, so EGL14.eglGetCurrentContext returns the render
     * thread's context for the encoder to share. The encoder, or null to detach it, is stored on
     * the renderer while holding a lock on the renderer.
     */
    public void setVideoEncoder(final MediaVideoEncoder encoder) {
        final BaseVideoRender render = (BaseVideoRender) cameraView.getRender();
        cameraView.queueEvent(new Runnable() {
            @Override
            @SuppressLint("NewApi")
            public void run() {
                synchronized (render) {
                    if (encoder != null) {

                        encoder.setEglContext(EGL14.eglGetCurrentContext(), render.i());
                    }
                    render.V = encoder;
                }
            }
        });
    }


    /**
     * Maps the stored string back to a ratio: "none", "11" and "43". A missing or unknown value
     * falls back by language, giving 4:3 for Chinese and 1:1 for every other language.
     */
    public CameraGLSurfaceView.EnumPreviewRatio loadPreviewRatio() {
        SharedPreferences settings = InstaBeautyApplication.context.getSharedPreferences("PreviewRatio", Context.MODE_PRIVATE);
        String ratioString = settings.getString("ratio", "");
        CameraGLSurfaceView.EnumPreviewRatio ratioType;
        if (ratioString.compareTo("none") == 0)
            ratioType = CameraGLSurfaceView.EnumPreviewRatio.Ratio_none;
        else if (ratioString.compareTo("11") == 0)
            ratioType = CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one;
        else if (ratioString.compareTo("43") == 0)
            ratioType = CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three;
        else {

            if (Locale.getDefault().getLanguage().compareTo("zh") == 0) {
                ratioType = CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three;
            } else {
                ratioType = CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one;
            }
        }
        return ratioType;
    }

    /**
     * The inverse of loadPreviewRatio. commit writes synchronously, so the next load sees the
     * value at once.
     */
    public void savePreviewRatio(CameraGLSurfaceView.EnumPreviewRatio ratio) {
        SharedPreferences settings = InstaBeautyApplication.context.getSharedPreferences("PreviewRatio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String ratioString = "";
        switch (ratio) {
            case Ratio_none:
                ratioString = "none";
                break;
            case Ratio_four2three:
                ratioString = "43";
                break;
            case Ratio_one2one:
                ratioString = "11";
                break;
            default:
                break;
        }
        editor.putString("ratio", ratioString);
        editor.commit();
    }

    /**
     * Message type for the microphone probe result, with the result as a Boolean in obj.
     */
    private static final int MSG_AUDIO_VALID = 3;


    /**
     * The front camera hides the flash control. On the rear camera the mode name at position sets
     * both the icon and the camera mode, with torch sharing the "on" icon. A position outside the
     * list changes nothing.
     */
    public void updateFlashState(int position) {
        ArrayList<String> list = cameraView.getFlashLightList();
        if (cameraView.isFrontFacing()) {
            //前摄
            topContainer.setFlashState(View.GONE, com.facetune.face.tune.R.drawable.btn_flash_off);

        } else if (!cameraView.isFrontFacing() && position<list.size()){
            if (list.get(position).equals("auto")) {
                topContainer.setFlashState(View.VISIBLE, com.facetune.face.tune.R.drawable.btn_flash_auto);
                cameraView.setCameraFlashlight("auto");
            }
            if (list.get(position).equals("off")) {
                topContainer.setFlashState(View.VISIBLE, com.facetune.face.tune.R.drawable.btn_flash_off);
                cameraView.setCameraFlashlight("off");
            }
            if (list.get(position).equals("on")) {
                topContainer.setFlashState(View.VISIBLE, com.facetune.face.tune.R.drawable.btn_flash_on);
                cameraView.setCameraFlashlight("on");
            }
            if (list.get(position).equals("torch")) {
                topContainer.setFlashState(View.VISIBLE, com.facetune.face.tune.R.drawable.btn_flash_on);
                cameraView.setCameraFlashlight("torch");
            }
        }
    }


    /**
     * The ratio icon follows the current ratio in every state. The ready state shows the ratio
     * button and hides the timer, and the recording state does the opposite and switches the
     * record icon.
     */
    private void updateRecordButtons(CameraGLSurfaceView.EnumCameraCaptureState initType) {

        if (cameraView.getPreviewRatio() == CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three) {
            scaleButton.setBackgroundResource(com.facetune.face.tune.R.drawable.btn_video_portrait);
        } else {
            scaleButton.setBackgroundResource(com.facetune.face.tune.R.drawable.btn_video_sq);
        }

        switch (initType) {
            case STATE_PREPARE_CONTINOUS_RECORD:
                recordButton.setBackgroundResource(com.facetune.face.tune.R.drawable.btn_record);
                scaleButton.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
                break;
            case STATE_CONTINOUS_RECORD:
                scaleButton.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
                recordButton.setBackgroundResource(com.facetune.face.tune.R.drawable.btn_record_dn);
                break;
            default:
                break;
        }
    }

    private int surfaceContainerWidth;
    private int surfaceContainerHeight;


    /**
     * Posted to the bottom bar so that it runs after a layout pass. The preview is fitted between
     * a 45 dp top bar and a 60 dp bottom bar, and then the saved filter is restored.
     */
    private void layoutPreview() {

        bottomLayout.post(new Runnable() {
            @Override
            public void run() {

                int srcH = hostActivity.getResources().getDisplayMetrics().heightPixels;
                int srcW = hostActivity.getResources().getDisplayMetrics().widthPixels;
                int takingBarH = DensityUtil.dip2px(InstaBeautyApplication.context, 60.0F);
                int footerH = DensityUtil.dip2px(InstaBeautyApplication.context, 44.0F);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) previewContainer.getLayoutParams();

                FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) bottomLayout.getLayoutParams();

                int mCameraPreviewWidth = cameraView.getPreviewWidth();
                int mCameraPreviewHeight = cameraView.getPreviewHeight();
                // With no preview size yet, the sizing is skipped, but the saved filter is still
                // restored below.
                if (mCameraPreviewWidth == 0 || mCameraPreviewHeight == 0) {

                } else {

                    int topH = DensityUtil.dip2px(InstaBeautyApplication.context, 45.0F);

                    int bottomH = DensityUtil.dip2px(InstaBeautyApplication.context, 60.0F);

                    int dispalyW = getResources().getDisplayMetrics().widthPixels;
                    int dispalyH = getResources().getDisplayMetrics().heightPixels;

                    int surfaceH = dispalyH - bottomH - topH;

                    int surfaceW = dispalyW;

                    // At 1080x1920 and 3x density, surfaceH is 1605. A 640x480 preview gives 0.673
                    // < 0.75, so the height becomes 1440 and the bottom bar becomes 1920 − 1440 −
                    // 132 = 348. A 1280x720 preview gives 0.673 ≥ 0.5625, so the width becomes 902
                    // and is centred with a margin of 89.
                    if (((float) dispalyW / surfaceH) < ((float) mCameraPreviewHeight / mCameraPreviewWidth)) {
                        surfaceH = (int) ((float) dispalyW * mCameraPreviewWidth / mCameraPreviewHeight);
                        takingBarH = dispalyH - surfaceH - footerH;
                        surfaceW = dispalyW;
                    } else {
                        surfaceW = (int) ((float) surfaceH * mCameraPreviewHeight / mCameraPreviewWidth);
                    }

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.leftMargin = (dispalyW - surfaceW) / 2;
                    layoutParams.topMargin = topH;
                    layoutParams.height = surfaceH;
                    layoutParams.width = surfaceW;
                    layoutParams.gravity = Gravity.TOP;
                    previewContainer.setLayoutParams(layoutParams);

                    surfaceContainerWidth = surfaceW;
                    surfaceContainerHeight = surfaceH;
                    FrameLayout.LayoutParams topLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    topLayoutParams.leftMargin = 0;
                    topLayoutParams.topMargin = 0;
                    topLayoutParams.gravity = Gravity.TOP;
                    topLayoutParams.width = dispalyW;
                    topLayoutParams.height = topH;
                    topContainer.setLayoutParams(topLayoutParams);

                    FrameLayout.LayoutParams bottomLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    bottomLayoutParams.leftMargin = 0;
                    bottomLayoutParams.bottomMargin = 0;
                    bottomLayoutParams.height = takingBarH;
                    bottomLayoutParams.width = dispalyW;
                    bottomLayoutParams.gravity = Gravity.BOTTOM;
                    bottomLayout.setLayoutParams(bottomLayoutParams);

                    FrameLayout.LayoutParams filterParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    filterParams.leftMargin = 0;
                    filterParams.gravity = Gravity.BOTTOM;
                    filterParams.width = dispalyW;
                    filterParams.bottomMargin = takingBarH;
                    // The filter tools sit right above the bottom bar, which matches where
                    // showFilterBar parks them.
                    filterToolContainer.setLayoutParams(filterParams);

                    if (callback != null) {
                        // Reports the fitted preview size to the host after every change of
                        // layout.
                        callback.onPreviewSizeChanged(surfaceW, surfaceH);
                    }

                    Log.e(TAG, "srcH=" + srcH + ", srcW=" + srcW);
                    Log.e(TAG, "mCameraPreviewWidth=" + mCameraPreviewWidth + ", mCameraPreviewHeight=" + mCameraPreviewHeight);
                    Log.e(TAG, "mSurfaceContainerWidth=" + surfaceContainerWidth + ", mSurfaceContainerHeight=" + surfaceContainerHeight);
                    Log.e(TAG, "surfaceH=" + surfaceH + ", takingBarH=" + takingBarH);
                }


                // Restores the saved filter name, falling back to the plain option.
                filterName = PrefsHelper.getString(PrefsHelper.KEY_VIDEO_FILTER_NAME, InstaBeautyApplication.context, InstaBeautyApplication.context.getResources().getString(com.facetune.face.tune.R.string.origin));
                filterContainer.setFilterSelected(filterName);

                if (cameraView != null) {
                    String type = PrefsHelper.getString("filter_state_filterType", InstaBeautyApplication.context, null);
                    if (type != null) {
                        // The saved type must exactly match a constant's name, or Enum.valueOf
                        // throws IllegalArgumentException. The level defaults to 0.7 when it was
                        // never saved.
                        cameraView.setFilterType(Enum.valueOf(GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.class, PrefsHelper.getString("filter_state_filterType", InstaBeautyApplication.context, null)));
                        cameraView.setFilterLevel(PrefsHelper.getFloat("filter_state_filterLevel", InstaBeautyApplication.context, 0.7f));
                        PrefsHelper.putString(PrefsHelper.KEY_VIDEO_FILTER_NAME, InstaBeautyApplication.context, filterName);
                    }


                }
            }
        });
    }

    private static final String timestampString() {
        final GregorianCalendar now = new GregorianCalendar();
        return DATE_FORMAT.format(now.getTime());
    }

    /**
     * Names have one-second resolution, so two recordings started within the same second get the
     * same name.
     */
    private static final String buildFileName() {
        return "FOTORUS" + '-'
                + timestampString()
                + ".mp4";
    }

    /**
     * Deletes recursively, children first, then removes the file or directory itself. A plain file
     * is deleted and then asked to delete once more.
     */
    public void deleteFile(File file) {

        if (file.exists()) {

            if (file.isFile()) {

                file.delete();

            } else if (file.isDirectory()) {

                File files[] = file.listFiles();

                for (int i = 0; i < files.length; i++) {

                    deleteFile(files[i]);

                }

            }

            file.delete();

        }

    }


    /**
     * Runs on the Timer's own thread, so it only bumps the counter and leaves the text update to
     * the handler on the main thread.
     */
    class RecordTimerTask extends TimerTask {

        @Override
        public void run() {
            recordSeconds++;
            if (handler != null) {
                handler.sendEmptyMessage(MSG_PLAYTIME);
            }
        }

    }

    ;

    private static final int MSG_PLAYTIME = 1;

    /**
     * Runs on the main thread. MSG_PLAYTIME redraws the elapsed time and MSG_AUDIO_VALID stores
     * the probe result.
     */
    public class RecordHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_PLAYTIME: {
                    String duration = formatDuration(recordSeconds);
                    timeText.setText(duration);
                    timeText.invalidate();
                }
                break;
                case MSG_AUDIO_VALID: {
                    audioAvailable = (Boolean) message.obj;
                }
                break;
                default:
                    break;
            }
        }

    }

    ;

    /**
     * Caps the value at 3599 so the display never passes 59:59. For example, 75 seconds gives min
     * 1 and sec 15, which prints as "01:15".
     */
    private String formatDuration(int recordingTime) {
        if (recordingTime > 3599)
            recordingTime = 3599;

        int min = recordingTime / 60;
        int sec = recordingTime % 60;
        String minS = min < 10 ? String.format("0%d", min) : String.format("%d", min);
        String secS = sec < 10 ? String.format("0%d", sec) : String.format("%d", sec);
        return minS + ":" + secS;
    }


    /**
     * Plays the opening camera animation again on request.
     */
    public void startBeginAnim() {
        beginAnimView.startAnim();
    }



    public enum EnumRecordResult {
        RESULT_SUCCESS,
        RESULT_FAIL_NOT_PREPARE,
        /**
         * Returned when muxer.prepare() fails, not only when a permission is refused.
         */
        RESULT_FAIL_PERMISSION_DENY,
        RESULT_FAIL_UNKOWN
    }



    /**
     * The event is logged on each call, but a dialog is only built when none is already showing.
     * Both dialog buttons clear adDialog so it can be shown again.
     */
    public void showAdDialog() {

        FlurryAgent.logEvent("MagADBtnToPIPShow");

        if (adDialog == null && getActivity() != null) {
            adDialog = new SimpleDialogFragment();
            adDialog.setCancelVisible(true);
            adDialog.setOkText("Get");
            adDialog.setCancelText("Cancel");
            adDialog.setTitleText(getResources().getString(com.facetune.face.tune.R.string.tip));
            adDialog.setMessageText("Download Fotorus to get more effects.");

            adDialog.setListener(dialogListener);

            adDialog.show(getActivity().getSupportFragmentManager(), "SelfieVideoFragment");

        }

    }

    SimpleDialogFragment.DialogListener dialogListener = new SimpleDialogFragment.DialogListener() {
        @Override
        public void onOkClick() {
            // The reference is cleared on dismiss so that the next tap can build a new dialog.
            if (adDialog != null) {
                adDialog.dismiss();
                adDialog = null;

            }

            FlurryAgent.logEvent("MagADBtnToWantuDownload");
            openAdPage();

        }

        @Override
        public void onCancelClick() {
            if (adDialog != null) {
                adDialog.dismiss();
                adDialog = null;
            }
        }
    };


    /**
     * Opens the in-app browser activity with the page address as an extra. Nothing happens when
     * detached.
     */
    public void openAdPage() {
        if (getActivity() != null) {
            Intent adIntent = new Intent(getActivity(), TWebBrowActivity.class);
            adIntent.putExtra("webUriString", "https://ad.apps.fm/YOUR_AD_LINK_ID");
            startActivity(adIntent);
        }
    }
}
