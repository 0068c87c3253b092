/*
 * Turns a numeric result string into handwriting-style strokes. The constructor loads one stroke
 * list per allowed character from JSON assets into a map. Generating a result validates the
 * string, then copies each character's strokes with fresh ids from the StrokeIdBuilder and shifts
 * each copy right by the widths of the characters before it. Finally it scales, moves and restyles
 * the whole set. The companion, a BaseSingleManager, is given the constructor as its creator.
 */
package com.vivo.penengine.engine.draw.formula

import android.content.Context
import android.graphics.Color
import com.vivo.doodle.engine.entity.Pen
import com.vivo.doodle.engine.entity.Stroke
import com.vivo.penengine.common.manager.BaseSingleManager
import com.vivo.penengine.common.util.LogUtil
import com.vivo.penengine.engine.util.DoodleUtil
import com.vivo.penengine.engine.util.copy
import com.vivo.penengine.engine.util.dpToPx
import com.vivo.penengine.engine.util.offset
import com.vivo.penengine.engine.util.scalePoint
import com.vivo.penengine.engine.util.JsonAssetLoader
import com.vivo.penengine.engine.util.StrokeIdBuilder
import kotlin.reflect.KFunction

class FormulaResultStrokeBuilder(private val context: Context) {

    companion object : BaseSingleManager<FormulaResultStrokeBuilder>() {
        private const val TAG = "FormulaResultStrokeBuilder"

        /**
         * Characters a result may contain. Each one matches a preload key, so any other character
         * makes generation return null.
         */
        private val RESULT_SET = setOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', '-', 'E')

        override val creator: KFunction<FormulaResultStrokeBuilder> = ::FormulaResultStrokeBuilder
    }

    // 存储预加载的结果笔画集合
    // key: 字符串 value: 笔画集合
    private val preResultStrokeMap = HashMap<String, List<Stroke>>()

    /**
     * Preloading runs in the constructor, so the map is full before any generate call. If an asset
     * fails to load, its key is absent and that character is later skipped without error.
     */
    init {
        preloadResultStroke()
    }

    /**
     * 检测结果
     */
    private fun checkResultIsValid(result: String): Boolean {
        // An empty string passes, and generation then yields an empty list rather than null.
        for (i in result.indices) {
            if (!RESULT_SET.contains(result[i])) {
                return false
            }
        }
        return true
    }

    /**
     * 生成原始坐标的计算结果
     */
    private fun generateOriginResultStroke(result: String, strokeIdBuilder: StrokeIdBuilder): List<Stroke>? {
        if (!checkResultIsValid(result)) {
            LogUtil.e(TAG, "return for result is invalid.")
            return null
        }
        val resultStrokeList = ArrayList<List<Stroke>>()

        for (index in result.indices) {
            val num = result[index]
            // Each lookup is copied, so the shared preloaded strokes are never offset or scaled
            // themselves.
            val resultStroke = preResultStrokeMap[num.toString()]?.let {
                val copiedStroke = it.copy(strokeIdBuilder)
                copiedStroke?.forEach {
                    // The x shift is the sum of the widths of the earlier characters: 20dp for
                    // '.', 70dp for anything else. For "1.5", the '5' moves by 70 + 20 = 90dp.
                    it.offset(result.take(index).map { char ->
                        (if(char == '.') 20 else 70).dpToPx(context)
                    }.sum(), 0F)
                }
                copiedStroke
            }
            // 直接添加，不使用add all，添加原因：
            // 后续添加的笔画坐标需要根据长度进行偏移，结果笔画集作为一个完整的元素存在，方便处理
            resultStroke?.let {
                resultStrokeList.add(it)
            }
        }

        // Each character's strokes stay together as one list until this point, then they are
        // joined into one flat list.
        return resultStrokeList.flatten()
    }

    /**
     * 预加载关键笔画
     */
    private fun preloadResultStroke() {
        val preLoadConfig = listOf(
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
        )
        preLoadConfig.forEach { (fileName, key) ->
            loadStrokeList(context, fileName, key)
        }
    }

    /**
     * 加载单个笔画
     */
    private fun loadStrokeList(context: Context, fileName: String, key: String) {
        JsonAssetLoader.loadList(context, fileName, Stroke::class.java)?.let {
            it.forEach {
                // Preloaded strokes get a placeholder default pen; generateFormulaResultStroke
                // replaces it on every copy.
                it.pen = DoodleUtil.createDefaultPen(2)
            }
            // A repeated key would overwrite the earlier entry.
            preResultStrokeMap[key] = it
        } ?: LogUtil.e("loadStrokeList", "Failed to load stroke list from $fileName")
    }

    /**
     * 生成结果笔画集
     */
    fun generateFormulaResultStroke(
        result: String,
        strokeIdBuilder: StrokeIdBuilder,
        x: Float,
        y: Float,
        height: Float,
        pen: Pen,
    ) : List<Stroke>? {
        // The preloaded glyphs are drawn at a 100dp reference height, so scale = height / 100dp.
        // For example, a height of 50dp gives 0.5. Each stroke is scaled first and then moved by
        // x, y.
        return generateOriginResultStroke(result, strokeIdBuilder)?.also {
            for (stroke in it) {
                val currentScale = height / 100.dpToPx(context)
                stroke.scalePoint(currentScale)
                stroke.offset(x, y)
                stroke.pen = pen
                // Every result stroke shares the passed pen, and its colour is set to a fixed
                // opaque colour.
                stroke.pen.penColor = Color.parseColor("#FFE3B409")
            }
        }
    }
}
