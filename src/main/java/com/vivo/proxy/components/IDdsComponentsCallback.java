/*
 * Caller-side result callback; onResultData defaults to doing nothing, so overriding is optional.
 */
package com.vivo.proxy.components;

import android.os.Bundle;

import com.vivo.cowork.components.ResultData;

public interface IDdsComponentsCallback {
    /**
     * 远端结果数据的回调
     * @param resultData
     * @param extras
     */
    default void onResultData(ResultData resultData, Bundle extras) {

    }
}
