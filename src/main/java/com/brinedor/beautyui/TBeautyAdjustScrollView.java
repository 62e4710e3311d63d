/*
 * Builds the tool strip in code as a horizontally scrolling row of item views, one for each of the
 * soften, filter and makeup tools, added in that order. Each item keeps its MainToolState, and a
 * tap passes that state and this view to the single Callback, if one is set.
 */
package com.brinedor.beautyui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.facetune.face.tune.R;

/**
 * The face-beauty tool strip of the editor: one item per tool page. A tap reports the tool to the
 * callback.
 */
public class TBeautyAdjustScrollView extends HorizontalScrollView {

    /** The editor's beauty tools: one-key beauty and the soften, filter and makeup pages. */
    public enum MainToolState {
        OneKey, Soften, Filter, MakeUp
    }

    public interface Callback {
        void onToolClicked(TBeautyAdjustScrollView view, MainToolState toolState);
    }

    private Callback callback;

    public TBeautyAdjustScrollView(Context context) {
        this(context, null);
    }

    public TBeautyAdjustScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A HorizontalScrollView holds one direct child, so the items go into this row and the row
        // scrolls as a whole.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
        addTool(row, R.id.tool_soften, R.string.tool_soften, R.drawable.tool_soften, MainToolState.Soften);
        addTool(row, R.id.tool_filter, R.string.tool_filter, R.drawable.tool_filter, MainToolState.Filter);
        addTool(row, R.id.tool_makeup, R.string.tool_makeup, R.drawable.tool_makeup, MainToolState.MakeUp);
    }

    private void addTool(LinearLayout row, int id, int text, int iconRes, final MainToolState state) {
        BeautyAdjutItemView item = new BeautyAdjutItemView(getContext());
        item.setId(id);
        item.setText(getResources().getText(text));
        // The same icon is passed for both icon arguments, together with the selected and normal
        // tab colours.
        item.setResourceID(iconRes, iconRes, getResources().getColor(R.color.editor_tab_selected),
                getResources().getColor(R.color.editor_tab_normal));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The state is the one captured when the item was added, so each item always
                    // reports its own tool.
                    callback.onToolClicked(TBeautyAdjustScrollView.this, state);
                }
            }
        });
        // The padding is 12 dp converted to pixels: at density 3 it is 36 px left and right and 18
        // px top and bottom.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        item.setPadding(pad, pad / 2, pad, pad / 2);
        row.addView(item);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
