/*
 * Shows a makeup category (a Category) as a full-width list cell. initView inflates the group
 * layout, sizes its background frame from the screen width and puts a click listener on the image.
 * SetDataInfo shows the Chinese name and posts a refresh that hides the share icon. A tap on a
 * category not flagged isLoaded goes to GroupItemClickListener.onGroupClicked with fromGroup true.
 */
package com.brinedor.beautyui.secnewui.makeup.materialdownloadview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facetune.face.tune.R;
import com.instabeauty.application.InstaBeautyApplication;
import com.obrora.activity.library.view.NumberProgressBar;

import unnamed.Category;
import unnamed.CategoryItem;
import unnamed.DensityUtil;
import unnamed.WeChatShareHelper;

public class MaterialDownloadGroupCell extends LinearLayout {
    private static final String TAG = "TTieZhiViewCell";
    private Context mContext;
    private ImageView imageView;
    private ImageView imgshare;
    private ImageView imgdownload;
    private NumberProgressBar progressBar;
    private TextView name;
    private Category mInfo;
    private GroupItemClickListener lisener;
    private FrameLayout cell;
    WeChatShareHelper weChatShare;

    boolean bGroupInfoExist;
    int downloadFinishCount;
    int downloadCount;

    public MaterialDownloadGroupCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public MaterialDownloadGroupCell(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    /**
     * The frame gets new MATCH_PARENT params, so any size the layout XML gives it is replaced;
     * only the height is then fixed.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.material_download_group_view_cell, this, true);

        cell = (FrameLayout)findViewById(R.id.materials_download_group_cell);
        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Gives a 10dp margin on each side, converted to pixels for the current density.
        params.leftMargin = DensityUtil.dip2px(InstaBeautyApplication.appContext,10);
        params.rightMargin = params.leftMargin;
        // keep the cell background at a 305:120 aspect ratio
        int height = (int)((DensityUtil.getScreenWidth(InstaBeautyApplication.appContext)-params.leftMargin-params.rightMargin)*120f/305f);
        // If the screen is 1080px wide and 10dp is 30px, the height is (1080 - 60) * 120 / 305 =
        // 401.3, truncated to 401.
        params.height = height;
        cell.setLayoutParams(params);

        imageView = (ImageView)findViewById(R.id.imgview);
        imgshare = (ImageView)findViewById(R.id.img_share);
        imgshare.setImageResource(R.drawable.share);
        progressBar = (NumberProgressBar)findViewById(R.id.progress);
        imgdownload = (ImageView)findViewById(R.id.downloadflag);
        imageView.setOnClickListener(new GroupClickListener());
        name=(TextView)findViewById(R.id.text);

        weChatShare=new WeChatShareHelper(getContext());
    }

    public void setItemClickLisener(GroupItemClickListener item){
        lisener = item;
    }

    /**
     * Uses getNameCn for every locale, and resets downloadFinishCount before scheduling the
     * refresh.
     */
    public void SetDataInfo(Category info) {
        mInfo=info;
        downloadFinishCount=0;
        name.setText(info.getNameCn());
        refreshUIByData(info);
    }

    public void refreshUIByData(final Category info) {
        // Posting to the calling thread's Looper defers the change. INVISIBLE keeps the share
        // icon's space, and a null info leaves the icon as it was.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (info!=null){
                    imgshare.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public Category getDataItem(){
        return mInfo;
    }

    public ImageView getImageView(){
        return imageView;
    }

    private void goComposeByInfo(CategoryItem info){

        if (lisener != null){

        }
    }

    private void downloadInfo(Category info) {
    }

    private boolean isGroupInfoExist(){
        return true;
    }

    private void groupInfoClicked(){
        startDownloadGroupInfo();
    }

    private void startDownloadGroupInfo() {
    }


    class GroupClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            if (mInfo!=null){
                if (mInfo.isLoaded()){
                    if (imgdownload.getVisibility() == View.VISIBLE){
                    }
                }else{
                    // Only an unloaded category reaches the listener; a loaded one gets no
                    // callback from this handler.
                    if (lisener != null){
                        lisener.onGroupClicked(mInfo, true);
                    }

                }
            }
        }
    }

    /**
     * Single callback for a tap on a group; this cell always passes true for fromGroup.
     */
    public interface GroupItemClickListener {
        public void onGroupClicked(Object info, boolean fromGroup);
    }
}
