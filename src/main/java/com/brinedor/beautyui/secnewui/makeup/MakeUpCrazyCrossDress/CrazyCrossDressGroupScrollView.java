package com.brinedor.beautyui.secnewui.makeup.MakeUpCrazyCrossDress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import unnamed.AppDirectory;
import unnamed.Category;
import unnamed.DensityUtil;
import unnamed.DetailImageWorker;

/**
 * The look editor's strip of look groups. A tap on a group asks for its looks; the looks strip is
 * then shown inline, right after the selected group. A tap on the open group closes it.
 */
public class CrazyCrossDressGroupScrollView extends HorizontalScrollView {

    public interface GroupListener {
        void onGroupClicked(String groupId);

        void onGroupDeselected();
    }

    private LinearLayout layout;
    private GroupListener listener;
    private String selectedGroupId;

    public CrazyCrossDressGroupScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CrazyCrossDressGroupScrollView(Context context) {
        super(context);
        init();
    }

    private void init() {
        layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        setHorizontalScrollBarEnabled(false);
        addView(layout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setListener(GroupListener listener) {
        this.listener = listener;
    }

    /** Builds one named button per look group (the groups carry no icon of their own here). */
    public void initGroupViewWithImageWorker(DetailImageWorker imageWorker) {
        layout.removeAllViews();
        ArrayList<Category> groups = AppDirectory.getInstance().getGroups();
        if (groups == null) return;
        int width = DensityUtil.dip2px(getContext(), 83);
        for (Category group : groups) {
            CrazyCrossDressTabButton button = new CrazyCrossDressTabButton(getContext());
            button.setData(group);
            final String groupId = String.valueOf(group.getId());
            button.setTag(groupId);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) return;
                    if (groupId.equals(selectedGroupId) && isOpen()) {
                        listener.onGroupDeselected();
                    } else {
                        changeSelectedItem(groupId);
                        listener.onGroupClicked(groupId);
                    }
                }
            });
            layout.addView(button, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private boolean isOpen() {
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (!(layout.getChildAt(i) instanceof CrazyCrossDressTabButton)) return true;
        }
        return false;
    }

    /** Highlights the group with this id. */
    public void changeSelectedItem(String groupId) {
        selectedGroupId = groupId;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof CrazyCrossDressTabButton) {
                child.setSelected(child.getTag() != null && child.getTag().equals(groupId));
            }
        }
    }

    /** Shows the looks strip right after the selected group, moving it there if it shows elsewhere. */
    public void addNewItems(View items) {
        if (items.getParent() instanceof ViewGroup) {
            ((ViewGroup) items.getParent()).removeView(items);
        }
        int index = layout.getChildCount();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child.getTag() != null && child.getTag().equals(selectedGroupId)) {
                index = i + 1;
                break;
            }
        }
        layout.addView(items, index, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Takes the looks strip away. */
    public void deleteItems(View items) {
        layout.removeView(items);
    }
}
