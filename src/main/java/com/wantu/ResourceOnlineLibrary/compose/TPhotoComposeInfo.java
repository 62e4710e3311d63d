package com.wantu.ResourceOnlineLibrary.compose;

import com.wantu.model.res.TResInfo;

import org.json.JSONObject;

/**
 * A compose resource of the online library: a layout (frame and masks) for imageCount photos,
 * width x height in layout units, packed as a zip at zipUrl. Once downloaded, folder holds it.
 */
public class TPhotoComposeInfo extends TResInfo {
    public int resId;
    public int imageCount;
    public String otherAppStoreId;
    public String version;
    public float width;
    public float height;
    public String zipUrl;
    public int useCount;
    public boolean shouldFirst;
    /** The unpacked pack, or null while it is not downloaded. */
    public String folder;

    public boolean isShouldFirst() {
        return shouldFirst;
    }

    public boolean isDownloaded() {
        return folder != null;
    }

    /** Reads one entry of the server's resource list. */
    public static TPhotoComposeInfo fromJson(JSONObject json) {
        TPhotoComposeInfo info = new TPhotoComposeInfo();
        info.resId = json.optInt("resId");
        info.icon = json.optString("icon", null);
        info.previewUrl = json.optString("previewUrl", null);
        info.zipUrl = json.optString("zipUrl", null);
        info.imageCount = json.optInt("imageCount", 1);
        info.width = (float) json.optDouble("width", 0);
        info.height = (float) json.optDouble("height", 0);
        info.otherAppStoreId = json.optString("otherAppStoreId", null);
        info.version = json.optString("version", null);
        info.shouldFirst = json.optBoolean("shouldFirst", false);
        return info;
    }
}
