package com.brinedor.fotovariant.abstractor;

/** The kinds of native ad walls: where a wall is shown, and which network filled it. */
public interface IVariantFactory {

    enum NativeStyle {
        LAUNCH_STYLE,
        FILTER_DOWNLOADING_STYLE,
        SAVING_DLG_STYLE,
        HOME_WALL_STYLE
    }

    enum NativeAdType {
        FACEBOOK,
        THIRD_PARTY
    }
}
