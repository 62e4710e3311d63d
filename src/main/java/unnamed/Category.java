/*
 * Holds one downloadable content group parsed from JSON: names and descriptions in three language
 * variants, icons, a size and its item list. fromJson copies each key only when present, so absent
 * keys keep their earlier values. It then builds a CategoryItem for each element of "items" and
 * tags it with this group's id and a flag computed by AppDirectory. Success is reported, and the
 * group marked loaded, only when parsing reaches the end without throwing.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    private int id;
    private String nameTw;
    private String nameEn;
    private String nameCn;

    private float size;
    private String descriptionTw;
    private String descriptionEn;
    private String descriptionCn;
    private String smallIcon;
    private String bigIcon;

    private boolean loaded;
    /**
     * fromJson appends without clearing, so parsing twice into the same object duplicates the
     * items.
     */
    private ArrayList<CategoryItem> items = new ArrayList<CategoryItem>();

    public ArrayList<CategoryItem> getItems() {
        return items;
    }

    public int getId() {
        return id;
    }

    public String getNameTw() {
        return nameTw;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getNameCn() {
        return nameCn;
    }

    public float getSize() {
        return size;
    }

    public String getDescriptionCn() {
        return descriptionCn;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public String getSmallIcon() {
        return smallIcon;
    }

    public String getBigIcon() {
        return bigIcon;
    }

    public String getDescriptionEn() {
        return descriptionEn;
    }

    public String getDescriptionTw() {
        return descriptionTw;
    }

    public boolean fromJson(JSONObject json) {
        boolean result = false;

        try {
            if (json.has("name_cn"))
                nameCn = json.getString("name_cn");

            if (json.has("name_en"))
                nameEn = json.getString("name_en");

            if (json.has("name_tw"))
                nameTw = json.getString("name_tw");

            // Read before "items" below, so each item is tagged with this id rather than the
            // default 0.
            if (json.has("id"))
                id = json.getInt("id");

            if (json.has("smallIcon"))
                smallIcon = json.getString("smallIcon");

            if (json.has("bigIcon"))
                bigIcon = json.getString("bigIcon");

            if (json.has("description_cn"))
                descriptionCn = json.getString("description_cn");

            if (json.has("description_tw"))
                descriptionTw = json.getString("description_tw");

            if (json.has("description_en"))
                descriptionEn = json.getString("description_en");

            // getLong truncates before the value is widened to float, e.g. 12.7 in the JSON
            // becomes 12.0.
            if (json.has("size"))
                size = json.getLong("size");

            if (json.has("items")){
                JSONArray array = json.getJSONArray("items");
                if (array != null && array.length()>0) {
                    for (int i = 0; i < array.length(); i++) {
                        CategoryItem item = new CategoryItem();
                        // An item that fails to parse is skipped rather than failing the whole
                        // group.
                        if (item.fromJson(array.getJSONObject(i))) {
                            // Whether the item still needs downloading (loaded) is decided once,
                            // here at parse time, from its group's folder.
                            item.setCategoryId(id+"");
                            item.setLoaded(AppDirectory.getInstance().needsDownload(item));
                            items.add(item);
                        }

                    }
                }


            }

            loaded = true;
            // Only reached without an exception; any failure, including one from AppDirectory,
            // returns false with loaded unchanged and the items already added kept.
            result = true;
        } catch (JSONException exp) {
            exp.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return result;
    }
}
