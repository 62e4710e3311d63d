/*
 * Shows one photo with a face-dressing look applied and lets the user pick other looks from a
 * horizontal strip of category items, preview the result with a watermark, and then save, share or
 * return it. onCreate reads the image named by the intent extras and decodes and orients it.
 * detectFaces then runs the engine on a single-thread executor; when a face is found,
 * scrollToSelectedItem selects the item named by the intent and applyCrossDress renders it.
 * Otherwise a dialog offers manual face marking through a fragment whose listener rejoins the same
 * path. Engine work is queued on backgroundExecutor, so it runs in submission order, and each
 * result is posted back with runOnUiThread; originalBitmap keeps the decoded source while
 * currentBitmap is what the views, preview and save read.
 */
package com.brinedor.beautyui.secnewui.makeup.Dizzy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.beautyui.NewTouchImageView;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.beautyui.newui.MNewFindFaceFragment;
import com.brinedor.beautyui.secnewui.makeup.MakeUpAdjustDetailFragment;
import com.brinedor.beautyui.secnewui.makeup.MakeUpCrazyCrossDress.CrazyCrossThemeDetailItemView;
import com.brinedor.comlib.util.ImageCache;
import com.brinedor.fotobeauty.FullscreenActivity;
import com.brinedor.fotobeauty.NewPhotoShareActivity;
import com.instabeauty.application.InstaBeautyApplication;

import io.monsterx.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BeautyEngine;
import unnamed.BitmapCacheManager;
import unnamed.BitmapDecoder;
import unnamed.AppDirectory;
import unnamed.CategoryItem;
import unnamed.ConfirmDialog;
import unnamed.CrossDressParams;
import unnamed.DensityUtil;
import unnamed.DetailImageWorker;
import unnamed.EngineConstants;
import unnamed.ExifUtils;
import unnamed.ExternalLinkHelper;
import unnamed.FacePoint;
import unnamed.ImageSaver;
import unnamed.ProgressHud;
import unnamed.PageTracker;
import unnamed.PurchaseState;
import unnamed.RatingDialog;
import unnamed.ScreenSize;

/**
 * Everything here lives in one activity, and its state is shared between the UI thread, the single
 * executor thread, the scroll timer thread and the two save threads.
 */
public class CrazyCrossDressDizzyActivity extends FullscreenActivity {
    private RelativeLayout confirmImageButton;
    private FrameLayout confirmPictureContainer;
    private NewTouchImageView confirmPictureView;
    private ImageView nextButton;
    private NewTouchImageView touchImageView;
    private NewTouchImageView animationImageView;
    private FrameLayout undoContainer;
    private LinearLayout itemContainer;
    private HorizontalScrollView itemScrollView;
    /**
     * The highlighted strip item, or null. The click handler compares it by identity with the
     * tapped view, so tapping the current look again does nothing.
     */
    private CrazyCrossThemeDetailItemView selectedItemView;
    private FrameLayout waitingContainer;
    private FrameLayout imageAreaContainer;

    /**
     * Non-null while a progress HUD is up. showLoading does nothing if one already exists, so
     * overlapping calls share one HUD and the first dismissLoading closes it.
     */
    private ProgressHud loadingDialog;

    private final String basicBeautyTag = "basicbeauty";
    private final String mainFragmentTag = "mainfrag";
    /**
     * Created in onCreate only after a source bitmap is loaded. Executor tasks and the find-face
     * listener check it for null before use; detectFaces does not, so it must run after creation.
     */
    private BeautyEngine faceProcessor;
    private boolean fromCamera = false;
    /**
     * Set to "camera" only when the source-type extra is 1, and "library" otherwise;
     * showNoFaceDialog uses it to choose the tip text.
     */
    private String sourceType;

    public static String sourceFromWhereKey = "sorce_from_where";
    public static String selectedImageUriKey = "FotoBeautyActivity_SelectedImageUri";
    public static String needReturnUriKey = "FotoBeautyActivity_NeedReturnUri";
    public static String returnImageUriKey = "FotoBeautyActivity_ReturnImageUri";
    public static String presetFilterSelectKey = "preset_filter_select";
    public static String presetSoftSelectKey = "preset_soft_select";
    public static String useForFlurryKey = "use_for_flurry";
    public static String saveThreeSuccessKey = "save_three_success";
    public static String cameraThreeUriKey = "activitycamera_threeuri";

    /**
     * Becomes true when the needReturnUriKey extra is present with any value, and is read only in
     * the default source branch. When true, a successful save hands the file URI back as the
     * result instead of opening the share screen.
     */
    private boolean needReturnUri = false;
    /**
     * Read from cameraThreeUriKey. When it is non-null, saveImage writes the unwatermarked image
     * straight to this URI and finishes instead of saving to the gallery.
     */
    private String returnUri;
    private DetailImageWorker imageLoader;
    private ExecutorService backgroundExecutor;
    private Bitmap originalBitmap;
    private Bitmap currentBitmap;
    private String selectUri;
    private String selectedCrossName;
    private String selectedGroupName;
    /**
     * Read from useForFlurryKey with default 0. After a gallery save, values 10, 11 and 12 each
     * log a different analytics event; any other value logs none.
     */
    private int fromMode;

    public CrazyCrossDressDizzyActivity() {
        // A single worker thread runs face detection, look application and engine release one at a
        // time, in the order they are submitted.
        backgroundExecutor = Executors.newSingleThreadExecutor();
        faceProcessor = null;
    }

    /**
     * Builds the loader on the first call, with a disk cache that stores PNG and a memory cache
     * sized at 20 percent. Later calls return the same instance, and createItemView then reads the
     * field directly.
     */
    private DetailImageWorker getImageLoader() {
        if (imageLoader == null) {
            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, ImageCache.CACHE_DIR);
            cacheParams.diskCacheEnabled = true;
            cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
            cacheParams.setMemCacheSizePercent(0.2f);
            imageLoader = new DetailImageWorker(this, 320);
            imageLoader.addImageCache(getSupportFragmentManager(), cacheParams);
        }
        return imageLoader;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crazycross_dizzy);

        confirmImageButton = (RelativeLayout) findViewById(com.facetune.face.tune.R.id.confirmimagebutton);
        confirmImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showConfirmPicture();
            }
        });

        confirmPictureContainer = (FrameLayout) findViewById(com.facetune.face.tune.R.id.confirmPicture);
        confirmPictureView = (NewTouchImageView) findViewById(com.facetune.face.tune.R.id.confirmPicture_imageview_touch);
        nextButton = (ImageView) findViewById(com.facetune.face.tune.R.id.btnnext);

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                saveWithPermission();

            }
        });

        // Hides the watermarked preview with the same hide animation that the key handler uses
        // while the preview is visible.
        undoContainer = (FrameLayout) findViewById(com.facetune.face.tune.R.id.iv_undo);

        undoContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Animation anim = AnimationUtils.loadAnimation(CrazyCrossDressDizzyActivity.this, R.anim.crazycross_preview_hide);
                confirmPictureContainer.startAnimation(anim);
                confirmPictureContainer.setVisibility(View.GONE);
            }
        });

        itemContainer = (LinearLayout) findViewById(com.facetune.face.tune.R.id.crazycrossdizzy);
        imageAreaContainer = (FrameLayout) findViewById(com.facetune.face.tune.R.id.ly_imgae_area);
        itemScrollView = (HorizontalScrollView) findViewById(com.facetune.face.tune.R.id.dizzyItemScroll);

        touchImageView = (NewTouchImageView) findViewById(com.facetune.face.tune.R.id.imageview_touch);
        animationImageView = (NewTouchImageView) findViewById(com.facetune.face.tune.R.id.imageview_annimation);
        waitingContainer = (FrameLayout) findViewById(com.facetune.face.tune.R.id.waittingcontainer);
        // Returning true consumes every touch, so views underneath get none while this container
        // is shown.
        waitingContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        // All setup, including loading the image and starting detection, happens only while no
        // source bitmap is held.
        if (originalBitmap == null) {
            Bundle bundle = getIntent().getExtras();
            String action = getIntent().getAction();
            String type = getIntent().getType();

            selectUri = getIntent().getStringExtra("selectUri");
            selectedCrossName = getIntent().getStringExtra("selectCrazyCrossName");
            selectedGroupName = getIntent().getStringExtra("selectCrazyCrossGroupName");
            // If the group name is null or not a whole number, parseInt throws, the empty catch
            // swallows it, and this default group id is used.
            int groupId = 999990;

            try {
                groupId = Integer.parseInt(selectedGroupName);
            } catch (Exception e) {
            }

            // With no extras at all there is nothing to load, so the activity finishes before
            // touching the strip or the engine.
            if (bundle == null) {
                finish();
                return;
            } else {
                // The strip is filled before the image loads, so the item views already exist when
                // detection later calls scrollToSelectedItem.
                populateItems(AppDirectory.getInstance().getCategories(groupId));

                returnUri = bundle.getString(cameraThreeUriKey);
                fromCamera = bundle.getBoolean(ActivityCameraNew.EXTRA_FROM_CAMERA);
                fromMode = bundle.getInt(useForFlurryKey, 0);

                // The source type chooses the decoder. Type 1 uses loadBitmap on the "selectUri"
                // extra, which turns and mirrors the image; type 2 uses loadScaledBitmap on
                // selectedImageUriKey; any other value takes the library path, which also accepts
                // a shared image.
                int sorceType = bundle.getInt(sourceFromWhereKey, 0);
                if (sorceType == 1) {
                    sourceType = "camera";
                    originalBitmap = loadBitmap(Uri.parse(selectUri));
                } else if (sorceType == 2) {
                    sourceType = "library";
                    originalBitmap = loadScaledBitmap(Uri.parse(bundle.getString(selectedImageUriKey)));
                } else {
                    sourceType = "library";
                    String selectedImageUriStr = bundle.getString(selectedImageUriKey);

                    String needReturnUriStr = bundle.getString(needReturnUriKey);
                    if (needReturnUriStr != null) {
                        needReturnUri = true;
                    }

                    // For an ACTION_SEND intent whose MIME type starts with image/, the
                    // EXTRA_STREAM URI replaces selectedImageUriKey. If that stream extra is
                    // missing, the activity finishes.
                    if (Intent.ACTION_SEND.equals(action) && type != null) {
                        if (type.startsWith("image/")) {
                            Uri imageUri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                            if (imageUri == null) {
                                finish();
                                return;
                            } else {
                                selectedImageUriStr = imageUri.toString();
                            }
                        }
                    }

                    // Both a missing URI and a failed decode end the activity here, so
                    // originalBitmap is never left null on this path.
                    if (selectedImageUriStr == null) {
                        finish();
                        return;
                    } else {
                        Bitmap bitmap = loadScaledBitmap(Uri.parse(selectedImageUriStr));
                        if (bitmap == null) {
                            finish();
                            return;
                        } else {
                            originalBitmap = bitmap;
                        }

                    }
                }

                // The type 1 and type 2 branches do not check their decode result, so a null from
                // loadBitmap or loadScaledBitmap is caught here and ends the activity.
                if (originalBitmap != null) {
                    currentBitmap = originalBitmap;
                    touchImageView.setImageBitmap(originalBitmap);
                    animationImageView.setImageBitmap(originalBitmap);
                    // The engine is created before detectFaces queues its init call, so the first
                    // executor task always finds a non-null engine.
                    faceProcessor = new BeautyEngine();
                    detectFaces();
                } else {
                    finish();
                    return;
                }

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.getInstance().trackPage(InstaBeautyApplication.appContext, "百变大咖dizzy下一步页面");
        PageTracker.getInstance().trackEvent(InstaBeautyApplication.appContext, "监听事件", "百变大咖dizzy下一步页面", "onresume");
    }

    /**
     * Decodes the image sampled to fit within 1280 by 1280, rotates it by -90 degrees, then
     * mirrors it left to right with postScale(-1, 1). createBitmap places the mapped result at the
     * origin, so width and height swap: a 1280x960 decode becomes 960x1280. Any exception,
     * including a failed decode, is printed and null is returned, which onCreate treats as a
     * reason to finish.
     */
    public Bitmap loadBitmap(Uri sourceUri) {
        Bitmap rst = null;
        try {
            // decodeSampled receives two separately opened streams over the same URI, because each
            // stream can be read only once.
            Bitmap src = BitmapDecoder.decodeSampled(getContentResolver().openInputStream(sourceUri), getContentResolver().openInputStream(sourceUri), 1280, 1280);
            Matrix m = new Matrix();
            m.setRotate(-90, src.getWidth(), src.getHeight());

            m.postScale(-1, 1);
            rst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }

    /**
     * Below Android M, saving starts at once. From M on, the call saves if WRITE_EXTERNAL_STORAGE
     * is already granted; otherwise it requests the permission with code 253 and returns false,
     * and the save continues in onRequestPermissionsResult. If anything throws, the image is saved
     * anyway and false is returned.
     */
    private boolean saveWithPermission() {
        boolean rst = true;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                saveImage();
            } else {
                // marshmallow
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            253
                    );
                    rst = false;
                } else {
                    saveImage();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            saveImage();
            rst = false;
        }
        return rst;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 253 is handled. A grant starts the save; a denial, or an empty result
        // array from a cancelled request, only shows a toast.
        switch (requestCode) {
            case 253: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImage();
                } else {
                    Toast.makeText(this, "Permission denied!!", Toast.LENGTH_SHORT).show();
                }

                return;
            }

        }

    }

    private void saveImage() {
        // Logs the look id from the last mapIndexToCrossDressId call, which is still 0 if no look
        // has been applied.
        Map<String, String> crossDressParams = new HashMap<>();
        crossDressParams.put("currentCrazyCrossName", crossDressId + "");
        logFlurryEvent("CrazyCrossSavempshareBmp", crossDressParams);

        // The HUD shown here is dismissed in each branch's UI-thread runnable: after returning the
        // result, after a failed save, or after a successful save.
        showLoading(null);

        // Writes to the caller's URI on a separate new thread, not on the engine executor. The
        // JPEG is written at quality 100 without a watermark, and the success flag goes back with
        // result code 1244. If opening or compressing fails, the flag is false, but the activity
        // still sets the result and finishes.
        if (returnUri != null) {
            final Uri destUri = Uri.parse(returnUri);
            (new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean rst = true;
                    try {
                        OutputStream stream = getContentResolver().openOutputStream(destUri);
                        try {
                            rst = currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        } finally {
                            stream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        rst = false;
                    }
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(saveThreeSuccessKey, rst);
                    setResult(1244, returnIntent);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dismissLoading();
                            finish();
                        }
                    });

                }
            })).start();
        } else {
            (new Thread(new Runnable() {

                @Override
                public void run() {
                    // On a gallery save the watermark is added first, so the stored file matches
                    // the preview from showConfirmPicture. A null file means the save failed: a
                    // toast is shown, the HUD is removed, and the activity stays open so the user
                    // can retry.
                    File saveFile = ImageSaver.save(CrazyCrossDressDizzyActivity.this.addWatermark(currentBitmap));
                    if (saveFile == null) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(CrazyCrossDressDizzyActivity.this, com.facetune.face.tune.R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
                                dismissLoading();
                            }
                        });
                    } else {
                        // Tells the gallery about the new file so that it shows up in media
                        // listings.
                        ImageSaver.notifyGallery(saveFile.getAbsolutePath(), CrazyCrossDressDizzyActivity.this);
                        final Uri saveUri = Uri.fromFile(saveFile);
                        final String filepath = saveFile.getAbsolutePath();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Depending on needReturnUri, the success path either opens the
                                // share screen with the file path and camera flag, or returns the
                                // file URI with RESULT_OK and finishes.
                                if (!filepath.equals("")) {
                                    if (!needReturnUri) {
                                        Intent shareIntent = new Intent(CrazyCrossDressDizzyActivity.this, NewPhotoShareActivity.class);
                                        shareIntent.putExtra("image_file_path", filepath);
                                        shareIntent.putExtra(NewPhotoShareActivity.EXTRA_SHARE_FROM, "share_from_selfactivity");
                                        shareIntent.putExtra(ActivityCameraNew.EXTRA_FROM_CAMERA, fromCamera);
                                        startActivity(shareIntent);
                                        overridePendingTransition(R.anim.crazycross_share_enter, 0);

                                        // Values 10, 11 and 12 log different save events, each
                                        // carrying the current look id.
                                        switch (fromMode) {
                                            case 10:
                                                logCrossDressEvent("PhotoSave_Camera_Library");
                                                break;

                                            case 11:
                                                logCrossDressEvent("PhotoSave_Camera");
                                                break;

                                            case 12:
                                                logCrossDressEvent("PhotoSave_Library");
                                                break;

                                            default:
                                                break;
                                        }

                                    } else {
                                        Intent returnIntent = new Intent();
                                        returnIntent.putExtra(returnImageUriKey, saveUri.toString());
                                        setResult(Activity.RESULT_OK, returnIntent);
                                        finish();
                                    }
                                }

                                dismissLoading();
                            }
                        });

                    }
                }
            })).start();

        }
    }

    /**
     * Each call builds a new watermarked copy of currentBitmap for the preview, so the preview
     * always matches the last rendered look.
     */
    private void showConfirmPicture() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.crazycross_preview_show);
        confirmPictureContainer.startAnimation(anim);
        confirmPictureContainer.setVisibility(View.VISIBLE);

        final Bitmap bmp = addWatermark(currentBitmap);
        confirmPictureView.setImageBitmap(bmp);
    }

    /**
     * Draws the source into a new ARGB_8888 bitmap of the same size, leaving the source untouched.
     * The locale chooses which watermark is drawn in the bottom-right corner, scaled to three
     * quarters and then by width divided by 2668. For example, a 400x100 mark on a 1334x1000 photo
     * becomes 300x75, then 150x37 after truncation. Its rectangle is left 1159, top 933, right
     * 1309, bottom 970, which leaves 25 pixels on the right and 30 at the bottom.
     */
    private Bitmap addWatermark(Bitmap bitmap) {
        Resources res = this.getResources();
        Bitmap mark;

        if (DensityUtil.isChineseLocale()) {
            mark = BitmapFactory.decodeResource(res, com.facetune.face.tune.R.drawable.gr_wm_cn);
        } else {
            mark = BitmapFactory.decodeResource(res, com.facetune.face.tune.R.drawable.gr_wm);
        }

        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        int markWidth = mark.getWidth() * 3 / 4;
        int markHeight = mark.getHeight() * 3 / 4;

        double scale = bmpWidth / 2668.0;
        markWidth = (int) (markWidth * scale);
        markHeight = (int) (markHeight * scale);

        int margin = 25;
        int left = bmpWidth - markWidth - margin;
        int bottom = 30;

        RectF rectF = new RectF();
        rectF.left = left;
        rectF.top = bmpHeight - markHeight - bottom;
        rectF.bottom = bmpHeight - bottom;
        rectF.right = left + markWidth;
        // The source rectangle covers the whole mark, so drawBitmap stretches the full watermark
        // into rectF.
        Rect imageRect = new Rect(0, 0, mark.getWidth(), mark.getHeight());

        if (rectF.left > bmpWidth) {
            rectF.left = bmpWidth - 1;
        }
        if (rectF.right > bmpWidth) {
            rectF.right = bmpWidth;
        }
        if (rectF.top > bmpHeight) {
            rectF.top = bmpHeight - 1;
        }
        if (rectF.bottom > bmpHeight) {
            rectF.bottom = bmpHeight;
        }
        Bitmap bmpRet = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpRet);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawBitmap(mark, imageRect, rectF, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return bmpRet;
    }

    /**
     * Logs the back tap with the current look id, then releases the engine behind any queued work
     * before finishing.
     */
    public void backBtnClicked(View v) {
        logCrossDressEvent("CrazyCrossDizzy_Back_Clicked");
        releaseAndFinish();
    }

    /**
     * Runs on the scrollTimer thread and posts the scroll to the UI thread. It reads the
     * scrollOffset field when it runs, so it uses the value that scrollToSelectedItem stored just
     * before scheduling it.
     */
    class ScrollTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    itemScrollView.smoothScrollBy(scrollOffset, 0);
                }
            });
        }
    }

    /**
     * Shows the HUD, then renders on the executor. The item id is mapped to an engine id, the
     * parameters are set, and a fresh mutable copy of originalBitmap becomes both currentBitmap
     * and the engine's source, in that order. On the UI thread the overlay view fades the new
     * bitmap in over 300 ms, and the main view receives it when the fade ends. If the engine is
     * null, the UI part still runs with the current bitmap.
     */
    private void applyCrossDress(final int crossDressIndex, final boolean animate) {
        showLoading(null);
        backgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (faceProcessor != null) {
                    int crossDressId = CrazyCrossDressDizzyActivity.this.mapIndexToCrossDressId(crossDressIndex);
                    CrossDressParams crossDressParams = new CrossDressParams();
                    crossDressParams.setCrossDressId(crossDressId);
                    faceProcessor.applyCrossDress(crossDressParams);
                    // Copying from originalBitmap each time means a new look starts from the
                    // decoded source, not from the previous look's result.
                    currentBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    faceProcessor.setSourceBitmap(currentBitmap);
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        CrazyCrossDressDizzyActivity.this.animationImageView.setVisibility(View.VISIBLE);
                        CrazyCrossDressDizzyActivity.this.animationImageView.setImageBitmap(currentBitmap);

                        AlphaAnimation animation = new AlphaAnimation(0, 1);
                        animation.setDuration(300);
                        animation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Hiding the overlay and moving the bitmap to the main view only
                                // after the fade keeps the old image visible underneath while the
                                // new one appears.
                                CrazyCrossDressDizzyActivity.this.animationImageView.setVisibility(View.INVISIBLE);
                                CrazyCrossDressDizzyActivity.this.touchImageView.setImageBitmap(currentBitmap);
                            }
                        });
                        CrazyCrossDressDizzyActivity.this.animationImageView.startAnimation(animation);
                        onCrossDressApplied();
                        dismissLoading();
                    }
                });

            }
        });
    }

    private void onCrossDressApplied() {
    }

    /**
     * The engine id of the look applied last. It is written on the executor thread and read by the
     * logging helpers on the UI thread.
     */
    private int crossDressId;
    /**
     * The pixel distance ScrollTask scrolls the strip, as computed by scrollToSelectedItem.
     */
    private int scrollOffset;
    // One timer thread serves every delayed scroll; it is cancelled in onDestroy.
    private final Timer scrollTimer = new Timer();

    /**
     * Maps an item id to an engine look id and also stores it in crossDressId. Ids 2 and 3 keep
     * their value; 4, 5, 6, 7 and 8 become 7, 8, 9, 11 and 13; every other id, including 0 and 1,
     * becomes 0. For example, tapping an item whose id is 6 renders engine look 9.
     */
    private int mapIndexToCrossDressId(int crossDressIndex) {
        int crossDressId = 0;
        switch (crossDressIndex) {
            case 2:
                crossDressId = 2;
                break;
            case 3:
                crossDressId = 3;
                break;
            case 4:
                crossDressId = 7;
                break;
            case 5:
                crossDressId = 8;
                break;
            case 6:
                crossDressId = 9;
                break;
            case 7:
                crossDressId = 11;
                break;
            case 8:
                crossDressId = 13;
                break;

            default:
                break;

        }

        this.crossDressId = crossDressId;
        return crossDressId;
    }

    /**
     * The release is queued behind any running or pending engine task, so it never frees the
     * engine in the middle of a render. The finish is then posted to the UI thread.
     */
    private void releaseAndFinish() {
        showLoading(null);
        backgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (faceProcessor != null) {
                    faceProcessor.release();
                }

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                        dismissLoading();
                    }
                });

            }
        });
    }

    /**
     * If fragments are on the back stack, this removes the newest entry and everything above it at
     * once. The separate transaction commits nothing. If popping throws IllegalStateException, as
     * it does once state has been saved, or the stack is empty, the activity finishes.
     */
    public void popFragmentOrFinish() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            try {
                fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Queues detection on the executor: the engine is initialised with the app assets and the
     * original bitmap, then told whether this is a fast phone, with the "isfastphone" setting
     * defaulting to false. The faces are counted and the count is logged; if any face is found,
     * face 0 is processed in the default mode. Back on the UI thread, no faces leads to the
     * manual-marking dialog, and otherwise the look named by the intent is selected.
     */
    private void detectFaces() {
        showLoading(null);
        backgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // init runs as the first executor task, so it finishes before any look applied
                // later, because they share the same single thread.
                faceProcessor.init(getAssets(), originalBitmap);
                SharedPreferences settings = getSharedPreferences("setting", Activity.MODE_PRIVATE);
                boolean isFastPhone = settings.getBoolean("isfastphone", false);
                faceProcessor.setFastPhone(isFastPhone);
                int faceCount = faceProcessor.countFaces();

                Map<String, String> myUserDict = new HashMap();
                myUserDict.put("facecount:", "" + faceCount);
                FlurryAgent.logEvent("Facedetect", myUserDict);

                if (faceCount > 0) {
                    faceProcessor.setFaceIndex(0);
                    faceProcessor.process(EngineConstants.DEFAULT_MODE, null);
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Dismissed first, so that a look applied below keeps its own loading
                        // indicator until it is done.
                        dismissLoading();
                        // The count is read again on the UI thread. It is the same engine object,
                        // but the call now runs outside the executor.
                        if (faceProcessor.countFaces() <= 0) {
                            showNoFaceDialog();
                            SharedPreferences settings = getSharedPreferences("setting",
                                    Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            // Records that a no-face tip was shown; apply writes it in the
                            // background without blocking the UI thread.
                            editor.putBoolean("cameraTakeFaceTip", true);
                            editor.apply();
                        } else {
                            scrollToSelectedItem();
                        }

                    }
                });
            }
        });
    }

    /**
     * Walks the strip in child order, adding 83 dp for each item before the one whose Chinese name
     * matches selectedCrossName, ignoring case. selectedCrossName must not be null here. The match
     * is selected and rendered, and the strip scrolls by the total: a match at the third child
     * scrolls 166 dp. With no match, no look is applied and nothing scrolls.
     */
    private void scrollToSelectedItem() {
        boolean isDefaultMakeUp = true;
        int scrollDistancePx = DensityUtil.dip2px(this, 83);
        int scrollOffset = 0;
        if (itemContainer != null && itemContainer.getChildCount() > 0) {
            int count = itemContainer.getChildCount();
            for (int i = 0; i < count; ++i) {
                View view = itemContainer.getChildAt(i);
                CategoryItem item = (CategoryItem) view.getTag();
                if (selectedCrossName.compareToIgnoreCase(item.getNameCn()) == 0) {
                    isDefaultMakeUp = false;
                    if (selectedItemView != null) {
                        selectedItemView.setSelected(false);
                    }

                    selectedItemView = (CrazyCrossThemeDetailItemView) view;
                    selectedItemView.setSelected(true);

                    // The item id passes straight to applyCrossDress, which maps it through
                    // mapIndexToCrossDressId.
                    applyCrossDress(item.getId(), true);
                    break;
                }

                scrollOffset += scrollDistancePx;

            }
        }

        if (isDefaultMakeUp) {
            scrollOffset = 0;
        } else {
            this.scrollOffset = scrollOffset;
            // The scroll runs once on the timer thread after 50 ms and is then posted to the UI
            // thread by ScrollTask.
            scrollTimer.schedule(new ScrollTask(), 50);
        }
    }

    /**
     * Removes every strip view and builds one new view per list entry, in list order. Null entries
     * are skipped, so a child index can be lower than its list index.
     */
    private void populateItems(ArrayList<CategoryItem> items) {
        itemContainer.removeAllViews();

        if (selectedItemView != null) {
            selectedItemView.setSelected(true);
        }

        // Each label is the item's Chinese name, the same whether the device counts as a phone or
        // a tablet.
        for (int i = 0; i < items.size(); i++) {
            CategoryItem item = items.get(i);
            if (item != null) {
                String strLabel = item.getNameCn();
                if (DensityUtil.isPhone()) {
                    strLabel = item.getNameCn();
                } else if (DensityUtil.isTablet()) {
                    strLabel = item.getNameCn();
                }

                createItemView(strLabel, item);
            }

        }
    }

    /**
     * Builds one strip item with its label and icon, and tags it with its CategoryItem;
     * scrollToSelectedItem and the click handler read that tag. The badges follow the rule in the
     * comment below. The "new" state is read from the "seting" preferences under the item's
     * Chinese name and defaults to true, so an item stays new until it is first applied.
     */
    public View createItemView(String label, Object tag) {
        CrazyCrossThemeDetailItemView view = new CrazyCrossThemeDetailItemView(this, null);
        CategoryItem categoryItem = (CategoryItem) tag;
        ImageView imageView = view.getIconImage();

        view.setText(label);
        view.setDownloadFlag(View.GONE);

        String version = categoryItem.getVersion();
        // Items that need a newer app version show an update badge and open the update dialog when
        // tapped; an item naming no version needs none. Only items that are up to date can show
        // the gated badge or the new badge.
        if (version != null && DensityUtil.compareVersion(DensityUtil.getAppVersion(InstaBeautyApplication.appContext), version) < 0) {
            view.setNeedupdate(true);
            view.setNeedFiveFraction(false);
            view.setNeedNewFlag(false);
        } else {
            view.setNeedupdate(false);
            boolean isNeedBuy = categoryItem.isNeedReviewing();
            boolean isPurchased = PurchaseState.isPurchased();

            if (isNeedBuy && !isPurchased) {
                view.setNeedFiveFraction(true);
                view.setNeedNewFlag(false);
            } else {
                view.setNeedFiveFraction(false);
                SharedPreferences sp = InstaBeautyApplication.appContext.getSharedPreferences("seting", Activity.MODE_PRIVATE);
                boolean isNew = sp.getBoolean((categoryItem.getNameCn()), true);
                if (isNew) {
                    view.setNeedNewFlag(true);
                } else {
                    view.setNeedNewFlag(false);
                }
            }
        }

        // The first call creates the loader; after that the field is used directly to load the
        // icon into the item's image view.
        if (getImageLoader() != null) {
            imageLoader.loadImage(categoryItem, imageView);
        }

        view.setTag(tag);
        view.setSelected(false);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the highlighted item again returns at once, so the same look is not
                // rendered twice.
                if (selectedItemView != null && selectedItemView == v) {
                    return;
                } else {
                    CategoryItem item = (CategoryItem) v.getTag();
                    String version = item.getVersion();
                    // The click checks run in the same order as the badge rules. An outdated item
                    // opens the update dialog, and a gated item that is not purchased opens the
                    // rating dialog; neither changes the selection or renders anything.
                    if (version != null && DensityUtil.compareVersion(DensityUtil.getAppVersion(InstaBeautyApplication.appContext), version) < 0) {
                        showUpdateDialog();
                    } else {
                        boolean isNeedBuy = item.isNeedReviewing();
                        boolean isPurchased = PurchaseState.isPurchased();

                        if (isNeedBuy && !isPurchased) {
                            showDownloadDialog();
                        } else {
                            if (selectedItemView != null) {
                                selectedItemView.setSelected(false);
                            }

                            selectedItemView = (CrazyCrossThemeDetailItemView) v;
                            v.setSelected(true);
                            scrollItemIntoView(v);

                            // The first successful tap clears the new badge and stores false under
                            // the item's Chinese name. commit writes synchronously, so the flag is
                            // on disk before the look is queued.
                            SharedPreferences sp = InstaBeautyApplication.appContext.getSharedPreferences("seting", Activity.MODE_PRIVATE);
                            boolean isNew = sp.getBoolean((item.getNameCn()), true);
                            if (isNew) {
                                selectedItemView.setNeedNewFlag(false);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putBoolean((item.getNameCn()), false);
                                editor.commit();
                            }


                            // The look renders only after the selection and scroll have been
                            // updated, so the strip reacts at once while the HUD covers the
                            // rendering.
                            applyCrossDress(item.getId(), true);

                        }
                    }

                }
            }
        });
        view.setIconTextColor(this.getResources().getColor(R.color.crazycross_item_text));
        itemContainer.addView(view);

        return view;
    }

    /**
     * A rating dialog. Its positive button opens the store page for this package, marks the app as
     * rated, and rebuilds the strip so the badges follow the new PurchaseState. Cancel does
     * nothing.
     */
    @SuppressWarnings("deprecation")
    private void showDownloadDialog() {
        RatingDialog.Builder alertBuilder = new RatingDialog.Builder(this);
        alertBuilder.setPositiveButton(getResources().getString(com.facetune.face.tune.R.string.try_it_now), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String packageName = CrazyCrossDressDizzyActivity.this.getPackageName();
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    CrazyCrossDressDizzyActivity.this.startActivity(i);
                    // This is reached only if startActivity did not throw, so a missing store app
                    // leaves the rated state unchanged.
                    PurchaseState.markRated();

                    // update view
                    Intent intent = getIntent();
                    // The group is read again from the intent. A null or non-numeric group name
                    // makes parseInt throw, which goes to the general catch below and clears the
                    // rated mark that was set just before.
                    selectedGroupName = intent.getStringExtra("selectCrazyCrossGroupName");

                    int groupID = Integer.parseInt(selectedGroupName);
                    ArrayList<CategoryItem> categoryItems = AppDirectory.getInstance().getCategories(groupID);
                    populateItems(categoryItems);
                } catch (ActivityNotFoundException e) {
                    // No store app is installed: the error is logged and nothing else changes.
                    Crashlytics.logException(e);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    PurchaseState.clearRated();
                }
            }
        });

        alertBuilder.setNegativeButton(getResources().getString(com.facetune.face.tune.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        alertBuilder.create().show();
    }

    /**
     * An update prompt that only its buttons can close. The positive button opens the store link
     * through ExternalLinkHelper; the negative button dismisses the dialog.
     */
    @SuppressWarnings("deprecation")
    private void showUpdateDialog() {
        ConfirmDialog alertDialog = new ConfirmDialog.ConfirmDialogBuilder(this)
                .setTitleColor(Color.GRAY)
                .setMessageColor(this.getResources().getColor(R.color.crazycross_dialog_button))
                .setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();

                    }
                })
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        ExternalLinkHelper.openLink(CrazyCrossDressDizzyActivity.this, ExternalLinkHelper.MARKET_LINK);
                        dialog.dismiss();
                    }
                })
                .setMessage(com.facetune.face.tune.R.string.online_update_alert).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Creates a HUD only when none is showing, so repeated calls do not stack HUDs. The message is
     * shown only if it is non-empty; every call here passes null. Cancelling the HUD clears the
     * field through dismissLoading.
     */
    private void showLoading(String message) {
        if (loadingDialog == null) {
            boolean showMessage = false;

            if (message != null && message.length() > 0) {
                showMessage = true;
            }
            loadingDialog = ProgressHud.createProgressHud(CrazyCrossDressDizzyActivity.this, message, true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    dismissLoading();
                }
            }, showMessage);
        }
    }

    /**
     * Safe to call repeatedly. Clearing the field lets the next showLoading create a new HUD.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Non-null while the no-face dialog is open; onKeyDown uses it to decide whether a key press
     * should finish the activity.
     */
    private AlertDialog noFaceDialog = null;

    @SuppressWarnings("deprecation")
    protected void showNoFaceDialog() {
        noFaceDialog = new AlertDialog.Builder(this).create();
        Window window = noFaceDialog.getWindow();

        // Do not dim the activity behind the dialog
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        noFaceDialog.setCanceledOnTouchOutside(true);
        noFaceDialog.show();

        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(com.facetune.face.tune.R.layout.fotobeauty_not_find_face_dlg, null);
        // The content is 200 pixels narrower than the screen: on a 1080-pixel-wide screen it is
        // 880 pixels wide.
        int width = getResources().getDisplayMetrics().widthPixels - 200;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView tipContent = (TextView) layout.findViewById(com.facetune.face.tune.R.id.tipcontent);
        if (sourceType == "camera") {
            tipContent.setText(getText(com.facetune.face.tune.R.string.tip_defect_face_camera));
        } else {
            tipContent.setText(getText(com.facetune.face.tune.R.string.tip_defect_face_library));
        }

        Button btnOK = (Button) layout.findViewById(com.facetune.face.tune.R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showFindFaceFragment();
                if (noFaceDialog != null) {
                    noFaceDialog.dismiss();
                    noFaceDialog = null;
                }
            }
        });

        Button btnCancle = (Button) layout.findViewById(com.facetune.face.tune.R.id.btn_cancle);
        btnCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
                if (noFaceDialog != null) {
                    noFaceDialog.dismiss();
                    noFaceDialog = null;
                }
            }
        });

        noFaceDialog.setContentView(layout, layoutParams);

    }

    /**
     * Handles manual face marking. A selected rectangle gives the engine two corner points, and
     * the face is processed on the executor before the intent's look is selected, as in
     * detectFaces. The fragment previews currentBitmap, which is still originalBitmap unless an
     * item was tapped first. Its back button releases the engine and closes the whole activity.
     */
    private MNewFindFaceFragment.OnFindFaceListener findFaceListener = new MNewFindFaceFragment.OnFindFaceListener() {

        @Override
        public void onFaceRectSelected(PointF topLeftPoint, PointF bottemRightPoint) {

            FlurryAgent.logEvent("Manual_Find_Face_Save_Clicked");

            // Removes the find-face fragment first. With an empty back stack this finishes the
            // activity, although the points and the processing below are still queued.
            popFragmentOrFinish();
            if (faceProcessor != null) {
                FacePoint point1 = new FacePoint();
                point1.setX(topLeftPoint.x);
                point1.setY(topLeftPoint.y);
                FacePoint point2 = new FacePoint();
                point2.setX(bottemRightPoint.x);
                point2.setY(bottemRightPoint.y);
                // The points are set on the UI thread before processing is queued, so the executor
                // task sees them.
                faceProcessor.setFacePoints(point1, point2);
                showLoading(null);
                backgroundExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        faceProcessor.process(EngineConstants.DEFAULT_MODE, null);
                        SharedPreferences settings = getSharedPreferences("setting", Activity.MODE_PRIVATE);
                        boolean isFastPhone = settings.getBoolean("isfastphone", false);
                        faceProcessor.setFastPhone(isFastPhone);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dismissLoading();
                                scrollToSelectedItem();
                            }
                        });
                    }
                });
            }
        }

        @Override
        public Bitmap getSourceBitmap() {
            return currentBitmap;
        }

        @Override
        public void onBackClicked() {
            FlurryAgent.logEvent("Manual_Find_Face_Back_Clicked");
            releaseAndFinish();
        }
    };

    /**
     * The fragment is placed over content_frame under the basicBeautyTag tag and added to the back
     * stack so popFragmentOrFinish can remove it. The exit animation plays when it is removed or
     * popped; commitAllowingStateLoss lets the commit go ahead even after state has been saved.
     */
    private void showFindFaceFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        MNewFindFaceFragment fragment = MNewFindFaceFragment.newInstance();
        fragment.setOnFindFaceListener(findFaceListener);
        ft.setCustomAnimations(0, R.anim.crazycross_findface_exit, 0, R.anim.crazycross_findface_exit);
        ft.add(com.facetune.face.tune.R.id.content_frame, fragment, basicBeautyTag);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Chooses the decode bound from orientation and screen height. In portrait, heights under 300
     * give 300 and all others 640; in landscape, heights under 900 give 800, under 1200 give 960,
     * and larger ones 1280. For example, a landscape height of 1000 gives 960. Any decode failure
     * is printed and null is returned.
     */
    public Bitmap loadScaledBitmap(Uri sourceUri) {
        Bitmap rst = null;
        int sreenOrientation = ScreenSize.getOrientation();
        int screenSize = ScreenSize.getScreenHeight();
        int scaleSize = 300;
        if (sreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (screenSize < 300) {
                scaleSize = 300;
            } else if (screenSize < 600) {
                scaleSize = 640;
            } else {
                scaleSize = 640;
            }
        } else {
            if (screenSize < 900) {
                scaleSize = 800;
            } else if (screenSize < 1200) {
                scaleSize = 960;
            } else {
                scaleSize = 1280;
            }
        }

        try {
            rst = decodeScaledBitmap(sourceUri, scaleSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * Finds the rotation in degrees from the file's EXIF data for file URIs, or from the
     * MediaStore column for content URIs; any other scheme keeps -1 and is not rotated. A URI
     * without a scheme throws here, and loadScaledBitmap turns that into null. The image is then
     * decoded, rotated, fitted so its longer side is at most scaleSize, and trimmed to even
     * dimensions.
     */
    private Bitmap decodeScaledBitmap(Uri selectedImageUri, int scaleSize) throws IOException {
        int orientation = -1;
        String scheme = selectedImageUri.getScheme();
        if (scheme.equalsIgnoreCase("file")) {
            String filePath = selectedImageUri.getPath();
            ExifInterface exif = new ExifInterface(filePath);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            orientation = ExifUtils.getRotation(exifOrientation);
        } else if (scheme.equalsIgnoreCase("content")) {
            orientation = getImageOrientation(this, selectedImageUri);
        }

        Bitmap bitmap = BitmapDecoder.decodeSampled(getContentResolver().openInputStream(selectedImageUri),
                getContentResolver().openInputStream(selectedImageUri), scaleSize, scaleSize);

        // Both -1 (unknown) and 0 mean no rotation; any other angle rotates the bitmap, which
        // swaps width and height for 90 and 270.
        if (orientation != -1 && orientation != 0) {
            Matrix m = new Matrix();
            m.setRotate(orientation, bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }

        int expectedWidth = bitmap.getWidth();
        int expectedHeight = bitmap.getHeight();

        // The longer side is clamped to scaleSize and the other side follows the aspect ratio. For
        // example, 1000x750 with a bound of 640 has ratio 1.333 and becomes 640x480.
        if (bitmap != null && Math.max(bitmap.getWidth(), bitmap.getHeight()) > scaleSize) {
            float widthHeightRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            if (widthHeightRatio > 1) {
                expectedWidth = Math.min(expectedWidth, scaleSize);
                expectedHeight = (int) (expectedWidth / widthHeightRatio);
            } else {
                expectedHeight = Math.min(expectedHeight, scaleSize);
                expectedWidth = (int) (expectedHeight * widthHeightRatio);
            }
        }
        // Each odd dimension loses one pixel, so a 500x333 image is scaled to 500x332.
        if (expectedWidth % 2 != 0 || expectedHeight % 2 != 0) {
            if (expectedWidth % 2 != 0) {
                expectedWidth--;
            }

            if (expectedHeight % 2 != 0) {
                expectedHeight--;
            }
        }
        // createScaledBitmap always runs, even when the size is unchanged, and its result replaces
        // the bitmap that is returned.
        bitmap = Bitmap.createScaledBitmap(bitmap, expectedWidth, expectedHeight, true);

        return bitmap;
    }

    /**
     * Reads the MediaStore orientation column, in degrees, from the first row. A null cursor or an
     * empty result gives -1, and the cursor is closed in the finally block on every path.
     */
    protected static int getImageOrientation(Context context, Uri selectedImage) {
        Cursor cursor = null;
        try {
            String[] orientationColumn = {Media.ORIENTATION};
            cursor = context.getContentResolver().query(selectedImage, orientationColumn, null, null, null);
            if (cursor == null) {
                return -1;
            }
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {
                return -1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Closes any open dialogs, clears the shared bitmap cache and category directory, and stops
     * the scroll timer. Engine release is queued behind any remaining executor work.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (noFaceDialog != null) {
            noFaceDialog.dismiss();
            noFaceDialog = null;
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        BitmapCacheManager.getInstance().clear();
        AppDirectory.getInstance().clear();

        // The engine is released after any queued task, then the worker thread ends.
        scrollTimer.cancel();
        backgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (faceProcessor != null) {
                    faceProcessor.release();
                }
            }
        });
        // shutdown lets the queued release run but refuses new tasks; it does not wait for them
        // and does not interrupt them.
        backgroundExecutor.shutdown();
    }

    /**
     * Handles every key, not only Back. If the no-face dialog is open, the activity finishes, the
     * dialog closes, and false is returned. If the preview is visible, it is hidden and the key is
     * consumed. Otherwise the key goes to the default handling, after being passed to the top
     * fragment when that fragment's view tag names it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment tp = getTopFragment();

        boolean rst = false;
        if (noFaceDialog != null) {
            finish();

            if (noFaceDialog != null) {
                noFaceDialog.dismiss();
                noFaceDialog = null;
            }
            System.out.println("HOME has been pressed yet1");
        } else if (confirmPictureContainer.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.crazycross_preview_hide);
            confirmPictureContainer.startAnimation(anim);
            confirmPictureContainer.setVisibility(View.GONE);
            rst = true;
        } else if (tp == null) {
            // With no fragment present, the key gets the activity's default handling.
            rst = super.onKeyDown(keyCode, event);
        } else {
            if (tp.getView() == null ||
                    tp.getView().getTag() == null) {
                rst = super.onKeyDown(keyCode, event);

            } else {
                String fragTag = (String) tp.getView().getTag();
                // The find-face fragment receives the key, and the default handling below still
                // runs afterwards.
                if (fragTag.compareToIgnoreCase("MNewFindFaceFragment") == 0) {
                    ((MNewFindFaceFragment) tp).onKeyDown(keyCode, event);
                }

                // The adjust-detail fragment receives the key, and false is returned without the
                // activity's default handling.
                if (fragTag.compareToIgnoreCase("MakeUpAdjustDetailFragment") == 0) {
                    ((MakeUpAdjustDetailFragment) tp).onKeyDown(keyCode, event);
                    return false;
                } else {
                    rst = super.onKeyDown(keyCode, event);
                }
            }

        }

        return rst;
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.getInstance().trackEvent(InstaBeautyApplication.appContext, "监听事件", "百变大咖dizzy下一步页面", "onpause");
    }

    /**
     * Keeps a tapped item from sitting at either edge of the screen; positions are measured from
     * the current scroll. An item near the right edge is scrolled so its left side sits two item
     * widths from the right. For example, with a 1080-pixel screen, 200-pixel items, no scroll and
     * the item at 900, the strip scrolls to 220, leaving the item at 680.
     */
    private void scrollItemIntoView(View v) {
        int screeWidth = DensityUtil.getScreenWidth(InstaBeautyApplication.appContext);

        int itemX = v.getLeft();
        int vw = v.getWidth();
        int sx = this.itemScrollView.getScrollX();

        if (itemX - sx > screeWidth - vw * 2 && itemX - sx < screeWidth + vw) {
            int offx = itemX - screeWidth + vw * 2;
            this.itemScrollView.smoothScrollTo(offx, v.getTop());
        }

        // An item less than one width from the left edge, or partly off it, is scrolled so its
        // left side sits one item width from the left.
        if (itemX - sx < vw && itemX - sx >= -v.getWidth()) {
            int offx = itemX - vw;
            this.itemScrollView.smoothScrollTo(offx, v.getTop());
        }
    }

    /**
     * Treats the last entry in the manager's fragment list as the top fragment, and returns null
     * when there are no fragments.
     */
    private Fragment getTopFragment() {
        Fragment tp = null;
        FragmentManager fragMgr = getSupportFragmentManager();
        if (fragMgr != null) {
            List<Fragment> frags = fragMgr.getFragments();
            if (frags != null && frags.size() > 0) {
                tp = frags.get(frags.size() - 1);
            }
        }

        return tp;
    }

    /**
     * Adds the "Crazycross_" prefix to the event name before passing it to Flurry with the given
     * parameters.
     */
    private void logFlurryEvent(String event, Map<String, String> params) {
        FlurryAgent.logEvent("Crazycross_" + event, params);
    }

    /**
     * Adds the same prefix to the event name and attaches the current look id under the key
     * "Crazycross_".
     */
    private void logCrossDressEvent(String event) {
        Map<String, String> crossDressParams = new HashMap<>();
        crossDressParams.put("Crazycross_", crossDressId + "");
        FlurryAgent.logEvent("Crazycross_" + event, crossDressParams);
    }
}
