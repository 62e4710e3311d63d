package com.brinedor.beautyui.secnewui.filter;

/** The camera's capture modes shown as tabs; None means no mode was asked for. */
public enum CameraTabGroup {
    None, Beauty, Filter, Makeup
}
