package unnamed;

/** The longest side, in pixels, of the pictures the camera takes; saving decodes up to it. */
public class PictureSizeConfig {

    private static int maxSize = 1280;

    public static void setMaxSize(int size) {
        maxSize = size;
    }

    public static int getMaxSize() {
        return maxSize;
    }
}
