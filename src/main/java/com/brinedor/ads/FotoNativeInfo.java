package com.brinedor.ads;

/**
 * One native ad as the walls show it: button text, title, text, icon and image addresses. nativeData
 * holds the network adapter (a Base3Ad) that loaded it, which registers the shown view for clicks.
 */
public class FotoNativeInfo {
    public String action;
    public String title;
    public String detail;
    public String iconUrl;
    public String imageUrl;
    public Object nativeData;
}
