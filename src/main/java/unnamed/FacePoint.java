package unnamed;

/** A point on the photo, in bitmap pixels, that marks a corner of a face the user drew by hand. */
public class FacePoint {
    private float x;
    private float y;

    public FacePoint() {
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
