/*
 * SeekBar whose thumb, when it is built from XML attributes, is the makeup_seekbar_thumb drawable
 * redrawn into a fixed 30dp square.
 */
package com.brinedor.beautyui.newui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.instabeauty.application.InstaBeautyApplication;

import io.monsterx.R;

import unnamed.DensityUtil;

/*
 SeekBar whose thumb is the track image scaled to 30dp
 */
public class FlexibleThumbSeekbar extends SeekBar {
    /**
     * The code-only constructor sets no custom thumb, so the platform default stays.
     */
    public FlexibleThumbSeekbar(Context context) {
        super(context);
    }


    public FlexibleThumbSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.makeup_seekbar_thumb);
        // The new ARGB_8888 bitmap starts fully transparent, so the source image keeps its own
        // alpha when drawn into it.
        Bitmap alphaBitmap = Bitmap.createBitmap(DensityUtil.dip2px(InstaBeautyApplication.appContext,30.0f), DensityUtil.dip2px(InstaBeautyApplication.appContext,30.0f), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(alphaBitmap);
        // Drawing the full source rectangle into the full target rectangle stretches the image to
        // the square, changing its aspect ratio if it is not square.
        canvas.drawBitmap(bm,new Rect(0,0,bm.getWidth(),bm.getHeight()),new Rect(0,0,alphaBitmap.getWidth(),alphaBitmap.getHeight()),null);
        setThumb(new BitmapDrawable(getResources(),alphaBitmap));
    }
}
