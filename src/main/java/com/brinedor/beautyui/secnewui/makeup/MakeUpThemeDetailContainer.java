package com.brinedor.beautyui.secnewui.makeup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.facetune.face.tune.R;

import java.util.ArrayList;

import unnamed.MakeUpLook;

/**
 * The look list with a back button (to the categories) on its left and a button on its right that
 * shows or hides the strength panel.
 */
public class MakeUpThemeDetailContainer extends LinearLayout {
    private final MakeUpThemeDetailScrollView detailScrollView;
    private MakeUpThemeDetailScrollView.OnThemeDetailListener listener;

    public MakeUpThemeDetailContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_makeup_theme_detail_container, this, true);
        detailScrollView = (MakeUpThemeDetailScrollView) findViewById(R.id.theme_detail_scroll);

        findViewById(R.id.theme_detail_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackClicked();
                }
            }
        });
        findViewById(R.id.theme_detail_toggle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                if (listener != null) {
                    listener.onPanelToggle();
                }
            }
        });
    }

    public void setListener(MakeUpThemeDetailScrollView.OnThemeDetailListener listener) {
        this.listener = listener;
        detailScrollView.setListener(listener);
    }

    public void resetItemList(ArrayList<MakeUpLook> looks, boolean isFirstLoad, String curThemeName, boolean showAllItems) {
        detailScrollView.setItems(looks, curThemeName, isFirstLoad, showAllItems);
    }

    /** Reports the current look again, so that it is applied anew (for example after face detection). */
    public void setCurSelItemClicked() {
        detailScrollView.selectLook(detailScrollView.getCurrentLook());
    }
}
