/*
 * Gets the VAID by looking up IdentifierManager through reflection and calling its
 * getVAID(Context) with a null receiver, as a static method. An empty string is returned when the
 * call throws or returns anything other than a String.
 */
package com.vivo.penengine.engine.util

import android.content.Context
import com.vivo.identifier.IdentifierManager
import com.vivo.penengine.common.util.LogUtil

object ReflectUtil {
    private const val TAG = "ReflectUtil"
    fun getVaid(context: Context): String {
        var vaid = ""
        try {
            val identifierManager =
                Class.forName(IdentifierManager::class.java.name)
            val vaidMethod = identifierManager.getMethod(
                "getVAID", Context::class.java
            )
            val invoker = vaidMethod.invoke(null, context)
            if (invoker is String) {
                vaid = invoker
            }
        } catch (e: Exception) {
            LogUtil.e(TAG, "getVaid: ", e)
        }
        return vaid
    }
    fun getGuid(context: Context): String {
      var guid=""
        return guid
    }
}
