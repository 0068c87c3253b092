/*
 * Result callback whose default ignores the ResultData and Bundle.
 */
package com.vivo.cowork.callback;

import android.os.Bundle;

import com.vivo.cowork.components.ResultData;

public interface IComponentsCallback {
    default void onResultData(ResultData resultData, Bundle param) {
    }
}
