/*
 * Reads a JSON asset with Gson into a mutable list of a given element class. A missing file, an
 * I/O error or malformed JSON is logged and yields null; exceptions of other types propagate.
 */
package com.vivo.penengine.engine.util

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.vivo.penengine.common.util.LogUtil
import java.io.FileNotFoundException
import java.io.IOException
import java.lang.reflect.Type
import java.nio.charset.StandardCharsets

object JsonAssetLoader {
    private const val TAG = "StrokeUtil"

    @JvmStatic
    private fun <T> loadFromAssets(
        context: Context,
        fileName: String,
        type: Type
    ): T? {
        return try {
            // The asset is decoded as UTF-8, and use closes the reader whether or not parsing
            // succeeds.
            context.assets.open(fileName).bufferedReader(StandardCharsets.UTF_8).use {
                Gson().fromJson<T>(
                    it,
                    type
                )
            }
        } catch (e: FileNotFoundException) {
            LogUtil.e(TAG, "Asset file not found: $fileName", e)
            null
        } catch (e: IOException) {
            LogUtil.e(TAG, "I/O error reading asset: $fileName", e)
            null
        } catch (e: JsonSyntaxException) {
            LogUtil.e(TAG, "JSON syntax error in asset: $fileName", e)
            null
        }
    }
    @JvmStatic
    fun <T> loadList(
        context: Context,
        fileName: String,
        elementClass: Class<T>
    ): MutableList<T>? {
        // Builds the parameterized type MutableList of elementClass, so Gson creates elements of
        // that class instead of generic maps.
        val type = TypeToken.getParameterized(MutableList::class.java, elementClass).type
        return loadFromAssets<MutableList<T>>(context, fileName, type)
    }

}
