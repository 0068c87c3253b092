/*
 * Collects one image input (a file path, a Bitmap, raw bytes or a yuv string), plus size, rotation
 * and a compressed flag, and builds an OfflineImageRequest from them. SerialClassifyRequest uses
 * it to build its classify step from the compressed file path. buildRequest checks the inputs and
 * normalizes rotation before the request is constructed.
 */
package com.vivo.aisdk.ir.image;

import android.graphics.Bitmap;

import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.ApiRequestBuilder;
import com.vivo.aisdk.exception.IllegalUseException;

/**
 * 图片类请求的构造器, 输入须为图片路径、Bitmap、数据或yuv之一
 *
 * @see ImageRequestBuilder#setImagePath(String)
 * @see ImageRequestBuilder#setBitmap(Bitmap)
 * @see ImageRequestBuilder#setData(byte[])
 * @see ImageRequestBuilder#setYuv(String)
 */
public class ImageRequestBuilder extends ApiRequestBuilder {

    protected String imagePath;

    protected Bitmap setBitmap;

    protected byte[] data;

    protected String yuv;

    protected boolean compressed;

    protected int width;

    protected int height;

    protected int rotation;


    @Override
    protected ApiRequest doBuildRequest() {
        return buildRequest();
    }

    public ImageRequestBuilder setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public ImageRequestBuilder setBitmap(Bitmap bitmap) {
        this.setBitmap = bitmap;
        return this;
    }

    public ImageRequestBuilder setData(byte[] data) {
        this.data = data;
        return this;
    }

    public ImageRequestBuilder setYuv(String yuv) {
        this.yuv = yuv;
        return this;
    }

    public ImageRequestBuilder setCompressed(boolean compressed) {
        this.compressed = compressed;
        return this;
    }

    public ImageRequestBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ImageRequestBuilder setRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }

    protected OfflineImageRequest buildRequest() {
        // Any one of the four inputs is enough. The check does not test whether a path exists or
        // whether the data is non-empty.
        if (imagePath == null && setBitmap == null && yuv == null && data == null) {
            throw new IllegalUseException("you should call image() or data() or yuv() first, "
                    + "to have a valid inputData");
        }
        // Rotation must lie in [0, 360). A value such as -90 or 450 is reset to 0, not wrapped to
        // 270 or 90.
        if (rotation < 0 || rotation >= 360) {
            rotation = 0;
        }
        compressed = false;
        return new OfflineImageRequest(this);
    }

    @Override
    protected long getDefaultTimeout() {
        return 0;
    }
}
