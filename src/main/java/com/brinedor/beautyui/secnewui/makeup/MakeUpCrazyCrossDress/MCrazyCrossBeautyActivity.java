/*
 * Runs a photo makeup editor: it decodes an image named by the launching intent, finds a face with
 * a BeautyEngine, and redraws the photo each time a look is picked from the two scrolling strips
 * or one of the two sliders is released. Engine init, face analysis, makeup apply or update,
 * rendering and release for faceEngine are queued on one single-thread executor, so the init that
 * detectFaces queues in onCreate runs before any later render or release; results return to the UI
 * thread through runOnUiThread. originalBitmap stays the untouched decode, and every render draws
 * onto a fresh copy of it that becomes currentBitmap, which the compare button, the press-and-hold
 * gesture, the watermark preview and saving all read. When no face is found, a dialog offers a
 * manual face-selection fragment whose rectangle goes back to the engine. Saving writes either a
 * plain JPEG to a caller-supplied URI or a watermarked file that goes to the share screen or back
 * to the caller.
 */
package com.brinedor.beautyui.secnewui.makeup.MakeUpCrazyCrossDress;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facetune.face.tune.R;
import com.flurry.android.FlurryAgent;
import com.brinedor.beautyui.NewTouchImageView;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.beautyui.newui.MNewFindFaceFragment;
import com.brinedor.beautyui.secnewui.makeup.MakeUpAdjustDetailFragment;
import com.brinedor.comlib.util.ImageCache;
import com.brinedor.fotobeauty.FullscreenActivity;
import com.brinedor.fotobeauty.NewPhotoShareActivity;
import com.instabeauty.application.InstaBeautyApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppDirectory;
import unnamed.BeautyEngine;
import unnamed.BitmapCacheManager;
import unnamed.BitmapDecoder;
import unnamed.BitmapSource;
import unnamed.Category;
import unnamed.CategoryItem;
import unnamed.ConfirmDialog;
import unnamed.DensityUtil;
import unnamed.DetailImageWorker;
import unnamed.EngineConstants;
import unnamed.ExifUtils;
import unnamed.ExternalLinkHelper;
import unnamed.FacePoint;
import unnamed.ImageSaver;
import unnamed.MakeUpItem;
import unnamed.MakeUpLook;
import unnamed.MakeUpType;
import unnamed.PageTracker;
import unnamed.ProgressHud;
import unnamed.PurchaseState;
import unnamed.RatingDialog;
import unnamed.ScreenSize;
import unnamed.ToggleSettings;

/**
 * Keeps the screen's state in fields shared by the UI thread and the executor thread: the two
 * bitmaps, the engine, the current look's items and its softness and intensity. The sliders and
 * onItemSelected write those values on the UI thread, and each render task reads them when it
 * runs, so a render uses the values current at that moment rather than at submission.
 */
public class MCrazyCrossBeautyActivity extends FullscreenActivity {

    // An engine instance is created once when the class is loaded.
    static {
        new BeautyEngine();
    }

    /**
     * Set to "camera" when EXTRA_SOURCE_FROM is 1 and to "library" otherwise; showNotFaceDialog
     * picks its tip text from it.
     */
    private String sourceType ;

    /**
     * Int extra choosing how the photo is found: 1 reads a URI string from the "selectUri" extra,
     * 2 reads EXTRA_SELECTED_IMAGE_URI, and any other value, including a missing extra read as 0,
     * takes the general path that also accepts an ACTION_SEND image.
     */
    public static String EXTRA_SOURCE_FROM= "sorce_from_where" ;

    /**
     * String extra holding the image URI for source 2 and for the general path; in the general
     * path an image shared with ACTION_SEND replaces it.
     */
    public static String EXTRA_SELECTED_IMAGE_URI = "FotoBeautyActivity_SelectedImageUri" ;

    /**
     * Only its presence as a string is checked; any non-null value makes a gallery save return the
     * file URI to the caller instead of opening the share screen.
     */
    public static String EXTRA_NEED_RETURN_URI = "FotoBeautyActivity_NeedReturnUri" ;

    /**
     * Result extra carrying the saved file's URI string, sent with RESULT_OK when needReturnUri is
     * true.
     */
    public static  String EXTRA_RETURN_IMAGE_URI = "FotoBeautyActivity_ReturnImageUri" ;

    public static  String EXTRA_PRESET_FILTER_SELECT = "preset_filter_select" ;

    public static  String EXTRA_PRESET_SOFT_SELECT = "preset_soft_select" ;

    /**
     * Int extra copied into fromSource; after a gallery save, 10, 11 and 12 each log a different
     * save event and any other value logs none.
     */
    public static String EXTRA_USE_FOR_FLURRY = "use_for_flurry";

    /**
     * Boolean result extra telling whether the write to the caller's URI succeeded; it is sent
     * with result code 1244.
     */
    public static String EXTRA_SAVE_THREE_SUCCESS = "save_three_success";

    /**
     * When this string extra is present, saving writes a JPEG to that URI and finishes instead of
     * saving to the gallery.
     */
    public static String EXTRA_CAMERA_THREE_URI = "activitycamera_threeuri";

    private final String logTag = "MCrazyCrossBeautyActivity";

    private boolean initialized = false;

    private FrameLayout waitingContainer ;

    private TextView labelName;

    private ImageView nextButton;

    private FrameLayout shareButton;

    private RelativeLayout confirmButtonLayout;

    private TextView caizhuangLabel;

    private TextView dizhuangLabel;

    private Button compareButton;

    private Button partButton ;

    private FrameLayout backContainer;

    private NewTouchImageView imageView;

    private NewTouchImageView confirmPictureView;

    private FrameLayout undoContainer;

    private FrameLayout seekBarContainer ;

    private FrameLayout imageAreaLayout;

    private FrameLayout confirmPictureLayout;

    private CrazyCrossDressDetailScrollView detailScrollView ;

    private CrazyCrossDressGroupScrollView groupScrollView;


    /**
     * Group of the look last applied; it is copied from selectedGroup only after a look loads, so
     * it lags behind selectedGroup while a choice is pending or has failed.
     */
    private String currentGroup ;

    /**
     * Group id string and look name from the intent, used by restoreSavedLook once faces are found
     * to pick that look again; the group string must parse as an int to match any group.
     */
    private String groupName;

    private String crazyCrossName;

    private Button adjustTipButton;

    private FrameLayout rbButtonContainer ;

    private FrameLayout rtButtonContainer ;

    /**
     * URI string from the "selectUri" extra, parsed only when EXTRA_SOURCE_FROM is 1.
     */
    private String selectUri ;

    private SeekBar dizhuangSeekBar ;

    private SeekBar caizhuangSeekBar ;

    /**
     * Fragment tag given to the manual find-face fragment when it is added.
     */
    private final String basicBeautyTag = "basicbeauty";

    private final String mainFragTag = "mainfrag";

    private boolean needReturnUri = false;

    /**
     * Copy of EXTRA_CAMERA_THREE_URI; a non-null value switches saveAndShare to the write-to-URI
     * path.
     */
    private String returnUri;

    private boolean fromCamera = false;

    private boolean useDefaultImage = false;

    /**
     * The decoded input photo; renders copy it and never draw on it, so it stays the reference for
     * compare and for every new look.
     */
    private Bitmap originalBitmap;

    /**
     * The bitmap shown after the last render; it starts as the same object as originalBitmap and
     * each render replaces it rather than editing it.
     */
    private Bitmap currentBitmap ;

    /**
     * Created in onCreate only after a photo decodes, so it stays null when onCreate returns
     * early.
     */
    private BeautyEngine faceEngine = null;

    /**
     * One worker thread, so tasks run one at a time in submission order; that order puts engine
     * init before any render and release after any pending render.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Items of the current look, replaced in onItemSelected; getFilteredLooks copies it before
     * filtering, so this list keeps every item.
     */
    private ArrayList<MakeUpItem> crazyCrossItems = new ArrayList<MakeUpItem>();

    /**
     * Four switches that getFilteredLooks reads to drop whole makeup parts from the items sent to
     * the engine.
     */
    private ToggleSettings filterFlags = new ToggleSettings();

    /**
     * Engine intensity; the dizhuang slider maps onto 0.2 to 1.0, and a loaded look sets it
     * directly.
     */
    private float intensity = 1.0f;

    /**
     * Engine softness; the caizhuang slider maps onto 0.0 to 1.0, and a loaded look sets it
     * directly.
     */
    private float softness = 1.0f;

    /**
     * Last look loaded; rerenderWithParams writes the slider values back into it, so the object
     * itself carries the adjusted softness and intensity.
     */
    private MakeUpLook currentLook = null;

    /**
     * Look name attached to analytics events; empty until the first look loads.
     */
    private String currentLookName = "";

    /**
     * True while the no-network image fades in and out, so a second call during those two seconds
     * does nothing.
     */
    private boolean noNetworkShowing = false;

    private ImageView noNetworkImage ;

    private DetailImageWorker imageWorker;

    /**
     * True until the first look is applied; only that first selection calls addNewItems from
     * onItemSelected.
     */
    private boolean firstLaunch;

    /**
     * Group id string chosen most recently, by a group click, loadGroupItems or restoreSavedLook;
     * onItemSelected copies it into currentGroup.
     */
    private String selectedGroup ;

    /**
     * At most one progress HUD exists: showLoading does nothing while one is open, so overlapping
     * tasks share it and the first hideLoading closes it for all of them.
     */
    private ProgressHud loadingDialog;

    /**
     * Where the current single-finger gesture went down; null between gestures.
     */
    private PointF lastTouchPoint ;

    /**
     * Built once and reused so that handler.removeCallbacks cancels the same instance that was
     * posted.
     */
    private Runnable hideCompareTask;

    private Handler handler = new Handler();

    /**
     * The open no-face dialog, or null; onKeyDown and onDestroy check it.
     */
    private AlertDialog notFaceDialog = null;
    /** 来源 */
    private int fromSource;

    /**
     * Creates one DetailImageWorker on the first call and returns it afterwards, so the group
     * strip and the detail strip share one cache, with disk caching on, PNG compression and a
     * memory cache percent of 0.2. The value 320 is passed to the worker as its size argument.
     */
    private DetailImageWorker getImageWorker() {
        if (imageWorker == null) {
            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, ImageCache.CACHE_DIR_NAME);
            cacheParams.diskCacheEnabled = true;
            cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
            cacheParams.setMemCacheSizePercent(0.2f);

            int longest = 320;
            imageWorker = new DetailImageWorker(this, longest);
            imageWorker.addImageCache(getSupportFragmentManager(), cacheParams);
        }

        return imageWorker;
    }

    /**
     * Wires views and listeners, then picks and decodes the photo; only when that succeeds does it
     * create the engine and queue face detection. A missing extras bundle, a missing URI or an
     * image that cannot be decoded each call finish and return before the engine exists, so no
     * executor task is queued.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.firstLaunch = true;

        // Runs the speed benchmark synchronously on the UI thread before the layout is set;
        // detectFaces later reads the stored result.
        checkFastPhone();

        setContentView(R.layout.activity_crazycross_beauty);

        noNetworkImage = (ImageView)findViewById(R.id.nonetwork);
        noNetworkImage.setVisibility(View.GONE);
        imageAreaLayout = (FrameLayout)findViewById(R.id.ly_imgae_area);
        labelName = (TextView)findViewById(R.id.labelname);
        imageView = (NewTouchImageView)findViewById(R.id.imageview_touch);
        waitingContainer = (FrameLayout)findViewById(R.id.waittingcontainer);
        // Consuming every touch keeps input from reaching views behind the waiting overlay while
        // it is shown.
        waitingContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        compareButton = (Button)findViewById(R.id.btncompare);
        undoContainer = (FrameLayout)findViewById(R.id.iv_undo);
        backContainer = (FrameLayout)findViewById(R.id.btnback);
        partButton = (Button)findViewById(R.id.btnpart);
        groupScrollView = (CrazyCrossDressGroupScrollView)findViewById(R.id.view_theme);

        // The detail strip is built in code rather than taken from the layout; groupScrollView
        // adds it with addNewItems and removes it with deleteItems.
        detailScrollView = new CrazyCrossDressDetailScrollView(getBaseContext(),getImageWorker());
        detailScrollView.setBackgroundColor(getResources().getColor(R.color.crazycross_detail_strip_bg));
        detailScrollView.setDetailImageWorker(getImageWorker());

        groupScrollView.initGroupViewWithImageWorker(getImageWorker());

        seekBarContainer = (FrameLayout)findViewById(R.id.seekbarcontainer);
        // Returning true consumes every touch on the slider area, so touches there do not reach
        // views behind it.
        seekBarContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        rbButtonContainer = (FrameLayout)findViewById(R.id.rbbtncontainer);
        rtButtonContainer = (FrameLayout)findViewById(R.id.rtbtncontainer);
        dizhuangSeekBar = (SeekBar)findViewById(R.id.seekbar_dizhuang);
        caizhuangSeekBar = (SeekBar)findViewById(R.id.seekbar_caizhuang);
        nextButton = (ImageView)findViewById(R.id.btnnext);

        caizhuangLabel = (TextView)findViewById(R.id.caizhuang);
        dizhuangLabel = (TextView)findViewById(R.id.dizhuang);
        adjustTipButton = (Button)findViewById(R.id.adjustTip);


        caizhuangLabel.setText(R.string.caizhuang);
        dizhuangLabel.setText(R.string.dizhuang);

        confirmButtonLayout = (RelativeLayout)findViewById(R.id.confirmimagebutton);
        confirmButtonLayout.setOnClickListener(clickListener);

        confirmPictureLayout = (FrameLayout)findViewById(R.id.confirmPicture);
        confirmPictureLayout.setVisibility(View.GONE);

        confirmPictureView = (NewTouchImageView)findViewById(R.id.confirmPicture_imageview_touch);

        shareButton = (FrameLayout)findViewById(R.id.btnshare);
        shareButton.setOnClickListener(clickListener);

        dizhuangSeekBar.setOnSeekBarChangeListener(seekBarListener);
        caizhuangSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // The image view takes no clicks itself; imageAreaLayout's touchListener forwards events
        // to it through setViewTouchEvent.
        imageView.setClickable(false);

        nextButton.setOnClickListener(clickListener);

        imageAreaLayout.setOnTouchListener(touchListener);

        // Hides the watermarked preview; onKeyDown does the same when a key is pressed while the
        // preview shows.
        undoContainer.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Animation tra = AnimationUtils.loadAnimation(MCrazyCrossBeautyActivity.this, R.anim.crazycross_preview_hide);
                confirmPictureLayout.startAnimation(tra);
                confirmPictureLayout.setVisibility(View.GONE);
            }
        });

        groupScrollView.setListener(new CrazyCrossDressGroupScrollView.GroupListener() {
            @Override
            public void onGroupClicked(String groupId) {
                // Stored before loading so that onItemSelected can copy it into currentGroup when
                // a look from this group loads.
                selectedGroup = groupId;
                onGroupSelected(groupId,false);
            }

            @Override
            public void onGroupDeselected() {
                groupScrollView.deleteItems(detailScrollView);
            }
        });

        detailScrollView.setListener(new CrazyCrossDressDetailScrollView.DetailListener() {

            @Override
            public void onScrollTo(int itemLeft) {
                // 83 dp converted to pixels for this screen's density; it sets the margin the
                // chosen item keeps from either edge of the group strip.
                int screenWid = DensityUtil.getScreenWidth(InstaBeautyApplication.context);
                int paddingWid = DensityUtil.dip2px(InstaBeautyApplication.context,83.0f);

                int totalResult = detailScrollView.getLeft()+itemLeft;

                int groupLeftOffset = groupScrollView.getScrollX();
                // The offset is the item's x relative to the strip's scroll. Example with a 1080
                // px screen and a padding of 250: an item at 1000 with scrollX 100 has offset 900,
                // which lies between 580 and 1330, so the strip scrolls to 1000-1080+500 = 420 and
                // the item ends 2*padding from the right edge. An offset from -250 up to 249
                // scrolls to totalResult-250, which leaves the item 250 px from the left edge.
                if(totalResult-groupLeftOffset > screenWid - paddingWid*2 && totalResult-groupLeftOffset <screenWid+paddingWid){
                    groupScrollView.smoothScrollTo(totalResult-screenWid+paddingWid*2,0);
                }
                if(totalResult-groupLeftOffset < paddingWid && totalResult-groupLeftOffset >= -paddingWid){
                    groupScrollView.smoothScrollTo(totalResult-paddingWid,0);
                }

            }

            @Override
            public void onNeedPurchase(String result) {
                showTryItDialog(result);
            }

            @Override
            public void onNeedUpdate() {
                showOnlineUpdateDialog();
            }

            @Override
            public void onItemSelected(Object obj) {
                // Cleared first, so if the lookup returns null or throws, the look list stays
                // empty and no render is queued.
                crazyCrossItems.clear();
                CategoryItem item = ((CategoryItem)obj);

                try {
                    currentLook = AppDirectory.getInstance().getLook(item);
                    if (currentLook != null){
                        currentLookName = currentLook.name;
                        crazyCrossItems.addAll(currentLook.items);
                        softness = currentLook.softness;
                        intensity = currentLook.intensity;
                        // Look values become slider positions by the inverse of the slider
                        // mappings in onStopTrackingTouch: softness*100, and intensity from its
                        // 0.2-1.0 range, so 0.6 becomes 50.
                        caizhuangSeekBar.setProgress((int)(softness*100));
                        dizhuangSeekBar.setProgress(Math.round((intensity-0.2f)/0.8f*100));

                        currentGroup = selectedGroup;

                        partButton.setVisibility(View.VISIBLE);
                        groupScrollView.changeSelectedItem(currentGroup);

                        // Only the first successful selection re-adds the detail strip here; later
                        // selections come through onGroupSelected, whose loadGroupItems adds it.
                        if (firstLaunch){
                            firstLaunch = false;
                            groupScrollView.addNewItems(detailScrollView);
                        }

                        renderMakeup(firstLaunch);
                    }

                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }

            @Override
            public void onNoNetwork() {
                showNoNetworkTip();
            }
        });

        backContainer.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                logLookEvent("CrazyCross_Back_Clicked");
                cleanupAndFinish();
            }
        });


        partButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logLookEvent("open adjust page");
            }
        });


        waitingContainer.setVisibility(View.GONE);

        // Holding the button shows originalBitmap; every action other than DOWN and MOVE,
        // including UP and CANCEL, puts currentBitmap back. Returning true keeps the whole gesture
        // on this button.
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        logLookEvent("CrazyCross_BtnCompare_Clicked_Down");
                        if (originalBitmap != null) {
                            imageView.setImageBitmap(originalBitmap);


                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default: {
                        logLookEvent("CrazyCross_Btncompare_Clicked_Up");
                        imageView.setImageBitmap(currentBitmap);
                    }
                }

                return true;
            }
        });

        // Determine if the application is launched from URI / FineTune / Camera
        if (originalBitmap == null) {
            // 没有换图标记
            useDefaultImage = false;

            // 如果就是初始图片
            if (useDefaultImage) {
                originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gr_bg);
            } else {
                Bundle extras = getIntent().getExtras();
                String action = getIntent().getAction();
                String type = getIntent().getType();
                selectUri = getIntent().getStringExtra("selectUri");
                crazyCrossName = getIntent().getStringExtra("selectCrazyCrossName");
                groupName = getIntent().getStringExtra("selectCrazyCrossGroupName");

                // With no extras there is no source to read; finishing here returns before
                // faceEngine is created.
                if (extras == null) {
                    finish();
                    return;
                }


                returnUri = extras.getString(EXTRA_CAMERA_THREE_URI);
                fromCamera = extras.getBoolean(ActivityCameraNew.EXTRA_FROM_CAMERA);
                fromSource = extras.getInt(EXTRA_USE_FOR_FLURRY,0);


                int  sourcefrom = extras.getInt(EXTRA_SOURCE_FROM,0) ;

                // Source 1: the URI comes from the "selectUri" extra and goes through
                // loadBitmapFromUri, which applies a fixed rotation and mirror instead of reading
                // the orientation.
                if (sourcefrom == 1){

                    sourceType = "camera";
                    Uri imageUri = Uri.parse(selectUri);
                    originalBitmap = loadBitmapFromUri(imageUri);

                }else if (sourcefrom ==2){

                    sourceType = "library";
                    Uri imageUri = Uri.parse(extras.getString(EXTRA_SELECTED_IMAGE_URI));
                    originalBitmap = decodeBitmapFromUri(imageUri);
                }else {
                    sourceType ="library";

                    String selectedUri = extras.getString(EXTRA_SELECTED_IMAGE_URI);
                    if (extras.getString(EXTRA_NEED_RETURN_URI) != null) {
                        needReturnUri = true;
                    }

                    // If app launched from another app's - share
                    if (Intent.ACTION_SEND.equals(action) && type != null) {
                        if (type.startsWith("image/")) {
                            Uri fileUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                            if (fileUri == null) {
                                finish();
                                return;
                            }

                            selectedUri = fileUri.toString();
                        }
                    }

                    if (selectedUri == null) {
                        finish();
                        return;
                    }

                    Uri imageUri = Uri.parse(selectedUri);
                    originalBitmap = decodeBitmapFromUri(imageUri);
                }
            }

            // Every decode path returns null on failure, and that ends the activity here.
            if (originalBitmap == null) {
                finish();
                return;
            }

            // Both fields point to the same bitmap until the first render replaces currentBitmap.
            currentBitmap = originalBitmap;
            BitmapCacheManager.getInstance().setSource(originalBitmap, null, false);

            imageView.setImageBitmap(currentBitmap);
        }

        // Created only once a photo is available; detectFaces then queues init with that photo as
        // the first executor task.
        faceEngine = new BeautyEngine();

        detectFaces();

        // 获得ImageView中Image的变换Matrix
        imageView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener makes setUseMatrix run once, after the first
                        // layout pass; the removal method was renamed in API 16, so older versions
                        // use the old name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        else {
                            imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        imageView.setUseMatrix();
                    }
                });

    }

    /**
     * Only onStopTrackingTouch acts, so one drag queues one render rather than one per progress
     * step.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener(){

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar == dizhuangSeekBar){
                // Progress 0 to 100 maps to intensity 0.2 to 1.0: 50 gives 0.5*0.8+0.2 = 0.6, and
                // 0 still leaves 0.2.
                intensity = (float) (seekBar.getProgress()/100.0f*0.8 + 0.2);
            }else if (seekBar == caizhuangSeekBar){
                // Progress maps straight to softness: 30 gives 0.3.
                softness = (float) seekBar.getProgress()/100.0f;
            }

            rerenderWithParams();
        }
    };

    /**
     * Decodes a camera URI to at most 1280 by 1280 through two streams on the same URI, then
     * rotates it by -90 degrees and mirrors it horizontally, so a w by h sample comes back h by w.
     * createBitmap sizes the result from the transformed bounds, so the pivot point shifts
     * nothing. Any exception gives null, which makes onCreate finish.
     */
    public Bitmap loadBitmapFromUri(Uri inputUri) {
        Bitmap resultBitmap = null;
        try {
            ContentResolver res = getContentResolver();
            InputStream is = res.openInputStream(inputUri);
            InputStream is2 = res.openInputStream(inputUri);

            Bitmap sampled = BitmapDecoder.decodeSampled(is, is2, 1280, 1280);

            Matrix matrix = new Matrix();
            matrix.setRotate(-90,
                    sampled.getWidth(),
                    sampled.getHeight());
            matrix.postScale(-1, 1);

            resultBitmap = Bitmap.createBitmap(sampled, 0, 0, sampled.getWidth(), sampled.getHeight(), matrix, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultBitmap;
    }

    /**
     * The share and next buttons both run saveAndShare; the confirm button only shows the
     * watermarked preview.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.confirmimagebutton:{
                    showConfirmPicture();
                }
                break;
                case R.id.btnshare:{
                    saveAndShare();
                }
                break;

                case R.id.btnnext:{
                    saveAndShare();
                }
                break;
            }
        }
    };

    /**
     * Drives the press-and-hold comparison on the image area and forwards events to the image
     * view. A single finger that stays within 20 px of where it went down for 100 ms shows
     * originalBitmap; moving 20 px or more on either axis, adding a second finger, or lifting
     * cancels the pending switch and shows currentBitmap.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_MASK strips the pointer index, so the POINTER_1 cases match a further finger
            // going down or up at any index.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_POINTER_1_DOWN:
                    cancelCompareDelay();
                    imageView.setImageBitmap(currentBitmap);
                    imageView.setViewTouchEvent(event);
                    break;
                case MotionEvent.ACTION_DOWN:
                    lastTouchPoint = new PointF(event.getX(),event.getY());
                    scheduleCompareDelay();
                    imageView.setViewTouchEvent(event);
                    break;
                case MotionEvent.ACTION_POINTER_1_UP:
                    imageView.setViewTouchEvent(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 1){
                        // A move under 20 px on both axes, for example 15 px by 5 px, is dropped
                        // without being forwarded, so small jitter neither cancels the compare nor
                        // reaches the image view.
                        if (Math.abs(event.getX() - lastTouchPoint.x) < 20 && Math.abs(event.getY() - lastTouchPoint.y) < 20){
                            break;
                        }
                        cancelCompareDelay();
                        imageView.setImageBitmap(currentBitmap);
                        imageView.setViewTouchEvent(event);
                    }else {
                        imageView.setViewTouchEvent(event);
                        imageView.setImageBitmap(currentBitmap);
                    }
                    break;
                // Lifting the last finger cancels a compare that has not fired yet and restores
                // the rendered image.
                case MotionEvent.ACTION_UP:
                    lastTouchPoint = null;
                    handler.removeCallbacks(hideCompareTask);
                    imageView.setImageBitmap(currentBitmap);
                    imageView.setViewTouchEvent(event);
                    break;

                default: {
                    imageView.setViewTouchEvent(event);
                }
            }
            return true;
        }
    };

    /**
     * Non-cancellable two-button dialog: the positive button opens ExternalLinkHelper.MARKET_LINK
     * and the negative button only dismisses.
     */
    private void showOnlineUpdateDialog() {
        ConfirmDialog dialog = new ConfirmDialog.ConfirmDialogBuilder(this)
                .setMessageColor(Color.GRAY).setButtonColor(getResources().getColor(R.color.crazycross_dialog_button)).setNegativeButton("", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ExternalLinkHelper.openLink(MCrazyCrossBeautyActivity.this, ExternalLinkHelper.MARKET_LINK);
                        dialog.dismiss();
                    }
                }).setMessage(R.string.online_update_alert).create();

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Opens the store page for this app's own package. markRated and the flag change on itemName
     * run only after startActivity returns, so a missing store app, which throws
     * ActivityNotFoundException, leaves the rated state unchanged; any other exception clears it.
     */
    private void showTryItDialog(final String itemName){
        RatingDialog.Builder builder = new RatingDialog.Builder(this);
        builder.setPositiveButton(getResources().getString(R.string.try_it_now), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                try{
                    String appPackageName = getPackageName();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));

                    PurchaseState.markRated();
                    detailScrollView.changeItemFlag(itemName, CrazyCrossDressDetailScrollView.FlagType.FiveFraction, false);

                }catch (ActivityNotFoundException anfe){
                    Crashlytics.logException(anfe);
                }
                catch(Exception ex){

                    Crashlytics.logException(ex);

                    PurchaseState.clearRated();
                }

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        builder.create().show();
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. The image fades in over one
     * second, then fades out over one second and is hidden; the flag blocks a second run
     * meanwhile. When DensityUtil.isChineseLocale() is false the image switches to the English
     * drawable, which stays set for later runs.
     */
    private void showNoNetworkTip(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!noNetworkShowing) {
                    noNetworkShowing = true;

                    noNetworkImage.setVisibility(View.VISIBLE);

                   if(!DensityUtil.isChineseLocale()){
                       noNetworkImage.setImageResource(R.drawable.gr_notnetwork_en);
                   }

                    AlphaAnimation anim2 = new AlphaAnimation(0.0f, 1.0f);
                    anim2.setDuration(1000);
                    anim2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            noNetworkImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            AlphaAnimation anim = new AlphaAnimation(1.0f,0.0f);
                            anim.setDuration(1000);
                            anim.setAnimationListener(new Animation.AnimationListener(){

                                @Override
                                public void onAnimationStart(Animation animation) {}

                                @Override
                                public void onAnimationRepeat(Animation animation) {}

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    noNetworkShowing = false;
                                    noNetworkImage.setVisibility(View.GONE);
                                }
                            });
                            noNetworkImage.startAnimation(anim);
                        }
                    });
                    noNetworkImage.startAnimation(anim2);
                }
            }
        });
    }

    private void onGroupSelected(final String groupId,final boolean keepScroll) {

        loadGroupItems(groupId,keepScroll);
    }

    /**
     * Shows the HUD, then queues the engine release behind any render still pending, and finishes
     * on the UI thread once the release has run.
     */
    private void cleanupAndFinish(){
        showLoading(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (faceEngine != null) faceEngine.release();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        finish();
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * The engine update and render run on the worker. The result is shown back on the UI thread.
     * The initial argument is not read.
     */
    private void renderMakeup(final boolean initial) {
        showLoading(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (faceEngine != null) {
                    ArrayList<MakeUpItem> list = getFilteredLooks();
                    // A newly chosen look reaches the engine through applyMakeup; slider changes
                    // in rerenderWithParams go through updateMakeup instead.
                    faceEngine.applyMakeup(list, softness, true, intensity);
                }
                // Each render starts from a fresh mutable ARGB_8888 copy of the original, so
                // effects never stack on a previously rendered bitmap. It is drawn here on the
                // worker, before the next queued update or release can reach the engine.
                final Bitmap rendered = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                faceEngine.renderTo(rendered);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        currentBitmap = rendered;
                        // 更新图片
                        imageView.setImageBitmap(currentBitmap);
                        // 关闭读取对话框
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * Queues a render with the current slider values, storing them in currentLook first, then
     * draws onto a fresh copy of originalBitmap just as renderMakeup does.
     */
    private void rerenderWithParams() {
        showLoading(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (faceEngine != null) {
                    if (currentLook != null){
                        currentLook.softness = softness;
                        currentLook.intensity = intensity;
                    }
                    ArrayList<MakeUpItem> list = getFilteredLooks();
                    faceEngine.updateMakeup(list, softness, true, intensity);
                }
                final Bitmap rendered = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                faceEngine.renderTo(rendered);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentBitmap = rendered;
                        imageView.setImageBitmap(currentBitmap);
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * Arms the hold-to-compare: after 100 ms, unless cancelled, the original photo is shown. The
     * handler was created on the UI thread together with the activity, so the runOnUiThread inside
     * runs its body immediately.
     */
    private void scheduleCompareDelay(){

        if (hideCompareTask == null){
            hideCompareTask = new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(originalBitmap);
                        }
                    });
                }
            };
        }
        handler.postDelayed(hideCompareTask,100);
    }

    private void cancelCompareDelay(){

        if (hideCompareTask != null){
            handler.removeCallbacks(hideCompareTask);
        }

    }

    /**
     * Returns a copy of the current look's items minus each part whose switch is off: enabled
     * gates eye shadow, liner, lash and brow, selected gates lipstick, visible gates blush and
     * locked gates foundation, and every other type stays. Walking from the end lets each removal
     * shrink the list without skipping an item.
     */
    private ArrayList<MakeUpItem> getFilteredLooks() {
        ArrayList<MakeUpItem> list = new ArrayList<MakeUpItem>();
        list.addAll(crazyCrossItems);
        // Drop the items whose part is switched off
        for (int i = list.size() - 1; i >= 0; i--) {
            MakeUpItem item = list.get(i);
            if (!filterFlags.enabled && (item.type == MakeUpType.EYE_SHADOW || item.type == MakeUpType.EYE_LINER || item.type == MakeUpType.EYELASH || item.type == MakeUpType.EYEBROW)) {
                list.remove(item);
            } else if (!filterFlags.selected && item.type == MakeUpType.LIPSTICK) {
                list.remove(item);
            } else if (!filterFlags.visible && item.type == MakeUpType.BLUSH) {
                list.remove(item);
            } else if (!filterFlags.locked && item.type == MakeUpType.FOUNDATION) {
                list.remove(item);
            }
        }
        return list;
    }

    /**
     * Parses the group id, turning any non-numeric string into -1, records it as selectedGroup,
     * and refills the detail strip when the directory has items for it. Example: "7" loads group
     * 7, while "abc" asks for group -1; if that returns null the strip keeps its old items but is
     * still added again.
     */
    public void loadGroupItems(String groupId,boolean keepScroll) {

        int intGroupId =0;

        try{
            intGroupId = Integer.parseInt(groupId);

        }catch(Exception ex){
            ex.printStackTrace();
            intGroupId = -1;
        }

        selectedGroup = groupId;

        ArrayList<CategoryItem> items = AppDirectory.getInstance().getGroupItems(intGroupId);
        if(items != null){
            detailScrollView.setGroupName(selectedGroup);
            detailScrollView.resetItemList(items,keepScroll);
        }

        groupScrollView.addNewItems(detailScrollView);
    }

    /**
     * Creates the HUD only when none is open; a null or empty message turns off its message flag,
     * and cancelling it runs hideLoading so the field is cleared.
     */
    private void showLoading(String message) {
        if (loadingDialog == null) {
            boolean hasMessage = message != null && message.length() > 0;
            // 显示加载框
            loadingDialog = ProgressHud.createProgressHud(this, message, true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    hideLoading();
                }
            }, hasMessage);
        }
    }

    /**
     * Nulling the field lets the next showLoading create a new HUD.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Times an engine benchmark on a 200 by 200 grey bitmap using this thread's CPU time,
     * including process and release, on at most 100 launches and only until one run qualifies. A
     * result under 200 ms stores isfastphone, which stops further checks, and every run increments
     * checkcount. Example: 150 ms sets the flag, while 250 ms on the 100th run leaves it false for
     * good.
     */
    private void checkFastPhone() {
        try {
            //加入检测机器是否够快，标记，然后在检测人脸的时候使用到
            SharedPreferences sfs = this.getSharedPreferences("setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sfs.edit();
            int checkCount = sfs.getInt("checkcount", 0);
            Boolean isfastphone = sfs.getBoolean("isfastphone", false);

            if (checkCount < 100 && !isfastphone) {
                Bitmap testBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(testBitmap);
                canvas.drawColor(Color.GRAY);

                BeautyEngine faceEngineTest = new BeautyEngine();

                faceEngineTest.init(getAssets(), testBitmap);
                faceEngineTest.setFastMode(true);

                long start = Debug.threadCpuTimeNanos();
                faceEngineTest.process(EngineConstants.BENCHMARK, null);
                faceEngineTest.release();
                long end = Debug.threadCpuTimeNanos();

                // Nanoseconds become whole milliseconds; the Flurry event then receives that value
                // divided by ten.
                long res = (end - start) / 1000000;
                Log.v(logTag, "res:" + res);

                Map<String, String> params = new HashMap<String, String>();
                params.put("res:", res / 10 + "");
                FlurryAgent.logEvent("CheckIsFastPhoto", params);

                if (res < 200) {
                    editor.putBoolean("isfastphone", true);
                    editor.apply();
                }

                checkCount++;
                editor.putInt("checkcount", checkCount);
                editor.apply();

            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            if (faceEngine != null) {
                faceEngine.setFastMode(false);
            }
        }
    }

    /**
     * Queues the first engine task: init with originalBitmap, fast mode from the stored benchmark
     * flag and, when at least one face is found, selection of face 0 and face analysis. The UI
     * step then either opens the no-face dialog and stores cameraTakeFaceTip, or restores the look
     * named in the intent.
     */
    private void detectFaces() {

        showLoading(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                faceEngine.init(getAssets(), originalBitmap);

                SharedPreferences sfs = getSharedPreferences("setting", Context.MODE_PRIVATE);

                Boolean isfastphone = sfs.getBoolean("isfastphone", false);
                faceEngine.setFastMode(isfastphone);

                // 获取人脸数量
                int faceCount = faceEngine.getFaceCount();

                Map<String, String> params = new HashMap<String, String>();
                params.put("facecount:", faceCount + "");
                FlurryAgent.logEvent("Facedetect", params);

                if (faceCount > 0) {
                    // With several faces, only the one at index 0 is analysed.
                    faceEngine.selectFace(0);
                    faceEngine.process(EngineConstants.FACE_ANALYSIS, null);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // 关闭读取对话框: closed first, so that a look applied below keeps its
                        // own loading indicator until it is drawn.
                        hideLoading();
                        if (faceEngine.getFaceCount() <= 0) {
                            showNotFaceDialog();
                            SharedPreferences sfs = getSharedPreferences("setting", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sfs.edit();
                            editor.putBoolean("cameraTakeFaceTip", true);
                            editor.apply();
                        } else {
                            restoreSavedLook();
                        }
                    }
                });
            }
        });

    }

    /**
     * Picks the intent's look again when hasLookInGroup finds its name in the parsed group. A null
     * name does nothing, and a non-numeric group string becomes -1, which matches only a group
     * with that id; in both cases no look is applied.
     */
    private void restoreSavedLook() {
        String lookGroupName = groupName;
        String lookName = crazyCrossName;

        int groupId = 0;
        try{
            groupId = Integer.parseInt(lookGroupName);
        }catch(Exception ex){
            ex.printStackTrace();
            groupId = -1;
        }

        if(lookName != null && hasLookInGroup(groupId,lookName)){
            selectedGroup = groupName;


            ArrayList<CategoryItem> items = AppDirectory.getInstance().getGroupItems(groupId);
            detailScrollView.setGroupName(selectedGroup);
            detailScrollView.setMakeUpWithName(items,lookName);
        }

    }

    /**
     * Searches only the first group whose id matches, comparing each item's getNameCn with the
     * name regardless of case; a name that appears only in a later group with the same id is not
     * found.
     */
    private boolean hasLookInGroup(int groupId, String lookName) {
        for (Category group : AppDirectory.getInstance().getGroups()) {
            if (group.getId() == groupId) {
                for (CategoryItem item : group.getItems()) {
                    if (item.getNameCn().compareToIgnoreCase(lookName) == 0) return true;
                }
                break;
            }
        }
        return false;
    }

    public Bitmap decodeBitmapFromUri(Uri selectedImage) {
        Bitmap loadedImage = null;

        // This sets the longest-side cap in pixels. A portrait screen gets 300 below 300 px of height
        // and 640 otherwise. Other orientations get 800 below 900 px, 960 below 1200 px and 1280 above
        // that. Example: a landscape screen 1920 px tall caps at 1280.
        int orientation = ScreenSize.getOrientation();
        int screenHight = ScreenSize.getScreenHeight();
        int preferSize;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            if (screenHight < 300) {
                preferSize = 300;
            } else if (screenHight < 600) {
                preferSize = 640;
            } else
                preferSize = 640;
        } else {
            if (screenHight < 900) {
                preferSize = 800;
            } else if (screenHight < 1200) {
                preferSize = 960;
            } else
                preferSize = 1280;

        }

        // Any error while reading the orientation, opening the streams or decoding becomes a null
        // return, which onCreate turns into finish.
        try {
            loadedImage = decodeScaledBitmap(selectedImage, preferSize);
        } catch (Exception e) {
            e.printStackTrace();
            loadedImage = null;
        }
        return loadedImage;
    }

    /**
     * maxNumOfPixels caps the longest side in pixels: it is passed to the decoder as both the
     * width and the height limit and is checked against max(width, height) below.
     */
    private Bitmap decodeScaledBitmap(Uri uri, int maxNumOfPixels)
            throws IOException {
        int orientation = -1;
        String scheme = uri.getScheme();
        // A file URI reads the EXIF tag, converted by ExifUtils.getRotation; a content URI asks
        // the provider for its orientation column; any other scheme gets no rotation. A URI with
        // no scheme throws here, and decodeBitmapFromUri turns that into null.
        if (scheme.equalsIgnoreCase("file")) {
            ExifInterface exif = new ExifInterface(uri.getPath());
            int exifOrientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            orientation = ExifUtils.getRotation(exifOrientation);
        } else if (scheme.equalsIgnoreCase("content")) {
            orientation = queryOrientation(this, uri);
        } else {
            orientation = -1;
        }

        InputStream is = getContentResolver().openInputStream(uri);
        InputStream is2 = getContentResolver().openInputStream(uri);

        Bitmap sampled = BitmapDecoder.decodeSampled(is, is2, maxNumOfPixels, maxNumOfPixels);
        // -1 means unknown and 0 means upright; any other value rotates the sample by that many
        // degrees.
        if (orientation != -1 && orientation != 0) {
            //补偿图片正向
            Matrix matrix = new Matrix();
            matrix.setRotate(orientation,
                    sampled.getWidth(),
                    sampled.getHeight());

            sampled = Bitmap.createBitmap(sampled, 0, 0, sampled.getWidth(), sampled.getHeight(), matrix, true);
        }
        int w = sampled.getWidth();
        int h = sampled.getHeight();

        // Scales down only when the longest side still exceeds the cap, keeping the aspect ratio.
        // Example: 1300 by 1000 with a cap of 960 has ratio 1.3, so w becomes 960 and h becomes
        // 738.
        if (sampled != null && Math.max(sampled.getWidth(), sampled.getHeight()) > maxNumOfPixels) {
            float ratioW = (float) sampled.getWidth() / sampled.getHeight();
            if (ratioW > 1) {
                w = w > maxNumOfPixels ? maxNumOfPixels : w;
                h = (int) (w / ratioW);
            } else {
                h = h > maxNumOfPixels ? maxNumOfPixels : h;
                w = (int) (h * ratioW);
            }
        }

        // Round width and height down to even values
        if (w % 2 != 0 || h % 2 != 0) {
            // Example: 799 by 533 under an 800 cap is not scaled but becomes 798 by 532.
            if (w % 2 != 0) {
                w--;
            }
            if (h % 2 != 0) {
                h--;
            }
        }

        // Filtered scaling to the final size; it runs even when neither dimension changed.
        return Bitmap.createScaledBitmap(sampled, w, h, true);

    }

    /**
     * Reads the single "orientation" column of the first row; no cursor or no rows give -1. The
     * finally block closes the cursor on every path, and exceptions from the query reach the
     * caller.
     */
    protected static int queryOrientation(Context context, Uri imageUri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(imageUri, new String[]{
                            "orientation"},
                    null,
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Adds the manual face fragment over content_frame under basicBeautyTag and onto the back
     * stack, with an exit animation only. commitAllowingStateLoss lets the commit run even after
     * the activity state is saved, in which case the change is lost on restore.
     */
    private void openFindFaceFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Fragment fragment = MNewFindFaceFragment.newInstance();
        ((MNewFindFaceFragment) fragment).setOnFindFaceListener(findFaceListener);

        ft.setCustomAnimations(0,R.anim.crazycross_findface_exit,0,R.anim.crazycross_findface_exit);
        ft.add(R.id.content_frame, fragment,basicBeautyTag);
        // 管理回收键返回
        ft.addToBackStack(null);

        // Commit the transaction
        ft.commitAllowingStateLoss();

    }

    /***
     * 检测人脸返回listerner
     */
    private MNewFindFaceFragment.OnFindFaceListener findFaceListener = new MNewFindFaceFragment.OnFindFaceListener(){

        // Pops the face fragment, passes the chosen rectangle's two corners to the engine on the
        // UI thread, then queues face analysis and, back on the UI thread, restores the intent's
        // look. When faceEngine is null, only the pop happens.
        @Override
        public void onFaceRectSelected(PointF startPointF, PointF endPointF) {

            FlurryAgent.logEvent("Manual_Find_Face_Save_Clicked");

            popFragmentOrFinish();
            if (faceEngine != null){
                FacePoint startFacePoint = new FacePoint();
                startFacePoint.setX(startPointF.x);
                startFacePoint.setY(startPointF.y);

                FacePoint endFacePoint = new FacePoint();
                endFacePoint.setX(endPointF.x);
                endFacePoint.setY(endPointF.y);

                faceEngine.setFacePoints(startFacePoint,endFacePoint);
                showLoading(null);

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        faceEngine.process(EngineConstants.FACE_ANALYSIS, null);
                        SharedPreferences sfs = getSharedPreferences("setting", Context.MODE_PRIVATE);
                        Boolean isfastphone = sfs.getBoolean("isfastphone", false);
                        // Fast mode is set after the analysis here, the reverse of the order used
                        // in detectFaces.
                        faceEngine.setFastMode(isfastphone);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                restoreSavedLook();
                            }
                        });
                    }
                });

            }

        }

        // Gives the fragment the bitmap currently on screen, which is the original photo until a
        // look renders.
        @Override
        public Bitmap getSourceBitmap() {
            return currentBitmap;
        }

        // Going back from the face fragment leaves the editor entirely, releasing the engine
        // first.
        @Override
        public void onBackClicked() {
            FlurryAgent.logEvent("Manual_Find_Face_Back_Clicked");
            cleanupAndFinish();
        }
    };

    /**
     * Pops the top back-stack entry and everything above it by id. An IllegalStateException from
     * popping after state is saved, or an empty stack, finishes the activity instead. The separate
     * transaction carries no operations.
     */
    public void popFragmentOrFinish(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0){

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            try{
                fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                ft.commitAllowingStateLoss();
            }catch(IllegalStateException e){
                finish();
            }
        }else{
            finish();
        }
    }

    /**
     * Returns the last fragment in the manager's list, or null when the list is null or empty.
     */
    private Fragment getTopFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null){
            List<Fragment> list = fragmentManager.getFragments();
            if (list != null && list.size() > 0){
                return list.get(list.size() - 1);
            }
        }
        return null;
    }

    private BitmapSource fineTuneListener = new BitmapSource() {
        @Override
        public BeautyEngine getOverlay() {
            return faceEngine;
        }

        @Override
        public Bitmap getBitmap() {
            return currentBitmap;
        }

        @Override
        public Bitmap getPreviewBitmap() {
            return null;
        }

        @Override
        public void setBitmap(Bitmap inBitmap) {
            logLookEvent("Fine-tune_Save_clicked");
            imageView.setImageBitmap(inBitmap);
            currentBitmap = inBitmap;
            popFragmentOrFinish();
        }

        @Override
        public int getType() {
            return 0;
        }

        @Override
        public void clear() {
            logLookEvent("Fine-tune_Back_Clikced");
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() == 1){

            }
            popFragmentOrFinish();

        }
    };

    /**
     * Builds a new watermarked bitmap from currentBitmap on each call and shows it in the sliding
     * preview; because the preview is a new bitmap, currentBitmap stays unmarked.
     */
    private void showConfirmPicture() {
        Animation tra = AnimationUtils.loadAnimation(this, R.anim.crazycross_preview_show);
        confirmPictureLayout.startAnimation(tra);
        confirmPictureLayout.setVisibility(View.VISIBLE);

        Bitmap watermarkImg = addWatermark(currentBitmap);

        confirmPictureView.setImageBitmap(watermarkImg);
    }

    /**
     * Draws the photo and then the watermark, scaled into its bottom-right corner 25 px from the
     * right and 30 px from the bottom, onto a new ARGB_8888 bitmap. The watermark is scaled by 3/4
     * and then by photo width/2668. Example: a 400 by 100 mark on a 1334 by 1000 photo becomes 300
     * by 75, then times 0.5 gives 150 by 37, drawn from (1159, 933) to (1309, 970).
     */
    private Bitmap addWatermark(Bitmap bmpFront){
        Resources res = getResources();
        Bitmap bmpBack ;
        // bmpBack holds the watermark and bmpFront the photo; DensityUtil.isChineseLocale() picks
        // which of the two watermark drawables is used.
        if(DensityUtil.isChineseLocale()){
            bmpBack = BitmapFactory.decodeResource(res, R.drawable.gr_wm_cn);
        }else{
            bmpBack = BitmapFactory.decodeResource(res, R.drawable.gr_wm);
        }

        // 背景图的宽、高
        int bgWidth = bmpFront.getWidth();
        int bgHeight = bmpFront.getHeight();

        int fgWidth = bmpBack.getWidth() * 3/4;
        int fgHeight = bmpBack.getHeight() * 3/4;



        // 计算获取到图片应该缩放的比例
        double multiplyW = (bgWidth / 2668.0);
        int newWidth = (int) (fgWidth * multiplyW);
        int desX = bgWidth - newWidth - 25;

        int newHeight = (int) (fgHeight * multiplyW);
        int desY = bgHeight - newHeight - 30;


        RectF desRect = new RectF();
        desRect.left = desX;
        desRect.top = desY;
        desRect.bottom = bgHeight - 30;
        desRect.right = newWidth + desX;

        Rect src = new Rect(0, 0, bmpBack.getWidth(), bmpBack.getHeight());

        if(desRect.left > bgWidth) {
            desRect.left = bgWidth - 1;
        }
        if(desRect.right > bgWidth) {
            desRect.right = bgWidth + 5;
        }
        if(desRect.top > bgHeight) {
            desRect.top = bgHeight - 1;
        }
        if(desRect.bottom > bgHeight) {
            desRect.bottom = bgHeight;
        }


        Bitmap newBitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bmpFront, 0, 0, null);

        canvas.drawBitmap(bmpBack, src, desRect, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);// 保存canvas的状态
        canvas.restore();
        return newBitmap;
    }


    /**
     * Logs the save, shows the HUD, then saves on a new thread rather than the engine executor.
     * With a caller URI, the unmarked currentBitmap is written as a JPEG at quality 100, result
     * code 1244 carries the success flag, and the activity finishes whether or not the write
     * worked. Otherwise a watermarked copy is saved through ImageSaver.
     */
    private void saveAndShare(){

        Map<String, String> params = new HashMap<String, String>();
        params.put("currentCrazyCrossName",currentLookName);
        logCrazyCrossEvent("CrazyCrossSavempshareBmp",params);


        showLoading(null);

        if (returnUri != null) {
            final Uri outputUri = Uri.parse(returnUri);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean success = false;

                    try {
                        ContentResolver cr = getContentResolver();
                        OutputStream outputStream = cr.openOutputStream(outputUri);
                        try {
                            // The stream is closed in the finally block even if compress throws; a
                            // failure to open or write reports success as false.
                            success = currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        } finally {
                            outputStream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        success = false;
                    }

                    Intent intent = new Intent();

                    intent.putExtra(MCrazyCrossBeautyActivity.EXTRA_SAVE_THREE_SUCCESS, success);
                    MCrazyCrossBeautyActivity.this.setResult(1244, intent);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            finish();
                        }
                    });

                }
            }).start();

        } else {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Watermarking and saving both run on this thread; a null file means the save
                    // failed, and only a toast follows, leaving the editor open.
                    final File file = ImageSaver.save(addWatermark(currentBitmap));


                    if (file == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MCrazyCrossBeautyActivity.this, R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
                                hideLoading();
                            }
                        });
                    } else {

                        // Registers the file with the gallery before either the share screen or
                        // the caller receives it.
                        ImageSaver.notifyGallery(file.getAbsolutePath(), MCrazyCrossBeautyActivity.this);

                        final Uri fileUri = Uri.fromFile(file);
                        final String absolutePath = file.getAbsolutePath();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (!absolutePath.equals("")) {
                                    // Without a return request, the share screen gets the file
                                    // path and the camera flag, and a save event is logged for
                                    // fromSource 10, 11 or 12. With a return request, the file URI
                                    // goes back as RESULT_OK and the editor finishes.
                                    if (!needReturnUri) {
                                        onShareReady();
                                        Intent intent = new Intent(MCrazyCrossBeautyActivity.this, NewPhotoShareActivity.class);
                                        intent.putExtra("image_file_path", absolutePath);
                                        intent.putExtra(NewPhotoShareActivity.EXTRA_SHARE_FROM, "share_from_selfactivity");
                                        intent.putExtra(ActivityCameraNew.EXTRA_FROM_CAMERA, fromCamera);
                                        MCrazyCrossBeautyActivity.this.startActivity(intent);
                                        MCrazyCrossBeautyActivity.this.overridePendingTransition(R.anim.crazycross_share_enter, 0);
                                        // 统计保存
                                        switch (fromSource) {
                                            case 10:
                                                // 从相机进入，来源相册，保存
                                                logLookEvent("PhotoSave_Camera_Library");
                                                break;
                                            case 11:
                                                // 从相机进入，保存
                                                logLookEvent("PhotoSave_Camera");
                                                break;
                                            case 12:
                                                // 从相册进入，保存
                                                logLookEvent("PhotoSave_Library");
                                                break;
                                        }
                                    } else {
                                        Intent intent = new Intent();
                                        intent.putExtra(EXTRA_RETURN_IMAGE_URI, fileUri.toString());
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }
                                hideLoading();
                            }
                        });
                    }
                }

            }).start();
        }


    }

    private void onShareReady() {

    }

    /**
     * Shows an undimmed dialog, cancellable by touching outside, with the not-found layout sized
     * to the screen width minus 200 px. OK opens the manual face fragment and Cancel finishes the
     * activity; both clear notFaceDialog.
     */
    protected void showNotFaceDialog() {
        notFaceDialog = new AlertDialog.Builder(this).create();
        notFaceDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        notFaceDialog.setCanceledOnTouchOutside(true);
        notFaceDialog.show();

        LayoutInflater inflater = LayoutInflater.from(MCrazyCrossBeautyActivity.this);
        View contents = inflater.inflate(R.layout.fotobeauty_not_find_face_dlg, null);

        int width = this.getResources().getDisplayMetrics().widthPixels;
        // The width is the screen width minus 200 px; the height matches the parent.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width - 200, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView tipContentTV = (TextView) contents.findViewById(R.id.tipcontent);
        // sourceType is assigned only the literals "camera" and "library", and equal literals are
        // one interned object in Java, so the reference comparison picks the camera tip exactly
        // when the camera branch ran.
        tipContentTV.setText(sourceType == "camera" ? getText(R.string.tip_defect_face_camera) : getText(R.string.tip_defect_face_library));

        Button okBtn = (Button) contents.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFindFaceFragment();
                if (notFaceDialog != null) {
                    notFaceDialog.dismiss();
                    notFaceDialog = null;
                }
            }
        });

        Button cancelBtn = (Button) contents.findViewById(R.id.btn_cancle);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (notFaceDialog != null) {
                    notFaceDialog.dismiss();
                    notFaceDialog = null;
                }
            }
        });

        notFaceDialog.setContentView(contents, params);
    }

    /**
     * Pause and resume only send page-tracking events; no editor state is saved or restored here.
     */
    @Override
    protected void onPause() {
        super.onPause();

        PageTracker.getInstance().trackEvent(InstaBeautyApplication.context, "监听事件", "百变大咖下一步页面", "onpause");

    }

    @Override
    protected void onResume() {
        super.onResume();

        PageTracker.getInstance().trackPage(InstaBeautyApplication.context, "百变大咖下一步页面");

        PageTracker.getInstance().trackEvent(InstaBeautyApplication.context, "监听事件", "百变大咖下一步页面", "onresume");

    }

    /**
     * Dismisses both dialogs, clears the shared bitmap cache and releases the directory on the UI
     * thread, then queues the engine release and shuts the executor down. Any task submitted after
     * the shutdown is rejected.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (notFaceDialog != null) {
            notFaceDialog.dismiss();
            notFaceDialog = null;
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        BitmapCacheManager.getInstance().clear();

        AppDirectory.getInstance().release();

        // The engine is released after any queued task, then the worker thread ends.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (faceEngine != null) faceEngine.release();
            }
        });
        executor.shutdown();
    }


    /**
     * Handles every key code the same way, with no test on keyCode. An open no-face dialog
     * finishes the activity and returns false; a visible preview is hidden and the key is
     * consumed; otherwise the top fragment, identified by its view's string tag, gets the key
     * first. The adjust fragment then returns false, while the find-face fragment falls through to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.v(logTag, "HOME has been pressed yet");

        Fragment topFrag = getTopFragment();

        if (notFaceDialog != null){
            finish();
            notFaceDialog.dismiss();
            notFaceDialog = null;
            System.out.println("HOME has been pressed yet1");
            return false;
        }

        if (confirmPictureLayout.getVisibility() == View.VISIBLE) {
            Animation tra = AnimationUtils.loadAnimation(MCrazyCrossBeautyActivity.this, R.anim.crazycross_preview_hide);
            confirmPictureLayout.startAnimation(tra);
            confirmPictureLayout.setVisibility(View.GONE);
            return true;
        }


        if (topFrag == null){
            return super.onKeyDown(keyCode, event);
        }else {
            if (topFrag.getView() != null && topFrag.getView().getTag() != null){
                String tagType = (String)topFrag.getView().getTag();
                if (tagType.compareToIgnoreCase("MNewFindFaceFragment")==0) {
                    ((MNewFindFaceFragment) topFrag).onKeyDown(keyCode, event);
                }
                if (tagType.compareToIgnoreCase("MakeUpAdjustDetailFragment")==0){
                    ((MakeUpAdjustDetailFragment) topFrag).onKeyDown(keyCode, event);
                    return false;
                }
            }
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Prefixes the event name with Crazycross_ and sends the caller's parameters unchanged.
     */
    private void logCrazyCrossEvent(String eventName,Map<String, String> params) {
        FlurryAgent.logEvent("Crazycross_" + eventName,params);
    }

    /**
     * Uses the same prefix and attaches currentLookName as currentLook, which is empty before any
     * look loads.
     */
    private void logLookEvent(String eventName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("currentLook", currentLookName);
        FlurryAgent.logEvent("Crazycross_" + eventName,params);
    }
}
