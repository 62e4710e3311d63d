// Stand-in for the native beauty engine's parameter block (libfotobeautyengine): soften, tone and skin, 0 to 1.
package unnamed;

public class SoftenParams {
    private float soften;
    private float tone;
    private float skin;

    public void set(float soften, float tone, float skin) {
        this.soften = soften;
        this.tone = tone;
        this.skin = skin;
    }

    public float getSoften() {
        return soften;
    }

    public float getTone() {
        return tone;
    }

    public float getSkin() {
        return skin;
    }
}
