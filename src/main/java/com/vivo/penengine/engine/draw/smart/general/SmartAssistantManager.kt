/*
 * Coordinates the smart assistant on a handwriting canvas: stroke edits, undo and redo steps, and
 * touch events come in, and the manager routes them to a formula helper, a spell-check manager, a
 * popup window manager and a beautify manager. Edited strokes collect in a set on a dedicated
 * worker thread. A delayed message then gathers the nearby visible strokes into one region and
 * sends a spell-check request. Touches that land on a spell result open a suggestion popup. A
 * chosen word is turned into new strokes, laid out next to or in place of the old ones, animated
 * in on the draw thread, and recorded as an undoable BeautifyStep.
 */
package com.vivo.penengine.engine.draw.smart.general

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import com.vivo.doodle.engine.entity.Stroke
import com.vivo.penengine.R
import com.vivo.penengine.common.manager.BeautifyManager
import com.vivo.penengine.common.manager.GlobalConfigManager
import com.vivo.penengine.common.util.LogUtil
import com.vivo.penengine.common.util.MathUtil
import com.vivo.penengine.common.util.NetworkUtil
import com.vivo.penengine.engine.draw.CanvasInfo
import com.vivo.penengine.engine.draw.DrawModule
import com.vivo.penengine.engine.draw.lasso.ILassoHelper
import com.vivo.penengine.engine.draw.smart.formula.FormulaHelper
import com.vivo.penengine.engine.draw.smart.formula.OnFormulaOperationCallback
import com.vivo.penengine.engine.draw.smart.general.callback.OnSmartAnimCallback
import com.vivo.penengine.engine.draw.smart.general.callback.OnSmartOperateCallback
import com.vivo.penengine.engine.draw.smart.general.callback.SmartOperationListener
import com.vivo.penengine.engine.draw.smart.general.helper.SmartAnimHelper
import com.vivo.penengine.engine.draw.smart.general.view.SmartFrameView
import com.vivo.penengine.engine.draw.smart.spell.SpellManager
import com.vivo.penengine.engine.draw.smart.spell.callback.OnSpellOperateCallback
import com.vivo.penengine.engine.draw.smart.spell.callback.OnWindowOperateCallback
import com.vivo.penengine.engine.draw.smart.spell.entity.SpellCheckResult
import com.vivo.penengine.engine.draw.smart.spell.helper.TypeSettingHelper
import com.vivo.penengine.engine.draw.smart.spell.manager.SmartWindowManager
import com.vivo.penengine.engine.draw.smart.spell.utils.SmartUtils
import com.vivo.penengine.engine.draw.smart.spell.utils.SpellDebugHelper
import com.vivo.penengine.engine.entity.step.BaseStep
import com.vivo.penengine.engine.entity.step.BeautifyStep
import com.vivo.penengine.engine.entity.step.DeleteFormulaResultStep
import com.vivo.penengine.engine.entity.step.DeleteStep
import com.vivo.penengine.engine.entity.step.DrawFormulaResultStep
import com.vivo.penengine.engine.entity.step.DrawStep
import com.vivo.penengine.engine.entity.step.MoveStep
import com.vivo.penengine.engine.entity.step.PointEraseStep
import com.vivo.penengine.engine.entity.step.RotateStep
import com.vivo.penengine.engine.entity.step.ScaleStep
import com.vivo.penengine.engine.util.DoodleUtil
import com.vivo.penengine.engine.util.StrokeIdBuilder
import com.vivo.penengine.toolpicker.util.VCodeUtils

import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.android.asCoroutineDispatcher
import com.vivo.penengine.engine.util.scalePoint
import com.vivo.penengine.engine.util.offset

/**
 * Implements several callback interfaces itself, so the spell manager, animation helper, popup
 * windows and formula helper all call back into this object. The collaborators are built with
 * `this` as their callback. The canvas stroke list is shared with the draw thread, so snapshots of
 * it are taken inside drawScope where freshness matters.
 */
class SmartAssistantManager(
    private val canvasView: View,
    private val canvasInfo: CanvasInfo,
    private val curStrokeList: MutableList<Stroke>,
    private val smartFrameView: SmartFrameView,
    private val drawHandler: DrawModule.DrawHandler,
    private val strokeIdBuilder: StrokeIdBuilder,
    private val lassoHelper: ILassoHelper,
    private val callback: OnSmartOperateCallback
) : ISmartAssistant, OnSpellOperateCallback, OnSmartAnimCallback, OnWindowOperateCallback, OnFormulaOperationCallback {

    /**
     * Constants shared by the worker-thread debounce and the tap detection.
     */
    companion object {
        private const val TAG = "SmartAssistantManager"
        /**
         * The only message `what` value handled by workHandler. Posting and removing it implements
         * the debounce.
         */
        private const val MSG_TRIGGER_SMART_CHECK = 1001
        /**
         * Maximum distance, in the same coordinates as the touch events, between down and move for
         * a touch to still count as a tap on a result. For example, down at (100,100) and a move
         * to (120,125) gives about 32.0, so the tap is dropped.
         */
        private const val CLICK_THRESHOLD = 30f // 点击判定阈值
        /**
         * Delay after the last stroke step before a spell check runs. Every new step removes the
         * pending message and posts it again, so the check fires only once edits pause for this
         * long.
         */
        private const val TRIGGER_TIME_THRESHOLD = 1000L // 触发时间间隔，单位毫秒
    }

    /** 上下文 */
    private val context: Context = canvasView.context

    /** 智能结果动画辅助类 */
    private val smartAnimHelper: SmartAnimHelper by lazy { SmartAnimHelper(context, this) }

    /** 拼写检查管理类 */
    private val spellManager: SpellManager by lazy { SpellManager(context, canvasInfo, this) }

    /** 浮窗管理类 */
    private val smartWindowManager: SmartWindowManager by lazy { SmartWindowManager(canvasView, this) }

    /** 公式管理类 */
    private val formulaHelper: FormulaHelper by lazy {
        // Created lazily on first use. Kotlin's default lazy is synchronized, which matters
        // because this helper is reached from both the caller thread and workHandler posts.
        FormulaHelper(
            smartFrameView,
            canvasView,
            canvasInfo,
            drawHandler,
            lassoHelper,
            curStrokeList,
            strokeIdBuilder,
            this
        )
    }

    /** 美化效果管理类 */
    private val beautifyManager: BeautifyManager by lazy { BeautifyManager(context) }

    /** 工作线程 */
    private val workThread: HandlerThread by lazy { HandlerThread("SmartAssistant") }

    /** 智能操作回调 */
    private var smartOperationListener: SmartOperationListener? = null

    /**
     * Read once in init. Later config changes to this flag are not seen, although
     * generateSpellCheckType still reads the other flags on every request.
     */
    private val supportSpellCheck: Boolean

    /** 按下事件的坐标 */
    private var downPoint: PointF? = null

    /** 拼写检查会影响到的笔迹集合，用Set存防止重复 */
    private val affectStrokeSet: MutableSet<Stroke> = mutableSetOf()

    /**
     * Runs on workThread. All reads and writes of affectStrokeSet happen on this thread, through
     * posts, the trigger message, or workScope, which uses this handler as its dispatcher.
     */
    private val workHandler: Handler

    /** 绘制线程所属协程作用域 */
    private val drawScope: CoroutineScope = CoroutineScope(drawHandler.asCoroutineDispatcher() + SupervisorJob())

    /** 工作任务所属协程结构 */
    private val workScope: CoroutineScope

    /**
     * The order matters. The thread must be started before its looper is read for workHandler, and
     * workHandler must exist before workScope can wrap it as a dispatcher.
     */
    init {
        supportSpellCheck = GlobalConfigManager.getInstance().isSupportSmartSpellCheck(context)
        workThread.start()
        workHandler = object : Handler(workThread.looper) {
            override fun handleMessage(msg: Message) {
                realHandleMessage(msg)
            }
        }
        // SupervisorJob keeps one failing check coroutine from cancelling the rest of the scope.
        workScope = CoroutineScope(workHandler.asCoroutineDispatcher() + SupervisorJob())

        // Fetches the beautify character list early, so checkIfWordSupportBeautify is less likely
        // to find it empty. An empty list there is treated as "support everything".
        if (supportSpellCheck) {
            // 提前加载支持的字符列表
            beautifyManager.getSupportCharList()
        }
    }

    /**
     * Called on workThread for each message. Only MSG_TRIGGER_SMART_CHECK is acted on, and other
     * `what` values are ignored.
     */
    private fun realHandleMessage(msg: Message) {
        when (msg.what) {
            MSG_TRIGGER_SMART_CHECK -> {
                realTriggerSmartCheck()
            }
        }
    }

    /**
     * 真正触发智能检查
     */
    private fun realTriggerSmartCheck() {
        // Runs on workThread when the debounce message fires. With no affected strokes, or with no
        // account openid or token, it returns without a request, and the set is left untouched in
        // those cases.
        LogUtil.d(TAG, "realTriggerSmartCheck: ${affectStrokeSet.size}")
        if (affectStrokeSet.isEmpty()) return

        val globalConfigManager = GlobalConfigManager.getInstance()
        val openid = globalConfigManager.accountOpenid
        val vivotoken = globalConfigManager.accountVivotoken
        if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(vivotoken)) {
            LogUtil.e(TAG, "request failed. openid or tokenid is empty")
            return
        }

        // The affected set is copied and cleared at the start of the coroutine. Strokes queued
        // after this point are kept for the next trigger.
        workScope.launch {
            val requestTime = System.currentTimeMillis()
            val targetStrokeList = mutableListOf<Stroke>()
            targetStrokeList.addAll(affectStrokeSet)
            affectStrokeSet.clear()

            val penSizeScaleRatioForCanvas = canvasInfo.penSizeScaleRatioForCanvas
            // Bound of only the changed strokes. It seeds the first, narrow search.
            val bound = DoodleUtil.getBoundOfStrokeList(targetStrokeList, penSizeScaleRatioForCanvas, false)

            // 当前所有笔迹列表的拷贝
            val allVisibleStrokeList = withContext(drawScope.coroutineContext) { curStrokeList.toList() }.filter { !it.isClearByDelete && !it.isClearByPointErase && SmartUtils.isValidStroke(it) }.toMutableList()
            // The snapshot above is taken on the draw thread and then filtered to strokes that are
            // neither deleted nor point-erased and that pass isValidStroke. With nothing visible
            // left, no request is made.
            if (allVisibleStrokeList.isEmpty()) return@launch

            // 先获取一个第一轮的笔迹搜索结果集
            var searchStep = SmartUtils.estimateSearchStep(targetStrokeList, penSizeScaleRatioForCanvas)
            // First pass: a search config is generated around the changed strokes with the
            // arguments 3 and the estimated step. Matches are merged into targetStrokeList so the
            // next bound covers them.
            var searchConfigList = SmartUtils.generateSearchConfig(bound, 3, searchStep)
            val afterSearchStrokeList: MutableList<Stroke> = SmartUtils.searchAroundStroke(
                allVisibleStrokeList,
                bound,
                searchConfigList,
                penSizeScaleRatioForCanvas
            ).toMutableList()
            targetStrokeList.addAll(afterSearchStrokeList)

            // 再搜索几个较大的区域，作为目标区域，用于判断哪些笔画要加入(已经不相交)
            // 要重新获取下bound，先合并影响的笔画与搜索到的笔画，重新估算一下搜索间隔
            bound.set(DoodleUtil.getBoundOfStrokeList(targetStrokeList, penSizeScaleRatioForCanvas, false))
            // largeSearchList collects every stroke found from here on, and each pass removes its
            // matches from allVisibleStrokeList. A stroke is therefore picked up by at most one
            // pass.
            val largeSearchList: MutableList<Stroke> = mutableListOf()
            largeSearchList.addAll(afterSearchStrokeList)
            allVisibleStrokeList.removeAll(afterSearchStrokeList)
            searchStep = SmartUtils.estimateSearchStep(targetStrokeList, penSizeScaleRatioForCanvas)
            // Second pass around the widened bound, with the arguments 12 and 1. Its matches also
            // grow targetStrokeList, so the third pass uses an even larger bound.
            searchConfigList = SmartUtils.generateSearchConfig(bound, 12, searchStep, 1)
            SmartUtils.searchAroundStroke(allVisibleStrokeList, bound, searchConfigList, penSizeScaleRatioForCanvas).apply {
                targetStrokeList.addAll(this)
                largeSearchList.addAll(this)
                allVisibleStrokeList.removeAll(this)
            }

            // 再近距离搜索一个更大的范围，判断是否要算为被一个区域内
            // 要重新获取下bound，先合并影响的笔画与搜索到的笔画，重新估算一下搜索间隔
            bound.set(DoodleUtil.getBoundOfStrokeList(targetStrokeList, penSizeScaleRatioForCanvas, false))
            // Third pass, back to the argument 3, around the latest bound. Its matches go only
            // into largeSearchList and not into targetStrokeList, since no later bound is computed
            // from targetStrokeList.
            searchStep = SmartUtils.estimateSearchStep(targetStrokeList, penSizeScaleRatioForCanvas)
            searchConfigList = SmartUtils.generateSearchConfig(bound, 3, searchStep)
            SmartUtils.searchAroundStroke(allVisibleStrokeList, bound, searchConfigList, penSizeScaleRatioForCanvas).apply {
                largeSearchList.addAll(this)
                allVisibleStrokeList.removeAll(this)
            }

            // 计算最后的搜索范围，再遍历一次所有非搜索相关的笔画，如果满足要求的加入到最后的列表用于请求
            val mustCheckStrokeList: MutableList<Stroke> = largeSearchList.toMutableList()
            // 总结果列表深度拷贝一份
            val queryingStrokeList = mustCheckStrokeList.toMutableList()
            // 如果扩大搜索框后，变成多轮循环，size每次都有变化，直到最后结果不变，退出循环
            while (true) {
                // 与最新范围有交集的笔画
                val requestStrokeList = mutableListOf<Stroke>()
                // Flood fill by bounding-box intersection. Each round tests the remaining strokes
                // only against the strokes added in the previous round (queryingStrokeList), and
                // each round removes what it adds. The loop therefore ends once a round adds
                // nothing. Example: A touches B and B touches C. Round 1 queries with A and adds
                // B, round 2 queries with B and adds C, and round 3 adds nothing.
                allVisibleStrokeList.forEach { stroke ->
                    val theStrokeBound = SmartUtils.getStrokeBound(stroke, penSizeScaleRatioForCanvas)
                    for (stroke2 in queryingStrokeList) {
                        val compareBound = SmartUtils.getStrokeBound(stroke2, penSizeScaleRatioForCanvas)
                        if (RectF.intersects(theStrokeBound, compareBound)) {
                            requestStrokeList.add(stroke)
                            break
                        }
                    }
                }
                // Once the fill is stable, a final sweep adds any remaining stroke that intersects
                // the union bound of everything gathered. This catches strokes that sit inside the
                // region without touching a single member.
                if (requestStrokeList.isEmpty()) {
                    // 计算最后搜索框
                    val compareRect = RectF()
                    mustCheckStrokeList.forEach {
                        compareRect.union(SmartUtils.getStrokeBound(it, penSizeScaleRatioForCanvas))
                    }
                    allVisibleStrokeList.forEach {
                        if (RectF.intersects(SmartUtils.getStrokeBound(it, penSizeScaleRatioForCanvas), compareRect)) {
                            mustCheckStrokeList.add(it)
                        }
                    }
                    // 剔除掉计算中的公式笔画，不需要检查
                    mustCheckStrokeList.removeIf { it.equationId != -1L }
                    // Strokes with an equationId other than -1 were removed just above. If nothing
                    // is left, no request is sent. The request carries the time captured when the
                    // coroutine started, plus a timestamp string that is reused to name the debug
                    // image.
                    if (mustCheckStrokeList.isNotEmpty()) {
                        val debugRequestIdTime = System.currentTimeMillis().toString()
                        // 请求拼写检查
                        spellManager.requestCheckSpell(
                            mustCheckStrokeList,
                            generateSpellCheckType(),
                            requestTime,
                            openid!!,
                            vivotoken!!,
                            debugRequestIdTime
                        )
                        // 这里需要保存一张debug用的图片，标注拼写搜索范围
                        if (SpellDebugHelper.DEBUG) {
                            // Debug-only branch. It runs in its own IO scope, outside workScope,
                            // so release does not cancel it. It outlines the bound of the
                            // requested strokes in green on a screenshot.
                            CoroutineScope(Dispatchers.IO).launch {
                                LogUtil.d(TAG, "Debug save request img")
                                val screenshot = callback.screenshot(RectF(0f, 0f, 3096f, 2064f))
                                // 获取mustCheckStrokeList的最小区域
                                val minRect = DoodleUtil.getBoundOfStrokeList(
                                    mustCheckStrokeList,
                                    penSizeScaleRatioForCanvas,
                                    true
                                )
                                val rectColorMap: Map<RectF, Int> = mapOf(
                                    minRect to Color.GREEN
                                )
                                SpellDebugHelper.saveDebugImage(
                                    context,
                                    screenshot,
                                    rectColorMap,
                                    debugRequestIdTime
                                )
                            }
                        }
                    }
                    // Breaking here is the loop's only exit, after the request, or after finding
                    // nothing to check.
                    break
                }

                // 把这些笔画从原来列表中移除，加入到新列表中，进行下一轮遍历
                mustCheckStrokeList.addAll(requestStrokeList)
                // The newly found strokes become both part of the result and the query set for the
                // next round.
                allVisibleStrokeList.removeAll(requestStrokeList)
                queryingStrokeList.clear()
                queryingStrokeList.addAll(requestStrokeList)
            }
        }
    }

    /**
     * Clears the spell and formula state.
     */
    override fun clear() {
        spellManager.clear()
        formulaHelper.clear()
    }

    /**
     * Forwards with the third argument false. requestRedraw uses the callback overload that takes
     * only the stroke list.
     */
    override fun redrawStrokeList(strokeList: List<Stroke>, saveAndUpload: Boolean) {
        callback.redrawStrokeList(strokeList, saveAndUpload, false)
    }

    /**
     * 指定时间后执行触发检测逻辑
     * 先判断是否联网，联网后使用msg延迟发送
     */
    private fun triggerSmartAssistant() {
        // 先检查网络是否连接，没连接上就不触发智能分析相关了
        if (NetworkUtil.isNetworkConnected(context).not()) return
        // Nothing is posted when offline. The strokes already queued stay in affectStrokeSet until
        // a later trigger finds the network up.
        workHandler.sendEmptyMessageDelayed(MSG_TRIGGER_SMART_CHECK, TRIGGER_TIME_THRESHOLD)
    }

    /**
     * 取消触发智能分析模块
     */
    private fun cancelTriggerSmartAssistant() {
        // Removing the pending message is what restarts the debounce window. It is called at the
        // start of processStep and on every touch-down.
        workHandler.removeMessages(MSG_TRIGGER_SMART_CHECK)
    }

    /**
     * 生成拼写检查的类型
     * 需要检查配置项，根据配置决定是否生成拼写检查的指定类型
     */
    private fun generateSpellCheckType(): List<Int> {
        // The result depends on the flags at request time. It is empty unless spell check was
        // supported at construction and the global switch is on. Example: Chinese correct off,
        // Chinese suggest on and English assistant on gives [2, 3].
        val typeList = mutableListOf<Int>()
        val globalConfigManager = GlobalConfigManager.getInstance()
        if (supportSpellCheck && globalConfigManager.isGlobalEnable) {
            if (globalConfigManager.isChineseCorrectEnable) {
                typeList.add(1)
            }
            if (globalConfigManager.isChineseSuggestEnable) {
                typeList.add(2)
            }
            if (globalConfigManager.isEnglishAssistantEnable) {
                typeList.add(3)
            }
        }
        return typeList
    }

    /**
     * 解析撤销的步骤
     */
    override fun processUndoStep(step: BaseStep) {
        // Undo reverses the effect of the step: drawn strokes are removed, deleted strokes are
        // added back, and beautified strokes are swapped back for the originals still found by id
        // in the canvas list.
        when (step) {
            is DrawStep -> processStrokeRemove(step.strokeList)
            is DeleteStep -> processStrokeAdd(getStrokeListById(step.strokeIdList))
            is MoveStep, is RotateStep, is ScaleStep -> {
                // Transforms are symmetric (remove and re-add the same ids), so undo reuses
                // processStep. That method posts the trigger itself, and the return keeps a second
                // trigger from being posted here.
                processStep(step)
                return
            }
            is PointEraseStep -> {
                // The undo direction swaps the pair. The second list is removed and the first is
                // re-added, the reverse of processStep.
                val data = SmartUtils.getRealChangedStrokeListWhenPointerErase(step)
                if (data != null) {
                    processStrokeRemove(data.second)
                    processStrokeAdd(data.first)
                }
            }

            is BeautifyStep -> {
                // For a Chinese-suggestion beautify the stored originStrokeIdList is empty, so
                // undo only removes the inserted strokes.
                processStrokeRemove(step.beautifyStrokeList)
                processStrokeAdd(getStrokeListById(step.originStrokeIdList))
            }

            is DrawFormulaResultStep -> {
                // Formula result steps only change visibility. Undo passes state 3 for a drawn
                // result and 2 for a deleted result, and processRedoStep passes the opposite
                // values.
                updateEquationResultVisibility(step.id, 3, tryFocus = true)
            }

            is DeleteFormulaResultStep -> {
                updateEquationResultVisibility(step.id, 2, tryFocus = true)
            }
        }
        triggerSmartAssistant()
    }

    /**
     * 解析笔迹
     */
    override fun processStep(step: BaseStep) {
        // Any pending check is dropped first, so a burst of steps yields one check, 1000 ms after
        // the last step.
        cancelTriggerSmartAssistant()

        // Step types not listed fall through with no stroke change, but they still restart the
        // debounce at the end.
        when (step) {
            is DrawStep -> {
                processStrokeAdd(step.strokeList)
            }

            is DeleteStep -> {
                // A cancelled delete or point-erase returns early. The pending check that was
                // cancelled above is not re-posted in that case.
                if (step.isCancel) return
                processStrokeRemove(getStrokeListById(step.strokeIdList))
            }

            is MoveStep, is RotateStep, is ScaleStep -> {
                // The moved strokes are reported as both removed and added. The spell manager can
                // then drop results at the old place and mark the new area, and the same strokes
                // join the affected set.
                val strokeList = getStrokeListById(step.affectStrokeIdList)
                processStrokeRemove(strokeList)
                processStrokeAdd(strokeList)
            }

            is PointEraseStep -> {
                if (step.isCancel) return
                // The second list is added with needTriggerSmartCheck false. Its strokes still
                // join affectStrokeSet, and only the spell manager's add-effect call is skipped.
                val data = SmartUtils.getRealChangedStrokeListWhenPointerErase(step)
                if (data != null) {
                    processStrokeRemove(data.first)
                    processStrokeAdd(data.second, false)
                }
            }

            is BeautifyStep -> {
                // The originals are looked up by id before the new strokes are added.
                processStrokeRemove(getStrokeListById(step.originStrokeIdList))
                processStrokeAdd(step.beautifyStrokeList)
            }
        }

        triggerSmartAssistant()
    }

    /**
     * 根据id获取笔迹列表
     */
    private fun getStrokeListById(idList: List<Long>?): List<Stroke> {
        // A null or empty id list gives an empty list. Otherwise the result keeps the order of
        // curStrokeList, and any id no longer present there is silently skipped.
        if (idList.isNullOrEmpty().not()) {
            return curStrokeList.filter {
                idList!!.contains(it.id)
            }
        }
        return emptyList()
    }

    override fun processRedoStep(step: BaseStep) {
        // Only formula result steps need redo-specific visibility states. Every other step is
        // redone exactly as it was first applied.
        when (step) {
            is DrawFormulaResultStep -> {
                updateEquationResultVisibility(step.id, 2, tryFocus = true)
            }

            is DeleteFormulaResultStep -> {
                updateEquationResultVisibility(step.id, 3, tryFocus = true)
            }

            else -> {
                processStep(step)
            }
        }
    }

    /**
     * 处理新增的笔迹，用于触发检测
     */
    private fun processStrokeAdd(strokeList: List<Stroke>?, needTriggerSmartCheck: Boolean = true) {
        // Null or all-invalid input is ignored. The bound is computed on the calling thread before
        // posting, while the spell-manager effect and the set update are queued on workThread.
        strokeList ?: return
        val validStrokeList = strokeList.filter { SmartUtils.isValidStroke(it) }
        if (validStrokeList.isEmpty()) return

        val strokeBound = DoodleUtil.getBoundOfStrokeList(
            validStrokeList,
            canvasInfo.penSizeScaleRatioForCanvas,
            true
        )

        // The formula helper is told at once on the caller's thread. The spell side learns of the
        // change later, on workThread.
        formulaHelper.processStrokeAdd(validStrokeList)
        workHandler.post {
            if (needTriggerSmartCheck) {
                spellManager.processStrokeAddEffect(strokeBound)
            }
            affectStrokeSet.addAll(validStrokeList)
        }
    }

    /**
     * 处理移除的笔迹，用于触发检测
     */
    private fun processStrokeRemove(strokeList: List<Stroke>?) {
        // Mirrors processStrokeAdd, but with no bound and no opt-out flag. Removed strokes also
        // join affectStrokeSet, so the region around them gets re-checked.
        strokeList ?: return
        val validStrokeList = strokeList.filter { SmartUtils.isValidStroke(it) }
        if (validStrokeList.isEmpty()) return

        formulaHelper.processStrokeRemove(validStrokeList)
        workHandler.post {
            spellManager.processStrokeRemoveEffect(validStrokeList)
            affectStrokeSet.addAll(validStrokeList)
        }
    }

    /**
     * The formula layer is drawn first, so the animation helper's output is drawn on top of it.
     */
    override fun drawBitmap(canvas: Canvas) {
        formulaHelper.drawBitmap(canvas)
        smartAnimHelper.drawBitmap(canvas)
    }

    override fun drawBitmapForBackground(canvas: Canvas) {
        formulaHelper.drawBitmapForBackground(canvas)
    }

    /**
     * A down counts as a tap target only if it lands on an equation area (checked first) or on a
     * spell result. downPoint is set only then and cleared otherwise. This gates the move and up
     * handlers.
     */
    override fun processDownEvent(x: Float, y: Float): Boolean {
        formulaHelper.processDownEvent()
        cancelTriggerSmartAssistant()
        if (formulaHelper.checkIfDownEquationArea(x, y)) {
            downPoint = PointF(x, y)
            return true
        }
        if (spellManager.checkIfDownResult(x, y)) {
            downPoint = PointF(x, y)
            return true
        }

        downPoint = null
        return false
    }

    override fun processMoveEvent(x: Float, y: Float): Boolean {
        // The return value tells the caller whether this gesture is still being consumed as a tap.
        if (downPoint == null) return false
        val dis = MathUtil.getDistanceBetweenPoints(
            downPoint!!,
            PointF(x, y)
        )
        // Once the finger moves past the threshold, the gesture is released back to the caller,
        // and later moves and the up event are ignored.
        if (dis > CLICK_THRESHOLD) {
            LogUtil.d(TAG, "processMoveEvent: move out limit")
            downPoint = null
                formulaHelper.processMoveOutLimit()
            return false
        }
        return true
    }

    override fun processUpOrCancelEvent(x: Float, y: Float, isCancel: Boolean) {
        // The up event is ignored unless the down hit a target and no move left the threshold. The
        // formula helper gets first claim.
        downPoint ?: return
        if (formulaHelper.processUpOrCancelEvent(x, isCancel)) {
            return
        }
        // A null click result ends handling with no popup and no event upload. The picked word is
        // applied on workThread.
        val clickResult = spellManager.getClickResult(isCancel) ?: return
        val candidateWordList = clickResult.activeCandidateWordList
        val originStrokeRect = clickResult.activeOriginStrokeBound
        smartWindowManager.showSuggestWordPopup(
            x, y, originStrokeRect, callback.getContentViewVisibleRect(), candidateWordList
        ) { word ->
            workHandler.post {
                applySpellCheckResult(clickResult, word)
            }
        }
        // 上传拼写点击数据
        VCodeUtils.simpleUploadVCodeEvent(
            "type",
            clickResult.activeType.toString(),
            "S664|10035",
            System.currentTimeMillis(),
            context
        )
    }

    override fun requestInvalidate() {
        canvasView.postInvalidateOnAnimation()
    }

    override fun requestRedraw(strokeList: List<Stroke>) {
        callback.redrawStrokeList(strokeList)
    }

    override fun scaleResponsiveArea(ratio: Float) {
        spellManager.updateSpellCheckResultResponsiveArea(ratio)
    }

    /**
     * Forwards to the listener if one is set, and does nothing after release has cleared it.
     */
    override fun onFirstCloseLoopSpellCheckResult() {
        smartOperationListener?.onFirstCloseLoopSpellCheckResult()
    }

    /**
     * Results of type 2 or 32 are drawn as hint lines and all others as error lines. Both lists
     * are rebuilt from the full result list on each update. The exposure event is sent once per
     * result, because the exposed flag is set before the upload.
     */
    override fun onSpellCheckResultUpdate(resultList: List<SpellCheckResult>) {
        val hintList = mutableListOf<Pair<PointF, PointF>>()
        val spellWordErrorList = mutableListOf<Pair<PointF, PointF>>()
        resultList.forEach {
            val activeResult = it.activeResult
            if (activeResult.type == 2 || activeResult.type == 32) {
                hintList.add(it.activeHintLine)
            } else {
                spellWordErrorList.add(it.activeHintLine)
            }
            if (activeResult.isExposed().not()) {
                activeResult.setExposed()
                // 上传拼写曝光数据
                VCodeUtils.simpleUploadVCodeEvent(
                    "type",
                    activeResult.type.toString(),
                    "S664|10034",
                    System.currentTimeMillis(),
                    context
                )
            }
        }
        smartFrameView.updateSpellHint(hintList)
        smartFrameView.updateSpellError(spellWordErrorList)
    }

    /**
     * Loads formula data from the path.
     */
    override fun load(path: String) {
        formulaHelper.load(path)
    }

    /**
     * The stroke list snapshot is taken on workThread, after any work already queued there.
     */
    override fun loadSpellCheckResult(path: String) {
        workHandler.post {
            spellManager.load(path, curStrokeList.toList())
        }
    }

    /**
     * The spell save is queued behind earlier work on workThread, while the formula save runs now
     * on the caller's thread, so the two may finish in either order.
     */
    override fun save(path: String) {
        workHandler.post {
            spellManager.save(path)
        }
        formulaHelper.save(path)
    }

    /**
     * Popups are dismissed and the spell response areas are reset immediately. The formula
     * helper's resize is queued on workThread.
     */
    override fun setCanvasSize(newWidth: Int, newHeight: Int) {
        LogUtil.d(TAG, "setCanvasSize: $newWidth, $newHeight")
        smartWindowManager.dismiss()
        spellManager.setSpellCheckResultResponsiveArea()
        workHandler.post {
            formulaHelper.realSetCanvasSize()
        }
    }

    override fun setCurrentNoteId(noteId: String) {
        formulaHelper.setCurrentNoteId(noteId)
    }

    /**
     * The same listener is handed to the beautify manager, so clearing it here with null clears
     * both.
     */
    override fun setSmartOperationListener(smartOperationListener: SmartOperationListener?) {
        this.smartOperationListener = smartOperationListener
        beautifyManager.setCallback(smartOperationListener)
    }

    /**
     * Dismisses only the suggestion popup.
     */
    override fun dismissSuggestWordPopup() {
        smartWindowManager.dismissSuggestWordPopup()
    }

    /**
     * 忽略当前拼写检查结果
     */
    override fun onSuggestWordIgnore() {
        // Ignoring a result mutates spell state, so it is queued on workThread like the other
        // spell changes.
        workHandler.post {
            spellManager.ignoreSpellCheckResult()
        }
    }

    override fun onSuggestWordPopupDismissWithoutOperate() {
        workHandler.post {
            spellManager.dismissPopupWithoutOperate()
        }
    }

    /**
     * Only types 1, 2 and 3 have tip text. Any other type maps to an empty string, and no tip is
     * shown.
     */
    override fun onTipsNeedShow(type: Int, resultArea: RectF) {
        val text = when(type) {
            1 -> context.getString(R.string.smart_assistant_correct)
            2 -> context.getString(R.string.smart_assistant_suggest)
            3 -> context.getString(R.string.smart_assistant_english_suggest)
            else -> ""
        }
        if (text.isEmpty()) return
        smartWindowManager.showTips(text, resultArea, callback.getContentViewVisibleRect())
    }

    /**
     * Tip dismissal clears the formula hint on the frame view.
     */
    override fun onTipsDismiss() {
        smartFrameView.clearFormulaHint()
    }

    /**
     * Listeners and animations go first. The scopes are cancelled next, so no coroutine dispatches
     * onto the handler. Then pending posts and the debounce message are removed, and the thread
     * exits once its current message finishes.
     */
    override fun release() {
        LogUtil.d(TAG, "release")
        smartOperationListener = null
        smartAnimHelper.release()
        workScope.cancel()
        drawScope.cancel()
        workHandler.removeCallbacksAndMessages(null)
        workThread.quitSafely()
    }

    /**
     * Both visible-rect methods go to the callback, through its property and its getter.
     */
    override fun getContentViewVisibleRect(): Rect {
        return callback.contentViewVisibleRect
    }

    /**
     * Forwards the step and the redo-clearing flag to the callback.
     */
    override fun addStepToUndoStepList(step: BaseStep, needClearRedoStack: Boolean) {
        callback.addStepToUndoStepList(step, needClearRedoStack)
    }

    /**
     * Configuration changes close any popup before the formula helper adjusts.
     */
    override fun onConfigureChanged() {
        smartWindowManager.dismiss()
        formulaHelper.onConfigureChanged()
    }

    /**
     * The equation lookups all delegate to the formula helper.
     */
    override fun getEquationStrokeList(resultId: Long): List<Stroke> {
        return formulaHelper.getEquationStrokeList(resultId)
    }

    override fun getAllEquationResultStrokeList(): List<Stroke> {
        return formulaHelper.getAllEquationResultStrokeList()
    }

    override fun getEquationIdByResultStroke(stroke: Long): Long {
        return formulaHelper.getEquationIdByResultStroke(stroke)
    }

    /**
     * The id set is built on the draw thread from the live canvas list. The result is true when at
     * least one requested id is missing, and false for an empty input list.
     */
    override suspend fun checkIfAnyStrokeRemove(strokeIdList: List<Long>): Boolean {
        return withContext(drawScope.coroutineContext) {
            val curStrokeIdSet = curStrokeList.map { it.id }.toSet()
            strokeIdList.any { strokeId ->
                !curStrokeIdSet.contains(strokeId)
            }
        }
    }

    /**
     * Forwards the note action to the formula helper.
     */
    override fun notifyNoteAction(action: Int) {
        formulaHelper.notifyNoteAction(action)
    }

    /**
     * An empty support list, meaning not loaded yet, accepts every word. Otherwise spaces are
     * removed and each remaining character must be in the list. For example, "ab c" checks a, b
     * and c, and an empty word returns true.
     */
    override fun checkIfWordSupportBeautify(word: String): Boolean {
        val supportCharList = beautifyManager.getSupportCharList()
        if (supportCharList.isEmpty()) {
            LogUtil.d(TAG, "checkIfSupport: support list not prepare")
            return true // 默认支持
        }

        val trimWord = word.replace(" ", "")
        // 全量比对已存在list中
        for (char in trimWord) {
            if (supportCharList.contains(char).not()) {
                LogUtil.d(TAG, "checkIfSupport: not support char -> $char")
                return false
            }
        }
        return true
    }

    /**
     * Font download and update checks are delegated to the beautify manager.
     */
    override fun downloadBeautifyFont(isChinese: Boolean) {
        beautifyManager.showDownloadDialog(isChinese)
    }

    override fun checkIfNeedUpdateBeautifyFont() {
        beautifyManager.checkIfNeedUpdateBeautifyFont()
    }

    /**
     * Used by undo and redo with explicit states, and callable from outside with any state.
     */
    override fun updateEquationResultVisibility(resultId: Long, state: Int, tryFocus: Boolean) {
        formulaHelper.updateEquationResultVisibility(resultId, state, tryFocus)
    }

    /**
     * Called on workThread after a word is picked. With no original strokes, nothing changes.
     */
    private fun applySpellCheckResult(spellCheckResult: SpellCheckResult, targetWord: String) {
        val originStrokeList: List<Stroke> = spellCheckResult.activeOriginStroke.flatten()
        if (originStrokeList.isEmpty()) {
            LogUtil.d(TAG, "applySpellCheckResult: origin stroke is empty")
            return
        }

        // 选过词后，将选好的候选拼写词通过美化模块，生成新的笔迹
        val textArray = targetWord.split(" ").filter { it.isNotBlank() }
        // Spaces split the word into units for spacing, and the joined text is what gets
        // beautified. For example, "hel lo" becomes the units [hel, lo] and the text "hello".
        val text = textArray.joinToString("")

        beautifyManager.beautifyWord(
            originStrokeList,
            text,
            strokeIdBuilder
        ) { result ->
            if (result.errorCode != 0) {
                LogUtil.d(TAG, "applySpellCheckResult: beautify failed -> ${result.errorCode}")
                return@beautifyWord
            }
            val resultStrokeList = result.strokeList
            if (resultStrokeList.isNullOrEmpty()) {
                LogUtil.d(TAG, "applySpellCheckResult: beautify stroke empty")
                return@beautifyWord
            }

            // Only ASCII letters count here, and the flag changes how word gaps and alignment are
            // computed.
            val containsEnglish = targetWord.any { c -> c in 'a'..'z' || c in 'A'..'Z' }

            val penSizeScale = canvasInfo.penSizeScaleRatioForCanvas
            // 获取当前可见画布范围
            val visibleRect = callback.getContentViewVisibleRect()
            // 现在要判断，新生成的结果是否会超出画布与现有笔画重合，需要以此为依据，判断是否要调整位置后续其它笔画位置
            val visibleStrokeList = curStrokeList.toList()
                .filter { !it.isClearByDelete && !it.isClearByPointErase }
            // 现在画布内处理干净的旧笔迹集合
            val handledStrokeList = visibleStrokeList - originStrokeList
            // 把新笔迹按字拆分，原始笔迹也是分好的，方面后续换到新的行
            val newSplitStrokeList = TypeSettingHelper.splitStrokeByWord(resultStrokeList)
             // 先将新笔迹避免相交进行排列
            TypeSettingHelper.arrangeStrokeByWord(newSplitStrokeList, penSizeScale)
            // The bound of each original character group is kept for the height statistics. Their
            // union, originBound, anchors the placement of the new strokes.
            val originBound = RectF()
            val originCharRectList = spellCheckResult.activeOriginStroke.map {
                val rect = DoodleUtil.getBoundOfStrokeList(it, penSizeScale, true)
                originBound.union(rect)
                rect
            }
            val resultBound = DoodleUtil.getBoundOfStrokeList(resultStrokeList, penSizeScale, true)
            // Active type 2 takes the insert-after-original path. Every other type replaces the
            // original strokes in place.
            val suggestChinese = spellCheckResult.activeType == 2
            var pushOtherStrokeDown = false
            when (suggestChinese) {
                // 非提示修改的，要判断生成位置
                false -> {
                    TypeSettingHelper.setGapByWord(newSplitStrokeList, textArray, containsEnglish, penSizeScale)
                    // The new strokes are fitted around the originals' bound, avoiding every other
                    // visible stroke, since handledStrokeList excludes the originals.
                    TypeSettingHelper.fitStrokeWithAlignment(
                        originBound,
                        spellCheckResult.activeOriginStroke,
                        newSplitStrokeList,
                        handledStrokeList,
                        containsEnglish,
                        visibleRect,
                        penSizeScale
                    )
                    // 同步更新后续结果中被替换的原始笔画
                    spellCheckResult.followResultList.firstOrNull {
                        // Only the first follow-up result of type 2 is rewritten. Its word groups
                        // lose the replaced strokes, and the new strokes are inserted as a group
                        // where the first loss happens. Example: with groups [[a,b],[c],[d]] and
                        // replaced strokes {b,c}, the result is [[new],[a],[d]], since an emptied
                        // group is dropped.
                        it.type == 2
                    }?.let {
                        val originStrokeSet = originStrokeList.toSet()
                        val adjustStrokeIdList = mutableListOf<MutableList<Stroke>>()
                        var hasFoundOneAdded = false
                        for (i in it.originStroke.indices) {
                            // 过滤掉被替换的原始笔画，首次命中时放入新笔迹
                            val wordStrokeList = it.originStroke[i].toMutableList()
                            // removeAll returns true only if the group actually lost strokes. The
                            // hasFoundOneAdded flag makes sure the new strokes are inserted just
                            // once.
                            if (wordStrokeList.removeAll(originStrokeSet) && !hasFoundOneAdded) {
                                hasFoundOneAdded = true
                                adjustStrokeIdList.add(resultStrokeList.toMutableList())
                            }
                            // 当前需要调整的笔画
                            if (wordStrokeList.isNotEmpty()) {
                                adjustStrokeIdList.add(wordStrokeList)
                            }
                        }
                        it.updateOriginStroke(adjustStrokeIdList)
                        // The rewritten groups change the result's hit areas, so the response
                        // areas are recomputed.
                        spellManager.setSpellCheckResultResponsiveArea()
                    }
                }

                // 提示修改中文，生成到旧笔迹后面就可以
                true -> {
                    // Integer average of the character heights. Characters at or below half of it
                    // are then dropped, so small marks do not pull it down. Example: heights 40,
                    // 42 and 10 give 92/3 = 30. The cut is 15, so the new average is (40+42)/2 =
                    // 41. The list is never empty, since the original strokes were checked above.
                    val heightList = originCharRectList.map {
                        it.height().toInt()
                    }
                    // 计算平均的字高度
                    var avgCharHeight = heightList.sum() / heightList.size
                    val floatAvgCharHeight = avgCharHeight * 0.5f
                    val realCharHeightList = mutableListOf<Int>()
                    originCharRectList.forEach {
                        if (it.height() > floatAvgCharHeight) {
                            realCharHeightList.add(it.height().toInt())
                        }
                    }
                    // 算一下平均高度，避免因为有的标点笔画控制
                    if (realCharHeightList.isNotEmpty()) {
                        avgCharHeight = realCharHeightList.sum() / realCharHeightList.size
                    }
                    val originHeight = originBound.height().toInt()
                    // The target height is the smaller of the whole original height and the
                    // average character height. Example: an original height of 45 with an average
                    // of 41 gives 41, an offset of 20 and a top of lastBottom - 20 - 20. A result
                    // height of 82 then scales the strokes by 0.5.
                    val scaleTime = min(originHeight, avgCharHeight)
                    val moveHeightOffset = scaleTime / 2
                    val top = originCharRectList.last().bottom - avgCharHeight / 2 - moveHeightOffset
                    val scale = scaleTime / resultBound.height()
                    // 先放大缩小及移动
                    newSplitStrokeList.forEach {
                        it.forEach { stroke ->
                            stroke.scalePoint(scale)
                            stroke.offset(originBound.right, top)
                        }
                    }
                    // 移动后重新设置字间距
                    TypeSettingHelper.setGapByWord(newSplitStrokeList, textArray, containsEnglish, penSizeScale)
                    // The bound is measured after scaling, moving and respacing. If that area
                    // overlaps other strokes, the insert is abandoned with a toast before any
                    // stroke is added.
                    val curResultBound = DoodleUtil.getBoundOfStrokeList(resultStrokeList, penSizeScale, true)
                    // 先判断当前的空间是否被占了，占了就取消
                    if (TypeSettingHelper.checkIfTargetAreaOccupied(handledStrokeList, curResultBound, penSizeScale)) {
                        LogUtil.d(TAG, "applySpellCheckResult: target area occupied")
                        Toast.makeText(
                            context,
                            context.getString(R.string.smart_assistant_chinese_suggest_no_space),
                            Toast.LENGTH_SHORT
                        ).show()
                        return@beautifyWord
                    }
                    // 不相关，那么再比对一下右侧是否超出可见范围，还是要另起一行
                    if (curResultBound.right > visibleRect.right) {
                        // When the result runs past the visible right edge, breakLine tries to
                        // wrap it. Any nonzero code aborts, and code 3 picks the over-canvas
                        // message instead of the no-space one.
                        LogUtil.d(TAG, "applySpellCheckResult: over visible right bound")
                        val result = TypeSettingHelper.breakLine(newSplitStrokeList, visibleStrokeList, originBound.right, visibleRect, canvasView.bottom, penSizeScale)
                        if (result != 0) {
                            LogUtil.d(TAG, "applySpellCheckResult: failed to break line")
                            val errorToast = when (result) {
                                3 -> context.getString(R.string.smart_assistant_chinese_suggest_over_canvas)
                                else -> context.getString(R.string.smart_assistant_chinese_suggest_no_space)
                            }
                            Toast.makeText(
                                context,
                                errorToast,
                                Toast.LENGTH_SHORT
                            ).show()
                            return@beautifyWord
                        } else {
                            // 换行成功，重新获取下bound
                            curResultBound.set(DoodleUtil.getBoundOfStrokeList(resultStrokeList, penSizeScale, true))
                            // 需要根据按换行后的bottom，判断是否由边距超过
                            if (curResultBound.bottom > visibleRect.bottom) {
                                // 超出可见区域底部，使用边缘缩放动画
                                LogUtil.d(TAG, "applySpellCheckResult: success with edge scale")
                                // Wrapping worked but ended below the visible bottom, so the
                                // result is shown with the edge-scale animation instead of the
                                // fade.
                                pushOtherStrokeDown = true
                            }
                        }
                    }
                }
            }

            // Stroke-list changes and animations run on the draw thread. The spell manager's apply
            // is posted back to workThread, since spell state lives there.
            drawScope.launch {
                workHandler.post {
                    spellManager.applySpellCheckResult()
                }
                // The new strokes enter the canvas list before any animation starts.
                curStrokeList.addAll(resultStrokeList)

                if (pushOtherStrokeDown) {
                    smartAnimHelper.applyResultWithEdgeScaleAnim(resultStrokeList, visibleRect.bottom.toFloat(), penSizeScale)
                } else {
                    // 新笔迹按字计算的最大高度
                    val maxBeautifyBoundHeight = newSplitStrokeList.map {
                        // The height of the tallest word group is passed to the fade-in animation.
                        DoodleUtil.getBoundOfStrokeList(it, penSizeScale, true)
                    }.maxOf { it.height() }
                    // Fade-in and fade-out run as concurrent child coroutines. The rest of this
                    // block goes on without waiting for them.
                    launch {
                        smartAnimHelper.applyResultWithFadeInAnim(
                            resultStrokeList,
                            maxBeautifyBoundHeight,
                            canvasInfo.penSizeScaleRatioForCanvas
                        )
                    }
                    // 中文建议场景不移除原笔迹
                    if (!suggestChinese) {
                        // 执行原始笔迹消失动画
                        launch {
                            smartAnimHelper.applyResultWithFadeOutAnim(originStrokeList, penSizeScale)
                        }
                    }
                }

                // The step is built after the animations are launched. For a Chinese suggestion,
                // originStrokeIdList stays empty because the originals remain on the canvas. Undo
                // then only removes the added strokes.
                callback.updateStrokesRect()
                val addBeautifyStep = BeautifyStep().apply {
                    this.beautifyId = System.currentTimeMillis()
                    this.originStrokeIdList = if (suggestChinese) {
                        emptyList()
                    } else {
                        val originStrokeIdList = originStrokeList.map { it.id }
                        // In the replace case, the originals' removal effect is queued to the
                        // spell manager on workThread.
                        workHandler.post {
                            spellManager.processStrokeRemoveEffect(originStrokeList)
                        }
                        originStrokeIdList
                    }
                    this.beautifyStrokeList = resultStrokeList
                }
                // Recorded with needClearRedoStack true, so picking a word clears the redo
                // history.
                callback.addStepToUndoStepList(addBeautifyStep, true)
            }
        }
    }
}
