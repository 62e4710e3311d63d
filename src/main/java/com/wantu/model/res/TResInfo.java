package com.wantu.model.res;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/** One online resource: its icon and preview, each a URL or, once downloaded, a local file. */
public class TResInfo {
    public String icon;
    public String previewUrl;

    public String getIcon() {
        return icon;
    }

    /** The icon decoded from its local file; null while the icon is only a URL. */
    public Bitmap getIconBitmap() {
        if (icon == null || !new File(icon).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(icon);
    }
}
