package unnamed;

/** Which "dizzy" cross-dress look the engine lays on the face. */
public class CrossDressParams {
    private int crossDressId;

    public CrossDressParams() {
    }

    public void setCrossDressId(int crossDressId) {
        this.crossDressId = crossDressId;
    }

    public int getCrossDressId() {
        return crossDressId;
    }
}
