/*
 * Describes one downloadable entry within a group and is filled from a JSON object by fromJson.
 * The group id and the loaded flag are set from outside after parsing, and the small icon is the
 * only other field with a setter.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryItem {
    /**
     * Read from the "itemid" key, while the group reads its own from "id".
     */
    private int id;
    private String nameTw;
    private String nameEn;
    private String nameCn;
    private String smallIcon;
    private String bigIcon;
    private String descriptionTw;
    private String descriptionEn;
    private String descriptionCn;
    private String link;
    private String categoryId;
    private boolean loaded;
    private boolean needReviewing;
    private String version;

    public String getVersion() {
        return version;
    }

    public int getId() {
        return id;
    }

    public String getNameCn() {
        return nameCn;
    }

    public String getNameTw() {
        return nameTw;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getBigIcon() {
        return bigIcon;
    }

    public boolean isNeedReviewing() {
        return needReviewing;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public String getSmallIcon() {
        return smallIcon;
    }

    public String getLink() {
        return link;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setSmallIcon(String smallIcon) {
        this.smallIcon = smallIcon;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public boolean fromJson(JSONObject json) {
        // Only present keys are copied; a value of the wrong type throws JSONException, which
        // keeps the fields parsed before it and returns false.
        boolean result = false;
        try {
            if (json.has("name_cn"))
                nameCn = json.getString("name_cn");

            if (json.has("name_en"))
                nameEn = json.getString("name_en");

            if (json.has("name_tw"))
                nameTw = json.getString("name_tw");

            if (json.has("itemid"))
                id = json.getInt("itemid");

            if (json.has("smallIcon"))
                smallIcon = json.getString("smallIcon");

            if (json.has("description_cn"))
                descriptionCn = json.getString("description_cn");

            if (json.has("description_en"))
                descriptionEn = json.getString("description_en");

            if (json.has("description_tw"))
                descriptionTw = json.getString("description_tw");

            if (json.has("link"))
                link = json.getString("link");

            if (json.has("needReviewing"))
                needReviewing = json.getBoolean("needReviewing");


            if (json.has("bigIcon"))
                bigIcon = json.getString("bigIcon");

            if (json.has("ver"))
                version = json.getString("ver");

            // Category.fromJson overwrites this with its own computed value right after parsing.
            loaded = true;
            result = true;
        } catch (JSONException exp) {
            exp.printStackTrace();
        }

        return result;
    }
}
