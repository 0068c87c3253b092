/*
 * Keeps the handwriting spell-check suggestions for one canvas: it sends strokes to a remote
 * service, filters and groups the returned suggestions, and reports every change through callback.
 * A request goes through generateRequestData, the service call, removeSpellCheckResult,
 * generateSpellCheckResult and groupSpellCheckResult. It then computes tap areas and may show a
 * tip. All methods share spellCheckResultList, clickResult, ignoreStrokeIdCollection and
 * canvasPath. Tap handling runs in order: checkIfDownResult sets clickResult, then
 * applySpellCheckResult, ignoreSpellCheckResult or dismissPopupWithoutOperate consumes it and
 * resets it to null. Nothing is written to storage until save(path) or load has set canvasPath.
 */
package com.vivo.penengine.engine.draw.smart.spell

import android.content.Context
import android.graphics.RectF
import com.vivo.doodle.engine.entity.Stroke
import com.vivo.penengine.R
import com.vivo.penengine.common.util.GsonTool
import com.vivo.penengine.common.util.LogUtil
import com.vivo.penengine.common.util.VivoUtil
import com.vivo.penengine.engine.draw.CanvasInfo
import com.vivo.penengine.engine.draw.smart.formula.network.RetrofitHelper
import com.vivo.penengine.engine.draw.smart.spell.callback.OnSpellOperateCallback
import com.vivo.penengine.engine.draw.smart.spell.entity.BaseSpellCheckResult
import com.vivo.penengine.engine.draw.smart.spell.entity.SpellCheckResult
import com.vivo.penengine.engine.draw.smart.spell.manager.SpellCheckResultManager
import com.vivo.penengine.engine.draw.smart.spell.manager.SpellGlobalManager
import com.vivo.penengine.engine.draw.smart.spell.network.ResultData
import com.vivo.penengine.engine.draw.smart.spell.network.SpellCheckResponse
import com.vivo.penengine.engine.draw.smart.spell.service.SpellService
import com.vivo.penengine.engine.draw.smart.spell.utils.SpellDebugHelper
import com.vivo.penengine.engine.util.DoodleUtil
import com.vivo.penengine.engine.util.ReflectUtil
import com.vivo.penengine.toolpicker.util.VCodeUtils
import retrofit2.HttpException
import java.util.UUID

internal class SpellManager(
    private val context: Context,
    private val canvasInfo: CanvasInfo,
    private val callback: OnSpellOperateCallback
) : ISpell {

    /**
     * Created on first use and then reused, so every request from this instance carries the same
     * value.
     */
    private val uuid by lazy {
        UUID.randomUUID().toString()
    }

    /**
     * Resolved once, on the first request that reads it; isOverseaProduct decides which reflection
     * getter supplies the value.
     */
    private val vaid by lazy {
        if (VivoUtil.isOverseaProduct()) {
            ReflectUtil.getGuid(context)   // 海外产品传入GUID
        } else {
            ReflectUtil.getVaid(context)
        }
    }

    /**
     * Built lazily, so no client is created until the first requestCheckSpell.
     */
    private val spellService by lazy {
        RetrofitHelper.getRetrofit("https://ai-hand-notes-service.example/handnotes/").create(SpellService::class.java)
    }

    /**
     * getDimension returns pixels; the value is passed to setResultOperateArea as the extra margin
     * around each result's tap area.
     */
    private val extendSpace = context.resources.getDimension(R.dimen.smart_assistant_line_space)

    /**
     * Set by checkIfDownResult and reset to null by apply, ignore and dismiss; dismissPopupIfNeed
     * compares its active id against the current list.
     */
    private var clickResult: SpellCheckResult? = null

    /**
     * Holds the simplified file name from simplifyPath; while empty, save() writes nothing.
     */
    private var canvasPath = ""

    /**
     * Current groups; each SpellCheckResult holds an active result plus follow results, and most
     * operations flatten them with getAllResult.
     */
    private val spellCheckResultList = mutableListOf<SpellCheckResult>()

    /**
     * Each entry is the exact stroke-id set of a result the user ignored; being a set of sets,
     * ignoring the same strokes twice stores one entry.
     */
    private val ignoreStrokeIdCollection = mutableSetOf<Set<Long>>()

    companion object {

        private const val TAG = "SpellManager"

        // Turns the ASCII comma and parentheses into full-width forms and shortens a doubled dash
        // to one dash. String.replace changes every occurrence in a candidate.
        private val SYMBOL_REPLACEMENTS = mapOf(
            "," to "，",
            "——" to "—",
            "(" to "（",
            ")" to "）"
        )
    }

    /**
     * Each inner list is one piece of the original word. The groups are walked in order, and the
     * method returns true once a group's right edge lies left of the previous group's left edge,
     * taken as a wrap onto a new line. Example: previous left 200, current right 150 gives true.
     * preRect starts empty, so the first group is never tested.
     */
    private fun checkIfMultipleLineStroke(strokeList: List<List<Stroke>>): Boolean {
        var preRect = RectF()
        strokeList.forEach { stroke ->
            val rect = DoodleUtil.getBoundOfStrokeList(stroke, 1f, true)
            if (!preRect.isEmpty && rect.right < preRect.left) {
                return true
            }
            preRect = rect
        }
        return false
    }

    /**
     * Matches by exact set equality, so order and duplicates don't matter but a subset or superset
     * does not match. Example: with {3,5} ignored, [5,3,3] returns true and [3,5,7] returns false.
     */
    private fun checkIfNeedIgnore(strokeIdList: List<Long>): Boolean {
        if (ignoreStrokeIdCollection.isEmpty()) {
            return false
        }
        val strokeIdSet = strokeIdList.toSet()
        for (ignoreStrokeIdSet in ignoreStrokeIdCollection) {
            if (ignoreStrokeIdSet == strokeIdSet) {
                return true
            }
        }
        return false
    }

    /**
     * The popup stays only if some group's active result still has the clicked result's active id.
     * If the clicked group was removed or its active result changed, the popup is dismissed.
     */
    private fun dismissPopupIfNeed() {
        clickResult?.let {
            LogUtil.d(TAG, "dismissPopupIfNeed: popup maybe showing")
            val dismissNeed = spellCheckResultList.find { result ->
                result.activeResult.id == it.activeResult.id
            } == null
            LogUtil.d(TAG, "dismissPopupIfNeed: need dismiss -> $dismissNeed")
            if (dismissNeed) {
                callback.dismissSuggestWordPopup()
            }
        }
    }

    /**
     * Point coordinates are truncated toward zero by toInt, so 12.9 becomes 12. Stroke ids are
     * sent as strings.
     */
    private fun generateRequestData(
        strokeList: List<Stroke>,
        questType: List<Int>,
        skillId: String,
        skillCode: String,
        requestId: String,
    ): SpellService.SpellRequest {
        val requestStroke = mutableListOf<SpellService.StrokeRequestData>()
        strokeList.forEach { stroke ->
            val pointList = stroke.getPoints(true).map {
                android.graphics.Point(it.x.toInt(), it.y.toInt())
            }
            requestStroke.add(
                SpellService.StrokeRequestData(
                    stroke.id.toString(),
                    pointList
                )
            )
        }
        val spellRequest = SpellService.SpellRequest(
            requestId,
            vaid,
            uuid,
            skillId,
            skillCode,
            "",
            questType,
            requestStroke
        )
        // Runs on every request, before the network call is made.
        SpellDebugHelper.saveRequestData(context, strokeList, requestId)
        return spellRequest
    }

    /**
     * For each trace result, the checks run in this order: cleared strokes, removed strokes, no
     * valid candidate, ignored strokes, multi-line strokes. The first four upload failure codes
     * "4", "4", "5" and "6"; the multi-line case only logs. An empty trace list uploads "3" and
     * returns an empty list.
     */
    private suspend fun generateSpellCheckResult(
        strokeList: List<Stroke>, result: ResultData
    ): List<BaseSpellCheckResult> {
        // This local list shadows the field of the same name; the field is not touched here.
        val spellCheckResultList = mutableListOf<BaseSpellCheckResult>()
        if (result.traceResult.isEmpty()) {
            LogUtil.d(TAG, "generateSpellCheckResult: no suggest")
            uploadSpellCheckFailed("3", "")
        } else {
            val start = System.currentTimeMillis()
            var index = 1
            result.traceResult.forEach {
                // The nested id collection is flattened into one Long list, which is used for both
                // the cleared and the removed checks.
                val originStrokeIdList = it.oldWordStrokeCollection.flatten().map { id -> id.toLong() }
                // Only strokes from this request are searched, so ids outside strokeList cannot
                // trigger the cleared check.
                val modifyStrokeList = strokeList.filter { stroke ->
                    originStrokeIdList.contains(stroke.id)
                }
                // origin stroke has been cleaned
                if (modifyStrokeList.find { stroke -> stroke.isCleared } != null) {
                    LogUtil.d(TAG, "generateSpellCheckResult: origin stroke clear")
                    uploadSpellCheckFailed("4", "")
                    return@forEach
                }
                // origin stroke has been removed
                if (callback.checkIfAnyStrokeRemove(originStrokeIdList)) {
                    LogUtil.d(TAG, "generateSpellCheckResult: origin stroke remove")
                    uploadSpellCheckFailed("4", "")
                    return@forEach
                }
                val type = it.type
                LogUtil.d(TAG, "generateSpellCheckResult: type -> $type")
                val originWord = it.oldWord
                val resultWord = it.newWordList
                val validWord = generateValidWord(originWord, resultWord)
                // no valid result
                if (validWord.isEmpty()) {
                    LogUtil.d(TAG, "generateSpellCheckResult: no valid suggest")
                    uploadSpellCheckFailed("5", resultWord.toString())
                    return@forEach
                }
                // need ignore
                if (checkIfNeedIgnore(originStrokeIdList)) {
                    LogUtil.d(TAG, "generateSpellCheckResult: ignore origin stroke")
                    uploadSpellCheckFailed("6", "")
                    return@forEach
                }
                // The object gets the whole request strokeList and the nested id collection. The
                // originStroke tested next is read from this object.
                val spellCheckResult =
                    BaseSpellCheckResult(type, originWord, validWord, strokeList, it.oldWordStrokeCollection).apply {
                        // The id is the start timestamp plus a running index, so ids within one
                        // call are unique. With start 1000 they are "1001", "1002" and so on. The
                        // index advances only for trace results that reach this point.
                        id = "${start + index++}"
                    }
                // 100% multiple line origin stroke, need skip
                if (checkIfMultipleLineStroke(spellCheckResult.originStroke)) {
                    LogUtil.d(TAG, "generateSpellCheckResult: multiple line origin stroke")
                } else {
                    spellCheckResultList.add(spellCheckResult)
                }
            }
        }
        return spellCheckResultList
    }

    /**
     * Example: origin "teh" and candidates ["the", " the ", "", "teh", "a\nb"]. The empty and
     * newline entries are dropped, trimming gives ["the","the","teh"], the origin is removed, and
     * distinct leaves ["the"].
     */
    private fun generateValidWord(originWord: String, newWordList: List<String>): List<String> {
        if (SpellDebugHelper.DEBUG) {
            LogUtil.d(TAG, "generateValidWord before: $originWord -> $newWordList")
        }
        val validWord = newWordList.filter { it.isNotEmpty() }
            .filter { !it.contains("\n") }
            .map { it.trim() }
            .filter { it != originWord }
            .distinct()
            .toMutableList()
        SYMBOL_REPLACEMENTS.forEach { (content, result) ->
            for (i in validWord.indices) {
                validWord[i] = validWord[i].replace(content, result)
            }
        }
        // The callback has the last word. If it rejects every candidate, the list is empty and the
        // caller uploads code "5".
        validWord.removeAll { !callback.checkIfWordSupportBeautify(it) }
        if (SpellDebugHelper.DEBUG) {
            LogUtil.d(TAG, "generateValidWord after: $originWord -> $validWord")
        }
        return validWord
    }

    /**
     * Returns an empty string unless debug mode is on, so log lines carry no words in normal
     * builds.
     */
    private fun getDebugInfo(spellCheckResult: BaseSpellCheckResult): String {
        return if (SpellDebugHelper.DEBUG) {
            "${spellCheckResult.originWord} -> ${spellCheckResult.candidateWordList}"
        } else {
            ""
        }
    }

    /**
     * Rebuilds every group from scratch. New server results come first, then every result already
     * held, flattened. Each type-2 result seeds its own group. Any other result joins the first
     * type-2 group that shares a stroke id, or else stands alone. Example: A (type 2, strokes
     * {1,2}), B (type 1, {2,3}) and C (type 1, {9}) give the groups [A,B] and [C]. [A,B] is
     * reversed to [B,A], and B stays first as type 1.
     */
    private fun groupSpellCheckResult(spellCheckResultListFromServer: List<BaseSpellCheckResult>) {
        val totalList = mutableListOf<BaseSpellCheckResult>()
        totalList.addAll(spellCheckResultListFromServer)
        spellCheckResultList.forEach {
            totalList.addAll(it.getAllResult())
        }
        // The old split between active and follow results is dropped; every group is rebuilt from
        // totalList.
        spellCheckResultList.clear()
        // process chinese suggest
        val groupList = mutableListOf<MutableList<BaseSpellCheckResult>>()
        totalList.forEach {
            if (isChineseSuggestScene(it.type)) {
                groupList.add(mutableListOf(it))
            }
        }
        val result = mutableListOf<BaseSpellCheckResult>()
        // process other suggest - put chinese suggest result or single result
        totalList.forEach {
            if (isChineseSuggestScene(it.type)) {
                return@forEach
            } else {
                var needSingle = true
                for (list in groupList) {
                    // check if has same stroke id result
                    val originStrokeIdList = list[0].originStrokeIdList
                    val sameStrokeIdList = it.originStrokeIdList.intersect(originStrokeIdList)
                    if (sameStrokeIdList.isNotEmpty()) {
                        needSingle = false
                        list.add(it)
                        break
                    }
                }
                if (needSingle) {
                    result.add(it)
                }
            }
        }
        // process other suggest
        result.forEach {
            groupList.add(mutableListOf(it))
        }

        // Type-2 groups come first in the rebuilt list, then the single groups.
        groupList.forEach { list ->
            if (list.size == 1) {
                val spellCheckResult = list[0]
                LogUtil.d(TAG, "groupSpellCheckResult: single -> ${getDebugInfo(spellCheckResult)}")
                spellCheckResultList.add(SpellCheckResult(list))
            } else {
                // Reversal puts later-added results first. The first result of type 1, 12 or 32 is
                // then moved to index 0.
                list.reverse()
                // move the first result of type 1, 12 or 32 to the front of the group
                list.find {
                    it.type == 1 ||
                            it.type == 12 ||
                            it.type == 32
                }?.let {
                    list.remove(it)
                    list.add(0, it)
                }
                LogUtil.d(TAG, "groupSpellCheckResult: group size -> ${list.size}")
                list.forEach {
                    LogUtil.d(TAG, "groupSpellCheckResult: group element -> ${getDebugInfo(it)}")
                }
                spellCheckResultList.add(SpellCheckResult(list))
            }
        }

        // Saves and notifies on every regroup, even when nothing changed.
        processSpellCheckResultModify()
    }

    private fun isChineseSuggestScene(type: Int): Boolean {
        return type == 2
    }

    /**
     * The callback fires only while SpellGlobalManager still reports tip 4 as needed; showTips(4)
     * is recorded before the callback runs.
     */
    private fun notifyFirstCloseLoopSpellCheckResultIfNeed() {
        val spellGlobalManager = SpellGlobalManager.getInstance(context)
        if (!spellGlobalManager.isNeedShowTips(4)) {
            return
        }
        LogUtil.d(TAG, "notifyFirstCloseLoopSpellCheckResultIfNeed")
        spellGlobalManager.showTips(4)
        callback.onFirstCloseLoopSpellCheckResult()
    }

    /**
     * Order matters: the data is saved, then listeners are updated, then dismissPopupIfNeed checks
     * the new list against clickResult.
     */
    private fun processSpellCheckResultModify() {
        LogUtil.d(TAG, "processSpellCheckResultModify")
        save()
        callback.onSpellCheckResultUpdate(spellCheckResultList)
        dismissPopupIfNeed()
    }

    /**
     * Stored results hold strokes from storage. Each one is replaced by the live canvas stroke
     * with the same id, and ids missing from the canvas keep the stored stroke. The nested list
     * keeps its shape.
     */
    private fun rebindStroke(curStrokeList: List<Stroke>) {
        val totalList = mutableListOf<BaseSpellCheckResult>()
        spellCheckResultList.forEach {
            totalList.addAll(it.getAllResult())
        }
        val idToStrokeMap = curStrokeList.associateBy { stroke -> stroke.id }
        totalList.forEach { result ->
            result.updateOriginStroke(result.originStroke.map { strokes ->
                strokes.map { stroke ->
                    idToStrokeMap[stroke.id] ?: stroke
                }.toMutableList()
            }.toMutableList())
        }
    }

    /**
     * Follow results that share any stroke id are dropped first. If the active result also shares
     * an id, the group is removed when no follow results are left, or else the next one is
     * promoted. Returns true if anything changed.
     */
    private fun removeSpellCheckResult(strokeList: List<Stroke>): Boolean {
        val removeId = strokeList.map { it.id }
        val iterator = spellCheckResultList.iterator()
        var remove = false
        while (iterator.hasNext()) {
            val result = iterator.next()
            // remove follow result
            val followIterator = result.followResultList.iterator()
            while (followIterator.hasNext()) {
                val followResult = followIterator.next()
                val followResultStrokeId = followResult.originStrokeIdList
                if (removeId.any { followResultStrokeId.contains(it) }) {
                    LogUtil.d(TAG, "removeSpellCheckResult: remove follow result -> ${getDebugInfo(followResult)}")
                    followIterator.remove()
                    remove = true
                }
            }
            // remove active result
            val activeResultStrokeId = result.activeOriginStrokeIdList
            if (removeId.any { activeResultStrokeId.contains(it) }) {
                LogUtil.d(TAG, "removeSpellCheckResult: remove active result -> ${getDebugInfo(result.activeResult)}")
                if (result.followResultList.isEmpty()) {
                    iterator.remove()
                    LogUtil.d(TAG, "removeSpellCheckResult: remove all result")
                } else {
                    result.detectNextActiveResult()
                    LogUtil.d(TAG, "removeSpellCheckResult: detect next result")
                }
                remove = true
            }
        }
        return remove
    }

    /**
     * At most one tip per call, in the order tip 1, tip 3, tip 2. Each shows at the active stroke
     * bound of the first matching group. A needed tip with no matching group falls through to the
     * next priority.
     */
    private fun showTipsIfNeed() {
        val spellGlobalManager = SpellGlobalManager.getInstance(context)
        // 优先级1：行内修改
        if (spellGlobalManager.isNeedShowTips(1)) {
            val result = spellCheckResultList.find {
                val activeResultType = it.activeResult.type
                activeResultType == 1 ||
                        activeResultType == 12 ||
                        activeResultType == 31
            }
            if (result != null) {
                LogUtil.d(TAG, "checkIfNeedShowTips: show correct tips")
                spellGlobalManager.showTips(1)
                callback.onTipsNeedShow(1, result.activeOriginStrokeBound)
                return
            }
        }

        // 优先级2：行内翻译
        if (spellGlobalManager.isNeedShowTips(3)) {
            val result = spellCheckResultList.find {
                val activeResultType = it.activeResult.type
                activeResultType == 32
            }
            if (result != null) {
                LogUtil.d(TAG, "checkIfNeedShowTips: show trans english tips")
                spellGlobalManager.showTips(3)
                callback.onTipsNeedShow(3, result.activeOriginStrokeBound)
                return
            }
        }

        // 优先级3：遮瑕类
        if (spellGlobalManager.isNeedShowTips(2)) {
            val result = spellCheckResultList.find {
                isChineseSuggestScene(it.activeResult.type)
            }
            if (result != null) {
                LogUtil.d(TAG, "checkIfNeedShowTips: show chinese suggest tips")
                spellGlobalManager.showTips(2)
                callback.onTipsNeedShow(2, result.activeOriginStrokeBound)
            }
        }
    }

    /**
     * Example: "/a/b/canvas.note" becomes "canvas"; "x.y.z" becomes "x"; a path without "/" is
     * used whole.
     */
    private fun simplifyPath(path: String): String {
        // 提取文件名部分
        val fileNameWithExtension = path.split("/").last()
        // 去除文件扩展名
        return fileNameWithExtension.split(".").first()
    }

    /**
     * start is in milliseconds, so start 1000 and end 3500 give "2.5" seconds. Only the five
     * listed types are counted; other types are skipped and zero counts are left out. Types
     * [1,1,32] give the pairs 1-2 and 32-1, joined by "|" in map iteration order.
     */
    private fun uploadResponseEvent(response: SpellCheckResponse, start: Long) {
        val end = System.currentTimeMillis()
        val params = HashMap<String, String>()
        val totalCostTime = (end - start) / 1000F
        params["total_cost_time"] = totalCostTime.toString()
        params["ai_cost_time"] = response.costSeconds.toString()
        val countMap = hashMapOf(
            1 to 0,
            12 to 0,
            2 to 0,
            31 to 0,
            32 to 0
        )
        response.resultData.traceResult.forEach {
            countMap[it.type]?.let { count ->
                countMap[it.type] = count + 1
            }
        }
        params["type_num"] = countMap.filter { it.value > 0 }.entries.joinToString(separator = "|") { "${it.key}-${it.value}" }
        VCodeUtils.uploadVCodeEvent(params, "S664|10033", System.currentTimeMillis(), context)
    }

    private fun uploadSpellCheckFailed(type: String, message: String) {
        val params = HashMap<String, String>()
        params["type"] = type
        params["message"] = message
        VCodeUtils.uploadVCodeEvent(params, "S664|10037", System.currentTimeMillis(), context)
    }

    /**
     * opType is "1" from apply, "2" from ignore and "3" from dismiss.
     */
    private fun uploadSpellCheckResultOperation(type: Int, opType: String) {
        val params = HashMap<String, String>()
        params["type"] = type.toString()
        params["op_type"] = opType
        VCodeUtils.uploadVCodeEvent(params, "S664|10036", System.currentTimeMillis(), context)
    }

    /**
     * Every call updates canvasPath. Only the call that finds it empty writes at once; later
     * writes come from processSpellCheckResultModify.
     */
    override fun save(path: String) {
        val isFirstSave = canvasPath.isEmpty()
        canvasPath = simplifyPath(path)
        if (isFirstSave) {
            // 画布新加载的情况，主动保存下存储目录
            LogUtil.d(TAG, "save: first save -> $canvasPath")
            save()
        }
    }

    /**
     * Passes copies made by toList and toSet. The result objects inside are the same instances.
     */
    private fun save() {
        if (canvasPath.isNotEmpty()) {
            LogUtil.d(TAG, "save: ${spellCheckResultList.size} -> $canvasPath")
            SpellCheckResultManager.saveSpellCheckResult(canvasPath, spellCheckResultList.toList())
            SpellCheckResultManager.saveIgnoreStroke(canvasPath, ignoreStrokeIdCollection.toSet())
        }
    }

    /**
     * detectNextActiveResult returns whether another result in the group remains to show. If none
     * remains, the group is removed. clickResult is nulled before processSpellCheckResultModify
     * runs, so dismissPopupIfNeed does nothing here.
     */
    override fun applySpellCheckResult() {
        LogUtil.d(TAG, "applySpellCheckResult")
        clickResult?.let {
            uploadSpellCheckResultOperation(it.activeType, "1")
            val isShowSubResult = it.detectNextActiveResult()
            if (isShowSubResult) {
                LogUtil.d(TAG, "applySpellCheckResult: show next result")
                showTipsIfNeed()
            } else {
                LogUtil.d(TAG, "applySpellCheckResult: no more result")
                spellCheckResultList.remove(it)
            }
        }
        clickResult = null
        processSpellCheckResultModify()
        notifyFirstCloseLoopSpellCheckResultIfNeed()
    }

    /**
     * The tap is truncated to ints, and the first group in list order whose active area contains
     * it wins, becoming clickResult. A miss clears clickResult.
     */
    override fun checkIfDownResult(x: Float, y: Float): Boolean {
        spellCheckResultList.forEach {
            if (it.activeOperateArea.contains(x.toInt(), y.toInt())) {
                clickResult = it
                return true
            }
        }
        clickResult = null
        return false
    }

    /**
     * Clears memory only; nothing is saved, so the stored data for the old canvas stays. Listeners
     * receive the empty list.
     */
    override fun clear() {
        LogUtil.d(TAG, "clear: $canvasPath")
        // clear current data
        canvasPath = ""
        clickResult = null
        spellCheckResultList.clear()
        ignoreStrokeIdCollection.clear()
        callback.onSpellCheckResultUpdate(spellCheckResultList)
    }

    /**
     * Records the dismissal and drops the click; the list is left unchanged.
     */
    override fun dismissPopupWithoutOperate() {
        clickResult?.let {
            uploadSpellCheckResultOperation(it.activeType, "3")
        }
        clickResult = null
    }

    /**
     * With clearResult true, this always returns null.
     */
    override fun getClickResult(clearResult: Boolean): SpellCheckResult? {
        if (clearResult) {
            clickResult = null
        }
        return clickResult
    }

    /**
     * Removes the whole group, follow results included. The active stroke-id set is recorded so
     * later server results on exactly those strokes fail with code "6".
     */
    override fun ignoreSpellCheckResult() {
        LogUtil.d(TAG, "ignoreSpellCheckResult")
        clickResult?.let {
            uploadSpellCheckResultOperation(it.activeType, "2")
            spellCheckResultList.remove(it)
            ignoreStrokeIdCollection.add(it.activeOriginStrokeIdList.toSet())
        }
        clickResult = null
        processSpellCheckResultModify()
        notifyFirstCloseLoopSpellCheckResultIfNeed()
    }

    /**
     * The order matters: set the path, replace both collections from storage, rebind to live
     * strokes, then compute tap areas from those strokes. No save happens here, and listeners are
     * told only if some result was loaded.
     */
    override fun load(path: String, curStrokeList: List<Stroke>) {
        canvasPath = simplifyPath(path)
        spellCheckResultList.clear()
        spellCheckResultList.addAll(SpellCheckResultManager.getSpellCheckResult(canvasPath))
        ignoreStrokeIdCollection.clear()
        ignoreStrokeIdCollection.addAll(SpellCheckResultManager.getIgnoreStroke(canvasPath))
        LogUtil.d(TAG, "load: ${spellCheckResultList.size} -> $canvasPath")
        rebindStroke(curStrokeList)
        setSpellCheckResultResponsiveArea()
    }

    /**
     * Only the first type-2 result of each group is checked; groups built by groupSpellCheckResult
     * hold at most one. The new stroke's bound is widened to the left by the average character
     * width times the first candidate's length. If it then meets the original bound, that result
     * is dropped.
     */
    override fun processStrokeAddEffect(bound: RectF) {
        val iterator = spellCheckResultList.iterator()
        var result = false
        while (iterator.hasNext()) {
            val spellCheckResult = iterator.next()
            // find the chinese suggest result, and check if it needs to be removed
            val activeResult =
                spellCheckResult.getAllResult().find { isChineseSuggestScene(it.type) }
                    ?: continue

            val activeResultOriginStrokeBound = activeResult.originStrokeBound
            // Example: bound width 120 and origin word length 3 give 40 per character. A candidate
            // of length 2 moves left by 80, so a bound with left 300 becomes 220.
            val averageWidth =
                activeResultOriginStrokeBound.width() / activeResult.originWord.length
            val curBox = RectF(bound)
            curBox.left -= (averageWidth * activeResult.candidateWordList[0].length)
            if (!activeResultOriginStrokeBound.intersect(curBox)) {
                continue
            }
            LogUtil.d(TAG, "processStrokeAddEffect: remove suggest: ${getDebugInfo(activeResult)}")
            val followResultList = spellCheckResult.followResultList
            // An active type-2 result follows the same remove-or-promote rule as
            // removeSpellCheckResult. A follow result is simply taken off the list.
            if (activeResult == spellCheckResult.activeResult) {
                if (followResultList.isEmpty()) {
                    iterator.remove()
                } else {
                    spellCheckResult.detectNextActiveResult()
                }
            } else {
                followResultList.remove(activeResult)
            }
            result = true
        }
        // Saves and notifies only when at least one result was removed.
        if (result) {
            processSpellCheckResultModify()
        }
    }

    /**
     * Regrouping with an empty list reorganises what remains after removal, and that also saves
     * and notifies.
     */
    override fun processStrokeRemoveEffect(strokeList: List<Stroke>) {
        LogUtil.d(TAG, "processStrokeRemoveEffect")
        val removeResult = removeSpellCheckResult(strokeList)
        if (removeResult) {
            groupSpellCheckResult(emptyList())
        }
    }

    /**
     * An empty stroke or type list returns without an upload. The body is read as a string and
     * parsed with GsonTool. A nonzero code uploads "2" and stops. On success, old results on these
     * strokes are removed, then new ones are generated, grouped, measured and tipped.
     */
    override suspend fun requestCheckSpell(
        strokeList: List<Stroke>,
        questType: List<Int>,
        start: Long,
        skillId: String,
        skillCode: String,
        requestId: String
    ) {
        LogUtil.d(TAG, "requestCheckSpell: check scene -> $questType")
        if (strokeList.isEmpty() || questType.isEmpty()) {
            LogUtil.d(TAG, "requestCheckSpell: request params invalid")
            return
        }
        val request = generateRequestData(
            strokeList,
            questType,
            skillId,
            skillCode,
            requestId
        )
        try {
            val response = spellService.spellCheck(
                SpellService.generateCookieHeader(skillId, skillCode),
                request
            )
            val responseJson = response.string()
            val result = GsonTool.fromJson(responseJson, SpellCheckResponse::class.java)
            SpellDebugHelper.saveResponseData(context, result!!)
            LogUtil.d(TAG, "requestCheckSpell: cost time -> ${result.costSeconds}")

            if (result.code != 0) {
                LogUtil.d(TAG, "requestCheckSpell: request failed -> ${result.code}")
                uploadSpellCheckFailed("2", result.code.toString())
                return
            }

            LogUtil.d(TAG, "requestCheckSpell: request success")

            // Existing results on the same strokes are cleared first, so regrouping does not mix
            // them with the new answer. The return value is unused, since groupSpellCheckResult
            // always saves and notifies.
            removeSpellCheckResult(strokeList)
            val spellCheckResultListFromServer = generateSpellCheckResult(strokeList, result.resultData)
            groupSpellCheckResult(spellCheckResultListFromServer)
            uploadResponseEvent(result, start)

            setSpellCheckResultResponsiveArea()

            showTipsIfNeed()
        } catch (e: Exception) {
            LogUtil.e(TAG, "requestCheckSpell: request failed -> ${e.message}")

            // HttpException uploads "1" with the HTTP status; any other exception uploads "0" with
            // its message.
            when (e) {
                is HttpException -> {
                    LogUtil.e(TAG, "requestCheckSpell: request http error -> ${e.code()}")
                    uploadSpellCheckFailed("1", e.code().toString())
                }
                else -> uploadSpellCheckFailed("0", e.message ?: "")
            }
        }
    }

    /**
     * Each result's tap area is built from the canvas pen scale and extendSpace. With no results,
     * it returns without notifying.
     */
    override fun setSpellCheckResultResponsiveArea() {
        val totalList = mutableListOf<BaseSpellCheckResult>()
        spellCheckResultList.forEach {
            totalList.addAll(it.getAllResult())
        }
        if (totalList.isEmpty()) {
            return
        }
        LogUtil.d(TAG, "setSpellCheckResultResponsiveArea")
        val penScaleRatio = canvasInfo.penSizeScaleRatioForCanvas
        totalList.forEach { it.setResultOperateArea(penScaleRatio, extendSpace) }
        callback.onSpellCheckResultUpdate(spellCheckResultList)
    }

    /**
     * Rescales existing tap areas by scaleRatio. With no results, it returns early without
     * notifying.
     */
    override fun updateSpellCheckResultResponsiveArea(scaleRatio: Float) {
        val totalList = mutableListOf<BaseSpellCheckResult>()
        spellCheckResultList.forEach {
            totalList.addAll(it.getAllResult())
        }
        if (totalList.isEmpty()) {
            return
        }
        LogUtil.d(TAG, "updateSpellCheckResultResponsiveArea: $scaleRatio")
        totalList.forEach { it.updateResultOperateArea(scaleRatio) }
        callback.onSpellCheckResultUpdate(spellCheckResultList)
    }

}
