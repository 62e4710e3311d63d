/*
 * Runs the selfie camera screen. It shows a photo, continuous-photo or video fragment depending on
 * the capture state in the launch intent, asks for the permissions that mode needs, and forwards
 * callbacks from the GL camera view to whichever fragment fills selfie_layout_contrainer, such as
 * focus done, camera switch, open failure, first frames and preview size. The accelerometer and
 * magnetometer keep an orientation code up to date, and that code goes to the editor with each
 * captured photo. A calibration flow stores a rotation offset in preferences for each camera
 * facing, and that offset is added to the display-derived camera rotation whenever the preview
 * rotation is set. Captured or picked images go to editing screens. When the intent carries an
 * output URI, those screens are started for result 1244 and their outcome is passed back before
 * this screen finishes.
 */
package com.brinedor.beautyui.secnewui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facetune.face.tune.R;
import com.flurry.android.FlurryAgent;
import com.brinedor.ad.ApplicationState;
import com.brinedor.ad.FotoAdFactory;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityMediaPlayerTest;
import com.brinedor.beautyui.gpuimage.sample.activity.contiCapEditItem;
import com.brinedor.beautyui.gpuimage.sample.activity.contiCapturePhotoEditActivity1;
import com.brinedor.beautyui.newui.MNewFotoBeautyActivity;
import com.brinedor.beautyui.secnewui.filter.CameraFilterItem;
import com.brinedor.beautyui.secnewui.filter.CameraTabGroup;
import com.brinedor.beautyui.secnewui.makeup.Dizzy.CrazyCrossDressDizzyActivity;
import com.brinedor.beautyui.secnewui.makeup.MakeUpCrazyCrossDress.MCrazyCrossBeautyActivity;
import com.brinedor.fotobeauty.FullscreenActivity;
import com.instabeauty.application.InstaBeautyApplication;
import com.wantu.activity.photoselector.SinglePhotoSelectorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.export.Rotation;

import unnamed.DensityUtil;
import unnamed.AssetCopier;
import unnamed.Analytics;
import unnamed.CameraDisplayUtil;
import unnamed.CameraHandler;
import unnamed.CameraOperateCallback;
import unnamed.CameraPresenter;
import unnamed.CaptureCallback;
import unnamed.OnSelfieCaptureListener;
import unnamed.OrientationHelper;
import unnamed.PageTracker;
import unnamed.PermissionDialog;
import unnamed.PermissionUtils;
import unnamed.PrefsHelper;
import unnamed.VideoFragmentCallback;

/**
 * Serves as the one listener for the camera handler, the presenter, the GL camera view and the
 * capture fragments, so their callbacks all arrive here and are dispatched by checking which
 * fragment type currently sits in selfie_layout_contrainer.
 */
public class SelfActivityCameraNew extends FullscreenActivity implements CameraHandler.Listener, CameraPresenter.Listener, CameraGLSurfaceView.c, CameraOperateCallback, CaptureCallback, VideoFragmentCallback, OnSelfieCaptureListener {

    /**
     * computeOrientationCode() chooses among these four codes, and onPhotoTaken() sends the chosen
     * one to the editor under the "ori" extra; inside this class they are only compared, never
     * used in arithmetic.
     */
    private final int orientationPortrait = 6;  // 纵向正
    private final int orientationLandscapeRight = 3;   // 横向右
    private final int orientationLandscapeLeft = 1;   // 横向左
    private final int orientationPortraitReversed = 8;   // 纵向反

    /**
     * Starts as portrait and is rewritten on every successful motion update; its previous value
     * feeds back into computeOrientationCode(), which keeps portrait while roll stays inside a
     * band of plus or minus 30 degrees.
     */
    private int orientationCode = orientationPortrait;        // 记录摄像头方向
    /**
     * Both angles hold whole degrees produced by smoothAngle(), not the radians that
     * SensorManager.getOrientation() writes.
     */
    private float pitch = 0;                // 重力感应尺的pitch
    private float roll = 0;                 // 重力感应尺的roll

    private SensorManager sensorManager;                // 重力感应管理器
    private Sensor magnetometerSensor;                  // 磁场传感器(矢量)
    private Sensor accelerometerSensor;                 // 加速度传感器(矢量)
    private Sensor lightSensor;                         // 感知环境亮度传感器

    SensorEventListener lightListener;
    SensorEventListener motionListener;

    /**
     * Scratch buffers refilled in place on each motion event, so no arrays are allocated per
     * sensor update.
     */
    float[] rotationMatrix = new float[9];              // 旋转矩阵 R
    float[] inclinationMatrix = new float[9];           // 倾角矩阵 I
    float[] orientationAngles = new float[3];           // 方向角: azimuth, pitch, roll

    /**
     * Each holds the values array of the latest event from its sensor type; both stay null until
     * that sensor has reported once, and no orientation is computed until both are set.
     */
    float[] gravityValues = null;
    float[] geomagneticValues = null;                   // 存储 磁场 和 加速度

    /**
     * Latest light-sensor reading, in lux as the platform reports TYPE_LIGHT values[0].
     */
    private float lightValue;

    /**
     * Both are created in onCreate() before any fragment is shown, because showVideoFragment()
     * hands these exact objects to the video fragment.
     */
    CameraHandler handler;
    CameraPresenter.Impl presenter;

    /**
     * At most one calibration helper is kept; onCorrectClick() dismisses the previous one before
     * building a new one.
     */
    private OrientationHelper orientationHelper;

    private boolean isDizzy;

    /**
     * With no open camera the screen finishes instead of focusing. The success callback and the
     * exception path both hide the fragment's focus indicator and cancel autofocus, so the
     * indicator does not stay on screen when autoFocus() throws; the success flag itself is not
     * looked at.
     */
    @Override
    public void onTouchFocus() {
        if (cameraView.getCamera() == null) {
            this.finish();
        } else {
            try {
                cameraView.getCamera().autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        sendFocuseDone();
                        cameraView.getCamera().cancelAutoFocus();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                sendFocuseDone();
                cameraView.getCamera().cancelAutoFocus();
            }
        }
    }

    /**
     * Hides the focus indicator of whichever of the three fragment types is in the container; an
     * empty container or any other fragment is left alone.
     */
    private void sendFocuseDone() {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.selfie_layout_contrainer);
        if (fragment instanceof SelfieCaptureFragment) {
            ((SelfieCaptureFragment) fragment).hideFocusIndicator();
        } else if (fragment instanceof SelfieVideoFragment) {
            ((SelfieVideoFragment) fragment).hideFocusIndicator();
        } else if (fragment instanceof SelfieContinusCaptureFragment) {
            ((SelfieContinusCaptureFragment) fragment).hideFocusIndicator();
        }

    }

    /**
     * Passes the whole list of continuous shots to the continuous-capture editor as one intent
     * extra, while this screen stays open underneath.
     */
    @Override
    public void onContinuousPhotosTaken(ArrayList<contiCapEditItem> arr) {

        Intent intent = new Intent(this, contiCapturePhotoEditActivity1.class);
        intent.putExtra(contiCapturePhotoEditActivity1.EditItemList, arr);
        startActivity(intent);
    }

    /**
     * Starts the rotation calibration for the facing active at the click. frontFacing is read
     * once, so the helper keeps using that facing even if the camera is switched while it is open.
     */
    @Override
    public void onCorrectClick() {
        if (orientationHelper != null) {
            orientationHelper.dismiss();
            orientationHelper = null;
        }

        final boolean frontFacing = cameraView.isFrontFacing();
        orientationHelper = new OrientationHelper(this, frontFacing, new OrientationHelper.Listener() {

            @Override
            public void onRotationChanged(int displayRotation) {
                int displayDegrees;

                // Preview rotation is the display-derived camera rotation plus the stored offset
                // for this facing plus the rotation being previewed. Example for front: camera
                // rotation 270, stored 90 and displayRotation 90 give (270 + 90 + 90) % 360 = 90,
                // so ROTATION_90 is applied. The front branch reduces only displayRotation before
                // summing, and the outer % 360 brings both branches into 0..359.
                if (frontFacing) {
                    displayDegrees = (getCameraRotation() + PrefsHelper.getInt(PrefsHelper.KEY_FRONT_ROTATION, SelfActivityCameraNew.this, 0) + displayRotation % 360) % 360;
                } else {
                    displayDegrees = (getCameraRotation() + PrefsHelper.getInt(PrefsHelper.KEY_BACK_ROTATION, SelfActivityCameraNew.this, 0) + displayRotation) % 360;
                }

                rotationDegrees = displayDegrees % 360;

                // Any value other than 90, 180 or 270 keeps NORMAL, including 0 and values that
                // are not multiples of 90.
                Rotation rotation = Rotation.NORMAL;
                switch (rotationDegrees) {
                    case 270:
                        rotation = Rotation.ROTATION_270;
                        break;
                    case 180:
                        rotation = Rotation.ROTATION_180;
                        break;
                    case 90:
                        rotation = Rotation.ROTATION_90;
                        break;
                    default:
                        break;
                }

                cameraView.setRotation(rotation, frontFacing, false);
            }

            // Restarts the camera only when one is open; it is called after a capture because the
            // platform camera stops its preview once takePicture() has delivered the picture.
            public void restartPreview() {
                if (cameraView.getCamera() != null) {
                    cameraView.restartCamera();
                }
            }

            // Adds the confirmed degrees to the stored offset for this facing and saves the sum
            // mod 360 (stored 270 plus confirmed 180 saves 90), then takes a still so the helper
            // can show it with the new rotation.
            @Override
            public void onRotationConfirmed(int displayDegrees) {
                if (frontFacing) {
                    displayDegrees = (PrefsHelper.getInt(PrefsHelper.KEY_FRONT_ROTATION, SelfActivityCameraNew.this, 0) + displayDegrees % 360) % 360;
                    PrefsHelper.putInt(PrefsHelper.KEY_FRONT_ROTATION, SelfActivityCameraNew.this, displayDegrees);
                    Log.d("SelfActivityCameraNew", "activitycameranew displayRotation front:" + displayDegrees);
                } else {
                    displayDegrees = (PrefsHelper.getInt(PrefsHelper.KEY_BACK_ROTATION, SelfActivityCameraNew.this, 0) + displayDegrees) % 360;
                    PrefsHelper.putInt(PrefsHelper.KEY_BACK_ROTATION, SelfActivityCameraNew.this, displayDegrees);
                    Log.d("SelfActivityCameraNew", "activitycameranew displayRotation back:" + displayDegrees);
                }

                try {

                    final Camera camera = cameraView.getCamera();

                    Camera.Parameters parameters = camera.getParameters();

                    // Walks the supported sizes in list order and takes each smaller width while
                    // the current choice is still wider than 650. With widths 4000, 1920, 640, 320
                    // it takes 4000, then 1920, then 640, and stops there because 640 is not above
                    // 650, so 640 is used. If every width is above 650, the smallest one ends up
                    // chosen; sizes.get(0) is only the starting value.
                    int chooseSize = Integer.MAX_VALUE;
                    List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
                    Camera.Size rSize = sizes.get(0);

                    for (Camera.Size size : sizes) {
                        int current = size.width;

                        if (current < chooseSize && chooseSize > 650) {
                            chooseSize = size.width;
                            rSize = size;
                        }
                    }

                    parameters.setPictureSize(rSize.width, rSize.height);

                    camera.setParameters(parameters);

                    // Clears the preview callback before the capture so preview frames are no
                    // longer delivered to it while the still is taken.
                    camera.setPreviewCallback(null);

                    // The helper is dismissed before the capture and later receives the decoded
                    // picture through setPicture().
                    orientationHelper.dismiss();

                    camera.takePicture(null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera pictureCamera) {
                            try {
                                // The preview restarts first, so the live view returns even if
                                // decoding or rotating below throws.
                                restartPreview();
                                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                                Camera.CameraInfo cameraInfo = cameraView.getCameraInfo();

                                if (cameraView.isFrontFacing()) {
                                }

                                // The rotation comes from the stored offset through
                                // OrientationHelper. Front-camera pictures are then mirrored with
                                // an x scale of -1, and postScale() puts that mirror after the
                                // rotation.
                                Matrix matrix = new Matrix();
                                matrix.postRotate(OrientationHelper.getPictureRotation(frontFacing, SelfActivityCameraNew.this));

                                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                    matrix.postScale(-1, 1);
                                }

                                Bitmap orientateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                orientationHelper.setPicture(orientateBitmap);

                            } catch (Exception e) {
                                // On failure the preview is restarted; finish() is reached only
                                // when the camera captured at the start of onRotationConfirmed()
                                // was null.
                                Crashlytics.logException(e);
                                if (camera != null) {
                                    restartPreview();
                                } else {
                                    finish();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure while setting parameters or starting the capture closes the
                    // helper; the offset saved above stays stored.
                    Crashlytics.logException(e);
                    orientationHelper.dismiss();
                }

            }
        });

        orientationHelper.show();
    }

    // 获取最上层的Fragment
    private Fragment getTopFragment() {
        // The last entry of getFragments() is taken as the topmost fragment; null is returned when
        // the manager or its list is null or empty.
        Fragment fragment = null;
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        if (fragmentManager != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null && fragments.size() > 0) {
                fragment = fragments.get(fragments.size() - 1);
            }
        }

        return fragment;
    }

    /**
     * Look-mode settings read from the launch intent; showCaptureFragment() and the editor intents
     * pass them on unchanged.
     */
    private boolean isCrazy = false;
    private String crazyCrossName;
    private String crazyCrossGroupName;
    /**
     * Extra key from which onCreate() reads sourceType; the static start methods below never put
     * it, so for those launches sourceType reads as 0.
     */
    private String thirdRequestKey = "ThirdRequest";
    public int sourceType;

    /**
     * Opens the screen in single-photo mode for a result; the request code is used only by
     * startActivityForResult() and is not stored in the intent.
     */
    public static void startTakePhoto(Activity context, int thirdRequestCode) {
        Intent intent = new Intent(context, SelfActivityCameraNew.class);
        intent.putExtra("capture_state", CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO);
        context.startActivityForResult(intent, thirdRequestCode);
    }

    /**
     * onCreate() shows the video fragment for every state other than the two photo states, and
     * that is how this continuous-record state is served.
     */
    public static void startContinuousRecord(Activity context, int thirdRequestCode) {
        Intent intent = new Intent(context, SelfActivityCameraNew.class);
        intent.putExtra("capture_state", CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
        context.startActivityForResult(intent, thirdRequestCode);
    }
    /**
     * Opens the continuous-photo fragment; in this mode onCreate() asks only for camera and
     * storage permission.
     */
    public static void startContinuousPhoto(Activity context, int thirdRequestCode) {
        Intent intent = new Intent(context, SelfActivityCameraNew.class);
        intent.putExtra("capture_state", CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINUOUS_PHOTO);
        context.startActivityForResult(intent, thirdRequestCode);
    }

    static {
        // Loads the native engine when the class is first initialized; a load failure only prints
        // a stack trace, so class initialization still completes.
        try {
            System.loadLibrary("fotobeautyengine");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the light, accelerometer and magnetometer sensors. The light listener and one
     * motion listener, shared by the accelerometer and magnetometer, are created and registered at
     * the UI rate only when a light sensor is found.
     */
    private void registerSensors() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        if (lightSensor != null) {
            Log.e("SelfActivityCameraNew", "light sensor maximum = " + lightSensor.getMaximumRange());

            lightListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    lightValue = event.values[0];
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    Log.e("SelfActivityCameraNew", "accuracy = " + accuracy);
                }
            };


            motionListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // The shared motion listener tells its two sensors apart by type and keeps
                    // each event's values array as it is.
                    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                        gravityValues = event.values;
                    }

                    if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                        geomagneticValues = event.values;
                    }

                    if (gravityValues != null && geomagneticValues != null) {
                        // getRotationMatrix() returns false when no matrix can be built from the
                        // two vectors, for example in free fall; pitch, roll and the orientation
                        // code then keep their previous values.
                        boolean success = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravityValues, geomagneticValues);
                        if (success) {
                            // orientationAngles receives azimuth, pitch and roll in radians.
                            // Indexes 1 and 2 are turned into smoothed degrees first, because
                            // computeOrientationCode() reads the updated pitch and roll fields.
                            SensorManager.getOrientation(rotationMatrix, orientationAngles);
                            pitch = smoothAngle(orientationAngles[1], pitchHistory);
                            roll = smoothAngle(orientationAngles[2], rollHistory);
                            orientationCode = computeOrientationCode();
                        }
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    Log.e("SelfActivityCameraNew", "accuracy = " + accuracy);
                }
            };

            sensorManager.registerListener(lightListener, lightSensor, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(motionListener, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(motionListener, magnetometerSensor, SensorManager.SENSOR_DELAY_UI);

        }
    }

    /**
     * The history arrays take their size from smoothWindow when the object is built, so a later
     * change to smoothWindow would not resize them.
     */
    int smoothWindow = 1; // 平滑窗口数
    private float[] pitchHistory = new float[smoothWindow];
    private float[] rollHistory = new float[smoothWindow];


    /**
     * Converts radians to rounded degrees, shifts the history one slot left, puts the new value
     * last and returns the mean. With a window of 3 and history [10, 20, 30], a new 40 gives [20,
     * 30, 40] and returns 30. With the window of 1 the loop does nothing and the result is just
     * the rounded degrees, so 0.5 rad gives 29.
     */
    private float smoothAngle(float rad, float[] array) {
        float deg = (float) Math.round(Math.toDegrees(rad));

        // average and shift
        float fltSum = 0;
        for (int i = 1; i < smoothWindow; ++i) {
            array[i - 1] = array[i];
            fltSum += array[i];
        }
        array[smoothWindow - 1] = deg;
        fltSum += array[smoothWindow - 1];

        return fltSum / smoothWindow;
    }

    private int computeOrientationCode() {
        // some logic to provide PORTRAIT, LANDSCAPE, REVERSE_LANDSCAPE
        int newOrientationCode = orientationPortraitReversed;

        // Portrait codes stay put while roll is strictly between -30 and 30, and the sign of pitch
        // picks upright or reversed, with a pitch of exactly 0 counting as upright. Otherwise a
        // pitch of magnitude 30 or more still picks portrait by its sign, and only a flatter pitch
        // lets roll choose landscape right (positive) or left. Example: from landscape, pitch 10
        // and roll 50 give orientationLandscapeRight; from portrait, roll 20 and pitch -40 give
        // orientationPortrait.
        if ((orientationCode == orientationPortrait ||
                orientationCode == orientationPortraitReversed)
                && roll > -30 && roll < 30) {
            if (pitch > 0) {
                newOrientationCode = orientationPortraitReversed;
            } else {
                newOrientationCode = orientationPortrait;
            }
        } else {
            if (Math.abs(pitch) >= 30) {
                if (pitch > 0) {
                    newOrientationCode = orientationPortraitReversed;
                } else {
                    newOrientationCode = orientationPortrait;
                }
            } else {
                if (roll > 0)
                    newOrientationCode = orientationLandscapeRight;
                else
                    newOrientationCode = orientationLandscapeLeft;
            }
        }

        return newOrientationCode;
    }

    /**
     * Set from MediaStore.EXTRA_OUTPUT in onCreate(); when present, editor screens are started for
     * result 1244 so their outcome can be handed back to this screen's caller.
     */
    private Uri outputUri;

    /**
     * Each listener is removed only from a sensor it could have been registered on; when
     * registerSensors() skipped registration the listeners are null and no call is made.
     */
    private void unregisterSensors() {
        if (lightListener != null && lightSensor != null) {
            sensorManager.unregisterListener(lightListener, lightSensor);
        }
        if (motionListener != null && accelerometerSensor != null) {
            sensorManager.unregisterListener(motionListener, accelerometerSensor);
        }
        if (motionListener != null && magnetometerSensor != null) {
            sensorManager.unregisterListener(motionListener, magnetometerSensor);
        }
    }

    private boolean pendingFlag = false;
    /**
     * True when the launch intent carried StartCameraFromShortCut; it is forwarded to the main
     * editor in onPhotoTaken() and to both look screens in onUsePicture().
     */
    private boolean startFromShortcut = false;

    private boolean active = true;

    /**
     * Sensors are unregistered here and registered again in onResume(), so readings arrive only
     * while the screen is in the foreground.
     */
    @Override
    protected void onPause() {
        Log.e("SelfActivityCameraNew", "onPause -- releasing camera");
        PageTracker.getInstance().trackEvent(InstaBeautyApplication.appContext,"监听事件","相机视频连拍","onpause");
        active = false;
        super.onPause();
        unregisterSensors();
        Log.e("SelfActivityCameraNew", "onPause complete");
    }

    /**
     * Display size read once in onCreate() through readScreenSize().
     */
    private int screenWidth;
    private int screenHeight;


    private void readScreenSize() {
        Display dis = getWindowManager().getDefaultDisplay();
        screenWidth = dis.getWidth();
        screenHeight = dis.getHeight();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView(), since the platform accepts
        // feature requests only before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.selfie_activity_camera_new_main);
        // Copies the makeupres asset folder into the app's files directory each time this screen
        // is created.
        AssetCopier.copyAssets(getAssets(), "makeupres", getFilesDir().toString());

        readScreenSize();

        handler = new CameraHandler(this);
        presenter = new CameraPresenter.Impl(this);

        // Without extras the screen opens in single-photo mode with no filter group.
        CameraGLSurfaceView.EnumCameraCaptureState state = CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO;
        Bundle extras = getIntent().getExtras();
        CameraTabGroup selectGroup = CameraTabGroup.None;
        if (extras != null) {
            // Missing extras fall back to false or null, and sourceType falls back to 0 through
            // getInt().
            isCrazy = extras.getBoolean("isCrazy", false);
            isDizzy = extras.getBoolean("isDizzy", false);
            crazyCrossName = extras.getString("CrazyCrossName");
            crazyCrossGroupName = extras.getString("CrazyCrossGroupName");
            sourceType = extras.getInt(thirdRequestKey);
            // capture_state holds the enum value that the static start methods put in; the default
            // is replaced only when the extra is present.
            if (extras.get("capture_state") != null) {
                state = (CameraGLSurfaceView.EnumCameraCaptureState) extras.get("capture_state");
            }
            // 判断是以什么形式开启的相机，如果是以 shortcut 的形式开启的统计一下
            startFromShortcut = extras.getBoolean("StartCameraFromShortCut", false);

            if (startFromShortcut) {
                FlurryAgent.logEvent("camera_start_from_shortcut");
            }

            // When MediaStore.EXTRA_OUTPUT is present, later editor launches use
            // startActivityForResult() with code 1244 instead of startActivity().
            outputUri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
            if (outputUri != null)
                FlurryAgent.logEvent("camera_start_from_three");

            String strSelectgroup = getIntent().getStringExtra("single_mode_take_selected");
            if (strSelectgroup != null) {
                try {
                    // An unknown group name makes valueOf() throw, and the catch falls back to
                    // CameraTabGroup.None.
                    selectGroup = CameraTabGroup.valueOf(strSelectgroup);
                } catch (Throwable e) {
                    selectGroup = CameraTabGroup.None;
                }
            }
        }

        // Only the two photo states have their own fragments; every other state, including the
        // continuous-record one, gets the video fragment.
        if (state == CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO) {
            showCaptureFragment(selectGroup);
        } else if (state == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINUOUS_PHOTO) {
            showContinuousFragment();
        } else {
            showVideoFragment();

        }

        FlurryAgent.logEvent("SelfActivityNew_Clicked");

        // Android 中的权限申请
        if (state == CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO ||
                state == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINUOUS_PHOTO) {
            // Photo modes ask for camera and storage, and the video mode also asks for audio. Both
            // requests use code 245, so the reply goes to onRequestPermissionsResult(), which
            // resumes the top fragment's camera once the camera is granted.
            if (!PermissionUtils.hasPermissions(this,
                    new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                PermissionUtils.requestPermissions(this, 245,
                        new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        } else {
            if (!PermissionUtils.hasPermissions(this,
                    new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                PermissionUtils.requestPermissions(this, 245,
                        new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        }


    }

    /**
     * For 245 only the CAMERA entry is acted on: if granted, the top fragment's camera resumes; if
     * not, a toast appears, and other permissions in the reply are not looked at. For 246 the
     * video fragment's camera resumes whatever the result, and any other code does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment currentFragment;

        switch (requestCode) {
            case 245: {

                for (int i = 0; i < permissions.length; i++) {

                    if (permissions[i].equalsIgnoreCase(android.Manifest.permission.CAMERA)) {
                        if (grantResults.length > 0
                                && grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                            currentFragment = getTopFragment();
                            if (currentFragment instanceof SelfieCaptureFragment) {
                                ((SelfieCaptureFragment) currentFragment).resumeCamera();
                            } else if (currentFragment instanceof SelfieContinusCaptureFragment) {
                                ((SelfieContinusCaptureFragment) currentFragment).resumeCamera();
                            } else if (currentFragment instanceof SelfieVideoFragment) {
                                ((SelfieVideoFragment) currentFragment).resumeCamera();
                            }
                        } else {
                            Toast.makeText(this, "Permission denied!!", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
                return;
            }

            case 246: {
                currentFragment = getTopFragment();
                if (currentFragment instanceof SelfieVideoFragment) {
                    ((SelfieVideoFragment) currentFragment).resumeCamera();
                }
                return;
            }

        }
    }

    /**
     * Asks for all three permissions, audio included, under code 245, so the reply takes the same
     * path as the request made in onCreate().
     */
    public void requestCameraPermissions() {
        PermissionUtils.requestPermissions(this, 245,
                new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * Each show method resets KEY_CAMERA_FLAG to false and replaces the container only when it
     * does not already hold that fragment type, so a repeated call keeps the existing fragment.
     * commitAllowingStateLoss() lets the commit proceed even after the state has been saved.
     */
    private void showContinuousFragment() {
        PrefsHelper.putBoolean(PrefsHelper.KEY_CAMERA_FLAG, this, false);
        SelfieContinusCaptureFragment fragment = SelfieContinusCaptureFragment.newInstance();
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.selfie_layout_contrainer);
        if (!(f instanceof SelfieContinusCaptureFragment)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.selfie_layout_contrainer, fragment).commitAllowingStateLoss();
        }

    }

    private void showCaptureFragment(CameraTabGroup selectGroup) {
        PrefsHelper.putBoolean(PrefsHelper.KEY_CAMERA_FLAG, this, false);
        // The new fragment is built even when the container already holds a capture fragment, and
        // in that case it is never attached.
        SelfieCaptureFragment fragment = SelfieCaptureFragment.newInstance(sourceType, this.filterItems, selectGroup, isCrazy, crazyCrossName, crazyCrossGroupName);
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.selfie_layout_contrainer);
        if (!(f instanceof SelfieCaptureFragment)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.selfie_layout_contrainer, fragment).commitAllowingStateLoss();
        }

    }

    private void showVideoFragment() {
        PrefsHelper.putBoolean(PrefsHelper.KEY_CAMERA_FLAG, this, false);
        // Needs the handler and presenter that onCreate() builds before choosing the fragment.
        SelfieVideoFragment fragment = SelfieVideoFragment.newInstance(handler, presenter);
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.selfie_layout_contrainer);
        if (!(f instanceof SelfieVideoFragment)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.selfie_layout_contrainer, fragment).commitAllowingStateLoss();
        }

    }

    /**
     * Keys are passed to the fragment only once a camera view has been set; the default handling
     * still runs afterwards and its result is returned, so the key is not consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (cameraView != null) {
            final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.selfie_layout_contrainer);
            if (fragment instanceof SelfieCaptureFragment) {
                ((SelfieCaptureFragment) fragment).onVolumeKey(keyCode);

            } else if (fragment instanceof SelfieVideoFragment) {
                ((SelfieVideoFragment) fragment).onVolumeKey(keyCode);
            } else if (fragment instanceof SelfieContinusCaptureFragment) {
                ((SelfieContinusCaptureFragment) fragment).handleVolumeKey(keyCode);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.getInstance().trackEvent(InstaBeautyApplication.appContext,"监听事件","相机视频连拍","onresume");

        // Sets this window's brightness to 0.8 of full each time the screen resumes.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.screenBrightness = (float) 0.8;
        getWindow().setAttributes(lp);

        FlurryAgent.onPageView();
        // A null camera view means setCameraView() has not been called, and the screen closes;
        // otherwise the display orientation for the current facing is applied before sensors are
        // registered.
        if (cameraView == null) {
            finish();
        } else {
            int rotation = CameraDisplayUtil.getDisplayOrientation(this, cameraView.isFrontFacing());
            cameraView.setCamDisplayOrientation(rotation);

            registerSensors();
        }
    }

    /**
     * Builds the editor intent. A captured photo carries its filter group, an analytics soften
     * value of beautyLevel times ten, truncated so that 0.55 gives 5, and the editor options. A
     * picked photo in look mode goes to a look screen and returns early, skipping the shortcut
     * flag and the 1244 result path; every other path uses startActivityForResult(1244) when an
     * output URI was given.
     */
    @Override
    public void onPhotoTaken(SelfieCaptureFragment.EnumTakePhotoState state, String selectedfilterGroup, float beautyLevel, String filepath, boolean sendToEditor, boolean isTakePhoto, int selectItem) {
        if (PrefsHelper.getBoolean(PrefsHelper.KEY_SAVE_PHOTO_TIP, this, false)) {
            Toast.makeText(getBaseContext(), R.string.camera_save_photo, Toast.LENGTH_SHORT).show();
        }

        Intent intent = new Intent(this, MNewFotoBeautyActivity.class);
        // orientationCode is the sensor-derived value at the moment this callback runs.
        intent.putExtra("ori", this.orientationCode);
        intent.putExtra(MNewFotoBeautyActivity.ImagePath, filepath);

        if (isTakePhoto) {
            intent.putExtra(MNewFotoBeautyActivity.ActionFrom, 1);
            intent.putExtra(MNewFotoBeautyActivity.ActionType, 11);

            Map<String, String> paramap = new HashMap<String, String>();
            // The filter group is reported only for CAPTURE_FILTER, under a key chosen by whether
            // the locale is Chinese.
            if (state == SelfieCaptureFragment.EnumTakePhotoState.CAPTURE_FILTER) {
                if (DensityUtil.isChineseLocale()) {
                    paramap.put("filter_cn", selectedfilterGroup);
                } else {
                    paramap.put("filter_en", selectedfilterGroup);
                }
            }
            paramap.put("state", state.toString());
            paramap.put("soften", String.valueOf((int) (beautyLevel * 10)));
            Analytics.logEventWithParams("TakePhoto_Param", paramap);

            intent.putExtra(MNewFotoBeautyActivity.UseCenter, sendToEditor);
            intent.putExtra(MNewFotoBeautyActivity.Group, selectedfilterGroup);
            intent.putExtra(MNewFotoBeautyActivity.PosWant, selectItem);
        } else {
            if (isCrazy) {
                if (isDizzy) {

                    Intent intent1 = new Intent(this, CrazyCrossDressDizzyActivity.class);
                    intent1.putExtra(MNewFotoBeautyActivity.SelectedGroup, selectedfilterGroup);
                    intent1.putExtra(MNewFotoBeautyActivity.ActionFrom, 2);
                    intent1.putExtra(MNewFotoBeautyActivity.ActionType, 10);
                    intent1.putExtra("selectCrazyCrossName", crazyCrossName);
                    intent1.putExtra("selectCrazyCrossGroupName", crazyCrossGroupName);
                    intent1.putExtra(CrazyCrossDressDizzyActivity.selectedImageUriKey, filepath);
                    startActivity(intent1);
                } else {
                    Intent intent1 = new Intent(this, MCrazyCrossBeautyActivity.class);
                    intent1.putExtra(MNewFotoBeautyActivity.SelectedGroup, selectedfilterGroup);
                    intent1.putExtra(MNewFotoBeautyActivity.ActionFrom, 2);
                    intent1.putExtra(MNewFotoBeautyActivity.ActionType, 10);
                    intent1.putExtra("selectCrazyCrossName", crazyCrossName);
                    intent1.putExtra("selectCrazyCrossGroupName", crazyCrossGroupName);
                    intent1.putExtra(MCrazyCrossBeautyActivity.EXTRA_SELECTED_IMAGE_URI, filepath);
                    startActivity(intent1);
                }
                // The look screen is the only one opened for a gallery pick in look mode.
                return;
            } else {
                intent.putExtra(MNewFotoBeautyActivity.ActionFrom, 2);
                intent.putExtra(MNewFotoBeautyActivity.ActionType, 10);

                FlurryAgent.logEvent("Camera_gallery_To");
                intent.putExtra(MNewFotoBeautyActivity.SelectedGroup, selectedfilterGroup);

            }
        }

        intent.putExtra("StartCameraFromShortCut", startFromShortcut);
        intent.putExtra(MNewFotoBeautyActivity.CaptureState, state);

        // Code 1244 ties this launch to the output-URI branch of onActivityResult().
        if (outputUri != null) {
            intent.putExtra(MNewFotoBeautyActivity.OutputFile, outputUri.toString());
            startActivityForResult(intent, 1244);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Converts the display rotation to degrees and combines it with the camera's mounting angle
     * from CameraInfo.orientation: the front camera adds them, and the back camera subtracts with
     * +360 to stay non-negative. Example: a back camera at 90 with the display at ROTATION_90
     * gives (90 - 90 + 360) % 360 = 0, and a front camera at 270 with ROTATION_0 gives 270.
     * Without a camera view or camera info it returns 1, which is not a multiple of 90.
     */
    public int getCameraRotation() {
        int degrees = 0;
        int displayRotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (displayRotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int cameraRotation = 1;
        if (cameraView != null) {
            Camera.CameraInfo cameraInfo = cameraView.getCameraInfo();
            if (cameraInfo != null) {
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraRotation = (degrees + cameraInfo.orientation) % 360;
                } else {
                    cameraRotation = (cameraInfo.orientation - degrees + 360) % 360;
                }
            }
        }
        return cameraRotation;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1244 answers the outside caller. BackMainFlag defaults to true, which gives RESULT_OK,
        // and the screen finishes. With no output URI or no data it falls through without
        // finishing. 1243 is the gallery pick started in onLibraryClick(), and it goes to every
        // SelfieCaptureFragment present.
        switch (requestCode) {
            // Only records the request code in sourceType; the result code and data are not read.
            case 10000:
                sourceType = requestCode;
                break;
            case 1244:
                if (outputUri != null && data != null) {
                    boolean isclose = data.getBooleanExtra(MNewFotoBeautyActivity.BackMainFlag, true);
                    if (isclose) {
                        setResult(Activity.RESULT_OK);
                    } else {
                        setResult(Activity.RESULT_CANCELED);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    return;
                }
                break;
            case 1243:
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                if (supportFragmentManager != null) {
                    List<Fragment> fragmentList = supportFragmentManager.getFragments();
                    for (Fragment fragment : fragmentList) {
                        if (fragment instanceof SelfieCaptureFragment) {
                            fragment.onActivityResult(requestCode, resultCode, data);
                        }
                    }
                }
                break;

        }
    }

    /**
     * The analytics session started here ends in onStop(), and FotoAdFactory.entercamera is true
     * between the two calls.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        ApplicationState.checkAppStateAfterOnStart(this);

        FotoAdFactory.entercamera = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

        ApplicationState.checkAppStateAfterOnStop(this);

        FotoAdFactory.entercamera = false;
    }

    private int displayState = 0;

    /**
     * Posts to the UI thread and hands displayState to the capture fragment; the video branch does
     * nothing.
     */
    @Override
    public void c() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.selfie_layout_contrainer);
                if (fragment instanceof SelfieCaptureFragment) {

                    ((SelfieCaptureFragment) fragment).setDisplayState(displayState);
                } else if (fragment instanceof SelfieVideoFragment) {

                }
            }
        });
    }

    public int surfaceWidth = 0;
    public int surfaceHeight = 0;

    /**
     * On the UI thread it logs the tag, releases the camera and shows the open-failed dialog.
     * Confirming opens the system app-details page for this package and then finishes the screen,
     * even if that page could not be started.
     */
    @Override
    public void a(final String entag, Exception e1) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Analytics.logEvent("onCameraOpenFailed", entag);

                if (cameraView != null) {
                    cameraView.releaseCamera();
                }
                OrientationHelper.showOpenFailedDialog(SelfActivityCameraNew.this, new PermissionDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                });

            }
        });
    }

    /**
     * The fragment updates are posted, while setIsSwitchCamera(false) below runs on the calling
     * thread right away. The video fragment also refreshes its flash button.
     */
    @Override
    public void d() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.selfie_layout_contrainer);
                if (fragment instanceof SelfieCaptureFragment) {

                    ((SelfieCaptureFragment) fragment).setPanelVisibility(View.GONE);
                } else if (fragment instanceof SelfieVideoFragment) {

                    ((SelfieVideoFragment) fragment).setSwitchCoverVisibility(View.GONE);

                    ((SelfieVideoFragment) fragment).refreshFlashState();
                }
            }
        });

        cameraView.setIsSwitchCamera(false);
    }



    /**
     * Logs the reported frame count, then starts the opening animation of whichever of the three
     * fragments is in the container. Unlike the callbacks above, this work is not posted to the UI
     * thread.
     */
    @Override
    public void a(int currFPS) {
        Map<String, String> eventss = new HashMap<>();
        eventss.put("FPS Count", "" + currFPS);
        FlurryAgent.logEvent("camera_fps_count", eventss);

        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.selfie_layout_contrainer);
        if (fragment instanceof SelfieCaptureFragment) {

            ((SelfieCaptureFragment) fragment).startBeginAnim();
        }

        if (fragment instanceof SelfieVideoFragment) {

            ((SelfieVideoFragment) fragment).startBeginAnim();
        }
        if (fragment instanceof SelfieContinusCaptureFragment) {

            ((SelfieContinusCaptureFragment) fragment).startBeginAnim();
        }
    }

    /**
     * Stays null until setCameraView() runs, and onResume() finishes the screen while it is still
     * null.
     */
    private BeautyCameraGLSurfaceView cameraView;

    /**
     * Also registers this activity as the view's operate callback, so the view can call back into
     * the methods here.
     */
    public void setCameraView(BeautyCameraGLSurfaceView cameraView) {
        this.cameraView = cameraView;
        cameraView.setCameraOperateCallBack(this);
    }

    /**
     * 切换摄像头
     */
    public void switchCameraFacing() {
        if (cameraView != null) {
            // The orientation is computed for the opposite of the current facing, which is the
            // facing after switchCamera(), and is applied before the switch.
            final int rotation = CameraDisplayUtil.getDisplayOrientation(this, !cameraView.isFrontFacing());
            cameraView.setCamDisplayOrientation(rotation);
            cameraView.switchCamera();
        }
    }

    /**
     * Last preview rotation in degrees; onRotationChanged() stores it reduced to 0..359, while
     * onSwitchCamera() stores the unreduced sum.
     */
    private int rotationDegrees = 0;

    /**
     * After the switch, isFrontFacing() reports the new facing, so that facing's stored offset is
     * added to getCameraRotation(). Example: offset 90 plus camera rotation 270 leaves
     * rotationDegrees at 360, which the switch reduces to 0 and maps to NORMAL, while the field
     * keeps 360. The view's taking-photo flag is then set to false.
     */
    @Override
    public void onSwitchCamera() {
        switchCameraFacing();

        if (cameraView.isFrontFacing()) {
            rotationDegrees = PrefsHelper.getInt(PrefsHelper.KEY_FRONT_ROTATION, InstaBeautyApplication.appContext, 0);
        } else {
            rotationDegrees = PrefsHelper.getInt(PrefsHelper.KEY_BACK_ROTATION, InstaBeautyApplication.appContext, 0);
        }

        rotationDegrees += getCameraRotation();
        Rotation rotation = Rotation.NORMAL;
        switch (rotationDegrees % 360) {
            case 90:
                rotation = Rotation.ROTATION_90;
                break;
            case 180:
                rotation = Rotation.ROTATION_180;
                break;
            case 270:
                rotation = Rotation.ROTATION_270;
                break;
        }

        cameraView.setRotation(rotation, cameraView.isFrontFacing(), false);

        cameraView.setIsTakingPhoto(false);
    }

    /**
     * Public list passed to SelfieCaptureFragment.newInstance() when the capture fragment is
     * shown.
     */
    public ArrayList<CameraFilterItem> filterItems = new ArrayList<CameraFilterItem>();


    /**
     * Opens the photo picker under request code 1243, whose result onActivityResult() passes to
     * the capture fragments.
     */
    @Override
    public void onLibraryClick() {
        startActivityForResult(new Intent(this, SinglePhotoSelectorActivity.class), 1243);
    }

    @Override
    public void onVideoRecorded(String moviePath) {
        // play
        Intent intent = new Intent(this, ActivityMediaPlayerTest.class);
        Bundle extras = new Bundle();
        extras.putString("movie_name", moviePath);
        // Preview height goes in as the video width and preview width as the height, so a preview
        // reported as 1280 by 720 reaches the player as 720 wide and 1280 high.
        extras.putInt("video_width", cameraView.getPreviewHeight());
        extras.putInt("video_height", cameraView.getPreviewWidth());
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * The size is stored before the handler message is sent, and applySurfaceSize() later passes these fields to
     * the camera view.
     */
    @Override
    public void onPreviewSizeChanged(int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;

        // The size is stored even when no handler exists yet; it is then applied only by a later
        // message.
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(CameraHandler.MSG_SURFACE_SIZE));
        }

    }

    @Override
    public void leaveCamera() {
        finish();
    }

    /**
     * Forwarded only to the video fragment; other fragments do not get this event.
     */
    @Override
    public void onRecordFinished(boolean isRecording) {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.selfie_layout_contrainer);
        if (f instanceof SelfieVideoFragment) {
            ((SelfieVideoFragment) f).onRecordFinished(isRecording);
        }
    }

    @Override
    public void k() {
    }

    /**
     * Reads the size last stored by onPreviewSizeChanged(); both fields are 0 until the first
     * call.
     */
    @Override
    public void applySurfaceSize() {
        cameraView.setSurfaceContainerSize(this.surfaceWidth, this.surfaceHeight);
    }

    @Override
    public void m() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * A null path does nothing. Otherwise it opens a look screen, the dizzy one when isDizzy is
     * set and the cross-dress one otherwise, without checking isCrazy. Both get the same extras
     * with the path under selectUri, and an output URI turns the launch into
     * startActivityForResult(1244) so the result reaches onActivityResult().
     */
    @Override
    public void onUsePicture(String filepath) {
        if (filepath == null) {
            return;
        }

        if (isDizzy) {
            Intent intent = new Intent(this, CrazyCrossDressDizzyActivity.class);
            intent.putExtra(MNewFotoBeautyActivity.TitleResId, R.string.origin);
            intent.putExtra(MNewFotoBeautyActivity.ActionFrom, 1);
            intent.putExtra(MNewFotoBeautyActivity.ActionType, 11);
            intent.putExtra("StartCameraFromShortCut", startFromShortcut);
            intent.putExtra("selectCrazyCrossName", crazyCrossName);
            intent.putExtra("selectCrazyCrossGroupName", crazyCrossGroupName);
            intent.putExtra("selectUri", filepath);
            if (outputUri != null) {
                intent.putExtra(MNewFotoBeautyActivity.OutputFile, outputUri.toString());
                startActivityForResult(intent, 1244);
            } else {
                startActivity(intent);
            }

        } else {
            Intent intent = new Intent(this, MCrazyCrossBeautyActivity.class);
            intent.putExtra(MNewFotoBeautyActivity.TitleResId, R.string.origin);
            intent.putExtra(MNewFotoBeautyActivity.ActionFrom, 1);
            intent.putExtra(MNewFotoBeautyActivity.ActionType, 11);
            intent.putExtra("StartCameraFromShortCut", startFromShortcut);
            intent.putExtra("selectCrazyCrossName", crazyCrossName);
            intent.putExtra("selectCrazyCrossGroupName", crazyCrossGroupName);
            intent.putExtra("selectUri", filepath);
            if (outputUri != null) {
                intent.putExtra(MNewFotoBeautyActivity.OutputFile, outputUri.toString());
                startActivityForResult(intent, 1244);
            } else {
                startActivity(intent);
            }

        }
    }
}
