/*
 * An icon above a label, built in code as a clickable, centred vertical column. The icon is a
 * fixed 36 dp square and the label is white 12 sp text. When inflated from XML, android:src and
 * android:text fill them, and setIcon and setText change them later.
 */
package com.brinedor.beautyui.other;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An icon above a label. From XML it takes android:src for the icon and android:text for the
 * label.
 */
public class ItemView extends LinearLayout {
    /**
     * getDrawable(0) and getText(1) below read by position in this array, so the order here
     * decides which value is which.
     */
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

    /**
     * Protected, so subclasses can change the icon and label directly.
     */
    protected ImageView icon;
    protected TextView item_text;

    public ItemView(Context context) {
        this(context, null);
    }

    public ItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);

        // Square icon of 36 dp, truncated to whole pixels: density 3 gives 108 px.
        int iconSize = (int) (36 * getResources().getDisplayMetrics().density);
        icon = new ImageView(context);
        // Crops the drawable to fill the square rather than leaving bars.
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(icon, new LayoutParams(iconSize, iconSize));

        item_text = new TextView(context);
        item_text.setGravity(Gravity.CENTER);
        item_text.setTextSize(12);
        item_text.setTextColor(Color.WHITE);
        addView(item_text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // attributeSet is null when the view is made in code, and then the icon and label start
        // empty.
        if (attributeSet != null) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, ATTRS);
            Drawable src = a.getDrawable(0);
            // An attribute that is missing leaves the icon or label as it was.
            if (src != null) {
                icon.setImageDrawable(src);
            }
            CharSequence text = a.getText(1);
            if (text != null) {
                item_text.setText(text);
            }
            // Returns the TypedArray for reuse; it must not be read after this.
            a.recycle();
        }
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setText(CharSequence text) {
        item_text.setText(text);
    }
}
