/*
 * Holds its own ToggleSettings, fills it from the caller in initSetting and mirrors each flag onto
 * the selected state of its item view. One shared click handler flips the flag that belongs to the
 * tapped view, redraws all four items and then hands the listener a fresh copy, so the listener
 * never holds this view's live settings. Until initSetting is called, the flags are those of a new
 * ToggleSettings and no listener is set, so taps change the view but report nothing.
 */
package com.brinedor.beautyui.secnewui.makeup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brinedor.beautyui.other.ColorItemView;
import com.facetune.face.tune.R;

import unnamed.ToggleSettings;

/**
 * Four on/off toggles for groups of makeup parts, kept in a ToggleSettings: eyes (enabled), lips
 * (selected), foundation (visible) and blush (locked). Each tap flips one flag and reports all four.
 */
public class MakeUpPartSelectedView extends LinearLayout {

    public interface OnPartSelectedListener {
        void onPartSelected(ToggleSettings toggleSettings);
    }

    private final ToggleSettings settings = new ToggleSettings();
    private final ColorItemView eyeItem;
    private final ColorItemView lipItem;
    private final ColorItemView foundationItem;
    private final ColorItemView blushItem;
    private OnPartSelectedListener listener;

    public MakeUpPartSelectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_makeup_part_selected, this, true);
        eyeItem = (ColorItemView) findViewById(R.id.part_eye);
        lipItem = (ColorItemView) findViewById(R.id.part_lip);
        foundationItem = (ColorItemView) findViewById(R.id.part_foundation);
        blushItem = (ColorItemView) findViewById(R.id.part_blush);

        OnClickListener toggle = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Views are matched by identity; only these four get this handler, so exactly one
                // branch runs per tap.
                if (v == eyeItem) {
                    settings.enabled = !settings.enabled;
                } else if (v == lipItem) {
                    settings.selected = !settings.selected;
                } else if (v == foundationItem) {
                    settings.visible = !settings.visible;
                } else if (v == blushItem) {
                    settings.locked = !settings.locked;
                }
                // Redraw first, so the items already show the new state when the listener reacts.
                // Example: with all four false, tapping lips sets selected to true and the
                // listener gets a copy with only selected true.
                showSettings();
                if (listener != null) {
                    ToggleSettings copy = new ToggleSettings();
                    copy.copyFrom(settings);
                    listener.onPartSelected(copy);
                }
            }
        };
        eyeItem.setOnClickListener(toggle);
        lipItem.setOnClickListener(toggle);
        foundationItem.setOnClickListener(toggle);
        blushItem.setOnClickListener(toggle);
    }

    public void initSetting(ToggleSettings toggleSettings, OnPartSelectedListener listener) {
        settings.copyFrom(toggleSettings);
        this.listener = listener;
        showSettings();
    }

    private void showSettings() {
        eyeItem.setSelected(settings.enabled);
        lipItem.setSelected(settings.selected);
        foundationItem.setSelected(settings.visible);
        blushItem.setSelected(settings.locked);
    }
}
