package unnamed;

import android.widget.ImageView;

import com.facetune.face.tune.R;

/** Something that loads pictures into image views off the main thread. */
public interface ImageRecycler {

    /** data is a URL, a file path, or a model object the loader knows. */
    void loadImage(Object data, ImageView imageView);

    /** Detaches the view from any load still running for it, so that load will not set it. */
    static void recycle(ImageView imageView) {
        imageView.setTag(R.id.image_worker_key, null);
    }
}
