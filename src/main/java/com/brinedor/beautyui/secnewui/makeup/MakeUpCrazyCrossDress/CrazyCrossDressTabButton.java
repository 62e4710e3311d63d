package com.brinedor.beautyui.secnewui.makeup.MakeUpCrazyCrossDress;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.facetune.face.tune.R;

import unnamed.Category;
import unnamed.DensityUtil;

/** A tab of the looks catalogue: one group's name; the selected tab is highlighted. */
public class CrazyCrossDressTabButton extends TextView {

    public CrazyCrossDressTabButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setBackgroundResource(R.drawable.crazycross_tab_bg);
        setTextColor(getResources().getColorStateList(R.color.crazycross_tab_text));
    }

    /** Shows the group's name in the device's language. */
    public void setData(Category group) {
        if (DensityUtil.isSimplifiedChinese()) {
            setText(group.getNameCn());
        } else if (DensityUtil.isTraditionalChinese()) {
            setText(group.getNameTw());
        } else {
            setText(group.getNameEn());
        }
    }
}
