/*
 * Lays out suggested words as a row of inflated TextViews inside a ScrollContentView and splits
 * them into pages whose measured width stays within a maximum page width. createWordSuggestView
 * first clears the old pages and child views. It then inflates, measures and adds one view per
 * word, and records each page's total width and its words. getPageNum and getPageWidth read that
 * page list, so they reflect only the most recent call, and pages are numbered from 1.
 */
package com.vivo.penengine.engine.draw.smart.spell.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.Scroller
import android.widget.TextView
import com.torviria.core.utils.VThemeIconUtils
import com.vivo.penengine.R

class WordScrollContentView(context: Context, attrs: AttributeSet) : ScrollContentView(context, attrs) {

    /**
     * Overrides the base class's scroller with one that eases along a cubic path through the
     * control points (0.15, 0.25) and (0.15, 1.0).
     */
    override val scroller: Scroller = Scroller(context, PathInterpolator(0.15f, 0.25f, 0.15f, 1.0f))
    /**
     * Each entry holds a page's summed width, including the gaps between its words, and that
     * page's words in order.
     */
    private val pageInfo = mutableListOf<Pair<Float, List<String>>>()
    private val wordGapWidth = context.resources.getDimension(R.dimen.smart_assistant_word_suggest_popup_word_gap)
    private val pageMaxWidth = context.resources.getDimension(R.dimen.smart_assistant_word_suggest_popup_page_max_width)

    private fun generateTextView(): TextView {
        // Passing this as root without attaching makes the inflater take layout params from this
        // view group; the cast to MarginLayoutParams below relies on them supporting margins.
        return LayoutInflater.from(context).inflate(R.layout.smart_assistant_word_suggest_popup_item_layout,
                                                    this,
                                                    false) as TextView
    }

    /**
     * 创建单词建议视图，将传入的单词列表转换成对应的文本视图，并根据单词页宽度自动分页。
     */
    fun createWordSuggestView(wordList: List<String>, onWordClick: (String) -> Unit) {
        pageInfo.clear()
        removeAllViews()

        var pageWidth = 0.0f
        var curPageWordList = ArrayList<String>()
        // Read once per call; outside night mode the text keeps the color from the item layout.
        val isNightMode = VThemeIconUtils.isNightMode(context)
        wordList.forEachIndexed { index, item ->
            val textView = generateTextView().apply {
                text = item
                if (isNightMode) {
                    setTextColor(context.getColor(R.color.smart_suggest_word_popup_content_night_color))
                }
                setOnClickListener {
                    onWordClick.invoke(text.toString())
                }
                // Every word except the first gets the gap as a start margin, matching the gap
                // added to the page width below.
                if (index > 0) {
                    (this.layoutParams as ViewGroup.MarginLayoutParams).marginStart = wordGapWidth.toInt()
                }
            }

            // Measuring with UNSPECIFIED gives the text's natural width, so measuredWidth is
            // usable before any layout pass.
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                             View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            addView(textView)

            val curWidth = textView.measuredWidth.toFloat()
            // Example with pageMaxWidth 300, gap 10 and widths 120, 150, 80: 120 starts the page,
            // 120 + 10 + 150 = 280 fits, and 280 + 10 + 80 = 370 overflows, so page (280, [w1,
            // w2]) closes and 80 starts the next page.
            val justSpreadWidth = if (pageWidth == 0.0f) {
                curWidth
            } else {
                pageWidth + wordGapWidth + curWidth
            }
            if (justSpreadWidth > pageMaxWidth) {
                // The check skips an empty page when the very first word alone exceeds the limit;
                // such a word still gets its own page, which is wider than pageMaxWidth.
                if (curPageWordList.isNotEmpty()) {
                    // Copied because curPageWordList is cleared and reused for the next page.
                    pageInfo.add(Pair(pageWidth, curPageWordList.toList()))
                    curPageWordList.clear()
                }
                curPageWordList.add(item)
                pageWidth = curWidth
            } else {
                pageWidth = justSpreadWidth
                curPageWordList.add(item)
            }
        }
        // Flushes the last page; an empty word list leaves pageInfo empty, so getPageNum returns
        // 0.
        if (curPageWordList.isNotEmpty()) {
            pageInfo.add(Pair(pageWidth, curPageWordList.toList()))
        }

        requestLayout()
    }

    fun getPageNum(): Int {
        return pageInfo.size
    }

    fun getPageWidth(pageNo: Int): Int {
        // pageNo is 1-based, so 0 or a value above getPageNum throws; the float width is truncated
        // toward zero.
        return pageInfo[pageNo - 1].first.toInt()
    }
}
