/*
 * Draws an overlay in the new_func_tip_mask color with a circular hole cut through it where
 * setHoleRect places it, so the content underneath shows inside the circle. Each draw builds a
 * fresh bitmap at the view's size, fills it, clears the circle and copies it onto the canvas.
 */
package com.brinedor.beautyui.secnewui.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import io.monsterx.R;

public class NewFuncTipMaskView extends View{
    
    private Paint mPaint;
    private int width;
    private int height;
    private Rect holerect;
    
    public NewFuncTipMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public NewFuncTipMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public NewFuncTipMaskView(Context context) {
        super(context);
        init();
    }
    
    private void init(){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        // CLEAR makes every pixel it touches fully transparent, so the paint color has no effect
        // on the result.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        
        holerect = new Rect();
    }

    /**
     * Copies the rectangle rather than keeping the caller's object, then schedules a redraw.
     */
    public void setHoleRect(Rect r){
        this.holerect.set(r);
        invalidate();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = getBitmap();
        canvas.drawBitmap(bitmap, 0, 0, null);
        
   }
    
    public Bitmap getBitmap(){
        // Sized from the values stored by the last onSizeChanged call.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.drawColor(getResources().getColor(R.color.new_func_tip_mask));
        // Clear a circular hole inside the overlay
        c.drawCircle(holerect.left+holerect.width()/2, holerect.top+holerect.height()/2, holerect.width()/2, mPaint);
        return bitmap;
    }
    
    
}
