/*
 * Response holder: code defaults to -1, and data defaults to an empty map.
 */
package com.android.notes.search.data.entity

data class QueryResp(val code: Int = -1, var data: Map<String, Array<String>> = mutableMapOf())
