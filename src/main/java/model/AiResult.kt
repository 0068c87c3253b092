package model

/**
 * What the AI engine answered for one request: the result code (200 success), the request's type
 * (1001 OCR, 1027 document detection, 1028 rectification), the engine that answered and its
 * results; [index] is the page the answer belongs to.
 */
class AiResult(
    val code: Int,
    val type: Int,
    val engine: Int,
    val data: Array<out Any?>?,
    val index: Int = 0,
)
