/*
 * Sends one configuration fetch for a module and turns the outcome into state changes in
 * ConfigManager2 and status reports to QualityManager. On success, each returned config is stamped
 * with the requesting module's version, and unknown module ids are registered first. Every config
 * is then committed through resetConfig. On failure, the module's failure count is increased,
 * which lengthens the next retry gap, and the HTTP or internal code is mapped to a quality status.
 */
package com.vivo.vcodeimpl.config;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.request.ConfigFetcher;
import com.vivo.vcodeimpl.core.CoreDispatcher;
import com.vivo.vcodeimpl.core.ModuleStore;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.http.HttpCallback;

import java.util.List;

/**
 * 配置请求封装类
 */
class ConfigRequest {

    private static final String logTag = RuleUtil.genTag("ConfigRequest");

    static void fetchConfig(final ModuleInfo info) {
        final String moduleId = info.getModuleId(); // 以此moduleId为准
        ConfigFetcher fetcher = new ConfigFetcher(moduleId, new HttpCallback<List<ModuleConfig>>() {
            @Override
            public void onSuccess(List<ModuleConfig> response) {
                LogUtil.i(logTag, "get config success.");
                // 上报配置成功
                QualityManager.getInstance().onConfigFinish(moduleId, 0);
                if (response == null || response.size() == 0) {
                    LogUtil.i(logTag, "config not update!");
                    // An empty result still counts as success: failures reset and the update time
                    // advances, but no config changes.
                    ConfigManager2.getInstance().resetConfig(moduleId, null);
                    return;
                }

                // The module list is taken once before the loop, so ids registered during the loop
                // are not seen by later checks.
                List<String> originModules = ModuleStore.getModuleIds();
                for (ModuleConfig config : response) {
                    if (config == null) {
                        continue;
                    }
                    // 设置versionCode
                    config.setVersionCode(info.getVersionCode());
                    if (!originModules.contains(config.getModuleId())) {
                        // 新模块按同类型模块的信息录入
                        ModuleInfo channelInfo = ModuleStore.getModuleInfo(info.getType());
                        if (channelInfo != null) {
                            ModuleStore.addModule(new ModuleInfo(config.getModuleId(),
                                    channelInfo.getVersionCode(), channelInfo.getVersionName(),
                                    channelInfo.getPkgName(), channelInfo.getType()));
                            CoreDispatcher.getInstance().onModuleAdded(config.getModuleId());
                        }
                    }
                    // 缓存配置信息
                    ConfigManager2.getInstance().resetConfig(config.getModuleId(), config);
                }

            }

            @Override
            public void onFailure(int code, String error) {
                LogUtil.w(logTag, "get config fail " + code + ", " + error);
                // The count is increased before the status report, so the next
                // syncConfigFromServer call waits for the next, longer interval.
                ConfigManager2.getInstance().increaseFailureCount(moduleId);
                // Status mapping: 400→2, 500→1, 501→7, 1→5, and any other code→6.
                switch (code) {
                    case 400: // bad request
                        QualityManager.getInstance().onConfigFinish(moduleId, 2);
                        break;
                    case 500: // server error
                        QualityManager.getInstance().onConfigFinish(moduleId, 1);
                        break;
                    case 501:  // server not implemented
                        QualityManager.getInstance().onConfigFinish(moduleId, 7);
                        break;
                    case 1:
                        QualityManager.getInstance().onConfigFinish(moduleId, 5);
                        break;
                    default:
                        QualityManager.getInstance().onConfigFinish(moduleId, 6);
                        break;
                }
            }
        });
        fetcher.execute();
    }

}
