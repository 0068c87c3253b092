/*
 * Lays out handwritten strokes as typeset text by moving and scaling the Stroke objects in place.
 * Strokes are grouped into characters by time gaps, spaced with gaps sized against the tallest
 * character, packed left to right, and wrapped inside a visible rectangle while avoiding existing
 * ink. They can also be scaled and moved to line up with nearby strokes. Apart from the status
 * code returned by breakLine, results exist only as the mutated strokes.
 */
package com.vivo.penengine.engine.draw.smart.spell.helper

import android.graphics.Rect
import android.graphics.RectF
import com.vivo.doodle.engine.entity.Stroke
import com.vivo.penengine.common.util.LogUtil
import com.vivo.penengine.engine.draw.smart.spell.utils.SmartUtils
import com.vivo.penengine.engine.util.DoodleUtil
import kotlin.math.max
import kotlin.math.min
import com.vivo.penengine.engine.util.scalePoint
import com.vivo.penengine.engine.util.offset

object TypeSettingHelper {
    private const val TAG = "TypeSettingHelper"
    /**
     * Reference height for the gap constants: each gap is scaled by tallest height / 160, so a
     * tallest character of 80 gives a normal gap of 20 × 80 / 160 = 10.
     */
    private const val DEFAULT_FONT_SIZE = 160F
    private const val LINE_SPACE = 30F
    private const val NORMAL_CHAR_GAP = 20F
    private const val ENGLISH_INNER_CHAR_GAP = 5F
    private const val ENGLISH_OUTER_CHAR_GAP = 60F

    /**
     * 将笔画按照单字拆分
     */
    fun splitStrokeByWord(strokeList: List<Stroke>): MutableList<MutableList<Stroke>> {
        val strokeListByWord = mutableListOf<MutableList<Stroke>>()
        var currentStrokeList = mutableListOf<Stroke>()

        for (index in strokeList.indices) {
            if (index == 0) currentStrokeList.add(strokeList[index])
            else {
                val lastStroke = strokeList[index - 1]
                val currentStroke = strokeList[index]

                // A new group starts when the current stroke's first point comes more than 1 time
                // unit after the previous stroke's last point. Strokes 1 unit apart or closer stay
                // in one group.
                val isNewWordAppear =
                    currentStroke.getPoints(true).first().time - lastStroke.getPoints(true).last().time > 1
                if (isNewWordAppear) {
                    strokeListByWord.add(currentStrokeList)
                    currentStrokeList = mutableListOf()
                }
                currentStrokeList.add(currentStroke)
            }
        }

        // Adds the last open group; this is empty only when the input is empty, so empty input
        // returns an empty list.
        if (currentStrokeList.isNotEmpty()) strokeListByWord.add(currentStrokeList)

        return strokeListByWord
    }

    /**
     * 按单字设置间距
     * 拼字模式按拆分结果区分词间距与词内间距，非拼字模式使用统一字间距
     */
    fun setGapByWord(
        beautifyWordStrokeList: List<List<Stroke>>,
        splitResult: List<String>,
        isSpellingIn: Boolean,
        scale: Float
    ) {
        // Float.MIN_VALUE is the smallest positive float, so an empty list leaves all gaps at
        // almost zero.
        var maxHeight = Float.MIN_VALUE
        beautifyWordStrokeList.forEach { strokeList ->
            val height = DoodleUtil.getBoundOfStrokeList(strokeList, scale, true).height()
            if (height > maxHeight) maxHeight = height
        }
        val realNormalCharGap = NORMAL_CHAR_GAP * maxHeight / DEFAULT_FONT_SIZE
        val realEnglishInnerCharGap = ENGLISH_INNER_CHAR_GAP * maxHeight / DEFAULT_FONT_SIZE
        val realEnglishOuterCharGap = maxHeight * ENGLISH_OUTER_CHAR_GAP / DEFAULT_FONT_SIZE

        if (isSpellingIn) {
            var lastOffsetX = 0F

            // 记录除第一个外每个拆分词首字符的下标
            val splitIndexList = mutableListOf<Int>()
            var charCount = 0
            // Records the running character count at each split word after the first. For ["ab",
            // "cde"] the list is [2], so stroke group 2 gets the outer gap; this treats each
            // stroke group as one character.
            splitResult.forEachIndexed { index, splitWord ->
                if (index > 0) splitIndexList.add(charCount)
                charCount += splitWord.length
            }
            beautifyWordStrokeList.forEachIndexed { index, strokeList ->
                lastOffsetX += if (index == 0)
                    realEnglishOuterCharGap
                else if (splitIndexList.contains(index))
                    realEnglishOuterCharGap
                else
                    realEnglishInnerCharGap
                strokeList.forEach { stroke ->
                    stroke.offset(lastOffsetX, 0F)
                }
            }
        } else {
            // Group i moves by (i + 1) × gap; for example, with gap 10 the groups move by 10, 20,
            // 30.
            var lastOffsetX = realNormalCharGap
            beautifyWordStrokeList.forEach { strokeList ->
                strokeList.forEach { stroke ->
                    stroke.offset(lastOffsetX, 0F)
                }
                lastOffsetX += realNormalCharGap
            }
        }
    }

    /**
     * 将单字从左到右紧密排列，并整体上移使最高点位于 y = 0
     */
    fun arrangeStrokeByWord(
        beautifyWordStrokeList: List<List<Stroke>>,
        scale: Float
    ) {
        // 从左往右对单字笔画依次微调偏移量，先去除单字内距，再累加字宽间隔
        var minLineY = Float.MAX_VALUE
        var lastExtraOffsetX = 0F
        // Each group's bound is read before it is moved, and the group is then shifted so its left
        // edge equals the total width of the earlier groups. Widths 40 and 60 put the groups at x
        // = 0 and x = 40.
        beautifyWordStrokeList.forEach { strokeList ->
            val bound = DoodleUtil.getBoundOfStrokeList(strokeList, scale, true)

            if (bound.top < minLineY) minLineY = bound.top

            strokeList.forEach { stroke ->
                stroke.offset(lastExtraOffsetX - bound.left, 0F)
            }

            lastExtraOffsetX += bound.width()
        }

        // Runs only after the loop has found the smallest top over all groups, so the whole line
        // rises by one shared amount.
        beautifyWordStrokeList.forEach { strokeList ->
            strokeList.forEach { stroke ->
                stroke.offset(0F, -minLineY)
            }
        }
    }

    /**
     * 去除单字之间的间隙，使每个字紧接前一个字的右边界（第一个字紧接起始横坐标）
     */
    private fun clearWordOuterGap(
        strokeListByWord: List<List<Stroke>>,
        startX: Float,
        scale: Float
    ) {
        for (index in strokeListByWord.indices) {
            val bound = DoodleUtil.getBoundOfStrokeList(strokeListByWord[index], scale, true)
            // The previous group's bound is read after that group has already moved, so the groups
            // end up touching in a chain from startX. A negative gap pushes the group right.
            val lastRight = if (index == 0) startX
            else DoodleUtil.getBoundOfStrokeList(strokeListByWord[index - 1], scale, true).right
            val outerGap = bound.left - lastRight
            strokeListByWord[index].forEach { stroke ->
                stroke.offset(-outerGap, 0F)
            }
        }
    }

    /**
     * 换行
     * return 0 放置成功
     * return 1 目标范围已被墨水占据
     * return 2 换行后单字仍超出可见区域右边界
     * return 3 超出底部边界
     */
    fun breakLine(
        beautifyStrokeListByWord: List<List<Stroke>>,
        visibleStrokeList: List<Stroke>,
        startX: Float,
        visibleBound: Rect,
        maxBottom: Int,
        scale: Float
    ): Int {
        // 根据上一个邻近的目标换行
        val originStrokeBound =
            DoodleUtil.getBoundOfStrokeList(beautifyStrokeListByWord.flatten(), scale, true)
        val searchBorderWindowList: List<Stroke>
        run {
            // 0. 筛选与当前文字纵向重叠的可见笔画
            val verticalSearchStrokeList = mutableListOf<Stroke>()
            visibleStrokeList.forEach { prepareStroke ->
                val currentStrokeBound = SmartUtils.getStrokeBound(prepareStroke, scale)
                // Keeps only strokes that overlap the text's vertical range strictly; strokes that
                // merely touch its top or bottom edge are dropped.
                if (currentStrokeBound.top >= originStrokeBound.bottom) return@forEach
                if (currentStrokeBound.bottom <= originStrokeBound.top) return@forEach

                verticalSearchStrokeList.add(prepareStroke)
            }

            val currentWordWindow = RectF(originStrokeBound)

            // The third argument is 1.5 × the larger of the average character width and the
            // height. For example, width 300 over 3 groups with height 120 gives 1.5 × max(100,
            // 120) = 180.
            val config = SmartUtils.generateSearchConfig(
                currentWordWindow,
                1,
                1.5F * max(
                    originStrokeBound.width() / beautifyStrokeListByWord.size,
                    originStrokeBound.height()
                )
            )
            searchBorderWindowList = SmartUtils.searchAroundStroke(
                strokeList = verticalSearchStrokeList,
                searchArea = currentWordWindow,
                config,
                scale
            )
        }

        val searchBorderWindow =
            DoodleUtil.getBoundOfStrokeList(searchBorderWindowList, scale, true)

        // Wrapped lines start at whichever is further right: the visible left edge or the left
        // edge of the nearby strokes that were found.
        val firstX = max(visibleBound.left.toFloat(), searchBorderWindow.left)
        val typeText = beautifyStrokeListByWord
        // Mutates the caller's groups, so every bound read below reflects the packed positions
        // starting at startX.
        clearWordOuterGap(typeText, startX, scale)
        // Despite its name, this holds the tallest group height, which sizes the line space and
        // the character gap.
        var lineBottom = Float.MIN_VALUE
        typeText.forEach {
            val height = DoodleUtil.getBoundOfStrokeList(it, scale, true).height()
            if (height > lineBottom) lineBottom = height
        }

        val realLineSpace = LINE_SPACE * lineBottom / DEFAULT_FONT_SIZE
        val realNormalCharGap = lineBottom * NORMAL_CHAR_GAP / DEFAULT_FONT_SIZE

        var lastOffsetX = startX
        var offsetY = originStrokeBound.top
        typeText.forEach { strokeList ->
            val bound = DoodleUtil.getBoundOfStrokeList(strokeList, scale, true)
            var needBreakLine = false
            if (lastOffsetX + realNormalCharGap + bound.width() > visibleBound.right) {
                val currentLineSpace = realLineSpace
                offsetY =
                    if (offsetY == originStrokeBound.top) searchBorderWindow.bottom + currentLineSpace else offsetY + originStrokeBound.height() + currentLineSpace
                needBreakLine = true
                lastOffsetX = firstX
            }
            // A character that still does not fit after wrapping gives 2. Groups already placed
            // keep their new positions.
            if (needBreakLine && lastOffsetX + realNormalCharGap + bound.width() > visibleBound.right) return 2

            // The shift puts the group's left edge at lastOffsetX after a wrap, or at lastOffsetX
            // plus the gap otherwise. With left 50, lastOffsetX 40 and gap 10, the shift is 0.
            val innerGap = if (needBreakLine) bound.left - lastOffsetX else bound.left - lastOffsetX - realNormalCharGap
            strokeList.forEach { stroke ->
                stroke.offset(-innerGap, offsetY - originStrokeBound.top)
            }
            val currentWordBound = DoodleUtil.getBoundOfStrokeList(strokeList, scale, true)
            // Tests the placed character against all visible strokes; the first overlap returns 1
            // and leaves this group moved.
            if (checkIfTargetAreaOccupied(visibleStrokeList, currentWordBound!!, scale)) {
                return 1
            }

            if (currentWordBound.bottom > maxBottom) {
                return 3
            }
            // After a wrap no gap is added, because the gap only precedes characters that follow
            // another on the same line.
            lastOffsetX += bound.width() + if (needBreakLine) 0F else realNormalCharGap
        }
        return 0
    }

    /**
     * 校验目标范围内是否已经被墨水占据
     */
    fun checkIfTargetAreaOccupied(
        candidateStrokeList: List<Stroke>,
        targetArea: RectF,
        scale: Float
    ): Boolean {
        candidateStrokeList.forEach { stroke ->
            if (stroke.getPoints(true).size <= 2) return@forEach
            if (RectF.intersects(SmartUtils.getStrokeBound(stroke, scale), targetArea)) {
                return true
            }
        }
        return false
    }

    /**
     * 考虑其他候选笔画信息对齐位置
     */
    fun fitStrokeWithAlignment(
        originStrokeBound: RectF,
        originStroke: List<List<Stroke>>,
        beautifyStrokeListByWord: List<List<Stroke>>,
        candidateStrokeList: List<Stroke>,
        fuzzyModeOn: Boolean,
        visibleBound: Rect,
        scale: Float
    ) {
        // 0. 遍历查询笔画
        val verticalSearchStrokeList = mutableListOf<Stroke>()
        candidateStrokeList.forEach { prepareStroke ->
            val currentStrokeBound =
                SmartUtils.getStrokeBound(prepareStroke, scale)
            if (currentStrokeBound.top >= originStrokeBound.bottom) return@forEach
            if (currentStrokeBound.bottom <= originStrokeBound.top) return@forEach
            // Keeps strokes that share the original's vertical range without overlapping its bound
            // and that have more than two points.
            if (RectF.intersects(originStrokeBound, currentStrokeBound)) return@forEach

            if (prepareStroke.getPoints(true).size <= 2) return@forEach

            verticalSearchStrokeList.add(prepareStroke)
        }

        val currentWordWindow =
            RectF(
                originStrokeBound.left,
                originStrokeBound.top,
                originStrokeBound.right,
                originStrokeBound.bottom
            )

        val originWordSize = SmartUtils.estimateWordSize(
            strokeList = originStroke.flatten(),
            useMax = false,
            scale = scale
        )
        val config = SmartUtils.generateSearchConfig(
            currentWordWindow,
            3,
            originWordSize,
            2
        )
        val searchBorderWindowList = SmartUtils.searchAroundStroke(
            strokeList = verticalSearchStrokeList,
            searchArea = currentWordWindow,
            config,
            scale
        )

        val alignStrokeBoundList = mutableListOf<RectF>()
        searchBorderWindowList.forEach { alignStroke ->
            alignStrokeBoundList.add(SmartUtils.getStrokeBound(alignStroke, scale))
        }
        val alignLeft: Boolean
        // The left anchor is the largest right edge among neighbours lying wholly left of the
        // original. With none, it falls back to one word size left of the original, but no further
        // left than the visible edge.
        var alignLeftBound = alignStrokeBoundList.filter { it.right < originStrokeBound.left }
            .maxOfOrNull { it.right }
        alignLeft = alignLeftBound != null
        if (alignLeftBound == null) {
            alignLeftBound =
                max(visibleBound.left.toFloat(), originStrokeBound.left - originWordSize)
        }
        val alignRight: Boolean
        // The same rule mirrored on the right: the nearest left edge beyond the original,
        // otherwise one word size right, capped at the visible right edge.
        var alignRightBound = alignStrokeBoundList.filter { it.left > originStrokeBound.right }
            .minOfOrNull { it.left }
        alignRight = alignRightBound != null
        if (alignRightBound == null) {
            alignRightBound =
                min(
                    visibleBound.right.toFloat(),
                    originStrokeBound.right + originWordSize
                )
        }

        LogUtil.d(TAG, "fitStrokeWithAlignment: align -> $alignLeft, $alignRight")
        LogUtil.d(TAG, "fitStrokeWithAlignment: bound -> $alignLeftBound, $alignRightBound")

        val bestBound =
            DoodleUtil.getBoundOfStrokeList(beautifyStrokeListByWord.flatten(), scale, true)
        val originLeft = bestBound.left
        val originWidth = bestBound.width()
        val originHeight = bestBound.height()

        // The target height comes from the neighbours when an anchor exists, otherwise from the
        // original handwriting.
        val size = if ((alignLeft || alignRight) && !searchBorderWindowList.isEmpty()) {
            SmartUtils.estimateWordSize(searchBorderWindowList, fuzzyModeOn, scale)
        } else {
            originWordSize
        }

        val scaleHeight = size / originHeight
        // The width fit counts the left margin twice because the formulas treat the left edge as
        // scaling with the strokes. Height 200 with size 100 gives 0.5; a span of 300 over width
        // 400 with left 100 gives 300 / 600 = 0.5; the smaller ratio wins.
        val scaleWidth = (alignRightBound - alignLeftBound) / (originWidth + originLeft * 2)

        val finalScale = scaleHeight.coerceAtMost(scaleWidth)

        val scaledLeft = originLeft * finalScale
        val scaledWidth = originWidth * finalScale
        val scaledHeight = originHeight * finalScale

        val translateX: Float
        if (alignLeft && alignRight) {
            // Centres the scaled text between the two anchors, subtracting the scaled left margin
            // that stays in front of the strokes.
            translateX = (alignLeftBound + alignRightBound) / 2 - scaledWidth / 2 - scaledLeft
        } else if (alignLeft) {
            translateX = alignLeftBound
        } else if (alignRight) {
            // Puts the right edge against the right anchor, with the same margin taken off once
            // more.
            translateX = alignRightBound - scaledWidth - 2 * scaledLeft
        } else {
            translateX = originStrokeBound.centerX() - scaledWidth / 2 - scaledLeft
        }

        // With anchors, the vertical centre is the higher (smaller y) of the neighbours' lowest
        // bottom and their average centre. Without anchors, it is the average centre of the
        // original groups.
        val translateY: Float = if (!alignLeft && !alignRight || searchBorderWindowList.isEmpty()) {
            // 无对齐目标时按原始单字纵向中心的平均值居中
            val centerY = originStroke.map { strokeList ->
                DoodleUtil.getBoundOfStrokeList(strokeList, scale, true).centerY()
            }.average()

            (centerY - scaledHeight / 2).toFloat()
        } else {
            val searchLineY = alignStrokeBoundList.maxOf { it.bottom }

            val lineCenterY = alignStrokeBoundList.map { it.centerY() }.average()

            min(searchLineY, lineCenterY.toFloat()) - scaledHeight / 2
        }

        beautifyStrokeListByWord.forEach { strokeList ->
            strokeList.forEach { stroke ->
                stroke.scalePoint(finalScale)
                // The offset is applied after scaling, so the translation is not itself scaled.
                stroke.offset(translateX, translateY)
            }
        }
    }
}
