/*
 * Runs a continuous-shot selfie camera screen: it sizes the camera preview to the display,
 * restores and applies the saved filter and soften level, and gathers each saved shot into a list.
 * A shot starts in takePhotoIfReady, called from the capture button or from volume keys through
 * handleVolumeKey. The fragment registers itself with the camera view as its capture callback:
 * a(byte[]) saves the image bytes to a file in the background, then adds an item and updates the
 * on-screen count. a(boolean) lights the screen as a front-camera flash, based on flashIndex and
 * the light level in lightValue. The next-step button hands a copy of the list to the host and
 * clears it a second later; onPause and onResume stop and restart the camera and the light sensor.
 */
package com.brinedor.beautyui.secnewui;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facetune.face.tune.R;
import com.flurry.android.FlurryAgent;
import com.brinedor.beautyui.CameraBeginAnimView;
import com.brinedor.beautyui.gpuimage.sample.activity.contiCapEditItem;
import com.brinedor.beautyui.secnewui.filter.CameraFilterItem;
import com.brinedor.beautyui.secnewui.filter.SelfieFilterContainer;
import com.instabeauty.application.InstaBeautyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

import unnamed.BitmapCacheManager;
import unnamed.Analytics;
import unnamed.CameraFilterManager;
import unnamed.CaptureCallback;
import unnamed.DensityUtil;
import unnamed.PageTracker;
import unnamed.PermissionUtils;
import unnamed.PrefsHelper;
import unnamed.ScreenSize;

/**
 * Ties the capture, top and filter containers to one BeautyCameraGLSurfaceView. It keeps the
 * current filter, its level and the soften level so that each captured item records the settings
 * in force when its save finishes.
 */
public class SelfieContinusCaptureFragment extends Fragment implements CameraGLSurfaceView.b {

    private Activity activity;
    private CaptureCallback callback = null;
    private int flashIndex = 0; // front camera: 0-auto, 1-off, 2-on
    private FrameLayout rootLayout;
    private SelfieCaptureContainer captureContainer;
    private VideoTopContainer topContainer;
    private FrameLayout previewLayout;
    private ImageView faceRectView;
    private ImageView focusView;
    private BeautyCameraGLSurfaceView cameraView;
    private View flashFillView;
    private View switchCamView;
    private FrameLayout waitingContainer;
    private SelfieFilterContainer filterContainer;
    private FrameLayout toolContainer;
    private FrameLayout touchFocusContainer;
    private GestureDetector gestureDetector;
    private int screenWidth;
    private int screenHeight;
    private int containerWidth;
    private int containerHeight;
    private int tempCount = 0;
    private boolean fullHeightMode = false;
    private boolean toolbarAnimating = false;
    private CameraBeginAnimView beginAnimView;

    /**
     * Set by newInstance from the auto-soften preference: 0.7 when it is on, 0 when off.
     * setupCamera applies it to the camera view, and each captured item stores it.
     */
    private float softenLevel = 0.7F;
    /**
     * Both values are copied into every captured item. filterName is rewritten from preferences in
     * updateLayout, and both are updated by the filter listener whenever the user picks a filter
     * or moves its level.
     */
    private String filterName = "";
    private float filterValue = 0.7F;

    private SensorManager sensorManager;
    private Sensor lightSensor;
    /**
     * Latest light reading in lux from the light sensor. Until the first reading it keeps the
     * field default of 0, so in auto flash mode a(boolean) treats the scene as dark (below 10).
     */
    private float lightValue;
    static float lightUnset = Float.NaN;
    static float brightnessUnset = Float.NaN;
    SensorEventListener lightListener;

    /**
     * Used as the number in the next file name built in a(byte[]). After each save it is set to
     * the list size, so the first shot goes to "conticamphoto0.bat" and the second to
     * "conticamphoto1.bat".
     */
    private int photoCount = 0;
    /**
     * Holds one item per saved shot, until resetCapture hands a copy over and clears it.
     */
    private ArrayList<contiCapEditItem> captures = new ArrayList<contiCapEditItem>();
    /**
     * Tracks whether the filter toolbar is up, so a preview tap hides it only once. It is set both
     * by the filter-toggle button and by the single-tap handler.
     */
    private boolean toolbarShown = true;

    private SelfieFilterContainer.FilterListener filterListener = new SelfieFilterContainer.FilterListener() {
        @Override
        public void onFilterConfirmed() {

        }

        // Looks the filter up by name to get its default level, applies the type and level to the
        // preview, and stores that level as filterValue. Later captures record this level until a
        // slider change replaces it.
        @Override
        public void onFilterSelected(GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE filterType, String filterName) {
            CameraFilterItem item = CameraFilterManager.getInstance().findFilterByName(filterName);
            SelfieContinusCaptureFragment.this.filterName = filterName;
            if (cameraView != null) {
                cameraView.setFilterType(filterType);
                cameraView.setFilterLevel(item.filterLevel);
            }
            filterValue = item.filterLevel;

        }

        // Slider changes go straight to the live preview and into filterValue, which the next
        // saved item picks up.
        @Override
        public void onFilterLevelChanged(float value) {
            if (cameraView != null) {
                cameraView.setFilterLevel(value);
            }

            filterValue = value;
        }
    };

    private SelfieCaptureContainer.SelfieCaptureListener captureListener = new SelfieCaptureContainer.SelfieCaptureListener() {
        @Override
        public void onCaptureClick() {
            takePhotoIfReady();
        }

        // Closes the host activity from the UI thread; this back button does not go through the
        // callback, unlike the top bar's back button.
        @Override
        public void onBackClick() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                    }
                });
            }

        }

        @Override
        public void onLibraryClick() {
            if (callback != null) {
                callback.onLibraryClick();
            }
        }

        // Keeps toolbarShown in step with the button, so a later preview tap in
        // onSingleTapConfirmed knows whether there is a toolbar to hide.
        @Override
        public void onFilterToggled(boolean show) {
            if (show) {
                SelfieContinusCaptureFragment.this.showToolbar();
                toolbarShown = true;
            } else {
                SelfieContinusCaptureFragment.this.hideToolbar();
                toolbarShown = false;
            }
        }

        @Override
        public void onNextStepClick() {
            resetCapture();
        }


    };

    private VideoTopContainer.VideoTopListener topListener = new VideoTopContainer.VideoTopListener() {
        @Override
        public void onBackClick() {
            if (callback != null) {
                callback.leaveCamera();
            }
            FlurryAgent.logEvent("CamConti_Back");
        }

        @Override
        public void onSwitchClick() {
            if (callback != null) {
                callback.onSwitchCamera();
                FlurryAgent.logEvent("CamConti_Switch");
            }
        }

        // The front camera cycles through three screen-flash modes kept only in flashIndex. The
        // back camera cycles through the flash modes listed by the camera view.
        @Override
        public void onFlashClick() {
            // The first branch also covers an empty flash list, which keeps the modulo in the else
            // branch from dividing by zero. With an empty list on the back camera, a click changes
            // nothing.
            if(cameraView.getFlashLightList().size() == 0 || cameraView.isFrontFacing()) {
                // when front-facing, just support auto, on, off 3 modes.
                if(cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINUOUS_PHOTO ||
                        cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO) {
                    if(cameraView.isFrontFacing()) {
                        // Only while a photo state is active. For example, index 2 (on) becomes 3
                        // % 3 = 0 (auto).
                        flashIndex++;
                        flashIndex = flashIndex % 3;    // there are only 3 flash modes
                        updateFlashMode(flashIndex);
                    }
                }

            } else {
                // Wraps around the camera's own list: with four modes, index 3 becomes 4 % 4 = 0.
                // updateFlashMode then maps the entry at that index to an icon and to a camera
                // setting.
                flashIndex++;
                flashIndex = flashIndex % cameraView.getFlashLightList().size();
                updateFlashMode(flashIndex);
            }
            FlurryAgent.logEvent("CamConti_Flash");

        }


    };


    /**
     * Reads the auto-soften preference, which defaults to true when unset, at creation time.
     * Changing the preference later does not affect an existing instance.
     */
    public static SelfieContinusCaptureFragment newInstance() {
        SelfieContinusCaptureFragment f = new SelfieContinusCaptureFragment();

        boolean autoSoften = PrefsHelper.getBoolean(PrefsHelper.KEY_AUTO_SOFTEN, InstaBeautyApplication.context, true);
        if(autoSoften) {
            f.softenLevel = 0.7F;
        } else {
            f.softenLevel = 0.0F;
        }

        return f;
    }

    /**
     * If the host does not implement CaptureCallback, the exception is logged and callback stays
     * null. Every use of callback in this class is guarded against null, so the screen still works
     * without it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (CaptureCallback) activity;
        } catch (ClassCastException e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Order matters: initViews finds the views, bindListeners needs them to attach listeners, and
     * setupCamera creates the gesture detector and starts the camera view in photo state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selfie_continus_capture, container, false);
        // A clickable root consumes touches that no child handles, so they do not reach views
        // underneath the fragment.
        view.setClickable(true);

        initViews(view);
        bindListeners();
        setupCamera();

        return view;
    }

    /**
     * Casts the host to SelfActivityCameraNew to hand it the camera view, so the fragment only
     * works inside that activity. The later updateLayout call is posted and runs after the views
     * are laid out.
     */
    private void initViews(View view) {
        cameraView = (BeautyCameraGLSurfaceView)view.findViewById(R.id.cameraPreview_surfaceView);
        ((SelfActivityCameraNew)getActivity()).setCameraView(cameraView);
        rootLayout = (FrameLayout) view.findViewById(R.id.selfie_capture_layout);
        captureContainer = (SelfieCaptureContainer) view.findViewById(R.id.selfie_capture_container);
        topContainer = (VideoTopContainer) view.findViewById(R.id.selfie_top_container);
        previewLayout = (FrameLayout) view.findViewById(R.id.cameraPreview_afl);
        switchCamView = view.findViewById(R.id.view_switchcam_use);
        faceRectView = (ImageView) view.findViewById(R.id.find_face_rect);
        focusView = (ImageView) view.findViewById(R.id.img_touch_focus);
        touchFocusContainer = (FrameLayout) view.findViewById(R.id.refect_touch_container);
        filterContainer = (SelfieFilterContainer) view.findViewById(R.id.cam_filter_container);
        toolContainer = (FrameLayout) view.findViewById(R.id.cameratoolcontianer);
        flashFillView = (View) view.findViewById(R.id.view_filllight_use);
        waitingContainer = (FrameLayout) view.findViewById(R.id.waittingContainer);

        captureContainer.setIsContinusTake(true);

        filterContainer.setFilterSeekbarIsFromCam(true, false);
        beginAnimView = (CameraBeginAnimView) view.findViewById(R.id.cameraBeginAnimView);
        // The begin animation is skipped while the view needs its FPS test; startBeginAnim
        // can start it later.
        if(!cameraView.getNeedTestFPS()) {
            beginAnimView.startAnim();
        }
        updateLayout();
    }

    /**
     * Passes the collected shots to the host through onContinuousPhotosTaken. The delayed Runnable
     * runs on the thread that called this method, which is the UI thread when it is reached from
     * the button listener.
     */
    private void resetCapture() {
        if (callback != null) {
            callback.onContinuousPhotosTaken(new ArrayList<contiCapEditItem>(captures));
        }
        // The receiver gets a copy, so clearing this list after the 1000 ms delay leaves its shots
        // alone. Photo numbering restarts at 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                photoCount = 0;
                SelfieContinusCaptureFragment.this.captures.clear();

                captureContainer.setPhotoCount(0);
            }
        }, 1000);
    }

    /**
     * Applies soften, sound and autofocus settings before the first startCapture, so the preview
     * starts with them in place. The sound preference defaults to on.
     */
    private void setupCamera() {
        this.gestureDetector = new GestureDetector(InstaBeautyApplication.context, this.gestureListener);
        this.cameraView.setSoftenLevel(this.softenLevel);
        boolean needSound = PrefsHelper.getBoolean(PrefsHelper.KEY_SOUND_ON, InstaBeautyApplication.context, true);
        cameraView.setSoundOn(needSound);
        cameraView.setUseAutoFocus(true);

        // The autofocus-move callback needs API 16 (JELLY_BEAN). On older devices there is no
        // continuous-focus indicator, only the tap indicator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            cameraView.setAutoFocusCallBack(new Camera.AutoFocusMoveCallback() {

                @Override
                public void onAutoFocusMoving(boolean start, Camera camera) {

                    if (start) {
                        // autoShow is true here, so showFocusIndicator ignores the zero
                        // coordinates and leaves the indicator wherever it last was.
                        showFocusIndicator(0F, 0F, true);
                    } else {
                        focusView.setVisibility(View.INVISIBLE);
                        focusView.clearAnimation();
                    }
                }
            });
        }

        // The display size is the requested capture size. If there is no activity, both sizes stay
        // 0.
        updateScreenSize();
        startCapture(screenWidth, screenHeight, CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO);
    }

    private void bindListeners() {
        captureContainer.setListener(captureListener);
        topContainer.setListener(topListener);
        cameraView.setCameraCaptureCallBack(this);
        cameraView.setOnTouchListener(touchListener);
        filterContainer.setListener(filterListener);
    }

    private void updateScreenSize() {
        if (getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();

            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
    }

    /**
     * The preview ratio and size are reset only for the single and continuous photo states; for
     * any other state, only the capture state is changed.
     */
    public void startCapture(int captureWidth, int captureHeight, CameraGLSurfaceView.EnumCameraCaptureState state) {
        if (cameraView != null) {
            cameraView.setCaptureState(state);
            if (state == CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO ||
                    state == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINUOUS_PHOTO) {
                cameraView.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_none);
                cameraView.initCameraPreviewSize(captureWidth, captureHeight);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pausing the camera view and dropping the sensor listener here pairs with resumeCamera, which
     * onResume calls again.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (cameraView != null) {
            cameraView.pauseAll();
        }
        unregisterLightSensor();
    }

    /**
     * Flash icon and fill view are reset on every resume. The camera itself restarts only if the
     * CAMERA permission is held; activity comes from onAttach(Context).
     */
    @Override
    public void onResume() {
        super.onResume();
        flashFillView.setVisibility(View.INVISIBLE);
        updateFlashMode(flashIndex);
        touchFocusContainer.setVisibility(View.INVISIBLE);
        PageTracker.getInstance().trackPage(InstaBeautyApplication.context, "连拍页面");

        if(PermissionUtils.hasPermissions(activity, new String[] {android.Manifest.permission.CAMERA})) {
            resumeCamera();
        }
    }


    /**
     * Keeps the host activity for permission checks and for the resources that updateLayout reads.
     * It falls back to getActivity() when the context is not an Activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof Activity) {
            activity = (Activity)context;
        }else {
            activity = getActivity();
        }
    }

    /**
     * Registers the light sensor, then resumes and starts the preview, clears the taking flag so
     * the next shot is allowed, and reruns updateLayout, since the preview size may differ after
     * the restart.
     */
    public void resumeCamera() {
        registerLightSensor();
        cameraView.resumeAll();
        cameraView.startPreview();
        cameraView.setRotation(cameraView.isFrontFacing(), false);
        cameraView.setIsTakingPhoto(false);
        updateLayout();
    }

    /**
     * Either volume key takes a shot, but only while the camera view is in a photo state; all
     * other keys and states are ignored.
     */
    public void handleVolumeKey(int keyCode) {
        CameraGLSurfaceView.EnumCameraCaptureState captureState = cameraView.getCaptureState();
        if(captureState == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINUOUS_PHOTO ||
                captureState == CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO) {
            if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                takePhotoIfReady();
            }
        }

    }

    /**
     * For the front camera, only the icon changes, and modes other than 0, 1 and 2 do nothing; the
     * light itself comes from a(boolean).
     */
    public void updateFlashMode(int mode) {
        ArrayList<String> flashList = cameraView.getFlashLightList();
        if(cameraView.isFrontFacing()) {
            switch (mode) {
                case 0:
                    topContainer.setFlashState(0, R.drawable.btn_flash_auto);
                    break;
                case 1:
                    topContainer.setFlashState(0, R.drawable.btn_flash_off);
                    break;
                case 2:
                    topContainer.setFlashState(0, R.drawable.btn_flash_on);
                    break;
                default:
                    break;
            }
        } else if(!cameraView.isFrontFacing()) {
            // A mode at or past the list size, or a name other than auto, off, on and torch,
            // leaves both the icon and the flash unchanged.
            if(mode < flashList.size()) {
                if (flashList.get(mode).equals("auto")) {
                    topContainer.setFlashState(0, R.drawable.btn_flash_auto);
                    cameraView.setCameraFlashlight("auto");
                }
                if (flashList.get(mode).equals("off")) {
                    topContainer.setFlashState(0, R.drawable.btn_flash_off);
                    cameraView.setCameraFlashlight("off");
                }
                if (flashList.get(mode).equals("on")) {
                    topContainer.setFlashState(0, R.drawable.btn_flash_on);
                    cameraView.setCameraFlashlight("on");
                }
                // Torch has no icon of its own and shows the "on" icon.
                if (flashList.get(mode).equals("torch")) {
                    topContainer.setFlashState(0, R.drawable.btn_flash_on);
                    cameraView.setCameraFlashlight("torch");
                }
            }

        }

    }

    /**
     * Refuses while the camera view reports a shot in progress or the bitmap cache is not ready. A
     * press during either state is dropped rather than queued.
     */
    private void takePhotoIfReady() {
        if(!cameraView.getIsTakingPhoto() && BitmapCacheManager.getInstance().isReady()) {
            cameraView.takePhoto();
        }
    }

    private void hideWaitingContainer() {
        if(waitingContainer != null) {
            waitingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the in-progress flag so takePhotoIfReady accepts the next shot, and hides the
     * touch-focus layer.
     */
    private void resetTakingState() {
        cameraView.setIsTakingPhoto(false);
        touchFocusContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs on the UI thread. If the camera view has no Camera, the activity is finished instead of
     * restarting the preview. needReset is true only on the failure path of a(byte[]); after a
     * successful save, the reset comes from the save callback.
     */
    private void restartPreview(final boolean needReset) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Camera camera = cameraView.getCamera();
                if(camera == null) {
                    getActivity().finish();
                } else {
                    cameraView.startPreview();
                    flashFillView.setVisibility(View.INVISIBLE);
                    if(needReset) {
                        resetTakingState();
                    }
                    hideWaitingContainer();
                }

            }
        });
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        // A confirmed single tap first lowers the filter toolbar if it is up, and for the back
        // camera also shows a blinking focus marker and asks the host to focus.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            {
                if (toolbarShown)
                {
                    hideToolbar();
                    captureContainer.setmBtnShowFilter(false);
                    toolbarShown = false;
                }

                if (!cameraView.isFrontFacing()) {
                    focusView.setVisibility(View.VISIBLE);
                    Animation animation = new AlphaAnimation(1, 0);
                    animation.setDuration(200);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setRepeatCount(Animation.INFINITE);
                    animation.setRepeatMode(Animation.REVERSE);
                    focusView.startAnimation(animation);
                    // The marker is shifted left by half its height, which centres it on the tap
                    // horizontally when it is square; its top edge sits at the tap's Y.
                    focusView.setX(e.getX() - focusView.getHeight() / 2);
                    focusView.setY(e.getY());
                    if (callback != null) {
                        callback.onTouchFocus();
                    }
                }

            }
            return true;
        }

        // A horizontal swipe of more than 50 pixels changes the filter: from x=400 to x=300 is 100
        // to the left, which selects with true, and the reverse direction selects with false.
        // Swipes are ignored while the toolbar animates.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1.getX() - e2.getX() > 50 && Math.abs(velocityX) > 0 && !toolbarAnimating) {
                filterContainer.nextOneSelected(true);

            } else if (e2.getX() - e1.getX() > 50 && Math.abs(velocityX) > 0 && !toolbarAnimating) {
                filterContainer.nextOneSelected(false);

            }
            // Returning false reports the fling as not consumed; the filter change has already
            // been made.
            return false;
        }

    };

    /**
     * Forwards touches on the preview surface to the gesture detector. It always returns true, so
     * the detector receives the whole sequence that starts with ACTION_DOWN, which it needs to
     * detect taps and flings.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            if (id == R.id.cameraPreview_surfaceView) {
                gestureDetector.onTouchEvent(event);
            }
            return true;
        }
    };

    /**
     * Starts a 500 ms fade that blinks forever, by reversing at each repeat, until
     * hideFocusIndicator or the autofocus-stop callback clears it. Coordinates are applied only
     * when autoShow is false.
     */
    private void showFocusIndicator(float x, float y, boolean autoShow) {

        focusView.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        focusView.startAnimation(animation);
        if (!autoShow) {
            focusView.setX(x);
            focusView.setY(y);
        }
    }



    public void hideFocusIndicator() {
        focusView.setVisibility(View.INVISIBLE);
        focusView.clearAnimation();
    }

    /**
     * Looks up the default light sensor on each resume. On devices without one, no listener is
     * created and lightValue keeps its last value.
     */
    private void registerLightSensor() {
        this.sensorManager = ((SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE));
        this.lightSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (this.lightSensor != null) {
            Log.e("SelfieCaptureFragment", "light sensor maximum = " + this.lightSensor.getMaximumRange());

            this.lightListener = new SensorEventListener() {
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    Log.e("SelfieCaptureFragment", "accuracy = " + accuracy);
                }

                public void onSensorChanged(SensorEvent event) {
                    // values[0] of a light sensor is the illuminance in lux; a(boolean) compares
                    // it with 10 in auto flash mode.
                    SelfieContinusCaptureFragment.this.lightValue = event.values[0];
                }
            };
            this.sensorManager.registerListener(this.lightListener, this.lightSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Checks both the listener and the sensor, so calling this when registration never happened
     * does nothing.
     */
    private void unregisterLightSensor() {
        if (this.lightListener != null && this.lightSensor != null) {
            this.sensorManager.unregisterListener(this.lightListener, this.lightSensor);
        }
    }

    /**
     * Slides the toolbar down by 84 dp over 300 ms. Fill-after holds it there until the end
     * callback moves it through layout params and hides it; toolbarAnimating blocks swipes in the
     * meantime.
     */
    private void hideToolbar() {
        toolContainer.clearAnimation();
        int takingBarH = DensityUtil.dip2px(InstaBeautyApplication.context, 84);
        TranslateAnimation animation = new TranslateAnimation(0F, 0F, 0F, takingBarH);
        animation.setDuration(300);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toolContainer.clearAnimation();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) toolContainer.getLayoutParams();
                layoutParams.gravity = Gravity.BOTTOM;
                // Once the animation is cleared, this margin keeps the view in place: the root
                // height minus 84 dp, which is 84 dp lower than the margin that showToolbar sets.
                layoutParams.bottomMargin = rootLayout.getHeight() - DensityUtil.dip2px(InstaBeautyApplication.context, 84);

                toolContainer.setLayoutParams(layoutParams);
                toolContainer.setVisibility(View.GONE);
                toolbarAnimating = false;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        toolContainer.startAnimation(animation);
        toolbarAnimating = true;
    }

    /**
     * Slides the toolbar up by 84 dp over 300 ms. It is made visible straight away so that the
     * slide is seen, and its final position is set through layout params when the animation ends.
     */
    private void showToolbar() {
        toolContainer.clearAnimation();
        int takingBarH = DensityUtil.dip2px(InstaBeautyApplication.context, 84);
        TranslateAnimation animation = new TranslateAnimation(0F, 0F, 0F, -takingBarH);
        animation.setDuration(300);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toolContainer.clearAnimation();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) toolContainer.getLayoutParams();
                layoutParams.gravity = Gravity.BOTTOM;
                // The bottom margin equals the root layout's height, so the toolbar sits above the
                // area that root covers.
                layoutParams.bottomMargin = rootLayout.getHeight();
                toolContainer.setLayoutParams(layoutParams);
                toolbarAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        toolContainer.startAnimation(animation);

        toolbarAnimating = true;


        toolContainer.setVisibility(View.VISIBLE);



    }

    /**
     * Posted to the root layout, so it runs on the UI thread after the current layout pass. It
     * sizes the preview, top bar and bottom area from the camera preview size, then places the
     * toolbar and restores the saved filter.
     */
    private void updateLayout() {
        this.rootLayout.post(new Runnable() {
            public void run() {
                int srcH = activity.getResources().getDisplayMetrics().heightPixels;
                int srcW = activity.getResources().getDisplayMetrics().widthPixels;

                // Default bottom-area height of 94 dp, used as-is when the camera preview size is
                // not yet known (either side 0).
                int takingBarH = DensityUtil.dip2px(InstaBeautyApplication.context, 94);
                int toolBarH = DensityUtil.dip2px(InstaBeautyApplication.context, 44);


                FrameLayout.LayoutParams previewParams = (FrameLayout.LayoutParams)previewLayout.getLayoutParams();
                FrameLayout.LayoutParams toolParams = (FrameLayout.LayoutParams) captureContainer.getLayoutParams();

                // Camera preview sizes are landscape, so h/w is the width-to-height ratio of the
                // upright picture.
                int mCameraPreviewWidth = cameraView.getPreviewWidth();
                int mCameraPreviewHeight = cameraView.getPreviewHeight();
                if (mCameraPreviewWidth != 0 && mCameraPreviewHeight != 0) {
                    int w = mCameraPreviewWidth;
                    int h = mCameraPreviewHeight;

                    int wScreenDp = 45;
                    int topBarH = DensityUtil.dip2px(InstaBeautyApplication.context, wScreenDp);
                    int bottomBarH = DensityUtil.dip2px(InstaBeautyApplication.context, 94);
                    srcW = getResources().getDisplayMetrics().widthPixels;
                    srcH = getResources().getDisplayMetrics().heightPixels;

                    // Example with topBarH 135, bottomBarH 282, toolBarH 132 on a 1080×1920
                    // screen: surfaceHeight = 1920 − 282 − 135 = 1503, so the screen area has a
                    // ratio of 1080/1503 ≈ 0.719.
                    int surfaceHeight = srcH - bottomBarH - topBarH;
                    int surfaceWidth = srcW;
                    // With a 1440×1080 preview, 0.719 < 0.75, so the preview is full width at 1080
                    // × 1440/1080 = 1440 high, and the bottom area grows to 1920 − 1440 − 132 =
                    // 348. With 1920×1080, 0.719 is not below 0.5625, so the width shrinks to 1503
                    // × 1080/1920 = 845 at full surface height.
                    if ((float)srcW / surfaceHeight < (float)h / w) {
                        surfaceHeight = (int) ((float) surfaceWidth * w / h);
                        takingBarH = srcH - surfaceHeight - toolBarH;
                    } else {
                        surfaceWidth = (int) ((float) surfaceHeight * h / w);
                    }


                    FrameLayout.LayoutParams previewParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    // Centres a narrowed preview: (1080 − 845) / 2 = 117 pixels on each side in
                    // the 1920×1080 example.
                    previewParams2.leftMargin = (srcW - surfaceWidth) / 2;
                    previewParams2.topMargin = topBarH;
                    previewParams2.height = surfaceHeight;
                    previewParams2.width = surfaceWidth;
                    previewParams2.gravity = Gravity.TOP;
                    previewLayout.setLayoutParams(previewParams2);
                    containerWidth = surfaceWidth;
                    containerHeight = surfaceHeight;

                    FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    topParams.leftMargin = 0;
                    topParams.topMargin = 0;
                    topParams.gravity = Gravity.TOP;

                    topParams.width = srcW;
                    topParams.height = topBarH;
                    topContainer.setLayoutParams(topParams);

                    FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    bottomParams.leftMargin = 0;
                    bottomParams.bottomMargin = 0;
                    // The root layout becomes the bottom strip, takingBarH high. Its height then
                    // sets the bottom margins used by showToolbar and hideToolbar.
                    bottomParams.height = takingBarH;
                    bottomParams.width = srcW;
                    bottomParams.gravity = Gravity.BOTTOM;
                    rootLayout.setLayoutParams(bottomParams);


                    if (callback != null) {
                        callback.onPreviewSizeChanged(surfaceWidth, surfaceHeight);

                    }
                    Log.e("SelfieCaptureFragment", "srcH=" + srcH + ", srcW=" + srcW);
                    Log.e("SelfieCaptureFragment", "mCameraPreviewWidth=" + mCameraPreviewWidth + ", mCameraPreviewHeight=" + mCameraPreviewHeight);
                    Log.e("SelfieCaptureFragment", "mSurfaceContainerWidth=" + SelfieContinusCaptureFragment.this.containerWidth + ", mSurfaceContainerHeight=" + SelfieContinusCaptureFragment.this.containerHeight);
                    Log.e("SelfieCaptureFragment", "surfaceH=" + surfaceHeight + ", takingBarH=" + takingBarH);


                }
                if(!fullHeightMode) {
                    int reducedBarH = takingBarH - DensityUtil.dip2px(InstaBeautyApplication.context, 84);
                }

                // The toolbar sits just above the bottom strip; this runs even when the preview
                // size is unknown, using the 94 dp default.
                FrameLayout.LayoutParams toolViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                toolViewParams.leftMargin = 0;
                toolViewParams.gravity = Gravity.BOTTOM;
                toolViewParams.width = srcW;
                toolViewParams.bottomMargin = takingBarH;
                toolContainer.setLayoutParams(toolViewParams);

                // The filter name comes back from preferences, defaulting to the "origin" string
                // resource, and is selected in the filter strip before the saved type is applied
                // to the camera.
                SelfieContinusCaptureFragment.this.filterName = PrefsHelper.getString(PrefsHelper.KEY_FILTER_NAME, InstaBeautyApplication.context, InstaBeautyApplication.context.getResources().getString(R.string.origin));

                filterContainer.setFilterSelected(filterName);
                if (cameraView != null)
                {
                    // Enum.valueOf throws IllegalArgumentException if the stored type name does
                    // not match a BEAUTYCAM_FILTER_TYPE constant. The level defaults to 0.7 when
                    // not stored.
                    if (PrefsHelper.getString( "filter_state_filterType", InstaBeautyApplication.context, null) != null)
                    {
                        cameraView.setFilterType(Enum.valueOf(GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.class, PrefsHelper.getString( "filter_state_filterType", InstaBeautyApplication.context, null)));
                        cameraView.setFilterLevel(PrefsHelper.getFloat( "filter_state_filterLevel", InstaBeautyApplication.context, 0.7F));

                        PrefsHelper.putString(PrefsHelper.KEY_FILTER_NAME, InstaBeautyApplication.context,filterName);


                    }
                }
            }
        });
    }

    /**
     * Hides the fill view, then saves the image bytes to a file named after photoCount. Success
     * leaves the in-progress flag set until the save callback clears it; failure clears it at
     * once.
     */
    @Override
    public void a(final byte[] bytes) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flashFillView.setVisibility(View.INVISIBLE);
            }
        });

        String imgFilePath = ScreenSize.getFilePath(InstaBeautyApplication.context, "conticamphoto"+ String.valueOf(photoCount) +".bat");

        if (imgFilePath != null && bytes != null) {
            final String uriString = Uri.fromFile(new File(imgFilePath)).toString();
            // The save runs with a callback; the item and the count are updated on the UI thread
            // only if the fragment still has an activity when the callback fires.
            BitmapCacheManager.getInstance().saveData(bytes, imgFilePath, new BitmapCacheManager.ProcessCallback() {
                @Override
                public void onProcessed() {

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Filter, level and soften are read when the save finishes, not
                                // when the shutter fired, so a change made in between is recorded
                                // on this shot.
                                resetTakingState();
                                {
                                    contiCapEditItem item = new contiCapEditItem();
                                    item.urlStr = uriString;
                                    item.filterName = filterName;
                                    item.filterValue = filterValue;
                                    item.softLevel = softenLevel;
                                    item.needChangePhoto = true;
                                    item.isFrontFace = cameraView.isFrontFacing();

                                    captures.add(item);
                                    // Counting from the list keeps the display and the next file
                                    // number equal to the number of saved items.
                                    photoCount = captures.size();
                                    captureContainer.setPhotoCount(photoCount);

                                    Map<String, String> photoParam = new HashMap<>();
                                    if (DensityUtil.isChineseLocale()) {
                                        photoParam.put("filter_cn", filterName);
                                    } else {
                                        photoParam.put("filter_en", filterName);
                                    }
                                    // Soften is logged as a whole number out of 10: 0.7 gives "7",
                                    // and 0 gives "0".
                                    photoParam.put("soften", String.valueOf((int) (softenLevel * 10)));
                                    Analytics.logEventWithParams("Camera_Take_Param", photoParam);
                                }
                            }
                        });
                    }
                }
            });

            // The preview restarts immediately without clearing the in-progress flag, so
            // takePhotoIfReady refuses a new shot until this save's callback runs
            // resetTakingState.
            restartPreview(false);
        } else {
            Toast.makeText(InstaBeautyApplication.context, "no sdcard!", Toast.LENGTH_SHORT).show();
            // A null path or null bytes shows a toast, and restartPreview(true) clears the
            // in-progress flag at once, so the user can try again.
            restartPreview(true);
        }
    }


    @Override
    public void a(boolean isok) {
        // Nothing happens when isok is false, or for the back camera, whose flash is the camera's
        // own; the fill view keeps its state.
        if (isok && cameraView.isFrontFacing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Mode 2 (on) always lights the screen: the fill view is shown and window
                    // brightness is set to 1.0, the maximum.
                    if(flashIndex == 2) {
                        flashFillView.setVisibility(View.VISIBLE);
                        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                        lp.screenBrightness = 1.0F;
                        getActivity().getWindow().setAttributes(lp);
                    } else if(flashIndex == 0 && lightValue < 10.0F) {
                        flashFillView.setVisibility(View.VISIBLE);
                        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                        lp.screenBrightness = 1.0F;
                        getActivity().getWindow().setAttributes(lp);
                    } else {
                        flashFillView.setVisibility(View.INVISIBLE);
                    }


                }
            });
        }

    }

    /**
     * Starts the begin animation that initViews skips when the camera view needs its FPS test.
     */
    public void startBeginAnim() {
       beginAnimView.startAnim();
    }
}
