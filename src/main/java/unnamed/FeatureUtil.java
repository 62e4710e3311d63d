package unnamed;

/** Switches for optional behaviour, from the app's remote configuration. */
public class FeatureUtil {

    /** Taps on a preview go to its screen, except in the limited configuration. */
    public static boolean isImageClickEnabled() {
        return !AppEnvironment.isLimited();
    }
}
