/*
 * Adapter that turns a list of Category objects into MaterialDownloadGroupCell rows. Tapping a row
 * opens MaterialDownloadGroupContentShow with that category's id. Each category's big icon is
 * loaded through the image worker once the category reports it is loaded. The list is held by
 * reference, so the owner can add categories and call notifyDataSetChanged.
 */
package com.brinedor.beautyui.secnewui.makeup.materialdownloadview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facetune.face.tune.R;

import java.util.ArrayList;
import java.util.Map;

import unnamed.Category;
import unnamed.CategoryItem;
import unnamed.ImageRecycler;

public class DownloadMaterialExpandableListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Category> gData;
    private Map<String, ArrayList<CategoryItem>> iData;
    private ImageRecycler imageWorker;
    private MaterialListener materialListen;

    public void setImageWorker(ImageRecycler imageWorker) {
        this.imageWorker = imageWorker;
    }

    public void setMaterialListen(MaterialListener materialListener) {
        this.materialListen = materialListener;
    }

    public interface MaterialListener
    {
    }

    public DownloadMaterialExpandableListAdapter(ArrayList<Category> gData, Map iData,
            ImageRecycler imageWorker, Context mContext) {
        this.gData = gData;
        this.iData = iData;
        this.mContext = mContext;
        this.imageWorker = imageWorker;
    }

    public DownloadMaterialExpandableListAdapter() {
    }

    @Override
    public int getCount() {
        // Counts the shared list directly, so items added by the owner appear after
        // notifyDataSetChanged.
        return gData.size();
    }

    @Override
    public Object getItem(int position) {
        return gData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        // The click listener is attached only when a cell is first created. It reads the category
        // from the clicked cell itself, so a recycled cell opens whichever category it was last
        // bound to.
        if (convertView == null) {
            rowView = new MaterialDownloadGroupCell(mContext);

            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) rowView.findViewById(R.id.imgview);
            rowView.setTag(viewHolder);

            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, MaterialDownloadGroupContentShow.class);
                    // The id travels as a string extra under "selectItem".
                    intent.putExtra("selectItem", String.valueOf(((MaterialDownloadGroupCell) v).getDataItem().getId()));
                    mContext.startActivity(intent);

                }
            });

        }
        ((MaterialDownloadGroupCell) rowView).SetDataInfo(gData.get(position));
        // The icon is requested only for categories that report they are loaded and only when an
        // image worker was supplied.
        if (gData.get(position).isLoaded()) {
            if (imageWorker != null) {
                imageWorker.loadImage(gData.get(position).getBigIcon(),
                        ((MaterialDownloadGroupCell) rowView).getImageView());
            }
        }

        return rowView;
    }

    static class ViewHolder {
        private ImageView imageView;
    }

    @Override
    public boolean hasStableIds() {
        // Item ids are plain positions, which change when the list changes, so they are not
        // stable.
        return false;
    }

}
