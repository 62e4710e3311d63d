/*
 * Provides a bottom action bar with ok, cancel, down and save buttons, each click passed to a
 * BottomBarListener. Two small buy-flag icons sit on the ok and down buttons. setButtonNeedBuy
 * shows them based on a stored purchase preference, and setButtonNotNeedBuy hides them without any
 * check. There is only a two-argument constructor, so the view can be built from layout XML or
 * with an AttributeSet, but not from a Context alone.
 */
package com.brinedor.beautyui.secnewui.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facetune.face.tune.R;
import com.brinedor.fotobeauty.AppPayHelpr;
import com.wantu.view.SAutoBgFrameLayout;

import unnamed.PrefsHelper;

public class BottomBarView extends FrameLayout{

    /**
     * Marker icons on the ok and down buttons; init does not set their visibility, so they start
     * as the layout declares.
     */
    ImageView ok_buy_flag;
    ImageView down_buy_flag;

    /**
     * Passing null is allowed and silences all four buttons, since every handler checks for a
     * listener.
     */
    public void setOnAcceptListener(BottomBarListener listener) {
        this.listener = listener;
    }

    BottomBarListener listener;

    SAutoBgFrameLayout layout_save;
    SAutoBgFrameLayout layout_ok;
    SAutoBgFrameLayout layout_back;
    SAutoBgFrameLayout layout_down;

    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater infalter = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infalter.inflate(R.layout.view_bottom_bar,this,true);
        layout_ok = (SAutoBgFrameLayout) findViewById(R.id.layout_ok);
        layout_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onOkClick();
                }
            }
        });

        // The cancel button is stored as layout_back but reports onCancelClick.
        layout_back = (SAutoBgFrameLayout) findViewById(R.id.layout_cancel);
        layout_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onCancelClick();
                }
            }
        });
        layout_down = (SAutoBgFrameLayout) findViewById(R.id.layout_down);
        layout_down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onDownClick();
                }
            }
        });

        layout_save = (SAutoBgFrameLayout) findViewById(R.id.layout_save);
        layout_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onSaveClick();
                }
            }
        });

        ok_buy_flag = (ImageView) findViewById(R.id.ok_buy_flag);
        down_buy_flag = (ImageView) findViewById(R.id.down_buy_flag);

    }

    /**
     * This shows the buy flags only when the preference under AppPayHelpr.getPurchaseKey is false or
     * missing. When it is true, the flags are left as they were, not hidden; setButtonNotNeedBuy
     * does the hiding.
     */
    public void setButtonNeedBuy(){
        Context context = getContext();
        // AppPayHelpr supplies the preference key for this context, so the check reads whatever
        // key that helper returns.
        String saveKeyString = AppPayHelpr.getPurchaseKey(context);
        boolean isBuy = PrefsHelper.getBoolean(saveKeyString, getContext(), false);
        if (!isBuy){
            if (down_buy_flag!=null){
                down_buy_flag.setVisibility(View.VISIBLE);
            }

            if (ok_buy_flag!=null){
                ok_buy_flag.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides both flags without reading the preference, for callers that already know the purchase
     * state.
     */
    public void setButtonNotNeedBuy(){
        if (down_buy_flag!=null){
            down_buy_flag.setVisibility(View.GONE);
        }

        if (ok_buy_flag!=null){
            ok_buy_flag.setVisibility(View.GONE);
        }
    }

    public interface BottomBarListener{
        public void onOkClick();
        public void onCancelClick();
        public void onDownClick();
        public void onSaveClick();

    }
}
