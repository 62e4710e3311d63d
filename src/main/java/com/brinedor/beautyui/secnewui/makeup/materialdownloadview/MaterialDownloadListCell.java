/*
 * Lays out a row of up to four material cells inside one FrameLayout by giving each slot an
 * explicit size and left margin. setDataItem takes a list of one to four items, fills that many
 * cells with data, the click listener and their big icons, and hides the others. Sizes come from
 * fixed dp constants converted to pixels, and the gap between cells is derived from the screen
 * width as though two cells shared it. The listener must be set before setDataItem, because the
 * cells receive it only there.
 */
package com.brinedor.beautyui.secnewui.makeup.materialdownloadview;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.facetune.face.tune.R;
import com.instabeauty.application.InstaBeautyApplication;

import java.util.List;

import unnamed.CategoryItem;
import unnamed.DensityUtil;
import unnamed.ImageRecycler;

public class MaterialDownloadListCell extends FrameLayout{


    FrameLayout cellLayout;
    /**
     * Cell width and height in dp, converted to pixels wherever they are used.
     */
    static int KCELLWIDTH = 150;
    static int KCELLHEIGHT = 205;
    /**
     * The number of cells assumed to share the screen width when the gap is sized, separate from
     * the four slots that are laid out.
     */
    static int KCELLNUMBER = 2;
    Context mContext;

    MaterialDownloadCell cellView1,cellView2,cellView3,cellView4;
    FrameLayout ly1,ly2,ly3,ly4;

    private List<CategoryItem> mInfos;
    private MaterialDownloadCell.CellItemClickListener listener;


    /**
     * Loads the big icon of each visible cell; when it is null the cells get their data but no
     * image.
     */
    ImageRecycler imgWorker;
    public void setItemClickLisener(MaterialDownloadCell.CellItemClickListener listener) {
        this.listener = listener;
    }


    public MaterialDownloadListCell(Context context,ImageRecycler imgWorker) {
        super(context);
        mContext = context;

        this.imgWorker = imgWorker;
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.material_download_list_cell, this, true);

        cellLayout = (FrameLayout)findViewById(R.id.cellLayout);
        ly1 = (FrameLayout)findViewById(R.id.cellitem_1);
        ly2 = (FrameLayout)findViewById(R.id.cellitem_2);
        ly3 = (FrameLayout)findViewById(R.id.cellitem_3);
        ly4 = (FrameLayout)findViewById(R.id.cellitem_4);

        cellView1 = (MaterialDownloadCell)findViewById(R.id.cell_view1);
        cellView2 = (MaterialDownloadCell)findViewById(R.id.cell_view2);
        cellView3 = (MaterialDownloadCell)findViewById(R.id.cell_view3);
        cellView4 = (MaterialDownloadCell)findViewById(R.id.cell_view4);
   }

    /**
     * Splits the leftover screen width into KCELLNUMBER + 1 equal gaps. On a 1080 px screen where
     * 150 dp is 450 px, two cells take 900 px, so each gap is 180 / 3 = 60 px; the cast drops any
     * fraction.
     */
    public static int getItemDividerWidth()
    {
        float width = InstaBeautyApplication.context.getResources().getDisplayMetrics().widthPixels;
        float itemW = KCELLNUMBER * DensityUtil.dip2px(InstaBeautyApplication.context,KCELLWIDTH);
        float margin = (width-itemW)/(KCELLNUMBER + 1.0F);
        return (int)margin;
    }

    /**
     * The context argument is not used; the conversion always goes through the application
     * context.
     */
    public static int getItemWidth(Context context)
    {
        //将Item宽度转换为屏幕对应的宽度
        return DensityUtil.dip2px(InstaBeautyApplication.context, KCELLWIDTH);
    }


    /**
     * Places slot n at n gaps plus n - 1 cell widths from the left. With a 60 px gap and 450 px
     * cells the four slots start at 60, 570, 1080 and 1590; a view that is not one of the four
     * slots is left unchanged.
     */
    private void resetLayout(FrameLayout slot){
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) slot.getLayoutParams();
        layoutParams.width  = getItemWidth(getContext());
        layoutParams.height = DensityUtil.dip2px(InstaBeautyApplication.context,KCELLHEIGHT);
        Log.i("debug test","width "+layoutParams.width +",height "+layoutParams.height);
        if (slot == ly1){
            layoutParams.leftMargin = getItemDividerWidth();
            slot.setLayoutParams(layoutParams);
        }
        else if (slot == ly2){
            layoutParams.leftMargin = 2*(getItemDividerWidth()) + getItemWidth(mContext);
            slot.setLayoutParams(layoutParams);
        }
        else if (slot == ly3){
            layoutParams.leftMargin = 3*(getItemDividerWidth()) + 2*getItemWidth(mContext);
            slot.setLayoutParams(layoutParams);
        }
        else if (slot == ly4){
            layoutParams.leftMargin = 4*(getItemDividerWidth()) + 3*getItemWidth(mContext);
            slot.setLayoutParams(layoutParams);
        }
    }


    /**
     * A null list is ignored and keeps the previous data; an empty list is stored but changes
     * nothing on screen. Sizes above four match no case, so the cells keep what they showed
     * before.
     */
    public void setDataItem(List<CategoryItem> items){
        if (items == null)return;
        mInfos = items;
        if (mInfos.size() == 0) return;

        //动态调整cell布局
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cellLayout.getLayoutParams();
        // The row height is one cell height plus one gap, which gives the vertical spacing between
        // rows.
        layoutParams.height = DensityUtil.dip2px(InstaBeautyApplication.context,KCELLHEIGHT)+getItemDividerWidth();
        cellLayout.setLayoutParams(layoutParams);



        // Every branch lays out all four slots, including unused ones, and hides unused cells with
        // INVISIBLE so they keep their place but are not drawn.
        switch (mInfos.size()){
            case 1:
            {
                CategoryItem item1 = mInfos.get(0);
                //动态调整第二个控件布局
                resetLayout(ly2);
                resetLayout(ly3);
                resetLayout(ly4);

                cellView1.setVisibility(View.VISIBLE);
                resetLayout(ly1);
                // The listener is copied into the cell at this point; setting a new one on the row
                // later does not reach cells already filled.
                cellView1.setItemClickLisener(listener);
                cellView1.SetDataInfo(item1);
                cellView1.setTag(item1);

                cellView4.setVisibility(View.INVISIBLE);
                cellView3.setVisibility(View.INVISIBLE);
                cellView2.setVisibility(View.INVISIBLE);


                if (imgWorker != null){
                    imgWorker.loadImage(item1.getBigIcon(), cellView1.getImageView());
                }
            }break;
            case 2:
            {
                resetLayout(ly3);
                resetLayout(ly4);

                CategoryItem item1 = mInfos.get(0);

                cellView1.setVisibility(View.VISIBLE);
                resetLayout(ly1);
                cellView1.setItemClickLisener(listener);
                cellView1.SetDataInfo(item1);
                cellView1.setTag(item1);
                if (imgWorker != null){
                    imgWorker.loadImage(item1.getBigIcon(), cellView1.getImageView());
                }

                CategoryItem item2 = mInfos.get(1);
                cellView2.setVisibility(View.VISIBLE);
                resetLayout(ly2);
                cellView2.setItemClickLisener(listener);
                cellView2.SetDataInfo(item2);
                cellView2.setTag(item2);

                cellView4.setVisibility(View.INVISIBLE);
                cellView3.setVisibility(View.INVISIBLE);

                if (imgWorker != null){
                    imgWorker.loadImage(item2.getBigIcon(), cellView2.getImageView());
                }

            }break;
            case 3:
            {
                resetLayout(ly4);

                CategoryItem item1 = mInfos.get(0);

                cellView1.setVisibility(View.VISIBLE);
                resetLayout(ly1);
                cellView1.setItemClickLisener(listener);
                cellView1.SetDataInfo(item1);
                cellView1.setTag(item1);

                if (imgWorker != null){
                    imgWorker.loadImage(item1.getBigIcon(), cellView1.getImageView());
                }

                CategoryItem item2 = mInfos.get(1);
                cellView2.setVisibility(View.VISIBLE);
                resetLayout(ly2);
                cellView2.setItemClickLisener(listener);
                cellView2.SetDataInfo(item2);
                cellView2.setTag(item2);

                if (imgWorker != null){
                    imgWorker.loadImage(item2.getBigIcon(), cellView2.getImageView());
                }

                cellView3.setVisibility(View.VISIBLE);

                CategoryItem item3 = mInfos.get(2);
                resetLayout(ly3);
                cellView3.setItemClickLisener(listener);
                cellView3.SetDataInfo(item3);
                cellView3.setTag(item3);

                cellView4.setVisibility(View.INVISIBLE);

                if (imgWorker != null){
                    imgWorker.loadImage(item3.getBigIcon(), cellView3.getImageView());
                }


            }break;
            case 4:
            {
                CategoryItem item1 = mInfos.get(0);
                cellView1.setVisibility(View.VISIBLE);
                resetLayout(ly1);
                cellView1.setItemClickLisener(listener);
                cellView1.SetDataInfo(item1);
                cellView1.setTag(item1);

                if (imgWorker != null){
                    imgWorker.loadImage(item1.getBigIcon(), cellView1.getImageView());
                }

                CategoryItem item2 = mInfos.get(1);
                cellView2.setVisibility(View.VISIBLE);
                //动态调整第二个控件布局
                resetLayout(ly2);
                cellView2.setItemClickLisener(listener);
                cellView2.SetDataInfo(item2);
                cellView2.setTag(item2);

                if (imgWorker != null){
                    imgWorker.loadImage(item2.getBigIcon(), cellView2.getImageView());
                }

                CategoryItem item3 = mInfos.get(2);
                cellView3.setVisibility(View.VISIBLE);
                resetLayout(ly3);
                cellView3.setItemClickLisener(listener);
                cellView3.SetDataInfo(item3);
                cellView3.setTag(item3);

                if (imgWorker != null){
                    imgWorker.loadImage(item3.getBigIcon(), cellView3.getImageView());
                }

                CategoryItem item4 = mInfos.get(3);
                cellView4.setVisibility(View.VISIBLE);
                resetLayout(ly4);
                cellView4.setItemClickLisener(listener);
                cellView4.SetDataInfo(item4);
                cellView4.setTag(item4);

                if (imgWorker != null){
                    imgWorker.loadImage(item4.getBigIcon(), cellView4.getImageView());
                }

            }break;

        }

    }
}
