// Stand-in for the GPU library's beauty filter (the fork's filter base type): applies its type's colour matrix on the CPU.
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE;

public class BeautyFilter {
    private final BEAUTYCAM_FILTER_TYPE type;
    private float filterLevel = 1.0f;
    private boolean mirrored;

    public BeautyFilter(BEAUTYCAM_FILTER_TYPE type) {
        this.type = type;
    }

    public BEAUTYCAM_FILTER_TYPE getFilterType() {
        return type;
    }

    /** Strength 0 (source unchanged) .. 1 (the full look); values outside are clamped. */
    public void setFilterLevel(float level) {
        filterLevel = Math.max(0f, Math.min(1f, level));
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    /** The colour matrix at the current level: identity blended with the type's matrix. */
    public ColorMatrix levelMatrix() {
        float[] full = type.colorMatrix().getArray();
        float[] identity = new ColorMatrix().getArray();
        float[] mixed = new float[20];
        for (int i = 0; i < 20; i++) {
            mixed[i] = identity[i] + (full[i] - identity[i]) * filterLevel;
        }
        return new ColorMatrix(mixed);
    }

    /** Renders the source through this filter into a new bitmap (flipped left-right when mirrored). */
    public Bitmap apply(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(levelMatrix()));
        Matrix matrix = new Matrix();
        if (mirrored) {
            matrix.setScale(-1f, 1f);
            matrix.postTranslate(source.getWidth(), 0);
        }
        canvas.drawBitmap(source, matrix, paint);
        return result;
    }
}
