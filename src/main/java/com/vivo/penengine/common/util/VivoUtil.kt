/*
 * Static helpers for locale and product-region queries: they read the first locale of a context's
 * configuration or a build flag cached once.
 */
package com.vivo.penengine.common.util

import android.content.Context
import android.os.FtBuild
import java.util.Locale

object VivoUtil {
    private const val TAG = "VivoUtil"
    /**
     * Read once when the object is first initialised; isOverseaProduct returns this cached value.
     */
    val sIsOverseaProduct = FtBuild.isOverSeas()

    /**
     * 获取当前Locale
     *
     * @param context 上下文
     * @return locale
     */
    @JvmStatic fun getCurrentLocale(context: Context): Locale {
        return try {
            // Any exception while reading the configuration falls back to the JVM default locale.
            context.resources.configuration.locales.get(0)
        } catch (e: Exception) {
            Locale.getDefault()
        }
    }

    @JvmStatic fun isArabicLocale(context: Context?): Boolean {
        val cur = context?.resources?.configuration?.locales?.get(0)
        LogUtil.d(TAG, "isArabicLocale: $cur")
        // Compares only the language code, so every Arabic region variant matches; a null context
        // or locale yields false.
        return cur?.language == "ar"
    }

    @JvmStatic fun isEuropeProduct(): Boolean {
        return "demestic".contains("europe")
    }

    @JvmStatic fun isMyanmarLocale(context: Context?): Boolean {
        val cur = context?.resources?.configuration?.locales?.get(0)
        LogUtil.d(TAG, "isMyanmarLocale: $cur")
        return cur?.language == "my"
    }

    @JvmStatic fun isOverseaProduct(): Boolean {
        return sIsOverseaProduct
    }
}
