/*
 * Shared constants for the formula feature: operation types, popup window types, result insert
 * modes, visibility and animation types, tip types and a few size thresholds. FormulaEventManager
 * matches incoming type values against the OPERATE_TYPE and OPERATE_WINDOW_TYPE groups to choose
 * which event to report.
 */
package com.vivo.penengine.engine.draw.smart.formula.utils

class FormulaConstant {
    companion object {
        /**
         * Several groups reuse the same small integers, so a type value only has meaning together
         * with its group.
         */
        const val OPERATE_TYPE_REMOVE = 0
        const val OPERATE_TYPE_RECALCULATE = 1
        // 静默
        const val OPERATE_TYPE_SILENCE = 2




        const val OPERATE_WINDOW_TYPE_CONFIRM = 0
        const val OPERATE_WINDOW_TYPE_REMOVE = 1
        // 等号样式错误
        const val OPERATE_WINDOW_TYPE_ERROR = 2



        // 直接插入
        const val RESULT_INSERT_MODE_DIRECT = 0
        // 确认后插入
        const val RESULT_INSERT_MODE_CONFIRM = 1
        // 不插入
        const val RESULT_INSERT_MODE_NONE = 2


        const val VISIBILITY_ADD_TRANSLATE = 1
        const val VISIBILITY_ADD_NONE_ANIM = 2
        const val VISIBILITY_REMOVE_ALPHA = 3


        const val CLICK_THRESHOLD = 30f

        const val RESULT_OFFSET_Y = 20f

        const val TIPS_TYPE_CONFIRM = 0
        const val TIPS_TYPE_LOW_CONFIDENCE = 1

        //模拟数据
        const val TEST_EQUAL_SIGN = false

        const val STROKE_INTERSECTED_EQUAL_BODY = 1
        const val STROKE_INTERSECTED_EQUAL_SIGN = 2
        const val SEARCH_STEP = 2.5f

        const val SWIPE_BLUR_WIDTH = 50f

        const val NOTE_ACTION_TYPE_TURN_PAGE_FINISH = 0
        const val NOTE_ACTION_TYPE_TURN_PAGE_ONGOING = 1
        const val NOTE_ACTION_TYPE_OTHER = 2

        const val ANIM_TYPE_ALPHA = 1
        const val ANIM_TYPE_TRANSLATE = 2
    }
}
