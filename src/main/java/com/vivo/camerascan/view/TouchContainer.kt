/*
 * A FrameLayout that paints a three-by-three guide grid across its area while showLines is true.
 */
package com.vivo.camerascan.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout
import com.vivo.camerascan.utils.CommonUtils

/**
 * 画面拍照区域的容器
 */
class TouchContainer(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {
    private var linePaint: Paint = Paint()
    var showLines = true

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        linePaint.color = Color.WHITE
        // Half-opaque white lines, one pixel wide.
        linePaint.alpha = 128
        linePaint.strokeWidth = 1f
        // ViewGroups skip onDraw by default; without this the grid is never drawn.
        setWillNotDraw(false)
    }

    /**
     * onDraw runs before the children are drawn, so child views paint over the grid; a change to
     * showLines appears only on the next redraw.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (showLines) {
            CommonUtils.setNightMode(canvas, 0)
            // Vertical lines get their shadow shifted one pixel in x, horizontal ones one pixel in
            // y; a 1080-wide view puts vertical lines at 360 and 720.
            linePaint.setShadowLayer(10f, 1f, 0f, Color.parseColor("#14000000"))
            canvas?.drawLine(width / 3f, 0f, width / 3f, height.toFloat(), linePaint)
            canvas?.drawLine(
                2f * width / 3f, 0f, 2f * width / 3f, height.toFloat(), linePaint
            )

            linePaint.setShadowLayer(10f, 0f, 1f, Color.parseColor("#14000000"))
            canvas?.drawLine(0f, height / 3f, width * 1.0f, height / 3f, linePaint)
            canvas?.drawLine(
                0f, 2f * height / 3f, width.toFloat(), 2f * height / 3f, linePaint
            )

        }
    }
}
