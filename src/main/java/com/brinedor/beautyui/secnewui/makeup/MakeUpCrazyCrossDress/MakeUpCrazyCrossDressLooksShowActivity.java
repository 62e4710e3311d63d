/*
 * Shows downloadable makeup looks as a row of category tabs above a ViewPager, with one list
 * fragment per category, and opens a camera screen for the look the user picks. onCreate shows a
 * progress HUD, wires an empty pager and then downloads the groups JSON. On the UI thread, the
 * download callbacks replace the groups list, notify the adapter and build the tabs. Tabs and
 * pages follow each other both ways: a tab click moves the pager, and a page change selects the
 * tab at the same child index, so tab order must match the order of the groups list. Item
 * callbacks from the list fragments lead to the camera, a rating dialog or an update dialog.
 */
package com.brinedor.beautyui.secnewui.makeup.MakeUpCrazyCrossDress;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.appInfo.FDeviceInfos;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCamera;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.beautyui.secnewui.SelfActivityCameraNew;
import com.brinedor.beautyui.secnewui.makeup.materialdownloadmodel.MaterialDownloadManager;
import com.brinedor.beautyui.secnewui.makeup.materialdownloadview.MaterialDownloadCell;
import com.brinedor.comlib.util.ImageCache;
import com.brinedor.fotobeauty.FullscreenActivity;
import com.instabeauty.application.InstaBeautyApplication;

import io.monsterx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;

import unnamed.AppDirectory;
import unnamed.Category;
import unnamed.CategoryItem;
import unnamed.ConfirmDialog;
import unnamed.DensityUtil;
import unnamed.DetailImageWorker;
import unnamed.ExternalLinkHelper;
import unnamed.PageTracker;
import unnamed.PrefsHelper;
import unnamed.ProgressHud;
import unnamed.PurchaseState;
import unnamed.RatingDialog;

/**
 * Implements the dialog key listener so that key presses on the loading HUD reach onKeyDown.
 */
public class MakeUpCrazyCrossDressLooksShowActivity extends FullscreenActivity implements DialogInterface.OnKeyListener{
    private ViewPager viewPager;
    private LooksPagerAdapter pagerAdapter;
    private LinearLayout tabLayout;
    private HorizontalScrollView tabScroll;

    private ArrayList<CategoryItem> currentMaterials = new ArrayList();
    /**
     * Categories behind both the tabs and the pages. The list starts empty, so getCount is 0 until
     * a download callback swaps in the parsed list.
     */
    ArrayList<Category> groups = new ArrayList();
    /**
     * Maps a page position to its fragment. getItem fills it and destroyItem removes the entry.
     */
    Map<Integer,Fragment> fragments = new HashMap<Integer, Fragment>();

    /**
     * The tab currently marked selected. It stays null until addTabs or a tab click sets it.
     */
    private CrazyCrossDressTabButton selectedTab;

    private DetailImageWorker imageFetcher;
    /**
     * Non-null only while the HUD is up. onKeyDown relies on this to decide whether to finish the
     * activity.
     */
    private ProgressHud loadingDialog;

    private FrameLayout noNetworkLayout;
    private ImageView noNetworkImage;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crazycross_looks_show);

        noNetworkLayout=(FrameLayout)findViewById(com.facetune.face.tune.R.id.nonetwork);
        tabLayout = (LinearLayout) findViewById(com.facetune.face.tune.R.id.tablinearout);

        noNetworkImage = (ImageView) findViewById(com.facetune.face.tune.R.id.nonetworkimage);
        // Only non-Chinese locales swap in the English no-network image; the layout's own image
        // stays otherwise.
        if (!DensityUtil.isChineseLocale()) {
            noNetworkImage.setImageResource(com.facetune.face.tune.R.drawable.gr_notnetwork_en);
        }

        // The HUD goes up before the download starts, and both download callbacks hide it.
        showLoading(null);
        // Must run before loadGroups, because the download callbacks call
        // pagerAdapter.notifyDataSetChanged.
        setupViewPager();
        loadGroups();

        // scrollToTab checks tabScroll for null, so a tab selected before this line is marked but
        // not scrolled.
        tabScroll = (HorizontalScrollView) findViewById(com.facetune.face.tune.R.id.tabScroll);
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void setupViewPager() {
        this.pagerAdapter = new LooksPagerAdapter(this.getSupportFragmentManager());
        this.viewPager = (ViewPager) this.findViewById(com.facetune.face.tune.R.id.pager);
        this.viewPager.setAdapter(this.pagerAdapter);

        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (MakeUpCrazyCrossDressLooksShowActivity.this.selectedTab != null) {
                    MakeUpCrazyCrossDressLooksShowActivity.this.selectedTab.setSelected(false);
                }
                if (tabLayout.getChildCount() > 0) {
                    selectedTab = (CrazyCrossDressTabButton) tabLayout.getChildAt(position);
                    selectedTab.setSelected(true);
                    scrollToTab(selectedTab);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Keeps the chosen tab about one tab width away from the screen edge. Screen width is used as
     * the visible width, and each branch targets left - screenWidth + 2*width.
     */
    private void scrollToTab(View selectedTab) {
        int sW = DensityUtil.getScreenWidth(InstaBeautyApplication.appContext);
        int selectedTabLeft = selectedTab.getLeft() ;
        int selectedWidth = selectedTab.getWidth() ;
        int scrollX = this.tabScroll != null ? this.tabScroll.getScrollX() : 0;
        int distanceR = selectedTabLeft - scrollX;
        // Near the right edge: with sW=1080, width=240, left=960 and scrollX=0, distanceR is 960,
        // which lies between 600 and 1320. The view scrolls to 360, so the tab's right edge sits
        // at 840, one tab width from the edge.
        if (distanceR > sW - selectedWidth * 2 && distanceR < sW + selectedWidth) {
            if (this.tabScroll != null) {
                this.tabScroll.smoothScrollTo(selectedTabLeft - sW + selectedWidth * 2, selectedTab.getTop());
            }
        }

        // Near the left edge: with scrollX=360, left=240 and width=240, distanceR is 120, which is
        // within (-240, 240]. The target 240-1080+480=-360 is clamped by the scroll view, so it
        // scrolls to the start.
        distanceR = scrollX - selectedTabLeft;
        if (distanceR > -selectedWidth && distanceR <= selectedWidth) {
            if (this.tabScroll != null) {
                this.tabScroll.smoothScrollTo(selectedTabLeft - sW + selectedWidth * 2, selectedTab.getTop());
            }
        }
    }

    /**
     * Each group gets a fixed 80x44 dp button in list order. The first is clicked programmatically
     * while selectedTab is still null, so the click handler moves the pager to page 0 and marks
     * that tab.
     */
    private void addTabs(ArrayList<Category> groups) {
        int count = 0;
        for (Category group : groups) {
            count++;
            View container = createTabButton(group);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(getApplicationContext(), 80), DensityUtil.dip2px(getApplicationContext(), 44));
            tabLayout.addView(container, params);
            if (count == 1) {
                container.callOnClick();
                selectedTab = (CrazyCrossDressTabButton) container;
            }
        }
    }

    /**
     * The tag holds the category id. The click handler turns it back into a page index by scanning
     * groups.
     */
    private View createTabButton(Category group) {
        CrazyCrossDressTabButton button = new CrazyCrossDressTabButton(getApplicationContext());
        button.setTag(group.getId());
        button.setData(group);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag was set from group.getId(), so this cast unboxes it back.
                int categoryId = (int) v.getTag();
                // Clicking the tab that is already selected only logs.
                if (MakeUpCrazyCrossDressLooksShowActivity.this.selectedTab != v) {
                    int count = 0;
                    for (Category group : groups) {
                        // Only a group with a non-null Chinese name can match. count still
                        // advances past the others, so it stays equal to the page index.
                        if (group.getNameCn() != null && group.getId() == categoryId) {
                            if (viewPager != null) {
                                viewPager.setCurrentItem(count, true);
                            }
                            break;
                        }
                        count++;
                    }

                    // Unmarks the old tab before the new one is stored; otherwise two tabs would
                    // show as selected.
                    if (MakeUpCrazyCrossDressLooksShowActivity.this.selectedTab != null) {
                        MakeUpCrazyCrossDressLooksShowActivity.this.selectedTab.setSelected(false);
                    }

                    MakeUpCrazyCrossDressLooksShowActivity.this.selectedTab = (CrazyCrossDressTabButton) v;
                    MakeUpCrazyCrossDressLooksShowActivity.this.selectedTab.setSelected(true);

                    scrollToTab(MakeUpCrazyCrossDressLooksShowActivity.this.selectedTab);
                }else {
                    Log.e("CrazyCrossDressTabButton", "select sample one");
                }
            }
        });
        return button;
    }

    public void backBtnClicked(View v) {
        finish();
    }

    /**
     * Built once on first use and shared by every page. Its disk cache stores PNG and the memory
     * cache uses 5% of the app's memory budget.
     */
    private DetailImageWorker getImageFetcher() {
        if (this.imageFetcher == null) {
            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, ImageCache.DEFAULT_CACHE_DIR);
            cacheParams.diskCacheEnabled = true;
            cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
            cacheParams.setMemCacheSizePercent(0.05f);
            this.imageFetcher = new DetailImageWorker(this,320);
            this.imageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        }
        return this.imageFetcher;
    }

    /**
     * Falls back to ActivityCamera when the SDK is older than Ice Cream Sandwich or the GL surface
     * view constructor throws. Only the GL branch casts obj to CategoryItem. Both paths use
     * request code 1111.
     */
    private void openCrazyCamera(Object obj) {
        boolean sdkSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        boolean takePhotoAvaible;
        // The GL camera is only used when its surface view can be created on this device
        try {
            new BeautyCameraGLSurfaceView(this);
            takePhotoAvaible = true;
        } catch (Exception ex) {
            takePhotoAvaible = false;
        } catch (Error er) {
            takePhotoAvaible = false;
        }


        if (!(sdkSupported && takePhotoAvaible)){
            ActivityCamera.startForResult(this, 1111);
        }else {
            boolean isDizzy;
            // Item ids below 9 set isDizzy: id 8 gives true and id 9 gives false.
            if(((CategoryItem)obj).getId()>=9){
                isDizzy=false;
            }else{
                isDizzy=true;
            }

            Intent intent = new Intent(MakeUpCrazyCrossDressLooksShowActivity.this, SelfActivityCameraNew.class);
            intent.putExtra("isCrazy", true);
            intent.putExtra(ActivityCameraNew.EXTRA_CAPTURE_STATE, CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO);
            intent.putExtra("CrazyCrossName",((CategoryItem)obj).getNameCn());
            // Under this key, the extra holds the item's category id rather than a name.
            intent.putExtra("CrazyCrossGroupName",((CategoryItem)obj).getCategoryId());
            intent.putExtra("isDizzy",isDizzy);
            startActivityForResult(intent, 1111);
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so a button press is the only
     * way to close it. The positive button opens the market link before dismissing.
     */
    private void showUpdateDialog() {
        ConfirmDialog dialog = new ConfirmDialog.ConfirmDialogBuilder(this)
                .setNegativeButtonColor(Color.GRAY).setPositiveButtonColor(getResources().getColor(R.color.crazycross_dialog_button))
                .setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ExternalLinkHelper.openLink(MakeUpCrazyCrossDressLooksShowActivity.this, ExternalLinkHelper.MARKET_LINK);
                        dialog.dismiss();
                    }
                }).setMessage(com.facetune.face.tune.R.string.online_update_alert).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The positive button opens this package's store page, marks the app rated, then notifies the
     * adapter so the pages rebuild with the new state.
     */
    private void showRatingDialog(int i) {
        final RatingDialog.Builder builder = new RatingDialog.Builder(this);
        builder.setPositiveButton(getResources().getString(com.facetune.face.tune.R.string.try_it_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String appPackageName = getPackageName();
                    MakeUpCrazyCrossDressLooksShowActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackageName)));
                    // Comes after startActivity, so when no store app exists the
                    // ActivityNotFoundException skips it and the app stays unrated.
                    PurchaseState.markRated();
                    pagerAdapter.notifyDataSetChanged();
                } catch (ActivityNotFoundException anfe) {
                    Crashlytics.logException(anfe);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    // Any other failure, for example from markRated or the notify, clears the
                    // rated flag again.
                    PurchaseState.clearRated();
                }
            }
        });
        builder.setNegativeButton(getResources().getString(com.facetune.face.tune.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        RatingDialog d = builder.create();
        d.show();
    }

    /**
     * While the HUD is showing, any key code finishes the activity. The event still goes to super
     * afterwards.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.loadingDialog != null) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onPause() {
        super.onPause();
        PageTracker.getInstance().trackEvent(InstaBeautyApplication.appContext, "监听事件", "百变大咖页面", "onpause");
    }

    /**
     * The HUD's key events arrive here through the listener set in showLoading.
     */
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return onKeyDown(keyCode, event);
    }

    /**
     * Logs an analytics event, then downloads the groups list into the app's download directory as
     * GroupsInfo.json.
     */
    private void loadGroups() {
        FlurryAgent.logEvent("GetCrazyGroups");
        String groupsUrl = buildGroupsUrl();
        String crazycrossDir = AppDirectory.getInstance().getDownloadDir();
        // Success and failure both fall back to a GroupsInfo.json already on disk. Without that
        // file, success shows a toast and failure (no network) the no-network layout. Groups are swapped
        // and the adapter notified before addTabs, so page 0 exists when the first tab is clicked.
        MaterialDownloadManager.getInstance().downloadFile(InstaBeautyApplication.appContext, groupsUrl, crazycrossDir, "GroupsInfo.json", new MaterialDownloadManager.Callback() {


            @Override
            public void onStart(Object item) {
                Log.i("main activity Groups download downloadStart", "downloadStart");
            }

            @Override
            public void onSuccess(Object item) {
                Log.i("main activity Groups download finish", "success");
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (AppDirectory.getInstance().isFileAvailable("GroupsInfo.json")) {
                            ArrayList<Category> groupsList = AppDirectory.getInstance().getGroups();
                            // The reference is replaced rather than appended to, so getCount,
                            // getItem and the tab click handler all read the new list.
                            groups = groupsList;
                            pagerAdapter.notifyDataSetChanged();
                            // Tabs are added only after the adapter knows the new page count.
                            addTabs(groupsList);

                        } else {
                            Toast.makeText(MakeUpCrazyCrossDressLooksShowActivity.this, com.facetune.face.tune.R.string.download_failed, Toast.LENGTH_SHORT).show();
                        }

                        // Runs in both branches so the HUD never stays up after the download ends.
                        hideLoading();
                    }
                });
            }

            @Override
            public void onProgress(Object item, float progress) {
                Log.i("main activityGroups download Progress", String.valueOf(progress) + "Progress_");
            }

            @Override
            public void onFailure(Object item, MaterialDownloadManager.ErrorCode errorCode) {
                Log.i("main activity Groups download finish", "failed");
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (AppDirectory.getInstance().isFileAvailable("GroupsInfo.json")) {
                            ArrayList<Category> groupsList = AppDirectory.getInstance().getGroups();
                            groups = groupsList;
                            pagerAdapter.notifyDataSetChanged();
                            addTabs(groupsList);
                        } else {
                            // Shown only when the download failed and no earlier file exists.
                            noNetworkLayout.setVisibility(View.VISIBLE);
                        }
                        hideLoading();
                    }
                });
            }
        });
    }
    /**
     * The host comes from DensityUtil's country code, CN or not, but shouldUseDirectHost overrides
     * both choices. The query parameters use FDeviceInfos for app version, country code and
     * preferred language, and category is fixed at 2.
     */
    public static String buildGroupsUrl() {
        String host = "cdn.api.example";
        if (DensityUtil.getCountryCode().equalsIgnoreCase("CN")) {
            host = "cdn.api-cn.example";
        }
        String url=String.format("https://%s/material/caizhuang/getMaterialList/?os=android&appid=YOUR_APP_ID&ver=%s&countrycode=%s&prelang=%s&category=2",FDeviceInfos.shouldUseDirectHost(InstaBeautyApplication.appContext) ? "api.example" : host, FDeviceInfos.getAppVersion(InstaBeautyApplication.getInstance().getApplicationContext()), FDeviceInfos.getCountryCode(), FDeviceInfos.getPreferredLanguage());

        Log.e("fdsafd",url);
        return url;
    }

    /**
     * Creates the HUD at most once while one exists. A null or empty message, as onCreate passes,
     * means no text. Cancelling it goes through hideLoading so the field is cleared too.
     */
    private void showLoading(String message) {
        if (this.loadingDialog == null) {
            boolean needText = false;
            if (!(message == null || message.length() == 0)) {
                needText = true;
            }
            this.loadingDialog = ProgressHud.createProgressHud(this, message, true, false, new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    hideLoading();
                }
            }, needText);
            this.loadingDialog.setOnKeyListener(this);
        }
    }

    /**
     * Clearing the field stops onKeyDown from finishing the activity and lets showLoading build a
     * new HUD.
     */
    private void hideLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    /**
     * Dismisses a HUD that is still open and cancels every download in the shared manager, not
     * only the groups file.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
        MaterialDownloadManager.getInstance().cancelAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.getInstance().trackPage(InstaBeautyApplication.appContext, "百变大咖页面");
        PageTracker.getInstance().trackEvent(InstaBeautyApplication.appContext, "监听事件", "百变大咖页面", "onresume");
        // When the flag is set, pages are rebuilt once and the flag is cleared.
        if (PrefsHelper.getBoolean("HadDownloadNew", InstaBeautyApplication.appContext, false)) {
            PrefsHelper.putBoolean("HadDownloadNew", InstaBeautyApplication.appContext, false);
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * An inner class that reads the activity's groups list directly, so replacing that list and
     * notifying is enough to change the pages.
     */
    class LooksPagerAdapter extends FragmentPagerAdapter {
        public LooksPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        /**
         * Both simplified and traditional Chinese get the Chinese name, and other languages get
         * the English one. Positions past the list get an empty title.
         */
        public CharSequence getPageTitle(int position) {
            if (position < groups.size()) {

                if(DensityUtil.isSimplifiedChinese()){
                    return groups.get(position).getNameCn();

                }else if(DensityUtil.isTraditionalChinese()){
                    return groups.get(position).getNameCn();
                }else{
                    return groups.get(position).getNameEn();
                }

            }
            return "";
        }

        public int getItemPosition(Object object) {
            // With POSITION_NONE, every notifyDataSetChanged drops and
            // rebuilds all pages, so a replaced groups list or a changed market state shows up on
            // pages already built.
            return POSITION_NONE;
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment for the position is already in the
         * manager. The listener captures the position, and its callbacks send a picked look to the
         * camera, rating or update dialogs.
         */
        public Fragment getItem(final int position) {
            Fragment currentFragment;
            if (position < groups.size()) {
                currentMaterials = groups.get(position).getItems();
                currentFragment = CrazyCrossDressShowListFragment.newInstance(new MaterialDownloadCell.CellItemClickListener() {

                    @Override
                    public void onResult(Object item, boolean success, boolean complete, MaterialDownloadManager.ErrorCode code) {
                        Log.i("itemDownload finish", "" + position);

                        // The camera opens for a usable look: a direct use or a finished
                        // download. A toast appears only for a real error code.
                        if (success) {
                            openCrazyCamera(item);
                        }else{
                            if (code != MaterialDownloadManager.ErrorCode.NoneError) {
                                Toast.makeText(MakeUpCrazyCrossDressLooksShowActivity.this, "Download Faild", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onShareRequired() {
                        showRatingDialog(position);
                    }

                    @Override
                    public void onDownloadStarted() {
                        Log.i("itemDownload startDownload", "" + position);
                    }

                    @Override
                    public void onUpdateRequired() {
                        showUpdateDialog();
                    }

                    @Override
                    public void onProgress(Object item, float progress) {
                        Log.i("itemDownload progress", "" + position);
                    }
                }, getImageFetcher(), groups.get(position).getItems());
                // Records the new fragment so the map follows the pages the adapter has built.
                fragments.put(position, currentFragment);
            } else {
                // Positions outside the groups list get no fragment.
                currentFragment=null;
            }
            return currentFragment;
        }

        public int getCount() {
            return groups.size();
        }

        /**
         * super either reattaches a fragment kept by the manager or creates one through getItem.
         * updateItems pushes the current group's items and the shared fetcher, so a reattached
         * fragment does not keep items from when it was built.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (fragment instanceof CrazyCrossDressShowListFragment) {
                CrazyCrossDressShowListFragment listFragment = (CrazyCrossDressShowListFragment) fragment;
                listFragment.updateItems(groups.get(position).getItems(), getImageFetcher());
                return listFragment;
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }

}
