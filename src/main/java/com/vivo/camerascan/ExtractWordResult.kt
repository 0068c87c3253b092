/*
 * Mutable pair of extracted text and picture count, defaulting to empty and zero.
 */
package com.vivo.camerascan

data class ExtractWordResult(
    var content: String = "",
    var pictureNum: Int = 0,
)
