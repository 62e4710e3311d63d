/*
 * Shows a horizontally scrolling strip of makeup theme tiles, one per CategoryItem, held in one
 * LinearLayout inside this HorizontalScrollView. setMakeUpWithName and resetItemList clear and
 * rebuild the strip through addItem. addItem builds each tile, sets its download, update, review
 * and new badges from download state, app version, purchase state and the "seting" preferences,
 * and wires a click handler. A click either reports to the DetailListener (no network, update
 * needed, purchase needed, selection) or starts a download whose callbacks update the clicked
 * tile. mCurSelectedItem and selectedThemeName carry the selection across rebuilds, and
 * resetItemList hands a scroll offset to a timer task that posts it back through myHandler.
 */
package com.brinedor.beautyui.secnewui.makeup.MakeUpCrazyCrossDress;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.brinedor.beautyui.secnewui.makeup.materialdownloadmodel.MaterialDownloadManager;
import com.instabeauty.application.InstaBeautyApplication;

import io.monsterx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppDirectory;
import unnamed.CategoryItem;
import unnamed.DensityUtil;
import unnamed.ImageRecycler;
import unnamed.PurchaseState;
import unnamed.PrefsHelper;

public class CrazyCrossDressDetailScrollView extends HorizontalScrollView {
    /**
     * Tile currently shown as selected; deselected before another tile takes its place, so at most
     * one tile is marked by this field at a time.
     */
    private CrazyCrossThemeDetailItemView mCurSelectedItem;
    private LinearLayout mLayout;
    /**
     * Chinese name of the last selected theme; resetItemList matches it case-insensitively to
     * reselect a tile after a rebuild.
     */
    private String selectedThemeName;
    private DetailListener mListener;
    private String groupName;
    /**
     * Written only by setStartScroll: the item's left edge, or its right edge when that method
     * scrolls.
     */
    private int contentOffset;
    /**
     * Pixel distance handed from resetItemList to ScrollTask; read when the task runs, not when it
     * is scheduled.
     */
    private int scrollOffset;
    /**
     * May stay null, in which case tiles get no icon loaded.
     */
    private ImageRecycler imageWorker;
    // One timer thread serves every delayed scroll of this strip.
    private final Timer scrollTimer = new Timer();

    /**
     * Callbacks raised by tile clicks and by setMakeUpWithName; every call site checks for a null
     * listener first.
     */
    public interface DetailListener {
        /**
         * Receives the tile's CategoryItem tag.
         */
        void onItemSelected(Object obj);

        /**
         * Receives the clicked tile's left edge in the inner layout's coordinates.
         */
        void onScrollTo(int offset);

        /**
         * Receives the theme's Chinese name when it needs review and no purchase is recorded.
         */
        void onNeedPurchase(String name);

        void onNeedUpdate();

        void onNoNetwork();
    }

    public CrazyCrossDressDetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CrazyCrossDressDetailScrollView(Context context) {
        super(context);
        init();
    }

    /**
     * The only constructor that sets an image loader; the others rely on setDetailImageWorker.
     */
    public CrazyCrossDressDetailScrollView(Context context, ImageRecycler imageWorker) {
        super(context);
        this.imageWorker = imageWorker;
        init();
    }

    public void setDetailImageWorker(ImageRecycler imageWorker) {
        this.imageWorker = imageWorker;
    }

    public void setListener(DetailListener listener) {
        this.mListener = listener;
    }

    /**
     * HorizontalScrollView accepts a single direct child, so every tile is added to mLayout rather
     * than to this view.
     */
    private final void init() {
        mLayout = new LinearLayout(getContext());
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        setScrollbarFadingEnabled(true);
        setHorizontalScrollBarEnabled(false);
        addView(mLayout);
    }

    public void setGroupName(String groupName) {
        // A null name throws NullPointerException here.
        this.groupName = groupName.toString();
    }

    /**
     * Rebuilds the strip from ar and selects each tile whose Chinese name equals name ignoring
     * case, firing onItemSelected for each match; the last match stays selected. A null name
     * selects nothing and leaves selectedThemeName unchanged. A null list throws.
     */
    public void setMakeUpWithName(ArrayList<CategoryItem> ar, String name) {
        mLayout.removeAllViews();
        boolean isAutoSelectedItem = true;

        smoothScrollTo(0, 0);
        int itemWidth = DensityUtil.dip2px(getContext(), 83);
        int offset = 0;
        if (mCurSelectedItem != null) {
            mCurSelectedItem.setSelected(true);
        }

        for (int index = 0; index < ar.size(); index++) {
            CategoryItem theme = ar.get(index);
            // Null entries are skipped and produce no tile.
            if (theme != null) {
                String titleShow = null;
                // The title follows the device language: simplified Chinese, traditional Chinese,
                // otherwise English.
                if (DensityUtil.isSimplifiedChinese()) {
                    titleShow = theme.getNameCn();
                } else if (DensityUtil.isTraditionalChinese()) {
                    titleShow = theme.getNameTw();
                } else {
                    titleShow = theme.getNameEn();
                }
                // The Chinese name is passed as the tile's name, which a later click stores in
                // selectedThemeName.
                CrazyCrossThemeDetailItemView lastView = (CrazyCrossThemeDetailItemView) addItem(theme.getNameCn(), titleShow, theme);

                if (name != null && name.compareToIgnoreCase((theme.getNameCn())) == 0) {
                    if (mCurSelectedItem != null) {
                        mCurSelectedItem.setSelected(false);
                    }
                    selectedThemeName = theme.getNameCn();
                    mCurSelectedItem = lastView;
                    lastView.setSelected(true);
                    isAutoSelectedItem = false;
                    if (mListener != null) {
                        mListener.onItemSelected(lastView.getTag());

                    }

                }
                if (isAutoSelectedItem) {
                    offset += itemWidth;
                }


            }

        }

    }

    /**
     * Rebuilds the strip like setMakeUpWithName but reselects from selectedThemeName without
     * notifying the listener, then scrolls toward the match through the timer. With no match no
     * scroll is scheduled.
     */
    public void resetItemList(ArrayList<CategoryItem> ar, boolean bSelectItem) {
        mLayout.removeAllViews();
        boolean isAutoSelectedItem = true;
        if (bSelectItem && ar.size() > 0) {
            int ranitem = (int) (Math.random() * 100) % ar.size();
        }
        smoothScrollTo(0, 0);
        int backupOffset = 0;
        int itemWidth = DensityUtil.dip2px(getContext(), 83);
        if (mCurSelectedItem != null) {
            mCurSelectedItem.setSelected(true);
        }

        for (int index = 0; index < ar.size(); index++) {
            CategoryItem theme = ar.get(index);

            if (theme != null) {
                String titleShow = null;
                if (DensityUtil.isSimplifiedChinese()) {
                    titleShow = theme.getNameCn();
                } else if (DensityUtil.isTraditionalChinese()) {
                    titleShow = theme.getNameTw();
                } else {
                    titleShow = theme.getNameEn();
                }
                CrazyCrossThemeDetailItemView lastView = (CrazyCrossThemeDetailItemView) addItem(theme.getNameCn(), titleShow, theme);


                // The width is added before the match test, so the matched tile is counted too:
                // with itemWidth 249 px and the match at index 2, backupOffset becomes 747.
                if (isAutoSelectedItem) {
                    backupOffset += itemWidth;
                }

                // Matching is case-insensitive on the Chinese name. Unlike setMakeUpWithName, no
                // listener is notified here. With duplicate names the last match stays selected,
                // but backupOffset stops growing at the first match.
                if (selectedThemeName != null && selectedThemeName.compareToIgnoreCase((theme.getNameCn())) == 0) {
                    if (mCurSelectedItem != null) {
                        mCurSelectedItem.setSelected(false);
                    }

                    mCurSelectedItem = lastView;
                    lastView.setSelected(true);
                    isAutoSelectedItem = false;

                }

            }

        }
        if (!isAutoSelectedItem) {

            scrollOffset = backupOffset;
            // The scroll runs 50 ms later on the timer thread and is posted back through
            // myHandler, so it happens after this method returns.
            scrollTimer.schedule(new ScrollTask(), 50);


        }


    }

    /**
     * Builds one tile, sets its badges and click handling, and appends it to mLayout. tag must be
     * a CategoryItem: any other type throws ClassCastException and null throws
     * NullPointerException.
     */
    public View addItem(String name, String titleToShow, Object tag) {
        LinearLayout item = new CrazyCrossThemeDetailItemView(getContext(), null);
        CategoryItem theme = (CategoryItem) tag;
        // A missing small icon is replaced on the theme object itself, so the default stays for
        // later rebuilds.
        if (theme.getSmallIcon() == null) {
            theme.setSmallIcon("Pirate.png");
        }
        ImageView imageView = ((CrazyCrossThemeDetailItemView) item).getIconImage();
        ((CrazyCrossThemeDetailItemView) item).setText(titleToShow);

        // Downloaded themes hide the download arrow; the review badge suppresses the new badge.
        if (AppDirectory.getInstance().isDownloaded(theme)) {
            ((CrazyCrossThemeDetailItemView) item).setDownloadFlag(View.GONE);
            boolean needreview = theme.isNeedReviewing();
            boolean purchased = PurchaseState.isPurchased();
            if (needreview && !purchased) {
                (( CrazyCrossThemeDetailItemView)item).setNeedFiveFraction(true);
                (( CrazyCrossThemeDetailItemView)item).setNeedNewFlag(false);
            } else {
                ((CrazyCrossThemeDetailItemView) item).setNeedFiveFraction(false);
                // A missing key reads as true, so a theme that has never been selected shows the
                // new badge; selecting it from a click writes false under the same key.
                SharedPreferences sp =  InstaBeautyApplication.application.getSharedPreferences("seting", Context.MODE_PRIVATE);
                boolean firstLoading = sp.getBoolean(theme.getNameCn(), true);
                if (firstLoading) {
                    ((CrazyCrossThemeDetailItemView) item).setNeedNewFlag(true);

                } else {
                    ((CrazyCrossThemeDetailItemView) item).setNeedNewFlag(false);
                }
            }

        } else {
            // For themes not yet downloaded, the update check runs first and the review check
            // after it, so a theme needing review still ends with the five-fraction badge even
            // after the update branch cleared it.
            String serverversion = theme.getVersion();
            String currentversion = DensityUtil.getAppVersion(InstaBeautyApplication.application);
            if (serverversion != null && currentversion != null) {
                // Versions are compared part by part as numbers. A theme needing
                // a newer app gets the update badge and loses the five-fraction and new badges.
                if (DensityUtil.compareVersion(currentversion, serverversion) < 0) {
                    ((CrazyCrossThemeDetailItemView) item).setNeedupdate(true);
                    ((CrazyCrossThemeDetailItemView) item).setNeedFiveFraction(false);
                    ((CrazyCrossThemeDetailItemView) item).setNeedNewFlag(false);
                }
            } else {
                ((CrazyCrossThemeDetailItemView) item).setNeedupdate(false);
            }
            boolean needreview = theme.isNeedReviewing();
            boolean purchased = PurchaseState.isPurchased();
            // A review-locked theme hides the download arrow but keeps its space (INVISIBLE);
            // otherwise the arrow is shown.
            if (needreview && !purchased) {
                ((CrazyCrossThemeDetailItemView) item).setNeedFiveFraction(true);
                (( CrazyCrossThemeDetailItemView)item).setNeedNewFlag(false);
                ((CrazyCrossThemeDetailItemView) item).setDownloadFlag(View.INVISIBLE);
            } else {
                ((CrazyCrossThemeDetailItemView) item).setNeedFiveFraction(false);
                ((CrazyCrossThemeDetailItemView) item).setDownloadFlag(View.VISIBLE);
            }
        }

        if (imageWorker != null) {

            imageWorker.loadImage(theme, imageView);

        }
        // The click handler reads the theme back from the view tag, as changeItemFlag does.
        item.setTag(tag);
        item.setSelected(false);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final CategoryItem theme = (CategoryItem) v.getTag();
                // Only loaded themes go through the network, download and version checks.
                // onSuccess clears loaded, so later clicks on a downloaded theme go straight to
                // the selection branch below.
                if (theme.isLoaded()) {
                    // Only loaded themes are checked for a network; the branch ends here when
                    // there is none.
                    if (!DensityUtil.isNetworkAvailable(InstaBeautyApplication.application)) {
                        if (mListener != null) {
                            mListener.onNoNetwork();
                        }
                        return;
                    }
                    //首次点击下载
                    if (!AppDirectory.getInstance().isDownloaded(theme)) {
                        String appVersion = DensityUtil.getAppVersion(InstaBeautyApplication.application);
                        String version = theme.getVersion();
                        // Both versions must be known for the update gate; if either is null the
                        // click goes on to the purchase check.
                        if (version != null && appVersion != null && (DensityUtil.compareVersion(appVersion, version) < 0)) {
                            if (mListener != null) {
                                mListener.onNeedUpdate();
                            }
                        } else {
                            boolean needreview = theme.isNeedReviewing();
                            boolean purchased = PurchaseState.isPurchased();
                            if (needreview && !purchased) {
                                if (mListener != null) {
                                    mListener.onNeedPurchase(theme.getNameCn());
                                }

                            } else {
                                // Starts the download with the theme's link, category id and
                                // Chinese name; each callback updates the clicked tile v.
                                MaterialDownloadManager.getInstance().download(
                                        InstaBeautyApplication.application, theme.getLink(), theme
                                                .getCategoryId(), theme.getNameCn(), new MaterialDownloadManager.Callback() {
                                            @Override
                                            public void onStart(Object obj) {

                                                ((CrazyCrossThemeDetailItemView) v).setDownloadFlag(View.INVISIBLE);
                                                ((CrazyCrossThemeDetailItemView) v).showOrhiddenProgressBar(View.VISIBLE);
                                            }

                                            @Override
                                            public void onSuccess(Object obj) {
                                                theme.setLoaded(false);
                                                String currentVersion = DensityUtil.getAppVersion(InstaBeautyApplication.application);
                                                String serverversion = theme.getVersion();
                                                // If both versions are known and the app is current,
                                                // the badges are left as they are and only the
                                                // download flags change below.
                                                if (serverversion != null && currentVersion != null) {
                                                    if (DensityUtil.compareVersion(currentVersion, serverversion) < 0) {
                                                        ((CrazyCrossThemeDetailItemView) v).setNeedupdate(true);
                                                        ((CrazyCrossThemeDetailItemView) v).setNeedFiveFraction(false);
                                                    }
                                                } else {
                                                    ((CrazyCrossThemeDetailItemView) v).setNeedupdate(false);
                                                    boolean needreview = theme.isNeedReviewing();
                                                    boolean purchased = PurchaseState.isPurchased();
                                                    if (needreview && !purchased) {
                                                        (( CrazyCrossThemeDetailItemView)v).setNeedFiveFraction(true);
                                                    } else {
                                                        ((CrazyCrossThemeDetailItemView) v).setNeedFiveFraction(false);
                                                        SharedPreferences sp =  InstaBeautyApplication.application.getSharedPreferences("seting", Context.MODE_PRIVATE);
                                                        boolean firstLoading = sp.getBoolean(theme.getNameCn(), true);
                                                        if (firstLoading) {
                                                            (( CrazyCrossThemeDetailItemView)v).setNeedNewFlag(true);

                                                        } else {
                                                            (( CrazyCrossThemeDetailItemView)v).setNeedNewFlag(false);
                                                        }
                                                    }
                                                }
                                                //首次下载第三方素材完成
                                                PrefsHelper.putBoolean("HadDownloadNew", InstaBeautyApplication.application,true);

                                                ((CrazyCrossThemeDetailItemView) v).setDownloadFlag(View.GONE);
                                                ((CrazyCrossThemeDetailItemView) v).showOrhiddenProgressBar(View.GONE);
                                                v.setTag(theme);

                                                //已完成统计
                                                Map<String, String> params = new HashMap<String, String>();
                                                // Both events carry the same parameter map; the
                                                // first key also carries the locale, e.g.
                                                // "Makeup_CrazyCrosssDownload_en_US" for the en_US
                                                // locale.
                                                params.put("currentDownloadCrazyCrossName", theme.getNameCn());
                                                writeFlurry("CrazyCrosssDownload_" + Locale.getDefault().toString(), params);
                                                writeFlurry("CrazyCrossDownload", params);

                                            }

                                            // Progress is scaled by 100 and truncated, so 0.425
                                            // gives 42.
                                            @Override
                                            public void onProgress(Object obj, float progress) {

                                                ((CrazyCrossThemeDetailItemView) v).setProgressBarProgress((int) (progress * 100.0f));
                                            }

                                            // Failure restores the download arrow and hides the
                                            // progress bar without removing its space.
                                            @Override
                                            public void onFailure(Object obj, MaterialDownloadManager.ErrorCode errorCode) {

                                                ((CrazyCrossThemeDetailItemView) v).setDownloadFlag(View.VISIBLE);
                                                ((CrazyCrossThemeDetailItemView) v).showOrhiddenProgressBar(View.INVISIBLE);
                                            }
                                        });


                            }
                        }
                    } else {
                        boolean needreview = theme.isNeedReviewing();
                        boolean purchased = PurchaseState.isPurchased();
                        if (needreview && !purchased) {
                            if (mListener != null) {
                                mListener.onNeedPurchase(theme.getNameCn());
                            }

                        } else {
                            // Selection of a downloaded, unlocked theme: the old tile is cleared
                            // first so only this tile appears selected.
                            if (mCurSelectedItem != null) {
                                mCurSelectedItem.setSelected(false);
                            }
                            mCurSelectedItem = (CrazyCrossThemeDetailItemView) v;
                            //隐去新标签
                            v.setSelected(true);
                            if (mListener != null) {

                                // The flag write, name update and notifications all run only when
                                // a listener is set; without one the tile is selected but nothing
                                // is stored. commit writes synchronously, so the new badge is gone
                                // before any rebuild.
                                SharedPreferences sp =  InstaBeautyApplication.application.getSharedPreferences("seting", Context.MODE_PRIVATE);
                                boolean firstLoading = sp.getBoolean(theme.getNameCn(), true);
                                if (firstLoading) {
                                    mCurSelectedItem.setNeedNewFlag(false);
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putBoolean(theme.getNameCn(), false);
                                    editor.commit();

                                }

                                // name is this addItem call's name parameter, which both rebuild
                                // methods pass as the Chinese name.
                                selectedThemeName = name;
                                mListener.onItemSelected(theme);
                                // getLeft is measured in mLayout, the scroll content, so it can be
                                // used directly as a scroll position.
                                mListener.onScrollTo(v.getLeft());


                            }
                        }

                    }
                } else {
                    // Themes that are not loaded skip the network, download and version checks and
                    // go straight to the purchase gate or selection.
                    boolean needreview = theme.isNeedReviewing();
                    boolean purchased = PurchaseState.isPurchased();
                    if (needreview && !purchased) {
                        if (mListener != null) {
                            mListener.onNeedPurchase(theme.getNameCn());
                        }

                    } else {
                        if (mCurSelectedItem != null) {
                            mCurSelectedItem.setSelected(false);
                        }
                        mCurSelectedItem = (CrazyCrossThemeDetailItemView) v;
                        //隐去新标签
                        v.setSelected(true);
                        if (mListener != null) {

                            SharedPreferences sp =  InstaBeautyApplication.application.getSharedPreferences("seting", Context.MODE_PRIVATE);
                            boolean firstLoading = sp.getBoolean(theme.getNameCn(), true);
                            if (firstLoading) {
                                mCurSelectedItem.setNeedNewFlag(false);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putBoolean(theme.getNameCn(), false);
                                editor.commit();

                            }
                            selectedThemeName = name;
                            mListener.onItemSelected(theme);
                            mListener.onScrollTo(v.getLeft());


                        }
                    }
                }
            }
        });
        ((CrazyCrossThemeDetailItemView) item).setIconTextColor(getResources().getColor(R.color.crazycross_item_text));
        mLayout.addView(item);
        return item;
    }

    /**
     * Scrolls so the tile does not sit at either edge. With width 1080, tile width 249, scrollX 0
     * and left 700, 700 lies between 582 and 1329, so the strip scrolls to 118, leaving two tiles
     * of room on the right.
     */
    private void setStartScroll(View v) {
        int visibleWidth = getWidth();
        int left = v.getLeft();
        int width = v.getWidth();
        int x = getScrollX();
        contentOffset = left;
        if (left - x > visibleWidth - width * 2 && left - x < visibleWidth + width) {
            contentOffset = left + width;
            smoothScrollTo(left - visibleWidth + width * 2, v.getTop());
        }
        // A tile less than one width from the left edge, or partly off it, is scrolled to leave
        // one tile's width on its left.
        if (left - x < width && left - x >= -v.getWidth()) {
            contentOffset = left + width;
            smoothScrollTo(left - width, v.getTop());
        }
    }

    /**
     * Changes one kind of badge on the existing tiles without rebuilding them. Every child is cast
     * to a tile with a CategoryItem tag, as addItem creates them.
     */
    public void changeItemFlag(String name, FlagType flagType, boolean needShow) {
        if (mLayout != null) {
            int count = mLayout.getChildCount();
            switch (flagType) {
                case UpdateType -> {
                    for (int index = 0; index < count; index++) {
                        View child = mLayout.getChildAt(index);
                        // Matching is case-insensitive on the Chinese name; a null name throws
                        // NullPointerException.
                        if (((CategoryItem) child.getTag()).getNameCn().compareToIgnoreCase((name)) == 0) {
                            ((CrazyCrossThemeDetailItemView) child).setNeedupdate(needShow);
                        }
                    }
                }
                case NewFlag -> {
                }
                case Download -> {
                }
                // Applies to every tile regardless of name.
                case FiveFraction -> {
                    SharedPreferences sp =  InstaBeautyApplication.application.getSharedPreferences("seting", Context.MODE_PRIVATE);
                    for (int index = 0; index < count; index++) {
                        View child = mLayout.getChildAt(index);
                        CategoryItem tag = (CategoryItem) child.getTag();
                        ((CrazyCrossThemeDetailItemView) child).setNeedFiveFraction(needShow);
                        // The new badge is restored from preferences only when showing; hiding
                        // leaves it as it was.
                        if (needShow) {
                            boolean firstLoading = sp.getBoolean(tag.getNameCn(), true);
                            if (firstLoading) {
                                ((CrazyCrossThemeDetailItemView) child).setNeedNewFlag(true);

                            } else {
                                ((CrazyCrossThemeDetailItemView) child).setNeedNewFlag(false);
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Every event name gets the "Makeup_" prefix.
     */
    private void writeFlurry(String key, Map<String, String> params) {
        FlurryAgent.logEvent("Makeup_" + key, params);
    }

    /**
     * Selects which badge changeItemFlag changes.
     */
    public enum FlagType {
        UpdateType,
        NewFlag,
        Download,
        FiveFraction
    }

    /**
     * Runs on the Timer thread, which must not touch views, so it only passes the offset on in
     * Message.what.
     */
    class ScrollTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = scrollOffset;
            myHandler.sendMessage(message);
        }
    }

    /**
     * Created during construction, so it is bound to the Looper of the thread that builds this
     * view; smoothScrollBy therefore runs on that thread.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // The scroll is relative to the current position, by the pixel count carried in what.
            smoothScrollBy(msg.what, 0);
            super.handleMessage(msg);
        }
    };
}
