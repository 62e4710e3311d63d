/*
 * Hosts the bottom capture controls of a selfie camera screen. It inflates their layout, passes
 * each button click to a SelfieCaptureListener, and switches between a single-shot arrangement and
 * a continuous-shot one. Both capture buttons report the same onCaptureClick, so the listener
 * cannot tell them apart. Construction ends in single-shot mode with the next-step counter hidden.
 * setPhotoCount then shows or hides that counter, but a later setIsContinusTake(false) hides it
 * again, so the count has to be pushed after any switch back to single-shot mode.
 */
package com.brinedor.beautyui.secnewui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facetune.face.tune.R;
import com.brinedor.beautyui.newui.MNewImageItemView;
import com.wantu.view.SAutoBgFrameLayout;

public class SelfieCaptureContainer extends FrameLayout {
    /**
     * Receives all click callbacks and may stay null; every handler below checks it and drops the
     * click when it is null.
     */
    SelfieCaptureListener mListener;
    private ImageView mBtnBack;
    private SAutoBgFrameLayout mBtnCapture;
    private SAutoBgFrameLayout mBtnContinueCapture;
    private ImageView mBtnLib;

    private FrameLayout nextStepContainer;
    private ImageView nextStepImageView;
    private TextView nextStepTextView;

    private MNewImageItemView mBtnShowFilter;

    private int mFlashFlag;

    public void setListener(SelfieCaptureListener listener){
        this.mListener = listener;
    }

    public SelfieCaptureContainer(Context context) {
        super(context);
        init();
    }

    public SelfieCaptureContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater infalter = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching with root this makes the inflated views children of this container, which is
        // why the findViewById calls below find them.
        infalter.inflate(R.layout.view_selfie_capture_container,this,true);

        mBtnCapture = (SAutoBgFrameLayout) findViewById(R.id.btn_selfie_capture);
        mBtnCapture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    mListener.onCaptureClick();
                }
            }
        });

        // This second capture button is the one shown during continuous shooting, and it triggers
        // the same callback as the first.
        mBtnContinueCapture= (SAutoBgFrameLayout) findViewById(R.id.btn_continue_capture);
        mBtnContinueCapture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    mListener.onCaptureClick();
                }
            }
        });

        mBtnBack = (ImageView) findViewById(R.id.btn_selfie_back);
        mBtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    mListener.onBackClick();
                }
            }
        });

        mBtnLib = (ImageView) findViewById(R.id.btn_selfie_library);
        mBtnLib.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    mListener.onLibraryClick();
                }
            }
        });

        nextStepContainer = (FrameLayout)findViewById(R.id.next_step_container);
        nextStepImageView = (ImageView)findViewById(R.id.next_step_button);
        nextStepTextView = (TextView)findViewById(R.id.photo_count_label);


        mBtnShowFilter = (MNewImageItemView)findViewById(R.id.btn_showfilterbar1);
        mBtnShowFilter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selection flips before the callback, so the listener gets the new state; a
                // selected toggle reports false after the tap.
                mBtnShowFilter.setSelected(!mBtnShowFilter.isSelected());
                if (mListener!=null){
                    mListener.onFilterToggled(mBtnShowFilter.isSelected());
                }
            }
        });
        mBtnShowFilter.setResourceID(R.drawable.btn_filter_l, getResources().getColor(R.color.camera_filter_toggle_normal), getResources().getColor(R.color.camera_filter_toggle_selected));
        mBtnShowFilter.setImageViewPadding(7);
        // The toggle starts selected, although it stays hidden until continuous mode is turned on.
        mBtnShowFilter.setSelected(true);



        // Applies the single-shot layout as the starting state, hiding the continue button and the
        // filter toggle.
        setIsContinusTake(false);

        nextStepContainer.setVisibility(GONE);
        nextStepImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    mListener.onNextStepClick();
                }
            }
        });

    }

    /**
     * Changes only the toggle's look; unlike a tap, it does not call onFilterToggled.
     */
    public void setmBtnShowFilter(boolean sel){
        mBtnShowFilter.setSelected(sel);
    }


    /**
     * Zero hides the counter, and any other value, negative included, is written out and shown;
     * for example, 3 sets the label to "3" and makes the container visible.
     */
    public void setPhotoCount(int count){
        if(count == 0){
            nextStepContainer.setVisibility(GONE);
        }else {
            nextStepTextView.setText(String.valueOf(count));
            nextStepContainer.setVisibility(VISIBLE);
        }
    }




    public void setIsContinusTake(boolean isContinuous){


        // Continuous mode leaves the next-step container as it was, so a count set earlier stays
        // visible while shooting.
        if(isContinuous==true){
            // 连拍情况下，隐藏返回、相册和拍照按钮
            mBtnBack.setVisibility(GONE);
            mBtnLib.setVisibility(GONE);

            mBtnCapture.setVisibility(GONE);
            mBtnShowFilter.setVisibility(VISIBLE);
            mBtnContinueCapture.setVisibility(VISIBLE);

        }
        else{
            // 恢复状态
            mBtnShowFilter.setVisibility(GONE);

            mBtnCapture.setVisibility(VISIBLE);
            mBtnBack.setVisibility(VISIBLE);
            // Leaving continuous mode hides the counter but keeps its text, which setPhotoCount
            // overwrites on the next nonzero count.
            nextStepContainer.setVisibility(GONE);
            mBtnLib.setVisibility(VISIBLE);

            mBtnContinueCapture.setVisibility(GONE);
        }

    }



    /**
     * Callbacks run on the UI thread, from the click handlers set up in init.
     */
    public interface SelfieCaptureListener{
        /**
         * isFilterOn is the toggle's selection state after the tap has flipped it.
         */
        public void onFilterToggled(boolean isFilterOn);
        public void onCaptureClick();
        public void onBackClick();
        public void onLibraryClick();
        public void onNextStepClick();
    }
}
