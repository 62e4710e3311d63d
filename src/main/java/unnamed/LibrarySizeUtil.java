/*
 * Computes pixel sizes for items in a three-column resource grid, and a localized label for each
 * size type. Every size comes from the screen width. getGridUnit splits the width into sixteen
 * units, and getThreeColumnItemWidth takes off four units and divides the rest by three.
 * getItemSizeByType rescales that base width for each type, and getItemSizeForList picks the type
 * of the tallest item in a list.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

import com.instabeauty.application.InstaBeautyApplication;
import com.wantu.ResourceOnlineLibrary.compose.ObroRaType;
import com.wantu.ResourceOnlineLibrary.compose.TPhotoComposeInfo;
import com.wantu.model.res.TResInfo;

import java.util.List;

public class LibrarySizeUtil {

    /**
     * Reads the application's static context, so that context must already be set. Integer
     * division drops the remainder, so a 1080 px screen gives 67.
     */
    public static int getGridUnit() {
        int metric = InstaBeautyApplication.context.getResources().getDisplayMetrics().widthPixels;
        int unit = 16; // 1/16 of the screen width
        return metric / unit;
    }

    /**
     * Example for 1080 px: 1080 - 4 * 67 = 812, and 812 / 3 = 270.
     */
    public static int getThreeColumnItemWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int gridUnit = getGridUnit();
        // screen width minus four grid-unit gaps
        int netLength = dm.widthPixels - 4 * gridUnit;

        int itemWidth = netLength / 3;
        return itemWidth;
    }

    private static final int BIG_LAYTOUT_WIDTH = 320;

    /**
     * With the 270 px base, landscape becomes 180, square stays 270, and rect and link become 405.
     * Any other type keeps the base width.
     */
    public static int getItemSizeByType(ObroRaType libraryType) {

        int width = (getThreeColumnItemWidth(InstaBeautyApplication.context));
        if (libraryType == ObroRaType.LANDSCAPE_LIB_SIZE_TYPE) {
            int layoutWidth = BIG_LAYTOUT_WIDTH;
            int layoutHeight = 214;
            int itemWidth = width;
            // The math runs in float before the int cast truncates: 270 * 214 / 320 = 180.56,
            // which gives 180.
            width = (int) (itemWidth * (float) layoutHeight / layoutWidth);
        } else if (libraryType == ObroRaType.SQ_LIB_SIZE_TYPE) {
            // square items keep the base width
        } else if (libraryType == ObroRaType.RECT_LIB_SIZE_TYPE) {
            width = 3 * width / 2;
        } else if (libraryType == ObroRaType.LINK_LIB_SIZE_TYPE) {
            width =  3 * width / 2;
        }
        return width;
    }

    /**
     * Each element is cast, so every element must be a TPhotoComposeInfo. A null or empty list
     * returns 0.
     */
    public static int getItemSizeForList(List<TResInfo> source) {
        ObroRaType type = ObroRaType.LANDSCAPE_LIB_SIZE_TYPE;

        float biggestHeight = 0;
        if (source != null && source.size() != 0) {
            for (int i = 0; i < source.size(); i++) {
                TPhotoComposeInfo info = (TPhotoComposeInfo) source.get(i);
                // The strict comparison keeps the first of equally tall items. If no height is
                // above 0, the type stays landscape.
                if (info.height > biggestHeight) {
                    biggestHeight = info.height;
                    type = new MagMaskRepository().getSizeType(info);
                }
            }

            return getItemSizeByType(type);
        } else {
            return 0;
        }
    }

    /**
     * Checks simplified Chinese first, then traditional Chinese, and falls back to English. A type
     * outside the switch returns an empty string.
     */
    public static String getTypeLabel(ObroRaType type) {
        String typeDesc = "";
        switch (type) {
            case RECT_LIB_SIZE_TYPE:
                if (DensityUtil.isSimplifiedChinese()) {
                    typeDesc = "竖版";
                } else if (DensityUtil.isTraditionalChinese()) {
                    typeDesc = "豎版";
                } else {
                    typeDesc = "Portrait";
                }
                break;
            case SQ_LIB_SIZE_TYPE:
                if (DensityUtil.isSimplifiedChinese()) {
                    typeDesc = "正方形";
                } else if (DensityUtil.isTraditionalChinese()) {
                    typeDesc = "正方形";
                } else {
                    typeDesc = "Squart";
                }
                break;
            case LANDSCAPE_LIB_SIZE_TYPE:
                if (DensityUtil.isSimplifiedChinese()) {
                    typeDesc = "横版";
                } else if (DensityUtil.isTraditionalChinese()) {
                    typeDesc = "橫版";
                } else {
                    typeDesc = "Landscape";
                }
                break;
            case LINK_LIB_SIZE_TYPE:
                if (DensityUtil.isSimplifiedChinese()) {
                    typeDesc = "拼接";
                } else if (DensityUtil.isTraditionalChinese()) {
                    typeDesc = "拼接";
                } else {
                    typeDesc = "Strips";
                }
                break;
        }
        return  typeDesc;
    }
}
