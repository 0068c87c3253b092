/*
 * Holds a detection result code, a type and an optional result array, with equality and hashing
 * that compare the array by its contents rather than by identity.
 */
package com.vivo.camerascan.ai.bean

class DetectResult(
    val resultCode: Int,
    val resultType: Int,
    val results: Array<Any>?
) {
    /**
     * Only the first result is printed; an empty or null array prints as empty or null.
     */
    override fun toString(): String {
        return if (results != null) {
            if (results.size == 0) {
                "resultCode: $resultCode,resultType: $resultType,results:empty } "
            } else "resultCode: $resultCode,resultType: $resultType,results:${results[0]} } "
        } else "resultCode: $resultCode,resultType: $resultType,results:null } "
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DetectResult) return false
        if (resultCode != other.resultCode) return false
        if (resultType != other.resultType) return false
        // contentEquals treats two null arrays as equal.
        return results.contentEquals(other.results)
    }

    override fun hashCode(): Int {
        var result = resultCode.hashCode()
        result = 31 * result + resultType.hashCode()
        result = 31 * result + results.contentHashCode()
        return result
    }

}
