/*
 * Collects an image source and an image type, then builds an ImageTranslateRequest once validate
 * has decided whether the image comes from a file. A usable bitmap takes priority; otherwise the
 * path must name an existing file.
 */
package com.vivo.aisdk.nmt.translate;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.ApiRequestBuilder;
import com.vivo.aisdk.exception.IllegalUseException;

import java.io.File;

/**
 * 图片翻译
 */
public class ImageTranslateRequestBuilder extends ApiRequestBuilder {

    /**
     * Has no setter; validate sets it, and the request constructor reads it to choose between
     * imagePath and bitmap.
     */
    protected boolean fromFile;
    protected String imagePath;
    protected Bitmap bitmap;
    protected int imageType;

    @Override
    protected ApiRequest doBuildRequest() {
        return buildImageRequest();
    }

    public ImageTranslateRequestBuilder setImagePath(String path) {
        imagePath = path;
        return this;
    }

    public ImageTranslateRequestBuilder setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public ImageTranslateRequestBuilder setImageType(int imageType) {
        this.imageType = imageType;
        return this;
    }

    protected ImageTranslateRequest buildImageRequest() {
        validate();
        return new ImageTranslateRequest(this);
    }

    /**
     * A non-null bitmap that isn't recycled is used as given, and the path is ignored. Otherwise
     * an empty path or a missing file throws IllegalUseException, while a valid path sets
     * fromFile. For example, a recycled bitmap together with an existing path results in fromFile
     * = true.
     */
    private void validate() {
        if (bitmap == null || bitmap.isRecycled()) {
            if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
                throw new IllegalUseException("img illegal!!!");
            }
            fromFile = true;
        }
    }

}
