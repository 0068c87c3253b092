/*
 * Adds three one-shot row animations to a drag-sort list: moving a row into the pinned area
 * (stickTop), sliding rows apart to make room for a new note (insertItem) and lifting an existing
 * row upward (raiseItem). Each public method stages ObjectAnimators for the visible children in
 * pendingAnimators, hands them to its own AnimatorSet to play together, and then clears the list.
 * A non-empty list makes each of the three methods return false. While a set runs, the list is
 * disabled; its end callback re-enables it and calls the matching lateinit listener if one was
 * assigned.
 */
package com.android.notes.widget.common.list

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import androidx.core.content.ContextCompat
import com.android.notes.NoteListItem
import com.android.notes.NotesApplication
import com.android.notes.NotesListAdapter
import com.android.notes.R
import com.android.notes.notescard.NotesCardBean
import com.android.notes.utils.NoteLog
import com.android.notes.utils.StaticUtils

class DragSortListViewWrapper(context: Context, attrs: AttributeSet) :
    DragSortListView(context, attrs), View.OnAttachStateChangeListener {
    /**
     * Staging list shared by all three animations; it is non-empty only while one of them is
     * building, which is why each public method refuses to start when it holds anything.
     */
    private val pendingAnimators = mutableListOf<Animator>()
    /**
     * Gap of 15dp in pixels, for example 45 at a density of 3.
     */
    private val gapSize = StaticUtils.dipToPx(NotesApplication.getInstance(), 15).toFloat()
    private val dividerWidth: Float =
        NotesApplication.getInstance().resources.getDimension(R.dimen.divide_line_width)
    /**
     * Spacing around a divider, one gap on each side; with a 1px divider and a 45px gap this is 1
     * + 45 * 2 = 91.
     */
    private val itemSpacing = dividerWidth + gapSize * 2
    private val stickTopBgColor =
        ContextCompat.getColor(NotesApplication.getInstance(), R.color.notes_list_item_stick_top_bg_color)

    var listAnimationEvent = ListAnimation()
        set
    /**
     * The three end listeners must be assigned before they are called, so every call site first
     * checks isInitialized.
     */
    lateinit var onStickTopEndListener: () -> Unit
    lateinit var onRaiseItemEndListener: () -> Unit
    lateinit var onInsertItemEndListener: () -> Unit
    private var stickTopAnimatorSet: AnimatorSet = AnimatorSet()
    private var insertAnimatorSet: AnimatorSet = AnimatorSet()
    private var raiseAnimatorSet: AnimatorSet = AnimatorSet()

    init {
        addOnAttachStateChangeListener(this)
    }

    override fun onViewAttachedToWindow(view: View) {
    }

    /**
     * Cancelling stops any running set so that it no longer drives views of a detached list; the
     * shared event and the staged animators are dropped as well.
     */
    override fun onViewDetachedFromWindow(view: View) {
        NoteLog.debug("DragSortListViewWrapper", "<onViewDetachedFromWindow> cancel animator")
        stickTopAnimatorSet?.cancel()
        insertAnimatorSet?.cancel()
        raiseAnimatorSet?.cancel()
        listAnimationEvent.reset()
        pendingAnimators.clear()
    }

    /**
     * Maps an adapter position, headers included, to a child index; with firstVisible 3, position
     * 5 is child 2, and positions that are off-screen give null.
     */
    private fun getChildByPosition(position: Int): View? {
        val firstVisible = this.getFirstVisiblePosition()
        return this.getChildAt(position - firstVisible)
    }

    /**
     * Grows the view from 80% to full size on both axes and returns the same view, so the call can
     * be chained, as insertItem does.
     */
    private fun addScaleAnimators(view: View): View {
        val interpolator = PathInterpolator(0.15f, 0.18f, 0.15f, 1f)
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 1f).apply {
            this.interpolator = interpolator
        }
        pendingAnimators.add(scaleX)

        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 1f).apply {
            this.interpolator = interpolator
        }
        pendingAnimators.add(scaleY)
        return view
    }

    private fun addFadeInAnimator(view: View): View {
        val alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).apply {
            this.interpolator = PathInterpolator(0.4f, 0.0f, 0.6f, 1f)
        }
        pendingAnimators.add(alphaAnimator)
        return view
    }

    /**
     * The view must be a NoteListItem; ofArgb animates its stickTopBgColor property from 0 (fully
     * transparent) to the pinned background colour.
     */
    private fun addStickTopColorAnimator(view: View): View {
        val colorAnimator = ObjectAnimator.ofArgb(view as NoteListItem, "stickTopBgColor", 0, stickTopBgColor).apply {
            this.interpolator = PathInterpolator(0.4f, 0.0f, 0.6f, 1f)
        }
        pendingAnimators.add(colorAnimator)
        return view
    }

    /**
     * Clears the translationY left behind by the animators, since the list reuses these child
     * views for other rows.
     */
    fun resetTranslations() {
        for (i in 0 until this.childCount) {
            this.getChildAt(i)?.translationY = 0f
        }
    }

    /**
     * Row height plus the list divider, for example 200 + 1 = 201.
     */
    private fun View.getItemHeightWithDivider() = (height + this@DragSortListViewWrapper.dividerHeight).toFloat()

    /**
     * The last row is shifted by one gap less, for example 201 - 45 = 156.
     */
    private fun View.getShiftDistance(isLastStick: Boolean): Float {
        return if (isLastStick) getItemHeightWithDivider() - gapSize
        else getItemHeightWithDivider()
    }

    /**
     * First position below the headers, which is 0 when there are none.
     */
    private fun getTopPosition() =
        if (headerViewsCount > 0) headerViewsCount else 0

    /**
     * Has no interpolator of its own; in stickTop the set's interpolator is applied to it, and in
     * raiseItem it is applied only when the animation is not disabled.
     */
    private fun addTranslationAnimator(view: View, translation: Float) {
        pendingAnimators.add(
            ObjectAnimator.ofFloat(view, "translationY", 0f, translation)
        )
    }

    private fun addInterpolatedTranslationAnimator(view: View, translation: Float) {
        val interpolator = PathInterpolator(0.15f, 0.24f, 0.15f, 1f)
        pendingAnimators.add(
            ObjectAnimator.ofFloat(view, "translationY", 0f, translation).apply {
                this.interpolator = interpolator
            }
        )
    }

    /**
     * Animates the row at stickTopPosition up into the pinned slot while the rows it passes slide
     * down. It returns false when another animation is staging, the position lies in the headers,
     * the adapter is not a NotesListAdapter or the row is not on screen.
     */
    fun stickTop(stickTopPosition: Int, intoDeleted: Boolean): Boolean {
        if (pendingAnimators.isNotEmpty() || stickTopPosition < headerViewsCount) {
            return false
        }
        stickTopAnimatorSet?.cancel()
        stickTopAnimatorSet = AnimatorSet()
        // Target slot: the adapter's stick-top position moved past the headers.
        var destPos = (inputAdapter as? NotesListAdapter ?: return false).getStickTopPosition() + headerViewsCount
        val scrollTop = stickTopPosition - headerViewsCount
        // True when the row is the last item of the adapter.
        val isLastStick = scrollTop == inputAdapter.count - 1
        // True when the row sits directly below the current stick-top slot.
        val isSticked = stickTopPosition == destPos + 1
        // The list is scrolled past its top, so the pinned area may be off-screen and the row only
        // needs to travel to the first visible child.
        if (firstVisiblePosition > headerViewsCount) {
            val view = getChildByPosition(stickTopPosition) ?: return false
            // Checks whether the pinned area ends right above the first visible row; in that case
            // an extra gap opens, and rows below the target also drop by one gap.
            val currentViewIsVisibleTopPosition = if (destPos >= headerViewsCount) {
                destPos + 2 == firstVisiblePosition || destPos + 1 == firstVisiblePosition
            } else {
                destPos + 2 == firstVisiblePosition
            }
            val shiftDistance = if (currentViewIsVisibleTopPosition) {
                view.getShiftDistance(isLastStick || isSticked) + gapSize
            } else {
                view.getShiftDistance(isLastStick || isSticked)
            }
            var totalHeight = shiftDistance
            // Each row above the target drops by shiftDistance while their heights add up. For
            // example, with target 5, firstVisible 3, rows of 201 and shiftDistance 201, rows 4
            // and 3 move +201 and totalHeight becomes 201 + 402 = 603.
            for (i in stickTopPosition - 1 downTo firstVisiblePosition) {
                getChildByPosition(i)?.let { v->
                    totalHeight += v.getItemHeightWithDivider()
                    addTranslationAnimator(v, shiftDistance)
                }
            }
            // The target moves up by that sum, -603 in the example above.
            addTranslationAnimator(view, -totalHeight)
            if (currentViewIsVisibleTopPosition) {
                for (i in stickTopPosition + 1..lastVisiblePosition) {
                    getChildByPosition(i)?.let {
                        addTranslationAnimator(it, gapSize)
                    }
                }
            }
            addStickTopColorAnimator(view) ?: return false
        } else {
            val view = getChildByPosition(stickTopPosition) ?: return false
            // With intoDeleted false, rows above drop by one row plus itemSpacing and rows below
            // drop by itemSpacing. Otherwise a row already next to the stick-top slot moves one
            // gap less.
            val shiftDistance = if (!intoDeleted) {
                view.getShiftDistance(isLastStick) + itemSpacing
            } else {
                if (isSticked) {
                    view.getShiftDistance(isLastStick) - gapSize
                } else {
                    view.getShiftDistance(isLastStick)
                }
            }
            var totalHeight = 0f
            // Walks up to the first non-header position and sums the heights of the rows that move
            // down.
            for (i in stickTopPosition - 1 downTo getTopPosition()) {
                getChildByPosition(i)?.let { v ->
                    totalHeight += v.getItemHeightWithDivider()
                    addTranslationAnimator(v, shiftDistance)
                }
            }
            if (!intoDeleted) {
                for (i in stickTopPosition + 1..lastVisiblePosition) {
                    getChildByPosition(i)?.let {
                        addTranslationAnimator(it, itemSpacing)
                    }
                }
            }
            // A row directly below the slot rises by the full sum; any other row rises by one gap
            // less, for example -(603 - 45) = -558.
            addTranslationAnimator(view, if (isSticked) -totalHeight else -(totalHeight - gapSize))
            addStickTopColorAnimator(view) ?: return false
        }
        stickTopAnimatorSet.apply {
            // The set's interpolator and 450ms duration apply to every staged animator.
            interpolator = PathInterpolator(0.25f, 0.1f, 0.25f, 1f)
            duration = 450
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    // Touch is disabled so that the list cannot be changed while rows are
                    // displaced.
                    this@DragSortListViewWrapper.isEnabled = false
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (this@DragSortListViewWrapper::onStickTopEndListener.isInitialized) {
                        onStickTopEndListener()
                    }
                    this@DragSortListViewWrapper.isEnabled = true
                }
            })
            // playTogether takes the animators into the set, so clearing the staging list
            // afterwards does not affect playback.
            playTogether(pendingAnimators)
            start()
        }
        pendingAnimators.clear()
        return true
    }

    // Adds an invisible item view for the new note on top of the list, positioned at the given child
    private fun addFakeNewNoteItem(newNoteCard: NotesCardBean, position: Int): View? {
        NoteLog.debug("DragSortListViewWrapper", "<addFakeNewNoteItem> ")
        // The forced card makes getView(0) render the new note; a null convertView gives a fresh
        // view rather than a recycled row.
        val adapter = this.inputAdapter as NotesListAdapter
        adapter.setForcedCard(newNoteCard)
        val animationItemView = adapter.getView(0, null, this)
        val lp = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Placed over the child at that index with a top margin equal to its top; with no child
        // there, nothing is added and null is returned.
        getChildAt(position)?.let {
            lp.topMargin = it.top
            animationItemView.layoutParams = lp
            animationItemView.alpha = 0f
            (parent as ViewGroup).addView(animationItemView)
            return animationItemView
        }
        return null
    }

    private fun removeFakeNewNoteItem(fakeInsertNoteItem: View) {
        NoteLog.debug("DragSortListViewWrapper", "<removeFakeNewNoteItem> ")
        fakeInsertNoteItem.visibility = View.GONE
        // The view is hidden at once, and its removal from the parent is posted, so the view tree
        // is changed after the current animation callback has finished.
        post {
            (parent as ViewGroup).removeView(fakeInsertNoteItem)
        }
    }

    /**
     * Fades and scales a temporary item in at the event's position while the rows from there down
     * slide to make room; the card is inserted into the adapter only when the animation ends.
     */
    fun insertItem(animatorEvent: ListAnimation, newNote: NotesCardBean): Boolean {
        NoteLog.debug("DragSortListViewWrapper", "<insertItem> event: $animatorEvent")
        // The event position excludes headers, and destPos adds them; the adapter insert later
        // uses the raw position.
        val destPos = animatorEvent.position + headerViewsCount
        if (pendingAnimators.isNotEmpty() || destPos < headerViewsCount) {
            return false
        }
        insertAnimatorSet?.cancel()
        insertAnimatorSet = AnimatorSet()
        listAnimationEvent = ListAnimation(animatorEvent)
        val insertPosition = animatorEvent.position
        // The child index is destPos minus the first visible position.
        val fakeInsertNoteItem = addFakeNewNoteItem(newNote, destPos - firstVisiblePosition)
        // measure(0, 0) uses UNSPECIFIED specs, so measuredHeight is available before the view is
        // laid out.
        fakeInsertNoteItem?.measure(0, 0)
        if (fakeInsertNoteItem == null) {
            return false
        }
        fakeInsertNoteItem.let {
            addFadeInAnimator(addScaleAnimators(it))
            // Rows move by the new item's height less one gap, for example 200 - 45 = 155, or less
            // itemSpacing when the slot is the last visible row.
            val translateHeight = if (destPos == lastVisiblePosition) {
                it.measuredHeight.toFloat() - itemSpacing
            } else {
                it.measuredHeight.toFloat() - gapSize
            }
            for (i in destPos..lastVisiblePosition) {
                getChildByPosition(i)?.let { v -> addInterpolatedTranslationAnimator(v, translateHeight) }
            }
        }
        insertAnimatorSet.apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    NoteLog.debug("DragSortListViewWrapper", "<insertItem> onAnimationStart")
                    isEnabled = false
                }

                override fun onAnimationEnd(animation: Animator) {
                    NoteLog.debug("DragSortListViewWrapper", "<insertItem> onAnimationEnd")
                    if (this@DragSortListViewWrapper::onInsertItemEndListener.isInitialized) {
                        onInsertItemEndListener()
                    }
                    (inputAdapter as NotesListAdapter).insertCard(insertPosition, newNote)
                    resetTranslations()
                    removeFakeNewNoteItem(fakeInsertNoteItem)
                    listAnimationEvent.reset()
                    animatorEvent.reset()
                    isEnabled = true
                }

                // A cancel clears the same state as an end but neither inserts the card nor calls
                // the end listener.
                override fun onAnimationCancel(animation: Animator) {
                    NoteLog.debug("DragSortListViewWrapper", "<insertItem> onAnimationCancel")
                    resetTranslations()
                    removeFakeNewNoteItem(fakeInsertNoteItem)
                    listAnimationEvent.reset()
                    animatorEvent.reset()
                    isEnabled = true
                }
            })
            duration = 350
            // Waits 200ms before starting, then runs for 350ms.
            startDelay = 200
            playTogether(pendingAnimators)
            start()
        }
        pendingAnimators.clear()
        return true
    }

    /**
     * Moves the row at the event's position up past the rows above it, or only fades it in when
     * the event disables animation.
     */
    fun raiseItem(animatorEvent: ListAnimation): Boolean {
        NoteLog.debug("DragSortListViewWrapper", "<raiseItem> event: $animatorEvent")
        val destPos = animatorEvent.position + headerViewsCount
        if (pendingAnimators.isNotEmpty() || destPos < headerViewsCount) {
            // The end and cancel callbacks also make this row fully opaque, so it is shown at full
            // opacity whether it is animated or refused.
            getChildByPosition(destPos)?.alpha = 1f
            return false
        }
        raiseAnimatorSet?.cancel()
        raiseAnimatorSet = AnimatorSet()
        // The event is copied before the caller's instance is reset, so isAnimationDisabled below
        // reads the copy.
        listAnimationEvent = ListAnimation(animatorEvent)
        animatorEvent.reset()
        val adapter = inputAdapter as? NotesListAdapter ?: return false
        val stickTopPos = adapter.getStickTopPosition() + headerViewsCount
        val scrollTop = destPos - headerViewsCount
        val isLastStick = scrollTop == inputAdapter.count - 1
        val isSticked = destPos == stickTopPos
        // True when the row lands directly below the stick-top slot.
        val isFirst = destPos == stickTopPos + 1
        val disableAnimation = listAnimationEvent.isAnimationDisabled()
        val destPosView = getChildByPosition(destPos) ?: return false
        disableAnimation.also { disableAnimation ->
            if (disableAnimation) {
                // With animation disabled, the only change is the target row fading from 0 to 1.
                addFadeInAnimator(destPosView)
            } else {
                val shiftDistance = destPosView.getShiftDistance(isLastStick || isSticked)
                var totalHeight = 0f
                // Below the stick-top slot, rows from the pinned area upward stay put. For
                // example, with stickTopPos 2, destPos 6 and firstVisible 0, start is 3, so rows
                // 5, 4 and 3 move down.
                val start = if (destPos <= stickTopPos) {
                    firstVisiblePosition
                } else {
                    maxOf(firstVisiblePosition, stickTopPos + 1)
                }
                for (i in destPos - 1 downTo start) {
                    getChildByPosition(i)?.let { view ->
                        totalHeight += view.getItemHeightWithDivider()
                        addTranslationAnimator(view, shiftDistance)
                    }
                }
                // As in stickTop, a row landing right below the slot rises by the full sum; any
                // other row rises by one gap less.
                addTranslationAnimator(destPosView, if (isFirst) -totalHeight else -(totalHeight - gapSize))
                raiseAnimatorSet.apply {
                    // The interpolator is set only in this branch, so the fade-in keeps its own
                    // curve.
                    interpolator = PathInterpolator(0.15f, 0.24f, 0.15f, 1f)
                }
            }
        }?.let {
            raiseAnimatorSet.apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        NoteLog.debug("DragSortListViewWrapper", "<raiseItem onAnimationStart>")
                        isEnabled = false
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        NoteLog.debug("DragSortListViewWrapper", "<raiseItem onAnimationEnd>")
                        animatorEvent.reset()
                        listAnimationEvent.reset()
                        // The row is looked up again because by the end of the animation the child
                        // at that index may have changed.
                        getChildByPosition(destPos)?.alpha = 1f
                        if (this@DragSortListViewWrapper::onRaiseItemEndListener.isInitialized) {
                            onRaiseItemEndListener()
                        }
                        isEnabled = true
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        NoteLog.debug("DragSortListViewWrapper", "<raiseItem onAnimationCancel>")
                        animatorEvent.reset()
                        listAnimationEvent.reset()
                        getChildByPosition(destPos)?.alpha = 1f
                        isEnabled = true
                    }
                })
                duration = 350
                startDelay = 200
                playTogether(pendingAnimators)
                start()
            }
            pendingAnimators.clear()
            return true
        }
        return false
    }

    companion object
}
