// Stand-in for the GPU library's beauty camera view (private fork): the camera view with soften and a live filter drawn on the CPU.
package jp.co.cyberagent.android.gpuimage.camera.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE;

import unnamed.BeautyFilter;

/**
 * The camera preview with beauty: the soften level smooths the frame (a blur laid over it at
 * half the level's strength) and the filter type is drawn on top at the filter level. No type
 * means no filter.
 */
public class BeautyCameraGLSurfaceView extends CameraGLSurfaceView {

    private float softenLevel;
    private BEAUTYCAM_FILTER_TYPE filterType;
    private float filterLevel = 1.0f;
    private Bitmap renderedFrom;
    private Bitmap rendered;

    public BeautyCameraGLSurfaceView(Context context) {
        super(context);
    }

    public BeautyCameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSoftenLevel(float level) {
        this.softenLevel = level;
        redraw();
    }

    public void setFilterType(BEAUTYCAM_FILTER_TYPE type) {
        this.filterType = type;
        redraw();
    }

    public BEAUTYCAM_FILTER_TYPE getFilterType() {
        return filterType;
    }

    public void setFilterLevel(float level) {
        this.filterLevel = level;
        redraw();
    }

    public float getFilterLevel() {
        return filterLevel;
    }

    private void redraw() {
        rendered = null;
        invalidate();
        feedRender();
    }

    @Override
    protected Bitmap renderFrame(Bitmap source) {
        if (rendered != null && renderedFrom == source) {
            return rendered;
        }
        Bitmap result = source;
        if (softenLevel > 0) {
            int w = source.getWidth();
            int h = source.getHeight();
            Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, w / 8), Math.max(1, h / 8), true);
            Bitmap blur = Bitmap.createScaledBitmap(small, w, h, true);
            result = source.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAlpha(Math.round(Math.min(1f, softenLevel) * 0.5f * 255));
            new Canvas(result).drawBitmap(blur, 0, 0, paint);
        }
        BeautyFilter filter = GPUImageBeautyFilterFactory.a(getContext(), filterType);
        if (filter != null) {
            filter.setFilterLevel(filterLevel);
            result = filter.apply(result);
        }
        renderedFrom = source;
        rendered = result;
        return result;
    }
}
