package com.brinedor.beautyui.secnewui.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facetune.face.tune.R;

import java.util.ArrayList;

import unnamed.CameraTabHolder;

/**
 * The row of mode tabs (Beauty, Filter, Makeup). Tapping a tab, swiping to a neighbour or
 * restoring a tab reports the group to the listener; the listener marks it selected.
 */
public class CameraTabGroupTextListView extends LinearLayout {

    public interface TabGroupListener {
        void onGroupSelected(CameraTabGroup group);
    }

    private final ArrayList<CameraTabHolder> tabs = new ArrayList<CameraTabHolder>();
    private final ArrayList<TextView> labels = new ArrayList<TextView>();
    private TabGroupListener listener;

    public CameraTabGroupTextListView(Context context) {
        this(context, null);
    }

    public CameraTabGroupTextListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        addTab(CameraTabGroup.Beauty, R.string.camera_tab_beauty);
        addTab(CameraTabGroup.Filter, R.string.camera_tab_filter);
        addTab(CameraTabGroup.Makeup, R.string.camera_tab_makeup);
    }

    private void addTab(CameraTabGroup group, int labelRes) {
        final CameraTabHolder holder = new CameraTabHolder();
        holder.tabGroup = group;
        holder.label = getResources().getString(labelRes);
        holder.visible = true;
        TextView label = new TextView(getContext());
        label.setText(holder.label);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(getResources().getColor(R.color.camera_tab_text));
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        label.setPadding(pad, 0, pad, 0);
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                report(holder.tabGroup);
            }
        });
        tabs.add(holder);
        labels.add(label);
        addView(label);
    }

    public void setListener(TabGroupListener listener) {
        this.listener = listener;
    }

    private void report(CameraTabGroup group) {
        if (listener != null) {
            listener.onGroupSelected(group);
        } else {
            setGroupSelected(group);
        }
    }

    private int selectedIndex() {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).selected) {
                return i;
            }
        }
        return 0;
    }

    /** Content moved to the left: the tab to the right of the current one. */
    public void scrollToLeft() {
        int index = selectedIndex();
        if (index + 1 < tabs.size()) {
            report(tabs.get(index + 1).tabGroup);
        }
    }

    /** Content moved to the right: the tab to the left of the current one. */
    public void scrollToRight() {
        int index = selectedIndex();
        if (index > 0) {
            report(tabs.get(index - 1).tabGroup);
        }
    }

    /** Marks the group's tab selected, without reporting it. */
    public void setGroupSelected(CameraTabGroup group) {
        for (int i = 0; i < tabs.size(); i++) {
            CameraTabHolder holder = tabs.get(i);
            holder.selected = holder.tabGroup == group;
            labels.get(i).setSelected(holder.selected);
            labels.get(i).setTextColor(getResources().getColor(holder.selected ? R.color.camera_tab_text_selected : R.color.camera_tab_text));
        }
    }

    /** Makes the group the current one, as if its tab were tapped. */
    public void setCurTabSelect(CameraTabGroup group) {
        report(group);
    }
}
