/*
 * Prepares a decoded picture for display and passes the result to a cache callback.
 * transformAndCache picks one of two paths by file path: pictures that StaticUtils.isTuyaPicture
 * accepts are scaled to the layout width, and all others get rounded corners with the radius given
 * to that call. The companion holds pixel sizes converted once from dp through the application
 * instance, plus a mode string shared by every instance.
 */
package com.android.notes.insertbmpplus

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

import com.android.notes.NotesApplication
import com.android.notes.R
import com.android.notes.noteseditor.EditContract
import com.android.notes.utils.NoteLog
import com.android.notes.utils.StaticUtils

/**
 * The constructor radius only seeds the field; transformAndCache overwrites it on every call, with
 * defaultRadius when no radius is passed.
 */
class BitmapTransformer (radius: Float = defaultRadius) {

    companion object {
        /**
         * All five sizes are read once, when the companion is first used, so the application
         * instance must exist by then.
         */
        @JvmField
        val defaultRadius =
            StaticUtils.dipToPx(NotesApplication.getInstance(), 12).toFloat()
        @JvmField
        val buttonSize =
            StaticUtils.dipToPx(NotesApplication.getInstance(), 40)
        @JvmField
        val pictureMargin =
            StaticUtils.dipToPx(NotesApplication.getInstance(), 8).toFloat()
        @JvmField
        val pictureSpacing =
            StaticUtils.dipToPx(NotesApplication.getInstance(), 8).toFloat()
        @JvmField
        val pictureGap =
            StaticUtils.dipToPx(NotesApplication.getInstance(), 8).toFloat()

        private var currentMode: String = EditContract.VIEW

        // The add mode is treated like the edit mode
        @JvmStatic
        fun setMode(action: String) {
            // ADD is folded into EDIT; any other action string, unknown ones included, is stored
            // unchanged.
            val newMode = when (action) {
                EditContract.ADD -> EditContract.EDIT
                else -> action
            }

            currentMode = newMode
        }
    }

    enum class BtnType {
        DELETE, SCALE
    }

    private var radius = radius
    private val context: Context = NotesApplication.getInstance()
    private val xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

    private val deleteBlackBtn by lazy {
        StaticUtils.getBitmapFromSvg(context, R.drawable.vd_delete_pic_black)
    }
    private val deleteWhiteBtn by lazy {
        StaticUtils.getBitmapFromSvg(context, R.drawable.vd_delete_pic_white)
    }
    private val scaleBlackBtn by lazy {
        StaticUtils.getBitmapFromSvg(context, R.drawable.vd_scale_pic_black)
    }
    private val scaleWhiteBtn by lazy {
        StaticUtils.getBitmapFromSvg(context, R.drawable.vd_scale_pic_white)
    }

    @JvmOverloads
    fun transformAndCache(
        originalBitmap: Bitmap,
        mFilePath: String,
        radius: Float = defaultRadius,
        cacheHelper: BitmapCallback? = BitmapCacheHelper.getInstance(NotesApplication.getInstance())
    ): Bitmap {
        this.radius = radius
        NoteLog.d("BitmapTransformer", "<transformAndCache> radius: $radius")
        // Both branches cache the result under the given file path; a null cacheHelper skips
        // caching but the bitmap is still returned.
        return if (StaticUtils.isTuyaPicture(mFilePath)) {
            scaleToScreenWidth(originalBitmap).also { cacheResult(it, mFilePath, cacheHelper) }
        } else {
            roundCorners(originalBitmap).also { cacheResult(it, mFilePath, cacheHelper) }
        }
    }

    private fun cacheResult(
        bitmap: Bitmap,
        filePath: String,
        cacheHelper: BitmapCallback?
    ) {
        cacheHelper?.onBitmapLoaded(filePath, bitmap)
    }

    private fun scaleToScreenWidth(originalBitmap: Bitmap): Bitmap {
        // A 540 px wide bitmap against a 1080 px layout size gives 2.0, so 540x300 becomes
        // 1080x600; one factor on both axes keeps the aspect ratio.
        val picScale: Float = StaticUtils.computeLayoutSizes(context) / originalBitmap.width.toFloat()
        val matrix = Matrix()
        matrix.postScale(picScale, picScale)
        return Bitmap.createBitmap(
            originalBitmap,
            0,
            0,
            originalBitmap.width,
            originalBitmap.height,
            matrix,
            false
        )
    }

    private fun roundCorners(bitmap: Bitmap): Bitmap {
        val mBitmapPaint = Paint()
        mBitmapPaint.isAntiAlias = true
        // ARGB_8888 keeps an alpha channel, which the transparent corners need.
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val mBitmapRect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        canvas.drawRoundRect(mBitmapRect, radius, radius, mBitmapPaint)
        // SRC_IN must be set only after the rounded mask is drawn. It keeps source pixels only
        // where the destination is already covered, so the bitmap shows inside the rounded shape
        // and the corners stay transparent.
        mBitmapPaint.xfermode = xfermode
        canvas.drawBitmap(bitmap, 0f, 0f, mBitmapPaint)
        return output
    }

}
