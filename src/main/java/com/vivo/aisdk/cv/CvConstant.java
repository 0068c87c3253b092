/*
 * Groups the CV module's shared constants into nested holder classes. These cover HTTP base
 * addresses and relative endpoint paths, meta version numbers, category codes and API type codes.
 * They also hold result codes, system property names, recommendation type strings, resource types
 * and IoT recognition modes. No class here has behavior, and every field is a compile-time
 * constant of type int or String. Java therefore inlines the values into the classes that read
 * them, so a caller compiled against an old value keeps that value until it is recompiled.
 */
package com.vivo.aisdk.cv;

public final class CvConstant {

    public static final String SERVICE_PKG = "com.vivo.aiservice";
    public static final int AIS_CODE_ANDROID_R = 210900;

    /**
     * A non-static inner class, unlike most of the holders after it, so it is reached only through
     * its static constants. Bases carry no trailing slash and every path starts with one, so plain
     * concatenation such as IR_BASE + IR_OCR puts exactly one slash at the join.
     */
    public class HttpConstant {
        public static final String PACKAGE_NAME = "com.vivo.aisdk";
        public static final String ABROAD_DYNAMIC_DOMAIN_KEY = "AISDK_jovision_key";
        public static final String IR_JD_URL = "/transUrls";
        public static final String IR_BASE = "https://picanalysis.vendor.example";
        /**
         * A second base kept next to IR_BASE; which of the two a request uses is not decided in
         * this class.
         */
        public static final String IR_BASE_VERITY = "https://picanalysis-authn.vendor.example";

        /**
         * The endpoint paths below are relative and work with whichever base is chosen. Several
         * carry their own version prefix (/v2, /v3) and others carry none, so the API version
         * differs per endpoint, not per base.
         */
        public static final String IR_PIC_ANALYSIS = "/v3/picAnalysis/general.do";
        public static final String IR_PIC_ANALYSIS_NLP = "/content/general.do";
        public static final String IR_SCANNER_MEDICINE = "/scanner/medicine";
        public static final String IR_SCANNER_BANNER = "/scanner/banner";
        public static final String IR_PIC_ANALYSIS_AR = "/ar/picAnalysis/general.do";
        public static final String IR_OCR_RECOMMEND = "/v3/picAnalysis/ocr.do";
        public static final String IR_OCR = "/v3/picAnalysis/ocrContent.do";
        public static final String IR_QUESTION = "/v3/picAnalysis/question.do";
        public static final String IR_CONFIG = "/picAnalysis/getConfigParams";
        public static final String IR_IOT_ANALYSIS = "/v3/img/iot";
        public static final String IR_STORE = "/picAnalysis/store";
        public static final String IR_STORE_PPT = "/v3/pptImage";
        public static final String IR_SMART_PET = "/picAnalysis/smartpet";
        public static final String IR_WORD2FILE = "/word2File";
        public static final String IR_FILE_OCR = "/v2/picAnalysis/fileOcr.do";
        public static final String IR_GET_RES = "/getRes";
        public static final String IR_AD_RES = "/picAnalysis/file";
        public static final String IR_OCR_CA = "/img/bc";
        public static final String IR_QUESTION_CAL = "/v3/question/ocrCalc";
        public static final String IR_GARBAGE_RECOGNITION = "/v3/img/gc";

        public static final String AIDS_IR_URL_STREAM_QUESTION = "/v3/question/parse/stream";

        /**
         * Overseas bases, one per region suffix. Each is a full origin with no trailing slash and
         * joins with the OS_IR_ paths the same way the domestic ones do.
         */
        public static final String OS_IR_BASE_SG = "https://asia-imagesearch.vendor-global.example";
        public static final String OS_IR_BASE_KZ = "https://kz-imagesearch.vendor-global.example";
        public static final String OS_IR_BASE_RU = "https://ru-imagesearch.vendor-global.example";
        public static final String OS_IR_BASE_IN = "https://in-imagesearch.vendor-global.example";

        /**
         * Holds the same path string as IR_OCR. The two are separate constants, so changing one
         * leaves the other as it is.
         */
        public static final String OS_IR_OCR = "/v3/picAnalysis/ocrContent.do";
        public static final String OS_IR_STORE = "/img/store";
        public static final String OS_IR_GOODS_RECOGNITION = "/v2/img/search";
    }

    /**
     * Also a non-static inner class that only holds constants.
     */
    public class MetaValue {
        public static final int CV_VERSION_NO_META = 0;
        public static final int CV_VERSION_DEFAULT = 1;
        /**
         * Shares the value 1 with CV_VERSION_DEFAULT. A value of 1 cannot tell the two apart, and
         * a switch cannot list both as case labels.
         */
        public static final int CV_VERSION_DOC_DETECT_RECTIFY = 1;
        public static final int CV_VERSION_VISION = 2;
        public static final int CV_VERSION_MULTI_MDL_CLASSIFY = 3;
        public static final int CV_VERSION_OCR_DETECT_RECTIFY = 4;
        public static final int CV_VERSION_VISION_SYNC = 5;
        /**
         * The sequence jumps from 5 to 7; no name is given the value 6.
         */
        public static final int CV_VERSION_OFFLINE_MOSAIC = 7;
    }

    /**
     * Codes run from 0 to 18 with no gaps or repeats, so an array of 19 entries indexed by code
     * covers every category. UNKNOWN at 0 is also the value an unset int field holds.
     */
    public static class Category {
        public static final int UNKNOWN = 0;
        public static final int ANIMAL = 1; // 动物
        public static final int BOOK = 2; // 图书
        public static final int BRAND = 3; // 品牌
        public static final int CAR = 4; // 车辆
        public static final int FOOD = 5; // 食物
        public static final int FLOWER = 6;
        public static final int PERSON = 7; // 人物
        public static final int DOCUMENT = 8; // 文档
        public static final int WINE = 9;
        public static final int MOVIE = 10; // 影视
        public static final int MUSIC = 11;
        public static final int PLANT = 12; // 植物
        public static final int PRODUCT = 13; // 物品
        public static final int SCENE = 14; // 场景
        public static final int COVER = 15; // 封面
        public static final int INDICATOR = 16; // 指标分析
        public static final int SIMILAR = 17; // 同款商品
        public static final int GENERAL = 18; // 其他类型
    }

    /**
     * 识图内部调用原子能力类型
     */
    public static class ApiType {
        /**
         * Capability codes. The regular ones run 1001 to 1044 in steps of one, inside the band
         * marked by IR_BASE and IR_END.
         */
        public static final int TYPE_IR_OCR = 1001;
        public static final int TYPE_IR_PIC_ANALYSIS = 1002;// 图片分析
        public static final int TYPE_IR_MDL = 1003;// 拉取模型接口
        public static final int TYPE_IR_QUESTION = 1004;// 试题解析接口
        public static final int TYPE_IR_OCR_RECOMMEND = 1005;// OCR获取推荐内容
        public static final int TYPE_IR_VIEW_ITEM_DETAILS = 1006;// 获取商品id获取商品地址
        public static final int TYPE_IR_VIEW_SEARCH_LIST = 1007;// 通过商品关键字获取商品列表地址
        public static final int TYPE_IR_LOAD_MDL = 1008;// 加载本地模型
        public static final int TYPE_IR_CLEAR_MDL = 1009;// 清除模型
        public static final int TYPE_IR_IMAGE_CLASSIFY = 1010; // 图像识别
        public static final int TYPE_IR_IS_DOCUMENT = 1011;// 文档识别
        public static final int TYPE_IR_SERIAL_ICPA = 1012;// 综合识别
        public static final int TYPE_IR_GET_AD_RES = 1013; // 广告投放接口
        public static final int TYPE_IR_OCR_RECOMMEND_VN2 = 1014;// OCR获取推荐内容
        public static final int TYPE_IR_IOT_ANALYSIS = 1015;
        public static final int TYPE_IR_OCR_CA = 1016; // 票据识别 Credential Analyse
        public static final int TYPE_IR_QUESTION_CAL = 1017; // 公式识别
        public static final int TYPE_IR_GET_RES = 1018;
        public static final int TYPE_IR_SMART_PET = 1019;//智能宠物识别
        public static final int TYPE_IR_GARBAGE_RECOGNITION = 1020; //垃圾分类
        public static final int TYPE_IR_FILE_OCR = 1021; //文字复刻
        public static final int TYPE_IR_WORD2FILE = 1022;//word 文字复刻
        public static final int TYPE_IR_TRANSFORM2FILE = 1023;
        public static final int TYPE_IR_TRANSFORM2FILE_V2 = 1024;
        public static final int TYPE_IR_STORE_PPT = 1025;
        public static final int TYPE_IR_PIC_ANALYSIS_V2 = 1026;//返回多结果的基础接口
        public static final int TYPE_IR_DOC_DETECT = 1027;//文档检测(可能有两种以上的场景 1、证件类2、文件类)
        public static final int TYPE_IR_DOC_RECTIFY = 1028;//通用文档矫正
        public static final int TYPE_IR_DOC_DETECT_RECTIFY = 1029;//通用文档矫正，并且自动检测
        public static final int TYPE_IR_MULTI_MDL_CLASSIFY = 1030;//多模型检测及多模型识别（召回率高）
        public static final int TYPE_IR_LOAD_ALGORITHM = 1031;//多模型检测及多模型识别（召回率高）里面加载hiai模型
        public static final int TYPE_IR_PIC_ANALYSIS_ID = 1032;//图片分析top类型
        public static final int TYPE_IR_OCR_DETECT = 1033;
        public static final int TYPE_IR_OCR_RECTIFY = 1034;//ocr结果矫正
        public static final int TYPE_IR_QR_CODE_RECTIFY = 1035;// 二维码、条形码矫正（方向+角点）
        public static final int TYPE_IR_QUERY_ALGORITHM_INFO = 1036;// 查询算法系统的运行信息
        public static final int TYPE_IR_VISION_DETECT_SYNC = 1037;// 视觉推荐服务同步版本
        public static final int TYPE_IR_IPC_MOSAIC = 1038;// ipc模组的mosaic配置查询
        public static final int TYPE_IR_VFACE_DETECT = 1039;// vface识别设备化
//        视觉商行识别
        public static final int TYPE_IR_VSR_DETECT = 1040;// 视觉商行识别-检测
        public static final int TYPE_IR_VSR_GET_LABELS = 1041;// 视觉商行识别-提取label
        public static final int TYPE_IR_IMAGE_CAPTION_PROCESS = 1042;
        public static final int TYPE_IR_MATTING_SODPROCESS = 1043;
        public static final int TYPE_IR_AIDS_SEARCH_SUBJECT = 1044;
        /**
         * Bounds of the band 1000 to 1999. A range test against them would accept 1001 through
         * 1044 and the overseas codes 1901 and 1902, but not TYPE_IR_LOAD_CONFIG.
         */
        public static final int IR_BASE = 1000;
        public static final int IR_END = 1999;


        /**
         * Private base for the overseas codes, which are written as OVERSEA_BASE + n. With n = 1
         * the result is 1901 and with n = 2 it is 1902. Up to n = 99 (1999, equal to IR_END) the
         * codes stay inside the band.
         */
        private static final int OVERSEA_BASE = 1900;
        public static final int TYPE_OS_IR_GOODS = OVERSEA_BASE + 1;
        public static final int TYPE_OS_IR_OCR = OVERSEA_BASE + 2;

        /**
         * 99 lies below IR_BASE, outside the 1000 to 1999 band that holds every other value in
         * this class.
         */
        public static final int TYPE_IR_LOAD_CONFIG = 99;

    }

    public static class DomainType {
        /**
         * Paired by name with DomainTypeName.PARTICIPLE, which holds the label for the same
         * domain. Nothing in code links the two, so a new domain needs an entry in both classes.
         */
        public static final String PARTICIPLE = "0";
    }

    public static class DomainTypeName {
        public static final String PARTICIPLE = "分词";
    }

    /**
     * Errors sit in the 60000 range: 60001 to 60008 are consecutive. The HTTP service failure
     * jumps to 60100, leaving 60009 to 60099 unassigned.
     */
    public static class ResultCode {
        public static final int ERROR_CV_PARAMS_ILLEGAL = 60001;
        public static final int ERROR_CV_SERVICE_NOT_EXIST = 60002;
        public static final int ERROR_CV_REMOTE_DISCONNECT = 60003;
        public static final int ERROR_CV_NOT_SUPPORT = 60004;
        public static final int ERROR_CV_TIMEOUT = 60005;
        public static final int ERROR_CV_RESPONSE_NULL = 60006;
        public static final int ERROR_CV_VERIFY_FAILED = 60007;
        public static final int ERROR_CV_SERVER_ERROR = 60008;

        /**
         * http请求服务失败
         */
        public static final int ERROR_CV_HTTP_SERVICE_ERROR = 60100;

    }

    /**
     * Android system property names. The persist. prefix makes a value set on a device survive
     * reboots.
     */
    public static class SystemPropertyKey {
        public static final String IR_DEBUG_OCR = "persist.aisdk.ir.debugOcrUrl";
        public static final String IR_DEBUG_PIC = "persist.aisdk.ir.debugPicUrl";
        public static final String IR_DEBUG_OTHER = "persist.aisdk.ir.debugOtUrl";

        public static final String IR_DEBUG_VERITY = "persist.aisdk.ir.cloudVerity.debugUrl";

        public static final String OSIR_DEBUG = "persist.aisdk.osir.debugUrl";
        public static final String OS_IR_OCR_DEBUG = "persist.aisdk.osir.ocr.debugUrl";

        public static final String OS_IR_GOODS_RECOGNITION_DEBUG = "persist.aisdk.osir.picanalysis.goods.debugUrl";
    }

    /**
     * These are strings, not ints, and their values are unrelated to Category. For example,
     * Category.SIMILAR is 17 while RecommendType.SIMILAR is "4201", so matching names across the
     * two classes do not make the codes interchangeable. They are also declared out of numeric
     * order, so compare them with equals. Compared as strings, "8" (URL) sorts after "21"
     * (PERSON).
     */
    public static class RecommendType {
        public static final String EMAIL = "0";
        public static final String CALENDAR = "4";
        public static final String PHONE_NUMBER_TYPE = "5";
        public static final String MOVIE = "6";
        public static final String CONTACTS_NAME = "13";
        public static final String BOOK = "20";
        public static final String PERSON = "21";
        public static final String URL = "8";
        public static final String WINE = "3002";
        public static final String TIME = "102";
        public static final String CONTACTS = "101";

        public static final String INDICATOR = "4205";//指标分析
        public static final String SIMILAR = "4201";//同款商品

        public static final String ANIMAL = "2002"; // 动物识别
        public static final String MUSIC = "2005"; // 音乐识别
        public static final String PRODUCT = "2004"; // 物品识别
        public static final String BRAND = "2007"; // 商标识别
        public static final String CAR = "2006"; // 车辆识别
        public static final String QUESTION = "2003"; // 试题识别
        public static final String PLANT = "2001"; // 植物识别（花）
        public static final String FOOD = "3001"; // 食品识别
        public static final String LANDSCAPE = "2010"; // 风景识别

        public static final String PRODUCT_RP = "4000"; // 商品返回结果
        public static final String PRODUCT_N = "3004"; // 普通物品（包含条形码）
        public static final String PRODUCT_PS = "5003"; // 普通物品（包含条形码），外链跳转
    }

    // 内部图片参数字段
    public static class PARAMS {
        /**
         * Key string for the internal image parameter described above; the value stored under it
         * is not defined in this class.
         */
        public static final String KEY_INNER_RECYCLE_IMAGE = "_AISDK_INNER_recycleImage";
    }

    /**
     * Readable words rather than numeric codes, compared case-sensitively. "medicine" and
     * "medicineBanner" are distinct values, yet a startsWith("medicine") test would match both.
     */
    public static class ResType {
        public static final String AD = "ad"; // 广告竞价
        public static final String MEDICINE = "medicine"; // 药品识别
        public static final String MEDICINE_BANNER = "medicineBanner"; // banner轮播
        public static final String JD_URL = "jdUrl"; //transform URL to JD
    }

    /**
     * ALL equals OCR | SHAPE (1 | 2 = 3), so the values work as bit flags. A test such as (type &
     * SHAPE) != 0 is true for both SHAPE and ALL.
     */
    public static class IotIRType {
        public static final int OCR = 1;
        public static final int SHAPE = 2;
        public static final int ALL = 3;
    }
}
