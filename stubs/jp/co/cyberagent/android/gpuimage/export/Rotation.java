// Stand-in for the GPU library's preview rotation enum (private fork).
package jp.co.cyberagent.android.gpuimage.export;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /** Clockwise degrees of this rotation. */
    public int asInt() {
        return ordinal() * 90;
    }

    /** The rotation for a multiple of 90 degrees (any other value gives NORMAL). */
    public static Rotation fromInt(int degrees) {
        switch (((degrees % 360) + 360) % 360) {
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
                return ROTATION_270;
            default:
                return NORMAL;
        }
    }
}
