/*
 * Resolves and serves the collector endpoint URLs, and keeps an in-memory, per-module view of
 * remote configuration with request throttling. URLs are built once when the class loads, from a
 * domestic or regional domain set. initConfig loads a stored configuration or starts a server
 * sync. syncConfigFromServer only issues a fetch when both the failure-based retry gap and the
 * refresh interval (or a version change) allow it. ConfigRequest reports results back through
 * resetConfig and increaseFailureCount. These update the shared maps of configs, update times,
 * request times and failure counts that the later throttling decisions read.
 */
package com.vivo.vcodeimpl.config;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.dispatch.ConfigDispatcher;
import com.vivo.vcodeimpl.config.store.ConfigStore;
import com.vivo.vcodeimpl.core.ModuleStore;
import com.vivo.vcodeimpl.debug.DebugLog;
import com.vivo.vcodeimpl.defaults.ConfigDefaults;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.util.MapHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 配置管理
 */
public class ConfigManager2 {

    private static final String logTag = RuleUtil.genTag("ConfigManager");

    //失败重试间隔分钟
    private static final int[] retryIntervals = {3, 5, 10, 30, 60, 2 * 60, 4 * 60, 6 * 60};

    private static String traceDelayUrl;
    private static String traceImdUrl;
    private static String singleDelayUrl;
    private static String singleImdUrl;
    private static String configUrl;
    private static String uploadUrl;

    /**
     * Holds an entry for every module ever passed to getModuleConfig, because that method caches a
     * default config when none is present.
     */
    private Map<String, ModuleConfig> moduleConfigs = new ConcurrentHashMap<>(); //模块配置
    /**
     * In-memory cache of persisted update times; a value of 0 means the module has never been
     * successfully configured, which initConfig and hasUpdated rely on.
     */
    private Map<String, Long> lastUpdateTimes = new ConcurrentHashMap<>(); //最近更新时间
    private Map<String, Long> lastRequestTimes = new ConcurrentHashMap<>(); //最近请求时间
    private Map<String, Integer> failureCounts = new ConcurrentHashMap<>(); //请求失败次数

    private long lastMemoryCheck = 0; //最近内存检查时间
    private boolean memoryAvailable = true;

    /**
     * Shared buffer that collects one sync attempt's log lines; helpers append to it while it is
     * non-null and log directly once syncConfigFromServer has set it to null.
     */
    private StringBuilder logBuilder = new StringBuilder();

    static {
        // Runs at class load, so every URL getter below returns a value built before any instance
        // exists.
        initUrls();
    }

    /**
     * 匹配域名
     */
    static void initUrls() {
        // 默认国内域名
        String traceDelayDomain = "od.collector.example";
        String traceImdDomain = "or.collector.example";
        String singleDelayDomain = "od.collector.example";
        String singleImdDomain = "or.collector.example";
        String configDomain = "api.collector.example";
        // Only the overseas branch looks at the country code; the domestic defaults above are
        // otherwise used unchanged.
        if (SystemUtil.isOversea()) {
            String countryCode = SystemUtil.getCountryCode(TrackerConfigImpl.getInstance().getContext());
            switch (countryCode) {
                case "IN":
                    traceDelayDomain = "in-od.collector-global.example";
                    traceImdDomain = "in-or.collector-global.example";
                    singleDelayDomain = "in-od.collector-global.example";
                    singleImdDomain = "in-or.collector-global.example";
                    configDomain = "in-api.collector-global.example";
                    break;
                case "RU":
                    traceDelayDomain = "ru-od.collector-global.example";
                    traceImdDomain = "ru-or.collector-global.example";
                    singleDelayDomain = "ru-od.collector-global.example";
                    singleImdDomain = "ru-or.collector-global.example";
                    configDomain = "ru-api.collector-global.example";
                    break;
                case "MA":
                    traceDelayDomain = "de-od.collector-global.example";
                    traceImdDomain = "de-or.collector-global.example";
                    singleDelayDomain = "de-od.collector-global.example";
                    singleImdDomain = "de-or.collector-global.example";
                    configDomain = "de-api.collector-global.example";
                    break;
                case "KZ":
                    traceDelayDomain = "kz-od.collector-global.example";
                    traceImdDomain = "kz-or.collector-global.example";
                    singleDelayDomain = "kz-od.collector-global.example";
                    singleImdDomain = "kz-or.collector-global.example";
                    configDomain = "kz-api.collector-global.example";
                    break;
                case "UK":
                    traceDelayDomain = "uk-od.collector-global.example";
                    traceImdDomain = "uk-or.collector-global.example";
                    singleDelayDomain = "uk-od.collector-global.example";
                    singleImdDomain = "uk-or.collector-global.example";
                    configDomain = "uk-api.collector-global.example";
                    break;
                case "CL":
                    traceDelayDomain = "cl-od.collector-global.example";
                    traceImdDomain = "cl-or.collector-global.example";
                    singleDelayDomain = "cl-od.collector-global.example";
                    singleImdDomain = "cl-or.collector-global.example";
                    configDomain = "cl-api.collector-global.example";
                    break;
                case "TR":
                    traceDelayDomain = "tr-od.collector-global.example";
                    traceImdDomain = "tr-or.collector-global.example";
                    singleDelayDomain = "tr-od.collector-global.example";
                    singleImdDomain = "tr-or.collector-global.example";
                    configDomain = "tr-api.collector-global.example";
                    break;
                case "CO":
                    traceDelayDomain = "co-od.collector-global.example";
                    traceImdDomain = "co-or.collector-global.example";
                    singleDelayDomain = "co-od.collector-global.example";
                    singleImdDomain = "co-or.collector-global.example";
                    configDomain = "co-api.collector-global.example";
                    break;
                case "AU":
                    traceDelayDomain = "au-od.collector-global.example";
                    traceImdDomain = "au-or.collector-global.example";
                    singleDelayDomain = "au-od.collector-global.example";
                    singleImdDomain = "au-or.collector-global.example";
                    configDomain = "au-api.collector-global.example";
                    break;
                // All codes in this fall-through group share one domain set, and any code not
                // listed anywhere in the switch takes the default branch.
                case "LT":
                case "LV":
                case "IE":
                case "IT":
                case "AT":
                case "DE":
                case "HU":
                case "SK":
                case "SI":
                case "GR":
                case "FR":
                case "HR":
                case "CY":
                case "BG":
                case "MT":
                case "PT":
                case "NL":
                case "BE":
                case "LU":
                case "DK":
                case "SE":
                case "ES":
                case "PL":
                case "FI":
                case "CZ":
                case "EE":
                case "RO":
                case "IS":
                case "AD":
                case "LI":
                case "NO":
                case "CH":
                case "AL":
                case "BA":
                case "MK":
                case "MC":
                case "ME":
                case "RS":
                case "EEA":
                    traceDelayDomain = "eu-od.collector-global.example";
                    traceImdDomain = "eu-or.collector-global.example";
                    singleDelayDomain = "eu-od.collector-global.example";
                    singleImdDomain = "eu-or.collector-global.example";
                    configDomain = "eu-api.collector-global.example";
                    break;
                default:
                    traceDelayDomain = "asia-od.collector-global.example";
                    traceImdDomain = "asia-or.collector-global.example";
                    singleDelayDomain = "asia-od.collector-global.example";
                    singleImdDomain = "asia-or.collector-global.example";
                    configDomain = "asia-api.collector-global.example";
                    break;
            }
            // Each regional domain is passed to RemoteParams together with its key, and whatever
            // comes back replaces the regional choice; the domestic path never performs this
            // lookup.
            traceDelayDomain = RemoteParams.getInstance().getParam("com.vivo.vcode_trace_delay_key", traceDelayDomain, "com.vivo.vcodeimpl");
            traceImdDomain = RemoteParams.getInstance().getParam("com.vivo.vcode_trace_imd_key", traceImdDomain, "com.vivo.vcodeimpl");
            singleDelayDomain = RemoteParams.getInstance().getParam("com.vivo.vcode_single_delay_key", singleDelayDomain, "com.vivo.vcodeimpl");
            singleImdDomain = RemoteParams.getInstance().getParam("com.vivo.vcode_single_imd_key", singleImdDomain, "com.vivo.vcodeimpl");
            configDomain = RemoteParams.getInstance().getParam("com.vivo.vcode_config_key", configDomain, "com.vivo.vcodeimpl");
        }

        // The config and upload URLs both derive from configDomain; only the four report URLs use
        // the event domains.
        traceDelayUrl = StringUtil.concat("https://", traceDelayDomain, "/api/v1/data/reportpd");
        traceImdUrl = StringUtil.concat("https://", traceImdDomain, "/api/v1/data/reportpr");
        singleDelayUrl = StringUtil.concat("https://", singleDelayDomain, "/api/v1/data/reportod");
        singleImdUrl = StringUtil.concat("https://", singleImdDomain, "/api/v1/data/reportor");
        configUrl = StringUtil.concat("https://", configDomain, "/api/v1/rule/get.do");
        uploadUrl = StringUtil.concat("https://", configDomain, "/api/v1/file/upload");
    }

    private static class SingletonHolder {
        /**
         * Built on the first getInstance call, relying on the JVM's thread-safe class
         * initialisation.
         */
        private static final ConfigManager2 INSTANCE = new ConfigManager2();
    }

    public static ConfigManager2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 服务端上报 Trace 事件地址
     */
    public static String getTraceDelayUrl() {
        return traceDelayUrl;
    }

    /**
     * 服务端上报 Trace 事件地址
     */
    public static String getTraceImdUrl() {
        return traceImdUrl;
    }

    /**
     * 服务端上报 Single 事件地址
     */
    public static String getSingleDelayUrl() {
        return singleDelayUrl;
    }

    /**
     * 服务端上报 Single 事件地址
     */
    public static String getSingleImdUrl() {
        return singleImdUrl;
    }

    /**
     * 日志服务端动态配置地址
     */
    public static String getConfigUrl() {
        return configUrl;
    }

    /**
     * 日志上传地址
     */
    public static String getUploadUrl() {
        return uploadUrl;
    }

    private ConfigManager2() {

    }

    private int getFailureCount(String moduleId) {
        return MapHelper.getOrDefault(failureCounts, moduleId, 0);
    }

    /**
     * 获取重试间隔具体值
     *
     * @return 重试间隔，毫秒
     */
    private long getRetryInterval(int count) {
        int index = -1;
        long retryTimes;
        try {
            // Counts past the end reuse the last slot. For example, count 2 gives 10 × 60 × 1000 =
            // 600,000 ms, and count 20 gives 360 minutes = 21,600,000 ms.
            index = count < retryIntervals.length ? count : retryIntervals.length - 1;
            retryTimes = retryIntervals[index] * 60 * 1000L;
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtil.e(logTag, "index is " + index, e);
            retryTimes = retryIntervals[retryIntervals.length - 1] * 60 * 1000L;
        }
        if (logBuilder != null) {
            logBuilder.append("retryTimes is ").append(retryTimes).append("; ");
        } else {
            LogUtil.i(logTag, "retryTimes is " + retryTimes);
        }
        return retryTimes;
    }

    /**
     * 初始化模块 config 配置
     */
    public void initConfig(ModuleInfo info) {
            /*
               被 ModuleStore 录入，这里加载本地配置，并更新内存中的模块配置
               对于单配置模块直接加载更新
               对于多配置模块需要读取配置列表并逐个加载配置
               若本地配置中读不出上述类型，则请求远程配置触发模块初始化
               此外需要遍历所有的模块配置，将其加入ModuleStore
            */
        if (moduleConfigs.containsKey(info.getModuleId())) {
            // Skips modules that are already in memory, including ones that received a default
            // config through getModuleConfig.
            return;
        }
        String moduleId = info.getModuleId();
        long lastTime = getLastUpdateTime(moduleId);
        LogUtil.d(logTag, "initConfig:  updateTime= " + lastTime);
        // Reasons 2, 3 and 4 tell apart the three triggers: never updated, empty stored list for a
        // multi-config module, and no stored single config.
        if (lastTime == 0) { //首次
            syncConfigFromServer(info, 2);
        } else {
            if (ModuleStore.isMultiConfigModule(moduleId)) {
                List<ModuleConfig> configs = ConfigStore.loadConfigList(moduleId);
                if (configs == null || configs.size() == 0) {
                    syncConfigFromServer(info, 3);
                } else {
                    for (ModuleConfig config : configs) {
                        if (config != null) {  //防空，还是需要
                            // Each stored sub-config is registered as its own module, borrowing
                            // the parent's version and package data, before updateConfig runs;
                            // updateConfig ignores modules that are not registered.
                            ModuleStore.addModule(new ModuleInfo(config.getModuleId(), info.getVersionCode(),
                                    info.getVersionName(), info.getPkgName(), info.getType()));
                            updateConfig(config, true);
                        }
                    }
                }
            } else {
                ModuleConfig config = ConfigStore.loadConfig(moduleId);
                if (config == null) {
                    syncConfigFromServer(info, 4);
                } else {
                    updateConfig(config, true);
                }
            }
        }
    }

    /**
     * 更新模块配置
     */
    void updateConfig(@NonNull ModuleConfig config, boolean enableCache) {
        // Unregistered and multi-config module ids are dropped here, so they never reach
        // moduleConfigs or the dispatcher.
        ModuleInfo info = ModuleStore.getModuleInfo(config.getModuleId());
        if (info == null) {
            return;
        }
        if (ModuleStore.isMultiConfigModule(config.getModuleId())) {
            return;
        }
        LogUtil.i(logTag, "updateConfig " + config.getModuleId());
        int type = ModuleStore.getModuleType(config.getModuleId());
        moduleConfigs.put(config.getModuleId(), config);
        // Only modules of type 1, 2 or 3, or whose registered info has type 2, are pushed to the
        // dispatcher. enableCache is true when loading from local storage and false for server
        // results passed in by resetConfig.
        if (type == 3
                || type == 2
                || type == 1
                || info.getType() == 2) {
            ConfigDispatcher.getInstance().dispatchConfig(config, enableCache);
        }
    }

    public ModuleConfig getModuleConfig(String moduleId) {
        ModuleInfo info = ModuleStore.getModuleInfo(moduleId);
        if (info == null) {
            return null;
        }
        // Returns null only for unregistered modules; otherwise a default config is created and
        // cached, so later lookups see the same instance.
        ModuleConfig config = moduleConfigs.get(moduleId);
        if (config == null) {
            config = new ModuleConfig(moduleId);
            config.setVersionCode(info.getVersionCode());
            config.setDetail(ModuleDetailFactory.createDefault(moduleId));
            moduleConfigs.put(moduleId, config);
        }
        return config;
    }

    /**
     * 模块类型为 0 或 4 时返回 null，否则返回同类型模块的配置
     */
    public List<ModuleConfig> getConfigsByType(String moduleId) {
        // Returns null when nothing is loaded or the module's type is 0 or 4. Otherwise the result
        // may be an empty list, and it includes the module's own config if one is present.
        if (moduleConfigs.size() == 0) {
            return null;
        }
        int type = ModuleStore.getModuleType(moduleId);
        if (type == 4 || type == 0) {
            return null;
        }
        List<ModuleConfig> list = new ArrayList<>();
        for (String id : moduleConfigs.keySet()) {
            if (id == null || type != ModuleStore.getModuleType(id)) {
                continue;
            }
            list.add(moduleConfigs.get(id));
        }
        return list;
    }

    /**
     * 查询所有模块的配置
     */
    public List<ModuleConfig> getAllConfigs() {
        // Returns a snapshot, so later changes to moduleConfigs are not visible to the caller.
        return Collections.unmodifiableList(new ArrayList<>(moduleConfigs.values()));
    }

    /**
     * 查询指定模块的特定事件的配置
     */
    public ModuleConfig.EventConfig getEventConfig(String moduleId, String eventId) {
        ModuleConfig moduleConfig = getModuleConfig(moduleId);
        if (moduleConfig != null) {
            return moduleConfig.getEventConfig(eventId);
        }
        return null;
    }

    /**
     * 同步配置
     *
     * @param info   模块信息
     * @param reason 同步原因
     */
    public synchronized void syncConfigFromServer(ModuleInfo info, int reason) {
        // Starts a fresh log buffer for this attempt, replacing any left over from an earlier
        // call.
        logBuilder = new StringBuilder(info.getModuleId() + ": ");
        if (info == null || !RuleUtil.isLegalModuleId(info.getModuleId())) {
            logBuilder.append("moduleId is not legal").append("; ");
            DebugLog.d(logTag, logBuilder.toString());
            return;
        }

        // 请求配置前对模块做筛选
        if (!ConfigModuleFilter.shouldRequestConfig(info.getModuleId())) {
            return;
        }
        String moduleId = info.getModuleId();
        long nowTime = System.currentTimeMillis();
        // A module with no recorded request counts as last requested at time 0, so its first
        // attempt always passes the retry gap.
        long lastTime = lastRequestTimes.get(moduleId) == null ? 0 : lastRequestTimes.get(moduleId);
        long spiltTime = Math.abs(nowTime - lastTime);
        int count = getFailureCount(moduleId);
        // The retry gap is read from the failure count: with no failures, index 0 still imposes a
        // 3-minute gap between requests.
        long retryTime = getRetryInterval(count);
        // Math.abs makes a clock moved backwards still count as elapsed time.
        if (spiltTime > retryTime) {
            logBuilder.append("syncConfigFromServer; ");
            long updateTime = getLastUpdateTime(moduleId);
            // Because getModuleConfig caches a default, this branch is taken for any registered
            // module, even one never fetched.
            ModuleConfig config = getInstance().getModuleConfig(moduleId);
            if (config != null) {
                long pTime = Math.abs(nowTime - updateTime);
                long configInterval = getConfigInterval(moduleId);
                logBuilder.append("configInterval: " + configInterval + "; ");
                // A fetch needs either a version mismatch or a stale config. A module never
                // updated has updateTime 0, so pTime equals the current time and always exceeds
                // the interval.
                if (!TextUtils.equals(info.getVersionCode(), config.getVersion())
                        || pTime > configInterval) {
                    if (!TextUtils.equals(info.getVersionCode(), config.getVersion())) {
                        // Reason offsets combine: a version change adds 100 and staleness adds
                        // 200, so reason 2 with both conditions becomes 302.
                        reason = reason + 100;
                    }
                    if (pTime > configInterval) {
                        reason = reason + 200;
                    }
                    // 上报配置原因
                    QualityManager.getInstance().onConfigReason(moduleId, reason);
                    logBuilder.append("reason:" + reason + "; ");
                    syncFromServer(info);
                    DebugLog.i(logTag, logBuilder.toString());
                    // The buffer is cleared only after a request is issued; on the skip paths it
                    // stays set, so later helper calls keep appending to it instead of logging.
                    logBuilder = null;
                } else {
                    logBuilder.append("versioncode is ").append(info.getVersionCode())
                            .append(" modulever is ").append(config.getVersion())
                            .append(" configInterval is ").append(configInterval)
                            .append("s pTime is").append(pTime).append("; ");
                    DebugLog.d(logTag, logBuilder.toString());
                }
            } else {
                logBuilder.append("module config id null! do not request!").append("; ");
                DebugLog.d(logTag, logBuilder.toString());
            }
        } else {
            logBuilder.append("spilt time is").append(spiltTime).append(" and retry time is")
                    .append(retryTime).append("; ");
            DebugLog.d(logTag, logBuilder.toString());
        }
    }

    /**
     * 获取配置周期
     *
     * @return 配置时间间隔，毫秒
     */
    private long getConfigInterval(String moduleId) {
        ModuleConfig config = moduleConfigs.get(moduleId);
        // 配置时间间隔在原本的基础上增加0-59分钟的随机值
        long time = new Random().nextInt(60) * 60 * 1000L;
        if (config != null) {
            // The detail interval is in hours. For example, 24 hours with an offset of 15 gives
            // 86,400,000 + 900,000 = 87,300,000 ms.
            return config.getDetail().getInterval() * 60 * 60 * 1000L + time;
        }
        return ConfigDefaults.defaultIntervalHours * 60 * 60 * 1000L + time;
    }

    /**
     * 从服务端拉取最新配置
     */
    private void syncFromServer(ModuleInfo info) {
        long time = System.currentTimeMillis();
        if (logBuilder != null) {
            logBuilder.append("sync from server !!!!")
                    .append(info.getModuleId())
                    .append(" time = ")
                    .append(time)
                    .append("; ");
        }
        // The request time is recorded before the fetch starts, so the retry gap counts from the
        // attempt whatever its outcome.
        lastRequestTimes.put(info.getModuleId(), time);
        ConfigRequest.fetchConfig(info);
    }

    /**
     * 获取最近一次配置更新时间
     */
    private long getLastUpdateTime(String moduleId) {
        long ret;
        if (lastUpdateTimes.containsKey(moduleId)) {
            ret = lastUpdateTimes.get(moduleId);
        } else {
            // Stored update times are read once per module and then served from memory;
            // refreshUpdateTime keeps the memory copy current.
            ret = ConfigStore.loadUpdateTime(moduleId);
            lastUpdateTimes.put(moduleId, ret);
        }
        if (logBuilder != null) {
            logBuilder.append(" lastTime is ").append(ret).append("; ");
        } else {
            DebugLog.d(logTag, moduleId + "lastTime is " + ret);
        }
        return ret;
    }

    void refreshUpdateTime(String moduleId) {
        long time = System.currentTimeMillis();
        LogUtil.i(logTag, "refreshTime is " + time);
        // Memory and storage are both updated so that getLastUpdateTime and later sessions see the
        // new refresh.
        lastUpdateTimes.put(moduleId, time);
        ConfigStore.saveUpdateTime(moduleId);
    }

    public boolean isMemoryAvailable() {
        long curMillis = System.currentTimeMillis();
        // The result is cached, and memory is re-checked at most once an hour.
        boolean needCheck = Math.abs(curMillis - lastMemoryCheck) > 60 * 60 * 1000L;
        if (needCheck) {
            long availableMemory = SystemUtil.getAvailableMemorySize();
            // A reading of 0 reports available without recording the check time, so the next call
            // queries again instead of caching.
            if (availableMemory == 0) {
                return true;
            }
            lastMemoryCheck = curMillis;
            // The threshold is 104,857,600, in the units returned by
            // SystemUtil.getAvailableMemorySize.
            final long minAvailMemory = 100 * 1024 * 1024;
            memoryAvailable = availableMemory > minAvailMemory;
        }
        return memoryAvailable;
    }

    /**
     * 配置更新成功，重置失败次数、更新时间，更新内存及本地缓存
     *
     * @param moduleId 模块id
     * @param config   更新的配置，为空只更新时间
     */
    void resetConfig(@NonNull String moduleId, @Nullable ModuleConfig config) {
        // Resetting to 0 brings the next retry gap back to the first interval of 3 minutes.
        failureCounts.put(moduleId, 0);
        // The update time is refreshed even for an empty response, which pushes the next
        // staleness-triggered fetch a full interval away.
        refreshUpdateTime(moduleId);
        if (config != null) {
            updateConfig(config, false);
            ConfigStore.saveConfig(moduleId, config);
        }
    }

    void increaseFailureCount(String moduleId) {
        // There is no upper bound here; getRetryInterval clamps large counts to its last entry.
        failureCounts.put(moduleId, MapHelper.getOrDefault(failureCounts, moduleId, 0) + 1);
    }

    public boolean hasUpdated(String moduleId) {
        return getLastUpdateTime(moduleId) > 0;
    }

    /**
     * 获取所有上报模块包名
     *
     * @return 模块包名列表
     */
    List<String> getPkgNames() {
        // Returns null rather than an empty list when no configs exist or none has a package name;
        // duplicate names are kept.
        if (moduleConfigs.size() == 0) {
            return null;
        }
        List<String> ret = new ArrayList<>(moduleConfigs.size());
        String pkgName;
        for (String id : moduleConfigs.keySet()) {
            ModuleConfig config = moduleConfigs.get(id);
            if (config == null) {
                continue;
            }
            pkgName = config.getDetail().getPkgName();
            if (!TextUtils.isEmpty(pkgName)) {
                ret.add(pkgName);
            }
        }
        if (ret.size() == 0) {
            return null;
        }
        return ret;
    }
}
