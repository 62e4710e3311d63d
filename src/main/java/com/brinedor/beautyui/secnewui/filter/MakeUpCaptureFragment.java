/*
 * Shows a photo with a makeup look rendered by a BeautyEngine and lets the user pick a look,
 * switch face-part groups on and off, set two strengths, choose among several faces, and then
 * save, share or hand back the result. onCreateView takes the engine and original bitmap from the
 * ImageEditCallback, fits the image area to the picture's aspect ratio and wires every listener.
 * Rendering runs off the UI thread, on fresh threads or on one single-thread executor, and each
 * job posts back with runOnUiThread to swap the shown bitmap and call hideLoading, which ends the
 * loading state begun by showMessage(null). Listeners write shared fields (makeupParts, strength,
 * baseStrength, partSelection, selectedFaceIndex, faceSelectionMode, bitmap) that those jobs read.
 * needsPurchase makes the save, OK, share, next and third-OK buttons call OnNeedBuyListener
 * instead of producing output.
 */
package com.brinedor.beautyui.secnewui.filter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facetune.face.tune.R;
import com.brinedor.ad.ApplicationState;
import com.brinedor.adbuttonlib.TWebBrowActivity;
import com.brinedor.alertad.FotoAlert;
import com.brinedor.beautyui.NewTouchImageView;
import com.brinedor.beautyui.newui.FlexibleThumbSeekbar;
import com.brinedor.beautyui.secnewui.makeup.MakeUpPartSelectedView;
import com.brinedor.beautyui.secnewui.makeup.MakeUpThemeDetailContainer;
import com.brinedor.beautyui.secnewui.makeup.MakeUpThemeDetailScrollView;
import com.brinedor.beautyui.secnewui.makeup.MakeUpThemeScrollView;
import com.brinedor.fotobeauty.AppPayHelpr;
import com.instabeauty.application.InstaBeautyApplication;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AnimationHelper;
import unnamed.Analytics;
import unnamed.BeautyEngine;
import unnamed.BitmapCacheManager;
import unnamed.BitmapDecoder;
import unnamed.DensityUtil;
import unnamed.EngineConstants;
import unnamed.FaceDetectResult;
import unnamed.FaceRect;
import unnamed.ImageEditCallback;
import unnamed.ImageSaver;
import unnamed.MakeUpItem;
import unnamed.MakeUpLook;
import unnamed.MakeUpLookManager;
import unnamed.MakeUpType;
import unnamed.PageTracker;
import unnamed.PopupDialog;
import unnamed.PrefsHelper;
import unnamed.ToggleSettings;

/**
 * Fragment that owns the makeup screen; it needs an ImageEditCallback set before onCreateView, or
 * the view finishes the activity at once.
 */
public class MakeUpCaptureFragment extends Fragment {

    // Creates one engine instance when the class is loaded
    static {
        new BeautyEngine();
    }

    /**
     * Called in place of saving, OK or sharing while the chosen look still needs a purchase; it
     * receives themeName, which stays null until a look has been clicked.
     */
    public interface OnNeedBuyListener {
        public void onNeedBuy(String themeName);
    }

    private NewTouchImageView imageView;
    private FrameLayout imageArea;
    private Bitmap bitmap;
    private FrameLayout waitingContainer;

    private MakeUpThemeScrollView themeScrollView;
    private FrameLayout bottomBarContainer;
    private BottomBarView bottomBar;
    private MakeUpThemeDetailContainer themeDetailContainer;
    private PopupDialog adDialog;

    private ImageEditCallback actionListener;
    private LinearLayout seekbarContainer;
    private FrameLayout rightButtonContainer;
    private FrameLayout leftButtonContainer;
    private Button partSelectedButton;
    private Button manualButton;

    private MakeUpPartSelectedView partSelectedView;
    private FlexibleThumbSeekbar makeupSeekbar;
    private FlexibleThumbSeekbar baseMakeupSeekbar;
    private LinearLayout baseSeekbarContainer;

    private final String tag = "MakeUpCaptureFragment";
    /**
     * Set by newInstance, then replaced in onCreateView by the listener's getFilterState(); every
     * render, face switch and preset call goes through it.
     */
    private BeautyEngine makeupEngine = null;
    /**
     * Items of the look clicked last; replaced as a whole on each look click, and getEnabledParts
     * filters a copy of it rather than the list itself.
     */
    private ArrayList<MakeUpItem> makeupParts = new ArrayList<MakeUpItem>();
    /**
     * Four flags, each turning one group of face parts on or off; getEnabledParts maps them to
     * makeup types.
     */
    private ToggleSettings partSelection = new ToggleSettings();
    /**
     * Second strength in the range 0 to 1, passed to the engine with strength; it starts at 0 and
     * is set from the base seekbar or from a look's intensity.
     */
    private float baseStrength = 0.0f;
    /**
     * Main strength in the range 0 to 1; 0.7 puts the 60-step seekbar at 42 on creation.
     */
    private float strength = 0.7f;
    /**
     * True shows the capture layout (BottomBarView and base seekbar); false shows back/next
     * buttons, starts rendering in onCreateView and allows picking among several faces.
     */
    private boolean fromCapture = true;
    private boolean isReady = true;
    /**
     * True only during the first face pick after a multi-face load; face jobs read it to decide
     * whether to reload the engine and whether to apply the default preset.
     */
    private boolean faceSelectionMode = false;
    private ImageView changeFaceButton;
    private FrameLayout selectFaceContent, detailTip;
    private View selectionBackground;
    private ImageView backButton, nextButton;
    private float faceScale = 1.0f;
    /**
     * One worker thread, so face switches and layer renders submitted here run one at a time in
     * submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Index of the face the engine works on; 0 until the user taps another face button.
     */
    private int selectedFaceIndex = 0;
    private float defaultValue = -1.0f;
    private ImageView thirdOkButton;
    /**
     * Read only against 1000, which shows the third OK button and hides the bottom bar.
     */
    private int entryMode;
    private String themeName;
    /**
     * Passed to resetItemList when the look list is filled; set from isInstallSourceValid in
     * onCreateView.
     */
    private boolean showAllItems = true;
    private boolean isFromCam = false;
    private String imageUrl;

    public void setActionListener(ImageEditCallback listener) {
        this.actionListener = listener;
    }

    private OnNeedBuyListener needBuyListener;
    private ImageView needBuyFlag;

    public void setNeedBuyListener(OnNeedBuyListener listener) {
        this.needBuyListener = listener;
    }

    public MakeUpCaptureFragment() {
    }

    /**
     * Fields are set directly on the new instance; onCreateView reads fromCapture and entryMode,
     * so they take effect only if set before the view is created.
     */
    public static MakeUpCaptureFragment newInstance(boolean fromCapture, BeautyEngine engine, int entryMode, String imageUrl, boolean isFromCam) {
        MakeUpCaptureFragment fragment = new MakeUpCaptureFragment();
        fragment.fromCapture = fromCapture;
        fragment.makeupEngine = engine;
        fragment.entryMode = entryMode;
        fragment.imageUrl = imageUrl;
        fragment.isFromCam = isFromCam;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the screen, wires every button and listener, fits the image area to the photo
        // and, outside capture mode, starts the first render. Exits through clearImage or finish
        // when the listener, engine or bitmap is missing.
        View rootView = inflater.inflate(R.layout.fragment_shortcut_makeup, container, false);

        // A clickable root consumes touches that reach it, so they do not fall through to views
        // under the fragment.
        rootView.setClickable(true);
        imageArea = (FrameLayout) rootView.findViewById(R.id.ly_imgae_area);
        imageView = (NewTouchImageView) rootView.findViewById(R.id.imageview_touch);
        waitingContainer = (FrameLayout) rootView.findViewById(R.id.waittingcontainer);
        themeDetailContainer = (MakeUpThemeDetailContainer) rootView.findViewById(R.id.view_themedetail);
        themeScrollView = (MakeUpThemeScrollView) rootView.findViewById(R.id.view_theme);

        seekbarContainer = (LinearLayout) rootView.findViewById(R.id.seekbarcontainer);
        rightButtonContainer = (FrameLayout) rootView.findViewById(R.id.rbbtncontainer);
        leftButtonContainer = (FrameLayout) rootView.findViewById(R.id.leftbtncontainer);
        partSelectedButton = (Button) rootView.findViewById(R.id.btnpartselected);
        manualButton = (Button) rootView.findViewById(R.id.btnmakeupmanual);

        partSelectedView = (MakeUpPartSelectedView) rootView
                .findViewById(R.id.viewpartselected);
        makeupSeekbar = (FlexibleThumbSeekbar) rootView.findViewById(R.id.seekbar_caizhuang);
        baseMakeupSeekbar = (FlexibleThumbSeekbar) rootView.findViewById(R.id.seekbar_basemakeup);
        baseSeekbarContainer = (LinearLayout) rootView.findViewById(R.id.baseseekbarcontainer);

        partSelectedButton.setOnClickListener(clickListener);
        themeDetailContainer.setVisibility(View.GONE);

        changeFaceButton = (ImageView) rootView.findViewById(R.id.changeface);
        selectFaceContent = (FrameLayout) rootView.findViewById(R.id.selectfacecontent);
        detailTip = (FrameLayout) rootView.findViewById(R.id.detail_tip);


        backButton = (ImageView) rootView.findViewById(R.id.btnback);
        // mutate() gives this button its own drawable state, so the colour filter does not tint
        // other views that share the same background resource.
        backButton.getBackground().mutate().setColorFilter(getResources().getColor(R.color.color_item_normal), PorterDuff.Mode.SRC_IN);
        // Back leaves the screen through the listener's clearImage, or finishes the activity when
        // no listener is set; the same exit is used in many places below.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.clearImage();
                } else {
                    if (getActivity() != null)
                        getActivity().finish();
                }

                Analytics.logEvent("MakeUp_Bottom", "backclicked");
            }
        });

        nextButton = (ImageView) rootView.findViewById(R.id.btnnext);
        nextButton.getBackground().mutate().setColorFilter(getResources().getColor(R.color.color_item_selected), PorterDuff.Mode.SRC_IN);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A paid look that is not bought sends the user to the purchase flow and produces
                // no result.
                if (needsPurchase) {
                    if (needBuyListener != null) {
                        needBuyListener.onNeedBuy(themeName);
                    }
                } else {
                    // Reads the bitmap from the image view, which must hold a BitmapDrawable here;
                    // render jobs keep it in step with the bitmap field.
                    final Bitmap bitmap = ((BitmapDrawable) imageView
                            .getDrawable()).getBitmap();

                    if (bitmap != null) {
                        // The result is handed over only after the cache reports the bitmap
                        // processed, and setResult runs on the UI thread through runOnUiThread.
                        BitmapCacheManager.getInstance().cacheBitmap(bitmap, new BitmapCacheManager.ProcessCallback() {
                            @Override
                            public void onProcessed() {

                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (actionListener != null) {
                                                actionListener.setResult(bitmap);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }

                    Analytics.logEvent("MakeUp_Bottom", "okclicked");
                    Analytics.logEvent("MakeupCap_Bottom_LookOk", "save_common", themeName);
                }
            }
        });

        bottomBarContainer = (FrameLayout) rootView.findViewById(R.id.bottomBarView1);
        needBuyFlag = (ImageView) rootView.findViewById(R.id.need_buy_flag);
        bottomBar = (BottomBarView) rootView.findViewById(R.id.bottomBarView);
        // Capture mode shows the bottom bar and the base strength seekbar; the other mode shows
        // the back/next container and hides the base seekbar, so baseStrength there comes only
        // from the chosen look.
        if (fromCapture) {
            bottomBar.setVisibility(View.VISIBLE);
            bottomBarContainer.setVisibility(View.GONE);
            baseSeekbarContainer.setVisibility(View.VISIBLE);

            baseMakeupSeekbar.setProgressDrawable(getResources().getDrawable(R.drawable.makeup_seekbar_progress_capture));
            makeupSeekbar.setProgressDrawable(getResources().getDrawable(R.drawable.makeup_seekbar_progress_capture));
        } else {
            baseSeekbarContainer.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            bottomBarContainer.setVisibility(View.VISIBLE);

            baseMakeupSeekbar.setProgressDrawable(getResources().getDrawable(R.drawable.makeup_seekbar_progress));
            makeupSeekbar.setProgressDrawable(getResources().getDrawable(R.drawable.makeup_seekbar_progress));
        }
        bottomBar.setOnAcceptListener(new BottomBarView.BottomBarListener() {

            @Override
            public void onSaveClick() {
                if (needsPurchase) {
                    if (needBuyListener != null) {
                        needBuyListener.onNeedBuy(themeName);
                    }
                    return;
                }
                Analytics.logEvent("MakeUpCap_Bottom", "saveclicked");
                Analytics.logEvent("MakeupCap_Bottom_LookOk", "save_camera", themeName);
                // Starts the loading state before the save runs.
                showMessage(null);
                // hideLoading runs after the save whatever the outcome; success is told then.
                ImageSaver.save(bitmap, new ImageSaver.SaveCallback() {
                    @Override
                    public void onSaved(final boolean success, final String path) {

                        try {
                            // Waits half a second on the callback's thread before switching to the
                            // UI thread.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Loading ends on both outcomes; only a successful save shows
                                    // the toast, tells the gallery about the new file and leaves
                                    // the screen, while a failed one stays on this screen.
                                    hideLoading();
                                    if (success) {
                                        Toast.makeText(InstaBeautyApplication.instance, R.string.photo_share_save_success, Toast.LENGTH_SHORT).show();
                                        ImageSaver.notifyGallery(path, InstaBeautyApplication.instance);
                                        if (actionListener != null) {
                                            actionListener.clearImage();
                                        } else {
                                            if (getActivity() != null)
                                                getActivity().finish();
                                        }
                                    }

                                }
                            });
                        }
                    }
                });

            }

            @Override
            public void onOkClick() {
                if (needsPurchase) {
                    if (needBuyListener != null) {
                        needBuyListener.onNeedBuy(themeName);
                    }
                } else {
                    // Same hand-over as the next button: cache the displayed bitmap, then pass it
                    // to setResult on the UI thread.
                    final Bitmap bitmap = ((BitmapDrawable) imageView
                            .getDrawable()).getBitmap();
                    if (bitmap != null) {
                        BitmapCacheManager.getInstance().cacheBitmap(bitmap, new BitmapCacheManager.ProcessCallback() {
                            @Override
                            public void onProcessed() {

                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (actionListener != null) {
                                                actionListener.setResult(bitmap);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }

                    Analytics.logEvent("MakeUpCap_Bottom", "okclicked");
                    Analytics.logEvent("MakeupCap_Bottom_LookOk", "edit", themeName);
                }
            }

            @Override
            public void onDownClick() {
                // Share hands the bitmap field to the listener's setImage instead of reading it
                // back from the image view.
                if (needsPurchase) {
                    if (needBuyListener != null) {
                        needBuyListener.onNeedBuy(themeName);
                    }
                } else {
                    if (actionListener != null) {
                        actionListener.setImage(bitmap);
                    }
                    Analytics.logEvent("MakeUpCap_Bottom", "shareclicked");
                    Analytics.logEvent("MakeupCap_Bottom_LookOk", "share", themeName);
                }
            }

            // Cancel needs no purchase check; it only leaves the screen.
            @Override
            public void onCancelClick() {
                if (actionListener != null) {
                    actionListener.clearImage();
                } else {
                    if (getActivity() != null)
                        getActivity().finish();
                }

                Analytics.logEvent("MakeUpCap_Bottom", "backclicked");
            }
        });

        thirdOkButton = (ImageView) rootView.findViewById(R.id.third_ok);
        // Entry mode 1000 swaps the bottom bar for the single third OK button.
        if (entryMode == 1000) {
            thirdOkButton.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
        }
        thirdOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same purchase gate as the other output buttons; when not gated, the displayed
                // bitmap is passed to setImage directly without caching.
                if (needsPurchase) {
                    if (needBuyListener != null) {
                        needBuyListener.onNeedBuy(themeName);
                    }
                    return;
                }
                Bitmap bitmap = ((BitmapDrawable) imageView
                        .getDrawable()).getBitmap();

                if (actionListener != null) {
                    actionListener.setImage(bitmap);
                }
            }
        });

        manualButton.setOnClickListener(clickListener);
        // The part panel starts hidden; showPartSelected and hidePartSelected toggle it together
        // with the button's selected state.
        partSelectedView.initSetting(partSelection, partSelectListener);
        partSelectedView.setVisibility(View.INVISIBLE);

        makeupSeekbar.setOnSeekBarChangeListener(seekBarListener);
        baseMakeupSeekbar.setOnSeekBarChangeListener(seekBarListener);

        // Both seekbars have 60 steps, so a strength equals progress divided by 60; the base
        // seekbar is not positioned here and starts at 0, matching baseStrength.
        makeupSeekbar.setMax(60);
        baseMakeupSeekbar.setMax(60);

        makeupSeekbar.setProgress((int) (strength * makeupSeekbar.getMax()));

        // The image view does not take clicks, so touches reach imageArea's listener, which runs
        // the hold-to-compare gesture.
        imageView.setClickable(false);
        imageArea.setOnTouchListener(touchListener);
        themeDetailContainer.setListener(detailListener);

        themeScrollView.setListener(themeSelectListener);

        // Runs once, after the first layout has given the view its size: the listener removes
        // itself, then the matrix mode, the full look list and the seekbar offset are set up.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                imageView.setUseMatrix();

                // An empty category loads every look, without animation, and marks this as the
                // first load.
                loadThemeList("", true, false);

                // Outside capture mode the seekbar container is moved 30 dp lower by shrinking its
                // bottom margin.
                if (!fromCapture) {
                    FrameLayout.LayoutParams seekLayoutParams = (FrameLayout.LayoutParams) seekbarContainer.getLayoutParams();
                    seekLayoutParams.bottomMargin -= DensityUtil.dip2px(InstaBeautyApplication.instance, 30.0f);
                    seekbarContainer.setLayoutParams(seekLayoutParams);
                }
            }
        });
        if (actionListener != null) {

            // Engine and original image both come from the listener; if either is null the screen
            // closes through clearImage.
            makeupEngine = actionListener.getFilterState();
            bitmap = actionListener.getOriginalImage();

            if (makeupEngine != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);

                if (bitmap != null) {
                    // Fits the photo inside the screen minus the area's margins and centres it by
                    // adding half the spare space to each margin. Example: a 1000x1500 photo
                    // (ratio 0.667) on a 1080x1800 layout (ratio 0.6) is wider, so width 1080,
                    // height 1620, and 90 px goes to top and bottom.
                    float imageRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageArea.getLayoutParams();

                    DisplayMetrics dm = getResources().getDisplayMetrics();

                    // Space is measured from the display metrics minus this view's own margins,
                    // not from the parent's size.
                    float layoutWidth = dm.widthPixels - (params.leftMargin + params.rightMargin);
                    float layoutHeight = (dm.heightPixels - (params.topMargin + params.bottomMargin));
                    float layoutRatio = layoutWidth / layoutHeight;

                    float width;
                    float height;

                    if (imageRatio > layoutRatio) {
                        width = layoutWidth;
                        height = width / imageRatio;
                    } else {
                        height = layoutHeight;
                        width = height * imageRatio;
                    }

                    float widthSpace = layoutWidth - width;
                    float heightSpace = layoutHeight - height;

                    params.width = (int) width;
                    params.height = (int) height;

                    params.topMargin += heightSpace / 2;
                    params.leftMargin += widthSpace / 2;
                    params.bottomMargin += heightSpace / 2;
                    params.rightMargin += widthSpace / 2;

                    imageArea.setLayoutParams(params);

                    // The detail list of looks is shown first; the category list appears only
                    // after the detail view's back action.
                    themeScrollView.setVisibility(View.GONE);
                    themeDetailContainer.setVisibility(View.VISIBLE);

                    // Only the non-capture mode starts applyMakeup from here; capture mode does
                    // not start it in this method.
                    if (!fromCapture) {
                        applyMakeup();
                    }

                    // Set here, before the layout callback that first calls loadThemeList reads
                    // it.
                    showAllItems = isInstallSourceValid();
                }
            } else {
                actionListener.clearImage();
            }
        } else {
            if (getActivity() != null)
                getActivity().finish();
        }
        return rootView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(android.view.View v) {
            // Dispatches by view id: the part button opens or closes the part panel, and the
            // manual button sends the current parts, strength and flags to the listener and
            // dismisses the detail tip for good.
            switch (v.getId()) {
                case R.id.btnpartselected:
                    if (!partSelectedButton.isSelected()) {
                        showPartSelected();
                    } else {
                        hidePartSelected();
                    }
                    break;
                case R.id.btnmakeupmanual:
                    if (actionListener != null) {
                        // Passes the filtered part list, not makeupParts, so switched-off groups
                        // are left out.
                        actionListener.applyFilters(getEnabledParts(), strength, partSelection);
                    }

                    hideDetailTip();
                default:
                    break;
            }
        }
    };

    /**
     * Does nothing unless the panel is open; collapses it vertically from full height to zero over
     * 200 ms. It is called on every touch of the image area.
     */
    private void hidePartSelected() {
        if (partSelectedButton.isSelected()) {
            partSelectedButton.setSelected(!partSelectedButton.isSelected());
            partSelectedView.setVisibility(View.INVISIBLE);
            ScaleAnimation anim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
            anim.setDuration(200);
            partSelectedView.startAnimation(anim);
        }
    }

    /**
     * Does nothing if the panel is already open; grows it vertically from zero to full height over
     * 200 ms.
     */
    private void showPartSelected() {
        if (!partSelectedButton.isSelected()) {
            partSelectedButton.setSelected(!partSelectedButton.isSelected());
            partSelectedView.setVisibility(View.VISIBLE);
            ScaleAnimation anim = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
            anim.setDuration(200);
            partSelectedView.startAnimation(anim);
        }
    }

    /**
     * Picking a category fills the detail list with that category's looks and slides it in over
     * the category list.
     */
    private MakeUpThemeScrollView.OnThemeSelectListener themeSelectListener = new MakeUpThemeScrollView.OnThemeSelectListener() {

        @Override
        public void onThemeSelected(String strFilterCategory) {
            loadThemeList(strFilterCategory, false, true);
        }
    };

    /**
     * Replaces the bitmap field and the displayed image; the engine is not told about the new
     * bitmap here.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(this.bitmap);
    }

    /**
     * False until the first refreshMakeupAsync finishes; every later refresh shows the detail tip
     * one second after rendering.
     */
    private boolean firstLoadDone = false;

    /**
     * Loads the bitmap into the engine on a new thread, applies the default preset when faces are
     * found, then on the UI thread picks the next step by face count. Any exception in the worker
     * leaves the screen through clearImage or finish.
     */
    public void applyMakeup() {
        showMessage(null);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity() != null) {
                        // Falls back to the listener's original image when no bitmap was given
                        // yet.
                        if (bitmap == null && actionListener != null)
                            bitmap = actionListener.getOriginalImage();

                        if (bitmap != null && makeupEngine != null) {
                            makeupEngine.setEnabled(true);
                            makeupEngine.loadBitmap(getActivity().getResources().getAssets(), bitmap);
                        } else {
                            if (actionListener != null) {
                                actionListener.clearImage();
                            } else {
                                if (getActivity() != null)
                                    getActivity().finish();
                            }
                            return;
                        }
                    }

                    // The engine's item count serves as the number of faces; the preset is only
                    // applied when at least one is found.
                    if (makeupEngine.getItemCount() > 0) {
                        makeupEngine.applyPreset(EngineConstants.DEFAULT_PRESET, null);
                    }

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                int faceCount = makeupEngine.getItemCount();
                                // Zero faces opens the no-face dialog; more than one outside
                                // capture mode opens the face picker in first-pick mode, while
                                // capture mode stays on face 0.
                                if (faceCount > 0) {
                                    themeDetailContainer.setCurSelItemClicked();
                                    if (faceCount > 1 && !fromCapture) {
                                        faceScale = 0.5f;
                                        faceSelectionMode = true;

                                        showFaceSelection();
                                        changeFaceButton.setVisibility(View.VISIBLE);
                                        // Reopens the picker with faceSelectionMode off, so
                                        // picking a face later reloads the engine from the
                                        // original image before switching.
                                        changeFaceButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                faceSelectionMode = false;
                                                showFaceSelection();
                                            }
                                        });
                                    }
                                } else {
                                    showNoFaceDialog();
                                }

                                hideLoading();
                            }
                        });
                    }
                } catch (Exception e) {
                    if (actionListener != null) {
                        actionListener.clearImage();
                    } else {
                        if (getActivity() != null)
                            getActivity().finish();
                    }
                }
            }
        }).start();

    }

    /**
     * Detects faces into result, lays a full-size dimmed mask with clear holes and one button per
     * face over the photo, and animates the overlay in from its top centre. The mask's own touch
     * handler confirms face 0 or dismisses the overlay.
     */
    private void showFaceSelection() {
        final FaceDetectResult result = new FaceDetectResult();
        makeupEngine.detectFaces(result);

        final ImageView faceSelectImageView = new ImageView(getActivity());

        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The image view is added before createFaceMaskBitmap, which adds the face buttons and
        // hint to the same container on top of it.
        selectFaceContent.addView(faceSelectImageView, params);

        Bitmap faceSelectionMask = createFaceMaskBitmap(result);

        faceSelectImageView.setScaleType(ImageView.ScaleType.MATRIX);

        // Grows from zero width and 5% height, pivoting at the horizontal centre and 5% down.
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.05f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.05f);
        anim.setDuration(300);
        selectFaceContent.startAnimation(anim);

        // A null mask only happens when the fragment has no activity; then the overlay gets no
        // touch handler and is not made visible.
        if (faceSelectionMask != null) {
            selectionBackground = new View(getActivity());
            selectionBackground.setBackgroundColor(getResources().getColor(R.color.makeup_selection_bg));

            params.gravity = Gravity.TOP;
            params.width = faceSelectionMask.getWidth();
            params.height = faceSelectionMask.getHeight();
            faceSelectImageView.setLayoutParams(params);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                faceSelectImageView.setBackground(new BitmapDrawable(getActivity().getResources(), faceSelectionMask));
            else
                faceSelectImageView.setBackgroundDrawable(new BitmapDrawable(faceSelectionMask));

            selectFaceContent.setVisibility(View.VISIBLE);

            faceSelectImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A touch inside any face button's background bounds returns false, so
                            // the touch passes on to that button.
                            int x = (int) event.getX();
                            int y = (int) event.getY();

                            Point clickPoint = new Point(x, y);

                            for (int i = 0; i < result.getFaceCount(); i++) {
                                View faceButton = selectFaceContent.findViewWithTag(i);
                                Drawable dr = faceButton.getBackground();
                                Rect bounds = dr.getBounds();

                                boolean isChoiceRect = bounds.contains(clickPoint.x, clickPoint.y);
                                if (isChoiceRect) {// touch landed on a face button, let it handle the click
                                    return false;
                                }
                            }

                            // Tapping outside every face during the first pick while face 0 is
                            // still selected confirms face 0: the job selects it, applies the
                            // default preset and then renders the current look.
                            if (selectedFaceIndex == 0 && faceSelectionMode) {
                                showMessage(null);

                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() != null && bitmap != null) {
                                            // Only when the job finds the mode already off is the
                                            // engine reloaded from the bitmap before the face is
                                            // selected.
                                            if (!faceSelectionMode) {
                                                makeupEngine.setImage(bitmap);
                                                makeupEngine.loadBitmap(getActivity().getResources().getAssets(), bitmap);
                                            }

                                            makeupEngine.selectFace(selectedFaceIndex);

                                            if (faceSelectionMode) {
                                                faceSelectionMode = false;
                                                makeupEngine.applyPreset(EngineConstants.DEFAULT_PRESET, null);
                                                if (getActivity() != null)
                                                getActivity().runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        onFaceSelectionComplete();
                                                        hideLoading();
                                                    }
                                                });
                                            } else if (getActivity() != null) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        applyMakeupLayers();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                            }

                            // Every tap that is not on a face button shrinks the overlay back
                            // toward its top centre over 300 ms.
                            ScaleAnimation anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.05f);
                            anim.setDuration(300);
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Clearing the container at animation end means the next
                                    // showFaceSelection starts from an empty overlay.
                                    selectFaceContent.removeAllViews();
                                    selectFaceContent.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            selectFaceContent.startAnimation(anim);

                            break;
                        // Move events are consumed; any other action returns false.
                        case MotionEvent.ACTION_MOVE:
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Builds a screen-sized mask: dark fill at alpha 0xcc with rounded holes at each face, and
     * adds one button per face at the same coordinates. Returns null only without an activity;
     * returns the bitmap as drawn so far if drawing throws or runs out of memory.
     */
    private Bitmap createFaceMaskBitmap(final FaceDetectResult result) {
        if (getActivity() == null)
            return null;

        WindowManager wm = getActivity().getWindowManager();
        int widthPixels = wm.getDefaultDisplay().getWidth();
        int heightPixels = wm.getDefaultDisplay().getHeight();
        Display display = wm.getDefaultDisplay();
        Point realSize = new Point();
        try {
            // The real screen size includes system bars; if the call throws, the getWidth and
            // getHeight values read above are kept.
            display.getRealSize(realSize);
            widthPixels = realSize.x;
            heightPixels = realSize.y;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        Bitmap bitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);

        FrameLayout.LayoutParams imageAreaParams = (FrameLayout.LayoutParams) imageArea.getLayoutParams();
        // Factor from bitmap pixels to on-screen pixels. Example: an area 1080 px wide showing a
        // 2160 px bitmap gives 0.5, so a face at left 400 and 300 wide becomes a button at 200
        // plus the area's left margin, 150 wide.
        float scalePicture = (float) imageAreaParams.width;
        scalePicture /= this.bitmap.getWidth();

        try {
            Canvas canvas = new Canvas(bitmap);


            Paint paint = new Paint();

            paint.setAntiAlias(true);
            paint.setStrokeWidth(4);

            paint.setARGB(0xcc, 0x0, 0x0, 0x0);

            // The full fill uses the default paint mode; CLEAR is set only afterwards, for the
            // holes.
            canvas.drawRect(0, 0, widthPixels, heightPixels, paint);

            for (int i = 0; i < result.getFaceCount(); i++) {
                // CLEAR wipes the pixels it draws over, so each rounded rectangle below becomes a
                // see-through hole.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                FaceRect rect = result.getFace(i);

                Button button = new Button(getActivity());
                // The tag is the face index; the touch handler and the click handler find buttons
                // with findViewWithTag and that same index.
                button.setTag(i);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.width = (int) (rect.getWidth() * scalePicture);
                params.height = (int) (rect.getHeight() * scalePicture);
                params.leftMargin = (int) (rect.getLeft() * scalePicture) + imageAreaParams.leftMargin;
                params.topMargin = (int) (rect.getTop() * scalePicture) + imageAreaParams.topMargin;
                selectFaceContent.addView(button);
                button.setBackgroundResource(R.drawable.select_face_button_bg);
                button.setLayoutParams(params);
                // Marks the face the engine currently uses.
                button.setSelected(i == selectedFaceIndex);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the already chosen face outside the first pick changes nothing
                        // except closing the overlay; any other tap shows loading, moves the
                        // selection to this button and queues a face switch on the executor.
                        if (selectedFaceIndex == (Integer) v.getTag() && !faceSelectionMode) {
                            //no change
                        } else {
                            showMessage(null);

                            selectedFaceIndex = (Integer) v.getTag();

                            // Clears every button's selected state before marking the tapped one,
                            // so only one face shows as chosen.
                            for (int i = 0; i < result.getFaceCount(); i++) {
                                selectFaceContent.findViewWithTag(i).setSelected(false);
                            }

                            v.setSelected(true);

                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Outside the initial selection, the engine is reloaded from
                                    // the original picture before switching faces, so the old
                                    // face's makeup is not kept. The initial selection skips this
                                    // because applyMakeup already loaded it.
                                    if (!faceSelectionMode && getActivity() != null) {
                                        makeupEngine.setImage(bitmap);
                                        makeupEngine.loadBitmap(getActivity().getResources().getAssets(), actionListener.getOriginalImage());
                                    }

                                    makeupEngine.selectFace(selectedFaceIndex);

                                    if (faceSelectionMode)
                                        makeupEngine.applyPreset(EngineConstants.DEFAULT_PRESET, null);

                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The mode flag is cleared on the UI thread after
                                                // the engine job, so the job above sees the value
                                                // that was current when it ran.
                                                // Views are touched on the UI thread only.
                                                hideLoading();
                                                if (faceSelectionMode) {
                                                    faceSelectionMode = false;
                                                    onFaceSelectionComplete();
                                                } else
                                                    applyMakeupLayers();
                                            }
                                        });
                                    }
                                }
                            });
                        }

                        // Closes the overlay after any face tap, whether or not the face changed.
                        ScaleAnimation anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.05f);
                        anim.setDuration(300);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                selectFaceContent.removeAllViews();
                                selectFaceContent.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        selectFaceContent.startAnimation(anim);
                    }
                });

                // One hint for the whole overlay, added with the first face.
                if (i == 0) {
                    TextView textView = new TextView(getActivity());

                    FrameLayout.LayoutParams textParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    textParam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    // Places the hint 50 px above the image area's bottom margin, centred
                    // horizontally.
                    textParam.bottomMargin = imageAreaParams.bottomMargin - 50;

                    selectFaceContent.addView(textView, textParam);

                    textView.setText(R.string.selected_a_face_to_makeup);
                    textView.setBackgroundResource(R.drawable.select_face_text_circle_bg);
                    textView.setLayoutParams(textParam);

                    // When reopened by the change-face button the hint stays hidden; it shows only
                    // during the first pick.
                    if (!faceSelectionMode) {
                        textView.setVisibility(View.GONE);
                    }
                }

                RectF highLightRect = new RectF();
                highLightRect.left = params.leftMargin;
                highLightRect.top = params.topMargin;
                highLightRect.right = params.leftMargin + params.width;
                highLightRect.bottom = params.topMargin + params.height;

                // Rounded corners of 5 px, drawn with the CLEAR paint, over exactly the button's
                // rectangle.
                canvas.drawRoundRect(highLightRect, 5, 5, paint);

            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        } catch (OutOfMemoryError e) {
            Crashlytics.logException(e);
        }

        return bitmap;
    }

    /**
     * Renders the current look on the face just chosen.
     */
    private void onFaceSelectionComplete() {
        // Runs on the UI thread after a face pick completes.
        applyMakeupLayers();
    }

    /**
     * Shows loading, renders the current look with applyLayers on the executor so it follows any
     * queued face switch, then on the UI thread points the engine at the bitmap and shows it.
     */
    private void applyMakeupLayers() {
        showMessage(null);

        if (makeupEngine != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The filtered parts, strength and baseStrength are read when the job runs,
                    // not when it was queued.
                    ArrayList<MakeUpItem> enabledParts = getEnabledParts();
                    makeupEngine.applyLayers(enabledParts, strength, true, baseStrength);

                    if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (bitmap != null) {
                                makeupEngine.setImage(bitmap);
                                imageView.setImageBitmap(bitmap);
                            }

                            hideLoading();
                        }
                    });
                }
            });
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    for (MakeUpItem item : makeupParts) {
                        // Foundation and concealer take level index 3; every other type takes
                        // index 0.
                        int faceIndex = 0;
                        if (item.type == MakeUpType.FOUNDATION)
                            faceIndex = 3;
                        if (faceIndex == 0) {
                            if (item.type == MakeUpType.CONCEALER)
                                faceIndex = 3;
                        }

                        if (makeupEngine != null) {
                            makeupEngine.applyItem(item, item.levels.get(faceIndex), true,
                                    0.2f);
                        }
                    }

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                                if (makeupEngine != null)
                                    makeupEngine.setImage(bitmap);

                                imageView.setImageBitmap(bitmap);
                                hideLoading();
                            }
                        });
                    }
                }
            });
        }
    }

    public int getSelectedFaceIndex() {
        return selectedFaceIndex;
    }

    private AlertDialog notFaceDialog;

    /**
     * Creates at most one dialog; it cannot be cancelled by back or an outside tap, so its OK
     * button is the only way out, and that button always leaves the screen.
     */
    private void showNoFaceDialog() {
        if (notFaceDialog == null && getActivity() != null) {
            notFaceDialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
            notFaceDialog.setCanceledOnTouchOutside(false);
            notFaceDialog.setCancelable(false);
            notFaceDialog.show();
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.make_up_not_find_face, null);

            // The dialog content is the screen width minus 200 px wide and fills the height; the
            // content is set after show().
            int maxWidth = getResources().getDisplayMetrics().widthPixels - 200;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(maxWidth, ViewGroup.LayoutParams.MATCH_PARENT);

            Button btnOk = (Button) dialogView.findViewById(R.id.btn_ok);

            btnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Capture mode always finishes the activity; the other mode goes through
                    // clearImage when a listener exists.
                    if (fromCapture) {
                        if (getActivity() != null)
                            getActivity().finish();
                    } else {
                        if (actionListener != null) {
                            actionListener.clearImage();
                        } else {
                            if (getActivity() != null)
                                getActivity().finish();
                        }
                    }
                    dismissNoFaceDialog();
                }
            });
            notFaceDialog.setContentView(dialogView, params);
        }
    }

    /**
     * Clearing the field lets showNoFaceDialog build a fresh dialog next time.
     */
    private void dismissNoFaceDialog() {
        if (notFaceDialog != null) {
            notFaceDialog.dismiss();
            notFaceDialog = null;
        }
    }

    /**
     * Raises the bottom margin by 70 dp and animates the panel from 70 dp down back to 0; the
     * visibility guard keeps repeated calls from adding the margin twice.
     */
    private void showSeekbarPanel() {
        if (seekbarContainer.getVisibility() != View.VISIBLE && getActivity() != null) {
            int pandding = DensityUtil.dip2px(getActivity(), 70.0f);

            FrameLayout.LayoutParams seekLayoutParams = (FrameLayout.LayoutParams) seekbarContainer.getLayoutParams();
            seekLayoutParams.bottomMargin += pandding;

            seekbarContainer.setLayoutParams(seekLayoutParams);

            AnimationHelper.getInstance().translateVertical(seekbarContainer, 300,
                    pandding, 0, true, null);

            seekbarContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Undoes showSeekbarPanel: lowers the margin by the same 70 dp and animates out, so a show and
     * hide pair leaves the margin where it started.
     */
    private void hideSeekbarPanel() {
        if (seekbarContainer.getVisibility() == View.VISIBLE && getActivity() != null) {
            int pandding = DensityUtil.dip2px(getActivity(), 70.0f);
            FrameLayout.LayoutParams seekLayoutParams = (FrameLayout.LayoutParams) seekbarContainer.getLayoutParams();
            seekLayoutParams.bottomMargin -= pandding;

            seekbarContainer.setLayoutParams(seekLayoutParams);

            AnimationHelper.getInstance().translateVertical(seekbarContainer, 300,
                    0, pandding, false, null);
            seekbarContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns whether every look is listed. With the companion package installed, the result is
     * false only for versionCode 16 or below, and a failed lookup leaves it true. Without it, the
     * result is true only when the com.android.vending package is installed and
     * ApplicationState._isGoogleApk is set.
     */
    private boolean isInstallSourceValid() {
        boolean result = true;
        if (DensityUtil.isAppInstalled(InstaBeautyApplication.instance, "com.brinedor.makeup") && getActivity() != null) {
            try {
                PackageInfo packInfo = InstaBeautyApplication.instance.getPackageManager().getPackageInfo("com.brinedor.makeup",
                        0);
                String versionName = packInfo.versionName;
                int versionCode = packInfo.versionCode;

                if (versionCode <= 16) {
                    result = false;
                }

            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        } else {
            try {
                if (!DensityUtil.isAppInstalled(InstaBeautyApplication.instance, "com.android.vending")) {
                    result = false;
                } else {
                    if (!ApplicationState._isGoogleApk) {
                        result = false;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * With the companion package at versionCode above 16, launches it with the image and source
     * extras and returns. Otherwise shows a popup whose image cycles through four drawables, one
     * step per call, stored across runs.
     */
    private void showMakeupAdDialog() {
        int id = R.drawable.dlg_makeup_more1;
        if (DensityUtil.isAppInstalled(InstaBeautyApplication.instance, "com.brinedor.makeup") && getActivity() != null) {
            try {
                PackageManager pm = InstaBeautyApplication.instance.getPackageManager();

                PackageInfo packInfo = pm.getPackageInfo("com.brinedor.makeup", 0);
                String versionName = packInfo.versionName;
                int versionCode = packInfo.versionCode;

                if (versionCode > 16) {

                    Intent intent = pm.getLaunchIntentForPackage("com.brinedor.makeup");
                    // The launch carries the image URL and a source flag in the "towhere",
                    // "isFromCam" and "imageUrl" extras.
                    intent.putExtra("towhere", "adv");
                    // The isFromCam extra is true whenever isFromCam is set; otherwise it carries
                    // fromCapture.
                    if (isFromCam) {
                        intent.putExtra("isFromCam", true);
                    } else {
                        intent.putExtra("isFromCam", fromCapture);
                    }

                    intent.putExtra("imageUrl", imageUrl);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                    return;
                }
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }
            // The popup is built once and reused until dismissAdDialog clears the field.
            if (adDialog == null && getActivity() != null) {
                Analytics.logEvent("instabeauty_makeup_popup", "report");
                FotoAlert mAlert = new FotoAlert(getActivity());
                // Stored index 0 keeps the first drawable, 1 to 3 pick the next three, and the
                // stored value then advances modulo 4; for example 3 shows the fourth image and
                // stores 0.
                int index = PrefsHelper.getInt(PrefsHelper.MAKEUP_AD_INDEX, InstaBeautyApplication.instance, 0);
                switch (index) {
                    case 1:
                        id = R.drawable.dlg_makeup_more2;
                        break;
                    case 2:
                        id = R.drawable.dlg_makeup_more3;
                        break;
                    case 3:
                        id = R.drawable.dlg_makeup_more4;
                        break;
                }
                PrefsHelper.putInt(PrefsHelper.MAKEUP_AD_INDEX, InstaBeautyApplication.instance, (++index) % 4);

                // Decodes at a reduced size for a 600x600 target, then rounds the corners by 15
                // dp.
                Bitmap originalBitMap = BitmapDecoder.decodeSampledResource(getActivity().getResources(), id, 600, 600);
                Bitmap bitMap = BitmapDecoder.toRoundCorner(originalBitMap, (float) DensityUtil.dip2px(getActivity(), 15.0f));

                adDialog = new PopupDialog.Builder(getActivity()).setImage(bitMap).setAlert(mAlert)
                        .setShowCloseButton(true).setPositiveButton(0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The positive button logs the click, opens a web page in the
                                // in-app browser and dismisses the dialog.
                                Analytics.logEvent("instabeauty_makeup_popup", "click");
                                openWebUrl("https://ad.apps.fm/CAMPAIGN_LINK_ID");
                                dismissAdDialog();
                            }
                        }).setNegativeButton(0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismissAdDialog();
                                Analytics.logEvent("instabeauty_makeup_popup", "close");
                            }
                        }).create();

                adDialog.setCancelable(false);
                adDialog.setCanceledOnTouchOutside(false);
            }

        // Shows the dialog only if it is not already showing; any exception from show is ignored.
        try {
            if (!adDialog.isShowing())
                adDialog.show();
        } catch (Exception e) {
        }
    }

    private void dismissAdDialog() {
        if (adDialog != null) {
            adDialog.dismiss();
            adDialog = null;
        }
    }

    /**
     * Opens the URL in TWebBrowActivity through the "webUriString" extra; null or empty URLs are
     * ignored, and any exception or error is swallowed.
     */
    private void openWebUrl(String url) {
        try {
            if (getActivity() != null) {
                if (url != null && url.length() > 0) {
                    Intent intentee = new Intent(getActivity(),
                            TWebBrowActivity.class);
                    intentee.putExtra("webUriString", url);
                    startActivity(intentee);
                }
            }
        } catch (Exception | Error e) {

        }
    }

    /**
     * Re-renders the full look with applyLayers on a new thread, leaving the screen if the bitmap
     * or engine is missing, then on the UI thread shows the result.
     */
    private void refreshMakeupAsync() {
        showMessage(null);

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null || makeupEngine == null) {
                    if (actionListener != null) {
                        actionListener.clearImage();
                    } else {
                        if (getActivity() != null)
                            getActivity().finish();
                    }

                    return;
                }

                if (makeupEngine != null) {
                    ArrayList<MakeUpItem> enabledParts = getEnabledParts();
                    makeupEngine.applyLayers(enabledParts, strength, true, baseStrength);
                }

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // A fresh mutable ARGB_8888 copy goes to the engine, then becomes the
                            // bitmap field and is shown, so field, engine and image view all hold
                            // the same bitmap.
                            final Bitmap unityBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                            makeupEngine.setImage(unityBitmap);
                            bitmap = unityBitmap;
                            imageView.setImageBitmap(bitmap);
                            hideLoading();

                            // The first refresh only records that it happened; each later one
                            // shows the detail tip after one second, if it was never dismissed.
                            if (firstLoadDone) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDetailTip();
                                    }
                                }, 1000);
                            } else {
                                firstLoadDone = true;
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Like refreshMakeupAsync, but calls updateLayers for a strength change, has no missing-bitmap
     * check and never schedules the tip.
     */
    private void updateMakeupOnSeek() {
        showMessage(null);

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (makeupEngine != null) {
                    ArrayList<MakeUpItem> enabledParts = getEnabledParts();
                    makeupEngine.updateLayers(enabledParts, strength, true, baseStrength);
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            final Bitmap unityBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                            makeupEngine.setImage(unityBitmap);
                            bitmap = unityBitmap;
                            imageView.setImageBitmap(bitmap);
                            hideLoading();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Straight-line distance truncated to an int; from (0,0) to (3,4) gives 5.
     */
    private int distance(PointF from, PointF end) {
        return (int) Math.sqrt((from.x - end.x) * (from.x - end.x) + (from.y - end.y) * (from.y - end.y));
    }

    /**
     * multiTouch cancels the pending show-original swap; longPressTriggered records that the
     * original image is being shown.
     */
    private boolean multiTouch = false;
    private boolean longPressTriggered = false;
    private PointF touchDownPoint = new PointF();
    private PointF touchMovePoint = new PointF();
    /**
     * Hold-to-compare: a still finger held for 100 ms shows the original image, and lifting,
     * cancelling or a second pointer brings back the rendered bitmap. Every event also closes the
     * part panel and is consumed.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hidePartSelected();

            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:

                    multiTouch = false;
                    longPressTriggered = false;
                    touchDownPoint.set(event.getX(), event.getY());

                    // A down with more than one pointer is marked as multi-touch and schedules no
                    // swap.
                    if (event.getPointerCount() > 1) {
                        multiTouch = true;
                        longPressTriggered = false;
                        break;
                    }

                    // show the original image while the finger stays down
                    Handler longPressHandler = new Handler();
                    longPressHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The delayed task checks the flag when it runs, so movement or
                            // lifting within 100 ms keeps the original from appearing.
                            if (!multiTouch) {
                                if (actionListener != null)
                                    imageView.setImageBitmap(actionListener.getOriginalImage());
                                longPressTriggered = true;
                            }
                        }
                    }, 100);

                    break;

                case MotionEvent.ACTION_MOVE:
                    touchMovePoint.set(event.getX(), event.getY());

                    // Moving more than 2 dp from the down point counts as a drag and stops the
                    // pending swap.
                    if (distance(touchMovePoint, touchDownPoint) > DensityUtil.dip2px(getActivity(), 2.0f))
                        multiTouch = true;

                    if (longPressTriggered) {
                        return true;
                    }
                    break;

                // Up, cancel and pointer events fall here: they block any pending swap and restore
                // the rendered bitmap.
                default:
                    multiTouch = true;
                    imageView.setImageBitmap(bitmap);
                    break;
            }

            return true;
        }
    };

    private MakeUpPartSelectedView.OnPartSelectedListener partSelectListener = new MakeUpPartSelectedView.OnPartSelectedListener() {

        @Override
        public void onPartSelected(ToggleSettings toggleSettings) {
            // Copies the panel's flags into partSelection, then re-renders so switched-off groups
            // drop out of the image.
            partSelection.copyFrom(toggleSettings);

            refreshMakeupAsync();
        }
    };

    private boolean needsPurchase = false;

    /**
     * Handles the look list: a look click applies it, a null click opens the ad path, back returns
     * to categories and the toggle shows or hides the seekbar panel.
     */
    private MakeUpThemeDetailScrollView.OnThemeDetailListener detailListener = new MakeUpThemeDetailScrollView.OnThemeDetailListener() {

        @Override
        public void onItemClicked(Object item) {

            if (item != null) {
                // The look replaces every part and both strengths; only the main seekbar is moved
                // to match the new strength.
                makeupParts.clear();

                MakeUpLook theme = (MakeUpLook) item;
                themeName = theme.name;
                makeupParts.addAll(theme.items);
                strength = theme.softness;
                baseStrength = theme.intensity;

                themeScrollView.setCurItemSelected("");

                makeupSeekbar.setProgress((int) (strength * makeupSeekbar.getMax()));

                needsPurchase = false;
                //如果是付费需要购买，那么Ok和下载按钮也需要按钮购买。
                if (theme.needsPay && !PrefsHelper.getBoolean(AppPayHelpr.getPurchaseKey(getContext()), getContext(), false)) {
                    needsPurchase = true;
                    bottomBar.setButtonNeedBuy();
                    needBuyFlag.setVisibility(View.VISIBLE);
                } else {
                    bottomBar.setButtonNotNeedBuy();
                    needBuyFlag.setVisibility(View.GONE);
                }

                // The new look is rendered even when it still needs buying; only output is
                // blocked.
                refreshMakeupAsync();
                hidePartSelected();
            } else {
                showMakeupAdDialog();
            }

        }

        @Override
        public void onBackClicked() {
            // Slides the category list in and the look list out.
            Animation animationIN = AnimationUtils.loadAnimation(InstaBeautyApplication.instance,
                    R.anim.makeup_slide_in);

            Animation animationOut = AnimationUtils.loadAnimation(InstaBeautyApplication.instance,
                    R.anim.makeup_slide_out);
            themeScrollView.setVisibility(View.VISIBLE);
            themeScrollView.startAnimation(animationIN);
            themeDetailContainer.setVisibility(View.GONE);
            themeDetailContainer.startAnimation(animationOut);

        }

        @Override
        public void onPanelToggle() {

            // panelVisible starts true because the panel is visible on creation; each toggle flips
            // it after acting.
            if (panelVisible) {
                hideSeekbarPanel();
            } else {
                showSeekbarPanel();
            }

            panelVisible = !panelVisible;

        }
    };

    private boolean panelVisible = true;

    /**
     * Returns a copy of makeupParts without the switched-off groups: enabled covers eye liner,
     * shadow, brow and lash, selected covers lipstick, visible covers foundation and locked covers
     * blush. Other types are always kept; with only selected false, just the lipstick items are
     * dropped.
     */
    private ArrayList<MakeUpItem> getEnabledParts() {
        ArrayList<MakeUpItem> arrayList = new ArrayList<MakeUpItem>();
        arrayList.addAll(makeupParts);

        // Walking from the end means removing an item never shifts one that is still to be
        // checked.
        for (int i = arrayList.size() - 1; i >= 0; i--) {
            MakeUpItem item = arrayList.get(i);
            if (!partSelection.enabled && (item.type == MakeUpType.EYE_LINER
                    || item.type == MakeUpType.EYE_SHADOW
                    || item.type == MakeUpType.EYEBROW || item.type == MakeUpType.EYELASH)) {
                arrayList.remove(item);
            } else if (!partSelection.selected
                    && item.type == MakeUpType.LIPSTICK) {
                arrayList.remove(item);
            } else if (!partSelection.visible
                    && item.type == MakeUpType.FOUNDATION) {
                arrayList.remove(item);
            } else if (!partSelection.locked
                    && item.type == MakeUpType.BLUSH) {
                arrayList.remove(item);
            }
        }

        return arrayList;
    }

    /**
     * Fills the look list for a category, an empty one meaning all looks, marks the category when
     * it holds the current look, and switches to the look view, sliding only when animated is
     * true.
     */
    public void loadThemeList(String category, boolean isFirstLoad, boolean animated) {
        ArrayList<MakeUpLook> looks;
        // an empty category lists every look
        if ("".equals(category)) {
            looks = MakeUpLookManager.getInstance().getAllLooks();
        } else {
            looks = MakeUpLookManager.getInstance().getLooksByCategory(category);
        }

        // A null list leaves the look view unchanged, but the view switch below still happens.
        if (looks != null) {
            for (MakeUpLook look : looks) {
                if (look != null && look.name != null && look.name.equals(themeName)) {
                    themeScrollView.setCurItemSelected(category);
                    break;
                }
            }
            themeDetailContainer.resetItemList(looks, isFirstLoad, themeName, showAllItems);
        }

        if (animated) {
            Animation animationIN = AnimationUtils.loadAnimation(InstaBeautyApplication.instance,
                    R.anim.makeup_slide_in);

            Animation animationOut = AnimationUtils.loadAnimation(InstaBeautyApplication.instance,
                    R.anim.makeup_slide_out);
            themeScrollView.setVisibility(View.GONE);
            themeScrollView.startAnimation(animationOut);
            themeDetailContainer.setVisibility(View.VISIBLE);
            themeDetailContainer.startAnimation(animationIN);
        } else {
            themeScrollView.setVisibility(View.GONE);
            themeDetailContainer.setVisibility(View.VISIBLE);
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Only the end of a drag renders: progress over 60 becomes the strength, for example 30
        // gives 0.5, then updateMakeupOnSeek runs.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar == makeupSeekbar) {
                strength = (float) seekBar.getProgress()
                        / makeupSeekbar.getMax();
            } else if (seekBar == baseMakeupSeekbar) {
                baseStrength = (float) seekBar.getProgress()
                        / baseMakeupSeekbar.getMax();
            }

            updateMakeupOnSeek();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Dragging itself changes nothing and triggers no render.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
        }
    };

    /**
     * Starts the listener's loading state; every render path ends it with hideLoading on the UI
     * thread.
     */
    private void showMessage(String message) {
        if (actionListener != null)
            actionListener.loadImage(message);
    }

    private void hideLoading() {
        if (actionListener != null)
            actionListener.reset();
    }

    long requestId = -1;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Records a page view under a fixed name on each resume.
        PageTracker.getInstance().trackPage(InstaBeautyApplication.instance, "美颜页面");
    }

    /**
     * Ends any loading state left by a render and removes the no-face and ad dialogs, so none
     * outlives the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
        dismissNoFaceDialog();
        dismissAdDialog();
    }

    /**
     * Not a Fragment callback; the host must forward key events. Back closes the ad dialog when
     * one is open, otherwise it leaves the screen.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adDialog != null) {
                adDialog.dismiss();
                adDialog = null;
            } else {
                if (actionListener != null) {
                    actionListener.clearImage();
                } else {
                    if (getActivity() != null)
                        getActivity().finish();
                }
            }

        }
    }

    /**
     * Shows the tip only if it was never dismissed; hideDetailTip stores that flag, so after the
     * first dismissal it never shows again.
     */
    private void showDetailTip() {
        if (detailTip != null && !PrefsHelper.getBoolean(PrefsHelper.DETAIL_TIP_SHOWN, InstaBeautyApplication.instance, false)) {
            detailTip.setVisibility(View.VISIBLE);
        }
    }

    private void hideDetailTip() {
        if (detailTip != null) {
            detailTip.setVisibility(View.GONE);
            PrefsHelper.putBoolean(PrefsHelper.DETAIL_TIP_SHOWN, InstaBeautyApplication.instance, true);
        }
    }

    /**
     * Clears the purchase gate and restores whichever button set is visible; needBuyFlag is hidden
     * only when the back/next container is the visible one.
     */
    public void resetNeedBuyState() {
        needsPurchase = false;
        if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE)
            bottomBar.setButtonNotNeedBuy();

        if (bottomBarContainer != null && bottomBarContainer.getVisibility() == View.VISIBLE)
            needBuyFlag.setVisibility(View.GONE);
    }
}
