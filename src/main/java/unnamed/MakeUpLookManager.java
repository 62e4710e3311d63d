/*
 * Holds the makeup catalogue in memory. The first getInstance call builds it under the class lock,
 * so concurrent first callers load it only once. load reads the whole asset and walks its
 * categories, passing each look to parseLook. Any failure empties both lists, so the catalogue is
 * either complete or empty. The getters return new lists, but the MakeUpLook objects in them are
 * shared.
 */
package unnamed;

import android.graphics.Color;
import android.util.Log;

import com.instabeauty.application.InstaBeautyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The makeup look catalogue, read once from the shipped asset makeupres/looks.json: a list of
 * categories, each with its looks, each look with its layers (type, colour, levels).
 */
public class MakeUpLookManager {
    private static final String TAG = "MakeUpLookManager";
    /**
     * Path inside the app's assets.
     */
    public static final String LOOKS_ASSET = "makeupres/looks.json";

    private static MakeUpLookManager instance;

    /**
     * Names in file order; duplicates are kept as given.
     */
    private final ArrayList<String> categories = new ArrayList<String>();
    /**
     * One flat list; looks are grouped only by their category field.
     */
    private final ArrayList<MakeUpLook> looks = new ArrayList<MakeUpLook>();

    public static synchronized MakeUpLookManager getInstance() {
        if (instance == null) {
            instance = new MakeUpLookManager();
            // A failed load still leaves an instance, so later calls get the empty catalogue and
            // never retry.
            instance.load();
        }
        return instance;
    }

    private void load() {
        try {
            // If the application instance is not set yet, the exception is caught below and the
            // catalogue stays empty.
            InputStream in = InstaBeautyApplication.instance.getAssets().open(LOOKS_ASSET);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            // Decoding the collected bytes at once keeps multibyte characters intact, even where
            // they span two reads.
            JSONArray jsonCategories = new JSONObject(out.toString("UTF-8")).getJSONArray("categories");
            for (int i = 0; i < jsonCategories.length(); i++) {
                JSONObject jsonCategory = jsonCategories.getJSONObject(i);
                String category = jsonCategory.getString("name");
                categories.add(category);

                JSONArray jsonLooks = jsonCategory.getJSONArray("looks");
                for (int j = 0; j < jsonLooks.length(); j++) {
                    looks.add(parseLook(category, jsonLooks.getJSONObject(j)));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + LOOKS_ASSET, e);
            // Clearing also drops everything added before the failing entry, so a single bad look
            // leaves no catalogue.
            categories.clear();
            looks.clear();
        }
    }

    /**
     * Throws when a look lacks name, softness, intensity or items, or an item lacks type, colour
     * or levels; needsPay defaults to false.
     */
    static MakeUpLook parseLook(String category, JSONObject json) throws Exception {
        MakeUpLook look = new MakeUpLook();
        look.name = json.getString("name");
        look.category = category;
        look.softness = (float) json.getDouble("softness");
        look.intensity = (float) json.getDouble("intensity");
        look.needsPay = json.optBoolean("needsPay", false);

        JSONArray jsonItems = json.getJSONArray("items");
        for (int i = 0; i < jsonItems.length(); i++) {
            JSONObject jsonItem = jsonItems.getJSONObject(i);
            // valueOf needs the exact upper-case constant name, such as "LIPSTICK". parseColor
            // takes forms like "#FF0000", giving 0xFFFF0000. Anything else throws and, through
            // load, empties the catalogue.
            MakeUpItem item = new MakeUpItem(MakeUpType.valueOf(jsonItem.getString("type")),
                    Color.parseColor(jsonItem.getString("color")));
            JSONArray jsonLevels = jsonItem.getJSONArray("levels");
            for (int k = 0; k < jsonLevels.length(); k++) {
                // The number of levels is not checked.
                item.levels.add((float) jsonLevels.getDouble(k));
            }
            look.items.add(item);
        }
        return look;
    }

    /** Category names in catalogue order. */
    public ArrayList<String> getCategories() {
        return new ArrayList<String>(categories);
    }

    public ArrayList<MakeUpLook> getAllLooks() {
        return new ArrayList<MakeUpLook>(looks);
    }

    /** The looks of one category, in catalogue order; empty for an unknown category. */
    public ArrayList<MakeUpLook> getLooksByCategory(String category) {
        ArrayList<MakeUpLook> result = new ArrayList<MakeUpLook>();
        for (MakeUpLook look : looks) {
            // Matching is exact and case-sensitive; a null category matches no look.
            if (look.category.equals(category)) {
                result.add(look);
            }
        }
        return result;
    }
}
