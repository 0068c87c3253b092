/*
 * Fetches festival data from a remote holiday service on one static single-thread executor and
 * delivers it to an OnFestivalGotListener. load resolves the area name, stores the listener and
 * query on the instance and queues the instance itself. run then builds the base URL and calls
 * requestFestivals, which asks an index endpoint for a data URL, downloads that document and hands
 * it to parseFestivals to filter by language and date range. Success is reported with status 0
 * from run, parse failures with status 3 from inside parseFestivals, and the remaining failures
 * end without any callback.
 */
package com.evmerel.calendar.sdk.festival;

import android.content.Context;
import android.text.TextUtils;

import com.evmerel.calendar.sdk.callbacks.OnFestivalGotListener;
import com.evmerel.calendar.sdk.models.FestivalInfo;
import com.evmerel.calendar.sdk.models.FestivalParams;
import com.evmerel.calendar.sdk.utils.LocaleUtils;
import com.evmerel.calendar.sdk.utils.NetUtils;
import com.evmerel.calendar.sdk.utils.SystemPropertyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vivo.util.VLog;

import config.core.store.ConfigStore;

public class FestivalRemoteLoader implements Runnable {

    /**
     * Set by load before the instance is queued; run and parseFestivals read it on the executor
     * thread.
     */
    private OnFestivalGotListener listener;
    private Context context;
    private FestivalQueryInfo queryInfo;

    /**
     * Shared by every instance, so requests from all loaders run one at a time in submission
     * order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public FestivalRemoteLoader(Context context) {
        this.context = context;
    }

    /**
     * A non-empty system property replaces the whole prefix and must carry its own scheme, since
     * it is used as is. Otherwise the host comes from the config store, falling back to the
     * regional default from resolveHost.
     */
    private String buildUrl() {
        String dynamicConfigUrl = SystemPropertyUtils.get("com.evmerel.calendar.holiday.host", "");
        if (!"".equals(dynamicConfigUrl)) {
            return String.format("%s/clientReq/holiday/holiday?", dynamicConfigUrl);
        } else {
            String calendarSubKey = ConfigStore.getInstance().getString(
                    "calendar_subscribe_key", resolveHost());

            return String.format("https://%s/clientReq/holiday/holiday?", calendarSubKey);
        }
    }

    /**
     * Shipping area codes "N" or "unknown" (case-insensitive) select the first host; every other
     * value, including null, selects the second.
     */
    private String resolveHost() {
        String shippingAreaCode = LocaleUtils.getShippingAreaCode();
        if ("N".equalsIgnoreCase(shippingAreaCode) ||
                "unknown".equalsIgnoreCase(shippingAreaCode)) {
            return "cn.holiday-service.example";
        } else {
            return "asia.holiday-service.example";
        }
    }

    @Override
    public void run() {
        String baseUrl = buildUrl();
        List<FestivalInfo> festivalInfos = requestFestivals(baseUrl);
        // A null list, whether from a failed request or from a parse error already reported with
        // status 3, produces no call here, so the listener is not told twice.
        if (listener != null && festivalInfos != null) {
            listener.onFestivalGot(0, festivalInfos);
        }
    }

    /**
     * An area code with no long name ends the call silently: nothing is queued and the listener is
     * not called. Otherwise the caller's queryInfo is changed in place, with its area set to the
     * long name.
     */
    public void load(FestivalQueryInfo queryInfo, OnFestivalGotListener listener) {
        String areaName = FestivalParams.getAreaLongName(queryInfo.areaCode);
        if ("".equals(areaName)) {
            return;
        }
        this.listener = listener;
        this.queryInfo = queryInfo;
        this.queryInfo.area = areaName;
        executor.execute(this);
    }


    /**
     * The request always sends dataVer=0; a dataVer of "0" in the response therefore means nothing
     * newer and gives null.
     */
    private List<FestivalInfo> requestFestivals(String bastUrl) {
        String zone = FestivalParams.getAreaLongName(queryInfo.areaCode);
        String countryCode = LocaleUtils.getShippingAreaCode();
        String areaCode = queryInfo.areaCode;
        String urlStr = bastUrl + "country=" + zone + "&dataVer=0" + "&countrycode=" + countryCode;

        String remoteContent = NetUtils.getRemoteData(context, urlStr, null);
        if (TextUtils.isEmpty(remoteContent)) {
            return null;
        }

        try {
            JSONObject resJson = new JSONObject(remoteContent);
            if (JSONObject.NULL.equals(resJson)) {
                return null;
            }
            String stat = resJson.optString("stat");
            // Only a stat of "200" continues; any other value logs the server's msg and falls
            // through to null.
            if ("200".equals(stat)) {
                JSONObject resList = resJson.optJSONObject("resList");
                if (resList != null) {
                    String dataVer = resList.optString("dataVer").trim();
                    // Server reports the same data version as requested
                    if (dataVer.equals("0")) {
                        VLog.d("CalendarSDK", "dataVer requested is same as reponsed");
                        return null;
                    }

                    String url = resList.optString("url");
                    // This is the second request: the index response points to the actual holiday
                    // document by URL.
                    String result = NetUtils.getRemoteData(context, url, null);

                    // An empty document or an empty dataVer is only logged and ends with null.
                    if (!TextUtils.isEmpty(result) && !"".equals(dataVer)) {
                        return parseFestivals(dataVer, result);
                    } else {
                        VLog.d("CalendarSDK", "update holiday..");
                    }
                }
            } else {
                VLog.d("CalendarSDK", "not update holiday,msg " + resJson.optString("msg"));
            }
        } catch (JSONException e) {
            // Malformed JSON in the index response is logged and yields null, so no callback
            // reaches the listener.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Walks every year's holidays, takes the name column matching the requested language, converts
     * each startDates "Y-M-D" into a yyyyMMdd integer and keeps the entries inside [start, end].
     * Structural problems abort the whole parse with status 3 instead of skipping the entry.
     */
    private List<FestivalInfo> parseFestivals(String dataVer, String result) {
        VLog.d("CalendarSDK", "jsonParser");

        // start and end must be numeric yyyyMMdd strings so that they compare directly with the
        // packed startDay values.
        int start = Integer.valueOf(queryInfo.start);
        int end = Integer.valueOf(queryInfo.end);
        try {
            JSONObject resultJson = new JSONObject(result);
            if (JSONObject.NULL.equals(resultJson)) {
                if (listener != null) {
                    listener.onFestivalGot(3, null);
                }
                return null;
            }

            VLog.d("CalendarSDK", "System.currentTimeMillis()--" + System.currentTimeMillis());

            String version = resultJson.optString("version");
            JSONArray languages = resultJson.optJSONArray("languages");
            if (!"".equals(version) && languages != null) {
                // If the requested language is absent, the loop leaves both index and language at
                // the last entry. If the languages array is empty, index is -1 and language stays
                // "", so the first complete holiday entry triggers status 3.
                int index = languages.length() - 1;
                String language = "";
                for (int i = 0; i < languages.length(); i++) {
                    language = languages.optString(i);
                    if (TextUtils.equals(language, queryInfo.language)) {
                        index = i;
                        break;
                    }
                }
                VLog.d("CalendarSDK", "language: " + language + ", index: " + index);
                JSONArray years = resultJson.optJSONArray("years");
                if (years == null) {
                    if (listener != null) {
                        listener.onFestivalGot(3, null);
                    }
                    return null;
                }

                List<FestivalInfo> festivals = new ArrayList<>();
                int yearSize = years.length();

                for (int k = 0; k < yearSize; k++) {
                    JSONObject yearEntry = years.optJSONObject(k);
                    if (yearEntry == null) {
                        if (listener != null) {
                            listener.onFestivalGot(3, null);
                        }
                        return null;
                    }
                    JSONArray holidays = yearEntry.optJSONArray("holidays");
                    if (holidays == null) {
                        if (listener != null) {
                            listener.onFestivalGot(3, null);
                        }
                        return null;
                    }

                    int size = holidays.length();
                    for (int i = 0; i < size; i++) {

                        JSONObject holiday = holidays.optJSONObject(i);
                        if (holiday == null) {
                            if (listener != null) {
                                listener.onFestivalGot(3, null);
                            }
                            return null;
                        }
                        String startDates = holiday.optString("startDates");
                        JSONArray names = holiday.optJSONArray("names");

                        // Entries missing startDates or names are skipped, not treated as errors.
                        if ("".equals(startDates) || names == null) {
                            continue;
                        }
                        String[] startDatesArr = startDates.split("-");
                        int startDay = -1;
                        if (startDatesArr.length == 3) {

                            // Packs the date into one sortable integer, year*10000 + month*100 +
                            // day; for example month 3 and day 7 add 307. Any other split shape
                            // leaves startDay at -1, which aborts below.
                            startDay = (Integer.valueOf(startDatesArr[0]).intValue() * 10000)
                                    + (Integer.valueOf(startDatesArr[1]).intValue() * 100)
                                    + Integer.valueOf(startDatesArr[2]).intValue();
                        }
                        String festivalName = names.optString(index);
                        // A missing name at the chosen index, an empty language or an unparsed
                        // date aborts the whole result with status 3.
                        if ("".equals(language) || "".equals(festivalName) || -1 == startDay) {
                            if (listener != null) {
                                listener.onFestivalGot(3, null);
                            }
                            return null;
                        }

                        // Range filtering comes after validation, so a malformed entry outside the
                        // range still aborts.
                        if (startDay < start || startDay > end) {
                            continue;
                        }

                        FestivalInfo festival = new FestivalInfo();
                        festival.setLanguage(language);
                        festival.setAreaCode(queryInfo.areaCode);
                        festival.setArea(queryInfo.area);
                        // The date is stored as the yyyyMMdd integer's text, and the area is the
                        // long name that load wrote into queryInfo.
                        festival.setDate(startDay + "");
                        festival.setNames(festivalName);
                        festivals.add(festival);

                    }
                }
                return festivals;
            } else {
                if (listener != null) {
                    listener.onFestivalGot(3, null);
                }
                return null;
            }

        } catch (JSONException | NumberFormatException e) {
            // A date part that is not a number counts as a parse failure here and is reported with
            // status 3 as well.
            e.printStackTrace();
            if (listener != null) {
                listener.onFestivalGot(3, null);
            }
            return null;
        }
    }
}
