/*
 * Shows the looks of one group as a GridView of MaterialDownloadCell views, one per item. Items
 * can be given before the view exists, as newInstance does, so the adapter always reads the
 * current items field rather than a copy taken when it was built. Each cell gets the item's data,
 * the shared click listener and an image request from the image worker every time it is bound.
 */
package com.brinedor.beautyui.secnewui.makeup.MakeUpCrazyCrossDress;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.brinedor.beautyui.secnewui.makeup.materialdownloadview.MaterialDownloadCell;
import com.facetune.face.tune.R;

import java.util.ArrayList;

import unnamed.CategoryItem;
import unnamed.DetailImageWorker;

/** One page of the looks catalogue: the looks of one group as a grid of download cells. */
public class CrazyCrossDressShowListFragment extends Fragment {
    private MaterialDownloadCell.CellItemClickListener listener;
    private DetailImageWorker imageWorker;
    /**
     * Never null, since updateItems turns null into an empty list, so getCount always works.
     */
    private ArrayList<CategoryItem> items = new ArrayList<CategoryItem>();
    /**
     * Null until onCreateView runs.
     */
    private CellAdapter adapter;

    public static Fragment newInstance(MaterialDownloadCell.CellItemClickListener listener, DetailImageWorker imageWorker,
                                       ArrayList<CategoryItem> items) {
        CrazyCrossDressShowListFragment fragment = new CrazyCrossDressShowListFragment();
        fragment.listener = listener;
        fragment.updateItems(items, imageWorker);
        return fragment;
    }

    /** Shows these looks; a page already on screen redraws its cells. */
    public void updateItems(ArrayList<CategoryItem> items, DetailImageWorker imageWorker) {
        this.items = items != null ? items : new ArrayList<CategoryItem>();
        this.imageWorker = imageWorker;
        // Before the view exists there is no grid to redraw; the grid reads the items when it is
        // created.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_crazycross_show_list, container, false);
        GridView grid = (GridView) root.findViewById(R.id.crazycross_grid);
        adapter = new CellAdapter();
        grid.setAdapter(adapter);
        return root;
    }

    private class CellAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it is a MaterialDownloadCell; anything else gets
            // a new cell.
            MaterialDownloadCell cell = convertView instanceof MaterialDownloadCell
                    ? (MaterialDownloadCell) convertView : new MaterialDownloadCell(parent.getContext());
            CategoryItem item = items.get(position);
            // Data, listener and image are set on every bind, since a recycled cell still shows
            // the item it last held.
            cell.SetDataInfo(item);
            cell.setItemClickLisener(listener);
            // Without an image worker no image is loaded for this item.
            if (imageWorker != null) {
                imageWorker.loadImage(item, cell.getImageView());
            }
            return cell;
        }
    }
}
