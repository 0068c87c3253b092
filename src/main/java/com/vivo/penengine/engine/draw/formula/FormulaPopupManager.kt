/*
 * Shows a formula guide menu over a dim full-screen overlay, plus a single tips bubble, all
 * anchored to one view. showGuidePopupWindow builds a fresh menu on each call, renders LaTeX into
 * bitmap rows, routes item clicks to the per-call callback, and places the menu beside the
 * equation's equal sign within the visible bounds. It then shows the overlay and the menu, and
 * dismissing the menu also hides the overlay. The tips bubble reports closing through the
 * constructor callback, and dismissPopups closes all three windows.
 */
package com.vivo.penengine.engine.draw.formula

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.torviria.widget.popup.VListPopupWindow
import com.torviria.widget.popup.a_2
import com.vivo.penengine.R
import com.vivo.penengine.common.util.DisplayUtil
import com.vivo.penengine.common.util.LogUtil
import com.vivo.penengine.toolpicker.util.VCodeUtils
import com.vivo.penengine.toolpicker.vcode.VCodeConfig

import io.nano.tex.Graphics2D
import io.nano.tex.LaTeX

import tipspopup.TipsPopupWindow

class FormulaPopupManager(
    private val context: Context,
    private val anchorView: View,
    private val operateCallback: FormulaGuidePopupWindowCallback
) {
    companion object {
        private const val TAG = "FormulaPopupManager"
    }

    /**
     * Gap kept between the menu and both the visible edges and the equal sign; 12 dp is converted
     * to pixels once.
     */
    private val formulaGuideWindowExtraSpace = DisplayUtil.dp2px(context, 12f)
    /**
     * Shared by every LaTeX render; generateLatexItem points this canvas at a new bitmap each
     * time.
     */
    private val latexCanvas = Canvas()
    private val latexGraphics2D = Graphics2D(latexCanvas)
    private var tipsWindow: TipsPopupWindow? = null
    /**
     * Cleared only when mode 0's insert row is chosen, so the dismissal that follows skips
     * onDismiss; the dismiss listener then resets it to true.
     */
    private var needShowGuideTips = true
    private var canShowGuidePopupWindow = true
    private var guideWindow = VListPopupWindow(context)
    private var overlayPopupWindow: PopupWindow

    init {
        // Full-size translucent black view. The window takes neither focus nor touches, so input
        // reaches the canvas beneath, and clipping is off so it can extend past the screen bounds.
        overlayPopupWindow = PopupWindow(View(context).also {
            it.layoutParams = ViewGroup.LayoutParams(-1, -1)
            it.setBackgroundColor(Color.parseColor("#4d000000"))
        }, -1, -1).also {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.isFocusable = false
            it.isTouchable = false
            it.isClippingEnabled = false
            it.animationStyle = com.vivo.penengine.R.style.FormulaGuideOverlayFadeAnimation
        }
        LaTeX.instance().init(context)
    }

    /**
     * Renders the source at size 50 in black and puts the bitmap in an ImageSpan over one space,
     * so the row shows only the image; the span is set inside the block given to q.
     */
    private fun generateLatexItem(latexContent: String): a_2 {
        LogUtil.d(TAG, "generateLatexItem: $latexContent")
        val render = LaTeX.instance().parse(latexContent, 50f, Color.BLACK)
        // Height gets 10 extra pixels and drawing starts at y 5, leaving 5 px above and below; for
        // example, a 40 px render becomes a 50 px bitmap.
        val bitmap = Bitmap.createBitmap(
            render.width,
            render.height + 10,
            Bitmap.Config.ARGB_8888
        )
        latexCanvas.setBitmap(bitmap)
        latexCanvas.drawColor(Color.TRANSPARENT)
        render.draw(latexGraphics2D, 0, 5)
        val builder = SpannableString(" ")
        val imageSpan = ImageSpan(context, bitmap, DynamicDrawableSpan.ALIGN_CENTER)
        builder.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return a_2(latexContent).also {
            it.q { _ ->
                it.d().text = builder
            }
        }
    }

    /**
     * The offsets are computed inside the block handed to item.q, so the menu's width and height
     * are read when that block runs. X centres on touchX when a result exists, else on the equal
     * sign, and is then clamped; for example, touchX 100, width 300, margin 36 and left 0 give
     * -50, which is raised to 36.
     */
    private fun realSetGuideWindowLocation(
        item: a_2,
        equation: Equation,
        visibleBound: Rect,
        touchX: Float,
        resultExist: Boolean
    ) {
        item.q { _ ->
            val x =
                if (resultExist) (touchX - guideWindow.width / 2).toInt() else (equation.equalSignBound.centerX() - guideWindow.width / 2).toInt()
            val minX = visibleBound.left + formulaGuideWindowExtraSpace
            val maxX = visibleBound.right - guideWindow.width - formulaGuideWindowExtraSpace
            val finalX = if (x < minX) minX else if (x > maxX) maxX else x

            // Worked example: sign top 100, bottom 160, menu height 200, margin 36, visible top 0.
            // Then y = 64 is under minY 236, so y is recomputed from the sign's bottom as 160 +
            // 200 + 36 = 396, and x0 gets 2 rather than 3.
            var y = equation.equalSignBound.top.toInt() - formulaGuideWindowExtraSpace
            val minY = visibleBound.top + guideWindow.height + formulaGuideWindowExtraSpace
            val maxY = visibleBound.bottom - formulaGuideWindowExtraSpace
            val finalY = if (y < minY) {
                y = (equation.equalSignBound.bottom + guideWindow.height + formulaGuideWindowExtraSpace).toInt()
                (if (y >= minY) y else minY).also {
                    guideWindow.x0(2)
                }
            } else if (y > maxY) {
                guideWindow.x0(3)
                maxY
            } else {
                guideWindow.x0(3)
                y
            }
            guideWindow.setHorizontalOffset(finalX)
            guideWindow.setVerticalOffset(finalY)
        }
    }

    /**
     * showAtLocation is ignored while a PopupWindow is already showing, so dismissing first lets
     * each call show the overlay again.
     */
    private fun showOverlayPopupWindow() {
        overlayPopupWindow.dismiss()
        overlayPopupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0)
    }

    fun dismissPopups() {
        guideWindow.dismiss()
        tipsWindow?.dismiss()
        overlayPopupWindow.dismiss()
    }

    fun isTipsShowing(): Boolean = tipsWindow?.isShowing?: false

    fun setCanShowGuidePopupWindow(canShowGuidePopupWindow: Boolean) {
        this.canShowGuidePopupWindow = canShowGuidePopupWindow
    }

    /**
     * Type 0 shows the parsed expression and an insert row, type 1 shows the expression with its
     * result and a remove row, and type 2 shows recalculate and never-hint rows. Any other type
     * returns after the old menu has already been dismissed and replaced. Every mode has two rows,
     * which keeps menuItems[1] valid.
     */
    fun showGuidePopupWindow(
        type: Int,
        touchX: Float,
        resultExist: Boolean,
        visibleBound: Rect,
        equation: Equation,
        callback: FormulaGuidePopupWindowCallback
    ) {
        LogUtil.d(TAG, "showGuidePopupWindow : $canShowGuidePopupWindow, $type")
        if (!canShowGuidePopupWindow) {
            return
        }
        guideWindow.apply {
            if (isShowing) dismiss()
        }
        // A fresh window is made on each call; the dismiss above has already run any listener the
        // previous window had.
        guideWindow = VListPopupWindow(context)
        guideWindow.run {
            setAnchorView(anchorView)
            D0(visibleBound.width())
            J0(1)
            K0(3)
            dropDownGravity = Gravity.NO_GRAVITY
        }
        val menuItems = ArrayList<a_2>()
        when (type) {
            0 -> {
                menuItems.add(generateLatexItem(equation.parse_result))
                menuItems.add(
                    a_2(
                        context.getString(com.vivo.penengine.R.string.calculate_and_insert_formula_result)
                    )
                )
            }

            1 -> {
                menuItems.add(generateLatexItem("${equation.parse_result}= ${equation.result}"))
                menuItems.add(
                    a_2(
                        context.getString(com.vivo.penengine.R.string.remove_formula_result)
                    )
                )
            }

            2 -> {
                menuItems.add(
                    a_2(
                        context.getString(com.vivo.penengine.R.string.recalculate_formula_result)
                    )
                )
                menuItems.add(
                    a_2(
                        context.getString(com.vivo.penengine.R.string.not_hint_forever)
                    )
                )
            }

            else -> return
        }
        guideWindow.I0(menuItems)
        guideWindow.setOnDismissListener {
            overlayPopupWindow.dismiss()
        }
        when (type) {
            0 -> {
                guideWindow.apply {
                    d1(1, true)
                    setOnItemClickListener { _, _, position, _ ->
                        if (position == 1) {
                            // Marks the insert as handled so the dismiss listener does not also
                            // report onDismiss for this equation.
                            needShowGuideTips = false
                            callback.onInsert(equation)
                        }
                        guideWindow.dismiss()
                    }
                    setOnDismissListener {
                        if (needShowGuideTips) {
                            callback.onDismiss(equation)
                        }
                        needShowGuideTips = true
                        overlayPopupWindow.dismiss()
                    }
                    f1(1, true)
                }
            }

            1 -> {
                guideWindow.apply {
                    d1(1, true)
                    M0(Color.RED)
                    setOnItemClickListener { _, _, position, _ ->
                        if (position == 1) {
                            callback.onRemove(equation.id)
                        }
                        // Logged for either row, always with value "1".
                        VCodeUtils.simpleUploadVCodeEvent(
                            "btm_name",
                            "1",
                            VCodeConfig.FormulaResultPopupMenusClick.getEventId(context),
                            System.currentTimeMillis(),
                            context
                        )
                        guideWindow.dismiss()
                    }
                    f1(1, true)
                }
            }

            2 -> {
                guideWindow.apply {
                    d1(0, true)
                    setOnItemClickListener { _, _, position, _ ->
                        if (position == 0) {
                            callback.onRecalculate(equation)
                        } else if (position == 1) {
                            callback.onSilence(equation)
                        }
                        // Value "1" for the recalculate row, "2" for any other position.
                        VCodeUtils.simpleUploadVCodeEvent(
                            "btm_name",
                            if (position == 0) "1" else "2",
                            VCodeConfig.ErrorEqualSignPopupMenusClick.getEventId(context),
                            System.currentTimeMillis(),
                            context
                        )
                        guideWindow.dismiss()
                    }
                }
            }
        }
        realSetGuideWindowLocation(
            menuItems[1],
            equation,
            visibleBound,
            touchX,
            resultExist,
        )
        // The overlay is added first so the menu window is placed above the dim layer.
        showOverlayPopupWindow()
        guideWindow.show()
    }

    /**
     * At most one bubble is shown; this returns early while one is visible. The close button
     * dismisses it, and any dismissal, including one from dismissPopups, calls
     * operateCallback.onTipsClose.
     */
    fun showTipsPopupWindow(
        content: String,
        visibleBound: Rect,
        equalSignBound: RectF,
        canvasWidth: Int
    ) {
        val showing = isTipsShowing()
        LogUtil.d(TAG, "showTipsPopupWindow: $showing")
        if (showing) return

        val popupWindow = TipsPopupWindow(context)
        popupWindow.setOutsideTouchable(false)
        popupWindow.setTipContent(content)
        popupWindow.setArrowGravity(Gravity.START or Gravity.BOTTOM)
        popupWindow.setOnCloseClickListener {
            popupWindow.dismiss()
        }
        popupWindow.setOnDismissListener {
            operateCallback.onTipsClose()
        }
        val contentView = popupWindow.getTipsContentView()
        // Unspecified specs give the content's natural width before showing, which the right-edge
        // check needs.
        contentView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val popupWindowWidth: Int = contentView.measuredWidth
        val halfCanvasWidth: Int = (canvasWidth / 2)
        val equalSignCenterLeft = equalSignBound.centerX() - halfCanvasWidth
        val popUpWindowTop: Float = equalSignBound.top
        val popupWindowBias: Float
        val popupWindowLeft: Float
        // This reduces to sign centre plus bubble width running past the right edge. For example,
        // canvas 1000 (half 500), centre 900, width 300 and right 1080 give 1200 > 1080, so left =
        // 1080 - 500 - 300 = 280, bias = 400 - 280 = 120, and arrow offset = min(120, 228) = 120.
        if (halfCanvasWidth + equalSignCenterLeft + popupWindowWidth > visibleBound.right) {
            val vRight =
                (visibleBound.right - halfCanvasWidth - popupWindowWidth).toFloat()
            popupWindowBias = equalSignCenterLeft - vRight
            popupWindowLeft = vRight
            popupWindow.setArrowOffset(
                kotlin.math.min(popupWindowBias, popupWindowWidth * 0.76f).toInt()
            )
        } else {
            popupWindowBias = 0f
            popupWindowLeft = equalSignCenterLeft
            popupWindow.setArrowOffset(popupWindowBias.toInt())
        }

        popupWindow.showTipsAt(anchorView, popupWindowLeft.toInt(), popUpWindowTop.toInt())
        tipsWindow = popupWindow
    }
}
