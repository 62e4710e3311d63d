package com.brinedor.beautyui.gpuimage.sample.activity;

import java.io.Serializable;

/**
 * One shot of a continuous burst: the saved camera picture and the filter and soften it was taken
 * with. The list goes to contiCapturePhotoEditActivity1 as an Intent extra, hence Serializable.
 */
public class contiCapEditItem implements Serializable {
    /** file:// URI string of the saved camera picture. */
    public String urlStr;
    public String filterName;
    public float filterValue;
    public float softLevel;
    /** True while the picture on disk is still the raw camera shot, without its filter applied. */
    public boolean needChangePhoto;
    /** Taken with the front camera, so the picture is mirrored like the preview. */
    public boolean isFrontFace;
}
