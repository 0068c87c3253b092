/*
 * Moves the caller's searchArea rectangle in place, one step per call in a fixed direction, and
 * turns searching off after a set number of moves.
 */
package com.vivo.penengine.engine.draw.smart.spell.entity

import android.graphics.RectF

class SearchConfig(val searchArea: RectF, private val direction: Int, private val searchStep: Float) {
    private var needSearch = true

    private var searchCountLimit = 10

    /**
     * Direction 1 moves toward smaller x, 2 toward larger x, 4 toward smaller y and 8 toward
     * larger y, and the new rect abuts the old edge. With left 100, right 150, step 50 and
     * direction 1, the result is left 50, right 100.
     */
    fun detectNextSearchArea() {
        when (direction) {
            1 -> {
                searchArea.right = searchArea.left
                searchArea.left = searchArea.right - searchStep
            }
            2 -> {
                searchArea.left = searchArea.right
                searchArea.right = searchArea.left + searchStep
            }
            4 -> {
                searchArea.bottom = searchArea.top
                searchArea.top = searchArea.bottom - searchStep
            }
            8 -> {
                searchArea.top = searchArea.bottom
                searchArea.bottom = searchArea.top + searchStep
            }
        }

        // Any other direction leaves the rect unchanged but still uses up a move.
        searchCountLimit -= 1
        if (searchCountLimit == 0) {
            stopSearch()
        }
    }

    fun needSearch() = needSearch

    fun setSearchCountLimit(searchCountLimit: Int) {
        this.searchCountLimit = searchCountLimit
    }

    fun stopSearch() {
        needSearch = false
    }
}
