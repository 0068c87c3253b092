/*
 * Reads, writes and watches the Settings.Secure flag for the on-device large model service. The
 * value 1 means on, and a missing value also counts as on. registerLocalLMSwitchListener stores
 * the application context and one callback, and on its first call attaches the shared
 * ContentObserver to the setting's URI. That observer rereads the flag on the main looper and
 * forwards only values that differ from the last one seen. Both register and unregister reset
 * mStatusValue to -1, so the next change after either is forwarded.
 */
package com.vivo.ai.gpt.kit.core.locallm

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.FtFeature

import com.vivo.ai.gpt.kit.core.utils.KitLogUtils
import com.vivo.ai.gptagent.taskmanager.util.Utils

/**
 * @LocalLMSwitch 端侧AI开关功能
 */
internal object LocalLMSwitchManager {
    private const val TAG = "LocalLMSwitch"

    /**
     * 端侧大模型服务开关的系统设置项
     */
    private const val OFFLINE_LARGE_MODEL_SERVICE = "offline_large_model_service"

    /**
     * Holds a single callback, and a later registration replaces the earlier one. While it is
     * null, the next registration attaches the ContentObserver.
     */
    private var mLocalLMSwitchObserver: ILocalLMSwitchObserver? = null

    /**
     * Holds the last setting value the observer read. The value -1 marks that nothing has been
     * seen yet.
     */
    private var mStatusValue = -1

    private var cachedAppContext : Context? = null

    /** 监听端侧AI开关发生变化本地Cache写在这里 **/
    private val llmSwitchContentResolverObserver: ContentObserver =
        object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                if (cachedAppContext == null) {
                    KitLogUtils.e(TAG, "localLMSwitchObserver changed, however cachedAppContext is null")
                } else {
                    val statusValue: Int = Settings.Secure.getInt(
                        cachedAppContext!!.applicationContext.contentResolver,
                        OFFLINE_LARGE_MODEL_SERVICE,
                        1
                    )
                    val enable = statusValue == 1
                    KitLogUtils.i(
                        TAG, "localLMSwitchObserver change begin mStatusValue=$mStatusValue, statusValue=$statusValue"
                    )
                    // Example: right after registration mStatusValue is -1, so a change that reads
                    // 0 forwards false. A second notification that still reads 0 is swallowed.
                    if (mStatusValue != statusValue) {
                        KitLogUtils.i(TAG, "localLMSwitchObserver changed, $enable")
                        mLocalLMSwitchObserver?.onChange(enable)
                    }
                    mStatusValue = statusValue
                }

            }
        }

    /**
     * 获取系统层面是否打开端侧AI开关
     */
    fun getLocalLMSwitchState(appContext: Context) : Boolean  {
        // Stays false only when applicationContext is null. Otherwise an absent setting defaults
        // to 1 and reads as enabled.
        var res = false
        if (appContext.applicationContext != null) {
            val statusValue: Int = Settings.Secure.getInt(
                appContext.applicationContext.contentResolver,
                OFFLINE_LARGE_MODEL_SERVICE,
                1
            )
            res = statusValue == 1
            KitLogUtils.i(TAG,"LocalLMSwitchState =$res")
        }
        return res
    }

    /**
     * 判断当前是否支持端侧AI开关功能
     * 1.服务开关的meta data,默认为false
     * 2.调用FtFeature.isFeatureSupport接口判断当前Feature
     */
    fun isSupportLocalLMSwitch(appContext: Context): Boolean{
        val systemFeatureSwitch = FtFeature.isFeatureSupport("vivo.software.llmswitch")
        val metaDataIsOfflineLlmSwitch = Utils.getIntMetaData(appContext,
            "com.vivo.ai.gptagent",
            "com.vivo.ai.gptagent.offline_llm_switch", 0) > 0
        // Needs both the platform feature flag and a positive int meta-data value in the named
        // package, where the meta-data defaults to 0.
        val res = systemFeatureSwitch && metaDataIsOfflineLlmSwitch
        KitLogUtils.i(TAG,"isSupportLocalLMSwitch featureCondition=$systemFeatureSwitch" +
                ",metaDataCondition=$metaDataIsOfflineLlmSwitch")
        return res
    }

    /**
     * 开启系统层面的端侧开关
     */
    fun openLocalLMSwitch(appContext: Context){
        if (appContext.applicationContext != null) {
            KitLogUtils.i(TAG,"openLocalLMSwitch")
            // Writes only the on value; no method in this object writes 0.
            Settings.Secure.putInt(
                appContext.applicationContext.contentResolver,
                OFFLINE_LARGE_MODEL_SERVICE,
                1
            )
        }
    }

    fun registerLocalLMSwitchListener(appContext: Context,
                                      observer : ILocalLMSwitchObserver) {
        cachedAppContext = appContext.applicationContext
        // The reset happens before the null check, so a re-registration also forwards the next
        // change even when the observer is already attached.
        mStatusValue = -1
        // Only the first registration, or the first after an unregister, attaches the
        // ContentObserver, so the same instance is not attached twice.
        if (mLocalLMSwitchObserver == null) {
            if (appContext.applicationContext != null) {
                KitLogUtils.i(TAG,"registerLocalLMSwitchListener")
                val resolver = appContext.applicationContext.contentResolver
                // notifyForDescendants is true, so changes to URIs below the setting's URI also
                // trigger onChange.
                resolver.registerContentObserver(
                    Settings.Secure.getUriFor(OFFLINE_LARGE_MODEL_SERVICE),
                    true, llmSwitchContentResolverObserver
                )
            }
        }
        mLocalLMSwitchObserver = observer
    }
    fun unRegisterLocalLMSwitchListener(appContext: Context) {
        if (appContext.applicationContext != null) {
            KitLogUtils.i(TAG,"unRegisterLocalLMSwitchListener")
            val resolver = appContext.applicationContext.contentResolver
            resolver.unregisterContentObserver(llmSwitchContentResolverObserver)
        }
        mLocalLMSwitchObserver = null
        mStatusValue = -1
    }
}
