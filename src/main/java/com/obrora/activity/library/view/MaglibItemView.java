/*
 * Builds its child views in code: an icon that fills the item, a photo-count label at the bottom
 * left and a downloaded mark at the top right. SetDataInfo binds a resource, sizes the item by its
 * shape and fills the label and mark. The click handlers read the bound resource when a tap
 * arrives, so an item with no resource ignores taps and long presses.
 */
package com.obrora.activity.library.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.comlib.ui.RecyclingImageView;
import com.wantu.ResourceOnlineLibrary.compose.TPhotoComposeInfo;

import unnamed.LibrarySizeUtil;
import unnamed.MagMaskRepository;

/**
 * One compose resource in the online library: its icon at the size of its shape, the number of
 * photos it takes, and a mark once it is downloaded. Taps and long presses go to the listener.
 */
public class MaglibItemView extends FrameLayout {

    /** Hears taps (open the resource) and long presses (select it) on an item. */
    public interface ItemClickListener {
        void onItemClicked(MaglibItemView view, TPhotoComposeInfo info);

        void onItemLongClicked(MaglibItemView view, TPhotoComposeInfo info);
    }

    private final RecyclingImageView imageView;
    private final TextView countText;
    private final View downloadedMark;
    private TPhotoComposeInfo info;
    private ItemClickListener listener;

    public MaglibItemView(Context context) {
        super(context);
        // Padding is a quarter of the grid unit, and the mark is three paddings square; a grid
        // unit of 40 px gives 10 px padding and a 30 px mark.
        int pad = LibrarySizeUtil.getGridUnit() / 4;
        setPadding(pad, pad, pad, pad);
        imageView = new RecyclingImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.DKGRAY);
        // Children are added icon first, so the count label and the mark are drawn over the icon.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        countText = new TextView(context);
        countText.setTextColor(Color.WHITE);
        countText.setPadding(pad, 0, pad, 0);
        addView(countText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        downloadedMark = new View(context);
        downloadedMark.setBackgroundColor(Color.rgb(39, 174, 96));
        addView(downloadedMark, new LayoutParams(3 * pad, 3 * pad, Gravity.TOP | Gravity.RIGHT));
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listener != null && info != null) {
                    listener.onItemClicked(MaglibItemView.this, info);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                // Both a listener and a bound resource are needed; otherwise the press is not
                // consumed.
                if (listener != null && info != null) {
                    listener.onItemLongClicked(MaglibItemView.this, info);
                    // Returning true consumes the long press, so no normal click follows it.
                    return true;
                }
                return false;
            }
        });
    }

    public void setItemClickLisener(ItemClickListener listener) {
        this.listener = listener;
    }

    public RecyclingImageView getImageView() {
        return imageView;
    }

    public TPhotoComposeInfo getInfo() {
        return info;
    }

    public void SetDataInfo(TPhotoComposeInfo info) {
        this.info = info;
        // With null only the binding is cleared. The size, label and mark keep their previous
        // values, and taps are ignored until a resource is bound again.
        if (info == null) {
            return;
        }
        // The height comes from the resource's shape, so items of different shapes differ in
        // height while sharing one width.
        int size = LibrarySizeUtil.getItemSizeByType(new MagMaskRepository().getSizeType(info));
        android.view.ViewGroup.LayoutParams params = getLayoutParams();
        // Before the view is attached it has no layout params, so plain ones are made here to
        // carry the size.
        if (params == null) {
            params = new android.view.ViewGroup.LayoutParams(0, 0);
        }
        params.width = LibrarySizeUtil.getThreeColumnItemWidth(getContext());
        params.height = size;
        setLayoutParams(params);
        countText.setText(String.valueOf(info.imageCount));
        // The mark follows the folder field, so it reflects the download state at the time of
        // binding.
        downloadedMark.setVisibility(info.isDownloaded() ? VISIBLE : GONE);
    }
}
