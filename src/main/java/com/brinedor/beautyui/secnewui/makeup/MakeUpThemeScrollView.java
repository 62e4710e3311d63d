/*
 * Builds one centred, padded text cell per category name from the MakeUpLookManager singleton
 * once, in the constructor, so later changes to the category list do not show until the view is
 * recreated. Each cell keeps its category string as its tag; setCurItemSelected compares every tag
 * with the given name, and a tap calls it before telling the listener. The text colour comes from
 * a colour state list, which is how the selected state becomes visible.
 */
package com.brinedor.beautyui.secnewui.makeup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facetune.face.tune.R;

import unnamed.MakeUpLookManager;

/**
 * The strip of look categories from the catalogue. A tap highlights the category and reports it.
 */
public class MakeUpThemeScrollView extends HorizontalScrollView {

    public interface OnThemeSelectListener {
        void onThemeSelected(String category);
    }

    private final LinearLayout container;
    private OnThemeSelectListener listener;

    public MakeUpThemeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        // 16 dp of side padding; on a density of 3 that is 48 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (final String category : MakeUpLookManager.getInstance().getCategories()) {
            TextView item = new TextView(context);
            item.setText(category);
            item.setTag(category);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, 0, padding, 0);
            item.setTextColor(getResources().getColorStateList(R.color.makeup_theme_text));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurItemSelected(category);
                    if (listener != null) {
                        listener.onThemeSelected(category);
                    }
                }
            });
            container.addView(item, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setListener(OnThemeSelectListener listener) {
        this.listener = listener;
    }

    /** Highlights the named category only; an empty or unknown name clears the highlight. */
    public void setCurItemSelected(String category) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // equals, not identity, so any string with the same text selects the cell; a name
            // matching two cells highlights both.
            child.setSelected(child.getTag().equals(category));
        }
    }
}
