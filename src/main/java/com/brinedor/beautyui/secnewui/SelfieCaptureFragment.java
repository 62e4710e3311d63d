/*
 * Hosts the selfie camera screen: a GL camera preview with a top bar, a bottom capture bar, a
 * sliding filter strip and a row of tab groups (Beauty, Filter, Makeup) that decide how the next
 * photo is tagged. A photo can be triggered by the capture button, the volume keys or a tap on the
 * preview, each optionally going through a three-second countdown. The shot arrives through
 * a(byte[]), is written to a cache file, and is then handed to the host activity through
 * OnSelfieCaptureListener. Layout is recomputed after the camera reports its preview size, and
 * settings such as the chosen filter, tab group and capture modes are kept in PrefsHelper so they
 * survive restarts. The camera is paused in onPause and resumed in onResume, together with the
 * ambient light sensor that drives the front-camera fill light.
 */
package com.brinedor.beautyui.secnewui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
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
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facetune.face.tune.R;
import com.flurry.android.FlurryAgent;
import com.brinedor.adbuttonlib.TWebBrowActivity;
import com.brinedor.beautyui.CameraBeginAnimView;
import com.brinedor.beautyui.secnewui.filter.CameraFilterItem;
import com.brinedor.beautyui.secnewui.filter.CameraTabGroup;
import com.brinedor.beautyui.secnewui.filter.CameraTabGroupTextListView;
import com.brinedor.beautyui.secnewui.filter.NewFuncTipView;
import com.brinedor.beautyui.secnewui.filter.SelfieFilterContainer;
import com.brinedor.global.SimpleDialogFragment;
import com.instabeauty.application.InstaBeautyApplication;

import java.io.File;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

import unnamed.PictureSizeConfig;
import unnamed.ScreenSize;
import unnamed.PrefsHelper;
import unnamed.CameraSettingDialog;
import unnamed.BitmapCacheManager;
import unnamed.OnSelfieCaptureListener;
import unnamed.CameraFilterManager;
import unnamed.DensityUtil;
import unnamed.PageTracker;
import unnamed.PermissionUtils;

public class SelfieCaptureFragment extends Fragment implements CameraGLSurfaceView.b {

    /**
     * Tells the host which mode a photo was taken in; it is passed unchanged to onPhotoTaken, and
     * the tab group listener switches it between BEAUTY, FILTER and MAKEUP.
     */
    public enum EnumTakePhotoState {
        CAPTURE_NONE, CAPTURE_BEAUTY, CAPTURE_FILTER, CAPTURE_MAKEUP, CAPTURE_MAGIC, SMILE
    }

    private static final String TAG = "SelfieCaptureFragment";

    /**
     * Host activity cast in onAttach; it stays null if the activity does not implement the
     * listener, so every use below checks it first.
     */
    private OnSelfieCaptureListener callback = null;


    /**
     * Pixel size of the preview area as last computed by adjustLayout; 0 until a preview size is
     * known.
     */
    private int containerWidth;
    private int containerHeight;
    private int screenWidth;
    private int screenHeight;

    /**
     * Both flags are loaded from prefs in initCamera and changed live by the settings dialog;
     * delay routes every trigger through startCountdown, and screen capture turns a tap on the
     * preview into a shutter press.
     */
    private boolean delayCaptureEnabled = false;
    private boolean screenCaptureEnabled = false;
    private boolean intelligentBeautyEnabled = false;

    private FrameLayout previewContainer;
    private BeautyCameraGLSurfaceView cameraView;
    private ImageView indicatorImage;
    /**
     * Position in the flash cycle. For the rear camera it indexes getFlashLightList(); for the
     * front camera 0, 1 and 2 mean auto, off and on, drawn by updateFlashState and acted on by
     * a(boolean).
     */
    private int flashIndex = 0;

    private SelfieFilterContainer filterContainer;
    private FrameLayout toolContainer;
    private CameraTabGroupTextListView tabGroupList;
    private GestureDetector gestureDetector;

    // top container
    private SelfieTopContainer topContainer;

    // take picture container 底部拍照区域
    private SelfieCaptureContainer captureContainer;

    private  FrameLayout captureLayout;
    // confirm picture layout
    private FrameLayout confirmPictureLayout;
    private FrameLayout confirmPictureBottom;
    private ImageView takePicTipImage;

    private View switchCamView;
    private ImageView focusImage, takingPhotoImage;

    private View fillLightView;

    private ImageView okButton, backButton;




    private ImageView faceRectView;

    private FrameLayout reflectTouchContainer, waitingContainer;
    private ImageView delayImageView;
    private CameraBeginAnimView beginAnimView;

    /**
     * Starts as BEAUTY; bindViews forces MAKEUP in edit mode, and onResume uses it to decide
     * whether a stored filter is restored or cleared.
     */
    private EnumTakePhotoState takePhotoState = EnumTakePhotoState.CAPTURE_BEAUTY;
    private int tempCounter = 0;
    /**
     * True only while the Filter group is active; adjustLayout checks it.
     */
    private boolean isFilterTabShown = false;
    /**
     * Set while the tool container slides in or out, so swipes and flings do not switch tab groups
     * in the middle of the 300 ms animation.
     */
    private boolean isAnimating = false;
    /**
     * File URI of the most recent shot, filled in by a(byte[]) before saving starts and handed to
     * the host by usePicture.
     */
    private String lastPhotoUri;
    /**
     * Skin softening strength given to the camera view; newInstance sets it to 0.7 or 0 from the
     * soften preference, and it is reported to the host with each photo.
     */
    private float softenLevel = 0.7f;
    /**
     * Display name of the selected filter, looked up through CameraFilterManager and stored under
     * KEY_FILTER_NAME.
     */
    private String currentFilterName = "";


    private NewFuncTipView newFuncTip;

    // face correction tip dialog
    private AlertDialog correctDialog;
    /**
     * Cleared on resume unless the fragment is in makeup mode; showCorrectDialog sets it from the
     * one-shot preference before deciding whether to show the dialog.
     */
    private boolean isCorrectDialogShown = false;



    /**
     * Passed back to the host as the last argument of onPhotoTaken so it can tell where the camera
     * was opened from; -1 when not given.
     */
    private int entryPoint = -1;
    /**
     * Tab to select on first layout; None makes adjustLayout restore the last group saved in prefs
     * instead.
     */
    private CameraTabGroup initialTabGroup = CameraTabGroup.None;

    public ArrayList<CameraFilterItem> filterItems;
    /**
     * Builds the fragment with its launch arguments set directly on fields, so they are in place
     * before onCreateView runs. Softening is on at 0.7 unless the user disabled it in prefs, in
     * which case it is 0.
     */
    public static SelfieCaptureFragment newInstance(int entryPoint,ArrayList<CameraFilterItem> filterItems, CameraTabGroup tabGroup, Boolean isEditMode, String crazyCrossName, String crazyCrossGroupName) {

        SelfieCaptureFragment fragment = new SelfieCaptureFragment();
        if( PrefsHelper.getBoolean( PrefsHelper.KEY_SOFTEN_ENABLED, InstaBeautyApplication.instance,true ) ) {
            fragment.softenLevel = 0.7f;
        }else {
            fragment.softenLevel = 0;
        }
        fragment.entryPoint = entryPoint;
        fragment.filterItems = filterItems;
        fragment.initialTabGroup = tabGroup;
        fragment.isEditMode = isEditMode;

        fragment.crazyCrossName = crazyCrossName;
        fragment.crazyCrossGroupName = crazyCrossGroupName;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OnSelfieCaptureListener; if the cast fails the exception is
            // only reported and the fragment runs without a callback.
            callback = (OnSelfieCaptureListener) activity;
        } catch (ClassCastException e) {

            Crashlytics.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are bound first because setListeners, initCamera and adjustLayout all dereference
        // the bound fields.
        View rootView = inflater.inflate(R.layout.fragment_selfie_capture, container, false);
        rootView.setClickable(true);
        bindViews(rootView);
        setListeners();
        initCamera();
        return rootView;
    }

    private void bindViews(View rootView) {


        // The host activity is cast to SelfActivityCameraNew here, so this fragment can only live
        // inside that activity, which also gets a reference to the camera view.
        cameraView = (BeautyCameraGLSurfaceView) rootView.findViewById(R.id.cameraPreview_surfaceView);


        ((SelfActivityCameraNew)getActivity()).setCameraView(cameraView);
        captureLayout =(FrameLayout) rootView.findViewById( R.id.selfie_capture_layout );

        captureContainer = (SelfieCaptureContainer) rootView.findViewById(R.id.selfie_capture_container);
        topContainer = (SelfieTopContainer) rootView.findViewById(R.id.selfie_top_container);
        previewContainer = (FrameLayout) rootView.findViewById(R.id.cameraPreview_afl);
        switchCamView = (View) rootView.findViewById(R.id.view_switchcam_use);
        faceRectView = (ImageView) rootView.findViewById(R.id.find_face_rect);
        focusImage = (ImageView) rootView.findViewById(R.id.img_touch_focus);
        takePicTipImage = (ImageView) rootView.findViewById(R.id.takepicTip);
        takingPhotoImage = (ImageView) rootView.findViewById(R.id.img_wait_take_photo);
        reflectTouchContainer = (FrameLayout) rootView.findViewById(R.id.refect_touch_container);
        delayImageView = (ImageView) rootView.findViewById(R.id.delay_image_view);
        filterContainer = (SelfieFilterContainer) rootView.findViewById(R.id.cam_filter_container);

        // Edit mode hides the filter strip; INVISIBLE rather than GONE keeps its space in the
        // layout.
        if (isEditMode) {
            filterContainer.setVisibility(View.INVISIBLE);
        } else
            filterContainer.setVisibility(View.VISIBLE);

        toolContainer = (FrameLayout)rootView.findViewById( R.id.cameratoolcontianer );
        toolContainer.setVisibility( View.INVISIBLE );

        fillLightView = (View) rootView.findViewById(R.id.view_filllight_use);
        waitingContainer = (FrameLayout) rootView.findViewById(R.id.waittingContainer);
        tabGroupList = (CameraTabGroupTextListView) rootView.findViewById(R.id.tab_group_list);

        // Single-shot capture only; the filter seek bar is put into its camera variant.
        captureContainer.setIsContinusTake(false);
        filterContainer.setFilterSeekbarIsFromCam(true, true);

        indicatorImage = (ImageView)rootView.findViewById( R.id.img_indicator );

        confirmPictureLayout = (FrameLayout) rootView.findViewById(R.id.confirmPicture);
        confirmPictureBottom = (FrameLayout) rootView.findViewById(R.id.confirmPictureBottom);
        okButton = (ImageView) rootView.findViewById(R.id.crazy_img_ok);
        backButton = (ImageView) rootView.findViewById(R.id.crazy_img_back);
        // adjustLayout posts its work to the capture layout, so it runs after this view tree has
        // been measured and the camera has had a chance to report a preview size.
        adjustLayout();

        newFuncTip = (NewFuncTipView) rootView.findViewById(R.id.view_newfunctip);
        beginAnimView = (CameraBeginAnimView) rootView.findViewById(R.id.cameraBeginAnimView);

        // The opening animation is skipped when the camera view is in its FPS test mode.
        if(!cameraView.getNeedTestFPS())
            beginAnimView.startAnim();

        // In edit mode the tool bar, indicator and tab list are hidden and the state is fixed to
        // MAKEUP, so the tab listener never runs and photos are reported as makeup shots.
        if (isEditMode) {
            toolContainer.setVisibility( View.INVISIBLE );
            indicatorImage.setVisibility( View.GONE );
            tabGroupList.setVisibility( View.INVISIBLE);
            takePhotoState = EnumTakePhotoState.CAPTURE_MAKEUP;

        }
    }

    private void initCamera() {
        // 加载上次是否已经下载过新功能
        PrefsHelper.getBoolean("HadDownloadNew", InstaBeautyApplication.instance, false);
        // Sound, screen capture and delay settings are loaded from prefs on every view creation,
        // so changes made from the settings dialog persist across launches.
        boolean isSoundOn = PrefsHelper.getBoolean(  PrefsHelper.KEY_SOUND_ON, InstaBeautyApplication.instance, true );

        screenCaptureEnabled = PrefsHelper.getBoolean( PrefsHelper.KEY_SCREEN_CAPTURE, InstaBeautyApplication.instance, false );
        delayCaptureEnabled = PrefsHelper.getBoolean( PrefsHelper.KEY_DELAY_CAPTURE, InstaBeautyApplication.instance, false );
        cameraView.setSoundOn( isSoundOn );
        gestureDetector = new GestureDetector( InstaBeautyApplication.instance, gestureListener );
        cameraView.setSoftenLevel(softenLevel);

        cameraView.setUseAutoFocus(true);


        // AutoFocusMoveCallback exists only from API 16. While continuous autofocus is moving, the
        // focus ring blinks in place (isTakingPhoto true keeps its current position); when it
        // stops, the ring is hidden.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
            cameraView.setAutoFocusCallBack(new Camera.AutoFocusMoveCallback() {
                @Override
                public void onAutoFocusMoving(boolean start, Camera camera) {
                    if (start) {
                        showFocusIndicator(0, 0, true);
                    } else {
                        focusImage.setVisibility(View.INVISIBLE);
                        focusImage.clearAnimation();
                    }
                }
            });
        }
        // Screen size must be measured before startCapture, which picks a preview size from it.
        measureScreen();
        Log.e("CameraGLSurfaceView", "initCaptureParam begin");

        startCapture(screenWidth, screenHeight, CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO);

    }

    private void measureScreen() {
        if (getActivity() != null) {
            Display dis = getActivity().getWindowManager().getDefaultDisplay();
            screenWidth = dis.getWidth();
            screenHeight = dis.getHeight();
        }
    }


    /**
     * Sets the capture state on the camera view; for the single and continuous photo states it
     * also resets the preview ratio and chooses a preview size to fit width by height. For any
     * other mode only the state changes.
     */
    public void startCapture(int width, int height, CameraGLSurfaceView.EnumCameraCaptureState mode) {
        if (cameraView != null) {
            cameraView.setCaptureState(mode);
            if (mode == CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO || mode == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINUOUS_PHOTO) {
                cameraView.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_none);
                Log.e(TAG, "initCameraPreviewSize begin");
                cameraView.initCameraPreviewSize(width, height);
            }
        }

    }

    private void setListeners() {
        // Wires the capture bar, top bar, tab list, filter strip and preview touches to the
        // listener fields below; the camera view reports shutter and photo events back to this
        // fragment.
        captureContainer.setListener( captureListener );
        topContainer.setListener( topListener );
        cameraView.setCameraCaptureCallBack( this );
        cameraView.setOnTouchListener( previewTouchListener );

        tabGroupList.setListener( tabGroupListener );
        captureContainer.setOnTouchListener( captureTouchListener );
        filterContainer.setListener(filterListener);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usePicture();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRetake();
            }
        });
    }

    /**
     * Removes any filter from the preview and clears the highlighted item in the strip; does
     * nothing if no camera view is given.
     */
    private void clearFilter(BeautyCameraGLSurfaceView mCameraView) {
        if (mCameraView != null) {
            mCameraView.setFilterType(null);
            filterContainer.clearFilterSelected();
        }
    }

    /**
     * The host reports the preview's display state; 0 means frames are showing, so the loading
     * cover goes.
     */
    public void setDisplayState(int state) {
        if (state == 0) {
            hideLoading();
        }
    }

    /**
     * The host uses this to hide or show the switch-camera cover that onSwitchClick makes visible.
     */
    public void setPanelVisibility(int visibility) {
        if (switchCamView != null)
            switchCamView.setVisibility(visibility);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending countdown or other posted runnables are dropped, so none of them touches views
        // after the fragment is destroyed.
        confirmPictureLayout.setVisibility(View.GONE);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        // Pairs with onResume: the camera and light sensor are released here and taken again
        // there.
        super.onPause();
        if (cameraView != null) {
            cameraView.pauseAll();
        }
        unregisterLightSensor();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerLightSensor();
        // 总览相机页停留
        PageTracker.getInstance().trackPage(InstaBeautyApplication.instance, "相机页面");

        // The last filter name is reloaded on every resume, falling back to the "origin" string
        // when nothing has been saved yet.
        currentFilterName = PrefsHelper.getString( PrefsHelper.KEY_FILTER_NAME, InstaBeautyApplication.instance, InstaBeautyApplication.instance.getResources().getString( R.string.origin ) );
        filterContainer.setFilterSelected(   currentFilterName );



        // In filter mode the saved filter type and strength are put back on the preview (strength
        // defaults to 0.7); in any other mode the filter is cleared so the preview shows no filter
        // effect.
        if(takePhotoState == EnumTakePhotoState.CAPTURE_FILTER && cameraView != null) {
            if ( PrefsHelper.getString("filter_state_filterType", InstaBeautyApplication.instance,null) != null) {
                cameraView.setFilterType(GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.valueOf(PrefsHelper.getString( "filter_state_filterType", InstaBeautyApplication.instance, null )));
                cameraView.setFilterLevel(  PrefsHelper.getFloat("filter_state_filterLevel", InstaBeautyApplication.instance,0.7f ) );
                PrefsHelper.putString( PrefsHelper.KEY_FILTER_NAME, InstaBeautyApplication.instance,  currentFilterName);
            }
        }

        if( takePhotoState != EnumTakePhotoState.CAPTURE_FILTER )
            clearFilter(cameraView);

        // Leaving makeup mode clears the dialog flag, so the correction dialog logic starts fresh
        // the next time makeup is entered.
        if (takePhotoState != EnumTakePhotoState.CAPTURE_MAKEUP) {
            isCorrectDialogShown = false;
        }
        fillLightView.setVisibility( View.INVISIBLE );
        // Re-applies the current flash index, because the camera was released in onPause and may
        // have lost its flash mode.
        updateFlashState(flashIndex);
        reflectTouchContainer.setVisibility(View.INVISIBLE);

        // Swipe-tip state 0 shows the tip, 1 is the default and shows nothing, and 2 means the
        // user has already swiped, so the tip stays hidden for good.
        if(!isEditMode) {
            showSwipeTip(PrefsHelper.getInt(PrefsHelper.KEY_SWIPE_TIP_STATE, InstaBeautyApplication.instance,1));
        }

        // The camera is only resumed once the CAMERA permission is granted; without it the preview
        // stays paused until the host calls resumeCamera.
        if (PermissionUtils.hasPermissions(activity, new String[]{Manifest.permission.CAMERA})) {
            resumeCamera();
        }
    }

    /**
     * Restarts the camera, applies rotation for the current lens, clears a photo flag that a
     * release could have left set, and lays the screen out again for the new preview size.
     */
    public void resumeCamera() {
        cameraView.resumeAll();
        cameraView.setRotation(cameraView.isFrontFacing(), false);
        cameraView.setIsTakingPhoto(false);
        adjustLayout();
    }

    /**
     * Volume keys act as a shutter, but only while the camera is in a photo state; other keys and
     * other states are ignored.
     */
    public void onVolumeKey(int keycode) {
        CameraGLSurfaceView.EnumCameraCaptureState state = cameraView.getCaptureState();
        if (state == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINUOUS_PHOTO
                || state == CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO) {

            if (keycode == KeyEvent.KEYCODE_VOLUME_DOWN
                    || keycode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (delayCaptureEnabled) {
                    startCountdown();
                } else {
                    takePhoto();
                }
            }

        }
    }

    /**
     * Shows 3, 2, 1 one second apart, shoots on the fourth tick and hides the counter on the
     * fifth. The touch blocker becomes visible first so the preview cannot be tapped during the
     * count.
     */
    private void startCountdown() {
        reflectTouchContainer.setVisibility(View.VISIBLE);
        delayImageView.setVisibility(View.VISIBLE);
        // The counter is reset before posting, so a new countdown always starts from 3.
        countdownStep = 1;
        Runnable counter = new Runnable() {
            @Override
            public void run() {
                // Trace: step 1 runs at once (shows 3), step 2 at 1 s (2), step 3 at 2 s (1), step
                // 4 at 3 s (shoot), step 5 at 4 s (hide). The step then becomes 6 and nothing more
                // is posted.
                switch (countdownStep) {
                    case 1:
                        delayImageView.setBackgroundResource(R.drawable.gr_counter3);
                        break;
                    case 2:
                        delayImageView.setBackgroundResource(R.drawable.gr_counter2);
                        break;
                    case 3:
                        delayImageView.setBackgroundResource(R.drawable.gr_counter1);
                        break;
                    case 4:
                        takePhoto();
                        break;
                    default:
                        delayImageView.setVisibility(View.INVISIBLE);
                        break;
                }
                countdownStep += 1;
                if (countdownStep <= 5) {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.post(counter);
    }


    /**
     * Main-thread handler shared by the countdown; onDestroy empties it.
     */
    private Handler handler = new Handler();
    private int countdownStep = 1;
    /**
     * Front camera: only the icon changes, because the front camera's flash is simulated by
     * a(boolean) through the fill light. Rear camera: the index chooses an entry of the camera's
     * flash mode list, which sets both the icon and the real flash mode; torch uses the "on" icon.
     * An index past the end of the list changes nothing.
     */
    public void updateFlashState(int flashIndex) {
        ArrayList<String> lightlist = cameraView.getFlashLightList();
        if (cameraView.isFrontFacing()) {
            switch (flashIndex) {
                case 0:
                    topContainer.setFlashState( 0, R.drawable.btn_flash_auto );
                    break;
                case 1:
                    topContainer.setFlashState( 0, R.drawable.btn_flash_off );
                    break;
                case 2:
                    topContainer.setFlashState( 0, R.drawable.btn_flash_on );
                    break;

                default:
                    break;
            }
        } else if ( !cameraView.isFrontFacing()){
            if ( flashIndex < lightlist.size() ) {

                if (lightlist.get(flashIndex).equals("auto")) {
                    topContainer.setFlashState( 0, R.drawable.btn_flash_auto );
                    cameraView.setCameraFlashlight("auto");
                }
                if (lightlist.get(flashIndex).equals("off")) {
                    topContainer.setFlashState( 0, R.drawable.btn_flash_off );
                    cameraView.setCameraFlashlight("off");
                }
                if (lightlist.get(flashIndex).equals("on")) {
                    topContainer.setFlashState( 0, R.drawable.btn_flash_on );
                    cameraView.setCameraFlashlight("on");
                }
                if (lightlist.get(flashIndex).equals("torch")) {
                    topContainer.setFlashState( 0, R.drawable.btn_flash_on );
                    cameraView.setCameraFlashlight("torch");
                }

            }
        }
    }

    /**
     * Ignored while a shot is in progress, and also while the bitmap cache cannot take new data.
     * Otherwise the swipe tip is hidden without being marked as seen, and the blinking capture
     * overlay runs until a(byte[]) stops it.
     */
    private void takePhoto() {
        if (cameraView.getIsTakingPhoto()) {
            return;
        }
        if (BitmapCacheManager.getInstance().isReady()) {
            hideSwipeTip(false);
            showTakingAnimation();

            // 准备拍照
            cameraView.takePhoto();
        }

    }

    private void showLoading() {
        if (waitingContainer != null) {
            waitingContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (waitingContainer != null) {
            waitingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the in-progress flag so takePhoto accepts a new shot, and removes the touch blocker
     * that the countdown put up.
     */
    private void resetTakingState() {
        cameraView.setIsTakingPhoto(false);
        reflectTouchContainer.setVisibility(View.INVISIBLE);

    }

    /**
     * Used when a shot cannot be saved; it finishes the activity if the camera is gone, and
     * otherwise restarts the preview and resets the capture UI. It runs on the UI thread because
     * callers may not be on it.
     */
    private void restartPreview() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cameraView.getCamera() == null) {
                    getActivity().finish();
                } else {
                    cameraView.startPreview();
                    fillLightView.setVisibility(View.INVISIBLE);
                    resetTakingState();
                    hideLoading();
                }
            }
        });
    }

    /**
     * Starts an endless 500 ms blink between full and zero alpha that lasts until
     * hideFocusIndicator. The ring only moves when isTakingPhoto is false; the autofocus callback
     * passes true so the ring stays where it is.
     */
    private void showFocusIndicator(float x, float y, boolean isTakingPhoto) {
        focusImage.setVisibility(View.VISIBLE);
        // 设置动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(AlphaAnimation.INFINITE);
        alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
        focusImage.startAnimation(alphaAnimation);

        if (!isTakingPhoto) {
            // 移动坐标位置
            focusImage.setX(x);
            focusImage.setY(y);
        }
    }

    public void hideFocusIndicator() {
        focusImage.setVisibility(View.INVISIBLE);
        focusImage.clearAnimation();

    }

    /**
     * Blinks the capture overlay quickly between alpha 1 and 0.3 for as long as the shot takes;
     * the focus ring is hidden first so the two do not overlap.
     */
    private void showTakingAnimation() {
        hideFocusIndicator();
        takingPhotoImage.setVisibility(View.VISIBLE);
        // 设置动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.3f);
        alphaAnimation.setDuration(100);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(AlphaAnimation.INFINITE);
        alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
        takingPhotoImage.startAnimation(alphaAnimation);
    }

    private void hideTakingAnimation() {
        takingPhotoImage.setVisibility(View.INVISIBLE);
        takingPhotoImage.clearAnimation();
    }

    private void showTakingTip() {
        // The tip is shown for the length of the animation and then hidden again (keepVisible
        // false).
        animateView(takePicTipImage, R.anim.camera_take_tip, false);
    }

    /**
     * Discards the shot: restarts the preview, accepts new shots and hides the confirm panel.
     */
    public void onRetake() {
        cameraView.startPreview();
        cameraView.setIsTakingPhoto(false);
        confirmPictureLayout.setVisibility(View.GONE);
        isConfirmShowing = false;
    }

    /**
     * Hands the saved file's URI to the host; in edit mode this is called straight after saving,
     * with no confirm step.
     */
    public void usePicture() {
        if (callback != null) {
            callback.onUsePicture(lastPhotoUri);
        }

        isConfirmShowing = false;
    }

    @Override
    public void a(byte[] data) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideTakingAnimation();
                showTakingTip();
                fillLightView.setVisibility( View.INVISIBLE );
            }
        });

        // The first photo moves the swipe-tip state from its default to 0, so the tip shows on the
        // next resume; once it is 2 it stays 2.
        if(PrefsHelper.getInt(PrefsHelper.KEY_SWIPE_TIP_STATE, InstaBeautyApplication.instance,1) != 2)
            PrefsHelper.putInt(PrefsHelper.KEY_SWIPE_TIP_STATE, InstaBeautyApplication.instance,0);

        // The larger side of the picture size becomes the max bitmap size; e.g. 3264 x 2448 gives
        // 3264, whatever the orientation.
        int width = cameraView.getTakePicSize().width;
        int height = cameraView.getTakePicSize().height;
        int bitmapWH = width;
        if ( height > width)
            bitmapWH = height;

        PictureSizeConfig.setMaxSize( bitmapWH );
        String dirForSave = ScreenSize.getFilePath(InstaBeautyApplication.instance, "camphoto.bat");
        // A null save path means external storage is not available; the user is told and the
        // preview comes back so they can try again.
        if (dirForSave == null) {
            Toast.makeText(InstaBeautyApplication.instance, "no sdcard!", Toast.LENGTH_SHORT).show();
            restartPreview();
        } else {
            File curFil = new File(dirForSave);

            Uri uri = Uri.fromFile(curFil);
            // lastPhotoUri is set before saving so that usePicture, reached through the edit-mode
            // path, sends this file.
            final String uriString = lastPhotoUri =  uri.toString();
            cameraView.stopPreview();
            showLoading();
            // saveData returns false when it cannot start; otherwise onProcessed fires later and
            // decides on the UI thread whether the picture is used directly (edit mode) or
            // reported with its mode, filter, softening, lens and entry point.
            if(!BitmapCacheManager.getInstance().saveData(data, dirForSave, new BitmapCacheManager.ProcessCallback() {
                @Override
                public void onProcessed() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isEditMode) {
                                usePicture();
                            } else {
                                if (callback != null)
                                    callback.onPhotoTaken(takePhotoState, currentFilterName, softenLevel, uriString, cameraView.isFrontFacing(), true, entryPoint);
                            }
                            hideLoading();
                        }
                    });

                }
            })) {
                // 保存失败
                restartPreview();
            }
        }

    }

    @Override
    public void a(boolean isFlashed) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cameraView.isFrontFacing()) {
                    if (flashIndex == 2) {
                        fillLightView.setVisibility(View.VISIBLE);

                        WindowManager.LayoutParams localLayoutParams = getActivity().getWindow().getAttributes();
                        localLayoutParams.screenBrightness = 1F;
                        getActivity().getWindow().setAttributes(localLayoutParams);
                    } else {
                        if (flashIndex == 0) {
                            if (lightLevel < 10.0F) {
                                fillLightView.setVisibility(View.VISIBLE);
                                WindowManager.LayoutParams localLayoutParams = getActivity().getWindow().getAttributes();
                                localLayoutParams.screenBrightness = 1F;
                                getActivity().getWindow().setAttributes(localLayoutParams);
                            } else {
                                fillLightView.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            fillLightView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Touch-down point for the capture bar swipe; it is static, so one pair of values is shared by
     * every instance of the fragment.
     */
    static float touchDownX = Float.NaN;

    static float touchDownY = Float.NaN;


    private View.OnTouchListener captureTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A horizontal move of more than 50 px between down and up switches tab group: a move
            // to the left calls scrollToLeft, a move to the right calls scrollToRight. Every touch
            // ends with the filter seek bar hidden and is consumed.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (event.getX() - touchDownX < -50 && !isAnimating) {
                        tabGroupList.scrollToLeft();
                    } else if (event.getX() - touchDownX > 50 && !isAnimating) {
                        tabGroupList.scrollToRight();
                    }
                    filterContainer.setFilterBarVisiable(false);
                    break;
            }
            return true;
        }
    };

    private SelfieFilterContainer.FilterListener filterListener = new SelfieFilterContainer.FilterListener() {

        @Override
        public void onFilterSelected(GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE type,String name) {
            // The "aditem" entry in the strip is not a filter; it opens the promotion dialog
            // instead.
            if(name.equalsIgnoreCase("aditem"))
                showPipDialog();
            else {

                // The item is looked up by name so its stored strength can be applied; the
                // black-and-white filter always runs at full strength, 1.0.
                CameraFilterItem item = CameraFilterManager.getInstance().findFilterByName(name);

                currentFilterName = name;
                if (cameraView != null) {
                    cameraView.setFilterType(type);

                    if( name.equals( getResources().getString(R.string.bw )))
                            item.filterLevel = 1.0f;
                    cameraView.setFilterLevel( item.filterLevel );
                    // The chosen filter name is saved at once, so onResume and adjustLayout
                    // restore it later.
                    PrefsHelper.putString( PrefsHelper.KEY_FILTER_NAME, InstaBeautyApplication.instance, name );
                }
            }
        }

        @Override
        public void onFilterLevelChanged(float percent) {
            if (cameraView != null) {
                cameraView.setFilterLevel(percent);
            }
        }

        @Override
        public void onFilterConfirmed() {
        }
    };

    private SensorManager sensorManager;
    private Sensor lightSensor;
    /**
     * Looks up the light sensor on each resume; on devices without one no listener is created,
     * lightLevel stays 0, and auto fill light is always on for the front camera.
     */
    private void registerLightSensor() {
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (lightSensor != null) {
            Log.e(TAG, "light sensor maximum = " + lightSensor.getMaximumRange());
            lightSensorListener = new SensorEventListener() {

                @Override
                public void onSensorChanged(SensorEvent event) {
                    // The first value of a light sensor event is illuminance in lux; a(boolean)
                    // compares it with 10.
                    lightLevel = event.values[0];
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    Log.e(TAG, "accuracy = " + accuracy);
                }
            };
            sensorManager.registerListener(lightSensorListener, lightSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Unregisters only when a listener and sensor were set up, so it is harmless on devices
     * without a light sensor.
     */
    private void unregisterLightSensor() {
        if (this.lightSensorListener != null && this.lightSensor != null) {
            sensorManager.unregisterListener(lightSensorListener, lightSensor);
        }
    }


    /**
     * Moves the tool container down by 84 dp over 300 ms. fillAfter keeps it there until the end
     * callback replaces the animation with real layout parameters, margin equal to the capture bar
     * height minus 84 dp, and hides it. isAnimating stays true until then.
     */
    private void slideOutFilterBar() {
        filterContainer.clearAnimation();
        int filterHeight = DensityUtil.dip2px(InstaBeautyApplication.instance, 84);
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, filterHeight);
        animation.setDuration(300);
        animation.setFillEnabled(true);//使其可以控制动画结束时的状态
        animation.setFillAfter(true);//动画的最后一帧是保持在View上面
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                toolContainer.clearAnimation();
                FrameLayout.LayoutParams filterLp = (FrameLayout.LayoutParams) toolContainer.getLayoutParams();
                filterLp.gravity = Gravity.BOTTOM;
                // E.g. with a 348 px capture bar and 84 dp = 252 px, the hidden resting margin is
                // 96 px, the same value adjustLayout uses.
                filterLp.bottomMargin = captureLayout.getHeight() - DensityUtil.dip2px(InstaBeautyApplication.instance, 84);
                toolContainer.setLayoutParams(filterLp);
                toolContainer.setVisibility(View.INVISIBLE);
                isAnimating = false;
            }
        });
        toolContainer.startAnimation(animation);
        isAnimating = true;
    }

    /**
     * Runs only when the container is not already visible, so selecting the Filter tab twice does
     * not replay the slide. It moves up 84 dp, then settles with its bottom margin equal to the
     * capture bar height, directly above the bar.
     */
    private void slideInFilterBar() {
        if (toolContainer.getVisibility() != View.VISIBLE) {
            toolContainer.clearAnimation();
            toolContainer.setVisibility(View.VISIBLE);
            int filterHeight = DensityUtil.dip2px(InstaBeautyApplication.instance, 84);
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -filterHeight);
            animation.setDuration(300);
            animation.setFillEnabled(true);//使其可以控制动画结束时的状态
            animation.setFillAfter(true);//动画的最后一帧是保持在View上面
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationRepeat(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toolContainer.clearAnimation();
                    FrameLayout.LayoutParams filterLp = (FrameLayout.LayoutParams) toolContainer.getLayoutParams();
                    filterLp.gravity = Gravity.BOTTOM;
                    filterLp.bottomMargin = captureLayout.getHeight();
                    toolContainer.setLayoutParams(filterLp);
                    isAnimating = false;
                }
            });
            toolContainer.startAnimation(animation);
            isAnimating = true;
        }
    }

    private CameraTabGroupTextListView.TabGroupListener tabGroupListener = new CameraTabGroupTextListView.TabGroupListener() {

        // The chosen group is saved first, so adjustLayout reopens it next time. Each branch
        // changes the mode only when it differs from the current one, so selecting the active
        // group again does not replay animations. Slides are delayed 200 ms through a new Handler.
        @Override
        public void onGroupSelected(CameraTabGroup group) {
            PrefsHelper.putString( PrefsHelper.KEY_TAB_GROUP, InstaBeautyApplication.instance, group.toString() );

            // Beauty removes any filter, hides the strip and slides the tool bar away.
            if (group == CameraTabGroup.Beauty) {
                clearFilter(cameraView);
                if (takePhotoState != EnumTakePhotoState.CAPTURE_BEAUTY) {
                    takePhotoState = EnumTakePhotoState.CAPTURE_BEAUTY;
                    filterContainer.setEnabled(false);
                    filterContainer.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            slideOutFilterBar();
                        }
                    }, 200);

                    isFilterTabShown = false;
                }
                filterContainer.setFilterBarVisiable(false);
            } else if (group == CameraTabGroup.Filter) {

                // Filter mode puts back the last used filter, or keeps the preview filter
                // unchanged if the name is unknown, and then slides the tool bar in.
                if (takePhotoState != EnumTakePhotoState.CAPTURE_FILTER) {
                    takePhotoState = EnumTakePhotoState.CAPTURE_FILTER;
                    filterContainer.setFilterSelected( currentFilterName);
                    CameraFilterItem item = CameraFilterManager.getInstance().findFilterByName( currentFilterName );
                    if(item != null) {
                        cameraView.setFilterType(item.filterType);
                    }

                    new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        slideInFilterBar();
                    }
                }, 200);

                    filterContainer.setVisibility(View.VISIBLE);
                    filterContainer.setEnabled(true);
                    isFilterTabShown = true;
                    filterContainer.showNewFilterNotice();
                }
            } else if (group == CameraTabGroup.Makeup) {

                // Makeup removes any filter, slides the bar out and, after the same 200 ms delay,
                // may show the one-time face correction dialog.
                clearFilter(cameraView);
                if (takePhotoState != EnumTakePhotoState.CAPTURE_MAKEUP) {
                    takePhotoState = EnumTakePhotoState.CAPTURE_MAKEUP;
                    filterContainer.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            slideOutFilterBar();
                            showCorrectDialog();
                        }
                    }, 200);

                    isFilterTabShown = false;
                }

                filterContainer.setFilterBarVisiable(false);
            }

            // The tab list is updated whichever group was chosen, including a reselected one.
            tabGroupList.setGroupSelected( group );

        }
    };


    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return super.onSingleTapUp(event);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {

            PointF screenPoint = new PointF(event.getX(), event.getY());
            // With screen capture on, a tap is a shutter press, going through the countdown if
            // delay is on. Otherwise only the rear camera without continuous autofocus shows a
            // focus ring at the tap, and the host runs the focus.
            if (screenCaptureEnabled) {
                if (delayCaptureEnabled) {
                    startCountdown();
                } else {
                    takePhoto();
                }
            } else {
                if (!cameraView.isFrontFacing() && !cameraView.getSupportAutoFocus()) {
                    // The ring is shifted left by half of its own height so it sits around the
                    // touch point.
                    float x = (event.getX() - focusImage.getHeight() / 2);
                    float y = event.getY();
                    showFocusIndicator(x, y, false);
                    if (callback != null) {
                        callback.onTouchFocus();
                    }
                }
            }
            System.out.println("touchtake:" + screenCaptureEnabled);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            // A fling of more than 50 px with any velocity switches tab groups, except in edit
            // mode or while the tool bar is sliding.
            if (!isEditMode) {
                if (e1.getX() - e2.getX() > 50 && Math.abs(velocityX) > 0 && !isAnimating) {
                    tabGroupList.scrollToLeft();
                } else if (e2.getX() - e1.getX() > 50 && Math.abs(velocityX) > 0 && !isAnimating) {
                    tabGroupList.scrollToRight();
                }
            }
            filterContainer.setFilterBarVisiable(false);
            // A fling counts as the swipe the tip asks for, so the tip is marked as seen for good
            // when its state was 0.
            hideSwipeTip(true);

            return false;
        }
    };

    private View.OnTouchListener previewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only touches on the preview surface go to the gesture detector; all touches are
            // consumed so nothing behind the preview reacts.
            if (v.getId() == R.id.cameraPreview_surfaceView) {
                gestureDetector.onTouchEvent(event);
            }
            return true;
        }

    };

    private SelfieCaptureContainer.SelfieCaptureListener captureListener = new SelfieCaptureContainer.SelfieCaptureListener() {
        @Override
        public void onCaptureClick() {
            if (delayCaptureEnabled) {
                startCountdown();
            } else {
                takePhoto();
            }

        }

        @Override
        public void onFilterToggled(boolean isFilterOn) {

        }

        @Override
        public void onNextStepClick() {

        }

        @Override
        public void onBackClick() {
            if( getActivity() != null ) {
                getActivity().runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                    }
                } );
            }

        }

        @Override
        public void onLibraryClick() {
            if (callback != null) {
                callback.onLibraryClick();
            }
        }
    };

    private SelfieTopContainer.SelfieTopListener topListener = new SelfieTopContainer.SelfieTopListener() {

        @Override
        public void onFlashClick() {
            if (cameraView.getFlashLightList().size() != 0
                    && !cameraView.isFrontFacing()) {
                flashIndex += 1;
                flashIndex %= cameraView.getFlashLightList().size();
                topContainer.setFlashFlag(flashIndex);
                updateFlashState(flashIndex);
            } else if ((cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINUOUS_PHOTO
                    || cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO)
                    && cameraView.isFrontFacing()) {
                flashIndex += 1;
                flashIndex %= 3;
                updateFlashState(flashIndex);
            }
        }


        @Override
        public void onSettingClick(int viewId) {

            CameraSettingDialog settingDialog = new CameraSettingDialog( getActivity(), new CameraSettingDialog.SettingListener() {

                @Override
                public void onScreenCaptureChanged(boolean enabled) {
                    screenCaptureEnabled = enabled;
                    FlurryAgent.logEvent("camera_setting_screen_capture_click");
                    PrefsHelper.putBoolean( PrefsHelper.KEY_SCREEN_CAPTURE, InstaBeautyApplication.instance, enabled );
                }

                @Override
                public void onDelayChanged(boolean enabled) {
                    delayCaptureEnabled = enabled;
                    FlurryAgent.logEvent("camera_setting_delay_click");
                    PrefsHelper.putBoolean( PrefsHelper.KEY_DELAY_CAPTURE, InstaBeautyApplication.instance, enabled );
                }

                @Override
                public void onIntelligentBeautyChanged(boolean enabled) {
                    intelligentBeautyEnabled = enabled;
                    FlurryAgent.logEvent("camera_setting_intelligentBeauty_click");
                    PrefsHelper.putBoolean( PrefsHelper.KEY_INTELLIGENT_BEAUTY, InstaBeautyApplication.instance, enabled );
                }

                @Override
                public void onCorrectClick() {
                    FlurryAgent.logEvent("camera_setting_correct_click");
                    if(callback != null)
                        callback.onCorrectClick();

                }
            } );

            // The switches open in their saved states; the bottom bar, volume control and direct
            // save switches default to on, the others to off.
            boolean isDelaySwitchOpened = PrefsHelper.getBoolean( PrefsHelper.KEY_DELAY_CAPTURE, InstaBeautyApplication.instance, false );
            boolean isScreenCaptureSwitchOpened = PrefsHelper.getBoolean( PrefsHelper.KEY_SCREEN_CAPTURE, InstaBeautyApplication.instance, false );

            boolean isFaceDetectSwitchOpened = PrefsHelper.getBoolean( PrefsHelper.KEY_INTELLIGENT_BEAUTY, InstaBeautyApplication.instance, false );
            boolean isBottomBarShowSwitchOpened = PrefsHelper.getBoolean( PrefsHelper.KEY_BOTTOM_BAR_SHOW, InstaBeautyApplication.instance, true );
            boolean isVolumeControlSwitchOpened = PrefsHelper.getBoolean( PrefsHelper.KEY_VOLUME_CONTROL, InstaBeautyApplication.instance, true );
            boolean isDirectSaveSwitchOpened = PrefsHelper.getBoolean( PrefsHelper.KEY_DIRECT_SAVE, InstaBeautyApplication.instance, true );

            settingDialog.setSwitchStates( isFaceDetectSwitchOpened,isDelaySwitchOpened, isScreenCaptureSwitchOpened ,isBottomBarShowSwitchOpened,
                    isVolumeControlSwitchOpened, isDirectSaveSwitchOpened);
            settingDialog.show( 0, viewId );

        }

        @Override
        public void onSwitchClick() {
            switchCamView.setVisibility(View.VISIBLE);
            hideFocusIndicator();
            if (callback != null) {
                callback.onSwitchCamera();
            }
        }

    };



    /**
     * Host activity kept from onAttach(Context); used for the permission check and one dip2px
     * call.
     */
    private Activity activity;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            Uri fileUri = data.getData();
            if (fileUri != null) {
                String uriString = fileUri.toString();
                if (uriString != null) {
                    if (callback != null) {
                        callback.onPhotoTaken(takePhotoState, currentFilterName, softenLevel, uriString,
                                false, false, requestCode);
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = getActivity();
        }
    }

    /**
     * Shows the face correction dialog only while its preference is still true, and sets it to
     * false right after showing, so each install sees it once. The button dismisses and clears the
     * dialog.
     */
    private void showCorrectDialog() {
        isCorrectDialogShown = PrefsHelper.getBoolean(PrefsHelper.KEY_SHOW_CORRECT_DIALOG, InstaBeautyApplication.instance, true );
        if (isCorrectDialogShown && getActivity() != null) {
            correctDialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
            correctDialog.setCanceledOnTouchOutside( true );
            correctDialog.show();

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View dialogView = inflater.inflate(R.layout.correct_face_dlg, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Button btnOk = (Button) dialogView.findViewById(R.id.btn_cancle);
            if(DensityUtil.isSmallScreen()){
            }
            btnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (correctDialog != null) {
                        correctDialog.dismiss();
                        correctDialog = null;
                    }
                }
            });
            correctDialog.setContentView(dialogView, params);
            PrefsHelper.putBoolean( PrefsHelper.KEY_SHOW_CORRECT_DIALOG, InstaBeautyApplication.instance, false );
        }
    }

    private String crazyCrossName, crazyCrossGroupName;

    private boolean isEditMode = false;

    public void startBeginAnim()
    {
        beginAnimView.startAnim();
    }

    /**
     * Makes the view visible, runs the given animation resource on it, and hides it again at the
     * end unless keepVisible is true.
     */
    private void animateView (final View view, int animateXML, final boolean keepVisible) {
        view.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(InstaBeautyApplication.instance, animateXML);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!keepVisible)
                    view.setVisibility(View.INVISIBLE);
            }});
        view.startAnimation(anim);
    }

    SensorEventListener lightSensorListener;
    /**
     * Latest ambient light reading in lux; 0 until the sensor reports.
     */
    private float lightLevel;

    /**
     * Non-null while the promotion dialog is open; showPipDialog checks it so a second dialog is
     * never stacked on top.
     */
    SimpleDialogFragment pipDialog;

    public void showPipDialog() {
        FlurryAgent.logEvent( "MagADBtnToPIPShow" );
        // Both buttons dismiss the dialog and clear the field; Get also opens the download page.
        if ( pipDialog == null && getActivity() != null ) {
            pipDialog = new SimpleDialogFragment();
            pipDialog.setCancelVisible(true);
            pipDialog.setCancelText("Cancel");
            pipDialog.setOkText("Get");
            pipDialog.setTitleText(getResources().getString(R.string.tip));
            pipDialog.setMessageText("Download PIPCamera to get more effects.");
            pipDialog.setListener(pipDialogListener);
            pipDialog.show(getActivity().getSupportFragmentManager(),"SelfieCaptureFragment");

        }
    }


    SimpleDialogFragment.DialogListener pipDialogListener = new SimpleDialogFragment.DialogListener() {
        @Override
        public void onOkClick() {

            if ( pipDialog != null ) {
                pipDialog.dismiss();
                pipDialog = null;
            }
            FlurryAgent.logEvent( "MagADBtnToWantuDownload" );
            openDownloadPage();

        }

        @Override
        public void onCancelClick() {
            if ( pipDialog != null ) {
                pipDialog.dismiss();
                pipDialog = null;
            }
        }
    };

    /**
     * Opens the download page in the in-app browser activity, which reads the address from the
     * webUriString extra. Does nothing once the fragment is detached.
     */
    public void openDownloadPage() {
        if(getActivity() != null){
            Intent newIntent = new Intent(getActivity(), TWebBrowActivity.class);
            newIntent.putExtra("webUriString", "https://ad.apps.fm/YOUR_LINK_ID" );
            startActivity(newIntent);

        }

    }

    private void adjustLayout() {
        // Posted so it runs after the next layout pass, when the capture layout has a height and
        // the camera view may know its preview size.
        captureLayout.post( new Runnable() {
            @Override
            public void run() {
                int srcH = getResources().getDisplayMetrics().heightPixels;
                int srcW = getResources().getDisplayMetrics().widthPixels;

                int takingBarH = DensityUtil.dip2px(InstaBeautyApplication.instance, 94);
                int toolBarH = DensityUtil.dip2px(InstaBeautyApplication.instance, 44);
                FrameLayout.LayoutParams previewLayoutParams = (FrameLayout.LayoutParams)previewContainer.getLayoutParams();
                FrameLayout.LayoutParams takeContainerLayoutParams = (FrameLayout.LayoutParams)captureContainer.getLayoutParams();

                int mCameraPreviewWidth = cameraView.getPreviewWidth();
                int mCameraPreviewHeight = cameraView.getPreviewHeight();
                // The layout is resized only once the camera reports a preview size; until then
                // only the tool container, filter selection and tab are updated.
                if( mCameraPreviewWidth != 0 && mCameraPreviewHeight != 0 ) {
                    int topBarH = DensityUtil.dip2px(InstaBeautyApplication.instance, 45);
                    int actualBottomBarH = DensityUtil.dip2px(InstaBeautyApplication.instance, 94);
                    int mSurfaceContainerWidth = getResources().getDisplayMetrics().widthPixels;
                    srcH = getResources().getDisplayMetrics().heightPixels;
                    int mSurfaceContainerHeight = srcH - actualBottomBarH - topBarH;
                    int surfaceH;
                    int surfaceW;
                    // fit the preview into the space between top bar and bottom bar, keeping its aspect ratio
                    if((float)mSurfaceContainerWidth/(float)mSurfaceContainerHeight < (float)mCameraPreviewHeight/(float)mCameraPreviewWidth){
                        surfaceW = mSurfaceContainerWidth;
                        surfaceH = (int) ( (float)mSurfaceContainerWidth * (float)mCameraPreviewWidth/(float)mCameraPreviewHeight);
                        takingBarH = srcH - surfaceH - toolBarH;
                    } else{
                        surfaceH = mSurfaceContainerHeight;
                        surfaceW = (int) ( (float)mSurfaceContainerHeight * (float)mCameraPreviewHeight/(float)mCameraPreviewWidth);
                    }

                    FrameLayout.LayoutParams surfaceLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    surfaceLp.leftMargin = (mSurfaceContainerWidth-surfaceW)/2;
                    surfaceLp.topMargin = topBarH;
                    surfaceLp.height = surfaceH;
                    surfaceLp.width = surfaceW;
                    surfaceLp.gravity = Gravity.TOP;
                    previewContainer.setLayoutParams(surfaceLp);
                    containerWidth = surfaceW;
                    containerHeight = surfaceH;

                    FrameLayout.LayoutParams topLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    topLp.leftMargin = 0;
                    topLp.topMargin = 0;
                    topLp.gravity = Gravity.TOP;
                    topLp.width = srcW;
                    topLp.height = topBarH;

                    topContainer.setLayoutParams(topLp);


                    FrameLayout.LayoutParams takePanelLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    takePanelLp.leftMargin = 0;
                    takePanelLp.bottomMargin = 0;
                    takePanelLp.height = takingBarH;
                    takePanelLp.width = srcW;
                    takePanelLp.gravity = Gravity.BOTTOM;
                    // The confirm panel uses the same parameters, so it covers exactly the capture
                    // bar.
                    captureLayout.setLayoutParams(takePanelLp);
                    confirmPictureLayout.setLayoutParams(takePanelLp);

                    if(isEditMode){
                        FrameLayout.LayoutParams editCurtainUp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                        takePanelLp.height = takingBarH;
                        takePanelLp.width = srcW;
                        takePanelLp.gravity = Gravity.BOTTOM;
                        captureContainer.setLayoutParams(editCurtainUp);
                    }
                    // The host learns the final preview size, e.g. 845 x 1503 in the example
                    // above.
                    if(callback != null) {
                        callback.onPreviewSizeChanged(surfaceW,surfaceH);
                    }

                    Log.e(TAG, "srcH=" + srcH + ", srcW=" + srcW);
                    Log.e(TAG, "mCameraPreviewWidth=" + mCameraPreviewWidth + ", mCameraPreviewHeight=" + mCameraPreviewHeight);
                    Log.e(TAG, "mSurfaceContainerWidth=" + containerWidth + ", mSurfaceContainerHeight=" + containerHeight);
                    Log.e(TAG, "surfaceH=" + surfaceH + ", takingBarH=" + takingBarH);

                }

                if( !isFilterTabShown ) {
                    int filterHeight = takingBarH - DensityUtil.dip2px(InstaBeautyApplication.instance, 84);
                }


                FrameLayout.LayoutParams toolcontainerLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                toolcontainerLp.leftMargin = 0;
                toolcontainerLp.width = srcW;
                toolcontainerLp.gravity = Gravity.BOTTOM;
                // The tool container rests 84 dp lower than the capture bar height, which matches
                // the hidden position set by slideOutFilterBar.
                toolcontainerLp.bottomMargin = takingBarH - DensityUtil.dip2px(activity, 84);

                if (!isEditMode)
                    toolContainer.setLayoutParams(toolcontainerLp);

                currentFilterName = PrefsHelper.getString( PrefsHelper.KEY_FILTER_NAME, InstaBeautyApplication.instance, InstaBeautyApplication.instance.getResources().getString( R.string.origin ) );

                filterContainer.setFilterSelected( currentFilterName );
                takePicTipImage.bringToFront();

                try {
                    // Without a tab chosen at launch, the last saved group is restored, falling
                    // back to Beauty. A stored name that is not a CameraTabGroup makes valueOf
                    // throw, which the catch absorbs.
                    if (initialTabGroup == CameraTabGroup.None)
                    {
                        CameraTabGroup savedInitialGroup = Enum.valueOf( CameraTabGroup.class,PrefsHelper.getString( PrefsHelper.KEY_TAB_GROUP, InstaBeautyApplication.instance, CameraTabGroup.Beauty.toString() ));
                        tabGroupList.setCurTabSelect( savedInitialGroup );
                    }else
                        tabGroupList.setCurTabSelect( initialTabGroup );
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        } );
    }

    /**
     * Only state 0 shows the tip; it animates the swipe hint text on the tip view.
     */
    private void showSwipeTip(int tipType){
        if(tipType == 0){
            newFuncTip.setVisibility(View.VISIBLE);
            int[] location = new int[2];
            topContainer.findViewById( R.id.btn_selfie_setting ).getLocationOnScreen( location );

            int btnWidth = topContainer.findViewById( R.id.btn_selfie_setting ).getWidth();
            int btnHeight = topContainer.findViewById( R.id.btn_selfie_setting ).getHeight();

            Rect rect = new Rect( location[0], location[1] + btnHeight / 3, btnWidth + location[ 0 ], location[ 1 ] + btnHeight + btnHeight / 3 );

            newFuncTip.startSwipeViewAnim(getResources().getText(R.string.camera_tip_movechangemode).toString(), null);
        }
    }

    /**
     * Always hides the tip view; when asked to, and only from state 0, it also saves state 2 so
     * the tip does not return.
     */
    public void hideSwipeTip(boolean changeNeedShowTipStates){
        if(PrefsHelper.getInt(PrefsHelper.KEY_SWIPE_TIP_STATE, InstaBeautyApplication.instance,1) == 0 && changeNeedShowTipStates)
            PrefsHelper.putInt( PrefsHelper.KEY_SWIPE_TIP_STATE, InstaBeautyApplication.instance, 2 );
        if(newFuncTip != null){
            newFuncTip.setVisibility(View.GONE);
        }
    }


    // 是否已经确认是否使用图片或者重拍
    private boolean isConfirmShowing = false;


}
