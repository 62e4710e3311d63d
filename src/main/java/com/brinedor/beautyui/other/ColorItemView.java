/*
 * Item view that shows its selection state by tinting its icon and text with one of two resource
 * colors. Both constructors start the text in the selected color, and the icon gets its tint on
 * the first setSelected call.
 */
package com.brinedor.beautyui.other;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import io.monsterx.R;

public class ColorItemView extends ItemView {
    private int textColor;

    public ColorItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.item_text.setTextColor(getResources().getColor(R.color.color_item_selected));
    }

    public ColorItemView(Context context) {
        super(context);
        this.item_text.setTextColor(getResources().getColor(R.color.color_item_selected));
    }

    @Override
    public void setSelected(boolean selected) {
        // The base class updates its own selected state first, and then the colors below are
        // applied on top.
        super.setSelected(selected);
        if (selected) {
            // SRC_IN replaces the icon's colors with the tint and keeps its alpha, so the icon's
            // shape stays the same.
            this.icon.setColorFilter(getResources().getColor(R.color.color_item_selected), PorterDuff.Mode.SRC_IN);
            this.item_text.setTextColor(getResources().getColor(R.color.color_item_selected));
            // The early return stops the normal-color lines below from overwriting the selected
            // tint.
            return;
        }
        this.icon.setColorFilter(getResources().getColor(R.color.color_item_normal), PorterDuff.Mode.SRC_IN);
        this.item_text.setTextColor(getResources().getColor(R.color.color_item_normal));
    }
}
