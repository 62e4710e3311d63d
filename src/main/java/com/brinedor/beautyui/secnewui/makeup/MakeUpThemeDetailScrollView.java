/*
 * Builds one ItemView per look inside a horizontal LinearLayout and remembers which look is
 * current. setItems rebuilds the whole row each time and picks the current look, and both a cell
 * tap and an outside call go through selectLook, which moves the highlight and reports the look to
 * the listener. Cells carry their look as the view tag, and selection compares tags to looks by
 * identity, so a cell only highlights for the very object passed in. The optional last cell has no
 * tag and reports null instead of a look.
 */
package com.brinedor.beautyui.secnewui.makeup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.brinedor.beautyui.other.ItemView;
import com.facetune.face.tune.R;

import java.util.ArrayList;

import unnamed.MakeUpItem;
import unnamed.MakeUpLook;
import unnamed.MakeUpType;

/**
 * The strip of looks of one category: one cell per look (a swatch of the look's colours and its
 * name, marked when it must be bought) and, when asked for, a "more" cell at the end that reports
 * a null item.
 */
public class MakeUpThemeDetailScrollView extends HorizontalScrollView {

    public interface OnThemeDetailListener {
        void onItemClicked(Object item);

        void onBackClicked();

        void onPanelToggle();
    }

    private final LinearLayout container;
    private OnThemeDetailListener listener;
    private MakeUpLook currentLook;

    public MakeUpThemeDetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // The scroll view holds this one child, which grows in width with the number of cells.
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setListener(OnThemeDetailListener listener) {
        this.listener = listener;
    }

    public MakeUpLook getCurrentLook() {
        return currentLook;
    }

    /**
     * Shows the looks. The look named curLookName is the current one; with none of that name, the
     * first look becomes current on a first load.
     */
    public void setItems(ArrayList<MakeUpLook> looks, String curLookName, boolean isFirstLoad, boolean showMore) {
        container.removeAllViews();
        MakeUpLook current = null;
        // No break: if two looks share the name, the last one becomes current.
        for (MakeUpLook look : looks) {
            if (look.name.equals(curLookName)) {
                current = look;
            }
        }
        // Example: names [A, B] with curLookName C; on a first load A becomes current, otherwise
        // current stays null.
        if (current == null && isFirstLoad && !looks.isEmpty()) {
            current = looks.get(0);
        }
        // A miss leaves currentLook as it was, possibly a look from an earlier list that matches
        // no cell, so then no cell is highlighted.
        if (current != null) {
            currentLook = current;
        }

        for (final MakeUpLook look : looks) {
            ItemView cell = new ItemView(getContext());
            cell.setIcon(swatch(look));
            cell.setText(look.needsPay ? look.name + " " + getResources().getString(R.string.makeup_look_paid) : look.name);
            cell.setTag(look);
            cell.setBackgroundResource(R.drawable.makeup_cell_bg);
            cell.setSelected(look == currentLook);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectLook(look);
                }
            });
            container.addView(cell, cellParams());
        }

        if (showMore) {
            ItemView more = new ItemView(getContext());
            more.setIcon(getResources().getDrawable(R.drawable.makeup_more_icon));
            more.setText(getResources().getString(R.string.makeup_look_more));
            more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClicked(null);
                    }
                }
            });
            container.addView(more, cellParams());
        }
    }

    /** Makes the look current and reports it; a null look does nothing. */
    public void selectLook(MakeUpLook look) {
        if (look == null) {
            return;
        }
        currentLook = look;
        // The more cell has a null tag and so is never highlighted.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            child.setSelected(child.getTag() == look);
        }
        if (listener != null) {
            listener.onItemClicked(look);
        }
    }

    private LinearLayout.LayoutParams cellParams() {
        // 64 density-independent pixels; on a density of 2 a cell is 128 px wide.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        return new LinearLayout.LayoutParams(size, LayoutParams.MATCH_PARENT);
    }

    /** Vertical bands of the look's lip, eye and cheek colours; a look without them is grey. */
    private GradientDrawable swatch(MakeUpLook look) {
        ArrayList<Integer> colors = new ArrayList<Integer>();
        for (MakeUpItem item : look.items) {
            if (item.type == MakeUpType.LIPSTICK || item.type == MakeUpType.EYE_SHADOW || item.type == MakeUpType.BLUSH) {
                colors.add(item.color);
            }
        }
        if (colors.isEmpty()) {
            colors.add(Color.GRAY);
        }
        // A gradient needs at least two colours, so a lone colour is doubled into a solid fill; a
        // look with only a red lipstick gives [red, red], one with none gives two greys.
        if (colors.size() == 1) {
            colors.add(colors.get(0));
        }
        int[] bands = new int[colors.size()];
        for (int i = 0; i < bands.length; i++) {
            bands[i] = colors.get(i);
        }
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, bands);
        drawable.setCornerRadius(6 * getResources().getDisplayMetrics().density);
        return drawable;
    }
}
