/*
 * Saves a bitmap as a PNG file off the calling thread. A global coroutine checks the inputs, then
 * on the IO dispatcher prepares the parent directory, optionally cleans it first, makes sure a
 * .nomedia file exists there, and writes the image over any existing file. The bitmap is recycled
 * on the early exits and after the write attempt, so callers must not use it after passing it in.
 */
package com.vivo.smartshotsdk.scrollshot.utils

import android.graphics.Bitmap
import android.text.TextUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.SmartShotLogger

class DumpBitmapUtils {
    companion object {
        /**
         * 将原始的bitmap保存为PNG文件
         * @param bitmapSaver 原始的bitmap
         * @param filePath 文件路径
         * @param shouldClean 是否要清空整个目录的所有内容
         */
        fun dumpRawBitmap(bitmapSaver: Bitmap?, filePath: String?, shouldClean: Boolean) {
            // Returns to the caller at once; the save runs later in a GlobalScope coroutine tied
            // to no lifecycle, so the file may not exist yet when this returns.
            GlobalScope.launch {
                // A missing path or an unusable bitmap ends the job without writing, but the
                // bitmap still goes to the recycler.
                if (TextUtils.isEmpty(filePath) || bitmapSaver == null || bitmapSaver.isRecycled) {
                    SmartShotLogger.debug("DumpBitmapUtils", "saveBitmap: filePath is null.")
                    BitmapRecycler.recycle(bitmapSaver)
                    return@launch
                }
                withContext(Dispatchers.IO) {
                    SmartShotLogger.info("DumpBitmapUtils", "filePath: $filePath")
                    // Smart-casts filePath to non-null for the code below; the earlier check
                    // already rejected null.
                    filePath ?: return@withContext
                    // The parent is null when filePath has no directory part, e.g. a bare name
                    // such as "a.png".
                    val fileToCreateDir = File(filePath).parentFile
                    if (null == fileToCreateDir) {
                        SmartShotLogger.debug("DumpBitmapUtils", "saveBitmap: fileToCreateDir is null.")
                        BitmapRecycler.recycle(bitmapSaver)
                        return@withContext
                    }
                    //先清理原有的文件夹内的文件
                    if (shouldClean && fileToCreateDir.exists()) {
                        // Cleaning runs before the .nomedia check, so a cleaned directory gets its
                        // .nomedia file created again.
                        FileUtils2.Cleaner.clean(FileUtils2.cleanStrategy, fileToCreateDir)
                    }
                    if (!fileToCreateDir.exists()) {
                        fileToCreateDir.mkdirs()
                    }
                    //创建.nomedia
                    val noMediaFile = File(fileToCreateDir.path + File.separator + ".nomedia")
                    if (!noMediaFile.exists()) {
                        try {
                            withContext(Dispatchers.IO) {
                                noMediaFile.createNewFile()
                            }
                        } catch (e: IOException) {
                            SmartShotLogger.error("DumpBitmapUtils", "create nomedia error: $e")
                        }
                    }
                    val fileToBeWritten = File(filePath)
                    var fileOutputStream: FileOutputStream? = null
                    try {
                        // Any existing file at filePath is deleted and recreated, so the new PNG
                        // replaces it.
                        if (fileToBeWritten.exists()) {
                            fileToBeWritten.delete()
                        }
                        fileToBeWritten.createNewFile()
                        fileOutputStream = FileOutputStream(fileToBeWritten)
                        // PNG is lossless, so Android ignores the quality value of 100.
                        bitmapSaver.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                        fileOutputStream.flush()
                    } catch (e: Exception) {
                        // Write failures are only logged; the caller gets no signal that the file
                        // is missing.
                        SmartShotLogger.error("DumpBitmapUtils", "test => saveBitmap e : $e")
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close()
                            } catch (e: IOException) {
                                SmartShotLogger.error("DumpBitmapUtils", "test => saveBitmap ioe : $e")
                            }
                        }
                        // Runs in finally, so the bitmap is recycled whether or not the write
                        // succeeded.
                        BitmapRecycler.recycle(bitmapSaver)
                    }
                }
            }
        }
    }
}
