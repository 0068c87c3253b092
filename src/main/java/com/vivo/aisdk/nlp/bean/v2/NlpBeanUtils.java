/*
 * Builds and converts the search results handed to callers, and prepares request payloads.
 * buildDomainList turns a text-analysis result into domain beans: a segment domain "0", one domain
 * for each mapped vertical type, and a favorites domain "1". It then reorders them with the order
 * list from StringUtils.getTouchScanPicOrder. convertTypeId and getDomainName map raw type ids to
 * domain ids and names. The other helpers add the app id, the package name and the request type to
 * outgoing JSON or Bundle data, and flatten a response Bundle into a JSON string.
 */
package com.vivo.aisdk.nlp.bean.v2;

import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.fbe.FbeCompat;
import com.vivo.aisdk.model.RecommendBean;
import com.vivo.aisdk.model.TextAnalyseResult;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.PackageUtils;
import com.vivo.aisdk.support.StringUtils;
import com.vivo.aisdk.support.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Nlp bean utils.
 *
 */

public class NlpBeanUtils {

    /**
     * 将domain bean 转换成domain json array
     */
    public static JSONArray domainListToJsonArray(List<DomainBean> domainList) {
        LogUtils.d("convertDomainList2JsonArray");
        JSONArray jsonArray = new JSONArray();
        // A null or empty list gives an empty array, never null.
        if (domainList == null || domainList.size() == 0) {
            return jsonArray;
        }
        for (DomainBean domainBean : domainList) {
            // Beans are serialized in list order through DomainBean.toJson.
            jsonArray.put(domainBean.toJson());
        }

        LogUtils.d("array = " + jsonArray.toString());
        return jsonArray;
    }

    /**
     * 将textAnalyse接口返回的对象解析成返回给调用方的检索结果，即domain bean list
     */
    public static List<DomainBean> buildDomainList(TextAnalyseResult taResult) {
        // A missing result or a missing segment JSON gives null, not an empty list.
        if (taResult == null) {
            return null;
        }

        if (taResult.getSegmentJson() == null) {
            return null;
        }

        LogUtils.d("parseDomainListByTaResult");
        //Init
        List<DomainBean> domainList = new ArrayList<>();

        //Add segment(particles,entity) search result domain bean
        DomainBean segmentDomainBean = new DomainBean();
        // The segment domain is added first. Its cards hold a single object that wraps the
        // participles JSON.
        segmentDomainBean.setDomainId("0");
        segmentDomainBean.setDomainName("分词");
        JSONArray segmentSearchJsonArray = new JSONArray();
        JSONObject segmentSearchJson = new JSONObject();
        try {
            segmentSearchJson.put("participles", taResult.getParticiplesJSON());
            segmentSearchJsonArray.put(segmentSearchJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        segmentDomainBean.setCards(segmentSearchJsonArray);
        domainList.add(segmentDomainBean);

        //Add recommend(vertical info) search result domain bean
        Set<RecommendBean> recommends = taResult.getVerticals();
        // Vertical entries are grouped by their converted id, so each mapped id ends up with one
        // domain.
        if (recommends != null && recommends.size() != 0) {
            for (RecommendBean recommendBean : recommends) {
                String typeId = convertTypeId(recommendBean.getTypeId());

                // A null or unlisted raw type id maps to "-1" and is skipped, so it never creates
                // a domain.
                if ("-1".equals(typeId)) {
                    continue;
                }

                // convertTypeId never returns "0" or "1", so this lookup can't match the segment
                // domain. Raw ids "2001" and "2002" both map to "16", so their cards go into one
                // shared domain.
                DomainBean domainBean = findOrCreateDomain(domainList, typeId);
                JSONArray domainList2 = domainBean.getCards();

                JSONObject recommendJson = recommendBean.convert2JSON();

                // A vertical whose convert2JSON gives null adds no card, but its domain is still
                // created with empty cards.
                if (recommendJson != null) {
                    domainList2.put(recommendJson);
                }

                // getCards returned the same array that was just appended to, so this call sets
                // the same reference again.
                domainBean.setCards(domainList2);
            }
        }

        //Add favorite(smart storage) search result domain bean
        DomainBean memoriesDomainBean = new DomainBean();
        // The favorites domain never gets cards, so its JSON has no "cards" key.
        memoriesDomainBean.setDomainId("1");
        memoriesDomainBean.setDomainName("智慧收藏");
        domainList.add(memoriesDomainBean);

        // Which domains are returned, and in what order, is decided here and not by the order they
        // were added in.
        List<DomainBean> resultDomainList = sortDomainList(domainList);
        LogUtils.d("list.size = " + resultDomainList.size());
        return resultDomainList;
    }

    /*
     按StringUtils.getTouchScanPicOrder()给出的id顺序排序
     * */
    private static List<DomainBean> sortDomainList(List<DomainBean> list) {

        if (list == null || list.size() == 0) {
            return list;
        }

        // If no order list is available, the beans are returned in the order they were built.
        List<String> restoredIdList = StringUtils.getTouchScanPicOrder();
        if (null == restoredIdList) {
            return list;
        }
        Map<String, DomainBean> map = new HashMap<String, DomainBean>();
        for (DomainBean item : list) {
            LogUtils.d("sort  id = " + item.getDomainId() + " bean = " + item);
            // If two beans share an id, the later one replaces the earlier one in the map.
            map.put(item.getDomainId(), item);
        }
        List<DomainBean> resultList = new ArrayList<DomainBean>(list.size());
        // The result follows the order list. A bean whose id is not listed is dropped, and an id
        // listed twice adds the same bean twice. For example, with beans "0","10","1" and order
        // ["1","0"], the result is "1","0".
        for (String typeId : restoredIdList) {
            DomainBean item = map.get(typeId);
            if (null != item) {
                resultList.add(item);
            }
        }
        return resultList;
    }

    /**
     * Returns the bean already in the list for this id. Otherwise it adds a new bean with empty
     * cards to the end of the list and returns it.
     */
    private static DomainBean findOrCreateDomain(List<DomainBean> domainList, String typeId) {
        // Linear search by id. The first bean with an equal id is returned.
        for (DomainBean domainBean : domainList) {
            if (typeId.equals(domainBean.getDomainId())) {
                return domainBean;
            }
        }

        DomainBean newDomainBean = new DomainBean();
        newDomainBean.setDomainId(typeId);
        newDomainBean.setDomainName(getDomainName(typeId));

        JSONArray domainList2 = new JSONArray();
        newDomainBean.setCards(domainList2);
        domainList.add(newDomainBean);
        return newDomainBean;
    }

    /**
     * Only "11" and "10" have names. Every other id, including ones convertTypeId produces such as
     * "16", gets "unknown".
     */
    public static String getDomainName(String typeId) {
        switch (typeId) {
            case "11":
                return "日程";
            case "10":
                return "联系人";
            default:
                return "unknown";
        }
    }

    /**
     * Maps a raw type id to a domain id. For example, "101" becomes "10", which getDomainName
     * names as the contact domain. A null id or an id not in the table gives "-1", which
     * buildDomainList skips.
     */
    public static String convertTypeId(String originTypeId) {
        String typeId;
        if (originTypeId == null) {
            return "-1";
        }
        switch (originTypeId) {
            case "101":
                typeId = "10";
                break;
            case "4":
                typeId = "11";
                break;
            case "6":
                typeId = "2";
                break;
            case "20":
                typeId = "15";
                break;
            case "21":
                typeId = "3";
                break;
            case "2001":
            case "2002":
                typeId = "16";
                break;
            case "2004":
                typeId = "18";
                break;
            case "2010":
                typeId = "23";
                break;
            case "2005":
                typeId = "19";
                break;
            case "2006":
                typeId = "22";
                break;
            case "2007":
                typeId = "17";
                break;
            case "3002":
                typeId = "21";
                break;
            case "3001":
                typeId = "20";
                break;
            default:
                typeId = "-1";
                break;

        }
        return typeId;
    }

    public static TextAnalyseResult filterParticiple(TextAnalyseResult result, int flags) {
        if (result == null) {
            return null;
        }
        // Tests the bit with value 2. flags 3 filters the participles, flags 1 does not. The same
        // instance is changed and returned.
        if ((flags & 2) != 0) {
            // flag 2: filter the participles
            result.setParticiple(Utils.filterSegment(result.getParticiple()));
        }
        return result;
    }

    /**
     * Wraps the caller's map in a "parseSearch" request envelope. A null map gives null.
     */
    public static String buildSearchJson(Map<String, String> data) {
        if (data == null) {
            return null;
        }
        JSONObject global = new JSONObject();
        try {
            global.put("ver", 2);
            global.put("id", randomId());
            global.put("type", "parseSearch");
            global.put("pkg", "com.vivo.aisdk");
            global.put("appVer", "1.3.9.50");
            // The map's entries become the data object. The appid put next overwrites any "appid"
            // entry from the caller.
            JSONObject dataObj = new JSONObject(data);
            dataObj.put("appid", SdkGlobalHolder.getInstance().getAppId());
            // appPkg and appVer are added only when a global context is available.
            if (FbeCompat.getGlobalContext() != null) {
                dataObj.put("appPkg", FbeCompat.getGlobalContext().getPackageName());
                dataObj.put("appVer", PackageUtils.getVersionName(FbeCompat.getGlobalContext()));
            }
            global.put("data", dataObj);
        } catch (JSONException e) {
            // Any JSON error gives null instead of a partial request.
            LogUtils.e("buildSearchData parse json error! ");
            return null;
        }

        return global.toString();
    }

    private static long randomId() {
        // hashCode is an int that is widened to long before it is negated. So even -2147483648
        // becomes 2147483648, and the id is never negative.
        long id = UUID.randomUUID()
                .toString()
                .hashCode();
        if (id < 0) {
            id = -id;
        }
        return id;
    }

    /**
     * Copies map entries into a Bundle, then adds the request type, the app id and, if not already
     * present, the package name. A null map gives null.
     */
    public static Bundle mapToBundle(Map<String, Object> data, String type) {
        if (data == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        Object value;
        try {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                value = entry.getValue();
                // String[] and byte[] are tested before Serializable so they are stored with their
                // typed put methods. A null value or an unsupported type is not copied.
                if (value instanceof String) {
                    bundle.putString(entry.getKey(), (String) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(entry.getKey(), (Integer) value);
                } else if (value instanceof String[]) {
                    bundle.putStringArray(entry.getKey(), (String[]) value);
                } else if (value instanceof byte[]) {
                    bundle.putByteArray(entry.getKey(), (byte[]) value);
                } else if (value instanceof Serializable) {
                    bundle.putSerializable(entry.getKey(), (Serializable) value);
                } else if (value instanceof ArrayList) {
                    bundle.putStringArrayList(entry.getKey(), (ArrayList)value);
                }
            }
        } catch (Exception ext) {
            // An exception stops copying the remaining entries, but the type, appid and pkg below
            // are still added.
            LogUtils.w("mapToBundle, exception: " + ext);
        }

        // type and appid overwrite entries of the same name from the map. pkg is added only if the
        // map did not supply one and a context exists.
        bundle.putString("type", type);
        bundle.putString("appid", SdkGlobalHolder.getInstance().getAppId());
        if (!bundle.keySet().contains("pkg")) {
            if (FbeCompat.getGlobalContext() != null) {
                bundle.putString("pkg", FbeCompat.getGlobalContext().getPackageName());
            }
        }
        return bundle;
    }

    // 准备data数据，添加pkg, appid, type等信息
    public static void prepareBundle(Bundle data, String type) {
        if (data == null) {
            data = new Bundle();
        }
        // Writes into the caller's bundle. An existing type or appid is overwritten.
        data.putString("type", type);
        data.putString("appid",
                SdkGlobalHolder.getInstance().getAppId());

        if (!data.keySet().contains("pkg")) {
            if (FbeCompat.getGlobalContext() != null) {
                data.putString("pkg", FbeCompat.getGlobalContext().getPackageName());
            }
        }

        // Only the SMS scene request asks for JSON data in the reply.
        if ("parseSmsScene".equals(type)) {
            data.putBoolean("requestJsonData", true);
        }
    }

    /**
     * Flattens a Bundle into a JSON object string. A null bundle gives "{}".
     */
    public static String bundleToJsonString(Bundle data) {
        JSONObject root = new JSONObject();
        if (data != null) {
            Set<String> keySet = data.keySet();

            try {
                for (String key : keySet) {
                    // jsonData is parsed as JSON text. Only an object or an array is stored under
                    // "data". A bare value such as a number is dropped.
                    if ("jsonData".equals(key)) {
                        String json = data.getString("jsonData");
                        if (!TextUtils.isEmpty(json)) {
                            Object object = new JSONTokener(json).nextValue();
                            if (object instanceof JSONObject) {
                                root.put("data", (JSONObject) object);
                            } else if (object instanceof JSONArray) {
                                root.put("data", (JSONArray) object);
                            }
                        }
                    } else if ("bulkJsonData".equals(key)) {
                        // Each non-empty string must parse as a JSON object. Empty strings are
                        // skipped, and the array is stored under "data".
                        ArrayList<String> bulkJsonData
                                = data.getStringArrayList(key);
                        JSONArray jsonArray = new JSONArray();
                        if (bulkJsonData != null) {
                            for (String content : bulkJsonData) {
                                if (!TextUtils.isEmpty(content)) {
                                    JSONObject item = new JSONObject(content);
                                    jsonArray.put(item);
                                }
                            }
                            root.put("data", jsonArray);
                        }
                    } else {
                        // Every other key is copied with JSONObject.wrap. jsonData, bulkJsonData
                        // and a plain "data" key all write "data", and whichever is visited last
                        // sets the final value.
                        root.put(key, JSONObject.wrap(data.get(key)));
                    }

                }
            } catch (JSONException e) {
                // A parse error stops the loop, and the keys written so far are still returned.
                LogUtils.e("bundleToJsonString parse error: " + e.toString());
            }
        }
        return root.toString();
    }
}
