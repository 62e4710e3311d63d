/*
 * Keeps the singleton list of camera filters. It builds the default list, replaces it with the
 * list last saved to file storage when that list passes checks, and writes the result back.
 * Defaults flagged as new may be held back from the list, with their names recorded in
 * preferences. Stored items missing a name, an icon path or a loadable icon are dropped, then
 * defaults the stored list lacks are put back by name. The constructor runs build, load and save
 * in that order, and reset swaps in a fresh instance that repeats it.
 */
package unnamed;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.facetune.face.tune.R;
import com.brinedor.ad.ApplicationState;
import com.brinedor.beautyui.secnewui.filter.CameraFilterItem;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.instabeauty.application.InstaBeautyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraFilterManager {
    private static CameraFilterManager instance;

    /**
     * Replaced outright by loadFilters when stored data parses, so references held to the default
     * list do not see the stored one.
     */
    public ArrayList<CameraFilterItem> filters = new ArrayList<>();

    /**
     * 推荐滤镜.
     */
    public ArrayList<CameraFilterItem> recommendedFilters = new ArrayList<>();
    /**
     * Names of new filters held back from the defaults, each mapped to an empty string; rebuilt on
     * each createDefaultFilters call.
     */
    private Map<String, String> newFilterMarks;

    private String commonKey = "cameraFilterCommon";
    private String recommendKey = "cameraFilterRecommend";
    private String managerKey = "CameraFilterManager";
    private OnlineResourceCache storage = new OnlineResourceCache(InstaBeautyApplication.context, "CameraFilter");
    /**
     * Turns false once anything is stored under commonKey, even if that data then fails validation
     * and the defaults are kept.
     */
    public boolean useDefaultFilters = true;

    public static CameraFilterManager getInstance() {
        if (instance == null) {
            instance = new CameraFilterManager();
        }

        return instance;
    }

    /**
     * Works on the static instance, not on this object. It empties that instance's lists in place,
     * which holders of those lists also see, then builds a new instance that re-reads storage.
     */
    public void reset() {
        if (instance != null) {
            instance.filters.clear();
            instance.recommendedFilters.clear();
        }

        instance = new CameraFilterManager();
    }

    /**
     * 滤镜初始化.
     */
    public CameraFilterManager() {
        // Defaults come first because loadFilters uses them both as the fallback and as the source
        // for names the stored list lacks. The save then writes the merged list, or the defaults
        // if nothing valid was stored.
        filters = createDefaultFilters();
        loadFilters();
        saveFilters();
    }

    /**
     * Searches the singleton's list, even when called on another instance. Returns the first item
     * whose name matches ignoring case, or null when none does or filterName is null.
     */
    public CameraFilterItem findFilterByName(String filterName) {
        CameraFilterItem filterItem = null;

        ArrayList<CameraFilterItem> filters = CameraFilterManager.getInstance().filters;
        if (filters != null) {
            for (int i = 0; i < filters.size(); i++) {
                filterItem = filters.get(i);
                if (filterItem != null) {
                    if (filterItem.filterName.equalsIgnoreCase(filterName)) {
                        return filterItem;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Only the first element is checked for all six keys. An empty array, a non-array or a parse
     * error gives false, and the error goes to Crashlytics.
     */
    private boolean isValidFilterJson(String jsonString) {
        boolean valid = false;
        try {
            JSONArray array = new JSONArray(jsonString);
            if (array.length() > 0) {
                JSONObject obj = array.getJSONObject(0);
                // The keys are those saveFilters writes for a CameraFilterItem.
                boolean hasFilterName = obj.has("filterName");
                boolean hasFilterType = obj.has("filterType");
                boolean hasFilterState = obj.has("isNeedShow");
                boolean hasIconPath = obj.has("iconPath");
                boolean hasIsSelected = obj.has("isSelected");
                boolean hasFilterLevel = obj.has("filterLevel");

                valid =
                        (hasFilterName && hasFilterType && hasFilterState && hasIconPath
                                && hasIsSelected && hasFilterLevel);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return valid;
    }

    private void loadFilters() {
        Object data = storage.get(commonKey, new CacheSerializer());
        if (data != null) {
            useDefaultFilters = false;
            String jsonString = (String) data;
            // Invalid JSON leaves the defaults in place, and the constructor's save then
            // overwrites the stored data with them.
            if (isValidFilterJson(jsonString) == true) {
                Gson gson = new Gson();

                try {
                    // Kept so missing defaults can be merged back after the stored list replaces
                    // filters.
                    ArrayList<CameraFilterItem> defaults = filters;
                    filters = gson.fromJson(jsonString, new TypeToken<List<CameraFilterItem>>() {
                    }.getType());

                    // Items are collected first and removed after the scan, because removing
                    // inside the indexed loop would shift later items past the index. An item with
                    // a blank name can also fail the icon check and be collected twice.
                    List<CameraFilterItem> toRemoveList = new ArrayList<CameraFilterItem>();
                    for (int i = 0; i < filters.size(); i++) {
                        CameraFilterItem cameraFilterItem = filters.get(i);
                        if(  cameraFilterItem.filterName == null  || cameraFilterItem.filterName.length() == 0
                                || cameraFilterItem.iconPath == null || cameraFilterItem.iconPath.length() <=0
                                ){
                            toRemoveList.add(cameraFilterItem);
                        }

                        if(cameraFilterItem.iconPath != null){
                            // IconLoader.load returning null for the path counts as an unusable
                            // icon.
                            if(IconLoader.load(cameraFilterItem.iconPath) == null){
                                toRemoveList.add(cameraFilterItem);
                            }
                        }
                    }

                    if(toRemoveList!=null&&toRemoveList.size()>0){
                        for (int i = 0; i < toRemoveList.size(); i++) {
                            CameraFilterItem cameraFilterItem = toRemoveList.get(i);
                            filters.remove(cameraFilterItem);
                        }
                    }

                    // Defaults the stored list lacks (new filters no longer held back) join it at
                    // their default place.
                    for (int i = 0; i < defaults.size(); i++) {
                        final String name = defaults.get(i).filterName;
                        // Names are compared exactly, unlike findFilterByName, and a stored item
                        // dropped above is replaced by the default of the same name. Example: with
                        // 4 stored items, a missing default at index 2 is inserted at index 2, and
                        // one at index 9 is appended at the end.
                        if (filters.stream().noneMatch(f -> name.equals(f.filterName))) {
                            filters.add(Math.min(i, filters.size()), defaults.get(i));
                        }
                    }

                } catch (JsonSyntaxException e) {
                    // If fromJson throws, filters still holds the defaults, so only the stored key
                    // is dropped; the constructor's save then writes the defaults again.
                    storage.remove(commonKey);
                }
            }
        }
    }

    /**
     * save filters.
     */
    public void saveFilters() {
        // Writes the whole current list as JSON under the key loadFilters reads; a failed write is
        // logged to Crashlytics and not rethrown.
        Gson gson = new Gson();
        String filterJsonStr = gson.toJson(filters);
        try {
            storage.put(commonKey, filterJsonStr, new CacheSerializer());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * 设定默认滤镜.
     */
    private ArrayList<CameraFilterItem> createDefaultFilters() {
        // Builds eleven filters that are always present and six that are held back while new, in
        // the order loadFilters uses as each default's position. newFilterMarks is cleared first
        // so marks from an earlier call do not linger.
        if (newFilterMarks != null) {
            newFilterMarks.clear();
        }else {
            newFilterMarks = new HashMap<String, String>();
        }

        ArrayList<CameraFilterItem> defaultFilters = new ArrayList<CameraFilterItem>();

        Context context = InstaBeautyApplication.context;

        CameraFilterItem item0 = new CameraFilterItem();
        item0.filterName = context.getResources().getString(R.string.Natural);
        item0.iconPath = "filtericon/filter_natural.jpg";
        item0.filterType = BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_MF1;
        item0.filterLevel = 0.7f;
        item0.needSetLevel = true;
        defaultFilters.add(item0);

        CameraFilterItem item1 = new CameraFilterItem();
        item1.filterName = context.getResources().getString(R.string.Light);
        item1.iconPath = "filtericon/filter_latte.jpg";
        item1.filterType = BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_LIANGBAI;
        item1.filterLevel = 0.7f;
        item1.needSetLevel = true;
        defaultFilters.add(item1);

        CameraFilterItem item2 = new CameraFilterItem();
        item2.filterName = context.getResources().getString(R.string.haze);
        item2.iconPath = "filtericon/filter_haze.jpg";
        item2.filterType = BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_MENGLONG;
        item2.filterLevel = 0.7f;
        item2.needSetLevel = true;
        defaultFilters.add(item2);

        CameraFilterItem item3 = new CameraFilterItem();
        item3.filterName = context.getResources().getString(R.string.hk);
        item3.iconPath = "filtericon/filter_jk.jpg";
        item3.filterType = BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_HK;
        // The flag key is built from the localized filter name, so it differs between app
        // languages; an unset flag counts as new.
        item3.isNew = PrefsHelper.getBoolean(item3.filterName + "_isNew", context, true);
        item3.filterLevel = 0.7f;
        item3.needSetLevel = true;
        // A filter stays out of the list only while its flag is still true and
        // ApplicationState.addNewFilterNotification() also returns true; its name is then marked
        // instead. The same rule applies to the other five filters read this way.
        if (item3.isNew && ApplicationState.addNewFilterNotification()) {
            newFilterMarks.put(item3.filterName, "");
        }else {
            defaultFilters.add(item3);
        }

        CameraFilterItem item4 = new CameraFilterItem();
        item4.filterName = context.getResources().getString(R.string.pink);
        item4.iconPath = "filtericon/filter_pink.jpg";
        item4.filterType = BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_PINK;
        item4.isNew = PrefsHelper.getBoolean(item4.filterName + "_isNew", context, true);
        item4.filterLevel = 0.7f;
        item4.needSetLevel = true;
        if (item4.isNew && ApplicationState.addNewFilterNotification()) {
            newFilterMarks.put(item4.filterName, "");
        }else {
            defaultFilters.add(item4);
        }

        CameraFilterItem item5 = new CameraFilterItem();
        item5.filterName = context.getResources().getString(R.string.tokyo);
        item5.iconPath = "filtericon/filter_tokyo.jpg";
        item5.filterType = BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_TOKYO;
        item5.isNew = PrefsHelper.getBoolean(item5.filterName + "_isNew", context, true);
        item5.filterLevel = 0.7f;
        item5.needSetLevel = true;
        if (item5.isNew && ApplicationState.addNewFilterNotification()) {
            newFilterMarks.put(item5.filterName, "");
        }else {
            defaultFilters.add(item5);
        }

        CameraFilterItem item6 = new CameraFilterItem();
        item6.filterName = context.getResources().getString(R.string.sweet);
        item6.iconPath = "filtericon/filter_sweet.jpg";
        item6.filterType = BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_TIANMI;
        item6.filterLevel = 0.7f;
        item6.needSetLevel = true;
        defaultFilters.add(item6);

        CameraFilterItem item7 = new CameraFilterItem();
        item7.filterName = context.getResources().getString(R.string.ab_color);
        item7.iconPath = "filtericon/filter_sex.jpg";
        item7.filterType = BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_ABAO;
        item7.filterLevel = 0.8f;
        item7.needSetLevel = true;
        defaultFilters.add(item7);

        CameraFilterItem item8 = new CameraFilterItem();
        item8.filterName = context.getResources().getString(R.string.Juicy);
        item8.iconPath = "filtericon/filter_juicy.jpg";
        item8.filterType = BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_ABAO_LIBRA;
        item8.filterLevel = 0.7f;
        item8.needSetLevel = true;
        defaultFilters.add(item8);

        CameraFilterItem item9 = new CameraFilterItem();
        item9.filterName = context.getResources().getString(R.string.Summer);
        item9.iconPath = "filtericon/filter_summer.jpg";
        item9.filterType = BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_XIARI;
        item9.isNew = PrefsHelper.getBoolean(item9.filterName + "_isNew", context, true);
        item9.filterLevel = 0.7f;
        item9.needSetLevel = true;
        if (item9.isNew && ApplicationState.addNewFilterNotification()) {
            newFilterMarks.put(item9.filterName, "");
        }else {
            defaultFilters.add(item9);
        }

        CameraFilterItem item10 = new CameraFilterItem();
        item10.filterName = context.getResources().getString(R.string.Fresh);
        item10.iconPath = "filtericon/filter_fresh.jpg";
        item10.filterType = BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_QINGXIN;
        item10.isNew = PrefsHelper.getBoolean(item10.filterName + "_isNew", context, true);
        item10.filterLevel = 0.8f;
        item10.needSetLevel = true;
        if (item10.isNew && ApplicationState.addNewFilterNotification()) {
            newFilterMarks.put(item10.filterName, "");
        }else {
            defaultFilters.add(item10);
        }

        CameraFilterItem item11 = new CameraFilterItem();
        item11.filterName = context.getResources().getString(R.string.crisp);
        item11.iconPath = "filtericon/filter_crisp.jpg";
        item11.filterType = BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_QINGSHUANG;
        item11.isNew = PrefsHelper.getBoolean(item11.filterName + "_isNew", context, true);
        item11.filterLevel = 0.8f;
        item11.needSetLevel = true;
        if (item11.isNew && ApplicationState.addNewFilterNotification()) {
            newFilterMarks.put(item11.filterName, "");
        }else {
            defaultFilters.add(item11);
        }

        CameraFilterItem item12 = new CameraFilterItem();
        item12.filterName = context.getResources().getString(R.string.pole);
        item12.iconPath = "filtericon/filter_pole.jpg";
        item12.filterType = BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_LIANGLI;
        item12.filterLevel = 0.8f;
        item12.needSetLevel = true;
        defaultFilters.add(item12);

        CameraFilterItem item13 = new CameraFilterItem();
        item13.filterName = context.getResources().getString(R.string.morning);
        item13.iconPath = "filtericon/filter_morning.jpg";
        item13.filterType = BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_XIAOQINGXIN;
        item13.filterLevel = 0.8f;
        item13.needSetLevel = true;
        defaultFilters.add(item13);

        CameraFilterItem item14 = new CameraFilterItem();
        item14.filterName = context.getResources().getString(R.string.Warm);
        item14.iconPath = "filtericon/filter_warm.jpg";
        item14.filterType = BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_LUANFENG;
        item14.filterLevel = 0.7f;
        item14.needSetLevel = true;
        defaultFilters.add(item14);

        CameraFilterItem item15 = new CameraFilterItem();
        item15.filterName = context.getResources().getString(R.string.serene);
        item15.iconPath = "filtericon/filter_serene.jpg";
        item15.filterType = BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_JINGMI;
        item15.filterLevel = 0.9f;
        item15.needSetLevel = true;
        defaultFilters.add(item15);

        CameraFilterItem item16 = new CameraFilterItem();
        item16.filterName = context.getResources().getString(R.string.BW);
        item16.iconPath = "filtericon/filter_bw.jpg";
        item16.filterType = BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_HEIBAI;
        item16.filterLevel = 1.0f;
        item16.needSetLevel = true;
        defaultFilters.add(item16);

        // The remove clears any earlier map before this call's marks are written.
        PrefsHelper.remove("BeautyFilterNoti", context);
        PrefsHelper.putMap("BeautyFilterNoti", context, newFilterMarks);

        return defaultFilters;
    }
}
