package com.vivo.penengine.engine.draw.smart.spell.manager

import android.graphics.Rect
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import android.widget.TextView
import com.vivo.penengine.common.util.LogUtil
import com.vivo.penengine.engine.draw.smart.spell.callback.OnWindowOperateCallback
import com.vivo.penengine.engine.draw.smart.spell.view.SuggestWordPopupWindow

/**
 * Shows the smart assistant's windows over the canvas: the word suggestion popup of a spell check
 * result and a short tip above a result. At most one of each is shown; the callback hears how
 * each one was closed.
 */
class SmartWindowManager(
    private val anchorView: View,
    private val callback: OnWindowOperateCallback
) {
    companion object {
        private const val TAG = "SmartWindowManager"
    }

    private var suggestWordPopup: SuggestWordPopupWindow? = null
    private var tipsWindow: PopupWindow? = null

    /**
     * The popup is placed by the touch point against the result's stroke bound, inside the
     * visible part of the canvas. Choosing a word hands it to onApply; closing it with the close
     * button ignores the result.
     */
    fun showSuggestWordPopup(
        x: Float,
        y: Float,
        originStrokeBound: RectF,
        visibleRect: Rect,
        candidateWordList: List<String>,
        onApply: (String) -> Unit
    ) {
        dismissSuggestWordPopup()
        if (candidateWordList.isEmpty()) {
            LogUtil.d(TAG, "showSuggestWordPopup: no candidate")
            return
        }
        suggestWordPopup = SuggestWordPopupWindow(anchorView, RectF(originStrokeBound), Rect(visibleRect), x, y).apply {
            create(candidateWordList, onApply, {
                callback.onSuggestWordIgnore()
            }, {
                callback.onSuggestWordPopupDismissWithoutOperate()
            })
        }
    }

    fun dismissSuggestWordPopup() {
        suggestWordPopup?.dismiss(true)
        suggestWordPopup = null
    }

    /**
     * The tip is centred above the result area (below it when there is no room above), in the
     * visible part of the canvas.
     */
    fun showTips(text: String, resultArea: RectF, visibleRect: Rect) {
        dismissTips()
        val textView = TextView(anchorView.context).apply {
            this.text = text
        }
        val window = PopupWindow(textView, WRAP_CONTENT, WRAP_CONTENT, false)
        window.isOutsideTouchable = true
        window.setOnDismissListener {
            callback.onTipsDismiss()
        }
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val location = IntArray(2)
        anchorView.getLocationInWindow(location)
        val left = resultArea.centerX() - visibleRect.left - textView.measuredWidth / 2f
        val above = resultArea.top - visibleRect.top - textView.measuredHeight
        val top = if (above >= 0) above else resultArea.bottom - visibleRect.top
        tipsWindow = window
        if (anchorView.windowToken != null) {
            window.showAtLocation(anchorView, Gravity.START or Gravity.TOP,
                location[0] + left.toInt(), location[1] + top.toInt())
        }
    }

    private fun dismissTips() {
        tipsWindow?.dismiss()
        tipsWindow = null
    }

    fun dismiss() {
        dismissSuggestWordPopup()
        dismissTips()
    }
}
