/*
 * A request parameter type that adds nothing to the kit's BaseRequestParams.
 */
package com.android.notes.gptkit.bean;

import com.vivo.ai.gpt.kit.websocket.bean.BaseRequestParams;

public class RequestParams extends BaseRequestParams {
}
