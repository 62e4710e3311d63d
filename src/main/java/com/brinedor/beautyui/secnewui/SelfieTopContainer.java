/*
 * Provides the top bar of the selfie camera screen, with flash, settings and camera-switch buttons
 * inflated from a layout. Each click goes to a SelfieTopListener once one is set. The owner
 * controls the bar's look through setFlashState and setSwitchEnable, which check that the buttons
 * exist before changing them.
 */
package com.brinedor.beautyui.secnewui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facetune.face.tune.R;

public class SelfieTopContainer extends FrameLayout {

    /**
     * Stays null until setListener is called, and clicks arriving before then are ignored.
     */
    private SelfieTopListener mListener;
    private ImageView mBtnFlash;
    private ImageView mBtnSetting;
    private ImageView mBtnSwitchCamera;

    private int mFlashFlag;

    public void setListener(SelfieTopListener listener){
        this.mListener = listener;
    }

    public void setFlashFlag(int flag){
        this.mFlashFlag = flag;
    }

    /**
     * state goes straight to setVisibility, so it must be View.VISIBLE, View.INVISIBLE or
     * View.GONE; resId is the drawable to show and is applied even when hiding.
     */
    public void setFlashState(int state, int resId) {
        if (mBtnFlash != null){
            mBtnFlash.setVisibility(state);
            mBtnFlash.setImageResource(resId);
        }
    }

    /**
     * A disabled switch button delivers no clicks, so onSwitchClick is not called while it is off.
     */
    public void setSwitchEnable(boolean enable){
        if (mBtnSwitchCamera != null){
            mBtnSwitchCamera.setEnabled(enable);
        }
    }

    public SelfieTopContainer(Context context) {
        super(context);
        init();
    }

    public SelfieTopContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater infalter = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infalter.inflate(R.layout.view_selfie_top_container,this,true);

        mBtnFlash = (ImageView) findViewById(R.id.btn_selfie_flash);
        mBtnFlash.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    mListener.onFlashClick();
                }
            }
        });

        mBtnSetting = (ImageView) findViewById(R.id.btn_selfie_setting);
        mBtnSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    // getBottom is the button's lower edge in pixels relative to its parent, and
                    // it is 0 if the bar has not been laid out yet.
                    mListener.onSettingClick(mBtnSetting.getBottom());
                }
            }
        });

        mBtnSwitchCamera = (ImageView) findViewById(R.id.btn_selfie_switch);
        mBtnSwitchCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    mListener.onSwitchClick();
                }
            }
        });
    }


    public interface SelfieTopListener{
        public void onFlashClick();
        /**
         * contanierBottom carries that pixel value from the settings button.
         */
        public void onSettingClick(int contanierBottom);
        public void onSwitchClick();
    }
}
