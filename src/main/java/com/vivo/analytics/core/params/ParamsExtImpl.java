/*
 * Gathers device, app, locale and identifier values into reusable key/value entries and writes
 * them into maps or JSON for reports. ParamValues fills the fixed entries once, when it is
 * constructed. Each identifier getter instead overwrites its shared entry with a fresh value from
 * IdentifiersImpl, so a returned Entry changes on the next call. refresh2 loads identifiers and
 * counts failures, and isAvailable refuses once more than three failures have built up.
 * JsonParamsWriter's map methods and putString skip empty keys or values, so unset fields do not
 * reach a payload.
 */
package com.vivo.analytics.core.params;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.analytics.config.Config;
import com.vivo.analytics.core.settings.ConfigApi;
import com.vivo.analytics.core.e.AnalyticsLog;
import com.vivo.analytics.core.i.AppVersionUtil;
import com.vivo.analytics.core.i.ConfigListener;
import com.vivo.analytics.core.i.DeviceIdUtil;
import com.vivo.analytics.core.i.DeviceInfoUtil;
import com.vivo.analytics.core.i.DeviceState;
import com.vivo.analytics.core.i.OsTypeUtil;
import com.vivo.analytics.core.i.PixelUtil;
import com.vivo.analytics.core.i.SettingsUtil;
import com.vivo.analytics.core.params.identifier.IdentifiersImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also implements ConfigApi, so init can pass configuration on to the identifier manager.
 */
final class ParamsExtImpl implements ConfigApi, ParamsExt {
    private static final String TAG = "ParamsExtImpl";

    private IdentifiersImpl identifierManager;
    private Context context;

    private final ParamValues paramValues;


    /**
     * Counts refresh2 calls that ended with an identifier missing. Nothing here resets it, so
     * after three failures onRefreshFailed stops firing and isAvailable returns false for every
     * mask.
     */
    private int failureCount = 0;

    private ParamsWriter paramsWriter = null;

    /**
     * Uses no config, no listener and flag 1, the same arguments that ParamsManager.getInstance
     * passes.
     */
    public ParamsExtImpl(Context context) {
        this(context, null, null, 1);
    }

    /**
     * ParamValues is built here, so the static device and app entries hold the state as of
     * construction for the whole life of the instance.
     */
    ParamsExtImpl(Context context, Config config, ConfigListener listener, int flag) {
        this.context = context;
        identifierManager = new IdentifiersImpl(context, config, listener, flag);
        paramValues = new ParamValues(context);
        paramsWriter = new JsonParamsWriter();
    }

    @Override
    public boolean refresh2(RefreshCallback callback) {
        // The returned result comes straight from loadIdentifiers; the failure counting below only
        // drives the callback and isAvailable.
        boolean result = identifierManager.loadIdentifiers();
        // Counts as a failure when identifier flag 1 or mask 510 is missing; 510 covers bits 2
        // through 256 of the flag table.
        if (!identifierManager.hasIdentifier(1) || !identifierManager.hasIdentifier(510)) {
            // Only the first three failures notify the callback. For example, the second failure
            // reports 20 and the fourth reports nothing.
            if (++failureCount <= 3) {
                if (callback != null) {
                    callback.onRefreshFailed(failureCount * 10);
                }
            }
        } else if (failureCount > 0) {
            if (callback != null) {
                callback.onRefreshed();
            }
        }
        if (AnalyticsLog.DEBUG) {
            AnalyticsLog.debug(TAG, "refresh() result: " + result + ", failed count: " + failureCount);
        }
        return result;
    }

    @Override
    public boolean isAvailable(int flags) {
        // Clears bits 0x40 (udid), 2 (context info) and 4 before the check. For example, 0x53
        // (imei, context, oaid, udid) becomes 0x11.
        flags &= ~0x40 & ~2 & ~4;
        // Below API 29 only the imei bit survives. 0x11 becomes 1, and a mask holding only oaid
        // becomes 0, which takes the "all forbidden" branch.
        if (Build.VERSION.SDK_INT < 29) {
            flags &= 1;
        }
        if (flags > 0) {
            if (AnalyticsLog.DEBUG) {
                AnalyticsLog.debug(TAG, "check at least one identifiers is valid!");
            }
            // Once refresh2 has failed more than three times, this is false whatever identifiers
            // are present.
            return failureCount <= 3 && identifierManager.hasIdentifier(flags);
        } else {
            if (AnalyticsLog.DEBUG) {
                AnalyticsLog.debug(TAG, "all identifiers has been forbidden!");
            }
            return false;
        }
    }

    @Override
    public void init(Context context, Config config) {
        // Forwards only when the identifier manager also implements ConfigApi; otherwise init does
        // nothing.
        if (identifierManager instanceof ConfigApi) {
            ((ConfigApi) identifierManager).init(context, config);
        }
    }

    @Override
    public boolean isInitialized() {
        // Delegates entirely to refreshIdentifiers and returns its boolean as the answer.
        return identifierManager.refreshIdentifiers();
    }

    @Override
    public Map<String, String> getBaseParams() {
        // Builds a fresh map on each call. addEntry skips entries with empty values, so debug, for
        // example, is absent unless debug logging was on when ParamValues was built.
        Map<String, String> params = new HashMap<>(32);
        ParamsWriter writer = getParamsWriter();
        writer.addEntry(params, getPackageEntry())
                .addEntry(params, getVersionCodeEntry())
                .addEntry(params, getElapsedTimeEntry())
                .addEntry(params, getSdkVersionEntry())
                .addEntry(params, getDebugEntry())
        ;
        writer.addEntry(params, getOsTypeEntry())
                .addEntry(params, getPixelEntry())
                .addEntry(params, getCmEntry())
                .addEntry(params, getAndroidVersionEntry())
                .addEntry(params, getModelEntry())
                .addEntry(params, getProductEntry())
                .addEntry(params, getSysVersionEntry())
                .addEntry(params, getSn1Entry())
                .addEntry(params, getSt1Entry())
                .addEntry(params, getSn2Entry())
                .addEntry(params, getSt2Entry())
                .addEntry(params, getMsEntry())
        ;
        return params;
    }

    @Override
    public Map<String, String> getSelectedParams(int flags, boolean withState) {
        Map<String, String> params = new HashMap<>(8);
        ParamsWriter writer = getParamsWriter();
        // Each bit from the flag table selects one entry. Calling that entry's getter first
        // refreshes the shared entry from the identifier manager.
        if (hasFlag(flags, 8)) {
            writer.addEntry(params, getAaidEntry());
        }
        if (hasFlag(flags, 16)) {
            writer.addEntry(params, getOaidEntry());
        }
        if (hasFlag(flags, 32)) {
            writer.addEntry(params, getVaidEntry());
        }
        if (hasFlag(flags, 64)) {
            writer.addEntry(params, getUdidEntry());
        }
        // The gaid pair is written directly, and id_limited is added only alongside a non-empty
        // gaid, so a missing gaid leaves out both.
        if (hasFlag(flags, 128)) {
            Entry<String, String> entry = getGaidEntry();
            if (!TextUtils.isEmpty(entry.getValue())) {
                writer.addParam(params, entry.getKey(), entry.getValue());
                writer.addEntry(params, getIdLimitedEntry());
            }
        }
        if (hasFlag(flags, 256)) {
            writer.addEntry(params, getGuidEntry());
        }
        // An imei entry is attempted in both branches. With bit 1 it takes the identifier
        // manager's region value; without it, DeviceIdUtil is asked using withState. Both branches
        // reuse the one imei entry.
        if (hasFlag(flags, 1)) {
            writer.addEntry(params, getImeiEntry());
        } else {
            writer.addEntry(params, getImeiEntryFor(withState));
        }
        // The context info goes under key e.
        if (hasFlag(flags, 2)) {
            writer.addEntry(params, getContextInfoEntry());
        }
        return params;
    }

    @Override
    public Map<String, String> getLocaleParams() {
        Map<String, String> localeParams = new HashMap<>(4);
        getParamsWriter()
                .addEntry(localeParams, getOsNameEntry())
                .addEntry(localeParams, getSelectedCountryEntry())
                .addEntry(localeParams, getSimCardCountryEntry())
                .addEntry(localeParams, getStationBasedCountryEntry())
        ;
        return localeParams;
    }

    @Override
    public Map<String, Integer> getIdentifierFlags() {
        // Returns the map itself rather than a copy, so changes made by callers alter the table
        // used by everyone.
        return paramValues.identifierFlags;
    }

    @Override
    public Entry<String, String> getImeiEntry() {
        // Stores the getRegion result under the imei key. getImeiEntryFor writes the same entry
        // object, so whichever call ran last sets the value.
        paramValues.imeiEntry.replaceValue(identifierManager.getRegion());
        return paramValues.imeiEntry;
    }

    @Override
    public Entry<String, String> getImeiEntryFor(boolean withState) {
        String imei = DeviceIdUtil.getImei(withState);
        paramValues.imeiEntry.replaceValue(imei);
        return paramValues.imeiEntry;
    }

    @Override
    public Entry<String, String> getPixelEntry() {
        return paramValues.pixelEntry;
    }

    @Override
    public Entry<String, String> getContextInfoEntry() {
        // Recomputed from the context on every call, then stored in the shared e entry.
        paramValues.eventEntry.replaceValue(DeviceIdUtil.getContextInfo(context));
        return paramValues.eventEntry;
    }

    @Override
    public Entry<String, String> getCmEntry() {
        return paramValues.cmEntry;
    }

    @Override
    public Entry<String, String> getGaidEntry() {
        paramValues.gaidEntry.replaceValue(identifierManager.getGaid());
        return paramValues.gaidEntry;
    }

    @Override
    public Entry<String, String> getIdLimitedEntry() {
        boolean isIdTrackingLimited = identifierManager.isGaidLimited();
        // Encoded as the text true or false, because entries hold only strings.
        paramValues.idLimitedEntry.replaceValue(isIdTrackingLimited ? "true" : "false");
        return paramValues.idLimitedEntry;
    }

    @Override
    public Entry<String, String> getOaidEntry() {
        paramValues.oaidEntry.replaceValue(identifierManager.getOAID());
        return paramValues.oaidEntry;
    }

    @Override
    public Entry<String, String> getVaidEntry() {
        paramValues.vaidEntry.replaceValue(identifierManager.getVAID());
        return paramValues.vaidEntry;
    }

    @Override
    public Entry<String, String> getAaidEntry() {
        paramValues.aaidEntry.replaceValue(identifierManager.getAAID());
        return paramValues.aaidEntry;
    }

    @Override
    public Entry<String, String> getUdidEntry() {
        paramValues.udidEntry.replaceValue(identifierManager.getUDID());
        return paramValues.udidEntry;
    }

    @Override
    public Entry<String, String> getGuidEntry() {
        paramValues.guidEntry.replaceValue(identifierManager.getGUID());
        return paramValues.guidEntry;
    }

    @Override
    public Entry<String, String> getPackageEntry() {
        return paramValues.packageEntry;
    }

    @Override
    public Entry<String, String> getVersionCodeEntry() {
        return paramValues.versionCodeEntry;
    }

    @Override
    public Entry<String, String> getElapsedTimeEntry() {
        return paramValues.elapsedTimeEntry;
    }

    @Override
    public Entry<String, String> getSdkVersionEntry() {
        return paramValues.sdkVersionEntry;
    }

    @Override
    public Entry<String, String> getDebugEntry() {
        return paramValues.debugEntry;
    }

    @Override
    public long getStartTime() {
        return paramValues.startTime;
    }

    @Override
    public Entry<String, String> getOsTypeEntry() {
        return paramValues.osTypeEntry;
    }

    @Override
    public Entry<String, String> getAndroidVersionEntry() {
        return paramValues.androidVersionEntry;
    }

    @Override
    public Entry<String, String> getModelEntry() {
        return paramValues.modelEntry;
    }

    @Override
    public Entry<String, String> getProductEntry() {
        return paramValues.productEntry;
    }

    @Override
    public Entry<String, String> getSysVersionEntry() {
        return paramValues.sysVersionEntry;
    }

    @Override
    public Entry<String, String> getSn1Entry() {
        return paramValues.sn1Entry;
    }

    @Override
    public Entry<String, String> getSt1Entry() {
        return paramValues.st1Entry;
    }

    @Override
    public Entry<String, String> getSn2Entry() {
        return paramValues.sn2Entry;
    }

    @Override
    public Entry<String, String> getSt2Entry() {
        return paramValues.st2Entry;
    }

    @Override
    public Entry<String, String> getMsEntry() {
        return paramValues.msEntry;
    }

    @Override
    public Entry<String, String> getOsNameEntry() {
        return paramValues.osNameEntry;
    }

    @Override
    public Entry<String, String> getSelectedCountryEntry() {
        return paramValues.selectedCountryEntry;
    }

    @Override
    public Entry<String, String> getSimCardCountryEntry() {
        return paramValues.simCardCountryEntry;
    }

    @Override
    public Entry<String, String> getStationBasedCountryEntry() {
        return paramValues.stationBasedCountryEntry;
    }

    @Override
    public String getExtraValue(String key) {
        return paramValues.getExtraValue(key);
    }

    @Override
    public boolean putExtraValue(String key, String value) {
        return paramValues.putExtraValue(key, value);
    }

    @Override
    public boolean putCachedValue(String cachedKey, String cachedValue) {
        return paramValues.putCachedValue(cachedKey, cachedValue);
    }

    @Override
    public Entry<String, String> getVersionNameEntryFor(String aliasName) {
        // Unlike the other getters this builds a new entry on each call. Only the key of
        // versionNameEntry is used; its value is never set.
        return new ParamEntry(paramValues.versionNameEntry.key, paramValues.getCachedValue(aliasName));
    }

    @Override
    public String getAvailableId() {
        // Prefers gaid on overseas builds and vaid elsewhere, falling back to imei when the
        // preferred id is empty. The getter call refreshes the entry before its value field is
        // read.
        if (DeviceInfoUtil.OVERSEAS) {
            return TextUtils.isEmpty(getGaidEntry().getValue()) ? getImeiEntry().getValue() : paramValues.gaidEntry.value;
        }
        return TextUtils.isEmpty(getVaidEntry().getValue()) ? getImeiEntry().getValue() : paramValues.vaidEntry.value;
    }

    @Override
    public ParamsWriter getParamsWriter() {
        return paramsWriter;
    }

    /**
     * True when the two masks share any bit. For example, hasFlag(0x90, 128) is true and
     * hasFlag(0x90, 64) is false.
     */
    private boolean hasFlag(int oldFlags, int newFlags) {
        return (oldFlags & newFlags) != 0;
    }

    /**
     * Holds every entry plus the extra and cached string maps. The constructor captures static
     * values once, and identifier entries stay null until a getter fills them.
     */
    final private class ParamValues {
        private final ParamEntry imeiEntry = new ParamEntry(IMEI, null),
                imeiEntryWithSource = new ParamEntry(IMEI, DeviceIdUtil.SOURCE),
                eventEntry = new ParamEntry(EVENT_KEY, null),
                oaidEntry = new ParamEntry(OAID, null),
                vaidEntry = new ParamEntry(VAID, null),
                aaidEntry = new ParamEntry(AAID, null),
                udidEntry = new ParamEntry(UDID, null),
                guidEntry = new ParamEntry(GUID, null),
                gaidEntry = new ParamEntry(GAID, null),
                idLimitedEntry = new ParamEntry(ID_LIMITED, null),

                packageEntry = new ParamEntry(APP_PACKAGE, null),
                versionCodeEntry = new ParamEntry(APP_VERSION_CODE, null),
                versionNameEntry = new ParamEntry(APP_VERSION_NAME, null),
                elapsedTimeEntry = new ParamEntry(ELAPSED_TIME, null),
                sdkVersionEntry = new ParamEntry(SDK_VERSION, null),
                debugEntry = new ParamEntry(DEBUG, null);

        /**
         * Wall-clock milliseconds at construction; getStartTime returns it.
         */
        private long startTime = 0;

        private final ParamEntry osTypeEntry = new ParamEntry(OS_TYPE, null),
                pixelEntry = new ParamEntry(PIXEL, null),
                cmEntry = new ParamEntry(CM, null),
                androidVersionEntry = new ParamEntry(ANDROID_VERSION, null),
                modelEntry = new ParamEntry(MODEL, null),
                productEntry = new ParamEntry(PRODUCT, null),
                sysVersionEntry = new ParamEntry(SYS_VERSION, null),
                sn1Entry = new ParamEntry(SN_1, null),
                st1Entry = new ParamEntry(START_TIME_1, null),
                sn2Entry = new ParamEntry(SN_2, null),
                st2Entry = new ParamEntry(START_TIME_2, null),
                msEntry = new ParamEntry(MS, null);

        /**
         * ConcurrentHashMap rejects null keys and values, which is why the put methods below check
         * the key and store an empty string in place of a missing value.
         */
        private final Map<String, String> cachedMap = new ConcurrentHashMap<>(2), extraMap = new ConcurrentHashMap<>(2);

        /**
         * A plain HashMap, filled once in the constructor.
         */
        private final Map<String, Integer> identifierFlags = new HashMap<>(8);

        private final ParamEntry osNameEntry = new ParamEntry(OS_NAME, null),
                selectedCountryEntry = new ParamEntry(SELECTED_COUNTRY, null),
                simCardCountryEntry = new ParamEntry(SIM_CARD_COUNTRY, null),
                stationBasedCountryEntry = new ParamEntry(STATION_BASED_COUNTRY, null);

        private ParamValues(Context context) {
            identifierFlags.put(IMEI, 1);
            identifierFlags.put(EVENT_KEY, 2);
            identifierFlags.put(OAID, 16);
            identifierFlags.put(VAID, 32);
            identifierFlags.put(AAID, 8);
            identifierFlags.put(UDID, 64);
            identifierFlags.put(GUID, 256);
            identifierFlags.put(GAID, 128);

            startTime = System.currentTimeMillis();
            packageEntry.replaceValue(context.getPackageName());
            versionCodeEntry.replaceValue(AppVersionUtil.getVersionCode(context));
            elapsedTimeEntry.replaceValue(String.valueOf(SystemClock.elapsedRealtime()));
            sdkVersionEntry.replaceValue(String.valueOf(2122));
            debugEntry.replaceValue(AnalyticsLog.DEBUG ? "true" : null);

            osTypeEntry.replaceValue("" + OsTypeUtil.getOsType());
            pixelEntry.replaceValue(PixelUtil.getPixel(context));
            cmEntry.replaceValue(DeviceInfoUtil.getCm(context));
            // Concatenating with "" turns a null into the text "null", which addEntry writes
            // because it is not empty. The product and sysversion fields below are set only when
            // non-empty instead.
            androidVersionEntry.replaceValue("" + Build.VERSION.RELEASE);
            modelEntry.replaceValue("" + DeviceInfoUtil.MODEL);
            if (!TextUtils.isEmpty(DeviceInfoUtil.PRODUCT)) {
                productEntry.replaceValue(DeviceInfoUtil.PRODUCT);
            }
            if (!TextUtils.isEmpty(DeviceInfoUtil.SYS_VERSION)) {
                sysVersionEntry.replaceValue(DeviceInfoUtil.SYS_VERSION);
            }
            ContentResolver cr = context.getContentResolver();
            // A non-zero stored stamp becomes the time elapsed since it. For example,
            // elapsedRealtime 50000 and a stored 20000 give 30000, while a stored 0 stays 0.
            long startTime1 = SettingsUtil.getLong(cr, START_TIME_1);
            if (startTime1 != 0) {
                startTime1 = SystemClock.elapsedRealtime() - startTime1;
            }
            String serialNumber1 = SettingsUtil.getString(cr, SN_1, null);
            long startTime2 = SettingsUtil.getLong(cr, START_TIME_2);
            if (startTime2 != 0) {
                startTime2 = SystemClock.elapsedRealtime() - startTime2;
            }
            String serialNumber2 = SettingsUtil.getString(cr, SN_2, null);
            // A start time is published only together with its serial number, so a serial that is
            // empty or reads null hides both.
            if (!isNullOrEmpty(serialNumber1)) {
                st1Entry.replaceValue(String.valueOf(startTime1));
                sn1Entry.replaceValue(String.valueOf(serialNumber1));
            }
            if (!isNullOrEmpty(serialNumber2)) {
                st2Entry.replaceValue(String.valueOf(startTime2));
                sn2Entry.replaceValue(String.valueOf(serialNumber2));
            }
            // Always set, since the int is turned into text even when it is 0.
            msEntry.replaceValue("" + SettingsUtil.getInt(cr, MS));
            osNameEntry.replaceValue(DeviceState.getOsName());
            selectedCountryEntry.replaceValue(DeviceInfoUtil.getSelectedCountry());
            simCardCountryEntry.replaceValue(DeviceInfoUtil.getSimCardCountry());
            stationBasedCountryEntry.replaceValue(DeviceInfoUtil.getStationBasedCountry());
        }

        /**
         * Returns an empty string for an empty key or an unknown key, never null.
         */
        String getExtraValue(final String key) {
            if (!TextUtils.isEmpty(key) && extraMap.containsKey(key)) {
                return extraMap.get(key);
            }
            return "";
        }

        /**
         * Returns false in every case, including when the value was stored.
         */
        boolean putExtraValue(final String key, final String value) {
            if (!TextUtils.isEmpty(key)) {
                extraMap.put(key, TextUtils.isEmpty(value) ? "" : value);
            }
            return false;
        }

        /**
         * Returns an empty string for an empty key or an unknown key, never null.
         */
        String getCachedValue(final String cachedKey) {
            if (!TextUtils.isEmpty(cachedKey) && cachedMap.containsKey(cachedKey)) {
                return cachedMap.get(cachedKey);
            }
            return "";
        }

        /**
         * Returns false in every case, including when the value was stored.
         */
        boolean putCachedValue(final String cachedKey, final String cachedValue) {
            if (!TextUtils.isEmpty(cachedKey)) {
                cachedMap.put(cachedKey, TextUtils.isEmpty(cachedValue) ? "" : cachedValue);
            }
            return false;
        }

        /**
         * Matches empty strings and any casing of the text null, such as "Null" or "NULL".
         */
        boolean isNullOrEmpty(final String key) {
            return TextUtils.isEmpty(key) || "null".equals(key.toLowerCase());
        }
    }

    /**
     * A mutable raw Entry: getKey and getValue return the strings as Object, and equals compares
     * the key and value against any Entry.
     */
    private static class ParamEntry implements Entry {
        private final String key;
        String value;

        @Override
        public Object getKey() {
            return getKeyText();
        }

        @Override
        public Object getValue() {
            return getValueText();
        }

        @Override
        public Object setValue(Object value) {
            // Casts to String, so a non-String argument throws ClassCastException.
            return replaceValue((String) value);
        }

        public ParamEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKeyText() {
            return key;
        }

        public String getValueText() {
            return value;
        }

        /**
         * Returns the previous value, following the Map.Entry.setValue contract.
         */
        public String replaceValue(String value) {
            String oldValue = this.value;
            this.value = value;
            return oldValue;
        }

        @Override
        public final boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (o instanceof Entry) {
                final Entry<?, ?> e = (Entry<?, ?>) o;
                // objectsEqual treats two nulls as equal and never calls equals on null.
                return objectsEqual(this.key, e.getKey()) && objectsEqual(this.value, e.getValue());
            }
            return false;
        }

        private static boolean objectsEqual(Object value1, Object value2) {
            return value1 == value2 || (value1 != null && value1.equals(value2));
        }
    }

    /**
     * Holds no state, and every add and put method returns this so calls can chain, as
     * getBaseParams does.
     */
    private static class JsonParamsWriter implements ParamsWriter {

        @Override
        public ParamsWriter putAll(final JSONObject jsonObject, final Map<String, String> params) {
            if (params != null) {
                for (Entry<String, String> entry : params.entrySet()) {
                    putEntry(jsonObject, entry);
                }
            }
            return this;
        }

        @Override
        public ParamsWriter putEntry(final JSONObject json, final Entry<String, String> entry) {
            // A null entry is skipped; otherwise putString's empty-value rule applies.
            return entry != null ? putString(json, entry.getKey(), entry.getValue()) : this;
        }

        @Override
        public ParamsWriter putString(final JSONObject json, final String key, final String value) {
            // Empty strings are not written, whereas putInt, putLong and putJsonObject only need a
            // non-empty key, and their values are never null.
            if (!TextUtils.isEmpty(value)) {
                putValue(json, key, value);
            }
            return this;
        }

        @Override
        public ParamsWriter putInt(final JSONObject json, final String key, final int value) {
            return putValue(json, key, value);
        }

        @Override
        public ParamsWriter putLong(final JSONObject json, final String key, final long value) {
            return putValue(json, key, value);
        }

        @Override
        public ParamsWriter putJsonObject(final JSONObject json, final String key, final JSONObject value) {
            return putValue(json, key, value);
        }

        /**
         * JSONObject.put's JSONException is only logged, in debug builds, so a failed put leaves
         * the json unchanged and chaining continues.
         */
        private ParamsWriter putValue(final JSONObject json, final String key, final Object value) {
            if (!TextUtils.isEmpty(key) && value != null) {
                try {
                    json.put(key, value);
                } catch (JSONException e) {
                    if (AnalyticsLog.DEBUG) {
                        AnalyticsLog.error(TAG, "append json exception!", e);
                    }
                }
            }
            return this;
        }

        @Override
        public ParamsWriter addParam(Map<String, String> params, String key, String value) {
            return addPrefixedParam(params, key, value, "");
        }

        @Override
        public ParamsWriter addPrefixedEntry(Map<String, String> params, Entry<String, String> entry, String prefix) {
            // addPrefixedParam does not check params for null itself; this method and addEntry are
            // the only ones here that guard against a null map.
            if (params != null && entry != null) {
                addPrefixedParam(params, entry.getKey(), entry.getValue(), prefix);
            }
            return this;
        }

        @Override
        public ParamsWriter addEntry(Map<String, String> params, Entry<String, String> entry) {
            return addPrefixedEntry(params, entry, "");
        }

        @Override
        public ParamsWriter addAllParams(final Map<String, String> map, final Map<String, String> params) {
            if (params != null) {
                for (Entry<String, String> entry : params.entrySet()) {
                    addParam(map, entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        @Override
        public ParamsWriter addPrefixedParam(Map<String, String> params, String key, String value, String prefix) {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                // The prefix is put in front of the key. For example, prefix "x_" and key "imei"
                // give "x_imei"; a pair with an empty key or value is dropped.
                params.put(prefix + key, value);
            }
            return this;
        }

        /**
         * Unlike putAll, this keeps every map entry: null values become the text none, and empty
         * strings are written as they are. A null map returns null.
         */
        @Override
        public JSONObject toJson2(Map<String, String> params) {
            if (params != null) {
                JSONObject json = new JSONObject();
                for (Entry<String, String> entry : params.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    try {
                        json.put(key, value != null ? value : "none");
                    } catch (JSONException e) {
                        if (AnalyticsLog.DEBUG) {
                            AnalyticsLog.debug(TAG, "toJson() key: " + key, e);
                        }
                    }
                }
                return json;
            }
            return null;
        }

    }
}
