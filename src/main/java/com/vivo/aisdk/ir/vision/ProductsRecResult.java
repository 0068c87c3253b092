/*
 * Collects product recommendations from other RecommendBean objects into one bean with typeId
 * "3004" and writes them as a single JSON object. setImageGroup and addProduct accept only beans
 * that pass Utils.isProduct. They turn each bean into JSON with convert2JSON and parse that into a
 * ProductImageGroup or a ProductGroup, dropping product groups that lack products or a source.
 * convert2JSON then emits typeId and a "products" array holding the image group first, if set,
 * followed by the product groups in the order they were added. ProductImageGroup parses each item
 * into a ProductItem, which fills gaps from alternative keys and writes back only non-empty
 * fields.
 */
package com.vivo.aisdk.ir.vision;

import android.text.TextUtils;

import com.vivo.aisdk.model.RecommendBean;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsRecResult extends RecommendBean {

    private static final String TAG = "ProductsRecResult";
    private static final String KEY_POSITION = "position";
    private static final String KEY_PRODUCTS = "products";
    private static final String KEY_ITEMS    = "items";
    private static final String KEY_SOURCE   = "source";
    private static final String SOURCE_TB    = "tb";

    /**
     * Set by setImageGroup; only one image group is kept, so a later call replaces the earlier
     * one.
     */
    private ProductImageGroup imageGroup;
    /**
     * Created on the first accepted product, so it stays null while nothing has been added.
     */
    private List<ProductGroup> productGroups;

    public ProductsRecResult() {
        // The fixed type id is written as "typeId" by convert2JSON.
        this.typeId = "3004";
    }

    public void addProduct(RecommendBean product) {
        if (product == null || !Utils.isProduct(product.getTypeId())) {
            return;
        }

        JSONObject productJson = product.convert2JSON();
        if (productJson == null) {
            return;
        }

        ProductGroup productGroup = new ProductGroup(productJson);
        // A group is dropped when it has no non-empty products array or no item with a non-empty
        // source; for example products [{"title":"a"}] leaves source as "" and the bean is skipped
        // with a warning.
        if (productGroup.products == null || productGroup.products.length() == 0 || TextUtils.isEmpty(productGroup.source)) {
            LogUtils.w(TAG, "product is invalid !!");
            return;
        }

        if (productGroups == null) {
            productGroups = new ArrayList<>();
        }

        productGroups.add(productGroup);
    }

    public void setImageGroup(RecommendBean imageModel) {
        if (imageModel == null || !Utils.isProduct(imageModel.getTypeId())) {
            return;
        }

        JSONObject imageJson = imageModel.convert2JSON();
        if (imageJson == null) {
            return;
        }

        // Unlike addProduct, the parsed group is kept even when it has no items.
        imageGroup = new ProductImageGroup(imageJson);
    }

    public boolean hasData() {
        // && binds tighter than ||, so this is true when at least one product group exists or an
        // image group is set.
        return productGroups != null && productGroups.size() != 0 || imageGroup != null;
    }


    @Override
    public JSONObject convert2JSON() {
        if (!hasData()) {
            // With nothing collected the result is an empty object, without even typeId.
            return new JSONObject();
        }
        JSONObject ret = new JSONObject();
        try {
            ret.put("typeId", this.typeId);
            JSONArray array = new JSONArray();
            if (imageGroup != null) {
                array.put(imageGroup.toJson());
            }
            if (productGroups != null && productGroups.size() !=0) {
                for (int i = 0; i < productGroups.size(); i++) {
                    array.put(productGroups.get(i).toJson());
                }
            }
            ret.put(KEY_PRODUCTS, array);

        } catch (JSONException e) {
            // On a JSON error the partly built object is still returned.
            LogUtils.e(TAG, "json build error !!", e);
        }

        return ret;
    }


    /**
     * One product group from an input bean: its "position", its raw "products" array, which toJson
     * writes back unchanged under "items", and the first non-empty "source" among its items.
     */
    private static class ProductGroup {

        private int position;
        private JSONArray products;
        private String source;

        private ProductGroup(JSONObject json) {
            // optInt gives 0 when "position" is missing or cannot be read as a number.
            position = json.optInt(KEY_POSITION);
            products = json.optJSONArray(KEY_PRODUCTS);
            if (products == null || products.length() == 0) {
                return;
            }

            // Scans items in order and stops at the first object with a non-empty source, skipping
            // non-object entries; [{"source":""},{"source":"s1"}] gives "s1". If no entry is an
            // object, source stays null.
            for (int i = 0; i < products.length(); i++) {
                JSONObject item = products.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                source = item.optString(KEY_SOURCE);
                if (!TextUtils.isEmpty(source)) {
                    return;
                }
            }
        }

        private JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put(KEY_POSITION, position);
                json.put(KEY_ITEMS, products);
                json.put(KEY_SOURCE, source);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }


    /**
     * One product inside the image group, read from a JSON object that may use alternative keys
     * and written back in a compact form.
     */
    private static class ProductItem {

        private static final String KEY_THUMBNAIL = "thumbnail";
        private static final String KEY_ORDER = "order";
        private static final String KEY_DETAIL_TO_H5 = "detailToH5";
        private static final String KEY_DETAIL_TO_APP = "detailToApp";
        private static final String KEY_SOURCE = "source";
        private static final String KEY_TITLE = "title";
        private static final String KEY_PRICE = "price";
        private static final String KEY_TAG = "tag";
        private static final String KEY_STORE_NAME = "storeName";
        private static final String KEY_ITEM_ID = "itemId";
        private static final String KEY_NAME = "name";
        private static final String KEY_SOLD = "sold";
        private static final String KEY_ADDRESS = "address";
        private static final String KEY_PACKAGE_NAME = "packageName";
        private static final String KEY_PRODUCT_DTO = "productDto";

        private String thumbnail;
        private String order;
        private String detailToH5Url;
        private String detailToAppUrl;
        private String title;
        private String price;
        private String tag;
        private String storeName;
        private String itemId;
        private String sold;
        private String address;
        private String packageName;

        private JSONObject productDetail;

        private ProductItem(JSONObject product) {
            // A null entry, as optJSONObject gives for a non-object array element, leaves every
            // field null.
            if (product == null) {
                return;
            }

            this.thumbnail = product.optString(KEY_THUMBNAIL);
            this.order = product.optString(KEY_ORDER);
            this.detailToH5Url = product.optString(KEY_DETAIL_TO_H5);
            this.detailToAppUrl = product.optString(KEY_DETAIL_TO_APP);
            // optString returns "" for a missing key, so the link falls back to "url" and the
            // title to "name" only when the primary key is missing or empty; {"name":"n"} gives
            // title "n".
            if (TextUtils.isEmpty(detailToH5Url)) {
                detailToH5Url = product.optString("url");
            }
            this.title = product.optString(KEY_TITLE);
            if (TextUtils.isEmpty(title)) {
                this.title = product.optString(KEY_NAME);
            }
            this.price = product.optString(KEY_PRICE);
            this.tag = product.optString(KEY_TAG);
            this.storeName = product.optString(KEY_STORE_NAME);
            this.itemId = product.optString(KEY_ITEM_ID);
            this.sold = product.optString(KEY_SOLD);
            this.address = product.optString(KEY_ADDRESS);
            this.packageName = product.optString(KEY_PACKAGE_NAME);
            this.productDetail = product.optJSONObject(KEY_PRODUCT_DTO);
        }

        /**
         * Each string field is written only when non-empty, so keys read as "" are left out rather
         * than written blank; productDto is nested as it is when present.
         */
        private JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                if (!TextUtils.isEmpty(thumbnail)) {
                    json.put(KEY_THUMBNAIL, thumbnail);
                }

                if (!TextUtils.isEmpty(itemId)) {
                    json.put(KEY_ITEM_ID, itemId);
                }

                if (!TextUtils.isEmpty(price)) {
                    json.put(KEY_PRICE, price);
                }

                if (!TextUtils.isEmpty(sold)) {
                    json.put(KEY_SOLD, sold);
                }

                if (!TextUtils.isEmpty(address)) {
                    json.put(KEY_ADDRESS, address);
                }

                if (!TextUtils.isEmpty(order)) {
                    json.put(KEY_ORDER, order);
                }

                if (!TextUtils.isEmpty(detailToH5Url)) {
                    json.put(KEY_DETAIL_TO_H5, detailToH5Url);
                }

                if (!TextUtils.isEmpty(detailToAppUrl)) {
                    json.put(KEY_DETAIL_TO_APP, detailToAppUrl);
                }

                if (!TextUtils.isEmpty(title)) {
                    json.put(KEY_TITLE, title);
                }

                if (!TextUtils.isEmpty(tag)) {
                    json.put(KEY_TAG, tag);
                }

                if (!TextUtils.isEmpty(storeName)) {
                    json.put(KEY_STORE_NAME, storeName);
                }

                if (!TextUtils.isEmpty(packageName)) {
                    json.put(KEY_PACKAGE_NAME, packageName);
                }

                if (productDetail != null) {
                    json.put(KEY_PRODUCT_DTO, productDetail);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }
    }


    /**
     * The single image group: image key, image URL, position and its parsed product items.
     */
    private static class ProductImageGroup {

        private static final String KEY_IMAGE_KEY = "imageKey";
        private static final String KEY_IMAGE_URL = "imageUrl";
        private static final String KEY_ITEMS = "items";

        private String imageKey;
        private String imageUrl;
        private int position;
        private List<ProductItem> items;

        private ProductImageGroup(JSONObject json) {
            this.imageKey = json.optString(KEY_IMAGE_KEY);
            this.imageUrl = json.optString(KEY_IMAGE_URL);
            this.position = json.optInt(KEY_POSITION);

            // Without a non-empty "items" array the list stays null, and toJson then writes an
            // empty "items" array.
            JSONArray array = json.optJSONArray(KEY_ITEMS);
            if (array == null || array.length() == 0) {
                return;
            }

            this.items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                ProductItem item = new ProductItem(array.optJSONObject(i));
                if (item.title != null) {
                    this.items.add(item);
                }
            }
        }

        private JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put(KEY_IMAGE_KEY, imageKey);
                json.put(KEY_IMAGE_URL, imageUrl);
                json.put(KEY_POSITION, position);
                JSONArray array = new JSONArray();
                for (int i = 0; items != null && i < items.size(); i++) {
                    ProductItem item = items.get(i);
                    if (item != null && item.title != null) {
                        array.put(item.toJson());
                    }
                }
                json.put(KEY_ITEMS, array);
                // The source is fixed here rather than read from the input; position and source
                // use the outer class's key constants.
                json.put(KEY_SOURCE, SOURCE_TB);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }
}
