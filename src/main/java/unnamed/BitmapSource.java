/*
 * Contract for a holder of a settable bitmap, a preview bitmap and an overlay engine.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapSource
{
	public int getType();
	
	public Bitmap getBitmap();
	
	public void setBitmap(final Bitmap bitmap);
	
	public BeautyEngine getOverlay();
	
	public Bitmap getPreviewBitmap();
	
	public void clear();
	
};
