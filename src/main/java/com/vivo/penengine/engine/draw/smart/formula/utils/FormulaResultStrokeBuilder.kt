/*
 * Builds result strokes for a computed formula value by joining prebuilt per-character strokes.
 * The companion extends BaseSingleManager with the constructor as creator, and init loads one
 * stroke list per character from JSON assets into preResultStrokeMap. generateFormulaResultStroke
 * checks the text against the supported characters, copies each character's strokes and shifts
 * them right by the widths of the preceding characters. It then scales, offsets and recolors the
 * combined list with the caller's pen.
 */
package com.vivo.penengine.engine.draw.smart.formula.utils

import android.content.Context
import android.graphics.Color
import com.vivo.doodle.engine.entity.Pen
import com.vivo.doodle.engine.entity.Stroke
import com.vivo.penengine.common.manager.BaseSingleManager
import com.vivo.penengine.common.util.LogUtil
import com.vivo.penengine.engine.util.DoodleUtil
import com.vivo.penengine.engine.util.JsonAssetLoader
import com.vivo.penengine.engine.util.StrokeIdBuilder
import com.vivo.penengine.engine.util.copy
import com.vivo.penengine.engine.util.dpToPx
import com.vivo.penengine.engine.util.offset
import com.vivo.penengine.engine.util.scalePoint
import kotlin.reflect.KFunction

/**
 *  计算结果迹线生成器
 */
class FormulaResultStrokeBuilder(private val context: Context) {

    companion object : BaseSingleManager<FormulaResultStrokeBuilder>() {

        private const val TAG = "FormulaResultStrokeBuilder"

        override val creator: KFunction<FormulaResultStrokeBuilder> = ::FormulaResultStrokeBuilder

        // 识别结果字符集
        private val RESULT_SET = setOf(
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            '.', '-', 'E',
        )
    }


    /**
     * Keyed by the one-character string; a key is absent if its asset failed to load, and
     * generateOriginResultStroke then silently skips that character.
     */
    private val preResultStrokeMap = HashMap<String, List<Stroke>>()


    init {
        preloadResultStroke()
    }

    /**
     * 检查识别结果的字符是否都有对应的迹线
     */
    private fun checkResultIsValid(result: String): Boolean {
        // Empty text passes, yielding an empty stroke list rather than null.
        return result.all { c -> RESULT_SET.contains(c) }
    }

    /**
     * 生成与识别结果相匹配的迹线
     */
    private fun generateOriginResultStroke(result: String, strokeIdBuilder: StrokeIdBuilder): List<Stroke>? {
        if (!checkResultIsValid(result)) {
            LogUtil.e(TAG, "return for result is invalid.")
            return null
        }
        return result
            .mapIndexed { index, character ->
                preResultStrokeMap[character.toString()]?.copy(strokeIdBuilder)?.apply {
                    // The shift is the summed width of all earlier characters, 20dp per point and
                    // 70dp otherwise; for "1.5" the 5 moves right by 70 + 20 = 90dp in pixels.
                    forEach { stroke ->
                        val subStr = result.take(index)
                        // 小数点占 20dp，其余字符占 70dp
                        val width = subStr.fold(0f) { acc, it -> acc + (if (it == '.') 20 else 70).dpToPx(context) }
                        stroke.offset(width, 0f)
                    }
                }
            }
            .filterNotNull()
            .flatten()
    }

    /**
     * 装载数字的自定义迹线
     */
    private fun loadStrokeList(context: Context, fileName: String, key: String) {
        // Every loaded stroke gets a default pen before storing; a null load leaves the key unset
        // and logs an error.
        JsonAssetLoader.loadList(context, fileName, Stroke::class.java)?.let { strokeList ->
            strokeList.forEach { stroke ->
                stroke.pen = DoodleUtil.createDefaultPen(2)
            }
            preResultStrokeMap[key] = strokeList
        } ?: LogUtil.e("loadStrokeList", "Failed to load stroke list from $fileName")
    }

    /**
     * 预加载计算结果固定迹线
     */
    private fun preloadResultStroke() {
        listOf(
            "num_0.json" to "0",
            "num_1.json" to "1",
            "num_2.json" to "2",
            "num_3.json" to "3",
            "num_4.json" to "4",
            "num_5.json" to "5",
            "num_6.json" to "6",
            "num_7.json" to "7",
            "num_8.json" to "8",
            "num_9.json" to "9",
            "num_point.json" to ".",
            "num_minus.json" to "-",
            "num_E.json" to "E",
        ).forEach { (fileName, key) -> loadStrokeList(context, fileName, key) }
    }

    /**
     * 生成识别算式结果迹线
     */
    fun generateFormulaResultStroke(
        result: String, strokeIdBuilder: StrokeIdBuilder, offsetX: Float, offsetY: Float,
        scaleTargetRatio: Float, pen: Pen,
    ): List<Stroke>? {
        // Scaling runs before the offset, so offsetX and offsetY are not scaled; a ratio equal to
        // 100dp in pixels leaves points unchanged. Color is set on the shared pen object, so the
        // caller's pen is modified too.
        return generateOriginResultStroke(result, strokeIdBuilder)
            ?.onEach { stroke ->
                stroke.scalePoint(scaleTargetRatio / 100.dpToPx(context))
                stroke.offset(offsetX, offsetY)
                stroke.pen = pen
                stroke.pen.penColor = Color.parseColor("#FFE3B409")
            }
    }
}
