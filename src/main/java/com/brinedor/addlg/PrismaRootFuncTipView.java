/*
 * A FrameLayout that inflates a tip layout into itself and lets callers set the tip image and
 * position the tip container so its bottom centre sits at a given point.
 */
package com.brinedor.addlg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import unnamed.R;

public class PrismaRootFuncTipView extends FrameLayout {

    private ImageView tipimageview;
    private FrameLayout mTipContainer;


    public PrismaRootFuncTipView(Context context) {
        super(context);

        init();
    }

    public PrismaRootFuncTipView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dlg_tip_prisma_rootfunc,this,true);

        mTipContainer = (FrameLayout)this.findViewById(R.id.tipcontainer);
        tipimageview = (ImageView)this.findViewById(R.id.tipimageview);

    }

    public void setTipImage(int resId)
    {
        tipimageview.setImageResource(resId);
    }

    /**
     * Margins are derived from the container's layout width and height, so these need explicit
     * pixel sizes. Example: width 200, height 80, x 300, y 500 give leftMargin 200 and topMargin
     * 420.
     */
    public void setTipPos(float x, float y)
    {
        FrameLayout.LayoutParams layoutParams = (LayoutParams) mTipContainer.getLayoutParams();
        layoutParams.gravity = Gravity.TOP|Gravity.LEFT;
        layoutParams.leftMargin = (int)(x - layoutParams.width/2);
        layoutParams.topMargin = (int)(y - layoutParams.height);

        mTipContainer.requestLayout();
    }
}
