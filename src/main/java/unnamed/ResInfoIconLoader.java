/*
 * Loads icon bitmaps for resource infos. It tries the info's own bitmap first, then falls back to
 * the inherited loader using the icon as a string. Non-TResInfo data goes straight to the
 * inherited loader.
 */
package unnamed;

import android.graphics.Bitmap;

import com.wantu.model.res.TResInfo;

public class ResInfoIconLoader extends ImageWorker {

    protected ResInfoIconLoader() {
        super(null, 0);
    }

    @Override
    protected Bitmap loadBitmap(Object data) {
        Bitmap bm = null;
        if (data instanceof TResInfo) {
            TResInfo info = (TResInfo) data;

            try {
                bm = info.getIconBitmap();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached when getIconBitmap threw or returned null.
            if (bm == null) {
            	bm = super.loadBitmap(String.valueOf(info.icon));
            }

        } else {
        	bm = super.loadBitmap(String.valueOf(data));
        }
        return bm;
    }

    /**
     * Infos without an icon and all non-TResInfo data share one key, so their cached entries are
     * not kept apart.
     */
    @Override
    protected String getCacheKey(Object data) {
        String iconKey = "";
        if (data instanceof TResInfo) {
            TResInfo info = (TResInfo) data;
            if (info.icon != null) {
                iconKey = info.getIcon();
            }
        }

        return iconKey;
    }
}
