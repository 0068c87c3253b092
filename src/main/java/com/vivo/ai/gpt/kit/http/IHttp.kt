/*
 * Declares the two asynchronous server requests, photo segmentation and circle search, on top of
 * IKitInit. Each request reports back through the IHttpCallback it is given.
 */
package com.vivo.ai.gpt.kit.http

import com.vivo.ai.gpt.kit.core.IKitInit
import com.vivo.ai.gpt.kit.http.bean.CircleSearchRequest
import com.vivo.ai.gpt.kit.http.bean.PhotoSegmentRequest
import com.vivo.ai.gpt.kit.http.callback.IHttpCallback

interface IHttp:IKitInit {

    fun photoSegmentEliminate(phoneSegmentRequest:PhotoSegmentRequest, callback:IHttpCallback)
    fun preCircleSearch(searchRequest:CircleSearchRequest, callback:IHttpCallback)
}
