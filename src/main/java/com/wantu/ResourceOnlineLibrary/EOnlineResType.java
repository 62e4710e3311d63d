package com.wantu.ResourceOnlineLibrary;

/** The kinds of resource the online library offers; each has its own list on the server. */
public enum EOnlineResType {
    MAG_MASK_INFO("magmask");

    /** The list's name in the server's paths. */
    public final String path;

    EOnlineResType(String path) {
        this.path = path;
    }
}
