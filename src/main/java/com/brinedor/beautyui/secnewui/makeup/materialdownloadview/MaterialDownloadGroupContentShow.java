/*
 * Shows one downloadable makeup group. It reads a group id from the launching intent, looks up
 * that category and its items, and builds a horizontal strip of thumbnails beside a ViewPager of
 * large images, one page per item. Tapping a thumbnail moves the pager, and each page change
 * selects the matching thumbnail and scrolls the strip, so selectedItem keeps the two in step. The
 * bottom button starts downloading every item, or, once all are on disk, returns the selected
 * item's English name to the caller and closes. A lazily built image worker is shared by the
 * thumbnails and the pager's fragments.
 */
package com.brinedor.beautyui.secnewui.makeup.materialdownloadview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.beautyui.secnewui.makeup.materialdownloadmodel.MaterialDownloadManager;
import com.brinedor.comlib.ui.RecyclingImageView;
import com.brinedor.comlib.util.ImageCache;
import com.brinedor.fotobeauty.FullscreenActivity;
import com.instabeauty.application.InstaBeautyApplication;

import io.monsterx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppDirectory;
import unnamed.Category;
import unnamed.CategoryItem;
import unnamed.DensityUtil;
import unnamed.DetailImageWorker;

import viewpagerindicator.CirclePageIndicator;

public class MaterialDownloadGroupContentShow extends FullscreenActivity {

    /**
     * Created on first use by getImageFetcher and passed to every pager fragment, so thumbnails
     * and large images share one cache.
     */
    private DetailImageWorker imageFetcher;
    private MyPagerViewAdapter adapter;
    private ViewPager pager;
    private CirclePageIndicator indicator;
    private HorizontalScrollView itemsScroll;
    private LinearLayout itemsLayout;
    private FrameLayout backButton;

    private TextView nameText;
    private TextView descText;
    private TextView sizeText;
    private TextView downloadText;

    private FrameLayout downloadButton;

    private Category group;
    /**
     * Starts empty and is replaced by the group's list only when the intent supplies an id.
     */
    private ArrayList<CategoryItem> items = new ArrayList<CategoryItem>();
    /**
     * The one highlighted thumbnail; its tag is the CategoryItem whose English name is returned
     * when the button is pressed with everything downloaded.
     */
    private ScrollViewItem selectedItem;

    /**
     * Fragments the adapter currently holds, keyed by page position: added in getItem and removed
     * in destroyItem.
     */
    Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_material_group_content);

        final Bundle rootBundle = getIntent().getExtras();
        // The group id arrives as a string extra; an unparsable value leaves the id at 0.
        String groupIdText = rootBundle.getString("selectItem");

        if (groupIdText != null && groupIdText.length() > 0) {
            int groupId = 0;
            try {
                groupId = Integer.parseInt(groupIdText);

            } catch (Exception e) {

            }

            group = AppDirectory.getInstance().getCategory(groupId);
            items = group.getItems();
        }

        itemsScroll = (HorizontalScrollView) findViewById(com.facetune.face.tune.R.id.materialitemsscroll);
        itemsLayout = (LinearLayout) findViewById(com.facetune.face.tune.R.id.materialitemslinearlayout);

        // Thumbnails are built before pager is assigned; their click handlers read pager only when
        // tapped and skip it while it is null.
        populateItems();

        pager = (ViewPager)findViewById(com.facetune.face.tune.R.id.pager);
        adapter = new MyPagerViewAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        indicator = (CirclePageIndicator)findViewById(com.facetune.face.tune.R.id.indicator);
        indicator.setViewPager(pager);
        // Registered on the indicator rather than the pager, because setViewPager makes the
        // indicator the pager's listener and the indicator forwards page events here.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                // Thumbnail i and page i hold the same item because both are built from items in
                // list order; the bound check skips a page with no thumbnail.
                if (itemsLayout != null && i < itemsLayout.getChildCount()) {
                    View view = itemsLayout.getChildAt(i);
                    // The old highlight is cleared first so that only one thumbnail is selected at
                    // a time.
                    if (selectedItem != null) {
                        selectedItem.setSelected(false);
                    }

                    selectedItem = (ScrollViewItem) view;
                    selectedItem.setSelected(true);

                    scrollToItem(selectedItem);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        backButton = (FrameLayout)findViewById(com.facetune.face.tune.R.id.btn_group_content_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nameText = (TextView)findViewById(com.facetune.face.tune.R.id.group_name);
        descText = (TextView)findViewById(com.facetune.face.tune.R.id.group_text);
        sizeText = (TextView)findViewById(com.facetune.face.tune.R.id.group_size);
        downloadText = (TextView)findViewById(com.facetune.face.tune.R.id.group_download);

        downloadButton = (FrameLayout) findViewById(com.facetune.face.tune.R.id.downloadmaterial);

        // The size is shown as the raw value with an M suffix, so 12 becomes 12M.
        String groupSize = group.getSize() + "M";

        String groupName = "";
        String groupDesc = "";

        // Name and description follow the device language: simplified Chinese, then traditional
        // Chinese, otherwise English.
        if (DensityUtil.isSimplifiedChinese()) {
            groupName = group.getNameCn();
            groupDesc = group.getDescriptionCn();
        }
        else if (DensityUtil.isTraditionalChinese()) {
            groupName = group.getNameTw();
            groupDesc = group.getDescriptionTw();
        }
        else {
            groupName = group.getNameEn();
            groupDesc = group.getDescriptionEn();
        }

        nameText.setText(groupName);
        descText.setText(groupDesc);
        sizeText.setText(groupSize);

        // The first label reflects whether every item is already downloaded; the download
        // callbacks update it later.
        if (isAllDownloaded()) {
            downloadText.setText(com.facetune.face.tune.R.string.crazy_use);
        }
        else {
            downloadText.setText(com.facetune.face.tune.R.string.crazy_download);
        }

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again on each tap because downloads may have finished since the screen
                // opened.
                if (isAllDownloaded()) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("selectItemEnName", ((CategoryItem) selectedItem.getTag()).getNameEn());
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
                else {
                    downloadAll();
                }
            }
        });

    }

    /**
     * Stops at the first item not yet downloaded. An empty item list returns false, because the
     * flag starts false and the loop never runs.
     */
    private boolean isAllDownloaded() {
        boolean isAllDownloaded = false;

        for (int i = 0; i < items.size(); i++) {
            CategoryItem item = items.get(i);
            isAllDownloaded = AppDirectory.getInstance().isDownloaded(item);
            if (!isAllDownloaded) {
                break;
            }
        }

        return isAllDownloaded;
    }

    /**
     * For each item in turn: with no network it returns at once and skips the remaining items; if
     * the item is not already downloading, its small icon is fetched through downloadItem; if it
     * is not downloaded, its material is fetched through MaterialDownloadManager. Connectivity is
     * checked again for every item.
     */
    private void downloadAll() {
        for (int i = 0; i < items.size(); i++) {
            CategoryItem item = items.get(i);
            boolean isDownloaded = AppDirectory.getInstance().isDownloaded(item);
            boolean isDownloading = AppDirectory.getInstance().isDownloading(item);
            boolean isConnect = DensityUtil.isNetworkAvailable(this);

            if (!isConnect) return;

            if (isConnect && !isDownloading) {
                downloadItem(item);
            }

            if (!isDownloaded) {
                MaterialDownloadManager.getInstance().download(InstaBeautyApplication.context, item.getLink(), item.getCategoryId(), item.getNameCn(), new MaterialDownloadManager.Callback() {
                    @Override
                    public void onStart(Object o) {

                    }

                    @Override
                    public void onSuccess(Object o) {

                        // Each finished item runs isAllDownloaded again, so the label switches to
                        // crazy_use only after the last item completes.
                        if (isAllDownloaded()) {
                            downloadText.setText(com.facetune.face.tune.R.string.crazy_use);
                        }
                        else {
                            downloadText.setText(com.facetune.face.tune.R.string.crazy_download);
                        }

                    }

                    @Override
                    public void onProgress(Object o, float v) {

                    }

                    @Override
                    public void onFailure(Object o, MaterialDownloadManager.ErrorCode errorCode) {

                    }
                });
            }
        }
    }

    /**
     * Saves the small icon as makeupconfig/<categoryId>/<nameCn>/<nameCn>.png under the root path,
     * so category 3 with name A gives makeupconfig/3/A/A.png. No callback is passed, so the result
     * is not observed here.
     */
    private void downloadItem(CategoryItem item) {
        if (item != null) {
            String imageUrl = item.getSmallIcon();
            String savepath = AppDirectory.getInstance().getRootPath() + "makeupconfig/"
                    + item.getCategoryId() + "/" + item.getNameCn() + "/";
            MaterialDownloadManager.getInstance().downloadFile(InstaBeautyApplication.context, imageUrl, savepath, item.getNameCn() + ".png", null);
        }

    }

    /**
     * Adds one ScrollViewItem per item in list order, tagged with its CategoryItem so the button
     * handler can read it back, and starts the first one selected. Nothing is added for a null or
     * empty list.
     */
    private void populateItems() {

        if (items != null && items.size() > 0) {

            for (int i = 0; i < items.size(); i++) {
                CategoryItem item = items.get(i);

                ScrollViewItem itemView = new ScrollViewItem(InstaBeautyApplication.context);
                itemView.setTag(item);

                // A final copy of i, so each thumbnail opens its own page.
                final int index = i;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pager != null) {
                            pager.setCurrentItem(index);
                        }
                    }
                });

                RecyclingImageView imageview = itemView.getImageView();
                // getImageFetcher both creates and stores the field, which is why the next line
                // can use imageFetcher directly.
                if (getImageFetcher() != null && imageview != null) {
                    imageFetcher.loadImage(item.getSmallIcon(), imageview);
                }

                itemsLayout.addView(itemView);

                if (i == 0) {
                    itemView.setSelected(true);
                    selectedItem = itemView;
                    scrollToItem(selectedItem);
                }
            }

        }

    }

    /**
     * Built once with the disk cache on, PNG compression and 5% of memory for the in-memory cache;
     * the cache is attached through the support fragment manager.
     */
    private DetailImageWorker getImageFetcher() {
        if (imageFetcher == null) {
            ImageCache.ImageCacheParams cacheParams =
                    new ImageCache.ImageCacheParams(this, ImageCache.DEFAULT_CACHE_DIR);
            cacheParams.diskCacheEnabled = true;
            cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
            cacheParams.setMemCacheSizePercent(0.05f);
            imageFetcher = new DetailImageWorker(this, 320);
            imageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        }

        return imageFetcher;
    }

    /**
     * One thumbnail in the strip; setSelected also selects the background image view so that its
     * drawable can show the highlight.
     */
    public class ScrollViewItem extends FrameLayout {
        private RecyclingImageView mImageView;
        private ImageView imageBG;

        public ScrollViewItem(Context context) {
            super(context);

            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(com.facetune.face.tune.R.layout.view_material_show_content_button, this, true);

            mImageView = (RecyclingImageView) findViewById(com.facetune.face.tune.R.id.imageview);
            imageBG = (ImageView) findViewById(com.facetune.face.tune.R.id.image_select_bg);
        }

        public RecyclingImageView getImageView() {
            return mImageView;
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);

            imageBG.setSelected(selected);
        }
    }



    /**
     * Scrolls the strip only when the item sits near an edge. Near the right: with screen width
     * 1080, item width 200, scroll 0 and left 900, the offset 900 lies between 680 and 1280, so
     * the strip scrolls to 220 and the item ends two item widths from the right edge. Near the
     * left: with scroll 500 and left 600, the offset 100 is below 200 and not below -200, so the
     * strip scrolls to 400 and the item ends one item width from the left edge.
     */
    private void scrollToItem(View view) {
        int displayWidth = DensityUtil.getScreenWidth(InstaBeautyApplication.context);
        int itemLeft = view.getLeft();
        int itemWidth = view.getWidth();
        int scrollX = itemsScroll.getScrollX();
        if ((itemLeft - scrollX) > (displayWidth - itemWidth * 2)
                && (itemLeft - scrollX) < (displayWidth + itemWidth)) {
            itemsScroll.smoothScrollTo(itemLeft - displayWidth
                            + itemWidth * 2,
                    view.getTop());
        }
        if ((itemLeft - scrollX) < itemWidth
                && (itemLeft - scrollX) >= -view.getWidth()) {
            itemsScroll.smoothScrollTo(itemLeft - itemWidth,
                    view.getTop());
        }
    }

    public class MyPagerViewAdapter extends FragmentPagerAdapter {

        public MyPagerViewAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Each page gets a new fragment with no click listener, the shared image worker and its
         * item's big icon URL; a position past the list gives null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position >= items.size()){
                fragment = null;
            }
            else {
                CategoryItem item = items.get(position);
                fragment = MaterialDownloadThemeContentItemsFragment.newInstance(
                        null,
                        getImageFetcher());
                ((MaterialDownloadThemeContentItemsFragment) fragment).setUrl(item.getBigIcon());
                fragments.put(position, fragment);

            }
            return fragment;
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        /**
         * Keeps fragments matched to the pages the adapter still holds.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragments.remove(position);
        }

        /**
         * Any object that is not a MaterialDownloadThemeContentItemsFragment is returned as null.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            Object obj = super.instantiateItem(container, position);
            if (obj instanceof MaterialDownloadThemeContentItemsFragment) {
                return obj;
            }
            else {
                return null;
            }
        }
    }


}
