/*
 * Inflates a layout of three item views and turns a click on any of them into a string tag for a
 * registered listener. Both constructors run init, which inflates view_share_go_back into this
 * frame, looks up the three items by id, attaches one shared click listener and gives each item
 * its text and icon resources. The shared listener maps the clicked view's id to "capture",
 * "proedit" or "puzzle", and it drops clicks while no listener has been set.
 */
package com.brinedor.beautyui.newui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.facetune.face.tune.R;

public class CameraShareGoBackSelectView extends FrameLayout {

    private  MShareGoBackItemView  goBackCapture, goBackPhotos ,goBackPuzzle;

    public CameraShareGoBackSelectView(Context context) {
        super(context);
        init();
    }

    public CameraShareGoBackSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Receives one of the three fixed tags from the click listener below, never a resource id.
     */
    public   interface   GoBackSelectListener {
        void   onItemSelected(String itemtag);
    }

    private GoBackSelectListener  mListener;

    public   void  setCallBack(GoBackSelectListener  mListener)
    {
        this.mListener  =  mListener;

    }


    /**
     * The switch matches the same ids that init looks up, so only those three items produce a
     * callback; any other view id falls through and does nothing.
     */
    private   View.OnClickListener  btnlistener  =  new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case  R.id.btngo_capture:
                    if (mListener != null) {
                        mListener.onItemSelected("capture");
                    }
                    break;

                case  R.id.btngo_photo:
                    if (mListener != null) {
                        mListener.onItemSelected("proedit");
                    }
                    break;

                case  R.id.btngo_puzzle:
                    if (mListener != null) {
                        mListener.onItemSelected("puzzle");
                    }
                    break;
            }
        }
    };


    /**
     * Must run before any click, because it is the only place the listener and resources are
     * attached; each item's setResourceID pairs a label string with a drawable.
     */
    private void init() {
        LayoutInflater inflater;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_share_go_back,this, true);

        goBackCapture = (MShareGoBackItemView) findViewById(R.id.btngo_capture);
        goBackPhotos = (MShareGoBackItemView) findViewById(R.id.btngo_photo);
        goBackPuzzle = (MShareGoBackItemView) findViewById(R.id.btngo_puzzle);

        goBackCapture.setOnClickListener(this.btnlistener);
        goBackPhotos.setOnClickListener(this.btnlistener);
        goBackPuzzle.setOnClickListener(this.btnlistener);

        goBackCapture.setResourceID(R.string.go_camera ,R.drawable.share_main_camera);
        goBackPhotos.setResourceID(R.string.go_proedit,R.drawable.share_main_proedit);
        goBackPuzzle.setResourceID(R.string.go_collage,R.drawable.share_main_collage);
    }
}
