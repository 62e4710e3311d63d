/*
 * Inflates a layout of three destination buttons, wires each to one shared click listener, and
 * reports the chosen destination as a string to a single registered Callback. Both constructors
 * run init, so the children are found, labelled and listening before any click can arrive.
 * setCallBack may be called at any time: a click while no callback is set is dropped, and a later
 * call replaces the earlier receiver.
 */
package com.brinedor.beautyui.newui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.facetune.face.tune.R;

public class ShareGoBackSelectView extends FrameLayout {
    private MShareGoBackItemView goBackCapture;
    private MShareGoBackItemView goBackPhotos;
    private MShareGoBackItemView goBackPuzzle;
    private Callback mListener;
    /**
     * Routes by the clicked view's id to "photos", "capture" or "puzzle". Any other id falls to
     * default and does nothing.
     */
    private View.OnClickListener btnlistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btngo_photo:
                    // A click can arrive before setCallBack or after it is passed null, so the
                    // callback is checked on each tap rather than assumed.
                    if (ShareGoBackSelectView.this.mListener != null) {
                        ShareGoBackSelectView.this.mListener.onSelected("photos");
                        return;
                    }
                    return;
                case R.id.btngo_capture:
                    if (ShareGoBackSelectView.this.mListener != null) {
                        ShareGoBackSelectView.this.mListener.onSelected("capture");
                        return;
                    }
                    return;
                case R.id.btngo_puzzle:
                    if (ShareGoBackSelectView.this.mListener != null) {
                        ShareGoBackSelectView.this.mListener.onSelected("puzzle");
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };

    /** Receives the chosen destination: "capture", "photos" or "puzzle". */
    public interface Callback {
        void onSelected(String destination);
    }

    public ShareGoBackSelectView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public ShareGoBackSelectView(Context context) {
        super(context);
        init();
    }

    private void init() {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_share_go_back, this, true);
        // The casts require the layout to declare these three ids as MShareGoBackItemView, or
        // inflation leaves a ClassCastException here.
        this.goBackCapture = (MShareGoBackItemView) findViewById(R.id.btngo_capture);
        this.goBackPhotos = (MShareGoBackItemView) findViewById(R.id.btngo_photo);
        this.goBackPuzzle = (MShareGoBackItemView) findViewById(R.id.btngo_puzzle);
        this.goBackCapture.setOnClickListener(this.btnlistener);
        this.goBackPhotos.setOnClickListener(this.btnlistener);
        this.goBackPuzzle.setOnClickListener(this.btnlistener);
        // Each button gets a string and a drawable resource, pairing the camera, gallery and
        // collage texts with their icons.
        this.goBackCapture.setResourceID(R.string.go_camera, R.drawable.btn_main_camera);
        this.goBackPhotos.setResourceID(R.string.go_gallery, R.drawable.btn_main_library);
        this.goBackPuzzle.setResourceID(R.string.go_collage, R.drawable.btn_main_collage);
    }

    /**
     * Keeps only one receiver; passing null stops delivery without detaching the button listeners.
     */
    public void setCallBack(Callback callback) {
        this.mListener = callback;
    }
}
