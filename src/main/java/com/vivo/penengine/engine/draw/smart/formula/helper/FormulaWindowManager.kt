/*
 * At most one operate menu and at most one tip exist at a time, because each show call first
 * closes the old window and the current windows are kept in operateWindow and tipsWindow. The menu
 * is a ListPopupWindow hung on anchorView and offset to the equation's bound. A click is passed to
 * the callback, and for sources 1 and 2 it is also logged through VCodeUtils. The tip is a plain
 * TextView in a PopupWindow, shown at window coordinates that are worked out from the equal sign's
 * bound.
 */
package com.vivo.penengine.engine.draw.smart.formula.helper

import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import android.widget.PopupWindow
import android.widget.TextView
import com.vivo.penengine.R
import com.vivo.penengine.common.util.LogUtil
import com.vivo.penengine.engine.draw.smart.formula.entity.Equation
import com.vivo.penengine.toolpicker.util.VCodeUtils
import com.vivo.penengine.toolpicker.vcode.VCodeConfig

/**
 * The formula's windows over the canvas: the operate menu of an equation and a guide tip by its
 * equal sign. The menu depends on the source: 0 (a result that was cleared) offers to insert the
 * result, 1 (a visible result) to remove it, 2 (no result) to calculate again or not to hint
 * again. The callback hears the choice and how the windows closed.
 */
class FormulaWindowManager(
    private val context: Context,
    private val anchorView: View,
    private val callback: OnOperateCallback
) {
    companion object {
        private const val TAG = "FormulaWindowManager"
    }

    interface OnOperateCallback {
        fun onInsert(equation: Equation)
        fun onOperateDismiss(equation: Equation)
        fun onRecalculate(equation: Equation)
        fun onRemove(id: Long)
        fun onSilence(equation: Equation)
        fun onTipsDismiss()
    }

    private var operateWindow: ListPopupWindow? = null
    private var tipsWindow: PopupWindow? = null

    fun showOperateWindow(source: Int, triggerX: Float, visibleRect: Rect, equation: Equation) {
        LogUtil.d(TAG, "showOperateWindow: $source, ${equation.id}")
        dismissOperateWindow()
        // For source 1 the title joins the parsed expression and its result, so "3+4" and "7" give
        // "3+4= 7". Other sources show only the parsed expression, or an empty string when it is
        // null.
        val title = when (source) {
            1 -> "${equation.parse_result}= ${equation.result}"
            else -> equation.parse_result ?: ""
        }
        // An unknown source returns here after the old menu is already closed, so nothing is
        // shown. For sources 0 and 1, row 0 is the title and row 1 is the action; source 2 has no
        // title row.
        val items = when (source) {
            0 -> listOf(title, context.getString(R.string.calculate_and_insert_formula_result))
            1 -> listOf(title, context.getString(R.string.remove_formula_result))
            2 -> listOf(context.getString(R.string.recalculate_formula_result),
                context.getString(R.string.not_hint_forever))
            else -> return
        }
        // This is set only when the insert row is clicked, so the dismiss listener can tell an
        // insert apart from a plain close.
        var chosen = false
        val window = ListPopupWindow(context)
        window.setAdapter(ArrayAdapter(context, android.R.layout.simple_list_item_1, items))
        window.anchorView = anchorView
        // The menu takes half the visible width, for example 540 px for a rect 1080 px wide.
        window.width = visibleRect.width() / 2
        val bound = equation.bound
        if (bound != null) {
            // A negative triggerX falls back to the bound's left edge. The offsets turn canvas
            // coordinates into coordinates relative to the visible rect.
            val x = if (triggerX >= 0) triggerX else bound.left
            window.horizontalOffset = (x - visibleRect.left).toInt()
            // A drop-down's vertical offset is measured from the anchor's bottom edge, so the
            // anchor's height is taken off. For example, bound bottom 500, rect top 100 and anchor
            // height 300 give 100.
            window.verticalOffset = (bound.bottom - visibleRect.top).toInt() - anchorView.height
        }
        window.setOnItemClickListener { _, _, position, _ ->
            when (source) {
                // Clicking the title row only closes the menu, and that close counts as leaving
                // without inserting.
                0 -> if (position == 1) {
                    chosen = true
                    callback.onInsert(equation)
                }
                1 -> {
                    // The event is logged for every row of source 1, including the title row, and
                    // always with the value "1".
                    if (position == 1) {
                        callback.onRemove(equation.id)
                    }
                    VCodeUtils.simpleUploadVCodeEvent("btm_name", "1",
                        VCodeConfig.FormulaResultPopupMenusClick.getEventId(context), System.currentTimeMillis(), context)
                }
                2 -> {
                    // Row 0 recalculates and row 1 silences; the logged value is "1" or "2" to
                    // match the row.
                    if (position == 0) {
                        callback.onRecalculate(equation)
                    } else {
                        callback.onSilence(equation)
                    }
                    VCodeUtils.simpleUploadVCodeEvent("btm_name", if (position == 0) "1" else "2",
                        VCodeConfig.ErrorEqualSignPopupMenusClick.getEventId(context), System.currentTimeMillis(), context)
                }
            }
            // Every click closes the menu, so the dismiss listener below runs after the callback.
            window.dismiss()
        }
        window.setOnDismissListener {
            // Closing the insert menu without inserting leads to the confirm guide.
            if (source == 0 && !chosen) {
                callback.onOperateDismiss(equation)
            }
            // The field is cleared only while it still points to this menu, so a newer menu stored
            // there is kept.
            if (operateWindow === window) {
                operateWindow = null
            }
        }
        operateWindow = window
        // A popup can only be shown while the anchor is attached to a window. If it is not
        // attached, the menu is stored but not shown, and dismissOperateWindow still clears it.
        if (anchorView.windowToken != null) {
            window.show()
        }
    }

    fun dismissOperateWindow() {
        operateWindow?.dismiss()
        operateWindow = null
    }

    /**
     * The tip is placed above the equal sign's bound (below it when there is no room), kept
     * inside the canvas width.
     */
    fun showTipsPopupWindow(text: String, visibleRect: Rect, equalSignBound: RectF, canvasWidth: Int) {
        dismissTips()
        val textView = TextView(context).apply {
            this.text = text
        }
        val window = PopupWindow(textView, WRAP_CONTENT, WRAP_CONTENT, false)
        window.isOutsideTouchable = true
        // PopupWindow runs this for outside touches and for dismissTips alike, so the callback
        // also hears closes made by the code.
        window.setOnDismissListener {
            callback.onTipsDismiss()
        }
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // The left edge is centred on the equal sign, kept between 0 and the canvas width minus
        // the tip width, then made relative to the visible rect. For example, a 200 px tip centred
        // at x 50 gives 0.
        val maxLeft = (canvasWidth - textView.measuredWidth).coerceAtLeast(0).toFloat()
        val left = (equalSignBound.centerX() - textView.measuredWidth / 2f).coerceIn(0f, maxLeft) - visibleRect.left
        val above = equalSignBound.top - visibleRect.top - textView.measuredHeight
        // With bound top 120, rect top 100 and a 40 px tip, above is -20, so the tip goes under
        // the bound's bottom.
        val top = if (above >= 0) above else equalSignBound.bottom - visibleRect.top
        tipsWindow = window
        if (anchorView.windowToken != null) {
            val location = IntArray(2)
            // The offsets are relative to the anchor, so the anchor's position in its window is
            // added for showAtLocation.
            anchorView.getLocationInWindow(location)
            window.showAtLocation(anchorView, Gravity.START or Gravity.TOP,
                location[0] + left.toInt(), location[1] + top.toInt())
        }
    }

    /**
     * This is false when no tip was made, after dismissTips, or once the window has closed.
     */
    fun isTipsShowing(): Boolean = tipsWindow?.isShowing ?: false

    fun dismissTips() {
        tipsWindow?.dismiss()
        tipsWindow = null
    }
}
