/*
 * Adds two host services to BaseOperationCallback: refreshing stroke bounds, and capturing the
 * given canvas rectangle as a Bitmap.
 */
package com.vivo.penengine.engine.draw.smart.general.callback;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.vivo.penengine.engine.draw.BaseOperationCallback;

public interface OnSmartOperateCallback extends BaseOperationCallback {

    void updateStrokesRect();

    Bitmap screenshot(RectF rectF);
}
