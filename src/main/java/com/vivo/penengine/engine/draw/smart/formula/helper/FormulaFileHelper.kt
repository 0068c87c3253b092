/*
 * Saves and loads a note's formula data as two files beside a base path, one ending in "_formula"
 * and one in "_formulaResult". The base path is remembered in lastPath by save and load, so the
 * shorter save overload reuses the path of the last save or load. Failures are logged and sent
 * with VCodeUtils as numbered events instead of being thrown.
 */
package com.vivo.penengine.engine.draw.smart.formula.helper

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vivo.penengine.common.util.LogUtil
import com.vivo.penengine.engine.draw.smart.formula.entity.Equation
import com.vivo.penengine.engine.entity.formula.FormulaResult
import com.vivo.penengine.engine.entity.formula.FormulaResultContainer
import com.vivo.penengine.engine.util.FormulaResultContainerUtil
import com.vivo.penengine.toolpicker.util.VCodeUtils
import java.io.File
import java.io.IOException
import kotlin.text.Charsets

/**
 * 公式计算结果的序列化
 */
object FormulaFileHelper {
    private const val TAG = "FormulaFileHelper"
    /**
     * Stays empty until a save with a non-empty path or a load sets it, so the path-free save does
     * nothing until then.
     */
    private var lastPath: String = ""
    private val gson = Gson()

    fun save(
        context: Context,
        id: Long,
        equationMap: HashMap<Long, Equation>,
        equationResultMap: HashMap<Long, FormulaResult>
    ) {
        // Passes lastPath on, so an empty lastPath ends the save at once.
        save(context, lastPath, id, equationMap, equationResultMap)
    }

    fun save(
        context: Context,
        path: String,
        id: Long,
        equationMap: HashMap<Long, Equation>,
        equationResultMap: HashMap<Long, FormulaResult>
    ) {
        LogUtil.d(TAG, "save: $path")
        if (path.isEmpty())
            return
        // The path is remembered before the empty-map check, so even a save with no equations sets
        // the path later saves will use.
        lastPath = path
        // With no equations, nothing is written, and files from an earlier save are left as they
        // are.
        if (equationMap.isEmpty())
            return
        //序列化
        equationMap.values.forEach {
            // Each equation is prepared before Gson reads its fields, so the JSON reflects that
            // prepared state.
            it.prepareForSerialization()
        }
        try {
            //Equation
            val fileEquation = File(path + "_formula")
            // The whole map is written as one JSON text, replacing any earlier content of the
            // file.
            fileEquation.writeText(gson.toJson(equationMap))

            //Result
            val formulaResultData: List<FormulaResult> = equationResultMap.values.toList()
            val formulaResultContainer = FormulaResultContainer(id, formulaResultData)
            // Results are stored with the given id in their own container file; only IOException
            // is caught here, so other exceptions reach the caller.
            FormulaResultContainerUtil.saveData(
                path = path + "_formulaResult",
                formulaResultContainer = formulaResultContainer
            )
            LogUtil.d(TAG, "save success")
        } catch (e: IOException) {
            LogUtil.d(TAG, "save failed: ${e.message}")
            VCodeUtils.uploadFormulaVCodeEvent(
                context,
                3000
            )
        }
    }

    fun load(context: Context, path: String): Pair<List<Equation>, List<FormulaResult>>? {

        return try {
            // Set first, so even a failed load changes the path later saves use.
            lastPath = path
            LogUtil.d(TAG, "load: $path")
            val fileEquation = File(path + "_formula")
            if (!fileEquation.exists()) {
                LogUtil.d(TAG, "load failed: file not exist")
                VCodeUtils.uploadFormulaVCodeEvent(
                    context,
                    3001,
                    "file not found"
                )
                return null
            }

            // 反序列化 Equation
            val type = object : TypeToken<HashMap<Long, Equation>>() {}.type
            // A read error becomes null here and is then reported again as event 3002 below,
            // besides the 3001 sent in this block.
            val equationMap: HashMap<Long, Equation>? = try {
                fileEquation.reader(Charsets.UTF_8).use { gson.fromJson<HashMap<Long, Equation>>(it, type) }
            } catch (e: IOException) {
                LogUtil.d(TAG, "load failed: file read error")
                VCodeUtils.uploadFormulaVCodeEvent(
                    context,
                    3001,
                    "file io exception"
                )
                null
            }

            // Null also covers a successful read in which Gson produced no map.
            if (equationMap == null) {
                LogUtil.d(TAG, "load failed: content null")
                VCodeUtils.uploadFormulaVCodeEvent(
                    context,
                    3002
                )
                return null
            }

            // 反序列化 Result
            val container = FormulaResultContainerUtil.loadData(path + "_formulaResult")
            // A missing result container returns null without sending any event, unlike the other
            // failures.
            val resultList = container?.formulaResults?.toList() ?: return null
            equationMap.values.toList() to resultList
        } catch (e: Exception) {
            LogUtil.d(TAG, "load failed: ${e.message}")
            VCodeUtils.uploadFormulaVCodeEvent(
                context,
                3001,
                e.message
            )
            null
        }

    }

}
