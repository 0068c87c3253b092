// Stand-in for the agent app's task-manager SDK helpers: what the installed agent app declares in its
// manifest meta-data (none is installed on an ordinary phone, so nothing is supported), the protocol
// level this kit speaks, and an app's own meta-data values.
package com.vivo.ai.gptagent.taskmanager.util

import android.content.Context
import android.content.pm.PackageManager

object Utils {
    private const val AGENT_PACKAGE = "com.vivo.ai.gptagent"
    private const val AGENT_VERSION = "com.vivo.ai.gptagent.agent.version"
    private const val KIT_PROTOCOL_VERSION = 5
    private const val MIN_AGENT_PROTOCOL_VERSION = 1

    private fun metaData(context: Context, pkg: String) = try {
        context.packageManager.getApplicationInfo(pkg.ifEmpty { context.packageName }, PackageManager.GET_META_DATA).metaData
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    fun getStringMetaData(context: Context, pkg: String, key: String, defValue: String): String =
        metaData(context, pkg)?.get(key)?.toString() ?: defValue

    fun getIntMetaData(context: Context, pkg: String, key: String, defValue: Int): Int =
        metaData(context, pkg)?.get(key)?.toString()?.toIntOrNull() ?: defValue

    fun getAgentProtocolMetaVersion(context: Context): Int = getIntMetaData(context, AGENT_PACKAGE, AGENT_VERSION, 0)

    fun getCurGptKitProtocolVersion(context: Context): Int = KIT_PROTOCOL_VERSION

    fun getMinGptAgentProtocolVersion(context: Context): Int = MIN_AGENT_PROTOCOL_VERSION

    fun isLowMinGptAgentProtocolVersion(context: Context): Boolean =
        getAgentProtocolMetaVersion(context) < getMinGptAgentProtocolVersion(context)

    fun isAgentProtocolVersionOver3(context: Context): Boolean = getAgentProtocolMetaVersion(context) >= 3

    fun isAgentSupport(context: Context, level: Int): Boolean = getAgentProtocolMetaVersion(context) >= level
}
