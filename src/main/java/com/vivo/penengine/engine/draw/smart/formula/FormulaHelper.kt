/*
 * Groups handwritten strokes on the canvas into equations anchored on a recognized equal sign, has
 * them calculated through a request helper, and shows, edits, saves and restores the results.
 * Stroke additions and removals come in from the caller, are filtered and handed as messages to a
 * dedicated worker thread. There they update the idle stroke set and the equation and result maps,
 * detect equal signs, pull in neighbouring strokes and trigger a debounced request. Request
 * callbacks are posted back to the same worker thread, where results become strokes revealed by
 * the animation helper; popups and frames go to the main thread, and undo steps and redraws go to
 * the draw handler. Every write to the result map and the two public accessors that read it hold
 * its lock, because other threads read that map. clear and release queue behind pending work, and
 * release quits the worker thread.
 */
package com.vivo.penengine.engine.draw.smart.formula

import android.content.Context
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vivo.doodle.engine.entity.Stroke
import com.vivo.penengine.R
import com.vivo.penengine.common.manager.GlobalConfigManager
import com.vivo.penengine.common.util.LogUtil
import com.vivo.penengine.common.util.NetworkUtil
import com.vivo.penengine.common.util.SPUtils
import com.vivo.penengine.common.util.VivoUtil
import com.vivo.penengine.engine.draw.CanvasInfo
import com.vivo.penengine.engine.draw.DrawModule
import com.vivo.penengine.engine.draw.lasso.ILassoHelper
import com.vivo.penengine.engine.draw.smart.formula.entity.Equation
import com.vivo.penengine.engine.draw.smart.formula.entity.NetworkErrorType
import com.vivo.penengine.engine.draw.smart.formula.helper.FormulaAnimHelper
import com.vivo.penengine.engine.draw.smart.formula.helper.FormulaFrameHelper
import com.vivo.penengine.engine.draw.smart.formula.helper.FormulaRequestHelper
import com.vivo.penengine.engine.draw.smart.formula.helper.FormulaWindowManager
import com.vivo.penengine.engine.draw.smart.formula.network.EquationResult
import com.vivo.penengine.engine.draw.smart.formula.test.TestEqualSign
import com.vivo.penengine.engine.draw.smart.formula.utils.EqualSignRecognizer
import com.vivo.penengine.engine.draw.smart.formula.utils.FormulaEventManager
import com.vivo.penengine.engine.draw.smart.formula.utils.FormulaResultStrokeBuilder
import com.vivo.penengine.engine.draw.smart.formula.utils.FormulaUtils
import com.vivo.penengine.engine.draw.smart.general.view.SmartFrameView
import com.vivo.penengine.engine.entity.formula.FormulaResult
import com.vivo.penengine.engine.entity.formula.FormulaResultContainer
import com.vivo.penengine.engine.entity.step.DeleteFormulaResultStep
import com.vivo.penengine.engine.entity.step.DrawFormulaResultStep
import com.vivo.penengine.engine.util.DoodleUtil
import com.vivo.penengine.engine.util.FormulaResultContainerUtil
import com.vivo.penengine.engine.util.StrokeIdBuilder
import com.vivo.penengine.toolpicker.util.VCodeUtils
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import com.vivo.penengine.engine.util.dpToPx

/**
 * Implements the callback interfaces of its request, animation and window helpers, so their events
 * come back into this class and are routed onto the worker, main or draw thread as shown below.
 */
class FormulaHelper(
    view: SmartFrameView,
    private val canvasView: View,
    private val canvasInfo: CanvasInfo,
    private val drawHandler: DrawModule.DrawHandler,
    private val lassoHelper: ILassoHelper,
    private val curStrokeList: List<Stroke>,
    private val strokeIdBuilder: StrokeIdBuilder,
    private val callback: OnFormulaOperationCallback,
) : FormulaRequestHelper.OnRequestCallback, FormulaAnimHelper.OnAnimCallback, FormulaWindowManager.OnOperateCallback {

    companion object {
        private const val TAG = "FormulaHelper"
        /**
         * Message codes for the worker handler, grouped by tens: stroke changes, calculation
         * requests, request outcomes, and lifecycle.
         */
        private const val MSG_STROKE_ADD = 21
        private const val MSG_STROKE_REMOVE = 22

        private const val MSG_REQUEST_TEST = 31
        private const val MSG_REQUEST_AUTO = 32
        private const val MSG_REQUEST_MANUAL = 33

        private const val MSG_REQUEST_SUCCESS = 41
        private const val MSG_REQUEST_FAILED = 42

        private const val MSG_CLEAR = 51
        private const val MSG_RELEASE = 52
    }

    private val context: Context = canvasView.context //上下文
    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Started at construction; almost all equation state is changed only on this thread, which
     * keeps stroke processing and response handling in order without locking the stroke set or the
     * equation map.
     */
    private val workThread = HandlerThread("Formula").apply { start() }
    /**
     * Every message is handled by realHandleMessage, so the worker thread is the single entry
     * point for queued work.
     */
    private val workHandler = object : Handler(workThread.looper) {
        override fun handleMessage(msg: Message) {
            realHandleMessage(msg)
        }
    }

    /**
     * A result whose right edge comes closer than this to the right edge of the visible content is
     * shown with the edge scale animation.
     */
    private val edgeScaleThreshold = 12f.dpToPx(context) //移动线条缩放检测边距阈值
    /**
     * Strokes that belong to no equation, kept in insertion order because detectEqualSign reads
     * the two most recently added ones.
     */
    private val idleStrokeSet = LinkedHashSet<Stroke>() //自由线条集合
    /**
     * Keyed by the equation id, which buildEquation sets to the id of the later stroke of the
     * equal-sign pair.
     */
    private val curEquationMap = HashMap<Long, Equation>() //方程式集合
    /**
     * Keyed like curEquationMap; holds only equations that have a usable result, and every write
     * to it holds its lock.
     */
    private val curEquationResultMap = HashMap<Long, FormulaResult>() //方程结果集合

    /**
     * The lazy helpers are created on first use on whichever thread touches them first.
     */
    private val equalSignRecognizer: EqualSignRecognizer by lazy { EqualSignRecognizer(context) } //等号识别器
    private val requestHelper: FormulaRequestHelper by lazy { FormulaRequestHelper(context, this, canvasInfo) } //请求帮助类
    private val animHelper: FormulaAnimHelper by lazy { FormulaAnimHelper(context, drawHandler, this) } //动画帮助类
    private val windowManager: FormulaWindowManager by lazy { FormulaWindowManager(context, canvasView, this) } //窗口管理器
    private val frameHelper = FormulaFrameHelper(context, view) //边框管理器

    /**
     * Id found by the last press on an equation; -1L when none. processUpOrCancelEvent reads it to
     * decide which popup to open.
     */
    private var downEquationId = -1L //手按下处的算式id
    /**
     * Set when the press happened while a tips popup was showing, so processMoveOutLimit knows it
     * must close the tips.
     */
    private var downWithTipsShowing = false //手按下的时候引导框显示标记
    private var downPoint = PointF() //手按下处的坐标值
    /**
     * Filled lazily by updateEquationResult with the shared FormulaResultStrokeBuilder instance
     * and cleared on release.
     */
    private var resultStrokeBuilder: FormulaResultStrokeBuilder? = null

    /**
     * Toggled by notifyNoteAction; when false, a new result in insert mode 1 neither opens the
     * operate window nor starts the swipe animation.
     */
    private var canShowOperateWindow = true //能否显示操作弹框
    /**
     * Both guide flags start true and are persisted as false the first time their guide is shown,
     * so each guide appears once per installation.
     */
    private var needShowLowConfidenceGuide = SPUtils.getBoolean(context, "formula_calculate_low_confidence_guide", true)
    private var needShowConfirmGuide = SPUtils.getBoolean(context, "formula_calculate_confirm_guide", true)

    private var currentNoteId: String = ""
    /**
     * Error codes already shown as a toast per note id; automatic requests show each code only
     * once per note, while manual requests always show it.
     */
    private val noteErrorHistory = HashMap<String, MutableSet<String>>()
    /**
     * Overseas products always get 2; otherwise the global config value is used when it is
     * enabled, else 2. Mode 2 stops automatic and manual requests, and mode 1 asks the user to
     * confirm a first result.
     */
    private val insertMode: Int
        get() {
            if (VivoUtil.isOverseaProduct()) {
                return 2
            }
            if (GlobalConfigManager.getInstance().isGlobalEnable) {
                return GlobalConfigManager.getInstance().formulaResultInsertMode
            }
            return 2
        }

    /**
     * Set by the request path that ran last: true for onRecalculate, false for autoRequest, and
     * read by showErrorToast.
     */
    private var isManualTrigger = false

    /**
     * 添加线条至算式
     */
    private fun addStrokeToEquation(stroke: Stroke, equation: Equation) {
        LogUtil.d(TAG, "addStrokeToEquation: ${stroke.id} -> ${equation.id}")
        // Tags the stroke with its equation so realProcessStrokeAdd and realProcessStrokeRemove
        // can tell idle strokes from equation strokes.
        stroke.equationId = equation.id
        equation.strokes.add(stroke)

        // The stroke's bound is computed at the current pen size scale ratio; the first stroke
        // seeds equation.bound as a copy and later strokes grow it with union.
        val strokeBounds = FormulaUtils.getStrokeBound(stroke, canvasInfo.getPenSizeScaleRatioForCanvas()) //线条的边界
        if (equation.bound == null) {
            equation.bound = RectF(strokeBounds)
        } else {
            equation.bound!!.union(strokeBounds)
        }

        // Moving the stroke out of the idle set keeps it from being found again by equal-sign
        // detection or neighbour searches.
        idleStrokeSet.remove(stroke)
    }

    /**
     * 根据类型展示计算结果动画
     */
    private fun detectEquationResultShowAnim(equation: Equation, type: Int) {
        LogUtil.d(TAG, "detectEquationResultShowAnim: ${equation.id}, $type")
        // Equations without a stored result show nothing; otherwise the result is marked as
        // displayed before any animation starts.
        val formulaResult = curEquationResultMap[equation.id] ?: return
        formulaResult.isClear = false

        //检测结算结果绘制位置区域
        val edgeX = callback.getContentViewVisibleRect().right - edgeScaleThreshold
        val showEdgeAnim = !lassoHelper.hasStrokeInLasso() && (formulaResult.x + formulaResult.width) > edgeX

        val equationStrokeList = equation.strokes.toList()
        val resultStrokeList = formulaResult.strokes
        // While the lasso is resizing, the animations are told not to show the original equation
        // strokes.
        val canShowOriginal = !lassoHelper.isAdjustSizeMode
        if (showEdgeAnim) {
            LogUtil.d(TAG, "detectEquationResultShowAnim: edge scale anim")
            animHelper.showEquationResultWithEdgeScaleAnim(equationStrokeList, resultStrokeList, edgeX, canShowOriginal, canvasInfo.getPenSizeScaleRatioForCanvas())
        } else {
            // Type 1 fades the result in next to the equation, type 2 slides it by one and a half
            // result heights, e.g. 60 for a height of 40; any other type only marks the result as
            // shown.
            when (type) {
                1 -> {
                    LogUtil.d(TAG, "detectEquationResultShowAnim: alpha anim")
                    animHelper.showEquationResultWithAlphaAnim(equation.id, equationStrokeList, resultStrokeList, canShowOriginal, canvasInfo.getPenSizeScaleRatioForCanvas())
                }

                2 -> {
                    LogUtil.d(TAG, "detectEquationResultShowAnim: translate anim")
                    animHelper.showEquationResultWithTranslateAnim(equation.id, formulaResult.height * 1.5f, resultStrokeList, canvasInfo.getPenSizeScaleRatioForCanvas())
                }
            }
        }
    }

    /**
     * 在idleStrokeSet中查找等号
     */
    private fun detectEqualSign(minGap: Float) {
        // Equal-sign detection is skipped entirely when the configured insert mode is 2.
        if (GlobalConfigManager.getInstance().formulaResultInsertMode == 2) {
            return
        }

        // Only the newest pair of idle strokes is tested, so each new stroke is paired with the
        // stroke added just before it.
        val strokeCount = idleStrokeSet.size
        if (strokeCount < 2) {
            return
        }

        val last = idleStrokeSet.elementAt(strokeCount - 1)
        val before = idleStrokeSet.elementAt(strokeCount - 2)
        LogUtil.d(TAG, "detectEqualSign: ${last.id}, ${before.id}")

        val strokeList = listOf(before, last)
        // The recognizer checks the pair's shape; checkIfEqualSignValid then checks it against the
        // rest of the idle set with minGap, which realProcessStrokeAdd fills with the canvas scale
        // ratio.
        if (equalSignRecognizer.isEqualSign(strokeList)) {
            if (FormulaUtils.checkIfEqualSignValid(strokeList, idleStrokeSet, minGap)) {
                buildEquation(strokeList)
            } else {
                LogUtil.d(TAG, "detectEqualSign: not valid")
                FormulaEventManager.uploadStrokeAffectEqualSign(context)
            }
        }
    }

    /**
     * 自动请求方程计算
     */
    private fun autoRequest() {
        // Read once so the mode cannot change between this check and the request that follows.
        val currentInsertMode = insertMode
        if (currentInsertMode == 2) {
            return
        }

        val requestList = ArrayList<Equation>().apply {
            for (equation in curEquationMap.values) {
                // Fewer than three strokes means the equation holds only its two equal-sign
                // strokes plus at most one other.
                if (equation.strokes.size < 3) {
                    continue //只有等号的也跳过
                }

                // An equation that already has a result is sent again only when
                // searchEquationStroke has marked it modified since the last request.
                if (curEquationResultMap.keys.contains(equation.id) && !equation.isModified) {
                    continue //已经获得过且没有修改过直接跳过
                }

                add(equation)
            }
        }
        LogUtil.d(TAG, "requestCalculateEquation: ${requestList.size}")

        if (requestList.isEmpty()) {
            return
        }

        // The flags are reset before sending, so strokes absorbed later mark the equation for the
        // next request.
        for (equation in requestList) {
            equation.isModified = false
        }

        isManualTrigger = false
        if (NetworkUtil.isNetworkConnected(context)) {
            // Removing the pending message and sending a new one 200ms later debounces requests:
            // strokes added within 200ms of each other produce a single request with the latest
            // list, and processDownEvent cancels it while the user keeps writing.
            workHandler.removeMessages(MSG_REQUEST_AUTO)
            val msg = Message.obtain(workHandler, MSG_REQUEST_AUTO, requestList)
            workHandler.sendMessageDelayed(msg, 200)
        } else {
            showErrorToast(NetworkErrorType.NO_NETWORK)
        }
    }

    /**
     * 构建算式
     */
    private fun buildEquation(equalSignStrokeList: List<Stroke>) {
        val equation = Equation()
        // The later stroke of the pair gives the equation its id, so an equation id always matches
        // the id of one of its equal-sign strokes, which load checks.
        equation.id = equalSignStrokeList.last().id
        curEquationMap[equation.id] = equation
        LogUtil.d(TAG, "buildEquation: ${equation.id}")
        // The later stroke is added first, so with an empty bound it seeds equation.bound and the
        // earlier stroke is unioned into it.
        for (equalSignStroke in equalSignStrokeList.reversed()) {
            equalSignStroke.isEqualSign = true
            addStrokeToEquation(equalSignStroke, equation)
        }
        // Copied before searchEquationStroke grows the bound, so equalSignBound covers only the
        // two equal-sign strokes.
        equation.equalSignBound = RectF(equation.bound)

        equation.equalSignBound?.apply {
            FormulaEventManager.uploadEqualSignSize(context, width(), height())
        }

        searchEquationStroke(equation.id)
    }

    /**
     * 关闭窗口
     */
    private fun closeWindow(keepTips: Boolean) {
        // All popup and frame calls run on the main thread. keepTips false closes only the tips
        // and guide frame; true also dismisses the operate window.
        mainHandler.post {
            windowManager.dismissTips()
            frameHelper.clearGuideFrame()

            if (keepTips) {
                windowManager.dismissOperateWindow()
            }
        }
    }

    /**
     * 显示错误提示
     */
    private fun showErrorToast(errorType: NetworkErrorType) {
        val errorCodeId = errorType.errorCode
        // For automatic requests, add returns true only when the code is new for the current note,
        // so repeated failures of one kind show a single toast per note; the failure event is
        // uploaded every time.
        val needShowToast = if (isManualTrigger) {
            true
        } else {
            val errorSet = noteErrorHistory.getOrPut(currentNoteId) { LinkedHashSet() }
            errorSet.add(errorCodeId)
        }
        LogUtil.d(TAG, "showErrorToast: $errorCodeId, $needShowToast")
        if (needShowToast) {
            mainHandler.post {
                Toast.makeText(context, errorType.toastResId, Toast.LENGTH_SHORT).show()
            }
        }
        FormulaEventManager.uploadRequestFailure(context, insertMode, errorType.vCodeId)
    }

    /**
     * 显示编辑弹框
     */
    private fun showOperateWindow(equation: Equation, source: Int, triggerX: Float) {
        LogUtil.d(TAG, "showOperateWindow: ${equation.id}, $source")
        // Posted to the main thread because the window needs the current visible content rect and
        // must be shown from the UI thread. Source 0 comes from a new result in insert mode 1, 1,
        // 2 and 0 from a tap.
        mainHandler.post {
            val visibleRect = callback.getContentViewVisibleRect()
            windowManager.showOperateWindow(source, triggerX, visibleRect, equation)
        }

        FormulaEventManager.uploadOperateWindowShowType(context, source)
    }

    /**
     * 显示引导帧
     */
    private fun showTipsWindow(equation: Equation, type: Int) {
        // Type 0 shows the confirm guide text, type 1 the low confidence guide text; the guide
        // frame around the equation is shown in both cases.
        mainHandler.post {
            frameHelper.showGuideFrame(equation, canvasInfo.penSizeScaleRatioForCanvas)
            val guideString = when (type) {
                0 -> context.getString(R.string.formula_calculate_confirm_guide)
                1 -> context.getString(R.string.formula_calculate_low_confidence_guide)
                else -> null
            }
            guideString?.let {
                val visibleRect = callback.getContentViewVisibleRect()
                val bound = FormulaUtils.getEqualSignBound(context, equation, canvasInfo.penSizeScaleRatioForCanvas)
                windowManager.showTipsPopupWindow(it, visibleRect, bound, canvasInfo.getCanvasWidth())
            }
        }

        if (type == 0) {
            FormulaEventManager.uploadConfirmGuideShow(context)
        }
    }

    /**
     * 更新算式bound区域
     */
    private fun updateEquationBound() {
        // Bounds are recomputed from the strokes rather than adjusted, so they follow the current
        // pen size scale ratio after the canvas size changes.
        val ratio = canvasInfo.getPenSizeScaleRatioForCanvas()
        for (equation in curEquationMap.values) {
            //更新筆畫集合的區域
            equation.bound = DoodleUtil.getBoundOfStrokeList(equation.strokes.toList(), ratio, true)
            equation.equalSignBound = DoodleUtil.getBoundOfStrokeList(equation.strokes.filter { it.isEqualSign }, ratio, true)
            //更新方程結果的區域
            curEquationResultMap[equation.id]?.apply {
                val strokeListRect = DoodleUtil.getBoundOfStrokeList(strokes, ratio, true)
                this.x = strokeListRect.left
                this.y = strokeListRect.top
                this.width = strokeListRect.width()
                this.height = strokeListRect.height()
            }
        }
        // Error frames sit on equal-sign bounds, so they are refreshed after those bounds change.
        updateErrorFrame()
    }

    /**
     * 更新计算结果进行动画展示
     */
    private fun updateEquationResult(equation: Equation) {
        val oldResult = curEquationResultMap[equation.id]
        // A missing result text or a hasResult other than 1 yields no result; the error-frame
        // event is uploaded unless the user silenced this equation.
        val newResult: FormulaResult? = if (equation.result.isNullOrEmpty() || (equation.hasResult != 1)) {
            if (!equation.isIgnoreError) {
                FormulaEventManager.uploadErrorFrameShow(context)
            }
            null
        } else {
            FormulaEventManager.uploadRequestSuccess(context, insertMode)
            // The shared builder is fetched once with the application context and then reused.
            val strokeBuilder = resultStrokeBuilder ?: FormulaResultStrokeBuilder.getInstance(context.applicationContext).apply {
                resultStrokeBuilder = this
            }
            // A freshly built result starts as cleared, meaning not yet displayed; it becomes
            // visible through an animation or when the user inserts it.
            FormulaUtils.generateEquationResult(equation, strokeIdBuilder, strokeBuilder, canvasInfo.getPenSizeScaleRatioForCanvas())?.apply {
                isClear = true
            }
        }

        // Without a new result the stored one is dropped, and it is faded out only if it was on
        // screen.
        if (newResult == null) {
            LogUtil.d(TAG, "updateEquationResult: ${equation.id} no result")
            synchronized(curEquationResultMap) { curEquationResultMap.remove(equation.id) }
            if (oldResult != null && !oldResult.isClear) {
                LogUtil.d(TAG, "updateEquationResult: remove old result")
                animHelper.removeEquationResultWithAlphaAnim(oldResult.strokes, canvasInfo.getPenSizeScaleRatioForCanvas())
            }
        } else {
            LogUtil.d(TAG, "updateEquationResult: equation update result")
            synchronized(curEquationResultMap) { curEquationResultMap[equation.id] = newResult }

            //添加记录
            drawHandler.post {
                val updateRecord = DrawFormulaResultStep(equation.id, newResult, true)
                callback.addStepToUndoStepList(updateRecord, true)
            }

            // When nothing was on screen yet: in insert mode 1, a first result waits for
            // confirmation through the operate window, with the swipe animation skipped during
            // lasso resizing; every other case fades the result in.
            if (oldResult == null || oldResult.isClear) {
                if (oldResult == null && insertMode == 1) {
                    LogUtil.d(TAG, "updateEquationResult: confirm -> $canShowOperateWindow")
                    if (canShowOperateWindow) {
                        showOperateWindow(equation, 0, -1f)
                        val strokeList = equation.strokes.toList()
                        if (!lassoHelper.isAdjustSizeMode) {
                            animHelper.showEquationConfirmWithSwipeAnim(strokeList, canvasInfo.getPenSizeScaleRatioForCanvas())
                        }
                    }
                } else {
                    detectEquationResultShowAnim(equation, 1)
                }
            } else {
                // When an older result is visible, the new one is marked shown at once and both
                // old and new strokes go to one forced redraw, with no animation.
                LogUtil.d(TAG, "updateEquationResult: direct replace result")
                newResult.isClear = false
                val mergeList = oldResult.strokes + newResult.strokes
                drawHandler.post {
                    callback.redrawStrokeList(mergeList, true)
                }
            }

        }
    }

    /**
     * 更新错误框状态
     */
    private fun updateErrorFrame() {
        // An error frame is drawn for each equation that was recognized (non-empty parse_result),
        // was not silenced, and has no usable result.
        val errorList = ArrayList<RectF>().apply {
            for (equation in curEquationMap.values) {
                if (equation.isIgnoreError) {
                    continue
                }

                if (equation.parse_result.isNullOrEmpty()) {
                    continue
                }

                if (!curEquationResultMap.keys.contains(equation.id)) {
                    add(FormulaUtils.getEqualSignBound(context, equation, canvasInfo.getPenSizeScaleRatioForCanvas()))
                }
            }
        }
        frameHelper.updateErrorFrame(errorList)
    }

    /**
     * 检测是否按下算式区域
     */
    fun checkIfDownEquationArea(downX: Float, downY: Float): Boolean {
        // FormulaUtils decides which equation or result lies under the press; the press is claimed
        // only if that equation exists and has been recognized.
        downEquationId = FormulaUtils.checkIfDownEquation(context, curEquationMap, curEquationResultMap, downX, downY, canvasInfo.getPenSizeScaleRatioForCanvas())

        val equation = curEquationMap[downEquationId]
        if (null == equation || equation.parse_result.isNullOrEmpty()) {
            return false
        }

        // Pressing an equation while tips show closes the tips but keeps the operate window, and
        // clears the flag so processMoveOutLimit will not close them again.
        downWithTipsShowing = windowManager.isTipsShowing()
        if (downWithTipsShowing && downEquationId != -1L) {
            downWithTipsShowing = false
            closeWindow(false)
        }

        // Returning true claims the touch sequence so processUpOrCancelEvent can open the popup
        // for downEquationId.
        if (downWithTipsShowing || downEquationId != -1L) {
            LogUtil.d(TAG, "checkIfDownEquationArea: $downEquationId")
            downPoint = PointF(downX, downY)
            return true
        }
        return false
    }

    /**
     * Queued behind pending worker messages; realClear then drops whatever is still queued.
     */
    fun clear() {
        workHandler.sendEmptyMessage(MSG_CLEAR)
    }

    fun drawBitmap(canvas: Canvas) {
        animHelper.drawBitmap(canvas)
    }

    fun drawBitmapForBackground(canvas: Canvas) {
        animHelper.drawBitmapForBackground(canvas)
    }

    /**
     * Copies the strokes of every result under the result map lock so the caller gets a snapshot;
     * the order follows the hash map.
     */
    fun getAllEquationResultStrokeList(): List<Stroke> {
        return mutableListOf<Stroke>().apply {
            synchronized(curEquationResultMap) {
                curEquationResultMap.values.forEach { addAll(it.strokes) }
            }
        }
    }

    /**
     * Linear scan over all results; returns -1L when no result contains the stroke.
     */
    fun getEquationIdByResultStroke(strokeId: Long): Long {
        synchronized(curEquationResultMap) {
            curEquationResultMap.forEach { (equationId, result) ->
                if (result.strokes.any { it.id == strokeId }) {
                    return equationId
                }
            }
        }
        return -1L
    }

    /**
     * Returns a new list so callers cannot change the equation's strokes; an unknown id gives an
     * empty list.
     */
    fun getEquationStrokeList(equationId: Long): List<Stroke> {
        synchronized(curEquationMap) {
            return curEquationMap[equationId]?.let {
                mutableListOf<Stroke>().apply {
                    addAll(it.strokes.toList())
                }
            } ?: mutableListOf()
        }
    }

    /**
     * Resets all state first, then loads results from path + "_formulaResult" and equations from
     * path + "_formula".
     */
    fun load(path: String) {
        realClear()

        // Results are loaded even when the equation file is missing or rejected later, since that
        // happens in the nested function afterwards.
        val formulaResult = FormulaResultContainerUtil.loadData(path + "_formulaResult")
        formulaResult?.let {
            for (result in it.formulaResults) {
                val strokeSize = result.strokes.size
                LogUtil.d(TAG, "updateFormulaResult: $result, stroke size:$strokeSize")

                synchronized(curEquationResultMap) { curEquationResultMap[result.id] = result }
            }
        }

        // Reads a Gson map from equation id to Equation; null keys or values are skipped, and each
        // failure uploads an event and leaves the equation map as far as it got.
        fun load(fileName: String) {
            val filePath = path + fileName

            try {
                LogUtil.d(TAG, "loadEquations path = $filePath")
                val file = File(filePath)
                if (!file.exists()) {
                    LogUtil.e(TAG, "File not found: $filePath")
                    VCodeUtils.uploadFormulaVCodeEvent(context, 3001, "file not found")
                    return
                }

                // 使用 FileReader 读取文件
                var loadEquation: HashMap<Long, Equation?>? = null
                try {
                    loadEquation = FileReader(filePath).use { reader ->
                        gson.fromJson<HashMap<Long, Equation?>?>(reader,
                            object : TypeToken<HashMap<Long, Equation?>?>() {}.type)
                    }
                } catch (e: IOException) {
                    VCodeUtils.uploadFormulaVCodeEvent(context, 3001, "file io exception")
                    LogUtil.e(TAG, "Error loading equations: " + e.message)
                }
                // A file that parses to JSON null, or whose read failed with an IOException, ends
                // the load here.
                if (null == loadEquation) {
                    LogUtil.d(TAG, "loadEquations loadEquation is null")
                    VCodeUtils.uploadFormulaVCodeEvent(context, 3002)
                    return
                }
                for (equationId in loadEquation.keys) {
                    if (null != equationId) {
                        val equation = loadEquation[equationId]
                        if (null != equation) {
                            curEquationMap[equationId] = equation
                        }
                    }
                }

                // Each equation id must belong only to equal-sign strokes in curStrokeList; the
                // first mismatch discards all loaded equations, including ones already restored,
                // and keeps the loaded results.
                for (equation in curEquationMap.values) {
                    val equationId: Long = equation.id
                    val equationStrokeList = curStrokeList.filter { it.id == equationId }
                    if (equationStrokeList.any { !it.isEqualSign }) {
                        curEquationMap.clear()
                        LogUtil.e(TAG, "Error: Equal sign stroke mismatch")
                        return
                    }

                    // Called with the current canvas strokes, after the id check above.
                    equation.restoreAfterDeserialization(curStrokeList)
                }
            } catch (e: Exception) {
                VCodeUtils.uploadFormulaVCodeEvent(context, 3001, e.message)
                LogUtil.d(TAG, "Error loading equations: " + e.message)
            }
        }

        load("_formula")
    }


    /**
     * Always closes the tips, guide frame and operate window; action 0 allows the operate window,
     * 1 forbids it, and other values leave the setting as it is.
     */
    fun notifyNoteAction(action: Int) {
        closeWindow(true)
        if (action == 0) {
            canShowOperateWindow = true
        } else if (action == 1) {
            canShowOperateWindow = false
        }
    }

    fun onConfigureChanged() {
        closeWindow(true)
    }

    /**
     * Inserting shows the result with the translate animation and records an undo step with false
     * as its flag (frameState != 1 is false for state 1).
     */
    override fun onInsert(equation: Equation) {
        LogUtil.d(TAG, "onInsert: ${equation.id}")
        updateEquationResultVisibility(equation.id, 1, false)
    }

    /**
     * After the first dismissal of the operate window, the confirm guide is shown once and the
     * flag is persisted as false.
     */
    override fun onOperateDismiss(equation: Equation) {
        if (!needShowConfirmGuide) {
            return
        }

        needShowConfirmGuide = false
        SPUtils.saveBoolean(context, "formula_calculate_confirm_guide", false)
        showTipsWindow(equation, 0)
    }

    /**
     * Unlike autoRequest, this sends at once with no debounce, marks the request manual so every
     * error shows a toast, and does nothing in insert mode 2.
     */
    override fun onRecalculate(equation: Equation) {
        LogUtil.d(TAG, "onRecalculate: ${equation.id}")
        val currentMode = insertMode
        if (currentMode == 2) {
            return
        }

        isManualTrigger = true
        if (NetworkUtil.isNetworkConnected(context)) {
            workHandler.sendMessage(Message.obtain(workHandler, MSG_REQUEST_MANUAL, equation.id))
        } else {
            showErrorToast(NetworkErrorType.NO_NETWORK)
        }
    }

    /**
     * Fades out the result strokes and records a DeleteFormulaResultStep.
     */
    override fun onRemove(id: Long) {
        LogUtil.d(TAG, "onRemove: $id")
        updateEquationResultVisibility(id, 3, false)
    }

    /**
     * The toast is handled on the calling thread; the state changes are queued on the worker
     * thread with the other equation updates.
     */
    override fun onRequestFailure(idList: List<Long>, errorType: NetworkErrorType) {
        showErrorToast(errorType)
        workHandler.sendMessage(Message.obtain(workHandler, MSG_REQUEST_FAILED, idList))
    }

    override fun onRequestSuccess(equationResult: EquationResult) {
        workHandler.sendMessage(Message.obtain(workHandler, MSG_REQUEST_SUCCESS, equationResult))
    }

    /**
     * Shows the low confidence guide once, the first time a displayed result has confidence below
     * 0.999, e.g. 0.95.
     */
    override fun onResultShow(id: Long) {
        val equation = curEquationMap[id] ?: return

        if (needShowLowConfidenceGuide && equation.confidence < 0.999) {
            LogUtil.d(TAG, "onResultShow: show low confidence guide -> $id")
            needShowLowConfidenceGuide = false
            SPUtils.saveBoolean(context, "formula_calculate_low_confidence_guide", false)
            showTipsWindow(equation, 1)
        }
    }

    /**
     * Silenced equations are left out of updateErrorFrame, so their frame disappears at once.
     */
    override fun onSilence(equation: Equation) {
        equation.isIgnoreError = true
        updateErrorFrame()
    }

    override fun onTipsDismiss() {
        frameHelper.clearGuideFrame()
    }

    /**
     * A new pen-down cancels a pending automatic request, so it fires only after writing pauses.
     */
    fun processDownEvent() {
        if (workHandler.hasMessages(MSG_REQUEST_AUTO)) {
            workHandler.removeMessages(MSG_REQUEST_AUTO)
        }
    }

    /**
     * 已超出允许绘制区域，关闭提示框
     */
    fun processMoveOutLimit() {
        // Only tips that were showing when the press started are closed; the operate window stays.
        if (downWithTipsShowing) {
            closeWindow(false)
        }
    }

    // 过滤出当前画布中的线条并交由工作线程处理
    fun processStrokeAdd(strokeList: List<Stroke?>?) {
        // Only strokes found in curStrokeList are passed on, so strokes that are not on the canvas
        // are never analysed.
        if (strokeList.isNullOrEmpty()) {
            return
        }

        val filterList: ArrayList<Stroke> = ArrayList<Stroke>()
        for (stroke in strokeList) {
            if (!curStrokeList.contains(stroke)) {
                continue
            }
            filterList.add(stroke!!)
        }

        if (filterList.isEmpty()) {
            return
        }

        // The filtered list is read on the worker thread as a List<Stroke> by
        // realProcessStrokeAdd.
        workHandler.sendMessage(Message.obtain(workHandler, MSG_STROKE_ADD, filterList))
    }

    /**
     * Null and empty lists are ignored; the list is passed on without filtering, and the worker
     * casts it to List<Stroke>.
     */
    fun processStrokeRemove(strokeList: List<Stroke?>?) {
        if (null == strokeList) {
            return
        }

        if (strokeList.isEmpty()) {
            return
        }

        workHandler.sendMessage(Message.obtain(workHandler, MSG_STROKE_REMOVE, strokeList))
    }

    /**
     * A cancel never opens the popup. Source is 2 with no result, 1 when the result is visible, 0
     * when it exists but is cleared; true means the event was consumed.
     */
    fun processUpOrCancelEvent(triggerX: Float, isCancel: Boolean): Boolean {
        if (!isCancel) {
            if (downEquationId != -1L) {
                curEquationMap[downEquationId]?.let {
                    val result = curEquationResultMap[downEquationId]
                    LogUtil.d(TAG, "processUpOrCancelEvent: equation result -> $result")
                    val source = if (result == null) {
                        2
                    } else {
                        LogUtil.d(TAG, "processUpOrCancelEvent: equation result cleared -> ${result.isClear}")
                        if (!result.isClear) {
                            1
                        } else {
                            0
                        }
                    }

                    showOperateWindow(it, source, triggerX)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Windows close at once; bounds are recomputed on the worker thread, after any stroke messages
     * already queued.
     */
    fun realSetCanvasSize() {
        LogUtil.d(TAG, "realSetCanvasSize")
        closeWindow(true)

        workHandler.post {
            updateEquationBound()
        }
    }

    /**
     * 处理msg
     */
    private fun realHandleMessage(msg: Message) {
        // Each case casts msg.obj to the type its sender used, so a new message code must pair its
        // sender and its cast.
        when (msg.what) {
            MSG_STROKE_ADD -> {
                realProcessStrokeAdd(msg.obj as List<Stroke>, canvasInfo.getPenSizeScaleRatioForCanvas())
            }

            MSG_STROKE_REMOVE -> {
                realProcessStrokeRemove(msg.obj as List<Stroke>)
            }


            MSG_REQUEST_TEST -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val test = TestEqualSign()
                    test.batchProcessFiles(context)
                }
            }

            // The idle strokes are passed along with the equations so the request helper can work
            // with the strokes around them.
            MSG_REQUEST_AUTO -> {
                requestHelper.requestMultipleEquation(msg.obj as List<Equation>, idleStrokeSet)
            }

            MSG_REQUEST_MANUAL -> {
                // The id came from onRecalculate; if the equation has been removed since, the
                // lookup gives null, which is passed on as it stands.
                val equation = curEquationMap[msg.obj as Long]
                requestHelper.requestSingleEquation(equation, idleStrokeSet)
            }

            MSG_REQUEST_SUCCESS -> {
                realProcessRequestSuccess(msg.obj as EquationResult)
            }

            MSG_REQUEST_FAILED -> {
                realProcessRequestFailure(msg.obj as List<Long>)
            }

            MSG_CLEAR -> {
                realClear()
            }

            MSG_RELEASE -> {
                realRelease()
            }
        }
    }

    private fun realProcessRequestFailure(idList: List<Long>) {
        for (equationId in idList) {
            val equation = curEquationMap[equationId] ?: continue

            // Clearing the result makes updateEquationResult drop any stored result and fade it
            // out if it was visible.
            equation.result = null
            updateEquationResult(equation)
        }
        updateErrorFrame()
    }

    private fun realProcessRequestSuccess(result: EquationResult) {
        for (equationResult in result.data) {
            //检索对应的算式
            val id = equationResult.id.toLongOrNull() ?: -1
            val equation = curEquationMap[id] ?: continue
            // Responses carrying a timestamp other than the one stored on the equation are
            // skipped, so an older response cannot overwrite a newer request.
            if (equation.requestTimestamp != result.timestamp) {
                continue
            }

            // A response saying this is not an equation dissolves it; postToDraw false puts its
            // strokes straight back into the idle set, so they are not re-analysed and requested
            // again in this pass.
            if (equationResult.confidence == -1f || equationResult.hasResult != 1) {
                LogUtil.d(TAG, "it is not a equation id = ${id} hasResult = ${equationResult.hasResult}")
                removeEquation(id, postToDraw = false)
                continue
            }

            equation.confidence = equationResult.confidence
            equation.result = equationResult.calculateResult
            // The equal sign is stripped from the parsed text, which the window and error frames
            // display.
            equation.parse_result = equationResult.parseResult.replace("=", "")
            equation.hasResult = equationResult.hasResult
            LogUtil.d(
                TAG,
                "calculate id: ${equation.id}, formula: ${equation.parse_result} result: ${equation.result}, confidence: ${equation.hasResult}"
            )

            // Reports the confidence when a response marked as an equation has no result text.
            if (equation.hasResult != 1 || TextUtils.isEmpty(equation.result)) {
                FormulaEventManager.uploadResponseConfidenceError(context, equation.confidence)
            }
            updateEquationResult(equation)
        }

        updateErrorFrame()
    }

    private fun realProcessStrokeAdd(strokes: List<Stroke>, ratio: Float) {
        for (stroke in strokes) {
            // Strokes that were deleted, erased by points, or have no points are skipped.
            if (stroke.isClearByDelete || stroke.isClearByPointErase) {
                continue
            }

            if (stroke.getPoints(true).isNullOrEmpty()) {
                continue
            }

            // A stroke already in an equation ends the whole batch: later strokes are not
            // processed and autoRequest does not run.
            if (stroke.equationId != -1L) {
                //非空闲线条，结束本次处理
                return
            }

            idleStrokeSet.add(stroke) //加入空闲集合
            LogUtil.d(TAG, "realProcessStrokeAdd: idle size -> ${idleStrokeSet.size}")

            // Mode 1 means the stroke may belong to the equation, which then searches again for
            // its strokes; mode 2 means it disturbs the equal sign, so the equation is dissolved.
            val affectedList = FormulaUtils.checkIfStrokeAffectEquation(stroke, curEquationMap, ratio) //获取受影响的算式和影响类型
            if (affectedList.isEmpty()) {
                //未影响已有算式，在空闲集合中检查等号
                detectEqualSign(ratio)
                continue
            }

            //受影响的算式处理
            affectedList.forEach { (equationId, affectMode) ->
                LogUtil.d(TAG, "realProcessStrokeAdd: $equationId, $affectMode")
                if (affectMode == 1) {
                    searchEquationStroke(equationId)
                } else if (affectMode == 2) {
                    removeEquation(equationId)
                    FormulaEventManager.uploadStrokeAffectEqualSign(context)
                }
            }
        }

        // Runs once per batch, after all strokes have been placed.
        autoRequest()
    }

    private fun realProcessStrokeRemove(strokes: List<Stroke>) {
        // The set removes duplicate ids, so an equation that lost several strokes is dissolved
        // only once.
        val needRemoveEquationIdSet = LinkedHashSet<Long>()
        for (stroke in strokes) {
            idleStrokeSet.remove(stroke) //从idle中移除
            if (stroke.equationId == -1L) {
                continue
            }
            needRemoveEquationIdSet.add(stroke.equationId) //等待移除
        }
        needRemoveEquationIdSet.forEach {
            removeEquation(it)
        }
    }

    private fun realClear() {
        // Drops every queued message and posted runnable, including pending requests and any clear
        // or release queued behind this one, then cancels calls already sent.
        workHandler.removeCallbacksAndMessages(null)
        requestHelper.cancelAndRemoveCalculateCall()

        idleStrokeSet.clear()
        curEquationMap.clear()
        // The result map is cleared under its lock because other threads read it.
        synchronized(curEquationResultMap) { curEquationResultMap.clear() }

        closeWindow(true)
        frameHelper.clearErrorFrame()
    }

    private fun realRelease() {
        LogUtil.d(TAG, "realRelease")
        animHelper.release()
        realClear()
        // quitSafely lets the current message finish; the recognizer and builder are released
        // afterwards on this same thread.
        workThread.quitSafely()

        //释放其他资源
        equalSignRecognizer.release()
        resultStrokeBuilder = null
    }

    /**
     * 从算式集合中移除算式
     */
    private fun removeEquation(equationId: Long, postToDraw: Boolean = true) {
        // Returns quietly for unknown ids, so removing the same equation twice is harmless.
        val equation = curEquationMap.remove(equationId) ?: return
        LogUtil.d(TAG, "removeEquation: $equationId")

        //处理显示结果
        val oldFormulaResult = synchronized(curEquationResultMap) { curEquationResultMap.remove(equation.id) }
        oldFormulaResult?.let {
            animHelper.removeEquationResultWithAlphaAnim(it.strokes, canvasInfo.getPenSizeScaleRatioForCanvas())
        }

        //处理笔画
        val deFullStrokes = ArrayList<Stroke>()
        for (stroke in equation.strokes) {
            stroke.equationId = -1L
            stroke.isEqualSign = false
            deFullStrokes.add(stroke)
        }
        // Reversed before re-adding; when strokes keeps insertion order, the equal-sign strokes
        // added first by buildEquation end up last.
        deFullStrokes.reverse()

        // postToDraw true sends the strokes through processStrokeAdd again, so they are filtered
        // against the canvas and analysed anew; false only puts them back in the idle set.
        if (postToDraw) {
            drawHandler.post {
                processStrokeAdd(deFullStrokes)
            }
        } else {
            idleStrokeSet.addAll(deFullStrokes)
        }

        //更新框
        updateErrorFrame()
    }

    /**
     * 在算式左边搜索可能的算式线条，符合条件的加进入算式内
     */
    private fun searchEquationStroke(equationId: Long) {
        val equation = curEquationMap[equationId] ?: return

        // With the left edge set to 0, this band covers everything left of the equation's right
        // edge within its vertical span, and limits the candidate strokes.
        val equalSignBound = RectF(equation.bound) //等号区域限制
        equalSignBound.left = 0f

        //在算式附近找到在原有集合里的线条
        val nearStrokeSet = LinkedHashSet<Stroke>()
        for (stroke in idleStrokeSet) {
            if (RectF.intersects(
                    equalSignBound,
                    FormulaUtils.getStrokeBound(stroke, canvasInfo.getPenSizeScaleRatioForCanvas())
                )
            ) {
                nearStrokeSet.add(stroke)
            }
        }

        //等号流入区域
        val equalSignFlowRect = RectF(equation.bound)
        // Each round moves the search rect's left edge further by 2.5 times the equal sign width,
        // e.g. 50 for a width of 20; the top, bottom and right stay those of the bound at the
        // start.
        val intervalThreshold = equation.equalSignBound!!.width() * 2.5f //间隔阈值
        // The search stops at the first round that finds no stroke among the remaining near
        // strokes, so a gap wider than one step ends the equation on the left.
        while (true) {
            equalSignFlowRect.left -= intervalThreshold
            val foundStrokeList = FormulaUtils.searchAroundStrokes(
                equalSignFlowRect,
                nearStrokeSet,
                canvasInfo.getPenSizeScaleRatioForCanvas()
            )
            if (foundStrokeList.isEmpty()) {
                break
            } else {
                for (stroke in foundStrokeList) {
                    addStrokeToEquation(stroke, equation)
                    nearStrokeSet.remove(stroke)

                    equation.isModified = true
                }
            }
        }

        // A last pass around the grown bound checks the whole idle set, so strokes outside the
        // left band, such as above or below it, can still join.
        val finalStrokeList = FormulaUtils.searchAroundStrokes(equation.bound!!, idleStrokeSet, canvasInfo.getPenSizeScaleRatioForCanvas())
        for (stroke in finalStrokeList) {
            addStrokeToEquation(stroke, equation)

            equation.isModified = true
        }
        LogUtil.d(TAG, "searchEquationStroke: ${equation.id} -> ${equation.strokes.size}")

        // An equation with fewer than three strokes has little beyond its equal sign, and
        // autoRequest will skip it.
        if (equation.strokes.size < 3) {
            FormulaEventManager.uploadEquationStrokeNotEnough(context)
        }
    }

    /**
     * 更新计算结果笔画的显示状态
     */
    fun updateEquationResultVisibility(equationId: Long, frameState: Int, noDraw: Boolean) {
        // Does nothing when no result is stored. State 1 shows the result with the translate
        // animation, 2 shows it with a plain redraw, 3 fades it out; the visual change runs on the
        // worker thread.
        val result = curEquationResultMap[equationId] ?: return
        workHandler.post {
            when (frameState) {
                1 -> {
                    result.isClear = false
                    val equation = curEquationMap[result.id]
                    if (equation != null) {
                        detectEquationResultShowAnim(equation, 2)
                    }
                }

                2 -> {
                    result.isClear = false
                    drawHandler.post {
                        callback.redrawStrokeList(result.strokes, false)
                    }
                }

                3 -> {
                    animHelper.removeEquationResultWithAlphaAnim(result.strokes, canvasInfo.getPenSizeScaleRatioForCanvas())
                }

            }
        }

        // noDraw skips only the undo step; the visibility change above is queued either way.
        if (noDraw) {
            return
        }

        // State 3 records a delete step; otherwise a draw step whose flag is false only for state
        // 1.
        drawHandler.post {
            if (frameState == 3) {
                val updateRecord = DeleteFormulaResultStep(equationId)
                callback.addStepToUndoStepList(updateRecord, true)
            } else {
                val updateRecord = DrawFormulaResultStep(result.id, result, frameState != 1)
                callback.addStepToUndoStepList(updateRecord, true)
            }
        }
    }

    /**
     * Queued behind pending work on the worker thread, which realRelease then stops.
     */
    fun release() {
        workHandler.sendEmptyMessage(MSG_RELEASE)
    }

    /**
     * postInvalidateOnAnimation may be called from any thread and redraws on the next animation
     * frame.
     */
    override fun requestInvalidate() {
        canvasView.postInvalidateOnAnimation()
    }

    override fun requestRedraw(strokeList: List<Stroke>, force: Boolean) {
        callback.redrawStrokeList(strokeList, force)
    }

    /**
     * Writes equations to path + "_formula" and results to path + "_formulaResult".
     */
    fun save(path: String) {
        LogUtil.d(TAG, "saveEquations path = $path")

        // With no equations nothing is written, not even the results file.
        if (curEquationMap.isEmpty()) {
            return
        }

        // Each equation is prepared before Gson writes the map.
        for (e in curEquationMap.values) {
            e.prepareForSerialization()
        }

        try {
            // A write failure uploads event 3000, and the results are still saved below.
            FileWriter(path + "_formula").use { fileWriter ->
                gson.toJson(curEquationMap, fileWriter)
            }
        } catch (e: IOException) {
            VCodeUtils.uploadFormulaVCodeEvent(context, 3000)
            LogUtil.e(TAG, "Error saving equations: " + e.message)
        }

        // Result strokes are saved without the animation-cleared flag.
        for (e in curEquationResultMap.values) {
            for (s in e.strokes) {
                s.setClearByFormulaAnim(false)
            }
        }
        // The container gets a fresh id from strokeIdBuilder and a snapshot list of the current
        // results.
        val formulaResultContainer = FormulaResultContainer(strokeIdBuilder.generateStrokeId(), curEquationResultMap.values.toList())
        FormulaResultContainerUtil.saveData(path + "_formulaResult", formulaResultContainer)
    }

    fun setCurrentNoteId(noteId: String) {
        LogUtil.d(TAG, "setCurrentNoteId: $noteId")
        this.currentNoteId = noteId
        // Dropping the note's history means each error kind shows a toast once more after the note
        // is opened again.
        noteErrorHistory.remove(noteId)
    }
}
