/*
 * Stores a FormulaResultContainer in a file as the raw bytes of a marshalled Parcel and reads it
 * back the same way. Failures are logged and reported as null or false rather than thrown.
 */
package com.vivo.penengine.engine.util

import android.os.Parcel
import com.vivo.penengine.common.util.LogUtil
import com.vivo.penengine.engine.entity.formula.FormulaResultContainer
import java.io.File

object FormulaResultContainerUtil {
    private const val TAG = "FormulaResultContainerUtil"

    fun loadData(path: String): FormulaResultContainer? {
        val file = File(path)
        if (!file.exists()) {
            LogUtil.e(TAG, "File does not exist at path: $path")
            return null
        }
        return try {
            // An empty file returns null at once. The use helper recycles the Parcel even when
            // unmarshalling or reading throws.
            val bytes = file.readBytes().takeIf { it.isNotEmpty() } ?: return null
            Parcel.obtain().use {
                it.unmarshall(bytes, 0, bytes.size)
                // unmarshall leaves the read position after the data, so it has to be reset to 0
                // before readParcelable.
                it.setDataPosition(0)
                it.readParcelable<FormulaResultContainer>(FormulaResultContainer::class.java.classLoader)
            }
        } catch (e: Exception) {
            LogUtil.e(TAG, "An error occurred while loading data from path: $path", e)
            null
        }
    }

    fun saveData(path: String?, formulaResultContainer: FormulaResultContainer?): Boolean {
        // A null or empty path, or a null container, is rejected before the file system is
        // touched.
        if(path.isNullOrEmpty() || formulaResultContainer == null){
            LogUtil.e(TAG, "Invalid path or formulaResultContainer.")
            return false
        }

        val file = File(path)

        return try {
            // Missing parent directories are created first; writeBytes then replaces any earlier
            // contents of the file.
            if(!file.exists()){
                file.parentFile?.mkdirs()
                file.createNewFile()
            }

            val parcel = Parcel.obtain()
            parcel.writeParcelable(formulaResultContainer, 0)
            val data = parcel.marshall()
            parcel.recycle()

            file.writeBytes(data)
            true
        }catch (e: Exception){
            LogUtil.e(TAG,"saveData failed.", e)
            false
        }

    }

    /**
     * Runs block, then recycles the Parcel in finally, so the Parcel must not be used after this
     * returns.
     */
    inline fun <R> Parcel.use(block: (Parcel) -> R): R = try {
        block(this)
    } finally {
        recycle()
    }

}
