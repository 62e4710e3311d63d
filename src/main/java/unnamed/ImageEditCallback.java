/*
 * Methods a host provides to load, set, read, clear, reset and save an image, read its original,
 * apply make-up items and pass back a result.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;

public interface ImageEditCallback {
    void loadImage(String imagePath);

    void clearImage();

    void setImage(Bitmap bmp);

    Bitmap getImage();

    Bitmap getOriginalImage();

    void reset();

    void applyFilters(ArrayList<MakeUpItem> makeUpItemArrayList, float beautyPercent, ToggleSettings overlay);

    BeautyEngine getFilterState();

    void save();

    void setResult(Bitmap bitmap);

}
