/*
 * Shows a paged popup of suggested replacement words near a target rectangle on the anchor view
 * and reports whether the user picked a word, closed the popup or left it untouched. The caller
 * builds the window and then calls create() once. create() fills the word container, counts its
 * pages and calls show(false), which sizes the popup, places it with detectPopupLocation() and
 * plays the enter animation. The prev and next buttons call turnPage(), which reruns show(true) to
 * animate three nested widths to fit the new page. AnimPopupWindow wraps PopupWindow so that
 * dismissing plays a fade and shrink first, and it blocks touches while any enter or exit
 * animation runs.
 */
package com.vivo.penengine.engine.draw.smart.spell.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Rect
import android.graphics.RectF
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.PathInterpolator
import android.widget.PopupWindow

import androidx.core.content.ContextCompat
import androidx.core.view.animation.PathInterpolatorCompat

import com.torviria.core.utils.VReflectionUtils
import com.torviria.core.utils.VThemeIconUtils
import com.vivo.penengine.R
import com.vivo.penengine.common.util.LogUtil
import com.vivo.penengine.databinding.SmartAssistantWordSuggestPopupLayoutBinding

@SuppressLint("ClickableViewAccessibility")
class SuggestWordPopupWindow(
    private val anchorView: View,
    private val targetBound: RectF,
    private val visibleBound: Rect,
    private val touchX: Float,
    private val touchY: Float
) {
    companion object {
        private const val TAG = "SuggestWordPopupWindow"
    }

    private val context = anchorView.context

    /**
     * One-based index of the page on screen, changed only by turnPage().
     */
    private var curPage = 1
    /**
     * Set from the word container's page count in create(); stays 1 until then.
     */
    private var pageCount = 1

    /**
     * Page shown before the latest turn; detectPopupWidth() compares it with curPage to pick the
     * scroll direction.
     */
    private var lastPage = 1

    private val binding: SmartAssistantWordSuggestPopupLayoutBinding =
        SmartAssistantWordSuggestPopupLayoutBinding.inflate(
            LayoutInflater.from(context), null, false
        )

    private val popupWindow: AnimPopupWindow

    private val wordGapWidth =
        context.resources.getDimension(R.dimen.smart_assistant_word_suggest_popup_word_gap)

    private val buttonSpace = (context.resources.getDimension(R.dimen.smart_assistant_word_suggest_popup_icon_size)
            + context.resources.getDimension(R.dimen.smart_assistant_word_suggest_popup_icon_gap)).toInt()

    /**
     * Width of the current word page alone, without room for the arrow buttons.
     */
    private var curWordPageWidth: Int = 0

    /**
     * Current page width plus buttonSpace for each arrow shown, e.g. a 400 px page on page 2 of 3
     * with a 40 px buttonSpace gives 480.
     */
    private var adjustPageWidth = 0

    /**
     * Window coordinates passed to showAtLocation(); the anchor's window position is added to the
     * anchor-relative bounds.
     */
    private var popupOffsetX = 0

    private var popupOffsetY = 0

    /**
     * Gap kept between the target (or the touch point) and the popup's edge.
     */
    private val popupShowSpace = context.resources.getDimension(
        R.dimen.smart_assistant_popup_window_space)
        .toInt()

    /**
     * Shadow margin: added once to the popup height when placing it, and twice to the root width
     * when resizing the window.
     */
    private val popupShadowBlur = context.resources.getDimension(
        R.dimen.smart_assistant_popup_window_shadow_blur_radius)
        .toInt()

    private val popupWidthAnimInterceptor = PathInterpolator(0.15f, 0.25f, 0.15f, 1f)

    /**
     * Width animators that have started and not ended; a non-empty list makes turnPage() ignore
     * taps, and dismiss() cancels what is left in it.
     */
    private val runningAnimList = ArrayList<ValueAnimator>()

    /**
     * Set before a word or close tap dismisses the popup, so the dismiss listener then skips
     * onNotOperate.
     */
    var dismissByOperate = false

    init {
        // popupShadow is the window's root view, and focus is true.
        popupWindow = AnimPopupWindow(binding.popupShadow, WRAP_CONTENT, WRAP_CONTENT, true)

        VReflectionUtils.setNightMode(binding.splitLine, 0)
        if (VThemeIconUtils.isNightMode(context)) {
            binding.popupShadow.setBgColor(
                ContextCompat.getColor(context, R.color.smart_suggest_word_popup_night_bg_color))
            binding.splitLine.setBackgroundColor(
                ContextCompat.getColor(context, R.color.smart_suggest_word_popup_split_night_color))

            val contentNightColor =
                ContextCompat.getColor(context, R.color.smart_suggest_word_popup_content_night_color)
            binding.btnPrev.setColorFilter(contentNightColor)
            binding.btnNext.setColorFilter(contentNightColor)
            binding.btnClose.setColorFilter(contentNightColor)
        }

        // Swallows every touch so the content can only be scrolled from code, by
        // scrollTargetPosition() in detectPopupWidth().
        binding.popupContentScrollContainer.setOnTouchListener { _, _ ->
            return@setOnTouchListener true
        }

        // Empty listener consumes taps inside popupRoot so they do not reach popupShadow's dismiss
        // handler below; only taps on the shadow area close the popup.
        binding.popupRoot.setOnClickListener { }
        binding.popupShadow.setOnClickListener {
            dismiss()
        }
        binding.btnPrev.setOnClickListener {
            turnPage(false)
        }
        binding.btnNext.setOnClickListener {
            turnPage(true)
        }
    }

    /**
     * Sets popupOffsetX/Y from the measured content width and a fixed height. Trying in order, it
     * places the popup above the target, below it, or above the touch point.
     */
    private fun detectPopupLocation() {
        val anchorLocation = IntArray(2)
        anchorView.getLocationInWindow(anchorLocation)

        val contentView = popupWindow.contentView
        // Unspecified specs give the content's natural width, which already includes the page
        // widths set in show(false).
        contentView.measure(
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        val popupWidth = contentView.measuredWidth
        val popupHeight = context.resources.getDimension(
            R.dimen.smart_assistant_word_suggest_popup_window_height)
            .toInt() + popupShadowBlur

        // Centre on the target if both edges stay inside visibleBound; if only the right edge
        // overflows, align to the right edge; otherwise align to the left edge. E.g. centerX 500,
        // width 300, bounds 0..1080 gives anchorX + 350; centerX 1000 gives 850 and 1150, so
        // anchorX + 1080 - 300 = anchorX + 780.
        if ((targetBound.centerX() - (popupWidth / 2)) > visibleBound.left
            && targetBound.centerX() + (popupWidth / 2) < visibleBound.right
        ) {
            popupOffsetX = anchorLocation[0] + targetBound.centerX().toInt() - (popupWidth / 2)
        } else if ((targetBound.centerX() - (popupWidth / 2)) > visibleBound.left) {
            popupOffsetX = anchorLocation[0] + visibleBound.right - popupWidth
        } else {
            popupOffsetX = anchorLocation[0] + visibleBound.left
        }

        // The first two branches return, which keeps the horizontal placement tied to the target.
        // Only the touch-point fallback goes on to re-centre on touchX below.
        if (targetBound.top - popupShowSpace - popupHeight > visibleBound.top) {
            popupOffsetY = anchorLocation[1] + targetBound.top.toInt() - popupHeight - popupShowSpace
            return
        } else if (targetBound.bottom + popupShowSpace + popupHeight < visibleBound.bottom) {
            popupOffsetY = anchorLocation[1] + targetBound.bottom.toInt() + popupShowSpace
            return
        } else if (touchY.toInt() - popupShowSpace - popupHeight > visibleBound.top) {
            popupOffsetY = anchorLocation[1] + touchY.toInt() - popupHeight - popupShowSpace
        }

        // No room above or below the target: align horizontally with the touch point instead
        if ((touchX - (popupWidth / 2)) > visibleBound.left
            && (touchX + (popupWidth / 2)) < visibleBound.right
        ) {
            popupOffsetX = anchorLocation[0] + touchX.toInt() - (popupWidth / 2)
        } else if((touchX - (popupWidth / 2)) > visibleBound.left) {
            popupOffsetX = anchorLocation[0] + visibleBound.right - popupWidth
        } else {
            popupOffsetX = anchorLocation[0] + visibleBound.left
        }
    }

    /**
     * Computes curWordPageWidth and adjustPageWidth for curPage, shows the next arrow only if more
     * pages follow, and scrolls both the button strip and the word row. smoothDirect chooses
     * between a smooth and an instant strip scroll.
     */
    private fun detectPopupWidth(smoothDirect: Boolean) {
        val wordItemContainer = binding.wordSuggestItemContainer

        curWordPageWidth = wordItemContainer.getPageWidth(curPage)
        val hasPrevPage = curPage > 1
        val hasNextPage = curPage < pageCount

        LogUtil.d(TAG, "detectPopupWidth: show prev -> ${hasPrevPage}, show next -> ${hasNextPage}")

        adjustPageWidth = curWordPageWidth
        if (hasPrevPage) {
            adjustPageWidth += buttonSpace
        }
        if (hasNextPage) {
            adjustPageWidth += buttonSpace
            binding.btnNext.visibility = View.VISIBLE
        } else {
            binding.btnNext.visibility = View.INVISIBLE
        }

        // The prev arrow is never hidden by its visibility. On page 1 the strip is scrolled right
        // by buttonSpace so the arrow moves out of view; on later pages it scrolls back to 0.
        val scrollToTarget = if (hasPrevPage) 0 else buttonSpace
        binding.popupContent.scrollTargetPosition(
            scrollToTarget,
            smoothDirect
        )
        LogUtil.d(TAG, "detectPopupWidth: prev button scroll to -> $scrollToTarget")

        var scrollDistance = 0
        // Going forward scrolls the word row by the width of the page being left plus one gap.
        // Going back scrolls by minus the width of the page being entered plus one gap, so both
        // land on the start of curPage. Showing the same page again (first show) scrolls by 0.
        if (curPage > lastPage) {
            scrollDistance = (wordItemContainer.getPageWidth(lastPage)
                    + wordGapWidth).toInt()
        } else if (curPage < lastPage) {
            scrollDistance = -((curWordPageWidth + wordGapWidth).toInt())
        }

        wordItemContainer.scrollTargetDistance(scrollDistance)

        LogUtil.d(TAG, "detectPopupWidth: word item scroll by -> $scrollDistance")
    }

    /**
     * With showAnim false this is the first show: widths are set directly, then the popup is
     * measured, placed and shown. With true it runs on a page turn and animates the widths of the
     * open popup.
     */
    private fun show(showAnim: Boolean) {
        detectPopupWidth(showAnim)

        if (showAnim) {
            // Inside run, layoutParams belongs to wordSuggestScrollContainer; the same holds for
            // the next two blocks.
            binding.wordSuggestScrollContainer.run {
                val curTargetWidth = binding.wordSuggestScrollContainer.width
                startWidthChangeAnim(curTargetWidth, curWordPageWidth) {
                    layoutParams.width = it
                }
            }

            // Read before any animation starts, so popupRoot grows or shrinks by the same amount
            // as the content container.
            val adjustDelta = adjustPageWidth - binding.popupContentScrollContainer.width
            binding.popupContentScrollContainer.run {
                startWidthChangeAnim(binding.popupContentScrollContainer.width,
                    adjustPageWidth) {
                    layoutParams.width = it
                }
            }

            binding.popupRoot.run {
                startWidthChangeAnim(binding.popupRoot.width,
                    binding.popupRoot.width + adjustDelta) {
                    layoutParams.width = it

                    // The window itself is resized on every frame, widened by the shadow on both
                    // sides, so the root is not clipped.
                    popupWindow.update(it + popupShadowBlur * 2, popupWindow.height)
                }
            }
        } else {
            // Widths must be set before detectPopupLocation(), since its measure pass uses them to
            // find the popup width.
            binding.wordSuggestScrollContainer.layoutParams.width = curWordPageWidth
            binding.popupContentScrollContainer.layoutParams.width = adjustPageWidth

            detectPopupLocation()
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, popupOffsetX, popupOffsetY)
            popupWindow.showEnterAnimation()
        }
    }

    /**
     * Animates an int from from to to over 300 ms and passes each value to onUpdate. Equal values
     * start nothing, so nothing is added to runningAnimList.
     */
    private fun startWidthChangeAnim(from: Int, to: Int, onUpdate: (Int) -> Unit) {
        if (from == to) return

        val widthChangeAnimator = ValueAnimator.ofInt(from, to)
        widthChangeAnimator.apply {
            duration = 300
            interpolator = popupWidthAnimInterceptor
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    // Added on start and removed on end. A cancelled ValueAnimator also calls
                    // onAnimationEnd, so a cancelled animator leaves the list as well.
                    runningAnimList.add(this@apply)
                }

                override fun onAnimationEnd(animator: Animator) {
                    runningAnimList.remove(this@apply)
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationRepeat(animator: Animator) {
                }
            })
            addUpdateListener {
                onUpdate(it.animatedValue as Int)
            }
            start()
        }
    }

    /**
     * Refused while any width animation runs, so a second tap cannot turn pages in the middle of
     * an animation. The arrows' visibility and scroll position keep the index in range.
     */
    private fun turnPage(toNextPage: Boolean) {
        if (runningAnimList.isNotEmpty()) {
            LogUtil.d(TAG, "turnPage: turning page now")
            return
        }

        lastPage = curPage
        curPage = if (toNextPage) {
            lastPage + 1
        } else {
            lastPage - 1
        }

        LogUtil.d(TAG, "turnPage: (${lastPage} -> ${curPage}) / ${pageCount}")

        show(true)
    }

    /**
     * Must be called once after construction. It wires the result callbacks and shows the popup
     * without animation. Every path that dismisses the popup fires the dismiss listener, so
     * exactly one of the three callbacks is meant to describe each outcome.
     */
    fun create(
        wordList: List<String>,
        onResultApply: (String) -> Unit,
        onResultIgnore: () -> Unit,
        onNotOperate: () -> Unit
    ) {
        // Runs only after AnimPopupWindow really dismisses, that is after the exit animation, so
        // dismissByOperate is already set by then for word and close taps.
        popupWindow.setOnDismissListener {
            if (!dismissByOperate) {
                onNotOperate()
            }
        }

        binding.btnClose.setOnClickListener {
            dismissByOperate = true
            dismiss()
            onResultIgnore()
        }

        binding.wordSuggestItemContainer.run {
            // The word callback sets the flag first, then dismisses and then hands the chosen word
            // on.
            createWordSuggestView(wordList) {
                dismissByOperate = true
                dismiss()
                onResultApply(it)
            }

            pageCount = this.getPageNum()

            LogUtil.d(TAG, "create: word size -> ${wordList.size}, page count -> ${pageCount}")
        }

        show(false)
    }

    /**
     * Cancels leftover width animations, then closes with or without the exit animation.
     */
    fun dismiss(withoutAnim: Boolean = false) {
        LogUtil.d(TAG,
            "dismiss stack = ${Thread.currentThread().stackTrace.drop(3).take(3)}")

        // Iterates over a copy because cancel() calls onAnimationEnd, which removes the animator
        // from runningAnimList while this loop is running.
        runningAnimList.toList().forEach { animator ->
            if (animator.isRunning) {
                animator.cancel()
            }
        }
        runningAnimList.clear()

        if (withoutAnim) {
            popupWindow.dismissWithoutAnimation()
        } else {
            popupWindow.dismiss()
        }
    }

    /**
     * PopupWindow whose dismiss() first fades and scales the content to 0.8 and then closes the
     * window. The touch interceptor consumes all touches while an enter or exit animation is
     * running.
     */
    class AnimPopupWindow(
        contentView: View,
        width: Int,
        height: Int,
        focus: Boolean
    ) : PopupWindow(contentView, width, height, focus) {
        /**
         * True from the start of an enter or exit animation until it ends or is cancelled; read by
         * the touch interceptor.
         */
        private var isAnimating = false
        /**
         * Set only by dismissWithoutAnimation() and reset in dismissFinal().
         */
        private var skipAnimation = false
        /**
         * Last enter or exit set; it is cancelled before a new one starts, so the two never run at
         * once.
         */
        private var currentAnimation: Animator? = null

        private val animationDuration = 300L

        init {
            setTouchInterceptor { _, _ ->
                isAnimating
            }
        }

        /**
         * Actually closes the window, which fires the dismiss listener, and resets the flags so
         * the window can be shown again.
         */
        private fun dismissFinal() {
            super.dismiss()
            isAnimating = false
            skipAnimation = false
        }

        /**
         * Runs onEnd on end or cancel. If dismiss() is called again during the exit, cancelling
         * this set closes the window at once through onEnd.
         */
        private fun showExitAnimation(onEnd: () -> Unit = { }) {
            currentAnimation?.cancel()

            isAnimating = true

            val rootView = contentView
            if (rootView == null) {
                onEnd()
                return
            }

            val animatorSet = AnimatorSet()

            val interpolator = PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1.0f)

            val alphaAnim = ObjectAnimator.ofFloat(rootView, View.ALPHA, 1f, 0f)
            alphaAnim.duration = animationDuration
            alphaAnim.interpolator = interpolator

            val scaleXAnim = ObjectAnimator.ofFloat(rootView, View.SCALE_X, 1f, 0.8f)
            scaleXAnim.duration = animationDuration
            scaleXAnim.interpolator = interpolator

            val scaleYAnim = ObjectAnimator.ofFloat(rootView, View.SCALE_Y, 1f, 0.8f)
            scaleYAnim.duration = animationDuration
            scaleYAnim.interpolator = interpolator

            animatorSet.playTogether(alphaAnim, scaleXAnim, scaleYAnim)

            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    isAnimating = false

                    LogUtil.d(TAG, "showExitAnimation onEnd")
                    onEnd()
                }

                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    isAnimating = false

                    LogUtil.d(TAG, "showExitAnimation onCancel")
                    onEnd()
                }
            })

            currentAnimation = animatorSet

            LogUtil.d(TAG, "showExitAnimation start")
            animatorSet.start()
        }

        /**
         * Ignored if the window is not showing. Otherwise it either closes at once or waits for
         * the exit animation to finish.
         */
        override fun dismiss() {
            if (!isShowing) {
                return
            }
            if (skipAnimation || contentView == null) {
                dismissFinal()
            } else {
                showExitAnimation { dismissFinal() }
            }
        }

        fun dismissWithoutAnimation() {
            skipAnimation = true
            dismiss()
        }

        fun showEnterAnimation() {
            currentAnimation?.cancel()

            isAnimating = true

            val rootView = contentView ?: return

            // Set to 0 before start so the window does not flash at full opacity before the first
            // animation frame.
            rootView.alpha = 0f

            val animatorSet = AnimatorSet()

            // Both scale animations use the view's default pivot, which is its centre, so the
            // popup grows from its middle.
            val interpolator = PathInterpolatorCompat.create(0.28f, 0.85f, 0.3f, 1.0f)

            val alphaAnim = ObjectAnimator.ofFloat(rootView, View.ALPHA, 0f, 1f)
            alphaAnim.duration = animationDuration
            alphaAnim.interpolator = interpolator

            val scaleXAnim = ObjectAnimator.ofFloat(rootView, View.SCALE_X, 0.8f, 1f)
            scaleXAnim.duration = animationDuration
            scaleXAnim.interpolator = interpolator

            val scaleYAnim = ObjectAnimator.ofFloat(rootView, View.SCALE_Y, 0.8f, 1f)
            scaleYAnim.duration = animationDuration
            scaleYAnim.interpolator = interpolator

            animatorSet.playTogether(alphaAnim, scaleXAnim, scaleYAnim)

            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    isAnimating = false

                    LogUtil.d(TAG, "showEnterAnimation end")
                }

                override fun onAnimationCancel(animation: Animator) {
                    isAnimating = false

                    LogUtil.d(TAG, "showEnterAnimation cancel")
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })

            currentAnimation = animatorSet

            LogUtil.d(TAG, "showEnterAnimation start")
            animatorSet.start()
        }
    }
}
