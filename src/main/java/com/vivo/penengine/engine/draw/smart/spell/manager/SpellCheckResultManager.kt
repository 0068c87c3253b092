/*
 * Holds spell-check results and ignored stroke groups in memory, keyed by a path string. Reading
 * an unknown path gives an empty collection, and each save replaces the previous entry for that
 * path.
 */
package com.vivo.penengine.engine.draw.smart.spell.manager

import com.vivo.penengine.engine.draw.smart.spell.entity.SpellCheckResult

object SpellCheckResultManager {
    private val spellCheckResultMap = hashMapOf<String, List<SpellCheckResult>>()
    private val ignoreStrokeMap = hashMapOf<String, Set<Set<Long>>>()
    fun getIgnoreStroke(path: String) = ignoreStrokeMap[path] ?: emptySet()

    fun getSpellCheckResult(path: String) = spellCheckResultMap[path] ?: emptyList()

    fun saveIgnoreStroke(path: String, ignoreStrokeCollection: Set<Set<Long>>) {
        // Stores a new set, so later changes to the caller's outer set don't reach the stored one.
        ignoreStrokeMap[path] = ignoreStrokeCollection.toMutableSet()
    }

    fun saveSpellCheckResult(path: String, spellCheckResult: List<SpellCheckResult>) {
        spellCheckResultMap[path] = spellCheckResult.toMutableList()
    }
}
