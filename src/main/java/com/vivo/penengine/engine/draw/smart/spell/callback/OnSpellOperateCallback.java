/*
 * Hooks the spell checker calls on its host: showing tips of a given type at a screen rectangle,
 * asking whether a word can be beautified, dismissing the suggestion popup and publishing updated
 * results.
 */
package com.vivo.penengine.engine.draw.smart.spell.callback;

import android.graphics.RectF;

import com.vivo.penengine.engine.draw.smart.spell.entity.SpellCheckResult;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface OnSpellOperateCallback {

    void onFirstCloseLoopSpellCheckResult();

    void onTipsNeedShow(int tipsType, RectF screenRect);

    boolean checkIfWordSupportBeautify(String word);

    void dismissSuggestWordPopup();

    void onSpellCheckResultUpdate(List<SpellCheckResult> results);

    /**
     * Kotlin suspend form: the Boolean answer for the listed stroke ids arrives through the
     * Continuation.
     */
    Object checkIfAnyStrokeRemove(List<Long> needCheckIds, Continuation<? super Boolean> continuation);

}
