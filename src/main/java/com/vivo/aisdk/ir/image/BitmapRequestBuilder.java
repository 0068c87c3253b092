/*
 * Collects an image, given as a file path or a Bitmap, plus an optional extra string, and builds
 * an ImageCompressRequest from them. Setters return the builder for chaining, and doBuildRequest
 * delegates to buildRequest, which rejects a builder with no image. The request's constructor
 * reads the three fields directly, so they must be set before building.
 */
package com.vivo.aisdk.ir.image;

import android.graphics.Bitmap;

import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.ApiRequestBuilder;
import com.vivo.aisdk.exception.IllegalUseException;

/**
 * 需要先压缩图片的请求使用此构造器
 * <p>
 * 图片输入须为以下之一
 * 1. 直接传入file地址,由SDK做压缩
 * 2. 传入Bitmap,则由SDK负责转化为file地址,转化后的文件,在request结束阶段做清理.
 *
 * @see BitmapRequestBuilder#setImagePath(String)
 * @see BitmapRequestBuilder#setBitmap(Bitmap)
 * @see BitmapRequestBuilder#setExtra(String)
 */
public class BitmapRequestBuilder extends ApiRequestBuilder {

    protected String imagePath;
    protected Bitmap bitmap;
    protected String extra;

    @Override
    protected ApiRequest doBuildRequest() {
        return buildRequest();
    }

    public BitmapRequestBuilder setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public BitmapRequestBuilder setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public BitmapRequestBuilder setExtra(String extra){
        this.extra = extra;
        return this;
    }

    /**
     * Only the case where both inputs are null is rejected. If both are set, ImageCompressRequest
     * compresses from the bitmap.
     */
    protected ImageCompressRequest buildRequest() {
        if (imagePath == null && bitmap == null) {
            throw new IllegalUseException("you should call image() first, and pass a valid imagePath or bitmap");
        }
        return new ImageCompressRequest(this);
    }
}
