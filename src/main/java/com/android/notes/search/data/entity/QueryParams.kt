/*
 * Search query holder: equality and hashing use keyword only, so instances that differ only in
 * type or params are equal.
 */
package com.android.notes.search.data.entity

data class QueryParams(var keyword: String) {
    var type = "5"
    var params = arrayOf("2")

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is QueryParams) return false

        // type and params are left out of the comparison. Changing keyword after storing the
        // object in a hash set or map changes its hash.
        if (keyword != other.keyword) return false

        return true
    }

    override fun hashCode(): Int {
        return keyword.hashCode()
    }
}
