package com.brinedor.beautyui.newui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * The "editor tools" strip of the editor's second tab. The editor shows and hides it; no tool is
 * wired to it.
 */
public class MNewProEditScrollView extends HorizontalScrollView {

    public MNewProEditScrollView(Context context) {
        this(context, null);
    }

    public MNewProEditScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }
}
