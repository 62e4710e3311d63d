package com.brinedor.beautyui.newui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.addlg.SavingAdDialog;
import com.brinedor.beautyui.TBeautyAdjustScrollView;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.beautyui.secnewui.filter.FilterCaptureFragment;
import com.brinedor.beautyui.secnewui.filter.FotoBeautyCaptureFragment;
import com.brinedor.beautyui.secnewui.filter.MakeUpCaptureFragment;
import com.brinedor.fotobeauty.FullscreenActivity;
import com.brinedor.fotobeauty.NewPhotoShareActivity;
import com.facetune.face.tune.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import unnamed.Analytics;
import unnamed.BeautyEngine;
import unnamed.BitmapCacheManager;
import unnamed.BitmapDecoder;
import unnamed.DebugLog;
import unnamed.ExifUtils;
import unnamed.ImageEditCallback;
import unnamed.ImageSaver;
import unnamed.MakeUpItem;
import unnamed.ToggleSettings;

/**
 * The photo editor. It opens the picture named by ImagePath, shows it on the editor's main screen
 * (MNewBeautyMainFragment) and opens the tool pages over it: soften (FotoBeautyCaptureFragment)
 * and filter (FilterCaptureFragment). A page's result becomes a new step of the picture history
 * (BitmapCacheManager), which the main screen undoes and redoes. Saving writes a new JPEG to the
 * pictures folder and opens the share screen; started with OutputFile, it writes the picture
 * there instead and returns RESULT_OK with BackMainFlag.
 */
public class MNewFotoBeautyActivity extends FullscreenActivity implements ImageEditCallback, MNewBeautyMainFragment.Listener {

    /** String: path or file/content URI of the picture to edit. */
    public static final String ImagePath = "ImagePath";
    /** int: 1 from a camera shot, 2 from the gallery (the makeup-look screens read the same key). */
    public static final String ActionFrom = "sorce_from_where";
    /** int: 11 for a camera shot, 10 for a gallery pick (for analytics, as the look screens). */
    public static final String ActionType = "use_for_flurry";
    /** boolean, with a camera shot only: it was taken with the front camera. */
    public static final String UseCenter = "UseCenter";
    /** String: the filter the camera shot with; the filter page starts on it. */
    public static final String Group = "Group";
    /** int: the camera's selected item. */
    public static final String PosWant = "PosWant";
    /** String: the filter group chosen in the camera for a gallery pick. */
    public static final String SelectedGroup = "SelectedGroup";
    /** Serializable: the camera's capture mode (its name picks the page opened after a shot). */
    public static final String CaptureState = "CaptureState";
    /** String: URI an outside app gave for the result (the look screens read the same key). */
    public static final String OutputFile = "activitycamera_threeuri";
    /** boolean, in the result: true when the caller should close too. */
    public static final String BackMainFlag = "BackMainFlag";
    /** int: string resource of the title. */
    public static final String TitleResId = "TitleResId";

    /** Longest side of the picture the editor works on. */
    private static final int MAX_SIZE = 1600;
    /** Page mode with a single OK that hands the picture back (used when started for a result). */
    private static final int MODE_SINGLE_OK = 1000;

    private final BeautyEngine engine = new BeautyEngine();
    private MNewBeautyMainFragment mainFragment;
    private Fragment toolPage;
    /** True while the page of a camera shot's capture mode is being opened. */
    private boolean pageFromCapture;
    private Bitmap currentBitmap;
    private Bitmap pageBitmap;
    private String outputFile;
    private View waitingView;
    private TextView waitingText;
    private SavingAdDialog savingDialog;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fotobeauty);
        waitingView = findViewById(R.id.fotobeauty_waiting);
        waitingText = (TextView) findViewById(R.id.fotobeauty_waiting_text);

        Intent intent = getIntent();
        outputFile = intent.getStringExtra(OutputFile);
        currentBitmap = loadPicture(intent.getStringExtra(ImagePath), intent);
        if (currentBitmap != null) {
            BitmapCacheManager.getInstance().setSource(currentBitmap, null, false);
        }
        Analytics.logEvent("Editor_Open", String.valueOf(intent.getIntExtra(ActionType, 0)));

        mainFragment = new MNewBeautyMainFragment();
        mainFragment.listener = this;
        getSupportFragmentManager().beginTransaction().add(R.id.fotobeauty_container, mainFragment).commit();

        // After a camera shot the page of the capture mode opens at once, from either camera; it
        // opens once the main screen is up.
        if (currentBitmap != null && intent.getIntExtra(ActionFrom, 0) == 1 && intent.hasExtra(UseCenter)) {
            final TBeautyAdjustScrollView.MainToolState tool = toolForCapture(intent.getSerializableExtra(CaptureState));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pageFromCapture = true;
                    onToolSelected(tool);
                    pageFromCapture = false;
                }
            });
        }
    }

    /** The page for the camera's capture mode: filter, makeup or soften (beauty and the others). */
    private static TBeautyAdjustScrollView.MainToolState toolForCapture(Serializable state) {
        if (state != null && "CAPTURE_FILTER".equals(state.toString())) {
            return TBeautyAdjustScrollView.MainToolState.Filter;
        }
        if (state != null && "CAPTURE_MAKEUP".equals(state.toString())) {
            return TBeautyAdjustScrollView.MainToolState.MakeUp;
        }
        return TBeautyAdjustScrollView.MainToolState.Soften;
    }

    /**
     * Decodes the picture at most MAX_SIZE on its longest side, turned upright: a camera shot (the
     * sensor's frame) by the camera's tilt code, a front one mirrored as the preview shows it; any
     * other picture by its EXIF orientation.
     */
    private Bitmap loadPicture(String path, Intent intent) {
        if (path == null) {
            return null;
        }
        Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        try {
            InputStream bounds = getContentResolver().openInputStream(uri);
            InputStream picture = getContentResolver().openInputStream(uri);
            Bitmap bitmap;
            try {
                bitmap = BitmapDecoder.decodeSampled(bounds, picture, MAX_SIZE, MAX_SIZE);
            } finally {
                bounds.close();
                picture.close();
            }
            if (bitmap == null) {
                return null;
            }
            // The camera's tilt code is the EXIF orientation of a back camera's frame (6 upright
            // portrait, 8 upside down, 3 and 1 the landscapes); a front sensor, mounted the other
            // way, turns the other way and is mirrored after, as the look editors read a shot.
            boolean shot = intent.hasExtra(UseCenter);
            boolean front = shot && intent.getBooleanExtra(UseCenter, false);
            int degrees = ExifUtils.getRotation(shot ? intent.getIntExtra("ori", ExifInterface.ORIENTATION_ROTATE_90) : exifOrientation(uri));
            if (degrees != 0 || front) {
                Matrix matrix = new Matrix();
                matrix.postRotate(front ? -degrees : degrees);
                if (front) {
                    matrix.postScale(-1, 1);
                }
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            return bitmap;
        } catch (IOException e) {
            DebugLog.logError(e);
            return null;
        }
    }

    private int exifOrientation(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            return new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } finally {
            in.close();
        }
    }

    // ---- MNewBeautyMainFragment.Listener ----

    @Override
    public Bitmap loadBitmap() {
        return currentBitmap;
    }

    @Override
    public BeautyEngine getProcessor() {
        return engine;
    }

    @Override
    public void onPreview(Bitmap newBt) {
        if (newBt != null) {
            currentBitmap = newBt;
        }
    }

    @Override
    public void onSave(Bitmap newBt) {
        saveAndShare(newBt);
    }

    @Override
    public void onCancel() {
        if (outputFile != null) {
            setResult(Activity.RESULT_CANCELED, new Intent().putExtra(BackMainFlag, false));
        }
        finish();
    }

    @Override
    public void onToolSelected(TBeautyAdjustScrollView.MainToolState tool) {
        if (currentBitmap == null || toolPage != null) {
            return;
        }
        int mode = outputFile != null ? MODE_SINGLE_OK : 0;
        switch (tool) {
            case OneKey:
                oneKeyBeauty();
                break;
            case Soften: {
                FotoBeautyCaptureFragment page = FotoBeautyCaptureFragment.newInstance(mode);
                page.setCallback(this);
                showPage(page);
                page.reinitialize();
                break;
            }
            case Filter: {
                String filter = getIntent().getStringExtra(Group);
                FilterCaptureFragment page = FilterCaptureFragment.newInstance(filter != null ? filter : "", 0.7f, mode);
                page.setCallback(this);
                showPage(page);
                page.reprocess();
                break;
            }
            case MakeUp: {
                // Opened by a makeup-mode shot, the page has the camera's bottom bar (save, share).
                MakeUpCaptureFragment page = MakeUpCaptureFragment.newInstance(pageFromCapture, engine, mode,
                        getIntent().getStringExtra(ImagePath), getIntent().getIntExtra(ActionFrom, 0) == 1);
                page.setActionListener(this);
                page.setNeedBuyListener(new MakeUpCaptureFragment.OnNeedBuyListener() {
                    @Override
                    public void onNeedBuy(String themeName) {
                        Toast.makeText(MNewFotoBeautyActivity.this, getString(R.string.makeup_need_buy, themeName), Toast.LENGTH_SHORT).show();
                    }
                });
                showPage(page);
                break;
            }
            default:
                break;
        }
    }

    /** Lays the page over the main screen, with its own copy of the current picture. */
    private void showPage(Fragment page) {
        pageBitmap = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        toolPage = page;
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction().replace(R.id.fotobeauty_container, page).addToBackStack(null).commit();
        manager.executePendingTransactions();
    }

    /** Back to the main screen, which shows the current picture again. */
    private void closePage() {
        if (toolPage == null) {
            return;
        }
        toolPage = null;
        pageBitmap = null;
        hideWaiting();
        getSupportFragmentManager().popBackStack();
    }

    /** One-key beauty: the engine's beauty on the whole picture, as a new step. */
    private void oneKeyBeauty() {
        showWaiting(null);
        final Bitmap source = currentBitmap;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BeautyEngine oneKey = new BeautyEngine();
                oneKey.init(getAssets(), source);
                oneKey.setBeautyParams(true, 0.5f, 0.3f, 0.3f, 0.2f, 0.2f);
                final Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
                oneKey.renderTo(result);
                oneKey.release();
                BitmapCacheManager.getInstance().cacheBitmap(result, new BitmapCacheManager.ProcessCallback() {
                    @Override
                    public void onProcessed() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                currentBitmap = result;
                                hideWaiting();
                                refreshMain();
                            }
                        });
                    }
                });
            }
        }).start();
        Analytics.logEvent("Editor_Tool", "onekey");
    }

    /** Builds the main screen's view again, so it shows the current picture and history. */
    private void refreshMain() {
        if (isFinishing() || toolPage != null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().detach(mainFragment).attach(mainFragment).commitAllowingStateLoss();
    }

    // ---- ImageEditCallback (the tool pages) ----

    /** Shows the waiting cover with the text, if any. */
    @Override
    public void loadImage(String tip) {
        showWaiting(tip);
    }

    /** Hides the waiting cover. */
    @Override
    public void reset() {
        hideWaiting();
    }

    /** Closes the page without taking its picture. */
    @Override
    public void clearImage() {
        closePage();
    }

    /** The page's picture is taken and saved (share, or the single OK). */
    @Override
    public void setImage(Bitmap bmp) {
        if (bmp == null) {
            return;
        }
        currentBitmap = bmp;
        closePage();
        saveAndShare(bmp);
    }

    /** The picture compare shows: the one first opened. */
    @Override
    public Bitmap getImage() {
        return BitmapCacheManager.getInstance().getCompareBitmap();
    }

    /** The picture the page edits: its own copy of the current one. */
    @Override
    public Bitmap getOriginalImage() {
        return pageBitmap;
    }

    /** Lays the makeup parts on the page's picture at the strength and takes it as the result. */
    @Override
    public void applyFilters(ArrayList<MakeUpItem> parts, float strength, ToggleSettings toggles) {
        if (pageBitmap == null) {
            return;
        }
        Bitmap result = pageBitmap.copy(Bitmap.Config.ARGB_8888, true);
        engine.init(getAssets(), pageBitmap);
        engine.applyLayers(parts, strength, true, strength);
        engine.renderTo(result);
        takeResult(result);
    }

    @Override
    public BeautyEngine getFilterState() {
        return engine;
    }

    /** Saves the current picture. */
    @Override
    public void save() {
        saveAndShare(currentBitmap);
    }

    /** The page's result, already a step of the history, becomes the current picture. */
    @Override
    public void setResult(Bitmap bitmap) {
        if (bitmap != null) {
            currentBitmap = bitmap;
        }
        closePage();
    }

    private void takeResult(final Bitmap result) {
        BitmapCacheManager.getInstance().cacheBitmap(result, new BitmapCacheManager.ProcessCallback() {
            @Override
            public void onProcessed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(result);
                    }
                });
            }
        });
    }

    // ---- saving ----

    /**
     * Started for a result: writes the picture to OutputFile and returns RESULT_OK. Otherwise
     * saves a new JPEG in the pictures folder, with the saving dialog up, and opens the share
     * screen on it.
     */
    private void saveAndShare(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (outputFile != null) {
            if (writeOutput(bitmap)) {
                setResult(Activity.RESULT_OK, new Intent().putExtra(BackMainFlag, true));
                finish();
            } else {
                Toast.makeText(this, R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        savingDialog = new SavingAdDialog.Builder(this).create();
        savingDialog.setHandler(handler);
        savingDialog.show();
        ImageSaver.save(bitmap, new ImageSaver.SaveCallback() {
            @Override
            public void onSaved(final boolean success, final String path) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        savingDialog.setState(success ? SavingAdDialog.STATE.SUCCESS : SavingAdDialog.STATE.FAILED);
                        if (!success) {
                            Toast.makeText(MNewFotoBeautyActivity.this, R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Analytics.logEvent("Editor_Save", String.valueOf(getIntent().getIntExtra(ActionType, 0)));
                        Intent share = new Intent(MNewFotoBeautyActivity.this, NewPhotoShareActivity.class);
                        share.putExtra(NewPhotoShareActivity.EXTRA_IMAGE_FILE_PATH, path);
                        share.putExtra(NewPhotoShareActivity.EXTRA_SHARE_FROM, "share_from_editor");
                        share.putExtra(ActivityCameraNew.EXTRA_FROM_CAMERA, getIntent().getIntExtra(ActionFrom, 0) == 1);
                        startActivity(share);
                    }
                });
            }
        });
    }

    /** JPEG into the caller's URI (a file URI or a content URI). */
    private boolean writeOutput(Bitmap bitmap) {
        Uri uri = Uri.parse(outputFile);
        try {
            OutputStream out = uri.getScheme() == null || "file".equals(uri.getScheme())
                    ? new FileOutputStream(uri.getPath())
                    : getContentResolver().openOutputStream(uri);
            try {
                return ImageSaver.write(bitmap, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            DebugLog.logError(e);
            return false;
        }
    }

    private void showWaiting(String tip) {
        waitingText.setText(tip != null ? tip : "");
        waitingView.setVisibility(View.VISIBLE);
    }

    private void hideWaiting() {
        waitingView.setVisibility(View.GONE);
    }

    /** Back on a page goes to the page (it closes itself); on the main screen it cancels. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && toolPage != null) {
            if (toolPage instanceof FilterCaptureFragment) {
                ((FilterCaptureFragment) toolPage).handleKey(keyCode, event);
            } else if (toolPage instanceof FotoBeautyCaptureFragment) {
                ((FotoBeautyCaptureFragment) toolPage).handleKeyDown(keyCode, event);
            } else if (toolPage instanceof MakeUpCaptureFragment) {
                ((MakeUpCaptureFragment) toolPage).onKeyDown(keyCode, event);
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onCancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
