/*
 * Loads preview images for resource infos through the inherited image worker, keyed by the info's
 * preview URL. Other data is loaded and keyed by its string form. The constructors pass the target
 * width, and optionally the height, straight to ImageWorker.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.wantu.model.res.TResInfo;

public class ResInfoPreviewLoader extends ImageWorker {

    public ResInfoPreviewLoader(Context context, int imageWidth,int imageHeight){
        super(context, imageWidth, imageHeight);
    }

    public ResInfoPreviewLoader(Context context, int imageWidth) {
        super(context, imageWidth);
    }

    @Override
    protected Bitmap loadBitmap(Object data) {
        Bitmap bm = null;
        if (data instanceof TResInfo) {
            TResInfo info = (TResInfo) data;
            String previewUrl = info.previewUrl;
            // Logs every requested preview URL at verbose level before handing it to the parent
            // loader.
            Log.v("DownloadImageWorker",
                    "DownloadImageWorker previewurl: " + previewUrl);
            bm = super.loadBitmap(String.valueOf(previewUrl));

        } else {
        	bm = super.loadBitmap(String.valueOf(data));
        }
        return bm;
    }

    /**
     * Matches what loadBitmap loads: the preview URL for a TResInfo, otherwise the string form
     * of data. A null previewUrl yields a null key.
     */
    @Override
    protected String getCacheKey(Object data) {
        if (data instanceof TResInfo) {
            TResInfo info = (TResInfo) data;
            return info.previewUrl;
        }

        return String.valueOf(data);
    }


}
