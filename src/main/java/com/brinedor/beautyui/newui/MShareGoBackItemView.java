/*
 * One go-back button of the share screen: a clickable vertical column with an icon centred over a
 * label. setResourceID fills both from resources, and getText reads the label back.
 */
package com.brinedor.beautyui.newui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One go-back button of the share screen: an icon over its label.
 */
public class MShareGoBackItemView extends LinearLayout {

    private final ImageView icon;
    private final TextView label;

    public MShareGoBackItemView(Context context) {
        this(context, null);
    }

    public MShareGoBackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The parent itself takes the clicks, so a click on the icon or the label counts for the
        // whole button.
        setClickable(true);
        icon = new ImageView(context);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The label (string) and icon (drawable). */
    public void setResourceID(int stringRes, int drawableRes) {
        // Takes a string resource id, not text.
        label.setText(stringRes);
        icon.setImageResource(drawableRes);
    }

    /**
     * Returns the label's current text, which is empty until setResourceID has run.
     */
    public CharSequence getText() {
        return label.getText();
    }
}
