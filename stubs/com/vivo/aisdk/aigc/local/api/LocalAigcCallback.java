// Stand-in for the AI SDK's on-device AIGC callback: a result, an error, the end.
package com.vivo.aisdk.aigc.local.api;

import com.vivo.aisdk.aigc.local.internal.ResponseResult;

public interface LocalAigcCallback {
    void onResult(ResponseResult result);

    void onError(int code, String msg, ResponseResult result);

    void onEnd(ResponseResult result);
}
