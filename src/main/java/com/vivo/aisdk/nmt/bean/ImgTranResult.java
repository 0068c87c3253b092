/*
 * Holds one image-translation result: a result code, request id, text JSON, and the translated
 * image and optional overlay as encoded bytes, which the getters decode into new Bitmaps on every
 * call.
 */
package com.vivo.aisdk.nmt.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 *  翻译结果
 */
public class ImgTranResult {

    /**
     * 结果码
     */
    public String code;
    /**
     * 翻译后的图片数据
     */
    public byte[] img;
    /**
     * 翻译后的覆盖图数据,可能为null
     */
    public byte[] imgOverlay;
    /**
     * 请求ID
     */
    public String requestId;
    /**
     *  文本结果 (JSON)
     */
    public String textJson;

    @Override
    public String toString() {
        return "{" +
                requestId +
                ", code == " + code +
                ", text == " + textJson +
                '}';
    }

    /**
     * 获取翻译后的图片
     */
    public Bitmap getTranslatedImg() {
        if (img == null)
            return null;

        // Decodes the whole array; BitmapFactory returns null when the bytes are not a decodable
        // image, so callers must handle null either way.
        return BitmapFactory.decodeByteArray(img, 0, img.length);
    }

    /**
     * 获取翻译后的覆盖图
     */
    public Bitmap getTranslatedOverlayImg() {
        if (imgOverlay == null)
            return null;

        return BitmapFactory.decodeByteArray(imgOverlay, 0, imgOverlay.length);
    }
}
