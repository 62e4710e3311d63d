package unnamed;

/**
 * The kind of one makeup layer. Callers compare with ==.
 */
public enum MakeUpType {
    FOUNDATION,
    CONCEALER,
    EYE_LINER,
    EYE_SHADOW,
    EYEBROW,
    EYELASH,
    LIPSTICK,
    BLUSH
}
