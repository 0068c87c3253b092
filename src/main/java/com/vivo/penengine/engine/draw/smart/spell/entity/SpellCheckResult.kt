/*
 * Walks through a list of spell-check results one at a time. The first result is active and the
 * rest wait in order, and the active getters read whichever result is current.
 */
package com.vivo.penengine.engine.draw.smart.spell.entity

import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Region
import com.vivo.doodle.engine.entity.Stroke

class SpellCheckResult(baseResultList: List<BaseSpellCheckResult>) {

    /**
     * An empty list throws here, so at least one result is required.
     */
    var activeResult: BaseSpellCheckResult = baseResultList[0]
        private set

    val followResultList = mutableListOf<BaseSpellCheckResult>()

    init {
        followResultList.addAll(baseResultList.drop(1))
    }

    /**
     * Promotes the next waiting result; the old active one is dropped, so getAllResult no longer
     * includes it. When none wait, it returns false and keeps the current one.
     */
    fun detectNextActiveResult(): Boolean {
        if (followResultList.isEmpty()) {
            return false
        }
        activeResult = followResultList[0]
        followResultList.removeAt(0)
        return true
    }

    fun getAllResult(): List<BaseSpellCheckResult> {
        val resultList = mutableListOf<BaseSpellCheckResult>()
        resultList.add(activeResult)
        resultList.addAll(followResultList)
        return resultList
    }

    val activeType get() = activeResult.type

    val activeOperateArea: Region get() = activeResult.operateArea

    val activeCandidateWordList get() = activeResult.candidateWordList

    val activeHintLine: Pair<PointF, PointF> get() = activeResult.hintLine

    val activeOriginStroke: List<List<Stroke>> get() = activeResult.originStroke

    val activeOriginStrokeIdList get() = activeResult.originStrokeIdList

    val activeOriginStrokeBound: RectF get() = activeResult.originStrokeBound

    val activeOriginWord get() = activeResult.originWord
}
