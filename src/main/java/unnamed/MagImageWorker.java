/*
 * Loads bitmaps the same way as IconImageWorker for a TResInfo, and also loads a UrlInfo by its
 * url. Any other object goes to the inherited loader as its string form. Cache keys come from the
 * TResInfo icon or the UrlInfo url, with the empty string for everything else.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.wantu.model.res.TResInfo;

public class MagImageWorker extends ImageWorker{
	
	public MagImageWorker(Context context, int size) {
		super(context, size);
	}

	@Override
	protected Bitmap loadBitmap(Object data) {
		Bitmap bitmap = null;

		if (data instanceof TResInfo) {
			TResInfo info = (TResInfo) data;

			try {
				bitmap = info.getIconBitmap();

			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}

			if (bitmap == null) {
				bitmap = super.loadBitmap(String.valueOf(info.icon));
			}
		} else {
			if(data instanceof UrlInfo){
				String url = ((UrlInfo)data).url;
				// A non-empty url returns at once and skips the shared return below.
				if(url != null && url.length() > 0){
					Log.v("MagImageWorker","MagImageWorker url:"+url);
					return super.loadBitmap(String.valueOf(url));
				}
			}
			// an empty url falls back to the object's string form
			bitmap = super.loadBitmap(String.valueOf(data));
		}

		return bitmap;
	}

	@Override
	protected String getCacheKey(Object data) {
		String key = "";

		if (data instanceof TResInfo) {
			TResInfo info = (TResInfo) data;
			if (info.icon != null) {
				key = info.getIcon();
			}
		} else if(data instanceof UrlInfo){
			UrlInfo info = (UrlInfo) data;
			// An empty url still yields the empty key, the same as a null url.
			if (info.url != null) {
				key = info.url;
			}
		}

		return key;
	}

}
