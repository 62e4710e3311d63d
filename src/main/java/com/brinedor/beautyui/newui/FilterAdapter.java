/*
 * Adapter for a drag-to-reorder list of CameraFilterItem rows, where each row's check marks toggle
 * whether that filter is shown. getView builds each row, loads its icon through AssetBitmapLoader
 * and crops it to a centred square. It then applies the drag state: the row at invisilePosition is
 * blanked unless showDropItem(true) was called, and neighbouring rows slide by height in the
 * direction given by lastFlag. The drag code is expected to call copyList at the start to snapshot
 * the order, exchange or exchangeCopy as the item moves, and pastList to restore the snapshot when
 * there is no drop.
 */
package com.brinedor.beautyui.newui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facetune.face.tune.R;
import com.brinedor.beautyui.secnewui.filter.CameraFilterItem;

import java.util.ArrayList;

import unnamed.AssetBitmapLoader;

public class FilterAdapter extends BaseAdapter{
    private ArrayList<CameraFilterItem> arrayFilters;
    private Context context;

    public boolean isHidden;
    /**
     * -1 matches no row because positions start at 0, so nothing is blanked until
     * setInvisiblePosition is called.
     */
    private int invisilePosition = -1;
    private boolean isChanged = true;
    /**
     * While false, the row at invisilePosition is drawn blank as a gap for the dragged item; true
     * draws it normally.
     */
    private boolean ShowItem = false;
    /**
     * Holds the same item objects as arrayFilters, so flag changes on an item show up in both
     * lists; only the order can differ.
     */
    private ArrayList<CameraFilterItem> mCopyList = new ArrayList<CameraFilterItem>();
    private static final String TAG = "DragListAdapter";

    public void showDropItem(boolean show){
        ShowItem = show;
    }

    public void setInvisiblePosition(int position){
        invisilePosition = position;
    }

    public interface FilterCopyListener{
        public void onListCopied(ArrayList<CameraFilterItem> currentList);
    }

    private FilterCopyListener mListener;

    public void setListener(FilterCopyListener mListener){
        this.mListener = mListener;
    }

    /**
     * Keeps the caller's list itself, so exchange, addDragItem and pastList reorder the caller's
     * data in place.
     */
    public FilterAdapter(Context context, ArrayList<CameraFilterItem> arrayFilters) {
        this.context = context;
        this.arrayFilters = arrayFilters;
    }

    @Override
    public int getCount() {
        return arrayFilters.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayFilters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not reused: every call inflates a new row, so visibility and listeners
        // below always start from the layout defaults.
        View mView= LayoutInflater.from(context).inflate(R.layout.filter_scanned_item,null);
        final ImageView checkSelect = (ImageView) mView.findViewById(R.id.check_select);
        final ImageView checkUnSelect = (ImageView) mView.findViewById(R.id.check_unselect);
        final TextView tx_filterName = (TextView) mView.findViewById(R.id.txt_filterName);
        ImageView dragImage = (ImageView) mView.findViewById(R.id.drag_image);

        ImageView fl = (ImageView) mView.findViewById(R.id.filter_logo);

        //如果是需要展示的filter，则文本选择框中为√选择的样式
        if (arrayFilters.get(position).isNeedShow) {
            checkUnSelect.setVisibility(View.GONE);
            checkSelect.setVisibility(View.VISIBLE);
            tx_filterName.setTextColor(context.getResources().getColor(io.monsterx.R.color.filter_name_shown));
        } else {
            checkUnSelect.setVisibility(View.VISIBLE);
            checkSelect.setVisibility(View.GONE);
            tx_filterName.setTextColor(context.getResources().getColor(io.monsterx.R.color.filter_name_hidden));
        }

        String assetPath = arrayFilters.get(position).iconPath;
        // An icon is drawn when load returns a bitmap at once; otherwise the rows are rebuilt
        // once it is loaded (and cached).
        Bitmap assetBitmap =  AssetBitmapLoader.getInstance().load(assetPath, position, new AssetBitmapLoader.LoadCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bm, String assetPath, int position) {
                if (bm != null) notifyDataSetChanged();
            }
        });
        if (assetBitmap != null) {
            Bitmap croppedBitmap =  getCropBitmap(assetBitmap);
            // setBackground exists from API 16; older devices take the branch without resources,
            // where no screen density is applied to the bitmap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                fl.setBackground(new BitmapDrawable(context.getResources(), croppedBitmap));
            } else {
                fl.setBackgroundDrawable(new BitmapDrawable(croppedBitmap));
            }
        }


        tx_filterName.setText(arrayFilters.get(position).filterName);
        //设置√标记的选择事件，点击后将选项设为不展示，并更改对应的图标显示
        checkSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item that is still isSelected cannot be hidden; a toast is shown and its
                // state stays unchanged.
                if(arrayFilters.get(position).isSelected){
                    Toast.makeText(context, context.getResources().getString(R.string.delete_filters),Toast.LENGTH_SHORT).show();
                }else{
                    checkUnSelect.setVisibility(View.VISIBLE);
                    checkSelect.setVisibility(View.GONE);
                    arrayFilters.get(position).isNeedShow = false;
                    arrayFilters.get(position).isSelected = false;
                    tx_filterName.setTextColor(context.getResources().getColor(io.monsterx.R.color.filter_name_hidden));
                }
            }
        });

        // Showing an item again sets isNeedShow only and leaves isSelected as it was.
        checkUnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUnSelect.setVisibility(View.GONE);
                checkSelect.setVisibility(View.VISIBLE);
                arrayFilters.get(position).isNeedShow = true;
                tx_filterName.setTextColor(context.getResources().getColor(io.monsterx.R.color.filter_name_shown));
            }
        });
        if(isChanged){
            // Hides the name, drag handle and filled check of the gap row; checkUnSelect keeps the
            // visibility set above.
            if(position == invisilePosition && !ShowItem){
                mView.findViewById(R.id.txt_filterName).setVisibility(View.INVISIBLE);
                mView.findViewById(R.id.drag_image).setVisibility(View.INVISIBLE);
                mView.findViewById(R.id.check_select).setVisibility(View.INVISIBLE);
            }
            // lastFlag 1 slides rows below the gap up by height and 0 slides rows above it down,
            // for example with invisilePosition 3 and lastFlag 1, rows 4 and later animate to
            // -height; -1 skips animation.
            if (lastFlag != -1) {
                if (lastFlag == 1) {
                    if (position > invisilePosition) {
                        mView.startAnimation(getFromSelfAnimation(0, -height));
                    }
                } else if (lastFlag == 0) {
                    if (position < invisilePosition) {
                        mView.startAnimation(getFromSelfAnimation(0, height));
                    }
                }
            }



        }
        return mView;
    }

    /**
     * Centre-square crop: for 120x80 the side is 80 and theX is (120-80)/2 = 20, giving the 80x80
     * region from x 20 to 100; an odd difference such as 121x80 also gives 20, leaving the extra
     * column on the right.
     */
    public Bitmap  getCropBitmap(Bitmap bm){
        // 输入参数bm是输入的位图对象。首先获得bm的宽度和高度，并通过getWidth方法和getHeight方法
        int min;
        int theX=0,theY=0;

        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();

        if(bmWidth >bmHeight){
            // 如果宽度大于高度，那么在输出图片时横向最大尺寸就为bm的高度大小，
            //在bm的宽度方向上，将从(bmWidth-bmHeight)/2位置开始截取图像数据
            min = bmHeight;
            theX = (bmWidth - bmHeight) / 2;
            theY = 0;


        }else{
            min = bmWidth ;
            theX = 0;
            theY = (bmHeight - bmWidth) / 2;

        }

        // A null matrix with no filtering means the region is cut out without scaling.
        return Bitmap.createBitmap(bm, theX, theY, min, min, null, false);
    }


    /**
     * Inserting before removing keeps the drag index valid. Example [A,B,C,D], drag 1 to 3: add B
     * at 4 gives [A,B,C,D,B], removing index 1 gives [A,C,D,B]. Drag 3 to 1: add D at 1 gives
     * [A,D,B,C,D], removing index 4 gives [A,D,B,C]. Positions outside the list throw
     * IndexOutOfBoundsException.
     */
    public void exchange(int dragPostion, int dropPostion) {
        Object dragObject = getItem(dragPostion);
        if (dragPostion < dropPostion) {
            arrayFilters.add(dropPostion + 1, (CameraFilterItem) dragObject);
            arrayFilters.remove(dragPostion);
        } else {
            arrayFilters.add(dropPostion, (CameraFilterItem) dragObject);
            arrayFilters.remove(dragPostion + 1);
        }
        isChanged = true;
    }

    /**
     * Same insert-then-remove move as exchange, applied to the snapshot so the live list is left
     * alone.
     */
    public void exchangeCopy(int dragPostion, int dropPostion) {
        Object dragObject = getCopyItem(dragPostion);
        if (dragPostion < dropPostion) {
            mCopyList.add(dropPostion + 1, (CameraFilterItem) dragObject);
            mCopyList.remove(dragPostion);
        } else {
            mCopyList.add(dropPostion, (CameraFilterItem) dragObject);
            mCopyList.remove(dragPostion + 1);
        }
        isChanged = true;
    }

    public Object getCopyItem(int postion)
    {
        return mCopyList.get(postion);
    }

    /**
     * Replaces the element at position with item and leaves the size unchanged.
     */
    public void addDragItem(int position, Object item){
        Log.i(TAG, "start" + position);
        arrayFilters.remove(position);
        arrayFilters.add(position, (CameraFilterItem) item);
    }
    private boolean isSameDragDirection = true;

    //供滑动时使用，复制当前列表顺序
    public void copyList() {
        // The listener gets mCopyList itself, so later exchangeCopy calls are visible through the
        // reference it holds.
        mCopyList.clear();
        for (CameraFilterItem item : arrayFilters) {
            mCopyList.add(item);
        }
        if (mListener != null) {
            mListener.onListCopied(mCopyList);
        }
    }

    //当没有drop时将复制的列表顺序还原
    public void pastList() {
        // If copyList has not run since the snapshot was last cleared, this empties the live list.
        arrayFilters.clear();
        for (int i = 0; i < mCopyList.size(); i++) {
            arrayFilters.add(mCopyList.get(i));
        }
    }

    public  ArrayList<CameraFilterItem> getArrayFilters() {
        return arrayFilters;
    }

    public void setIsSameDragDirection(boolean isSame) {
        this.isSameDragDirection = isSame;
    }

    /**
     * Drag direction read by getView: 1 slides rows up, 0 slides rows down, -1 means no slide.
     */
    private int lastFlag = -1;

    public void setLastFlag(int flag){
        lastFlag = flag;
    }
    /**
     * Slide distance in pixels for neighbouring rows; it stays 0, so nothing visibly moves, until
     * setHeight is called.
     */
    private int height;

    public void setHeight(int height){
        this.height = height;
    }

    private int dragPosition = -1;

    public void setCurrentDragPosition(int position){
        dragPosition = position;
    }


    /**
     * Moves the view from its own place to an absolute offset (x, y) in pixels over 100 ms, and
     * fillAfter keeps it at that offset; the later AccelerateInterpolator is the one in effect.
     */
    public Animation getFromSelfAnimation(int x, int y) {
        TranslateAnimation go = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, x,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, y);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(100);
        go.setInterpolator(new AccelerateInterpolator());
        return go;
    }

    /**
     * Reverse of getFromSelfAnimation: starts at offset (x, y) and returns to the view's own
     * place, using the same timing and interpolator.
     */
    public Animation getToSelfAnimation(int x, int y) {
        TranslateAnimation go = new TranslateAnimation(
                Animation.ABSOLUTE, x,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, y,
                Animation.RELATIVE_TO_SELF, 0f);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(100);
        go.setInterpolator(new AccelerateInterpolator());
        return go;
    }
}
