/*
 * Process-wide configuration reached through one eagerly created instance. Feature switches,
 * account credentials and the formula insert mode are stored by setters and read back by getters,
 * and most setters log the new value. Two checks query the device instead of stored state.
 * isBeautifyStrokeUnsupported combines the overseas-build flag with a region allow list.
 * isSupportSmartSpellCheck reads a boolean from another installed package's manifest meta-data.
 */
package com.vivo.penengine.common.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.RegionUtils;
import com.vivo.penengine.common.util.SystemPropertiesUtils;
import com.vivo.penengine.engine.draw.smart.spell.utils.SpellDebugHelper;

import java.util.Arrays;
import java.util.List;

/**
 * @brief: 全局配置管理器
 *
 */
public final class GlobalConfigManager {

    private static final String TAG = "GlobalConfigManager";

    private static final GlobalConfigManager INSTANCE = new GlobalConfigManager();

    // 海外机型支持的国家代码列表
    private static final List<String> SUPPORTED_REGIONS = Arrays.asList();

    private boolean isSupportDebug = false; // 是否支持调试

    /**
     * Defaults to false until setGlobalEnable is called, while the three feature switches below
     * start as true.
     */
    private boolean globalEnable;

    private boolean chineseCorrectEnable = true;

    private boolean chineseSuggestEnable = true;

    private boolean englishAssistantEnable = true;

    private String accountOpenid;

    private String accountVivotoken;

    /**
     * Starts at 1; setFormulaResultInsertMode stores whatever int it is given.
     */
    private int formulaResultInsertMode = 1;

    private GlobalConfigManager() {
    }

    public static GlobalConfigManager getInstance() {
        return INSTANCE;
    }

    public String getAccountOpenid() {
        return this.accountOpenid;
    }

    public String getAccountVivotoken() {
        return this.accountVivotoken;
    }

    public int getFormulaResultInsertMode() {
        return formulaResultInsertMode;
    }

    /**
     * 判断当前地区是否支持该功能
     *
     * @return true：不支持
     */
    public boolean isBeautifyStrokeUnsupported() {
        // Domestic builds return false (supported) at once. Overseas builds are unsupported unless
        // RegionUtils reports a country code that is contained in SUPPORTED_REGIONS.
        boolean overSeasProject = SystemPropertiesUtils.isOverSeasProject();
        // 如果是海外机型，需要根据国家代码 判断是否支持该功能
        // 国内机型忽略国家代码，默认都是支持的
        if (!overSeasProject) return false;

        // 如果未定义任何可用的国家，默认都不支持
        if (SUPPORTED_REGIONS.isEmpty()) return true;

        String countryCode = RegionUtils.getCountryCode();
        LogUtil.d(TAG, "isBeautifyStrokeUnsupported: countryCode = " + countryCode);
        return !SUPPORTED_REGIONS.contains(countryCode);
    }

    public boolean isChineseCorrectEnable() {
        return chineseCorrectEnable;
    }

    public boolean isChineseSuggestEnable() {
        return chineseSuggestEnable;
    }

    public boolean isEnglishAssistantEnable() {
        return englishAssistantEnable;
    }

    /**
     * 是否开启主开关
     *
     * @return true:打开主开关
     */
    public boolean isGlobalEnable() {
        return globalEnable;
    }

    public boolean isSupportDebug() {
        return this.isSupportDebug;
    }


    /**
     * 判断是否支持拼写检查功能
     *
     * @return 是否支持拼写检查功能
     */
    public boolean isSupportSmartSpellCheck(Context context) {
        // Below ROM 16 the check continues only when the spell debug flag is on. Otherwise the
        // result depends on the algorithm package being installed and declaring the flag.
        boolean isOriginRom = SystemPropertiesUtils.isRomVersionOver16();
        // 系统版本低于 16，非 DEBUG 模式下无条件返回 false
        if ((!isOriginRom) && (!SpellDebugHelper.INSTANCE.getDEBUG())){
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(
                "com.vivo.penalgoengine",
                PackageManager.GET_META_DATA
            );
            // 没有 meta-data 时视为不支持
            Bundle bundle = info.metaData;
            if (bundle == null) {
                return false;
            }
            // Bundle.getBoolean returns false when the key is absent, so a package that has
            // meta-data but lacks this key counts as unsupported. A missing package also ends in
            // false, through the catch.
            return bundle.getBoolean("vivo.penalgoengine.smart.spell.support");
        } catch (Exception e) {
            return false;
        }
    }

    public void setAccountInfo(String openid, String vivotoken) {
        // Both values are required together. If either is null or empty the call is ignored and
        // the previously stored pair is kept, so the two fields are never updated separately.
        if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(vivotoken)) {
            return;
        }
        this.accountOpenid = openid;
        this.accountVivotoken = vivotoken;
    }

    public void setChineseCorrectEnable(boolean enable) {
        LogUtil.d(TAG, "setChineseCorrectEnable: " +enable);
        this.chineseCorrectEnable = enable;
    }

    public void setChineseSuggestEnable(boolean enable) {
        LogUtil.d(TAG, "setChineseSuggestEnable: " + enable);
        this.chineseSuggestEnable = enable;
    }

    public void setEnglishAssistantEnable(boolean enable) {
        LogUtil.d(TAG, "setEnglishAssistantEnable: " + enable);
        this.englishAssistantEnable = enable;
    }

    public void setFormulaResultInsertMode(int insertMode) {
        LogUtil.d(TAG, "setFormulaResultInsertMode: " + insertMode);
        this.formulaResultInsertMode = insertMode;
    }

    public void setGlobalEnable(boolean enable) {
        LogUtil.d(TAG, "setGlobalEnable: " + enable);
        this.globalEnable = enable;
    }

    public void setSupportDebug(boolean supportDebug) {
        this.isSupportDebug = supportDebug;
    }
}
