/*
 * Shows one makeup pack (a CategoryItem) as a list cell. SetDataInfo picks a name for the device
 * language, and refreshUIByData posts an update that chooses between a download badge, a
 * downloaded badge, an update badge, a share icon and a new-item flag. Tapping the image runs
 * CellClickListener, which reports the pack as ready, asks the listener for an app update or a
 * share, or starts downloadInfo. downloadInfo drives MaterialDownloadManager, mirrors its progress
 * in the NumberProgressBar and reports through CellItemClickListener. The new-item flag is stored
 * per pack in the "seting" SharedPreferences under the pack's Chinese name, and mInfo must be set
 * by SetDataInfo before a refresh runs.
 */
package com.brinedor.beautyui.secnewui.makeup.materialdownloadview;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facetune.face.tune.R;
import com.flurry.android.FlurryAgent;
import com.brinedor.beautyui.secnewui.makeup.materialdownloadmodel.MaterialDownloadManager;
import com.brinedor.sketch.info.TTieZhiInfo;
import com.instabeauty.application.InstaBeautyApplication;
import com.obrora.activity.library.view.NumberProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.AppDirectory;
import unnamed.CategoryItem;
import unnamed.DensityUtil;
import unnamed.PurchaseState;
import unnamed.WeChatShareHelper;

public class MaterialDownloadCell extends LinearLayout {
    private static final String TAG = "TTieZhiViewCell";
    private Context mContext;
    private RecycleAngleImageView imageView;
    private ImageView imgshare;
    private ImageView imgNewFlag ;
    private ImageView downloadFlag ;
    private FrameLayout downloadflagcontent ;
    private FrameLayout imgUpdate;
    private NumberProgressBar progressBar;
    private TextView name;
    private TextView downloadText;
    /**
     * The item last passed to SetDataInfo; the click handler reads it, and so does the posted
     * refresh for its id.
     */
    private CategoryItem mInfo;
    /**
     * Receives all results; every call site checks it for null, so a cell with no listener still
     * updates its own views.
     */
    private CellItemClickListener lisener;
    WeChatShareHelper weChatShare;

    boolean bGroupInfoExist;
    int downloadFinishCount;
    int downloadCount;
    List<TTieZhiInfo> groupInfos = new ArrayList<TTieZhiInfo>();

    public MaterialDownloadCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public MaterialDownloadCell(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    /**
     * Inflates the cell layout with attachToRoot true, so the inflated children become children of
     * this layout, then caches the child views; only the image view gets a click listener here.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.material_download_view_cell, this, true);

        downloadText = (TextView)findViewById(R.id.downloadtext);
        imageView = (RecycleAngleImageView) findViewById(R.id.imgview);
        imgNewFlag = (ImageView)findViewById(R.id.img_done);
        imgNewFlag.setImageResource(R.drawable.gr_newflag);

        imgshare = (ImageView) findViewById(R.id.img_share);
        imgshare.setImageResource(R.drawable.gr_fivefraction);
        imgUpdate = (FrameLayout) findViewById(R.id.img_update);

        progressBar = (NumberProgressBar) findViewById(R.id.progress);

        imageView.setOnClickListener(new CellClickListener());
        name = (TextView) findViewById(R.id.text);
        weChatShare = new WeChatShareHelper(getContext());

        downloadFlag = (ImageView)findViewById(R.id.downloadflag);
        downloadflagcontent = (FrameLayout)findViewById(R.id.downloadflagcontent);
    }

    public void setItemClickLisener(CellItemClickListener item) {
        lisener = item;
    }

    /**
     * Binds a pack to the cell by resetting per-item state, setting the label and scheduling the
     * badge refresh. A traditional-Chinese locale shows getNameTw, and any language that is
     * neither Chinese variant falls back to getNameEn.
     */
    public void SetDataInfo(CategoryItem info) {
        mInfo = info;
        groupInfos.clear();
        downloadFinishCount = 0;

        String cellName = "";

        if (DensityUtil.isSimplifiedChinese()) {
            cellName = info.getNameCn();
        } else if (DensityUtil.isTraditionalChinese()){
            cellName = info.getNameTw();
        } else {
            cellName = info.getNameEn();
        }

        name.setText(cellName);

        refreshUIByData(info);
    }

    public void refreshUIByData(final CategoryItem info){
        // The Handler is created on the calling thread, which must have a Looper; the badge work
        // runs on a later turn of that thread's queue, not inside this call.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (info != null) {

                    // With toSet false (for example id 5), the pack skips the download state below
                    // and goes straight to the downloaded look.
                    boolean toSet = true;
                    // The id comes from mInfo rather than the info argument and is read when the
                    // runnable runs, so mInfo must already be set; SetDataInfo sets it first.
                    int id = mInfo.getId();
                    if(id < 9){
                        toSet = false;//老的妆容包永远可以直接使用
                    }

                    // The needs-download look needs three things: the item is flagged isLoaded,
                    // its id is 9 or more, and AppDirectory reports no file. If the file exists,
                    // the downloaded look is shown instead.
                    if (info.isLoaded() && toSet) {
                        if (!AppDirectory.getInstance().isFileExist(info)) {
                            // an app older than the pack's required version must be updated first
                            String needVersion = info.getVersion();
                            String curVersion = DensityUtil.getAppVersion(InstaBeautyApplication.appContext);
                            // Versions are compared part by part as numbers, so "2.10" counts as
                            // higher than "2.9". Either value being null skips the update badge.
                            if (needVersion != null && curVersion != null && DensityUtil.compareVersion(curVersion, needVersion) < 0) {
                                imgUpdate.setVisibility(View.VISIBLE);
                                // INVISIBLE rather than GONE keeps the share icon's space in the
                                // layout while the update badge shows.
                                imgshare.setVisibility(View.INVISIBLE);
                            } else {
                                imgUpdate.setVisibility(View.GONE);
                                boolean isNeedReviewing = info.isNeedReviewing();
                                boolean isActivated = PurchaseState.isPurchased();
                                // The share icon appears only when the pack is marked for review
                                // and PurchaseState reports no purchase; a purchase hides it.
                                if (isNeedReviewing == true && isActivated == false) {
                                    imgshare.setVisibility(View.VISIBLE);
                                } else {
                                    imgshare.setVisibility(View.GONE);
                                }
                            }

                            // Download look: the label is a fixed literal rather than a string
                            // resource, and the flag icon stays visible.
                            downloadText.setText("下载");
                            downloadFlag.setImageResource(R.drawable.gr_material_download);
                            downloadFlag.setVisibility(View.VISIBLE);
                            downloadflagcontent.setBackgroundResource(R.drawable.btn_crazycross_download);
                            SharedPreferences sp = InstaBeautyApplication.appContext.getSharedPreferences("seting", Context.MODE_PRIVATE);
                            // The default is true, so a pack that has never been tapped shows the
                            // new-item flag; CellClickListener writes false under the same key.
                            boolean isshowingstate = sp.getBoolean(info.getNameCn(), true);
                            if (isshowingstate) {
                                imgNewFlag.setVisibility(VISIBLE);
                            } else {
                                imgNewFlag.setVisibility(GONE);
                            }
                        } else {
                            // The file is already present, so this sets the same downloaded look
                            // as the outer else branch, but the update badge and share icon keep
                            // whatever visibility they had before.
                            downloadText.setVisibility(View.VISIBLE);
                            downloadText.setText(getResources().getText(R.string.material_downloaded));
                            downloadFlag.setImageResource(R.drawable.gr_material_had_download);
                            downloadFlag.setVisibility(View.GONE);
                            downloadflagcontent.setBackgroundResource(R.drawable.btn_crazycross_had_download);
                            SharedPreferences sp = InstaBeautyApplication.appContext.getSharedPreferences("seting", Context.MODE_PRIVATE);
                            boolean isshowingstate = sp.getBoolean(info.getNameCn(), true);
                            if (isshowingstate) {
                                imgNewFlag.setVisibility(VISIBLE);
                            } else {
                                imgNewFlag.setVisibility(GONE);
                            }
                        }
                    } else {
                        // Reached when the item is not flagged isLoaded or its id is below 9. The
                        // downloaded look is set first, and the badges are then chosen by version
                        // and review state.
                        downloadText.setVisibility(View.VISIBLE);
                        downloadText.setText(getResources().getText(R.string.material_downloaded));
                        downloadFlag.setImageResource(R.drawable.gr_material_had_download);
                        downloadFlag.setVisibility(View.GONE);
                        downloadflagcontent.setBackgroundResource(R.drawable.btn_crazycross_had_download);

                        String needVersion = info.getVersion();
                        String curVersion = DensityUtil.getAppVersion(InstaBeautyApplication.appContext);
                        // With required version "3.1" and current "3.0", compareVersion is
                        // negative, so the update badge shows and the share icon is hidden.
                        if (needVersion != null && curVersion != null && DensityUtil.compareVersion(curVersion, needVersion) < 0) {
                            imgUpdate.setVisibility(View.VISIBLE);
                            imgshare.setVisibility(View.INVISIBLE);
                        } else {
                            imgUpdate.setVisibility(View.GONE);
                            boolean isNeedReviewing = info.isNeedReviewing();
                            boolean isActivated = PurchaseState.isPurchased();
                            if (isNeedReviewing == true && isActivated == false) {
                                imgshare.setVisibility(View.VISIBLE);
                                // Here the share icon replaces the new-item flag, unlike the
                                // download branch above, where both can show at once.
                                imgNewFlag.setVisibility(View.GONE);
                            } else {
                                imgshare.setVisibility(View.GONE);
                                SharedPreferences sp = InstaBeautyApplication.appContext.getSharedPreferences("seting", Context.MODE_PRIVATE);
                                boolean isshowingstate = sp.getBoolean(info.getNameCn(), true);
                                if (isshowingstate) {
                                    imgNewFlag.setVisibility(View.VISIBLE);
                                } else {
                                    imgNewFlag.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    public CategoryItem getDataItem() {

        return mInfo;
    }

    public ImageView getImageView() {

        return imageView;
    }

    private void goComposeByInfo(CategoryItem info){

        if (lisener != null) {

        }
    }

    /**
     * Fetches the pack's small icon into a folder of its own; for category 3 and Chinese name
     * "Rose" the target is <root>makeupconfig/3/Rose/Rose.png. With no network, the listener gets
     * NetworkError for mInfo rather than the argument, and the null callback means the icon
     * download reports neither progress nor a result.
     */
    private void downloadItemIcon(CategoryItem info) {
        if (info != null) {
            if (!DensityUtil.isNetworkAvailable(getContext())) {
                if (lisener != null) {
                    lisener.onResult(mInfo, false, false, MaterialDownloadManager.ErrorCode.NetworkError);
                }
            } else {

                String url = info.getSmallIcon();
                String folderPath = AppDirectory.getInstance().getRootPath() + "makeupconfig/" + info.getCategoryId() + "/" + info.getNameCn() + "/";
                String filename = info.getNameCn() + ".png";

                MaterialDownloadManager.getInstance().downloadFile(InstaBeautyApplication.appContext, url, folderPath, filename, null);
            }
        }
    }

    /**
     * Downloads the pack from getLink through MaterialDownloadManager, keyed by category id and
     * Chinese name, and passes each callback on to the progress bar and the listener. Without a
     * network the manager is never called, and the listener gets a NetworkError result for mInfo.
     */
    private void downloadInfo(final CategoryItem info) {
        if (info != null) {
            if (!DensityUtil.isNetworkAvailable(getContext())) {
                if (lisener != null) {
                    lisener.onResult(mInfo, false, false, MaterialDownloadManager.ErrorCode.NetworkError);
                }
            } else {

                String url = info.getLink();
                MaterialDownloadManager.getInstance().download(InstaBeautyApplication.appContext, url, info.getCategoryId(), info.getNameCn(),
                        new MaterialDownloadManager.Callback() {

                            @Override
                            public void onStart(Object ticket) {
                                // onStart, onProgress and onFailure change views directly, so the
                                // manager must deliver them on the main thread.
                                progressBar.setVisibility(View.VISIBLE);
                                if (lisener != null) {
                                    lisener.onDownloadStarted();
                                }
                            }

                            @Override
                            public void onProgress(Object ticket, float progress) {
                                // Progress arrives as a fraction, so 0.42 becomes 42 on the bar;
                                // the cast truncates, so 0.999 shows as 99.
                                progressBar.setProgress((int) (progress * 100));
                                // The bar hides only on an exact 1.0; a final value such as 0.9999
                                // leaves it showing until onSuccess sets it GONE.
                                if (progress == 1.0) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                                if (lisener != null) {
                                    lisener.onProgress(info, progress);
                                }
                            }

                            @Override
                            public void onSuccess(Object ticket) {
                                // Clearing isLoaded takes the item out of the needs-download
                                // state. A later tap then takes the first branch of
                                // CellClickListener, and a refresh shows the downloaded look.
                                info.setLoaded(false);
                                // This Handler binds to the Looper of the thread that delivered
                                // onSuccess, so that thread must have one. The runnable runs
                                // there.
                                Handler handler = new Handler();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Map<String,String> paramMap = new HashMap<String,String>();
                                        String relativeInfoName="currentDownloadCrazyCrossName";
                                        paramMap.put(relativeInfoName,info.getNameCn());
                                        // Two events are logged per download, both carrying the
                                        // pack's Chinese name: one has the locale in its name,
                                        // such as "Makeup_CrazyCrosssDownload_en_US", and the
                                        // other is the fixed "Makeup_CrazyCrossDownload".
                                        writeFlurry("CrazyCrosssDownload_"+ Locale.getDefault().toString(), paramMap);
                                        writeFlurry("CrazyCrossDownload",paramMap);
                                        downloadText.setVisibility(View.VISIBLE);
                                        downloadText.setText(getResources().getText(R.string.material_downloaded));
                                        downloadFlag.setImageResource(R.drawable.gr_material_had_download);
                                        downloadFlag.setVisibility(View.GONE);
                                        downloadflagcontent.setBackgroundResource(R.drawable.btn_crazycross_had_download);
                                        progressBar.setVisibility(View.GONE);

                                        if (lisener != null) {
                                            // ok true with needIAPScene false marks a finished
                                            // download, as distinct from the true/true sent when a
                                            // tap finds a ready pack.
                                            lisener.onResult(info, true, false, MaterialDownloadManager.ErrorCode.NoneError);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Object ticket, MaterialDownloadManager.ErrorCode code) {
                                // INVISIBLE keeps the bar's space, and the labels are left
                                // unchanged, so the cell keeps its download look after a failure.
                                progressBar.setVisibility(View.INVISIBLE);
                                if (lisener != null) {
                                    lisener.onResult(info, false, false, code);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Every event name gets the "Makeup_" prefix before it reaches Flurry.
     */
    private void writeFlurry(String name, Map<String, String> params){
        FlurryAgent.logEvent("Makeup_"+name, params);
    }

    class CellClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            // A tap is checked in this order: ready pack, then app version, then review and
            // purchase, then download. For an item flagged isLoaded with no file, required "3.1"
            // and current "3.0", the tap only calls onUpdateRequired and downloads nothing.
            if (mInfo != null) {
                boolean isDownloaded = mInfo.isLoaded();
                boolean fileExist = AppDirectory.getInstance().isFileExist(mInfo);

                // A pack not flagged isLoaded, or one whose file exists, counts as ready: the
                // new-item flag is cleared and saved, and the listener is told ok with
                // needIAPScene true.
                if (!isDownloaded || fileExist) {

                    imgNewFlag.setVisibility(View.GONE);
                    SharedPreferences sp = InstaBeautyApplication.appContext.getSharedPreferences("seting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor et = sp.edit();
                    et.putBoolean(mInfo.getNameCn(), false);
                    // commit writes synchronously, so the cleared flag is stored before the
                    // listener runs.
                    et.commit();

                    if (lisener != null) {
                        lisener.onResult(mInfo, true, true, MaterialDownloadManager.ErrorCode.NoneError);
                    }
                    return;
                }

                String needVersion = mInfo.getVersion();
                String curVersion = DensityUtil.getAppVersion(InstaBeautyApplication.appContext);
                if (curVersion != null && needVersion != null && DensityUtil.compareVersion(curVersion, needVersion) < 0) {
                    if (lisener != null) {
                        lisener.onUpdateRequired();
                    }
                } else {
                    boolean isNeedReviewing = mInfo.isNeedReviewing();
                    boolean isActivated = PurchaseState.isPurchased();
                    if (isNeedReviewing == true && isActivated == false) {
                        if (lisener != null) {
                            lisener.onShareRequired();
                        }
                    } else {
                        //下载。
                        //id 小于 9 的不显示下载按钮，直接用。
                        int tzId = mInfo.getId();
                        boolean hideDownloadButton = false;
                        if(tzId < 9){
                            hideDownloadButton = true;
                        }

                        // Ids below 9 are reported ready without a download, just as a pack whose
                        // file exists is.
                        if (fileExist || hideDownloadButton) {
                            imgNewFlag.setVisibility(View.GONE);
                            SharedPreferences sp = InstaBeautyApplication.appContext.getSharedPreferences("seting", Context.MODE_PRIVATE);
                            SharedPreferences.Editor et = sp.edit();
                            et.putBoolean(mInfo.getNameCn(), false);
                            et.commit();

                            if (lisener != null) {
                                lisener.onResult(mInfo, true, true, MaterialDownloadManager.ErrorCode.NoneError);
                            }
                        } else {
                            // This is the only path that starts a download: the item is flagged
                            // isLoaded, has no file, needs no update or share, and has an id of 9
                            // or more.
                            downloadInfo(mInfo);
                        }



                    }
                }
            }
        }
    }

    /**
     * Callbacks from the cell. In onResult, (ok, needIAPScene) is true/true when a tap finds the
     * pack ready, true/false after a finished download, and false/false with an error code on
     * failure or no network.
     */
    public interface CellItemClickListener {
        public void onResult(Object info, boolean ok, boolean needIAPScene, MaterialDownloadManager.ErrorCode error);
        public void onProgress(Object info, float progress);
        public void onDownloadStarted();
        public void onUpdateRequired();
        public void onShareRequired();
    }
}
