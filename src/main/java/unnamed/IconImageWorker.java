/*
 * Loads a bitmap for any object: a TResInfo first tries its own icon bitmap, then the inherited
 * loader with its icon as text, while other objects go to the inherited loader as their string
 * form.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.crashlytics.android.Crashlytics;
import com.wantu.model.res.TResInfo;

public class IconImageWorker extends ImageWorker{

	public IconImageWorker(Context context, int size) {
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

			// Covers both a null result and an exception from getIconBitmap, since bitmap is still
			// null after the catch.
			if (bitmap == null) {
				bitmap = super.loadBitmap(String.valueOf(info.icon));
			}
		} else {
			bitmap = super.loadBitmap(String.valueOf(data));
		}

		return bitmap;
	}

	@Override
	protected String getCacheKey(Object data) {
		String key = "";

		// Only a TResInfo with a non-null icon gets a real key; every other object gets the empty
		// string.
		if (data instanceof TResInfo) {
			TResInfo info = (TResInfo) data;
			if (info.icon != null) {
				key = info.getIcon();
			}
		}

		return key;
	}

}
