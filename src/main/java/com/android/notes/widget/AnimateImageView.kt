/*
 * Builds and drives a short-lived image overlay that sits in a parent view above an image or video
 * span of an EditText and animates it. The companion create adds a hidden overlay to a parent.
 * load or bindSpan then copies a span's offset and size into the margin layout params and sets the
 * bitmap; load tries the bitmap cache first, then a file decode, then Glide. jumpInto and jumpOut
 * fade and scale the overlay, while switchMode moves it from one rect to another through setBound
 * and RectEvaluator. During each animation the span is marked checked, and at the natural end the
 * flag is reset and the overlay removes itself from its parent.
 */
package com.android.notes.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView

import com.android.notes.R
import com.android.notes.insertbmpplus.BitmapCacheHelper
import com.android.notes.insertbmpplus.BitmapTransformer
import com.android.notes.insertbmpplus.EmptyNotesImageSpan
import com.android.notes.span.NotesVideoSpan
import com.android.notes.utils.FileUtils2
import com.android.notes.utils.LanguageUtils
import com.android.notes.utils.Logger
import com.android.notes.utils.StaticUtils
import com.android.notes.utils.ThreadPoolUtils
import com.bumptech.glide.Glide

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class AnimateImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), View.OnAttachStateChangeListener {

    /**
     * The span whose isChecked flag every animation toggles. Only load and switchMode set it, so
     * one of them must run before jumpInto or jumpOut reads it.
     */
    private lateinit var mEmptyImageSpan: EmptyNotesImageSpan

    /**
     * The jump animations disable this EditText while they run, and switchMode takes its padding
     * and top as offsets. Only load and bindSpan set it.
     */
    private lateinit var editText: EditText

    /** Set by setOnDeleteAction: what deleting the attachment span bound by bindSpan runs. */
    private var onDeleteAction: (() -> Unit)? = null

    /**
     * Kept in a field so that a new jumpInto or jumpOut, or detaching from the window, can cancel
     * the previous set before it is replaced.
     */
    private var enterAnimator = AnimatorSet()
    private var exitAnimator = AnimatorSet()

    init {
        // The view listens to its own attach state so that detaching cancels the jump animations.
        // release and every natural animation end unregister it.
        addOnAttachStateChangeListener(this)
    }

    /**
     * Nothing needs doing on attach; only detaching matters to this listener.
     */
    override fun onViewAttachedToWindow(v: View) {

    }

    override fun onViewDetachedFromWindow(v: View) {
        Logger.d(TAG, "<onViewDetachedFromWindow> cancel animator")
        // Cancelling fires each jump listener's onAnimationCancel, which hides the overlay,
        // unchecks the span and still runs the caller's onEnd.
        enterAnimator.cancel()
        exitAnimator.cancel()
    }

    fun load(content: EditText, emptyImageSpan: EmptyNotesImageSpan, uri: Uri?): AnimateImageView {
        Logger.d(TAG, "<load> ${emptyImageSpan.fileName}")
        this.editText = content
        mEmptyImageSpan = emptyImageSpan
        // If the span has no text offset, the view keeps its current layout and image and is
        // returned unchanged.
        val point = emptyImageSpan.getTextOffset(content) ?: return this
        (layoutParams as ViewGroup.MarginLayoutParams).also { params ->
            params.marginStart = point.x
            params.topMargin = point.y
            params.height = emptyImageSpan.height
            params.width = emptyImageSpan.width
            layoutParams = params
        }
        // Small long-shot spans are cached under the file name plus the long suffix, the same key
        // transformForSpan writes, so a result cached earlier is reused here.
        var bitmap: Bitmap? = BitmapCacheHelper.getInstance(context).run {
            getBitmap(if (emptyImageSpan.isSmallLongShot) emptyImageSpan.fileName + StaticUtils.longSuffix else emptyImageSpan.fileName)
        }
        if (bitmap == null) {
            // Each fallback blocks the calling thread for up to 500 ms, so a cache miss where both
            // fallbacks time out takes about one second.
            bitmap = getLongBitmapLocked(emptyImageSpan)
        }
        if (bitmap == null) {
            bitmap = getBitmapLocked(emptyImageSpan, uri)
        }
        if (bitmap != null) {
            setImageBitmap(bitmap)
        } else {
            Logger.d(TAG, "<load> filed")
        }
        return this
    }

    /**
     * Lays the view over an attachment span (a video) of the edit text, at the span's place in the
     * edit text's parent and at its size, showing the bitmap when one is given.
     */
    fun bindSpan(content: EditText, span: NotesVideoSpan, bitmap: Bitmap?): AnimateImageView {
        Logger.d(TAG, "<bindSpan> ${span.fileName}")
        this.editText = content
        // Unlike load, this leaves mEmptyImageSpan untouched and does not decode anything when
        // bitmap is null.
        val point = span.getLocationInParent(content)
        (layoutParams as ViewGroup.MarginLayoutParams).also { params ->
            params.marginStart = point.x
            params.topMargin = point.y
            params.height = span.height
            params.width = span.width
            layoutParams = params
        }
        if (bitmap != null) {
            setImageBitmap(bitmap)
        }
        return this
    }

    /**
     * Returns this for chaining, like load and bindSpan.
     */
    fun setOnDeleteAction(action: () -> Unit): AnimateImageView {
        onDeleteAction = action
        return this
    }

    private fun getLongBitmapLocked(span: EmptyNotesImageSpan): Bitmap? {
        Logger.d(TAG, "<getLongBitmapLocked> $span")
        val latch = CountDownLatch(1)
        var bitmap: Bitmap? = null
        // Decode on a worker thread and wait at most 500 ms for the result.
        ThreadPoolUtils.execute {
            // Reads the picture by file name from the notes picture folder. Small pictures are
            // scaled to the span's frame; others are compressed to the span's width.
            val path = FileUtils2.getInstance(context).getPicturePath(".vivoNotes") + "/" + span.fileName
            bitmap = if (span.isSmallPic) {
                StaticUtils.scaleBitmapToFrame(span, path)
            } else {
                StaticUtils.compressBitmap(context, path, span.width)
            }?.transformForSpan(span)
            Logger.d(TAG, "<getLongBitmapLocked> success")
            latch.countDown()
        }
        // On timeout the method returns whatever bitmap holds at that moment, which is null unless
        // the worker has already assigned it.
        latch.await(500, TimeUnit.MILLISECONDS)
        return bitmap
    }

    private fun getBitmapLocked(span: EmptyNotesImageSpan, uri: Uri?): Bitmap? {
        Logger.d(TAG, "<getBitmapLocked> $span , uri: $uri")
        val latch = CountDownLatch(1)
        var bitmap: Bitmap? = null
        // Load through Glide on a worker thread and wait at most 500 ms for the result.
        ThreadPoolUtils.execute {
            // A given uri is loaded; otherwise the same folder path as in getLongBitmapLocked is
            // used. The error drawable depends on whether the locale is simplified Chinese.
            val target = Glide.with(context).asBitmap().load(uri ?: run {
                FileUtils2.getInstance(context).getPicturePath(".vivoNotes") + "/" + span.fileName
            }).error(
                if (LanguageUtils.isChineseSimplified()) R.drawable.file_not_exist_chinese
                else R.drawable.file_not_exist_eng
            ).submit(span.width, span.height)
            try {
                // get blocks the worker until Glide finishes. Any failure is logged, and the
                // finally block releases the latch either way.
                bitmap = target.get()?.run {
                    transformForSpan(span)
                }
                Logger.d(TAG, "<getBitmapLocked> success")
            } catch (e: Exception) {
                Logger.e(TAG, "<getBitmapLocked> failed", e)
            } finally {
                latch.countDown()
            }
        }
        latch.await(500, TimeUnit.MILLISECONDS)
        return bitmap
    }

    /**
     * Stretches the bitmap to exactly the span's size, then hands it to BitmapTransformer to
     * transform and cache. Example: a 200x100 bitmap for a 400x300 span scales by 2.0 horizontally
     * and 3.0 vertically.
     */
    private fun Bitmap.transformForSpan(span: EmptyNotesImageSpan): Bitmap {
        val scaleMatrix = Matrix().apply {
            postScale(span.width * 1.0f / width, span.height * 1.0f / height)
        }
        val src = Bitmap.createBitmap(this, 0, 0, width, height, scaleMatrix, true)
        // The radius scale grows with the scaled width, relative to StaticUtils' default width for
        // this file name.
        val radiusScale = src.width.times(BitmapTransformer.defaultRadius) / StaticUtils.getDefaultWidth(
            span.fileName
        )
        val cacheKey =
            if (span.isSmallLongShot) span.fileName + StaticUtils.longSuffix else span.fileName
        return BitmapTransformer().transformAndCache(src, cacheKey, radiusScale)
    }

    /**
     * Entry animation: over 350 ms the overlay fades from transparent to opaque and grows from 90%
     * to full size, with all three animators sharing the set's duration.
     */
    fun jumpInto(onEnd: (() -> Unit)?) {
        Logger.d(TAG, "<jumpInto>")
        enterAnimator.cancel()
        enterAnimator = AnimatorSet()
        val alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0F, 1F).apply {
            interpolator = PathInterpolator(0.4f, 0f, 1f, 1f)
        }
        val scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 0.9F, 1F).apply {
            interpolator = PathInterpolator(0.15f, 0.27f, 0.15f, 1f)
        }

        val scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 0.9F, 1F).apply {
            interpolator = PathInterpolator(0.15f, 0.27f, 0.15f, 1f)
        }

        enterAnimator.duration = 350
        enterAnimator.play(alphaAnimator).with(scaleXAnimator).with(scaleYAnimator)
        enterAnimator.addListener(object : AnimatorListenerAdapter() {
            // The framework calls onAnimationEnd after onAnimationCancel, so this flag stops a
            // cancelled run from invoking onEnd a second time and from removing the view.
            private var cancelled = false
            override fun onAnimationStart(animation: Animator) {
                mEmptyImageSpan.isChecked = true
                visibility = VISIBLE
                editText.isEnabled = false
            }

            override fun onAnimationEnd(animation: Animator) {
                mEmptyImageSpan.isChecked = false
                visibility = GONE
                editText.isEnabled = true
                if (cancelled) return
                onEnd?.invoke()
                // After a natural end the overlay unregisters and leaves its parent. The parent
                // must still be a ViewGroup at this point.
                removeOnAttachStateChangeListener(this@AnimateImageView)
                (parent as ViewGroup).removeView(this@AnimateImageView)
            }

            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
                mEmptyImageSpan.isChecked = false
                visibility = GONE
                onEnd?.invoke()
            }
        })
        enterAnimator.start()
    }

    /**
     * Exit animation mirroring jumpInto: fades to transparent and shrinks to 90%. The negative
     * control point makes the eased fraction dip below 0 early, so the scale briefly rises a
     * little above 1 before shrinking.
     */
    fun jumpOut(onEnd: (() -> Unit)?) {
        Logger.d(TAG, "<jumpOut>")
        exitAnimator.cancel()
        exitAnimator = AnimatorSet()
        val alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1F, 0F).apply {
            interpolator = PathInterpolator(0.4f, 0f, 0.6f, 1f)
        }
        val scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1F, 0.9F).apply {
            interpolator = PathInterpolator(0.15f, -0.18f, 0.15f, 1f)
        }
        val scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1F, 0.9F).apply {
            interpolator = PathInterpolator(0.15f, -0.18f, 0.15f, 1f)
        }

        exitAnimator.duration = 350
        exitAnimator.play(alphaAnimator).with(scaleXAnimator).with(scaleYAnimator)
        exitAnimator.addListener(object : AnimatorListenerAdapter() {
            // Same cancel guard as in jumpInto.
            private var cancelled = false
            override fun onAnimationStart(animation: Animator) {
                visibility = VISIBLE
                editText.isEnabled = false
                mEmptyImageSpan.isChecked = true
            }

            override fun onAnimationEnd(animation: Animator) {
                visibility = GONE
                editText.isEnabled = true
                mEmptyImageSpan.isChecked = false
                if (cancelled) return
                onEnd?.invoke()
                removeOnAttachStateChangeListener(this@AnimateImageView)
                (parent as ViewGroup).removeView(this@AnimateImageView)
            }

            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
                visibility = GONE
                mEmptyImageSpan.isChecked = false
                onEnd?.invoke()
            }
        })
        exitAnimator.start()
    }

    /**
     * Kept because switchMode's ObjectAnimator reaches this setter by reflection through the
     * property name bound.
     */
    @Keep
    fun setBound(bound: Rect) {
        (layoutParams as ViewGroup.MarginLayoutParams).also { params ->
            params.marginStart = bound.left
            params.topMargin = bound.top
            params.height = bound.height()
            params.width = bound.width()
            layoutParams = params
        }
    }

    /**
     * Moves the overlay from start to end over 350 ms and passes the animated fraction to onUpdate
     * on every frame. start and end are changed in place: each is shifted right by the EditText's
     * left padding, and down by its top padding plus add plus its top. Example: with padding 16/8,
     * add 100 and top 50, Rect(0, 0, 200, 100) becomes Rect(16, 158, 216, 258).
     */
    fun switchMode(
        start: Rect, end: Rect, endSpan: EmptyNotesImageSpan, add: Int,
        onUpdate: ((Float) -> Unit)?, onEnd: (() -> Unit)?
    ) {
        // The offsets need editText, which only load or bindSpan set. Without it nothing moves and
        // onEnd is never called.
        if (!::editText.isInitialized) {
            Logger.d(TAG, "editText isn't initialized")
            return
        }
        // The end span becomes the one whose checked flag the animation toggles and whose
        // isSmallPic picks the interpolator.
        mEmptyImageSpan = endSpan
        start.offset(editText.paddingLeft, editText.paddingTop + add + editText.top)
        end.offset(editText.paddingLeft, editText.paddingTop + add + editText.top)
        Logger.d(TAG, "<switchMode> start: $start, end: $end")
        visibility = VISIBLE
        // This animator is not stored in a field, so detaching from the window does not cancel it.
        ObjectAnimator.ofObject(this, "bound", RectEvaluator(), start, end)
            .apply {
                addUpdateListener {
                    val rect = it.animatedValue as Rect
                    val fraction = it.animatedFraction
                    setBound(rect)
                    onUpdate?.invoke(fraction)
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        visibility = VISIBLE
                        mEmptyImageSpan.isChecked = true
                    }

                    // Once the animation has started, this also runs after a cancel, because the
                    // framework follows onAnimationCancel with onAnimationEnd. onEnd and the
                    // removal therefore happen either way.
                    override fun onAnimationEnd(animation: Animator) {
                        visibility = GONE
                        mEmptyImageSpan.isChecked = false
                        editText.isEnabled = true
                        onEnd?.invoke()
                        removeOnAttachStateChangeListener(this@AnimateImageView)
                        (parent as ViewGroup).removeView(this@AnimateImageView)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        visibility = GONE
                        mEmptyImageSpan.isChecked = false
                    }
                })
                duration = 350

                interpolator = mEmptyImageSpan.run {
                    if (isSmallPic) PathInterpolator(0.5f, 0.55f, 0.4f, 1f)
                    else PathInterpolator(0.28f, 0.38f, 0.23f, 0.99f)
                }
                start()
            }

    }

    /**
     * Shows the drawable over rect (in the parent's coordinates), as the drag button's overlay.
     */
    fun setDrawableRect(rect: Rect, drawable: Drawable?) {
        setBound(rect)
        setImageDrawable(drawable)
    }

    /** The overlay is single use: it leaves its parent once its animation ends. */
    fun release() {
        clearAnimation()
        removeOnAttachStateChangeListener(this)
        (parent as? ViewGroup)?.removeView(this)
    }

    /**
     * Interpolates each edge linearly for ObjectAnimator.ofObject. Each call returns a new Rect,
     * so the start and end rects are never changed.
     */
    class RectEvaluator : TypeEvaluator<Rect> {
        private fun interpolate(start: Int, end: Int, fraction: Float): Int {
            // toInt truncates toward zero. Start 10, end 30, fraction 0.25 gives 15, while start
            // 0, end -3, fraction 0.5 gives -1.5 and so -1.
            return (start + (end - start) * fraction).toInt()
        }

        override fun evaluate(fraction: Float, startValue: Rect, endValue: Rect): Rect {
            return evaluateRect(fraction, startValue, endValue)
        }

        private fun evaluateRect(fraction: Float, startValue: Rect, endValue: Rect): Rect {
            return Rect(
                interpolate(startValue.left, endValue.left, fraction),
                interpolate(startValue.top, endValue.top, fraction),
                interpolate(startValue.right, endValue.right, fraction),
                interpolate(startValue.bottom, endValue.bottom, fraction)
            )
        }
    }

    companion object {

        private const val TAG = "AnimateImageView"

        /**
         * Builds a hidden overlay that is already added to parent. FIT_XY makes the image fill
         * whatever bounds load, bindSpan or setBound set later.
         */
        @JvmStatic
        fun create(context: Context, parent: ViewGroup): AnimateImageView {
            return AnimateImageView(context).apply {
                visibility = View.GONE
                scaleType = ImageView.ScaleType.FIT_XY
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                parent.addView(this)
            }
        }
    }
}
