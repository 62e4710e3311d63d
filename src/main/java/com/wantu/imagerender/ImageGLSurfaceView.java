package com.wantu.imagerender;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the filter page keeps for rendering previews. It follows the page's pause and
 * resume; the page draws its previews into image views, so nothing is drawn here.
 */
public class ImageGLSurfaceView extends SurfaceView {

    public ImageGLSurfaceView(Context context) {
        super(context);
    }

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
