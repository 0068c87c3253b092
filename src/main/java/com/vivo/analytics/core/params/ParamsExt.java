/*
 * Declares the source from which the SDK reads device, app, locale and identifier values. Callers
 * refresh identifiers with refresh2 and check a flag mask with isAvailable. They then build maps
 * through the base, locale and selected-param methods, or take single entries through the
 * get...Entry methods. Extra and cached strings are stored by key alongside these values, and
 * getParamsWriter supplies the helper that copies entries into maps or JSON. Extending
 * ExtraParamKeys makes the key constants part of this type.
 */
package com.vivo.analytics.core.params;

import java.util.Map;
import java.util.Map.Entry;

public interface ParamsExt extends ExtraParamKeys {

    /**
     * Maps identifier keys to the bit flags that isAvailable and getSelectedParams test. In
     * ParamsExtImpl imei is 1, e is 2, aaid 8, oaid 16, vaid 32, udid 64, gaid 128 and guid 256.
     */
    Map<String, Integer> getIdentifierFlags();

    boolean refresh2(RefreshCallback callback);

    boolean isAvailable(int flags);

    Map<String, String> getBaseParams();

    Map<String, String> getLocaleParams();

    Map<String, String> getSelectedParams(int flags, boolean withState);

    boolean isInitialized();


    Entry<String, String> getImeiEntry();

    Entry<String, String> getImeiEntryFor(boolean withState);

    Entry<String, String> getPixelEntry();

    Entry<String, String> getContextInfoEntry();

    Entry<String, String> getCmEntry();

    Entry<String, String> getGaidEntry();

    Entry<String, String> getIdLimitedEntry();

    Entry<String, String> getOaidEntry();

    Entry<String, String> getVaidEntry();

    Entry<String, String> getAaidEntry();

    Entry<String, String> getUdidEntry();

    Entry<String, String> getGuidEntry();

    Entry<String, String> getPackageEntry();

    Entry<String, String> getVersionCodeEntry();

    Entry<String, String> getElapsedTimeEntry();

    Entry<String, String> getSdkVersionEntry();

    Entry<String, String> getDebugEntry();

    long getStartTime();

    Entry<String, String> getOsTypeEntry();

    Entry<String, String> getAndroidVersionEntry();

    Entry<String, String> getModelEntry();

    Entry<String, String> getProductEntry();

    Entry<String, String> getSysVersionEntry();

    Entry<String, String> getSn1Entry();

    Entry<String, String> getSt1Entry();

    Entry<String, String> getSn2Entry();

    Entry<String, String> getSt2Entry();

    Entry<String, String> getMsEntry();

    Entry<String, String> getOsNameEntry();

    Entry<String, String> getSelectedCountryEntry();

    Entry<String, String> getSimCardCountryEntry();

    Entry<String, String> getStationBasedCountryEntry();

    /**
     * Builds an app_version_name entry whose value is the string earlier stored under the given
     * key through putCachedValue, or an empty string when nothing was stored.
     */
    Entry<String, String> getVersionNameEntryFor(String cachedValue);

    ParamsWriter getParamsWriter();

    String getExtraValue(String key);

    boolean putExtraValue(String key, String value);

    boolean putCachedValue(String cachedKey, String cachedValue);

    String getAvailableId();

    /**
     * Called from refresh2. onRefreshFailed receives the failure count times ten (10, 20 or 30 in
     * ParamsExtImpl), and onRefreshed fires when identifiers are present again after earlier
     * failures.
     */
    interface RefreshCallback {
        void onRefreshed();

        void onRefreshFailed(int result);
    }
}
