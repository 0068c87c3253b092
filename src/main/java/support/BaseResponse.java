package support;

import android.view.View;

import model.FunctionData;

/**
 * Told when a function item of the writing panel, or its retry text, is tapped.
 */
public interface BaseResponse {
    void onFunctionClick(View view, FunctionData data);
}
