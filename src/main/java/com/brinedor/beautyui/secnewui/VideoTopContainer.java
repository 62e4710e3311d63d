/*
 * Provides the top bar of a video recording screen: a LinearLayout holding flash, back and
 * camera-switch buttons from an inflated layout. Each click goes to a VideoTopListener when one is
 * set. setFlashState lets the owner hide or change the flash button's icon.
 */
package com.brinedor.beautyui.secnewui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facetune.face.tune.R;

public class VideoTopContainer extends LinearLayout {

    /**
     * Left null until setListener is called, and clicks arriving before then are ignored.
     */
    VideoTopListener mListener;

    private ImageView mBtnFlash;
    private ImageView mBtnSwitch;
    private ImageView mBtnBack;

    public void setListener(VideoTopListener listener){
        this.mListener = listener;
    }

    /**
     * state must be one of the View visibility constants, because it goes straight to
     * setVisibility; resId is applied even when the button is being hidden.
     */
    public void setFlashState(int state, int resId) {
        if (mBtnFlash != null){
            mBtnFlash.setVisibility(state);
            mBtnFlash.setImageResource(resId);
        }
    }

    public VideoTopContainer(Context context) {
        super(context);
        init();
    }

    public VideoTopContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater infalter = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout's children are added to this LinearLayout, so its orientation decides how the
        // buttons line up.
        infalter.inflate(R.layout.view_video_top_container,this,true);

        mBtnFlash = (ImageView) findViewById(R.id.btn_video_flash);
        mBtnFlash.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    mListener.onFlashClick();
                }
            }
        });

        mBtnBack= (ImageView) findViewById(R.id.btn_video_back);
        mBtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    mListener.onBackClick();
                }
            }
        });

        // The switch button is never disabled here; every tap reaches onSwitchClick when a
        // listener is set.
        mBtnSwitch = (ImageView) findViewById(R.id.btn_video_switch);
        mBtnSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    mListener.onSwitchClick();
                }
            }
        });
    }


    public interface VideoTopListener{
        public void onFlashClick();
        public void onBackClick();
        public void onSwitchClick();
    }
}
