/*
 * Holds a vision label name and confidence, with the JSON keys, the yes and no values of
 * isDocument, and the category names a label can carry.
 */
package com.vivo.aisdk.ir.vision;

/**
 * {
 * "label": "文档",
 * "confidence":0.0529
 * "isDocument": "yes"
 * }
 */
public class VisionLabel {

    private String labelName;
    private double confidence;

    public static final String KEY_LABEL = "label";
    public static final String KEY_CONFIDENCE = "confidence";
    public static final String KEY_IS_DOCUMENT = "isDocument";

    /**
     * isDocument holds one of these strings, as in the class comment, rather than a JSON boolean.
     */
    public static final String VALUE_YES = "yes";
    public static final String VALUE_NO = "no";

    /**
     * Categories are the literal label texts, not translations; the class comment's "label"
     * example matches CATEGORY_DOCUMENT.
     */
    public static final String CATEGORY_DOCUMENT = "文档";
    public static final String CATEGORY_ANIMAL = "动物";
    public static final String CATEGORY_PLANT = "植物";
    public static final String CATEGORY_FLOWER = "花卉";
    public static final String CATEGORY_WINE_LABEL = "酒标";
    public static final String CATEGORY_OTHER = "其它";
    public static final String CATEGORY_SCENERY = "风景";
    public static final String CATEGORY_PORTRAIT = "人像";
    public static final String CATEGORY_CAR = "汽车";
    public static final String CATEGORY_COVER = "封面";
    public static final String CATEGORY_FOOD = "美食";
    public static final String CATEGORY_TRADEMARK = "商标";

}
