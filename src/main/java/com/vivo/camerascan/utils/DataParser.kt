/*
 * Turns an OCR JSON reply into plain text by joining the trimmed "words" of each ocrResult entry,
 * one entry per line.
 */
package com.vivo.camerascan.utils

import android.text.TextUtils
import com.android.notes.utils.NoteLog
import org.json.JSONArray
import org.json.JSONObject

object DataParser {

    fun parseOcrResult(json: String): String? {
        NoteLog.debug("DataParser", "parseTextAnalysisResult")
        if (TextUtils.isEmpty(json)) {
            NoteLog.debug("DataParser", "parseTextData: json null")
            return null
        }
        // Parsed outside the try, so malformed JSON throws JSONException to the caller. Errors
        // while reading entries are caught instead and yield an empty string.
        val data = JSONObject(json)
        return try {
            var results: JSONArray? = data.optJSONArray("ocrResult")
            val stringBuilder = StringBuilder()
            if (results != null && results.length() > 0) {
                val resultsSize = results.length()
                // The last entry gets no trailing newline, so [{"words":" a "},{"words":"b"}]
                // becomes "a\nb". A missing or empty ocrResult array gives "", not null.
                for (i in 0 until resultsSize) {
                    if (i == resultsSize - 1) {
                        stringBuilder.append(results.optJSONObject(i)
                            .optString("words").trim())
                    } else {
                        stringBuilder.append(results.optJSONObject(i)
                            .optString("words").trim()).append("\n")
                    }
                }
            }
            return stringBuilder.toString()
        } catch (e: Exception) {
            NoteLog.errorWithTrace("DataParser", "parseOcrNoteData", e)
            ""
        }
    }

}
