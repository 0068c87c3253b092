/*
 * Integer codes shared by the smart features, grouped by prefix: spell tip types, spell check
 * types, spell check result types, and outcomes of applying a Chinese suggestion. The class holds
 * only constants, and its private constructor means INSTANCE is the only object.
 */
package com.vivo.penengine.engine.draw.smart.general.utils;

public final class SmartConstant {

    public static final SmartConstant INSTANCE = new SmartConstant();

    private SmartConstant() {
    }

    public static final int SPELL_TIPS_TYPE_CORRECT = 1;
    public static final int SPELL_TIPS_TYPE_CHINESE_SUGGEST = 2;
    public static final int SPELL_TIPS_TYPE_CHINESE_TO_ENGLISH = 3;
    public static final int SPELL_TIPS_TYPE_FIRST_CLOSE_LOOP = 4;
    public static final int SPELL_CHECK_TYPE_CHINESE_CORRECT = 1;
    public static final int SPELL_CHECK_TYPE_CHINESE_SUGGEST = 2;
    public static final int SPELL_CHECK_TYPE_ENGLISH_ASSISTANT = 3;

    /**
     * Result type values are not consecutive, and some of them (1 and 2) also appear in the other
     * groups, so a code has to be read together with its group.
     */
    public static final int SPELL_CHECK_RESULT_TYPE_CHINESE_SUGGEST = 2;
    public static final int SPELL_CHECK_RESULT_TYPE_CHINESE_CORRECT_IN_CHINESE_SUGGEST = 12;
    public static final int SPELL_CHECK_RESULT_TYPE_CHINESE_TO_ENGLISH = 32;
    public static final int SPELL_CHECK_RESULT_TYPE_ENGLISH_CORRECT = 31;
    public static final int SPELL_CHECK_RESULT_TYPE_CHINESE_CORRECT = 1;

    /**
     * Zero marks success, and each nonzero value names the reason a suggestion could not be
     * placed.
     */
    public static final int CHINESE_SUGGEST_APPLY_SUCCESS = 0;
    public static final int CHINESE_SUGGEST_APPLY_FAILED_OTHER_STROKE_OCCUPIED = 1;
    public static final int CHINESE_SUGGEST_APPLY_FAILED_NEW_LINE_NO_SPACE = 2;
    public static final int CHINESE_SUGGEST_APPLY_FAILED_OVER_CANVAS_BOTTOM = 3;
}
