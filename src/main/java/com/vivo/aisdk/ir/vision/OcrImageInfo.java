/*
 * Holds an image's width and height and its list of OCR results, alongside the JSON key names for
 * each.
 */
package com.vivo.aisdk.ir.vision;

import java.util.List;

/**
 * {
 * "width":540 //图片尺寸的宽
 * "height":960 //图片尺寸的高
 * "ocrResult":[ ... ]
 * }
 */
public class OcrImageInfo {

    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_OCR_RESULT = "ocrResult";
    private int width;
    private int height;
    private List<Object> ocrResults;

}
