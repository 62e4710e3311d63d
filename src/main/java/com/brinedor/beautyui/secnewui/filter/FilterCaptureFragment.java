/*
 * Shows a captured photo with a selectable color filter and lets the user compare, adjust, save,
 * share or accept the result. The fragment takes its beauty engine and source bitmap from an
 * ImageEditCallback. It can beautify the source on a worker thread, then runs the chosen filter
 * through GPUImage on another thread, and the rendered bitmap arrives through ImageHandler. The
 * filtered bitmap sits in resultImageView over the base image in srcImageView, and that view's
 * alpha is the filter strength, so a strength change needs no new render. blendWithOverlay
 * rebuilds the same composite as one bitmap for output, and touches on the image drive
 * press-and-hold comparison and fling-to-switch through the shared isScrolling and isTouching
 * flags.
 */
package com.brinedor.beautyui.secnewui.filter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facetune.face.tune.R;
import com.instabeauty.application.InstaBeautyApplication;
import com.wantu.imagerender.ImageGLSurfaceView;

import java.lang.ref.WeakReference;

import jp.co.cyberagent.android.gpuimage.export.GPUImage;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

import unnamed.BeautyFilter;
import unnamed.BeautyEngine;
import unnamed.PrefsHelper;
import unnamed.ImageSaver;
import unnamed.Analytics;
import unnamed.BitmapCacheManager;
import unnamed.CameraFilterManager;
import unnamed.ImageEditCallback;
import unnamed.DensityUtil;
import unnamed.PageTracker;

public class FilterCaptureFragment extends Fragment implements SurfaceHolder.Callback {

    private SelfieFilterContainer filterContainer;
    private BottomBarView bottomBar;
    /**
     * resultImageView shows the filtered bitmap, made translucent by filterLevel; srcImageView
     * underneath shows the base image.
     */
    private ImageView resultImageView, srcImageView;

    private ImageGLSurfaceView glRenderView;

    private BeautyEngine beautyProcessor;

    /**
     * Base image from the callback; processImage replaces it with a beautified copy, and it is the
     * base layer for both display and blendWithOverlay.
     */
    private Bitmap sourceBitmap;

    private FrameLayout bottomContainer;

    private ImageEditCallback callback;
    private TouchGestureListener touchListener;

    private String filterName = "";

    /**
     * Filter strength from 0 to 1, used both as the result view's alpha and as the blend alpha in
     * blendWithOverlay; replaced by the item's level whenever a filter is chosen.
     */
    private float filterLevel = 0.7f;

    /**
     * Level handed to the beauty engine in applyLevel; newInstance rounds it to three decimals.
     */
    private float initialLevel = 0.7f;

    private ImageView okButton;

    /**
     * The value 1000 shows the single OK button in place of the bottom bar.
     */
    private int mode;
    private boolean isLoading = false;

    private boolean isDirty = false;

    private boolean showFilterList = true;

    private FrameLayout waitingContainer;

    private FrameLayout imageContainer;

    private GestureDetector  gestureDetector;

    private FrameLayout touchContainer;

    /**
     * Set by a drag of more than 2 dp or by a fling; while it is set, the delayed press-and-hold
     * comparison does not fire.
     */
    private boolean isScrolling = false;

    /**
     * True from a down event until the next action that is neither down nor move.
     */
    private boolean isTouching = false;

    public  FilterCaptureFragment()
    {
       super();
    }

    /**
     * Rounds level to three decimals: 0.71234f gives Math.round(712.34f) = 712, then 712 / 1000f =
     * 0.712f. The name becomes the filter selected once the first layout pass completes.
     */
    public static FilterCaptureFragment newInstance(String name,float level,int mode) {
        FilterCaptureFragment fragment = new FilterCaptureFragment();

        fragment.filterName = name;
        fragment.initialLevel = Math.round(level * 1000 ) / 1000f;
        fragment.mode = mode;

        return fragment;
    }

    /**
     * Must be called before onCreateView, which reads the callback to get the engine and the
     * source bitmap and finishes the activity when none is set.
     */
    public void setCallback(ImageEditCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_shortcut_filter, container, false);

        view.setClickable(true);

        okButton = (ImageView) view.findViewById(R.id.third_ok);

        bottomContainer = (FrameLayout)view.findViewById(R.id.bottomcontainer);

        filterContainer = (SelfieFilterContainer) view.findViewById(R.id.cam_filter_listview);

        bottomBar = (BottomBarView) view.findViewById(R.id.bottomBarView);

        if (mode == 1000) {
            okButton.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
        }

        // Hands the blended image to callback.setImage, the same output as the bottom bar's
        // download action but without analytics.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setImageBitmap stores a BitmapDrawable, so this cast holds once an image has
                // been set on the result view.
                Bitmap image = blendWithOverlay(((BitmapDrawable)resultImageView.getDrawable()).getBitmap());

                if (callback != null) {
                    callback.setImage(image);
                }
            }
        });

        resultImageView = (ImageView) view.findViewById(R.id.imageview1);
        srcImageView =(ImageView) view.findViewById(R.id.srcimageview);

        waitingContainer = (FrameLayout)view.findViewById(R.id.waittingcontainer);

        imageContainer = (FrameLayout) view.findViewById(R.id.imagecontaier);

        waitingContainer.setVisibility(View.GONE);
        waitingContainer.setClickable(true);

        resultImageView.setVisibility(View.VISIBLE);
        srcImageView.setVisibility(View.VISIBLE);

        srcImageView.setClickable(false);
        resultImageView.setClickable(false);

        imageContainer.setClickable(true);

        // Returning true consumes the down event, which the container needs in order to keep
        // receiving the moves and the release of the same gesture.
        imageContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(event);
                }
                return true;
            }
        });

        // Same id as imageContainer, so this is the same view, and the setOnTouchListener call
        // further down replaces the listener installed above.
        touchContainer = (FrameLayout) view.findViewById(R.id.imagecontaier);

        if (callback != null)
        {
            beautyProcessor = callback.getFilterState();
            sourceBitmap = callback.getOriginalImage();

            // Without an engine or image the page is closed, and the listeners below are never
            // attached (a touch then finds no gesture detector and is only swallowed).
            if (beautyProcessor == null || sourceBitmap == null) {
                callback.clearImage();
                return view;
            }
            else {
                resultImageView.setImageBitmap(sourceBitmap);
                srcImageView.setImageBitmap(sourceBitmap);
            }
        }
        else
        {
            // Without a callback the host activity is finished, but the setup below still runs on
            // the inflated view.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        filterContainer.setFilterSeekbarIsFromCam(true, false);

        bottomBar.setOnAcceptListener(bottomBarListener);
        filterContainer.setListener(filterListener);

        // Runs once, after the first layout pass: it removes itself, then shows the bottom
        // controls and selects filterName in the list. removeOnGlobalLayoutListener exists from
        // API 16; older versions need the deprecated removeGlobalOnLayoutListener.
        resultImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        resultImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        resultImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    bottomContainer.setVisibility(View.VISIBLE);

                    filterContainer.setFilterSelected(filterName);

                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }

            }
        });

        // The listener builds its own GestureDetector from the application context, so touches on
        // touchContainer feed both the comparison tracking and fling detection.
        touchListener = new TouchGestureListener(InstaBeautyApplication.instance);

        touchContainer.setOnTouchListener(touchListener);

        glRenderView = (ImageGLSurfaceView) view.findViewById(R.id.gl_render_view);

        glRenderView.setVisibility(View.VISIBLE);
        glRenderView.getHolder().addCallback(this);

        gestureDetector = new GestureDetector(getActivity(),touchListener);

        return view;
    }

    /**
     * Comparison view: hides the filtered layer, shows callback.getImage() in the base view and
     * empties BitmapCacheManager's cache.
     */
    private void showOriginal()
    {
        BitmapCacheManager.getInstance().clear();

        resultImageView.setVisibility(View.INVISIBLE);

        if (callback != null) {
            srcImageView.setImageBitmap(callback.getImage());
        }
    }

    /**
     * Undoes showOriginal by putting sourceBitmap, possibly the beautified copy, back under the
     * filtered layer and showing that layer again.
     */
    private void showEdited()
    {
        srcImageView.setImageBitmap(sourceBitmap);
        resultImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Each output action blends the displayed filtered bitmap onto sourceBitmap at the current
     * filterLevel, so what is saved, shared or returned matches the on-screen composite.
     */
    BottomBarView.BottomBarListener bottomBarListener = new BottomBarView.BottomBarListener() {
        @Override
        public void onOkClick() {
            Analytics.logEvent("CaptureFilterSelected",filterName);

            final Bitmap image = ((BitmapDrawable)resultImageView.getDrawable()).getBitmap();

            // When the drawable holds no bitmap, only the analytics below run and no result
            // reaches the callback.
            if (image != null)
            {
                final Bitmap imageWithOverlay = blendWithOverlay(image);

                // The result reaches the callback only after BitmapCacheManager reports the bitmap
                // processed; setResult is then posted to the UI thread, and nothing is delivered
                // if the activity is gone by then.
                BitmapCacheManager.getInstance().cacheBitmap(imageWithOverlay, new BitmapCacheManager.ProcessCallback() {
                    @Override
                    public void onProcessed() {
                        if (getActivity() != null) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (callback != null) {
                                        callback.setResult(imageWithOverlay);
                                    }
                                }
                            });

                        }
                    }
                });
            }

            Analytics.logEvent("FilterCap_Bottom","okclicked");

            if (DensityUtil.isChineseLocale()) {
                Analytics.logEvent("CaptureFilterSelected","edit_cn", filterName);
            }
            else {
                Analytics.logEvent("CaptureFilterSelected","edit_en", filterName);
            }
        }

        @Override
        public void onCancelClick() {

            // Closes the page through the callback when there is one, otherwise by finishing the
            // host activity, the same pattern as exitPage.
            if (callback != null) {
                callback.clearImage();
            }
            else {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            Analytics.logEvent("FilterCap_Bottom","backclicked");
        }

        @Override
        public void onDownClick() {
            Bitmap image = blendWithOverlay(((BitmapDrawable)resultImageView.getDrawable()).getBitmap());

            if (callback != null) {
                callback.setImage(image);
            }

            Analytics.logEvent("FilterCap_Bottom","shareclicked");

            if (DensityUtil.isChineseLocale()) {
                Analytics.logEvent("CaptureFilterSelected","share_cn", filterName);
            }
            else {
                Analytics.logEvent("CaptureFilterSelected","share_en", filterName);
            }
        }

        @Override
        public void onSaveClick() {
            Analytics.logEvent("FilterCap_Bottom","saveclicked");

            if (DensityUtil.isChineseLocale()) {
                Analytics.logEvent("CaptureFilterSelected","save_cn", filterName);
            }
            else {
                Analytics.logEvent("CaptureFilterSelected","save_en", filterName);
            }

            // Progress stays up until the save callback posts back to the UI thread.
            showProgress(null);
            final Bitmap result = blendWithOverlay(((BitmapDrawable)resultImageView.getDrawable()).getBitmap());
            ImageSaver.save(result, new ImageSaver.SaveCallback() {
                @Override
                public void onSaved(final boolean result, final String uri) {
                    try
                    {
                        // Blocks the thread that delivers onSaved for 500 ms before hiding
                        // progress, so the indicator remains visible at least that long after the
                        // save ends.
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();

                                // On failure only the progress is hidden and the page stays open;
                                // on success the saved uri is announced to the gallery and the
                                // page closes.
                                if (result) {
                                    Toast.makeText(InstaBeautyApplication.instance, R.string.photo_share_save_success, Toast.LENGTH_SHORT).show();
                                    ImageSaver.notifyGallery(uri, InstaBeautyApplication.instance);

                                    if (callback != null) {
                                        callback.clearImage();
                                    }
                                    else {
                                        if (getActivity() != null) {
                                            getActivity().finish();
                                        }
                                    }

                                }

                            }
                        });

                    }

                }
            });
        }
    };

    /**
     * Builds the output composite: a mutable ARGB_8888 copy of sourceBitmap with image drawn at
     * the origin at alpha filterLevel × 255, truncated, so 0.7 gives (int)178.5 = 178. The canvas
     * takes sourceBitmap's size, so a larger image is clipped at the right and bottom. A null
     * image yields the plain copy.
     */
    private Bitmap blendWithOverlay(Bitmap image) {

        Bitmap bitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

        Canvas comboImage = new Canvas(bitmap);

        Paint myPaint = new Paint();

        // For drawBitmap with a color bitmap only the paint's alpha matters; the white color and
        // the stroke width do not change the drawing.
        myPaint.setColor(Color.WHITE);
        myPaint.setAlpha((int)(filterLevel * 255));

        myPaint.setAntiAlias(true); // set anti alias so it smooths

        myPaint.setStrokeWidth(2);

        if (image != null)
        {
            comboImage.drawBitmap(image, 0f, 0f, myPaint);
        }

        return bitmap;
    }

    /**
     * Sets the engine's beauty parameters from KEY_BEAUTY_ENABLED (default false): a fixed
     * non-zero set when on, all zeros when off, with the first argument true either way;
     * applyLevel then passes the level.
     */
    private void applyBeauty()
    {
        if (PrefsHelper.getBoolean(PrefsHelper.KEY_BEAUTY_ENABLED, getActivity(), false)) {
            beautyProcessor.setBeautyParams(true, .5f, 0.3f, 0.3f, 0.2f, 0.2f);
        }
        else
        {
            beautyProcessor.setBeautyParams(true, 0f, 0f, 0f, 0f, 0f);
        }

        applyLevel();
    }

    /**
     * Uses initialLevel from newInstance, not the live filterLevel, so slider moves never reach
     * the engine.
     */
    private void applyLevel()
    {
        beautyProcessor.setLevel(initialLevel);
    }

    /**
     * With KEY_AUTO_BEAUTY on (default true), the engine is prepared with the app assets and
     * sourceBitmap on a new thread, then on the UI thread it renders into a copy that replaces
     * sourceBitmap before the filter runs. With it off, the filter is applied to sourceBitmap
     * unchanged. A repeat run starts from the already replaced bitmap.
     */
    private void processImage()
    {
        if (PrefsHelper.getBoolean(PrefsHelper.KEY_AUTO_BEAUTY, InstaBeautyApplication.instance, true)) {

            showProgress(null);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Nothing is done when the fragment is no longer attached to an activity.
                        if (getActivity() != null) {

                            if (sourceBitmap != null) {

                                beautyProcessor.prepare(getActivity().getAssets(), sourceBitmap);

                                applyBeauty();

                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Rendering into a mutable copy with sourceBitmap's
                                            // config leaves the previous bitmap untouched; the
                                            // copy becomes the new base for the filter and for
                                            // blendWithOverlay.
                                            Bitmap newBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);

                                            beautyProcessor.render(newBitmap);

                                            sourceBitmap = newBitmap;

                                            applyFilter(sourceBitmap, filterName);

                                            hideProgress();
                                        }
                                    });
                                }

                            } else {
                                if (callback != null) {
                                    callback.clearImage();
                                }
                                else {
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();

                        if (callback != null) {
                            callback.clearImage();
                        }
                        else {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }

                    }
                }
            }).start();
        } else {
            applyFilter(sourceBitmap, filterName);
        }
    }

    /**
     * Public entry point that reruns the beauty and filter pass; each run starts from the
     * sourceBitmap left by the previous one.
     */
    public void reprocess()
    {
        processImage();
    }

    /**
     * With both a bitmap and a filter item found by name, adopts the item's level, shows progress
     * and renders on a new thread. The three mGPUImage calls receive the filter, imageHandler and
     * the bitmap; ImageHandler.handleMessage is where a Bitmap in msg.obj gets shown. With no
     * bitmap, no matching item, or a null from the factory call, the unfiltered sourceBitmap is
     * shown instead.
     */
    private void applyFilter(final Bitmap bitmap, final String filtername){
        final CameraFilterItem item = CameraFilterManager.getInstance().findFilterByName(filtername);
        if (bitmap != null && item != null) {

            // Set before the render so the alpha used by ImageHandler and blendWithOverlay matches
            // the chosen item.
            filterLevel = item.filterLevel;

            showProgress(null);

            new Thread(new Runnable() {
                public void run() {
                    GPUImage mGPUImage = new GPUImage(InstaBeautyApplication.instance);
                    BeautyFilter mBeautyFilter = GPUImageBeautyFilterFactory.a(InstaBeautyApplication.instance, item.filterType);

                    if (mBeautyFilter != null) {
                        mBeautyFilter.setFilterLevel(item.filterLevel);
                        mBeautyFilter.setMirrored(false);
                        mGPUImage.a(mBeautyFilter);
                        mGPUImage.a(imageHandler);
                        mGPUImage.a(bitmap);
                    }
                    else {

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Cleared here because the render path ends without a message,
                                    // and ImageHandler is the other place that clears it.
                                    isScrolling = false;

                                    resultImageView.setImageBitmap(sourceBitmap);
                                    hideProgress();
                                }
                            });
                        }

                    }

                }
            }).start();
        } else {
            isScrolling = false;

            resultImageView.setImageBitmap(sourceBitmap);
            hideProgress();
        }
    }


    /**
     * Created along with the fragment; the no-argument Handler constructor binds it to the Looper
     * of the thread that constructs the fragment, and handleMessage runs on that thread.
     */
    private ImageHandler imageHandler = new ImageHandler(this);

    /**
     * Holds the fragment through a WeakReference and treats msg.obj as the rendered bitmap.
     */
    class ImageHandler extends Handler
    {
        private WeakReference<FilterCaptureFragment> fragmentRef;

        public  ImageHandler(FilterCaptureFragment fragment)
        {
            super();
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            if (fragmentRef != null && msg != null ) {
                Log.e("FilterCaptureFragment","ImageSoftHandler Handle msg");
                Bitmap image = (Bitmap)msg.obj;
                FilterCaptureFragment fragment = fragmentRef.get();

                if (image != null) {
                    if (filterName == null || filterName.equals("")) {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                            }
                        });

                    } else {
                        fragment.resultImageView.setImageBitmap(image);
                        fragment.setImageAlpha(fragment.resultImageView,filterLevel);
                        fragment.hideProgress();
                    }
                }
            }

            isScrolling = false;
        }
    }

    /**
     * From API 16 the float View.setAlpha (0 to 1) is used; older versions get
     * ImageView.setAlpha(int) on a 0–255 scale, so 0.7 becomes (int)178.5 = 178.
     */
    private void setImageAlpha(ImageView view , float value)
    {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
            {
                view.setAlpha(value);
            }
            else
            {
                view.setAlpha((int)(value * 0xFF));
            }
    }

    private SelfieFilterContainer.FilterListener filterListener = new SelfieFilterContainer.FilterListener() {
        @Override
        public void onFilterSelected(GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE type, String name) {

            try {
                Log.e("FilterCaptureFragment", "setFilterName, filterName=" + name);

                FilterCaptureFragment.this.filterName = name;

                CameraFilterItem item = CameraFilterManager.getInstance().findFilterByName(name);
                filterLevel = item.filterLevel;

                applyFilter(sourceBitmap, name);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

        @Override
        public void onFilterLevelChanged(float value) {
            filterLevel = value;
            setImageAlpha(resultImageView, value);
        }

        @Override
        public void onFilterConfirmed() {

            if (callback != null) {

                callback.save();
            }
        }
    };

    /**
     * Progress display is delegated to the callback, loadImage(tip) to show and reset to hide;
     * without a callback both methods do nothing.
     */
    private void showProgress(String tip)
    {
        if (callback != null)
        {
            callback.loadImage(tip);
        }
    }

    private void hideProgress()
    {
        if (callback != null) {
            callback.reset();
        }
    }

    private void exitPage() {
        if (callback != null) {
            callback.clearImage();
        }
        else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDestroy() {

        if (imageHandler != null) {
            imageHandler.removeCallbacksAndMessages(null);
        }

        hideProgress();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        try
        {
            if (glRenderView != null) {
                glRenderView.onPause();
            }

        }

        catch (Exception e)
        {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Records the page view with the tracker and clears any progress left over, then resumes
        // the GL surface view.
        PageTracker.getInstance().trackPage(InstaBeautyApplication.instance, "滤镜页面");

        hideProgress();

        try
        {
            if (glRenderView != null) {
                glRenderView.onResume();
            }
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * The fragment is registered on glRenderView's holder, but these surface callbacks do no work.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Called by the host with key events; only the back key is handled, closing the page and
     * logging the event.
     */
    public void handleKey(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();

            Analytics.logEvent("FilterCap_Bottom","backclicked_key");
        }
    }

    public void refreshFilterList()
    {
        if (filterContainer != null)
        {
        }
    }

    /**
     * Serves as the OnTouchListener on the image container and as the listener of its own
     * GestureDetector: onTouch tracks press, drag and release, then feeds each event to the
     * detector, which calls onFling.
     */
    class TouchGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

        GestureDetector detector;

        Context context;


        /**
         * 点击的起点
         */
        private PointF touchStart = new PointF();


        public TouchGestureListener(Context context) {
            this(context, null);
        }

        /**
         * A null detector is replaced with one built on this listener.
         */
        public TouchGestureListener(Context context, GestureDetector detector) {

            if (detector == null)
                detector = new GestureDetector(context, this);

            this.context = context;
            this.detector = detector;
        }




        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.e("FilterCaptureFragment","filter onfling");
            float deltaX = (e1.getX() - e2.getX());

            if (deltaX > 50 && Math.abs(velocityX) > 0) {
                isScrolling = true;

                filterContainer.nextOneSelected(true);
            } else if (deltaX < -50 && Math.abs(velocityX) > 0) {
                //向右滑动

                isScrolling = true;
                filterContainer.nextOneSelected(false);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // After 200 ms, a Handler on the thread handling the touch shows the original
                    // if the finger is still down and has not moved past the drag threshold, which
                    // gives press-and-hold comparison.
                    isTouching = true;
                    touchStart.set(event.getX(), event.getY());


                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (!isScrolling && isTouching) {
                                //对比
                                showOriginal();
                                Log.e("FilterCaptureFragment", "filter Compare");
                            }

                        }
                    }, 200);

                    break;
                }

                case MotionEvent.ACTION_MOVE: {

                    // Straight-line distance from the down point; exceeding 2.0f passed through
                    // DensityUtil.dip2px counts as a drag.
                    double distance = Math.sqrt((touchStart.x - event.getX()) * (touchStart.x - event.getX()) + (touchStart.y - event.getY()) * (touchStart.y - event.getY()));

                    if (distance > DensityUtil.dip2px(InstaBeautyApplication.instance, 2.0f)) {
                        isScrolling = true;
                    }

                    break;
                }

                // Any other action, including UP, CANCEL and pointer actions whose index bits keep
                // them from matching DOWN or MOVE, ends the touch and restores the edited view.
                default:
                {
                    isScrolling = false;
                    isTouching = false;
                    showEdited();
                    break;
                }
            }

            // The detector sees UP after the reset above, so a fling sets isScrolling again once
            // it has been cleared, and it stays set until the fallback in applyFilter or
            // ImageHandler clears it.
            return detector.onTouchEvent(event);
        }

    }
    ;
}
