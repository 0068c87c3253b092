package com.vivo.ai.gpt.kit.memory.bean

import androidx.annotation.Keep

/**
 * The base of the params of a memory "get" request.
 */
@Keep
open class GetParams
