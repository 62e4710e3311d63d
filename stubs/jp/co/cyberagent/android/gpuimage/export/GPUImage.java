// Stand-in for the GPU library's off-screen renderer GPUImage: renders a bitmap through a BeautyFilter on the CPU.
package jp.co.cyberagent.android.gpuimage.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import unnamed.BeautyFilter;

public class GPUImage {
    private final Context context;
    private BeautyFilter filter;
    private Handler handler;

    public GPUImage(Context context) {
        this.context = context;
    }

    /** Sets the filter the next render uses. */
    public void a(BeautyFilter filter) {
        this.filter = filter;
    }

    /** Sets the handler that receives each rendered bitmap as a message's obj. */
    public void a(Handler handler) {
        this.handler = handler;
    }

    /** Renders the bitmap through the filter (a copy when there is none) and posts it to the handler. */
    public void a(Bitmap bitmap) {
        Bitmap result = filter != null ? filter.apply(bitmap) : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(0, result));
        }
    }
}
