package unnamed;

import java.util.ArrayList;

/**
 * Filled by BeautyEngine.detectFaces: one FaceRect per face found, in the engine's face order,
 * so index i here is the index selectFace(i) takes.
 */
public class FaceDetectResult {
    private final ArrayList<FaceRect> faces = new ArrayList<FaceRect>();

    public void addFace(FaceRect face) {
        faces.add(face);
    }

    public void clear() {
        faces.clear();
    }

    public int getFaceCount() {
        return faces.size();
    }

    public FaceRect getFace(int index) {
        return faces.get(index);
    }
}
