/*
 * Holds the settings of one camera filter entry: names, icon path, GPUImage filter type, level,
 * colors and display flags. It is Serializable, so an entry can be passed or stored as a whole.
 */
package com.brinedor.beautyui.secnewui.filter;

import android.graphics.Color;

import java.io.Serializable;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

public class CameraFilterItem implements Serializable{
    public String filterName = "";
    public String filterName_cn = "";
    public String filterName_cn_zh = "";
    public String iconPath = "";
    public boolean isNeedShow = true;
    public boolean isShowLevel;
    public GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE filterType;
    public boolean needSetLevel = true;
    public float filterLevel = 0;
    public int unSelColor = Color.WHITE;
    public int selColor = Color.WHITE;
    public boolean isNew = false;


    // 滤镜是否被选中
    public boolean isSelected = false;

    /**
     * Copies only the name, icon path, type, level and both colors; the two _cn names and every
     * boolean flag keep their old values. copy.filterName and copy.iconPath must be non-null,
     * because new String throws on null.
     */
    public void copy(CameraFilterItem copy){
        this.filterName = new String(copy.filterName);
        this.iconPath = new String(copy.iconPath);
        this.filterType = copy.filterType;
        this.filterLevel = copy.filterLevel;
        this.unSelColor = copy.unSelColor;
        this.selColor = copy.selColor;
    }
}
