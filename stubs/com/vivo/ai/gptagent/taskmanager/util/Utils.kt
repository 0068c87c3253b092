// Stand-in for the agent app's task-manager SDK helpers: what the installed agent app declares in its
// manifest meta-data (none is installed on an ordinary phone, so nothing is supported).
package com.vivo.ai.gptagent.taskmanager.util

import android.content.Context
import android.content.pm.PackageManager

object Utils {
    private const val AGENT_PACKAGE = "com.vivo.ai.gptagent"
    private const val AGENT_VERSION = "com.vivo.ai.gptagent.agent.version"

    fun isAgentSupport(context: Context, level: Int): Boolean {
        val version = try {
            context.packageManager.getApplicationInfo(AGENT_PACKAGE, PackageManager.GET_META_DATA)
                .metaData?.get(AGENT_VERSION)?.toString()?.toIntOrNull() ?: 0
        } catch (e: PackageManager.NameNotFoundException) {
            0
        }
        return version >= level
    }
}
