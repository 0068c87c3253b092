/*
 * Process-wide store of kit parameters in two mutable maps, reachable directly or through getters.
 * Each key getter returns an empty string when its key is absent. updateInitParams merges keys
 * into initParams, and resetParams clears only initParams, never vCodeParams.
 */
package com.vivo.ai.gpt.kit.core

object KitConfig {

    const val APP_ID = "appId"
    const val APP_KEY = "appKey"
    const val OPEN_ID = "openId"
    const val VIVO_TOKEN = "vivoToken"
    const val VIVO_SWITCH_AGENT = "sys.agent.switch"

    /**
     * 保存初始化参数
     */
    @get:JvmName("initParamsMap")
    val initParams = HashMap<String, String>()
    @get:JvmName("vCodeParamsMap")
    val vCodeParams = HashMap<String, String>()

    /**
     * 获取初始化参数
     */
    fun getInitParams(): HashMap<String, String> {
        // Returns the same map object, so a caller's changes show up in every later read.
        return initParams
    }

    fun getVCodeParams(): HashMap<String, String> {
        return vCodeParams
    }

    fun getAppID(): String {
        return initParams[APP_ID] ?: ""
    }

    fun getAppKey(): String {
        return initParams[APP_KEY] ?: ""
    }

    fun getOpenId(): String {
        return initParams[OPEN_ID] ?: ""
    }

    fun getVivoToken(): String {
        return initParams[VIVO_TOKEN] ?: ""
    }

    fun getProtocolVersion(): String {
        return initParams["protocolVersion"] ?: ""
    }

    /**
     * 初始化参数初始步为不为空
     * @return Boolean
     */
    fun isInitParamsEmpty(): Boolean {
        // True until parameters are merged, and again after resetParams.
        return initParams.isEmpty()
    }

    /**
     * 重置参数
     */
    fun resetParams() {
        initParams.clear()
    }

    /**
     * 更新初始化参数
     * @param kitParams java.util.HashMap<java.lang.String,java.lang.String>
     */
    fun updateInitParams(kitParams: HashMap<String, String>) {
        // Example: {appId=a, openId=o} merged with {appId=b} becomes {appId=b, openId=o}.
        kitParams.forEach {
            initParams[it.key] = it.value
        }
    }
}
