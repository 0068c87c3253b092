/*
 * Gathers device identifiers for analytics and keeps the last known values in IdentifierCache, a
 * BaseConfig. The constructor picks a DeviceIdentifier source through IdentifierFactory, based on
 * the overseas setting. updateConfig rebuilds the source and the cache when that setting flips.
 * loadIdentifiers resolves the region, refreshes the advertising ID through GaidFetcher, copies
 * each non-empty identifier from the source into the cache, and commits if anything was obtained.
 * The plain getters only read the cache, so they return empty strings until a load has stored
 * values.
 */
package com.vivo.analytics.core.params.identifier;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.analytics.config.Config;
import com.vivo.analytics.config.Identifier;
import com.vivo.analytics.core.log.AnalyticsLog;
import com.vivo.analytics.core.settings.ConfigApi;
import com.vivo.analytics.core.storage.BaseConfig;
import com.vivo.analytics.core.task.CachedTask;
import com.vivo.analytics.core.util.AppVersionUtil;
import com.vivo.analytics.core.util.ConfigListener;
import com.vivo.analytics.core.util.DeviceIdUtil;
import com.vivo.analytics.core.util.DeviceInfoUtil;

import java.util.concurrent.TimeUnit;

public final class IdentifiersImpl implements Identifier, ConfigApi, DeviceIdentifier {
    private static final String TAG = "IdentifiersImpl";
    private final Context context;
    /**
     * Read once in the constructor. When false, getGaid and isGaidLimited skip fetching and return
     * only the cached values.
     */
    private boolean enabled;
    private IdentifierCache cache;
    private ConfigListener config;
    private DeviceIdentifier identifier;
    private GaidFetcher gaidFetcher;
    private boolean overseas;
    /**
     * Stays UNKNOWN_REGION until loadIdentifiers reads it, and the region checks compare against
     * that marker.
     */
    private String region = DeviceIdUtil.UNKNOWN_REGION;
    /**
     * Also used by GaidFetcher as the timeout for each advertising ID fetch.
     */
    private final int timeoutSeconds;

    public IdentifiersImpl(Context context, Config config, ConfigListener localConfig, int timeoutSeconds) {
        this.context = context;
        this.overseas = config != null && config.isAppOverseas();
        this.enabled = AppVersionUtil.isEnabled(context);
        this.timeoutSeconds = timeoutSeconds;
        this.gaidFetcher = new GaidFetcher();
        this.config = localConfig;
        // Must run last, because it reads this.config, which is assigned just above.
        initIdentifiers(context, timeoutSeconds, this.overseas);
    }

    private void initIdentifiers(Context context, int timeoutSeconds, boolean overseas) {
        this.cache = new IdentifierCache(context, this.config);
        this.identifier = IdentifierFactory.createIdentifier(context, timeoutSeconds, overseas);
        this.identifier.init(context);
    }

    /**
     * Only a change in the overseas flag rebuilds the cache and the source. A null config counts
     * as not overseas.
     */
    @Override
    public void updateConfig(Context context, Config config) {
        boolean oversea = config != null && config.isAppOverseas();
        if (this.overseas != oversea) {
            this.overseas = oversea;
            initIdentifiers(context, this.timeoutSeconds, this.overseas);
        }
    }

    @Override
    public boolean init(Context context) {
        return true;
    }

    public boolean isRegionResolved() {
        return !DeviceIdUtil.UNKNOWN_REGION.equals(this.region);
    }

    /**
     * Treats flag as a bit set: 1 is region, 8 AAID, 16 OAID, 32 VAID, 128 GAID and 256 GUID.
     * Returns true if any requested value is present, and when the source is unsupported only the
     * region bit is considered. Example: flag 17 on a supported source with a known region but no
     * OAID returns true through the region bit.
     */
    public boolean hasIdentifier(int flag) {
        boolean result = false;
        if (matchesFlag(flag, 1)) {
            result = !TextUtils.isEmpty(this.region) && !DeviceIdUtil.UNKNOWN_REGION.equals(this.region);
        }
        if (!isSupported()) {
            return result;
        }
        if (matchesFlag(flag, 128)) {
            result = result || !TextUtils.isEmpty(this.cache.getGaid());
        }
        if (matchesFlag(flag, 256)) {
            result = result || !TextUtils.isEmpty(this.cache.getGuid());
        }
        if (matchesFlag(flag, 32)) {
            result = result || !TextUtils.isEmpty(this.cache.getVaid());
        }
        if (matchesFlag(flag, 16)) {
            result = result || !TextUtils.isEmpty(this.cache.getOaid());
        }
        if (matchesFlag(flag, 8)) {
            return result || !TextUtils.isEmpty(this.cache.getAaid());
        }
        return result;
    }

    @Override
    public boolean isSupported() {
        return this.identifier.isSupported();
    }

    public String getRegion() {
        return this.region;
    }

    /**
     * Returns whether the region is now known, not whether any identifier was loaded.
     */
    public boolean refreshIdentifiers() {
        loadIdentifiers();
        return !DeviceIdUtil.UNKNOWN_REGION.equals(this.region);
    }

    @Override
    public String getOAID() {
        return this.cache.getOaid();
    }

    @Override
    public String getVAID() {
        return this.cache.getVaid();
    }

    @Override
    public String getAAID() {
        return this.cache.getAaid();
    }

    @Override
    public String getUDID() {
        return this.cache.getUdid();
    }

    @Override
    public String getGUID() {
        return this.cache.getGuid();
    }

    /**
     * When enabled, first lets GaidFetcher refresh the cached value, which it does only when its
     * own cache has expired or a retry is due.
     */
    public String getGaid() {
        if (this.enabled) {
            fetchGaid();
        }
        return this.cache.getGaid();
    }

    public boolean isGaidLimited() {
        if (this.enabled) {
            fetchGaid();
        }
        return this.cache.isGaidLimited();
    }

    public boolean lacksIdentifier(int i) {
        return !hasIdentifier(i);
    }

    /**
     * Returns true when advertising ID info was fetched or any identifier came back non-empty.
     * Empty values never overwrite what the cache holds. GUID is read outside the support check,
     * so an unsupported source can still supply it.
     */
    public boolean loadIdentifiers() {
        // The region is resolved first and unconditionally, even when nothing else loads.
        this.region = DeviceIdUtil.getRegion(this.context);
        boolean result = fetchGaid();
        if (this.identifier.isSupported()) {
            String oaid = this.identifier.getOAID();
            if (!TextUtils.isEmpty(oaid)) {
                this.cache.setOaid(oaid);
                result = true;
            }
            String vaid = this.identifier.getVAID();
            if (!TextUtils.isEmpty(vaid)) {
                this.cache.setVaid(vaid);
                result = true;
            }
            String aaid = this.identifier.getAAID();
            if (!TextUtils.isEmpty(aaid)) {
                this.cache.setAaid(aaid);
                result = true;
            }
            String udid = this.identifier.getUDID();
            if (!TextUtils.isEmpty(udid)) {
                this.cache.setUdid(udid);
                result = true;
            }
        }
        String guid = this.identifier.getGUID();
        if (!TextUtils.isEmpty(guid)) {
            this.cache.setGuid(guid);
            result = true;
        }
        // Commits only when something was stored, so a load that found nothing leaves the stored
        // data untouched.
        if (result) {
            this.cache.commit();
        }
        return result;
    }

    /**
     * Stores the ID and the limited flag only when GaidFetcher returned info. A null result leaves
     * the cached values as they were. Returns whether info was obtained.
     */
    private boolean fetchGaid() {
        GaidUtils.GaidInfo info = this.gaidFetcher.loadGaid();
        if (info != null) {
            this.cache.setGaid(info.getAdvertisingId());
            this.cache.setGaidLimited(info.getAdTrackingLimited().booleanValue());
        }
        return info != null;
    }

    private boolean matchesFlag(int flags, int mask) {
        return (flags & mask) != 0;
    }

    /**
     * Fields map to the keys named in ConfigField. The strings start empty and the limited flag
     * starts false, which is what the getters report before any load.
     */
    @BaseConfig.ConfigClass(name = "identifier_ids")
    private static class IdentifierCache extends BaseConfig {
        @BaseConfig.ConfigField(name = "aaid")
        private String aaid = "";
        @BaseConfig.ConfigField(name = "gaid")
        private String gaid = "";
        @BaseConfig.ConfigField(name = "gaid_limited")
        private boolean gaidLimited = false;
        @BaseConfig.ConfigField(name = "guid")
        private String guid = "";
        @BaseConfig.ConfigField(name = "oaid")
        private String oaid = "";
        @BaseConfig.ConfigField(name = "udid")
        private String udid = "";
        @BaseConfig.ConfigField(name = "vaid")
        private String vaid = "";

        public IdentifierCache(Context context, ConfigListener config) {
            super(context, config == null ? "" : config.getConfigName(), "");
            setAutoCommit(true);
        }

        public IdentifierCache setOaid(String oaid) {
            this.oaid = oaid;
            return this;
        }

        public String getOaid() {
            return this.oaid;
        }

        public IdentifierCache setVaid(String vaid) {
            this.vaid = vaid;
            return this;
        }

        public String getVaid() {
            return this.vaid;
        }

        public IdentifierCache setAaid(String aaid) {
            this.aaid = aaid;
            return this;
        }

        public String getAaid() {
            return this.aaid;
        }

        public String getUdid() {
            return this.udid;
        }

        public void setUdid(String udid) {
            this.udid = udid;
        }

        public String getGuid() {
            return this.guid;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public String getGaid() {
            return this.gaid;
        }

        public void setGaid(String gaid) {
            this.gaid = gaid;
        }

        public boolean isGaidLimited() {
            return this.gaidLimited;
        }

        public void setGaidLimited(boolean gaidLimited) {
            this.gaidLimited = gaidLimited;
        }
    }

    /**
     * Limits advertising ID requests to one fetch per hour, with a small number of extra attempts
     * after failures.
     */
    private final class GaidFetcher {
        private final long cacheDurationMillis;
        private final int maxRetries;
        private int failureCount;
        private GaidUtils.GaidInfo cachedGaid;
        private long lastFetchTime;

        private GaidFetcher() {
            this.cacheDurationMillis = TimeUnit.HOURS.toMillis(1);
            this.maxRetries = 2;
            this.cachedGaid = null;
            this.lastFetchTime = 0;
            this.failureCount = 0;
        }

        GaidUtils.GaidInfo loadGaid() {
            // When neither the build flag nor the app config is overseas, nothing is fetched and
            // the last result, initially null, is returned.
            if (!DeviceInfoUtil.OVERSEAS_ENABLED) {
                if (!IdentifiersImpl.this.overseas) {
                    return this.cachedGaid;
                }
            }
            // Example: the first call fetches because lastFetchTime is 0. If that fails,
            // failureCount becomes 1 and the next call fetches again. A second failure makes it 2,
            // equal to maxRetries, so no further fetch happens until an hour has passed since the
            // last attempt. A success resets failureCount to 0.
            long current = SystemClock.elapsedRealtime();
            // Refetch when the cached value is stale, or retry a failed fetch a limited number of times
            if (this.lastFetchTime <= 0 || Math.abs(current - this.lastFetchTime) > this.cacheDurationMillis || (this.cachedGaid == null && this.failureCount < this.maxRetries)) {
                // The fetch runs inside a CachedTask whose timeout is timeoutSeconds. Its result
                // is cast to GaidInfo, so null counts as a failure.
                this.cachedGaid = (GaidUtils.GaidInfo) new CachedTask("v-vivo-data-gaid") {
                    @Override
                    protected Object compute() {
                        return loadGaidInfo();
                    }

                    protected GaidUtils.GaidInfo loadGaidInfo() {
                        return GaidUtils.fetchGaid(IdentifiersImpl.this.context);
                    }

                    @Override
                    protected long getTimeoutMillis() {
                        return TimeUnit.SECONDS.toMillis(IdentifiersImpl.this.timeoutSeconds);
                    }
                }.call();
                // The attempt time is recorded whether or not the fetch succeeded, so a failure
                // also starts the one-hour window.
                this.lastFetchTime = current;
                this.failureCount = this.cachedGaid != null ? 0 : this.failureCount + 1;
            }
            return this.cachedGaid;
        }
    }

    /**
     * For overseas, picks VivoIdentifier in limited mode if the IdentifierManager class loads,
     * else NoOpIdentifier. Otherwise picks VivoIdentifier if IdentifierManager.isSupported reports
     * true, then MSAIdentifier if JLibrary loads, else NoOpIdentifier.
     */
    private static class IdentifierFactory {
        private static DeviceIdentifier createIdentifier(Context context, int timeoutSeconds, boolean overseas) {
            // True when either the build-wide flag or the app config marks the app overseas.
            boolean z = false;
            if (DeviceInfoUtil.OVERSEAS_ENABLED) {
                z = true;
            } else if (overseas) {
                z = true;
            }
            if (z) {
                if (isVivoSdkPresent(context, true)) {
                    return new VivoIdentifier(true);
                }
                if (AnalyticsLog.DEBUG) {
                    AnalyticsLog.error(IdentifiersImpl.TAG, "identifier sdk is not found");
                }
                return new NoOpIdentifier();
            } else if (isVivoSdkPresent(context, false)) {
                return new VivoIdentifier(false);
            } else {
                if (isJLibraryPresent()) {
                    return new MSAIdentifier(timeoutSeconds);
                }
                if (AnalyticsLog.DEBUG) {
                    AnalyticsLog.error(IdentifiersImpl.TAG, "identifier sdk is not found");
                }
                return new NoOpIdentifier();
            }
        }

        /**
         * With containerOnly, only class presence is checked; otherwise the static
         * isSupported(Context) is invoked reflectively. Any failure, such as a missing class or
         * method, yields false.
         */
        private static boolean isVivoSdkPresent(Context context, boolean containerOnly) {
            boolean present = false;
            try {
                Class clazz = Class.forName("com.vivo.identifier.IdentifierManager");
                if (containerOnly) {
                    if (clazz != null) {
                        present = true;
                    }
                    return present;
                } else if (clazz != null) {
                    return (Boolean) clazz.getMethod("isSupported", Context.class).invoke(null, context);
                }
            } catch (Exception e) {
                if (AnalyticsLog.DEBUG) {
                    AnalyticsLog.error(IdentifiersImpl.TAG, "IdentifierManager class not found");
                }
            }
            return false;
        }

        /**
         * Catches Throwable so that linkage errors, and not only ClassNotFoundException, also
         * count as absent.
         */
        private static boolean isJLibraryPresent() {
            Class clazz = null;
            try {
                clazz = Class.forName("com.bun.miitmdid.core.JLibrary");
            } catch (Throwable e) {
                if (AnalyticsLog.DEBUG) {
                    AnalyticsLog.error(IdentifiersImpl.TAG, "JLibrary class not found");
                }
            }
            return clazz != null;
        }
    }
}
