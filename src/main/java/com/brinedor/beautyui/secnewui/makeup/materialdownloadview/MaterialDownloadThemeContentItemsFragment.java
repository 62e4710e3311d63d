/*
 * Pager page that shows one large image. The creator passes an image loader through newInstance
 * and the image address through setUrl, and onCreateView loads that address into the page's
 * ImageView once the view exists.
 */
package com.brinedor.beautyui.secnewui.makeup.materialdownloadview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facetune.face.tune.R;

import java.util.ArrayList;

import unnamed.CategoryItem;
import unnamed.ImageRecycler;

public class MaterialDownloadThemeContentItemsFragment extends Fragment {

    private ArrayList<CategoryItem> items = new ArrayList<CategoryItem>();
    private ImageRecycler imageFetcher;
    private  MaterialDownloadCell.CellItemClickListener clickListener;
    private ImageView imageView;
    private String url;

    public static MaterialDownloadThemeContentItemsFragment newInstance(MaterialDownloadCell.CellItemClickListener clickLister, ImageRecycler imageFetcher){
        MaterialDownloadThemeContentItemsFragment f = new MaterialDownloadThemeContentItemsFragment();
        f.clickListener = clickLister;
        f.imageFetcher = imageFetcher;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_theme_content, container, false);
        imageView = (ImageView) view.findViewById(R.id.imageview);

        // Loading needs both the loader and the URL, so setUrl must run before the view is
        // created, as the pager adapter does.
        if (imageFetcher != null && url != null) {
            imageFetcher.loadImage(url, imageView);
        }

        return view;
    }

    /**
     * A null url throws a NullPointerException from the toString call.
     */
    public void setUrl(String url) {
        this.url = url.toString();
    }
    
}
