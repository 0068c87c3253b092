/*
 * Holds four word lists read from a JSON object under the general, similar, product and food keys,
 * collects numeric category ids for the lists that contain a keyword, and writes the lists back
 * out as JSON. The constructor fills each list through parseList, matchCategories reads them, and
 * toJsonObject and toJsonString serialize them through toJsonArray. A list stays null when the
 * object is null or its array is missing or empty; matchCategories and toJsonArray handle that
 * null, while the getters return it as is.
 */
package com.vivo.aisdk.ir.config.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomainWords {

    public static final String KEY_GENERAL = "general";
    public static final String KEY_SIMILAR = "similar";
    public static final String KEY_PRODUCT = "product";
    public static final String KEY_FOOD = "food";

    /**
     * Each list is null rather than empty when its key held no array or an empty one, but it can
     * still be empty if every entry was an empty string.
     */
    private List<String> general;
    private List<String> similar;
    private List<String> product;
    private List<String> food;

    public DomainWords(JSONObject object) {
        // A null object leaves all four lists null instead of failing.
        if (object == null) {
            return;
        }
        general = parseList(object.optJSONArray(KEY_GENERAL));
        similar = parseList(object.optJSONArray(KEY_SIMILAR));
        product = parseList(object.optJSONArray(KEY_PRODUCT));
        food = parseList(object.optJSONArray(KEY_FOOD));
    }

    /**
     * Copies the non-empty strings of array in order and returns null for a null or zero-length
     * array; an entry that getString cannot read is printed and skipped, so one bad entry does not
     * drop the rest.
     */
    private List<String> parseList(JSONArray array) {
        List<String> list = null;
        if (array != null && array.length() != 0) {
            list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                try {
                    String word = array.getString(i);
                    if (!TextUtils.isEmpty(word)) {
                        list.add(word);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Reverse of parseList: a null or empty list gives null, so toJsonObject leaves that key out
     * rather than writing an empty array.
     */
    private JSONArray toJsonArray(List<String> list) {
        if (list == null || list.size() == 0) {
            return null;
        }

        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            array.put(list.get(i));
        }
        return array;
    }

    public List<String> getGeneral() {
        return general;
    }

    public List<String> getSimilar() {
        return similar;
    }

    public List<String> getProduct() {
        return product;
    }

    public List<String> getFood() {
        return food;
    }

    // Adds the category id of each word list that contains the keyword
    public List<Integer> matchCategories(String keyword, List<Integer> categories) {
        // The caller's list is changed in place and returned; a null list is replaced by a new
        // one.
        if (categories == null) {
            categories = new ArrayList<>();
        }

        // Ids are added in the fixed order 18, 17, 13, 5, each only once, and matching is exact
        // String equality. Example: a keyword in general and food with categories [5] gives [5,
        // 18], because 18 is appended and 5 is already present.
        if (general != null && general.contains(keyword)) {
            if (!categories.contains(18)) {
                categories.add(18);
            }
        }

        if (similar != null && similar.contains(keyword)) {
            if (!categories.contains(17)) {
                categories.add(17);
            }
        }

        if (product != null && product.contains(keyword)) {
            if (!categories.contains(13)) {
                categories.add(13);
            }
        }

        if (food != null && food.contains(keyword)) {
            if (!categories.contains(5)) {
                categories.add(5);
            }
        }

        return categories;
    }

    /**
     * Keys are written as general, similar, food, product, skipping null or empty lists, so an
     * object with no words serializes as {}; a JSONException is printed and the keys added so far
     * are kept.
     */
    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            JSONArray array = toJsonArray(general);
            if (array != null) {
                object.put(KEY_GENERAL, array);
            }

            array = toJsonArray(similar);
            if (array != null) {
                object.put(KEY_SIMILAR, array);
            }

            array = toJsonArray(food);
            if (array != null) {
                object.put(KEY_FOOD, array);
            }

            array = toJsonArray(product);
            if (array != null) {
                object.put(KEY_PRODUCT, array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public String toJsonString() {
        return toJsonObject().toString();
    }

}
