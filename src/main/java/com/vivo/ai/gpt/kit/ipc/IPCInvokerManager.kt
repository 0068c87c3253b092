/*
 * Keeps key/value pairs as text in one table of a content provider, so other processes using that
 * provider share the data. The typed put methods turn values into strings and pass them to put,
 * which updates an existing row or inserts one, then notifies observers added through
 * registerContentObserver. The typed getters read the first matching row and parse its text, while
 * getAll guesses each value's type. addString and getStringList let one key hold several rows.
 */
package com.vivo.ai.gpt.kit.ipc

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils

/**
 * 数据缓存
 */
@SuppressLint("StaticFieldLeak")
class IPCInvokerManager private constructor(private val mContext: Context) {
    /**
     * Every query, write, delete and observer registration uses this URI; rows are read through
     * "key" and "value" columns.
     */
    private val selectUri: Uri = Uri.parse("content://com.vivo.ai.doctor/tb_ipc")

    companion object {
        // Builds a new instance on each call; instances hold only the context, so all of them see
        // the same provider data.
        fun getInstance(context: Context): IPCInvokerManager {
            return IPCInvokerManager(context)
        }
    }

    /**
     * Guesses each value's type from its text. "true" and "false" (case-sensitive) become Boolean,
     * numeric text becomes Int, Long or Float, and other text stays String. Rows with an empty key
     * or value are skipped, and a later row with the same key overwrites an earlier one.
     */
    fun getAll(): Map<String, Any> {
        val data = LinkedHashMap<String, Any>();
        val cursor = mContext.contentResolver.query(selectUri, null, null, null, null)
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val keyIndex = cursor.getColumnIndex("key")
                val valueIndex = cursor.getColumnIndex("value")
                val key = cursor.getString(keyIndex)
                val value = cursor.getString(valueIndex)

                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }

                if (value.equals("true") || value.equals("false")) {
                    data[key] = value.toBoolean()
                } else if (value.matches(Regex("-?\\d+(\\.\\d+)?"))) {
                    try {
                        data[key] = value.toInt()
                    } catch (e: NumberFormatException) {
                        // "3000000000" is too large for Int, so it becomes Long; "1.5" fails both
                        // integer parses and becomes Float 1.5.
                        data[key] = value.toLongOrNull() ?: value.toFloatOrNull() ?: value
                    }
                } else {
                    data[key] = value
                }
            }
            cursor.close()
        }
        return data
    }

    /**
     * Gathers the value of every row with this key, which covers keys written several times by
     * addString; returns an empty list when there is no cursor or no row.
     */
    fun getStringList(key: String): ArrayList<String> {
        val cursor = mContext.contentResolver.query(selectUri, null, "key=?", arrayOf(key), null)

        val result = ArrayList<String>()
        if (cursor == null) {
            return result
        }
        if (!cursor.moveToFirst()) {
            cursor.close()
            return result
        }


        while (!cursor.isAfterLast) {
            //遍历cursor
            val valueIndex = cursor.getColumnIndex("value")
            val value = cursor.getString(valueIndex)
            result.add(value)
            cursor.moveToNext()
        }
        cursor.close()
        return result
    }

    /**
     * Always inserts a new row, even when the key already exists, and so builds the multi-row
     * lists that getStringList reads.
     */
    fun addString(key: String, value: String): Boolean {
        if (TextUtils.isEmpty(key)) {
            return false
        }
        val resolver = mContext.contentResolver
        val values = ContentValues()
        values.put("key", key)
        values.put("value", value)
        resolver.insert(selectUri, values)
        resolver.notifyChange(selectUri, null)
        return true
    }


    fun putInt(key: String, value: Int): Boolean {
        return put(key, value.toString())
    }

    fun putLong(key: String, value: Long): Boolean {
        return put(key, value.toString())
    }

    fun putFloat(key: String, value: Float): Boolean {
        return put(key, value.toString())
    }

    fun putString(key: String, value: String): Boolean {
        return put(key, value)
    }

    fun putBoolean(key: String, value: Boolean): Boolean {
        return put(key, value.toString())
    }

    /**
     * All typed setters end here with the value as text; putBoolean(k, true) stores "true". The
     * result of the insert or update is not checked.
     */
    private fun put(key: String, value: String): Boolean {
        if (TextUtils.isEmpty(key)) {
            return false
        }
        val resolver = mContext.contentResolver
        val values = ContentValues()
        values.put("key", key)
        values.put("value", value)


        // Checking first keeps one row per key for keys written only through put.
        if (!contains(key)) {
            resolver.insert(selectUri, values)
        } else {
            resolver.update(selectUri, values, "key=?", arrayOf(key))
        }

        resolver.notifyChange(selectUri, null)
        return true
    }

    fun deleteAll() {
        mContext.contentResolver.delete(
            selectUri,
            null,
            null
        )
    }

    fun contains(key: String): Boolean {
        val cursor: Cursor? =
            mContext.contentResolver.query(selectUri, null, "key=?", arrayOf(key), null)
        if (cursor != null) {
            cursor.use {
                val count = it.count
                return count > 0
            }
        }
        return false
    }

    /**
     * Deletes every row with the key; returns false only when the provider reports -1.
     */
    fun remove(key: String): Boolean {
        val count: Int =
            mContext.contentResolver.delete(selectUri, "key=?", arrayOf(key))
        return count != -1
    }

    fun getString(key: String, def: String): String {
        var result = def
        val cursor: Cursor? =
            mContext.contentResolver.query(selectUri, null, "key=?", arrayOf(key), null)
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close()
            } else {
                result = cursor.getString(cursor.getColumnIndex("value"))
                cursor.close()
            }
        }
        return  result
    }

    /**
     * toInt throws NumberFormatException for stored text such as "1.5"; def comes back only when
     * there is no cursor or no row.
     */
    fun getInt(key: String, def: Int): Int {
        var result = def
        val cursor: Cursor? =
            mContext.contentResolver.query(selectUri, null, "key=?", arrayOf(key), null)
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close()
            } else {
                val value = cursor.getString(cursor.getColumnIndex("value"))
                cursor.close()
                result = value.toInt()
            }
        }

        return result
    }

    fun getLong(key: String, def: Long): Long {
        var result = def
        val cursor: Cursor? =
            mContext.contentResolver.query(selectUri, null, "key=?", arrayOf(key), null)
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close()
            } else {
                val value = cursor.getString(cursor.getColumnIndex("value"))
                cursor.close()
                result = value.toLong()
            }
        }
        return result
    }


    /**
     * Returns def for a null or empty key or when no row matches; otherwise gives true only for
     * text equal to "true", ignoring case.
     */
    fun getBoolean(key: String?, def: Boolean): Boolean {
        var bool = def
        if (!TextUtils.isEmpty(key)) {
            val cursor: Cursor? =
                mContext.contentResolver.query(selectUri, null, "key=?", arrayOf(key), null)
            if (cursor == null) {
                bool = def
            } else {
                if (!cursor.moveToFirst()) {
                    cursor.close()
                    bool = def
                } else {
                    val value = cursor.getString(cursor.getColumnIndex("value"))
                    cursor.close()
                    bool = value.toBoolean()
                }
            }
        }
        return bool
    }

    fun getFloat(key: String, def: Float): Float {
        var result = def
        val cursor: Cursor? =
            mContext.contentResolver.query(selectUri, null, "key=?", arrayOf(key), null)
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close()
            } else {
                val value = cursor.getString(cursor.getColumnIndex("value"))
                cursor.close()
                result = value.toFloat()
            }
        }
        return result
    }

    /**
     * Watches the table URI and its descendants; put and addString send these notifications.
     */
    fun registerContentObserver(contentObserver: ContentObserver?) {
        if (contentObserver != null) {
            mContext.contentResolver.registerContentObserver(selectUri, true, contentObserver)
        }
    }

    fun unregisterContentObserver(contentObserver: ContentObserver?) {
        if (contentObserver != null) {
            mContext.contentResolver.unregisterContentObserver(contentObserver)
        }
    }

}
