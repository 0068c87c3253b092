/*
 * Describes one list animation request as a type, a target row position and a timestamp, with a
 * copy constructor and checks that tell an insert or a modify apart.
 */
package com.android.notes.widget.common.list

import com.android.notes.NotesApplication
import com.android.notes.utils.NotesUtils

class ListAnimation {
    companion object {
        const val TYPE_NONE = 0
        const val TYPE_INSERT = 1
        const val TYPE_MODIFY = 2
    }

    var type: Int = TYPE_NONE
        private set

    var position: Int = -1

    var timestamp: Long = -1L
        private set

    @JvmOverloads
    constructor(type: Int = TYPE_NONE, position: Int = -1, timestamp: Long = -1L) {
        this.type = type
        this.position = position
        this.timestamp = timestamp
    }

    constructor(source: ListAnimation) {
        type = source.type
        position = source.position
        timestamp = source.timestamp
    }

    fun isInsert(): Boolean = type == TYPE_INSERT && position != -1

    fun isModify(): Boolean = type == TYPE_MODIFY && position != -1

    /**
     * Animation is off when getListSortOrder returns 0 or when the target is the first row,
     * whatever the type.
     */
    fun isAnimationDisabled(): Boolean =
        NotesUtils.getListSortOrder(NotesApplication.getInstance()) == 0
                || position == 0

    /**
     * The timestamp is kept; only type and position go back to their defaults.
     */
    fun reset() {
        type = TYPE_NONE
        position = -1
    }

    override fun toString(): String = "ListAnimation(type: ${when (type) { TYPE_INSERT -> "INSERT"; TYPE_MODIFY -> "MODIFY"; else -> "NONE" }}, position: $position)"
}
