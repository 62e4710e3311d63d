// Stand-in for the native beauty engine's constants (libfotobeautyengine): modes, filter and preset ids.
package unnamed;

public class EngineConstants {
    /** process(int, Object): find faces and analyse the selected one. */
    public static final int DEFAULT_MODE = 0;
    /** process(int, Object): the same analysis, named for the makeup-look screens. */
    public static final int FACE_ANALYSIS = 1;
    /** process(int, Object): one full render of the loaded picture, to time the device. */
    public static final int BENCHMARK = 2;
    /** setFilter(int, Object): no colour filter, soften and skin only. */
    public static final int DEFAULT_FILTER = 0;
    /** applyPreset(int, Object): the engine's default light beauty on the selected face. */
    public static final int DEFAULT_PRESET = 0;
}
