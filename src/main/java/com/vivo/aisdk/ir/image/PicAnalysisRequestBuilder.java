/*
 * Collects an image path or bitmap plus preClasses for a PicAnalysisRequest; the setters return
 * the builder for chaining.
 */
package com.vivo.aisdk.ir.image;

import android.graphics.Bitmap;

import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.ApiRequestBuilder;
import com.vivo.aisdk.exception.IllegalUseException;

public class PicAnalysisRequestBuilder extends ApiRequestBuilder {
    protected String imagePath;
    protected Bitmap bitmap;
    protected String preClasses;

    @Override
    protected ApiRequest doBuildRequest() {
        return build();
    }

    public PicAnalysisRequestBuilder setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public PicAnalysisRequestBuilder setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public PicAnalysisRequestBuilder setPreClasses(String preClassesStr) {
        this.preClasses = preClassesStr;
        return this;
    }

    /**
     * Throws IllegalUseException when neither imagePath nor bitmap is set; one of them is enough.
     */
    protected PicAnalysisRequest build() {
        if (imagePath == null && bitmap == null) {
            throw new IllegalUseException("you should call image() first, and pass a valid imagePath or bitmap");
        }
        return new PicAnalysisRequest(this);
    }
}
