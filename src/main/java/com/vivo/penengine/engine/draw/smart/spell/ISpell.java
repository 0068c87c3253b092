/*
 * Contract for spell checking over strokes. It keeps responsive areas for results and rescales
 * them, hit-tests touches against them, and reacts to strokes being added or removed. A check runs
 * as a Kotlin suspend call, and the clicked result can then be applied, ignored or dismissed.
 */
package com.vivo.penengine.engine.draw.smart.spell;

import android.graphics.RectF;

import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.engine.draw.smart.spell.entity.SpellCheckResult;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface ISpell {

    void setSpellCheckResultResponsiveArea();

    void updateSpellCheckResultResponsiveArea(float scale);

    boolean checkIfDownResult(float x, float y);

    void processStrokeAddEffect(RectF rectF);

    void processStrokeRemoveEffect(List<? extends Stroke> strokes);

    /**
     * Compiled form of a Kotlin suspend function: the caller passes a Continuation, and the Object
     * returned may be the coroutine suspension marker rather than a finished value.
     */
    Object requestCheckSpell(List<? extends Stroke> cachedStrokeList, List<Integer> wrongStrokeIdList, long effectiveTimeStamp, String noteId, String path, String label, Continuation<? super Unit> continuation);

    SpellCheckResult getClickResult(boolean isUp);

    void ignoreSpellCheckResult();

    void applySpellCheckResult();

    void dismissPopupWithoutOperate();

    void clear();

    void load(String noteId, List<? extends Stroke> strokes);

    void save(String rootPath);
}
