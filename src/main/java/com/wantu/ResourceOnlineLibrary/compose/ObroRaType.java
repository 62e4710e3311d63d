package com.wantu.ResourceOnlineLibrary.compose;

/** Layout shapes of compose resources: portrait 320x480, square 320x320, landscape 320x214, strip 320x960. */
public enum ObroRaType {
    RECT_LIB_SIZE_TYPE,
    SQ_LIB_SIZE_TYPE,
    LANDSCAPE_LIB_SIZE_TYPE,
    LINK_LIB_SIZE_TYPE
}
