/*
 * Converts between favorite data and the JSON strings exchanged with the favorites service.
 * toAddFavorite and toDeleteFavorite turn a FavoriteReq plus the calling app's own package details
 * into request JSON, and parseFavorite and toFavoriteJson map a Favorite to and from JSON using
 * the same key names. Package label and version come from PackageUtil for the context's own
 * package. All four methods catch JSONException and return null in that case, so callers must
 * check for null.
 */
package com.vivo.favorite.favoritesdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.favorite.favoritesdk.model.Favorite;
import com.vivo.favorite.favoritesdk.model.FavoriteReq;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏辅助类，供SDK对请求和收藏内容进行编解码用
 */
public class FavoriteUtils {

    /** 提交给收藏服务的收藏类型值 */
    private static final int TYPE_OTHER_APPLICATION_FAVORITE_IMMEDIATELY = 8;

    /**
     * 编码收藏请求的Json字符串
     * 
     * @param context
     *            Context
     * @param req
     *            {@link FavoriteReq}
     * @return String
     */
    public static String toAddFavorite(Context context, FavoriteReq req) {
        String ret = null;
        try {
            JSONObject json = new JSONObject();
            // Only URL and text requests copy their own fields: a URL request sends title and url,
            // a text request sends its content as summary, and an image request relies on imageUri
            // alone.
            if (req.getType() == FavoriteReq.TYPE_URL) {
                json.put("title", req.getTitle());
                json.put("url", req.getUrl());
            } else if (req.getType() == FavoriteReq.TYPE_TEXT) {
                json.put("summary", req.getContent());
            }
            // The caller's type goes out as classification because the type key always carries the
            // fixed submission value.
            json.put("classification", req.getType());
            // Android's JSONObject.put removes the key when the value is null, so an unset image
            // URL or title is simply absent from the JSON.
            json.put("imageUri", req.getImgUrl());
            json.put("type", TYPE_OTHER_APPLICATION_FAVORITE_IMMEDIATELY);

            // When a lookup fails, PackageUtil falls back to an empty label, version code -1 and
            // an empty version name, so the request is still built.
            json.put("packageLabel", PackageUtil.getLabel(context, context.getPackageName()));
            json.put("packageName", context.getPackageName());
            json.put("packageVersionCode", PackageUtil.getVersionCode(context, context.getPackageName()));
            json.put("packageVersionName", PackageUtil.getVersionName(context, context.getPackageName()));
            // currentTimeMillis gives wall-clock milliseconds since the epoch, so the stored date
            // survives reboots.
            json.put("createTimeDes", System.currentTimeMillis());
            json.put("needToast", req.isNeedToast());
            ret = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 编码删除收藏请求的Json字符串
     * 
     * @param context
     *            Context
     * @param req
     *            {@link FavoriteReq}
     * @return String
     */
    public static String toDeleteFavorite(Context context, FavoriteReq req) {
        String ret = null;
        try {
            JSONObject json = new JSONObject();
            // Deletion is keyed by url and the caller's package name only; title and type are not
            // sent.
            json.put("url", req.getUrl());
            json.put("packageName", context.getPackageName());
            ret = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 解析收藏的数据Json字符串
     * 
     * @param json
     *            String
     * @return {@link Favorite}
     */
    public static Favorite parseFavorite(String json) {
        Favorite model = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // Null or empty input skips this block; a malformed string throws here, before
                // model is created, so both cases return null rather than a half-filled Favorite.
                JSONObject jsonObj = new JSONObject(json);

                model = new Favorite();
                // The opt getters never throw: a missing key gives "" for strings, 0 for numbers
                // and false for booleans, so {"url":"a"} yields type 0 and an empty title.
                model.setTitle(jsonObj.optString("title"));
                model.setUrl(jsonObj.optString("url"));
                model.setType(jsonObj.optInt("type"));
                model.setImageUri(jsonObj.optString("imageUri"));
                model.setIsAlreadyExist(jsonObj.optBoolean("isAlreadyExist"));

                model.setPackageLabel(jsonObj.optString("packageLabel"));
                model.setPackageName(jsonObj.optString("packageName"));
                model.setPackageVersionCode(jsonObj.optLong("packageVersionCode"));
                model.setPackageVersionName(jsonObj.optString("packageVersionName"));
                model.setCreateTimeDes(jsonObj.optLong("createTimeDes"));
                model.setSummary(jsonObj.optString("summary"));
                model.setMd5(jsonObj.optString("md5"));
                model.setAnalyzable(jsonObj.optInt("analyzable"));
                model.setClassification(jsonObj.optInt("classification"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return model;
    }

    /**
     * 编码收藏内容的Json字符串
     * 
     * @param favorite
     *            {@link Favorite}
     * @return String
     */
    public static String toFavoriteJson(Favorite favorite) {
        String ret = null;
        try {
            JSONObject json = new JSONObject();
            // putOpt skips null values, so null strings such as title are left out and
            // parseFavorite reads them back as empty strings; primitive fields are always written.
            // favorite must be non-null.
            json.putOpt("title", favorite.getTitle());
            json.putOpt("url", favorite.getUrl());
            json.putOpt("type", favorite.getType());
            json.putOpt("imageUri", favorite.getImageUri());
            json.putOpt("isAlreadyExist", favorite.getIsAlreadyExist());

            json.putOpt("packageLabel", favorite.getPackageLabel());
            json.putOpt("packageName", favorite.getPackageName());
            json.putOpt("packageVersionCode", favorite.getPackageVersionCode());
            json.putOpt("packageVersionName", favorite.getPackageVersionName());
            json.putOpt("createTimeDes", favorite.getCreateTimeDes());
            json.putOpt("classification", favorite.getClassification());
            json.putOpt("summary", favorite.getSummary());
            json.putOpt("analyzable", favorite.getAnalyzable());
            json.putOpt("md5", favorite.getMd5());
            ret = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
