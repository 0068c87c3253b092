/*
 * Holds one app's analytics reporting settings as fields tagged with @ConfigField keys under the
 * class's config key, and turns raw values into bounded ones for the reporting code. Most network
 * and URL getters pick a source in order: once lastUpdateTime is positive the pulled fields win,
 * otherwise the Config merged through setConfig2, then the Config given at construction or via
 * updateConfig, then UrlProvider defaults. The event-config JSON and the param-forbid string are
 * parsed into a map and a list whenever they are set. getIdentifiers combines the merged Config's
 * id mask with region, SDK level and the forbid list, and the refresh checks compare stored
 * timestamps with the interval getters through isTimeExpired.
 */
package com.vivo.analytics.core.settings;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.analytics.config.Config;
import com.vivo.analytics.core.event.Event;
import com.vivo.analytics.core.event.EventUtils;
import com.vivo.analytics.core.persist.BaseConfig;
import com.vivo.analytics.core.persist.BaseConfig.ConfigClass;
import com.vivo.analytics.core.persist.BaseConfig.ConfigField;
import com.vivo.analytics.core.utils.ConfigListener;
import com.vivo.analytics.core.utils.DeviceInfoUtil;
import com.vivo.analytics.core.utils.DeviceState;
import com.vivo.analytics.core.utils.JsonUtils;
import com.vivo.analytics.core.utils.SplUtils;
import com.vivo.analytics.core.utils.TimeFormat;
import com.vivo.analytics.core.log.AnalyticsLog;
import com.vivo.analytics.core.report.params.ParamsCollector.ParamsWriter;
import com.vivo.analytics.core.params.ParamsExt;
import com.vivo.analytics.core.params.ParamsManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ConfigClass(key = "vivo-data-config")
public final class ConfigImpl extends BaseConfig implements ConfigApi {
    private static final String LOG_TAG = "ConfigImpl";

    @ConfigField(key = "forbid")
    private boolean forbid = false;

    @ConfigField(key = "delay")
    private long delay = 3L; // 默认3分钟

    @ConfigField(key = "upSize")
    private int upSize = 100;

    @ConfigField(key = "maxSize")
    private int maxSize = 3000;

    @ConfigField(key = "netType")
    private int netType = 0;

    @ConfigField(key = "delayNetType")
    private int delayNetType = 0;

    @ConfigField(key = "singleImdUrl")
    private String singleImdUrl = "";

    @ConfigField(key = "singleDelayUrl")
    private String singleDelayUrl = "";

    @ConfigField(key = "traceImdUrl")
    private String traceImdUrl = "";

    @ConfigField(key = "traceDelayUrl")
    private String traceDelayUrl = "";

    private String reportUrl = "";

    private String debugUrl = "";

    @ConfigField(key = "last-update-time")
    private long lastUpdateTime = 0L;

    @ConfigField(key = "last-push-update-time", flag = 1)
    private long lastPushUpdateTime = 0L;

    @ConfigField(key = "refresh")
    private long refreshInterval = DefaultValues.REFRESH_INTERVAL;

    @ConfigField(key = "push-refresh")
    private long pushRefreshInterval = DefaultValues.PUSH_REFRESH_INTERVAL;

    @ConfigField(key = "force-time")
    private long forceTime = DefaultValues.FORCE_TIME;

    @ConfigField(key = "push-forbid")
    private boolean pushForbid = true;

    @ConfigField(key = "vid")
    private long vid = 0L;

    /**
     * For both limit pairs, a value of zero or below means that limit is off; the flow setters
     * store bytes, not the megabytes they receive.
     */
    @ConfigField(key = "immediate-limit-count")
    private int immediateLimitCount = -1;

    @ConfigField(key = "immediate-limit-flow")
    private long immediateLimitFlow = -1L;

    @ConfigField(key = "delay-limit-count")
    private int delayLimitCount = -1;

    @ConfigField(key = "delay-limit-flow")
    private long delayLimitFlow = -1L;

    /**
     * Raw JSON array text; eventConfigMap is its parsed form and is rebuilt by setEventConfigs.
     */
    @ConfigField(key = "events")
    private String eventConfigs;

    @ConfigField(key = "spl")
    private int spl = -1;

    /**
     * Keyed by event id, and read by addEventConfig2 for each event.
     */
    private Map<String, EventConfig> eventConfigMap;

    @ConfigField(key = "param-forbid")
    private String paramForbid;

    /**
     * Comma-split form of paramForbid, checked by isIdentifierAllowed.
     */
    private List<String> paramForbidList;

    private long dataExpiration = DefaultValues.DATA_EXPIRATION;

    private String appId = "";

    /**
     * Wall-clock time of the last setPersistent(true), or 0 when not persistent; volatile so
     * readers on other threads see the latest write.
     */
    private volatile long persistentTime = 0L;

    /**
     * config is replaced as a whole by updateConfig, while mergedConfig accumulates every Config
     * given to setConfig2.
     */
    private Config config;
    private Config mergedConfig;
    private boolean splEnabled = false;

    private ParamsExt params;

    private UrlProvider urlProvider;

    public ConfigImpl(Context context, String secretKey, UrlProvider urlProvider, Config config, ConfigListener listener, ParamsExt paramsExt){
        super(context, "", secretKey);
        this.params = paramsExt;
        setPersistable(true);
        this.appId = secretKey;
        this.urlProvider = urlProvider;
        // Parses whatever eventConfigs and paramForbid hold once super returns; null or empty text
        // gives an empty map or list, and logging is off for this first parse.
        eventConfigMap = parseEventConfigs(eventConfigs, false);
        paramForbidList = parseParamForbid(paramForbid);
        this.config = config;
        // Uses the passed ParamsExt for the available id, whereas setSpl asks the ParamsManager
        // singleton.
        splEnabled = SplUtils.isSplAllowed(spl, paramsExt.getAvailableId());
    }

    @Override
    public void updateConfig(Context c, Config config) {
        this.config = config;
    }

    public String getAppId(){
        return appId;
    }

    public boolean isForbid(){
        return forbid;
    }

    ConfigImpl setForbid(boolean forbid) {
        this.forbid = forbid;
        return this;
    }

    public long getDelayMillis() {
        // Zero passes through and yields 0 ms; only negatives fall back, e.g. -2 gives 3 minutes =
        // 180000 ms, and 5 gives 300000 ms.
        long delayTime = this.delay;
        if (delayTime < 0) {
            delayTime = 3;
        }

        return TimeUnit.MINUTES.toMillis(delayTime);
    }

    public ConfigImpl setDelay(int delay) {
        this.delay = delay;
        return this;
    }

    public int getUpSize(){
        // Keeps values 1..100 and maps anything else to 100, e.g. 0 or 150 both become 100.
        return (upSize <= 0 || upSize > 100) ? 100 : upSize;
    }

    public ConfigImpl setUpSize(int upSize) {
        this.upSize = upSize;
        return this;
    }

    public int getMaxSize(){
        // Keeps values 1000..10000 and maps anything else to 3000, e.g. 500 becomes 3000.
        return (maxSize < 1000 || maxSize > 10000) ? 3000 : maxSize;
    }

    public ConfigImpl setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    /**
     * 网络策略(0：WIFI和移动网络均可；1：仅WIFI)
     *
     * @return 0,1,默认0
     */
    public int getNetType() {
        // Once a pulled config exists, netType alone decides and any value other than 0 or 1 is
        // treated as 1; before that, either Config asking for Wi-Fi only gives 1.
        if (lastUpdateTime > 0) {
            return (netType == 0 || netType == 1) ? netType : 1;
        } else if (mergedConfig != null && mergedConfig.isOnlyWifiReport()) {
            return 1;
        } else if (config != null && config.isOnlyWifiReport()) {
            return 1;
        }
        return 0;
    }

    public ConfigImpl setNetType(int netType) {
        this.netType = netType;
        return this;
    }

    /**
     * 延时上报网络策略（0：WIFI和移动网络均可；1：仅WIFI）
     */
    public int getDelayNetType() {
        // Out-of-range values are treated as 1, just as getNetType does after an update.
        return (delayNetType == 0 || delayNetType == 1) ? delayNetType : 1;
    }

    public ConfigImpl setDelayNetType(int delayNetType) {
        this.delayNetType = delayNetType;
        return this;
    }

    public String getSingleImdUrl() {
        // After an update an empty stored URL still falls back to urlProvider rather than to
        // mergedConfig; the other three URL getters follow the same order.
        if (lastUpdateTime > 0) {
            return !TextUtils.isEmpty(singleImdUrl) ? singleImdUrl : urlProvider.getSingleImdUrl("");
        } else if (mergedConfig != null && !TextUtils.isEmpty(mergedConfig.getSingleImdUrl())) {
            return mergedConfig.getSingleImdUrl();
        }
        return urlProvider.getSingleImdUrl("");
    }

    public ConfigImpl setSingleImdUrl(String singleImdUrl) {
        this.singleImdUrl = singleImdUrl;
        return this;
    }

    public String getSingleDelayUrl() {
        if (lastUpdateTime > 0) {
            return !TextUtils.isEmpty(singleDelayUrl) ? singleDelayUrl : urlProvider.getSingleDelayUrl("");
        } else if (mergedConfig != null && !TextUtils.isEmpty(mergedConfig.getSingleDelayUrl())) {
            return mergedConfig.getSingleDelayUrl();
        }
        return urlProvider.getSingleDelayUrl("");
    }

    public ConfigImpl setSingleDelayUrl(String singleDelayUrl) {
        this.singleDelayUrl = singleDelayUrl;
        return this;
    }

    public String getTraceImdUrl() {
        if (lastUpdateTime > 0) {
            return !TextUtils.isEmpty(traceImdUrl) ? traceImdUrl : urlProvider.getTraceImdUrl("");
        } else if (mergedConfig != null && !TextUtils.isEmpty(mergedConfig.getTraceImdUrl())) {
            return mergedConfig.getTraceImdUrl();
        }
        return urlProvider.getTraceImdUrl("");
    }

    ConfigImpl setTraceImdUrl(String traceImdUrl) {
        this.traceImdUrl = traceImdUrl;
        return this;
    }

    public String getTraceDelayUrl() {
        if (lastUpdateTime > 0) {
            return !TextUtils.isEmpty(traceDelayUrl) ? traceDelayUrl : urlProvider.getTraceDelayUrl("");
        } else if (mergedConfig != null && !TextUtils.isEmpty(mergedConfig.getTraceDelayUrl())) {
            return mergedConfig.getTraceDelayUrl();
        }
        return urlProvider.getTraceDelayUrl("");
    }

    ConfigImpl setTraceDelayUrl(String traceDelayUrl) {
        this.traceDelayUrl = traceDelayUrl;
        return this;
    }

    public String getReportUrl() {
        return urlProvider.getReportUrl(reportUrl);
    }

    public String getDebugUrl() {
        return urlProvider.getDebugUrl(debugUrl);
    }

    ConfigImpl setDebugUrl(String debugUrl) {
        this.debugUrl = debugUrl;
        return this;
    }


    public ConfigImpl setImmediateLimitCount(int immediateLimitCount){
        this.immediateLimitCount = immediateLimitCount;
        return this;
    }

    public ConfigImpl setImmediateLimitFlow(int immediateLimitFlow){
        // Converts megabytes to bytes, e.g. 5 becomes 5 * 1024 * 1024 = 5242880; zero or negative
        // input disables the limit with -1.
        this.immediateLimitFlow = immediateLimitFlow > 0 ? immediateLimitFlow * 1024 * 1024L : -1;
        return this;
    }

    public boolean isImmediateLimited(){
        return immediateLimitCount > 0 || immediateLimitFlow > 0;
    }

    /**
     * Each side counts only when its limit is positive, and reaching the limit counts as over,
     * e.g. limit 100 with count 100 returns true.
     */
    public boolean isImmediateOverLimit(int count, long flow){
        return (immediateLimitCount > 0 ? count >= immediateLimitCount : false)
                || (immediateLimitFlow > 0 ? flow >= immediateLimitFlow : false);
    }

    public ConfigImpl setDelayLimitCount(int delayLimitCount){
        this.delayLimitCount = delayLimitCount;
        return this;
    }
    public ConfigImpl setDelayLimitFlow(int delayLimitFlow){
        // Same megabyte-to-byte conversion and -1 for non-positive input as setImmediateLimitFlow.
        this.delayLimitFlow = delayLimitFlow > 0 ? delayLimitFlow * 1024 * 1024L : -1;
        return this;
    }

    public boolean isDelayLimited(){
        return delayLimitCount > 0 || delayLimitFlow > 0;
    }

    public boolean isDelayOverLimit(int delayCount, long delayFlow){
        return (delayLimitCount > 0 ? delayCount >= delayLimitCount : false)
                || (delayLimitFlow > 0 ? delayFlow >= delayLimitFlow : false);
    }


    // 配置刷新间隔（分钟），小于1小时时取默认值
    public long getRefreshInterval() {
        long refreshTime = this.refreshInterval;
        // Values under 60 minutes fall back to the default, e.g. 30 uses the default while 120
        // gives 7200000 ms.
        if (refreshTime < TimeUnit.HOURS.toMinutes(1)) {
            refreshTime = DefaultValues.REFRESH_INTERVAL;
        }

        return TimeUnit.MINUTES.toMillis(refreshTime);
    }

    ConfigImpl setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
        return this;
    }

    public long getPushRefreshInterval() {
        long pushTime = this.pushRefreshInterval;
        // Same 60-minute floor as getRefreshInterval, applied to the push interval.
        if (pushTime < TimeUnit.HOURS.toMinutes(1)) {
            pushTime = DefaultValues.PUSH_REFRESH_INTERVAL;
        }

        return TimeUnit.MINUTES.toMillis(pushTime);
    }

    ConfigImpl setPushRefreshInterval(int pushRefreshInterval) {
        this.pushRefreshInterval = pushRefreshInterval;
        return this;
    }

    public long getForceTime() {
        long forceTime = this.forceTime;
        // Same 60-minute floor; isForceTimeDue measures this against lastUpdateTime.
        if (forceTime < TimeUnit.HOURS.toMinutes(1)) {
            forceTime = DefaultValues.FORCE_TIME;
        }

        return TimeUnit.MINUTES.toMillis(forceTime);
    }

    ConfigImpl setForceTime(int forceTime) {
        this.forceTime = forceTime;
        return this;
    }

    public boolean isPushForbid(){
        return pushForbid;
    }

    ConfigImpl setPushForbid(boolean pushForbid) {
        this.pushForbid = pushForbid;
        return this;
    }

    public long getVid() {
        return vid;
    }

    public ConfigImpl setVid(long vid) {
        this.vid = vid;
        return this;
    }

    ConfigImpl setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
        return this;
    }

    public long getLastUpdateTime(){
        return lastUpdateTime;
    }

    public ConfigImpl setLastPushUpdateTime(long lastPushUpdateTime){
        this.lastPushUpdateTime = lastPushUpdateTime;
        return this;
    }

    public ConfigImpl setPersistent(boolean isPersistent) {
        // Stamps the current time so isPersistentExpired can measure age from it; false clears the
        // stamp to 0.
        this.persistentTime = isPersistent ? System.currentTimeMillis() : 0L;
        return this;
    }

    public boolean isPersistentExpired(boolean persistent) {
        // For true, returns true while a stamp exists and is younger than
        // DefaultValues.PERSISTENT_TIME, because isTimeExpired reports a zero stamp as expired;
        // for false, returns whether any stamp is set.
        return persistent ? !isTimeExpired(persistentTime, DefaultValues.PERSISTENT_TIME, "config of persistent") : persistentTime > 0;
    }

    public long getDataExpiration() {
        long dataTime = this.dataExpiration;
        // Three days is 259200000 ms; any smaller value, including 0, is replaced by the default.
        if (dataTime < TimeUnit.DAYS.toMillis(3)) {
            dataTime = DefaultValues.DATA_EXPIRATION;
        }

        return dataTime;
    }


    public ConfigImpl setDataExpiration(long expiration) {
        this.dataExpiration = expiration;
        return this;
    }

    public ConfigImpl setConfig2(Config oth) {
        // The first Config is kept as the merge target, so later calls go through its merge method
        // instead of replacing it.
        if (mergedConfig != null) {
            mergedConfig.merge(oth);
        } else {
            mergedConfig = oth;
        }
        if (AnalyticsLog.ENABLED) {
            AnalyticsLog.d(LOG_TAG, "setConfig() appId: " + appId + ", result: " + mergedConfig);
        }
        return this;
    }

    public boolean isRefreshDue() {
        // Never-updated state (lastUpdateTime 0) is always due, which makes the first run request
        // a config.
        return isTimeExpired(lastUpdateTime, getRefreshInterval(), "request api config of refresh");
    }

    public boolean isProviderDue() {
        return isTimeExpired(lastPushUpdateTime, getPushRefreshInterval(), "request contentProvider");
    }

    public boolean isForceTimeDue() {
        return isTimeExpired(lastUpdateTime, getForceTime(), "request api config of force time");
    }

    private boolean isTimeExpired(long updateTime, long targetTimeInterval, String tag){
        boolean expired = true;
        // A missing or non-positive timestamp counts as expired, so callers act instead of
        // waiting.
        if (updateTime <= 0){
            if (AnalyticsLog.ENABLED) {
                AnalyticsLog.d(LOG_TAG, "compareTime: " + tag + " compare time, update time <= 0!!!");
            }
            return expired;
        }

        long currentTime = System.currentTimeMillis();
        // The absolute difference means a clock moved backwards still counts as elapsed distance
        // rather than as a negative age.
        long timeInterval = Math.abs(currentTime - updateTime);

        if (AnalyticsLog.ENABLED) {
            String lastTime = TimeFormat.format(updateTime);
            String now = TimeFormat.format(currentTime);
            AnalyticsLog.i(LOG_TAG, "compare time of " + tag + ", difference: " + timeInterval / 1000 + "s, last time: " + lastTime + ", current: " + now);
        }
        // E.g. updated 3600000 ms ago against a 7200000 ms interval is not expired; the boundary
        // itself, difference equal to the interval, counts as expired.
        if (timeInterval < targetTimeInterval) {
            expired = false;
        }

        return expired;
    }

    ConfigImpl setEventConfigs(String eventConfig) {
        this.eventConfigs = eventConfig;
        // Unlike the constructor's parse, this one logs each parsed entry.
        this.eventConfigMap = parseEventConfigs(eventConfigs, true);
        return this;
    }

    private Map<String, EventConfig> parseEventConfigs(String eventConfigs, boolean needLog){
        Map<String, EventConfig> configMap = new HashMap<>();
        if (!TextUtils.isEmpty(eventConfigs)) {
            try {
                JSONArray eventConfigsJsonArray = new JSONArray(eventConfigs);
                int length = eventConfigsJsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = eventConfigsJsonArray.optJSONObject(i);
                    EventConfig config = new EventConfig.EventConfigBuilder()
                            .setId(JsonUtils.getString(object, "id", ""))
                            .setNetType(JsonUtils.getInt(object, "net", -1))
                            .setUpSize(JsonUtils.getInt(object, "up", -1))
                            .setForbid(JsonUtils.getBoolean(object, "forbid", false))
                            .setFlow(JsonUtils.getBoolean(object, "fl", false))
                            .build();
                    // A later entry with the same id overwrites an earlier one.
                    configMap.put(config.getId(), config);
                    if (AnalyticsLog.ENABLED && needLog){
                        AnalyticsLog.i(LOG_TAG, "getConfigOfEvent: " + config.toString());
                    }
                }
            } catch (JSONException e) {
                if (AnalyticsLog.ENABLED) {
                    AnalyticsLog.e(LOG_TAG, "parseEventConfig()", e);
                }
            }
        }
        return configMap;
    }

    public ConfigImpl setParamForbid(String paramForbid){
        this.paramForbid = paramForbid;
        paramForbidList = parseParamForbid(paramForbid);
        return this;
    }

    ConfigImpl setSpl(int spl) {
        this.spl = spl;
        // Recomputes the flag immediately so isSplEnabled reflects the new value without another
        // call.
        splEnabled = SplUtils.isSplAllowed(spl, ParamsManager.getInstance(context).getAvailableId());
        return this;
    }

    private List<String> parseParamForbid(String paramForbid){
        if (TextUtils.isEmpty(paramForbid)) {
            // Covers both null and empty input, so isIdentifierAllowed never finds a key here.
            return Collections.EMPTY_LIST;
        } else {
            String paramList = paramForbid.trim();
            // Only the whole string is trimmed, not each entry, so "imei, e" yields "imei" and "
            // e", and " e" does not match the key "e"; the list returned by Arrays.asList has a
            // fixed size.
            String[] split = paramList.split(",");
            return Arrays.asList(split);
        }
    }

    public boolean addEventConfig2(Event event){
        // Looks up by exact event id; events with no entry are left unchanged and the method
        // returns false.
        EventConfig config = eventConfigMap.get(event.getEventId());
        if (config != null) {
            EventUtils.applyEventConfig(event, config);
            if (AnalyticsLog.ENABLED) {
                AnalyticsLog.i(LOG_TAG, "addEventConfig() eventId: " + event.getEventId() + ", config: " + config);
            }
            return true;
        }

        return false;
    }

    public ConfigImpl appendReportParams(ParamsWriter pw) {
        if (pw != null) {
            // Reports raw values that the getters would replace, using the same bounds as those
            // getters, so out-of-range settings become visible in the report params.
            if (dataExpiration < TimeUnit.DAYS.toMillis(3)) {
                pw.put(3, "data_expiration", String.valueOf(dataExpiration));
            }

            if (delay <= 0) {
                pw.put(3, "delay", String.valueOf(delay));
            }

            if (upSize <= 0 || upSize > 100) {
                pw.put(3, "upSize", String.valueOf(upSize));
            }

            if (maxSize < 1000 || maxSize > 10000) {
                pw.put(3, "maxSize", String.valueOf(maxSize));
            }

            if (netType != 0 && netType != 1) {
                pw.put(3,"netType", String.valueOf(netType));
            }

            if (delayNetType != 0 && delayNetType != 1) {
                pw.put(3,"delayNetType", String.valueOf(delayNetType));
            }
        }

        return this;
    }

    public boolean isNetTypeAllowed(int netType) {
        // An argument of -1 or below, such as the default that parseEventConfigs gives a missing
        // "net", always returns true.
        if (netType <= -1) {
            return true;
        }

        if (netType != 1) {
            // For any other argument except 1, returns true when either delayNetType or
            // this.netType is 1; an argument of 1 returns false.
            return delayNetType == 1 || this.netType == 1;
        } else {
            return false;
        }
    }

    public boolean isWifiAllowed(int netType) {
        if (netType <= -1) {
            return true;
        }

        if (netType != 1) {
            // Same shape as isNetTypeAllowed but looks only at this.netType, ignoring
            // delayNetType.
            return this.netType == 1;
        } else {
            return false;
        }
    }

    public boolean isAppOverseas() {
        return config != null ? config.isAppOverseas() : false;
    }

    public boolean isReportBlocked() {
        boolean blocked = false;

        // Without a Config nothing blocks. The checks run in order: reporting off, screen off,
        // power-save mode, then battery at or below the threshold, each unless the Config allows
        // that state.
        if (config != null) {
            if (!config.isReportEnable()) {
                blocked = true;
            } else if (!(config.isReportEnableWhenScreenOff() || DeviceState.isScreenOn())) {
                blocked = true;
            } else if (!(config.isReportEnableWhenSavePower() || !DeviceState.isPowerSaveMode(context))) {
                blocked = true;
            } else if (!(config.isReportEnableWhenLowPower() || DeviceState.getBatteryLevel() > config.getLowPowerThreshold())) {
                blocked = true;
            }
        }

        return blocked;
    }

    public int getIdentifiers() {
        int availableIdentifiers = 0;
        // Returns 0 when no Config has been merged yet, whatever the SDK level or forbid list.
        if (mergedConfig != null) {

            if (isOverseas()) {
                availableIdentifiers = mergedConfig.getOverseaIdentifiers();
                // Overseas, bits 0x10, 0x20, 0x08 and 0x40 are always cleared from the oversea
                // mask.
                int overseaIdentifiers = ~0x10 & ~0x20 & ~8 & ~0x40;
                availableIdentifiers &= overseaIdentifiers; //过滤非海外支持的id
            } else {
                availableIdentifiers = mergedConfig.getIdentifiers();
                // Domestically, bits 0x80 and 0x100 are always cleared.
                int domesticIdentifiers = ~0x80 & ~0x100;
                availableIdentifiers &= domesticIdentifiers; //过滤掉非国内支持的id
            }

            // 如果平台版本号小于29，需做兼容处理，无论用户配置如何都默认采集imei/e两个id
            if (Build.VERSION.SDK_INT < 29) {
                // Runs after the region filter, so bits 1 and 2 are on below API 29 whatever the
                // Config says, but the forbid checks below can still clear them.
                availableIdentifiers |= 1;
                availableIdentifiers |= 2;
            }

            // 若当前id被param-forbid配置禁止，则不采集该id
            if (isIdentifierAllowed(availableIdentifiers, "imei")) {
                availableIdentifiers &= ~1;
            }
            if (isIdentifierAllowed(availableIdentifiers, "e")) {
                availableIdentifiers &= ~2;
            }
            if (isIdentifierAllowed(availableIdentifiers, "gaid")) {
                availableIdentifiers &= ~0x80;
            }
            if (isIdentifierAllowed(availableIdentifiers, "guid")) {
                availableIdentifiers &= ~0x100;
            }
            if (isIdentifierAllowed(availableIdentifiers, "vaid")) {
                availableIdentifiers &= ~0x20;
            }
            if (isIdentifierAllowed(availableIdentifiers, "oaid")) {
                availableIdentifiers &= ~0x10;
            }
            if (isIdentifierAllowed(availableIdentifiers, "aaid")) {
                availableIdentifiers &= ~8;
            }
            if (isIdentifierAllowed(availableIdentifiers, "udid")) {
                availableIdentifiers &= ~0x40;
            }
        }
        return availableIdentifiers;
    }

    private boolean isIdentifierAllowed(int identifiers, String key){
        // The flag value comes from the ParamsExt map, while the bit cleared by getIdentifiers is
        // fixed in that method, so the two must agree for a forbid to take effect.
        int sectionFlags = params.getIdentifierFlags().get(key);
        int result = identifiers & sectionFlags;

        if (result != 0){ // 当前已开启该id，判断param-forbid配置是否禁止该id
            // E.g. a mask holding the key's flag and a forbid list of ["imei"] returns true for
            // "imei", so getIdentifiers clears bit 1.
            return paramForbidList == null ? false : paramForbidList.contains(key);
        }
        return true; // 未开启该id，清除其标志位无影响
    }

    public boolean isOverseas(){
        // The device-level flag wins; otherwise the app's Config decides, and a null Config means
        // domestic.
        boolean overseas = DeviceInfoUtil.IS_OVERSEAS;
        if (!overseas){
            return config != null ? config.isAppOverseas() : false;
        }
        return overseas;
    }

    public boolean isSplEnabled(){
        return splEnabled;
    }

    public boolean isIdTransformEnabled() {
        // Off until some Config has been merged through setConfig2.
        return mergedConfig == null ? false : mergedConfig.getIdTransformEnable();
    }
}
