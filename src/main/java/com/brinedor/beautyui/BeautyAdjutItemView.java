/*
 * Vertical icon-over-label item whose icon and text colour follow its selected state. The label
 * text comes from android:text in XML or from setText; setResourceID stores the two icons and two
 * colours, and each later setSelected redraws with them.
 */
package com.brinedor.beautyui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An icon over a label (android:text). setResourceID gives the icons and text colours for the
 * normal and the selected state.
 */
public class BeautyAdjutItemView extends LinearLayout {

    private final ImageView icon;
    private final TextView label;
    private int iconRes, selectedIconRes, selectedColor, normalColor;

    public BeautyAdjutItemView(Context context) {
        this(context, null);
    }

    public BeautyAdjutItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Clickable so the item takes presses itself rather than passing them to its parent.
        setClickable(true);
        icon = new ImageView(context);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (attrs != null) {
            // Reads only android:text; index 0 of the array is that attribute.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            label.setText(a.getText(0));
            // The styled array must be recycled once read.
            a.recycle();
        }
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    public CharSequence getText() {
        return label.getText();
    }

    /** Icon and selected icon (drawables), selected and normal text colours. */
    public void setResourceID(int iconRes, int selectedIconRes, int selectedColor, int normalColor) {
        this.iconRes = iconRes;
        this.selectedIconRes = selectedIconRes;
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        refresh();
    }

    @Override
    public void setSelected(boolean selected) {
        // super first, so refresh sees the new isSelected value.
        super.setSelected(selected);
        refresh();
    }

    private void refresh() {
        // Before setResourceID there are no icons or colours, so the view is left as it is rather
        // than set to resource 0 and colour 0.
        if (iconRes == 0) {
            return;
        }
        icon.setImageResource(isSelected() ? selectedIconRes : iconRes);
        label.setTextColor(isSelected() ? selectedColor : normalColor);
    }
}
