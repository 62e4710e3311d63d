/*
 * Inflates the item layout into this vertical LinearLayout and keeps direct references to its
 * icon, name, badges and progress bar, so that one look cell can be updated without looking its
 * views up again. Every setter forwards straight to one child view and keeps no state of its own,
 * so the cell shows whatever it was last told. The layout must contain all seven ids, which are
 * looked up once in the constructor.
 */
package com.brinedor.beautyui.secnewui.makeup.MakeUpCrazyCrossDress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facetune.face.tune.R;

/**
 * One look in a look strip: its icon and name, the download arrow and progress bar, and the
 * update, rating ("five fraction") and new badges. A selected item is framed.
 */
public class CrazyCrossThemeDetailItemView extends LinearLayout {
    private ImageView iconImage;
    private TextView nameText;
    private View downloadFlag;
    private View updateFlag;
    private View fiveFractionFlag;
    private View newFlag;
    private ProgressBar progressBar;

    public CrazyCrossThemeDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot is true, so the layout's children become children of this view rather than
        // of a separate root.
        LayoutInflater.from(context).inflate(R.layout.view_crazycross_detail_item, this, true);
        setBackgroundResource(R.drawable.crazycross_item_bg);
        iconImage = (ImageView) findViewById(R.id.item_icon);
        nameText = (TextView) findViewById(R.id.item_name);
        downloadFlag = findViewById(R.id.item_download_flag);
        updateFlag = findViewById(R.id.item_update_flag);
        fiveFractionFlag = findViewById(R.id.item_fivefraction_flag);
        newFlag = findViewById(R.id.item_new_flag);
        progressBar = (ProgressBar) findViewById(R.id.item_progress);
    }

    public ImageView getIconImage() {
        return iconImage;
    }

    public void setText(String text) {
        nameText.setText(text);
    }

    public void setIconTextColor(int color) {
        nameText.setTextColor(color);
    }

    /** visibility is View.VISIBLE, INVISIBLE or GONE. */
    public void setDownloadFlag(int visibility) {
        downloadFlag.setVisibility(visibility);
    }

    public void setNeedupdate(boolean need) {
        // GONE rather than INVISIBLE, so a hidden badge gives up its space; the same holds for the
        // two badges below.
        updateFlag.setVisibility(need ? View.VISIBLE : View.GONE);
    }

    public void setNeedFiveFraction(boolean need) {
        fiveFractionFlag.setVisibility(need ? View.VISIBLE : View.GONE);
    }

    public void setNeedNewFlag(boolean need) {
        newFlag.setVisibility(need ? View.VISIBLE : View.GONE);
    }

    /** visibility is View.VISIBLE, INVISIBLE or GONE. */
    public void showOrhiddenProgressBar(int visibility) {
        progressBar.setVisibility(visibility);
    }

    /** progress runs 0..100. */
    public void setProgressBarProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
