/*
 * Key names for NLU and TTS request settings; VivoNluEngine stores the business name under
 * KEY_BUSINESS_NAME.
 */
package com.vivo.speechsdk.core.vivospeech.nlu;

/**
 * @Desc: 语义引擎配置项
 */

public class NluConstants {

    /**
     * （String）语义请求的文本
     */
    public static final String KEY_NLU_TEXT = "key_nlu_text";

    /**
     * （String）业务场景
     */
    public static final String KEY_BUSINESS_NAME = "key_business_name";

    /**
     * 用于区分合成和语义
     */
    public static final String KEY_REQUEST_MODE = "key_request_mode";

    /**
     * 语音合成服务请求超时时间
     */
    public static final String KEY_TTS_TIME_OUT = "key_tts_time_out";

    /**
     * 语义服务请求超时时间
     */
    public static final String KEY_NLU_TIME_OUT = "key_nlu_time_out";

    /**
     * The name keeps its spelling; changing it would break every caller that refers to it.
     */
    public static final String KET_WS_HOST = "key_ws_host";

    public static final String KEY_BUSINESS_INFO = "key_business_info";

    public static final String KEY_USER_INFO = "key_user_info";

}
