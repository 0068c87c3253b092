/*
 * A single nullable type string wrapped as its own holder.
 */
package com.vivo.ai.gpt.kit.upload.file

data class FileType(
   val type:String?
)
