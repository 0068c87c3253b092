/*
 * Draws an optional drawable centred at the top with optional text centred below it, separated by
 * a configurable gap, and fades in or out when its visibility changes. Sizes, text, colour and
 * image come from the ImageTextView styleable attributes; onMeasure stores the width, height and
 * text width in fields that onDraw then uses to centre both parts. setVisibility keeps its own
 * target, so repeated calls with the same value do nothing.
 */
package com.vivo.camerascan.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.PathInterpolator
import com.vivo.camerascan.R

class ImageTextButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    var mImage: Drawable? = null
    var mImageHeight: Int = 0
    var mImageWidth: Int = 0
    var mWidth: Int = 0
    var mHeight: Int = 0
    var mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var mTextColor: Int = 0xFFFFFFFF.toInt()
    var mText: String? = null
    var mSpaceSize: Int = 0
    var mTextWidth: Int = 0
    var mTextSize: Int = 0
    /**
     * Control points (0.4, 0) and (0.6, 1) give an ease-in-out curve for the fade.
     */
    var mAnimInterpolator: PathInterpolator = PathInterpolator(0.40f, 0.0f, 0.60f, 1.0f)
    // The visibility last asked for, which a fade still running may not have applied yet.
    private var mTargetVisibility = visibility

    init {
        // Missing attributes fall back to 0 for sizes and opaque white for the text colour; the
        // TypedArray is recycled once read.
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView, defStyleAttr, 0)
        mTextColor = typeArray.getColor(R.styleable.ImageTextView_button_text_color, 0xFFFFFFFF.toInt())
        mTextSize = typeArray.getDimension(R.styleable.ImageTextView_button_text_size, 0f).toInt()
        mImageWidth = typeArray.getDimension(R.styleable.ImageTextView_image_width, 0f).toInt()
        mImageHeight = typeArray.getDimension(R.styleable.ImageTextView_image_height, 0f).toInt()
        mSpaceSize = typeArray.getDimension(R.styleable.ImageTextView_space_size, 0f).toInt()
        mText = typeArray.getString(R.styleable.ImageTextView_button_text)
        mImage = typeArray.getDrawable(R.styleable.ImageTextView_image_src)
        mTextPaint.textSize = mTextSize.toFloat()
        mTextPaint.color = mTextColor
        typeArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        mWidth = measureWidth(widthMeasureSpec)
        mHeight = measureHeight(heightMeasureSpec)
        setMeasuredDimension(mWidth, mHeight)
    }

    private fun measureWidth(measureSpec: Int): Int {
        var result = MeasureSpec.getSize(measureSpec)
        val specMode = MeasureSpec.getMode(measureSpec)
        // mTextWidth is set for every mode, and onDraw centres the text with it.
        mTextWidth = mText?.let { mTextPaint.measureText(it).toInt() } ?: 0
        // Under AT_MOST the width is the wider of text and image, capped by the parent: limit 300,
        // text 120, image 96 gives 120. EXACTLY and UNSPECIFIED keep the spec size.
        if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, Math.max(mTextWidth, mImageWidth))
        }
        return result
    }

    private fun measureHeight(measureSpec: Int): Int {
        var result = MeasureSpec.getSize(measureSpec)
        val specMode = MeasureSpec.getMode(measureSpec)
        if (specMode == MeasureSpec.AT_MOST) {
            val textHeight = mTextPaint.fontMetricsInt.let { it.bottom - it.top }
            result = Math.min(result, mImageHeight + mSpaceSize + textHeight)
        }
        return result
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (canvas == null) {
            return
        }
        var baseLine = 0f

        //绘制图片
        mImage?.let {
            // Centred horizontally against mWidth from the last measure pass, with its top edge at
            // 0.
            it.setBounds(
                (mWidth - mImageWidth) / 2,
                0,
                (mWidth + mImageWidth) / 2,
                mImageHeight
            )
            it.draw(canvas)
            baseLine += mImageHeight + mSpaceSize
        }

        //绘制文字
        mText?.let {
            // ascent is negative, so subtracting it moves the baseline down until the text's top
            // sits under the image and gap: image 48, gap 8, ascent -30 gives 86. Without an image
            // the text starts at the top.
            baseLine -= mTextPaint.fontMetricsInt.ascent
            canvas.drawText(it, ((mWidth - mTextWidth) / 2).toFloat(), baseLine, mTextPaint)
        }

    }

    /**
     * Fades alpha over 250 ms. Showing applies the visibility at once; hiding applies it only when
     * the fade ends, and until then getVisibility() still reports the old value.
     */
    override fun setVisibility(visibility: Int) {
        // Compared against the target rather than getVisibility(), so a second hide during a
        // running fade is ignored.
        if (mTargetVisibility == visibility) return
        mTargetVisibility = visibility
        // Stops any running fade before the new one starts, so only one animation drives alpha.
        animate().cancel()
        if (visibility == View.VISIBLE) super.setVisibility(visibility)
        animate().alpha(if (visibility == View.VISIBLE) 1f else 0f).setDuration(250)
            .setInterpolator(mAnimInterpolator).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    super@ImageTextButton.setVisibility(visibility)
                }
            }).start()
    }
}
