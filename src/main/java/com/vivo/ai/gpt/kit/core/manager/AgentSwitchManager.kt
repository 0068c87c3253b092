/*
 * Decides whether the agent service may be launched, and tells one listener when the setup-wizard
 * status setting changes. isAgentSwitchEnable looks at the setting only when two meta-data flags
 * in other packages are both true, and otherwise reports enabled. observeAgentSwitch attaches the
 * observer built in init on its first call. That observer then recomputes the full result on the
 * main looper and forwards it on every notification, with no comparison against an earlier value.
 */
package com.vivo.ai.gpt.kit.core.manager

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings

import com.vivo.ai.gpt.kit.core.utils.KitLogUtils
import com.vivo.ai.gpt.kit.utils.AppInfoUtils
import com.vivo.ai.gpt.kit.websocket.IAgentSwitchObserver

/**
 * @desc 管理Agent服务开关
 */
internal object AgentSwitchManager {
    const val TAG = "AgentSwitchManager"

    /**
     * 控制Agent/非Agent是否能够拉起
     */
    private val SETUPWIZARD_GPTAGENT_STATUS = "setupwizard_gptagent_status"

    private val agentSwitchObserverProxy: ContentObserver
    private var agentSwitchObserver: IAgentSwitchObserver? = null

    private var cachedAppContext : Context? = null

    /**
     * Returns false only when applicationContext is null, or when both meta-data flags hold and
     * the setting is 0. Example: with the privacy flag true and the engine flag false, it returns
     * true whatever the setting holds.
     */
    fun isAgentSwitchEnable(appContext: Context): Boolean {
        var systemSwitchEnabled = false
        if (appContext.applicationContext != null) {
            val checkPrivacyNotice = AppInfoUtils.getMetaDataBool(appContext.applicationContext,
                "com.vivo.ai.gptagent", "com.vivo.ai.gptagent.support.privacy.notice")
            val checkPkgisForceClose = AppInfoUtils.getMetaDataBool(appContext.applicationContext,
                "com.vivo.aiengine", "com.vivo.aiengine.support.switch.gptagent")
            systemSwitchEnabled = true
            if (checkPrivacyNotice && checkPkgisForceClose) {
                val agentSwitch = Settings.Secure.getInt(appContext.applicationContext.contentResolver,
                    SETUPWIZARD_GPTAGENT_STATUS, 1)
                systemSwitchEnabled = agentSwitch != 0
            }
        }
        return systemSwitchEnabled
    }

    init {
        agentSwitchObserverProxy = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                if (cachedAppContext == null) {
                    KitLogUtils.e(TAG, "agentSwitchEnable changed, however cachedAppContext is null")
                } else {
                    // Recomputes through isAgentSwitchEnable, so the meta-data conditions also
                    // shape the value passed on.
                    val enable = isAgentSwitchEnable(cachedAppContext!!)
                    KitLogUtils.i(TAG, "agentSwitchEnable changed, $enable")
                    agentSwitchObserver?.onChange(enable)
                }
            }
        }
    }

    /**
     * 监听服务开关是否打开
     */
    fun observeAgentSwitch(appContext: Context, observer: IAgentSwitchObserver) {
        // The context is cached and the observer attached only while no listener is set. A later
        // call just swaps the listener and keeps the first context.
        if (agentSwitchObserver == null) {
            this.cachedAppContext = appContext
            if (appContext.applicationContext != null) {
                val resolver: ContentResolver = appContext.applicationContext.contentResolver
                // notifyForDescendants is false, so only this exact URI triggers onChange.
                resolver.registerContentObserver(
                    Settings.Secure.getUriFor(SETUPWIZARD_GPTAGENT_STATUS),
                    false, agentSwitchObserverProxy
                )
            }
        }
        agentSwitchObserver = observer
    }

    /**
     * 取消监听服务开关是否打开
     */
    fun unobserveAgentSwitch(appContext: Context) {
        // Unregisters only while a listener is set, which is the state in which observeAgentSwitch
        // attached the observer.
        if (agentSwitchObserver != null && appContext.applicationContext != null) {
            val resolver: ContentResolver = appContext.applicationContext.contentResolver
            resolver.unregisterContentObserver(agentSwitchObserverProxy)
        }
        agentSwitchObserver = null
    }
}
