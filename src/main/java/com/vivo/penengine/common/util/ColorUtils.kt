/*
 * Describes an ARGB color as text in two ways: the localized name of the nearest entry in a fixed
 * palette, and a spaced-out hex string. The nearest entry is found by comparing red, green and
 * blue only, so alpha never affects the name. getNearestColorName resolves the resource id through
 * the Context and returns an empty string when no id was found.
 */
package com.vivo.penengine.common.util

import android.content.Context
import android.graphics.Color
import androidx.core.graphics.toColorInt
import com.vivo.penengine.R
import kotlin.math.pow

object ColorUtils {
    @JvmStatic
    fun getNearestColorName(context: Context, color: Int): String {
        val resId = getNearestColorNameResId(color)
        // With a non-empty palette the first entry always beats Double.MAX_VALUE, so a zero id can
        // only come from an empty list.
        return if (resId != 0) context.getString(resId) else ""
    }

    @JvmStatic
    fun getReadableHexString(color: Int): String {
        // The mask drops alpha, e.g. 0x80FF8800 gives "FF8800", which becomes "# F F 8 8 0 0".
        val hex = String.format("%06X", 0xFFFFFF and color)
        return "# " + hex.toCharArray().joinToString(" ")
    }

    /**
     * Scans the whole palette for the smallest squared distance. Example: #FE0101 against red
     * #FF0000 gives 1+1+1 = 3, the smallest of all entries, so the red name id is returned.
     */
    fun getNearestColorNameResId(color: Int): Int {
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)
        var minDistance = Double.MAX_VALUE
        var nearestColorName = 0

        for (colorItem in commonColorList) {
            val nr = Color.red(colorItem.colorValue)
            val ng = Color.green(colorItem.colorValue)
            val nb = Color.blue(colorItem.colorValue)
            // 计算欧几里得距离的平方
            val rgbDistance = (nr - r).toDouble().pow(2.0) + (ng - g).toDouble().pow(2.0) + (nb - b).toDouble().pow(2.0)

            // The comparison is strict, so on a tie the entry listed earlier in commonColorList
            // wins.
            if (rgbDistance < minDistance) {
                minDistance = rgbDistance
                nearestColorName = colorItem.nameResId
            }
        }
        return nearestColorName
    }

    private data class ColorItem(val colorValue: Int, val nameResId: Int)

    /**
     * Order matters only for ties in getNearestColorNameResId. Each entry pairs an opaque palette
     * color with its string resource.
     */
    private val commonColorList: List<ColorItem> = listOf(
        ColorItem("#000000".toColorInt(), R.string.color_black),
        ColorItem("#FFFFFF".toColorInt(), R.string.color_white),
        ColorItem("#808080".toColorInt(), R.string.color_grey),
        ColorItem("#FF0000".toColorInt(), R.string.color_red),
        ColorItem("#8B0000".toColorInt(), R.string.color_darkred),
        ColorItem("#FFC0CB".toColorInt(), R.string.color_pink),
        ColorItem("#FF1493".toColorInt(), R.string.color_deeppink),
        ColorItem("#FFA500".toColorInt(), R.string.color_orange),
        ColorItem("#FFFF00".toColorInt(), R.string.color_yellow),
        ColorItem("#FFFFE0".toColorInt(), R.string.color_lightyellow),
        ColorItem("#FFD700".toColorInt(), R.string.color_gold),
        ColorItem("#008000".toColorInt(), R.string.color_green),
        ColorItem("#90EE90".toColorInt(), R.string.color_lightgreen),
        ColorItem("#006400".toColorInt(), R.string.color_darkgreen),
        ColorItem("#808000".toColorInt(), R.string.color_olive),
        ColorItem("#00FF00".toColorInt(), R.string.color_lime),
        ColorItem("#00FFFF".toColorInt(), R.string.color_cyan),
        ColorItem("#40E0D0".toColorInt(), R.string.color_turquoise),
        ColorItem("#0000FF".toColorInt(), R.string.color_blue),
        ColorItem("#ADD8E6".toColorInt(), R.string.color_lightblue),
        ColorItem("#00008B".toColorInt(), R.string.color_darkblue),
        ColorItem("#4169E1".toColorInt(), R.string.color_royalblue),
        ColorItem("#800080".toColorInt(), R.string.color_purple),
        ColorItem("#EE82EE".toColorInt(), R.string.color_violet),
        ColorItem("#4B0082".toColorInt(), R.string.color_indigo),
        ColorItem("#A52A2A".toColorInt(), R.string.color_brown),
        ColorItem("#D2691E".toColorInt(), R.string.color_chocolate),
        ColorItem("#F5DEB3".toColorInt(), R.string.color_wheat),
        ColorItem("#C0C0C0".toColorInt(), R.string.color_silver)
    )
}
