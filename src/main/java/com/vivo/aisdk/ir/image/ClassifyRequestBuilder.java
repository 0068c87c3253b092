/*
 * Collects an image path or Bitmap and a request mode, and builds a SerialClassifyRequest, which
 * classifies the image before starting its analysis request. buildRequest validates the input and
 * normalizes mode in place. The request's constructor then copies imagePath, bitmap and mode from
 * this builder.
 */
package com.vivo.aisdk.ir.image;

import android.graphics.Bitmap;

import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.ApiRequestBuilder;
import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.support.Utils;

/**
 * 分类任务
 * <p>
 * 1. 先执行分类,然后在发起后续流程
 *
 * @see ClassifyRequestBuilder#setImagePath(String)
 * @see ClassifyRequestBuilder#setBitmap(Bitmap)
 * @see ClassifyRequestBuilder#setMode(int)
 */
public class ClassifyRequestBuilder extends ApiRequestBuilder {

    protected String imagePath;
    protected Bitmap bitmap;
    protected int mode;

    @Override
    protected ApiRequest doBuildRequest() {
        return buildRequest();
    }

    public ClassifyRequestBuilder setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public ClassifyRequestBuilder setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public ClassifyRequestBuilder setMode(int mode) {
        this.mode = mode;
        return this;
    }

    protected SerialClassifyRequest buildRequest() {
        if (imagePath == null && bitmap == null) {
            throw new IllegalUseException("you should call image() first, and pass a valid imagePath or bitmap");
        }
        // An unset mode is 0. Any value that Utils.checkRequestModeValid rejects is replaced by 4
        // here, before the constructor copies it.
        if (!Utils.checkRequestModeValid(mode)) {
            mode = 4;
        }
        return new SerialClassifyRequest(this);
    }
}
