// Stand-in for the GPU library's beauty filter factory (private fork): one CPU colour matrix per filter type.
package jp.co.cyberagent.android.gpuimage.grafika.filter.export;

import android.content.Context;
import android.graphics.ColorMatrix;

import unnamed.BeautyFilter;

public class GPUImageBeautyFilterFactory {

    /**
     * The camera filter types. Each carries the look of its lookup table as saturation, red/green/blue
     * gains and a brightness offset (0..255 scale).
     */
    public enum BEAUTYCAM_FILTER_TYPE {
        BEAUTYCAM_FILTER_MF1(1.10f, 1.02f, 1.00f, 0.98f, 5),
        BEAUTYCAM_FILTER_LUT_LIANGBAI(0.90f, 1.05f, 1.05f, 1.05f, 15),
        BEAUTYCAM_FILTER_LUT_MENGLONG(0.70f, 0.90f, 0.90f, 0.95f, 30),
        BEAUTYCAM_FILTER_LUT_HK(1.20f, 1.05f, 1.00f, 0.90f, 0),
        BEAUTYCAM_FILTER_LUT_PINK(1.00f, 1.10f, 0.95f, 1.05f, 10),
        BEAUTYCAM_FILTER_LUT_TOKYO(0.85f, 0.95f, 1.00f, 1.10f, 5),
        BEAUTYCAM_FILTER_LUT_TIANMI(1.10f, 1.08f, 0.98f, 1.00f, 12),
        BEAUTYCAM_FILTER_LUT_ABAO(1.30f, 1.10f, 1.00f, 0.95f, -5),
        BEAUTYCAM_FILTER_LUT_ABAO_LIBRA(1.40f, 1.00f, 1.05f, 0.95f, 0),
        BEAUTYCAM_FILTER_LUT_XIARI(1.15f, 1.10f, 1.05f, 0.90f, 8),
        BEAUTYCAM_FILTER_LUT_QINGXIN(0.95f, 0.95f, 1.05f, 1.05f, 10),
        BEAUTYCAM_FILTER_LUT_QINGSHUANG(1.05f, 0.98f, 1.02f, 1.08f, -3),
        BEAUTYCAM_FILTER_LUT_LIANGLI(1.25f, 1.00f, 1.00f, 1.00f, -10),
        BEAUTYCAM_FILTER_LUT_XIAOQINGXIN(0.90f, 1.00f, 1.08f, 1.10f, 6),
        BEAUTYCAM_FILTER_LUT_LUANFENG(1.00f, 1.15f, 1.02f, 0.85f, 0),
        BEAUTYCAM_FILTER_LUT_JINGMI(0.80f, 0.92f, 0.98f, 1.12f, 0),
        BEAUTYCAM_FILTER_LUT_HEIBAI(0.00f, 1.00f, 1.00f, 1.00f, 0);

        final float saturation, red, green, blue, offset;

        BEAUTYCAM_FILTER_TYPE(float saturation, float red, float green, float blue, float offset) {
            this.saturation = saturation;
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.offset = offset;
        }

        /** The full-strength colour matrix of this type. */
        public ColorMatrix colorMatrix() {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(saturation);
            ColorMatrix gains = new ColorMatrix(new float[]{
                    red, 0, 0, 0, offset,
                    0, green, 0, 0, offset,
                    0, 0, blue, 0, offset,
                    0, 0, 0, 1, 0});
            matrix.postConcat(gains);
            return matrix;
        }
    }

    /** Builds the filter of the given type; no type gives no filter. */
    public static BeautyFilter a(Context context, BEAUTYCAM_FILTER_TYPE type) {
        if (type == null) {
            return null;
        }
        return new BeautyFilter(type);
    }
}
