package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.wantu.model.res.TResInfo;

import java.io.File;

/**
 * Loads the large pictures of the material screens: a URL or file path as given, a pack
 * ({@link CategoryItem}) by its icon (the copy saved in its folder once downloaded, else its
 * smallIcon URL), and an online resource ({@link TResInfo}) by its preview.
 */
public class DetailImageWorker extends ImageWorker {

    public DetailImageWorker(Context context, int imageSize) {
        super(context, imageSize);
    }

    @Override
    protected Bitmap loadBitmap(Object data) {
        return super.loadBitmap(source(data));
    }

    @Override
    protected String getCacheKey(Object data) {
        return source(data);
    }

    private String source(Object data) {
        if (data instanceof CategoryItem) {
            CategoryItem item = (CategoryItem) data;
            File saved = new File(AppDirectory.getInstance().getItemDir(item) + item.getNameCn() + ".png");
            return saved.isFile() ? saved.getAbsolutePath() : String.valueOf(item.getSmallIcon());
        }
        if (data instanceof TResInfo) {
            return String.valueOf(((TResInfo) data).previewUrl);
        }
        return String.valueOf(data);
    }
}
