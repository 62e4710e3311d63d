// Stand-in for the GPU library's camera view (private fork): the camera device is a picture file named by the setting camera_device/picture.
package jp.co.cyberagent.android.gpuimage.camera.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.export.Rotation;
import jp.co.cyberagent.android.gpuimage.render.export.BaseVideoRender;

/**
 * The camera preview. Camera 0 faces back (flash auto/off/on/torch, focus on request), camera 1
 * faces front (no flash, no focus); as on phones, the back sensor is mounted turned 90 degrees and
 * the front one 270. What a camera sees is the picture file whose path is stored in the
 * preferences "camera_device" under "picture": the preview shows it, turned by the rotation set
 * less the sensor's mounting, and takePhoto hands back the sensor's frame as JPEG, as a phone's
 * camera does: the picture turned by the mounting (unmirrored), to be turned back by its reader.
 * The front camera opens first. Without a readable picture the camera fails to open, which is
 * reported through {@link c#a(String, Exception)}.
 */
public class CameraGLSurfaceView extends View {

    public static final String DEVICE_PREFS = "camera_device";
    public static final String KEY_PICTURE = "picture";

    public enum EnumCameraCaptureState {
        STATE_TAKE_PHOTO, STATE_CONTINUOUS_PHOTO, STATE_PREPARE_CONTINOUS_RECORD, STATE_CONTINOUS_RECORD
    }

    public enum EnumPreviewRatio {
        Ratio_none, Ratio_one2one, Ratio_four2three
    }

    /** Capture callbacks: the flash moment, then the picture as JPEG. */
    public interface b {
        void a(byte[] jpeg);

        void a(boolean isFlashed);
    }

    /** Camera state callbacks to the host. */
    public interface c {
        /** The camera could not be opened. */
        void a(String entag, Exception e);

        /** Frames per second measured at start (only while getNeedTestFPS()). */
        void a(int fps);

        /** The preview shows frames. */
        void c();

        /** A camera switch has finished. */
        void d();
    }

    private static final String[] BACK_FLASH_MODES = {"auto", "off", "on", "torch"};

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread renderThread;
    private Handler renderHandler;

    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private Camera camera;
    private Bitmap frame;
    private boolean previewing;
    private boolean isTakingPhoto;
    private boolean isSwitchCamera;
    private boolean soundOn = true;
    private boolean useAutoFocus;
    private Camera.AutoFocusMoveCallback autoFocusMoveCallback;
    private EnumCameraCaptureState captureState = EnumCameraCaptureState.STATE_TAKE_PHOTO;
    private EnumPreviewRatio previewRatio = EnumPreviewRatio.Ratio_none;
    private String flashMode = "off";
    private int displayOrientation;
    private Rotation rotation = Rotation.NORMAL;
    private boolean flipVertical;
    private int requestedWidth, requestedHeight;
    private int surfaceWidth, surfaceHeight;
    private b captureCallback;
    private c operateCallback;
    private BaseVideoRender render;

    public int mVideoWidth;
    public int mVideoHeight;

    public CameraGLSurfaceView(Context context) {
        super(context);
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Camera getCamera() {
        return camera;
    }

    public boolean isFrontFacing() {
        return cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public Camera.CameraInfo getCameraInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = cameraId;
        info.orientation = sensorOrientation();
        return info;
    }

    public void setCameraOperateCallBack(c callback) {
        this.operateCallback = callback;
    }

    public void setCameraCaptureCallBack(b callback) {
        this.captureCallback = callback;
    }

    public void setCaptureState(EnumCameraCaptureState state) {
        this.captureState = state;
    }

    public EnumCameraCaptureState getCaptureState() {
        return captureState;
    }

    public void setPreviewRatio(EnumPreviewRatio ratio) {
        this.previewRatio = ratio;
    }

    public EnumPreviewRatio getPreviewRatio() {
        return previewRatio;
    }

    /** Changes the ratio of a running preview: the frames and the video size follow it. */
    public void updateVideoSize(EnumPreviewRatio ratio) {
        this.previewRatio = ratio;
        if (camera != null) {
            loadFrame();
            invalidate();
            feedRender();
        }
    }

    /** The size the preview should fill; larger pictures are scaled down to it. */
    public void initCameraPreviewSize(int width, int height) {
        this.requestedWidth = width;
        this.requestedHeight = height;
    }

    public void setSurfaceContainerSize(int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        requestLayout();
        invalidate();
    }

    public boolean getNeedTestFPS() {
        return false;
    }

    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }

    public void setUseAutoFocus(boolean useAutoFocus) {
        this.useAutoFocus = useAutoFocus;
    }

    public void setAutoFocusCallBack(Camera.AutoFocusMoveCallback callback) {
        this.autoFocusMoveCallback = callback;
    }

    /** Whether the open camera focuses continuously by itself; neither camera here does. */
    public boolean getSupportAutoFocus() {
        return false;
    }

    public void setCamDisplayOrientation(int degrees) {
        this.displayOrientation = degrees;
        if (camera != null) {
            camera.setDisplayOrientation(degrees);
        }
    }

    private int sensorOrientation() {
        return isFrontFacing() ? 270 : 90;
    }

    /** Turns the preview the camera's way for the display's rotation, which shows it upright. */
    public void setRotation(boolean frontFacing, boolean flipVertical) {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int display = windowManager.getDefaultDisplay().getRotation() * 90;
        int degrees = frontFacing ? (sensorOrientation() + display) % 360 : (sensorOrientation() - display + 360) % 360;
        setRotation(Rotation.fromInt(degrees), frontFacing, flipVertical);
    }

    public void setRotation(Rotation rotation, boolean frontFacing, boolean flipVertical) {
        this.rotation = rotation;
        this.flipVertical = flipVertical;
        invalidate();
    }

    public void setIsSwitchCamera(boolean isSwitchCamera) {
        this.isSwitchCamera = isSwitchCamera;
    }

    public void setIsTakingPhoto(boolean isTakingPhoto) {
        this.isTakingPhoto = isTakingPhoto;
    }

    public boolean getIsTakingPhoto() {
        return isTakingPhoto;
    }

    /** Preview sizes are given the camera way, long side first: width is the frame's height. */
    public int getPreviewWidth() {
        return frame == null ? 0 : frame.getHeight();
    }

    public int getPreviewHeight() {
        return frame == null ? 0 : frame.getWidth();
    }

    /** The size of the picture takePhoto hands back. */
    public Camera.Size getTakePicSize() {
        if (camera == null || frame == null) {
            return null;
        }
        return camera.new Size(frame.getHeight(), frame.getWidth());
    }

    public ArrayList<String> getFlashLightList() {
        if (isFrontFacing()) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(Arrays.asList(BACK_FLASH_MODES));
    }

    public void setCameraFlashlight(String mode) {
        if (getFlashLightList().contains(mode)) {
            flashMode = mode;
        }
    }

    /** Opens the current camera and starts its preview. */
    public void resumeAll() {
        if (camera == null) {
            openCamera();
        }
        startPreview();
    }

    public void pauseAll() {
        stopPreview();
        releaseCamera();
    }

    public void restartCamera() {
        pauseAll();
        resumeAll();
    }

    public void switchCamera() {
        isSwitchCamera = true;
        boolean wasPreviewing = previewing;
        pauseAll();
        cameraId = isFrontFacing() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        openCamera();
        if (wasPreviewing) {
            startPreview();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (operateCallback != null) {
                    operateCallback.d();
                }
            }
        });
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        frame = null;
        previewing = false;
        invalidate();
        feedRender();
    }

    public void startPreview() {
        if (camera == null || previewing) {
            return;
        }
        camera.startPreview();
        previewing = true;
        feedRender();
        if (useAutoFocus && autoFocusMoveCallback != null && getSupportAutoFocus()) {
            camera.setAutoFocusMoveCallback(autoFocusMoveCallback);
        }
        invalidate();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (operateCallback != null && previewing) {
                    operateCallback.c();
                }
            }
        });
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
        }
        previewing = false;
        invalidate();
        feedRender();
    }

    /** The renderer that draws the preview frames for the video recorder. */
    public BaseVideoRender getRender() {
        if (render == null) {
            render = new BaseVideoRender();
            feedRender();
        }
        return render;
    }

    /** Gives the renderer the frame as shown, or nothing while there is no preview. */
    protected void feedRender() {
        if (render != null) {
            render.setFrame(previewing && frame != null ? renderFrame(frame) : null);
        }
    }

    /**
     * Takes the picture the camera sees: the flash moment is reported first, then the JPEG.
     * Ignored without a preview.
     */
    public void takePhoto() {
        if (camera == null || frame == null || !previewing) {
            return;
        }
        isTakingPhoto = true;
        final boolean flashed = !isFrontFacing() && ("on".equals(flashMode) || "torch".equals(flashMode));
        final Bitmap picture = frame;
        final boolean front = isFrontFacing();
        if (soundOn) {
            try {
                new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (captureCallback == null) {
                    return;
                }
                captureCallback.a(flashed);
                captureCallback.a(sensorJpeg(picture, front));
            }
        });
    }

    /**
     * The scene as the sensor sees it, as JPEG: a sensor mounted at 270 (front) or 90 (back) gives
     * a frame that its mounting angle, turned clockwise, sets upright.
     */
    public static byte[] sensorJpeg(Bitmap scene, boolean front) {
        Matrix mount = new Matrix();
        mount.postRotate(front ? 90 : -90);
        Bitmap sensorFrame = Bitmap.createBitmap(scene, 0, 0, scene.getWidth(), scene.getHeight(), mount, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        sensorFrame.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** Runs the task on the render thread. */
    public void queueEvent(Runnable task) {
        if (renderThread == null) {
            renderThread = new HandlerThread("CameraRender");
            renderThread.start();
            renderHandler = new Handler(renderThread.getLooper());
        }
        renderHandler.post(task);
    }

    private void openCamera() {
        try {
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(displayOrientation);
            loadFrame();
        } catch (final Exception e) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
            frame = null;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (operateCallback != null) {
                        operateCallback.a("CameraOpenFailed", e);
                    }
                }
            });
        }
    }

    /** Reads what the camera sees, cut to the preview ratio and scaled down to the preview size. */
    private void loadFrame() {
        String path = getContext().getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE).getString(KEY_PICTURE, null);
        if (path == null || !new File(path).canRead()) {
            throw new IllegalStateException("no picture for the camera: " + path);
        }
        Bitmap picture = BitmapFactory.decodeFile(path);
        if (picture == null) {
            throw new IllegalStateException("camera picture unreadable: " + path);
        }
        int w = picture.getWidth();
        int h = picture.getHeight();
        if (previewRatio == EnumPreviewRatio.Ratio_one2one) {
            w = h = Math.min(w, h);
        } else if (previewRatio == EnumPreviewRatio.Ratio_four2three) {
            if (h * 3 > w * 4) {
                h = w * 4 / 3;
            } else {
                w = h * 3 / 4;
            }
        }
        Bitmap cut = Bitmap.createBitmap(picture, (picture.getWidth() - w) / 2, (picture.getHeight() - h) / 2, w, h);
        int longSide = Math.max(requestedWidth, requestedHeight);
        if (longSide > 0 && Math.max(w, h) > longSide) {
            float scale = (float) longSide / Math.max(w, h);
            cut = Bitmap.createScaledBitmap(cut, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
        }
        frame = cut;
        // The camera way too, long side first, like the preview size.
        mVideoWidth = frame.getHeight();
        mVideoHeight = frame.getWidth();
    }

    /** The frame as shown; the beauty view puts its filter on it. */
    protected Bitmap renderFrame(Bitmap source) {
        return source;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (surfaceWidth > 0 && surfaceHeight > 0) {
            setMeasuredDimension(resolveSize(surfaceWidth, widthMeasureSpec), resolveSize(surfaceHeight, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Draws the frame turned by the rotation, mirrored for the front camera, filling the view. */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        if (frame == null || !previewing || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Bitmap shown = renderFrame(frame);
        int degrees = (rotation.asInt() - sensorOrientation() + 360) % 360;
        boolean turned = degrees % 180 != 0;
        float fw = turned ? shown.getHeight() : shown.getWidth();
        float fh = turned ? shown.getWidth() : shown.getHeight();
        float scale = Math.max(getWidth() / fw, getHeight() / fh);
        Matrix matrix = new Matrix();
        matrix.postTranslate(-shown.getWidth() / 2f, -shown.getHeight() / 2f);
        matrix.postRotate(degrees);
        matrix.postScale(isFrontFacing() ? -scale : scale, flipVertical ? -scale : scale);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(shown, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderThread != null) {
            renderThread.quitSafely();
            renderThread = null;
        }
    }
}
