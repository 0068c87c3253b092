package com.vivo.ai.gpt.kit.vector

import com.vivo.ai.gpt.kit.core.IKitInit
import com.vivo.ai.gpt.kit.vector.bean.VectorQuery
import com.vivo.ai.gpt.kit.vector.callback.IVectorCallback

/**
 * Vector store operations. The task client must be supplied through init before any of these calls
 * sends a request.
 */
interface IVector : IKitInit {
    /**
     * 初始化向量库
     */
    fun initVector(callback: IVectorCallback)

    /**
     * 查询向量库
     * @param request VectorQuery 查询请求
     * @param callback IVectorCallback 回调
     */
    fun queryVector(request: VectorQuery, callback: IVectorCallback)

    /**
     * 释放向量库
     */
    fun releaseVector()
}
