package com.android.notes.easyshare.mov.parese;

/**
 * 资源文件的类型
 */
public class ResourceType {
    /**
     * 图片
     */
    public static final int IMAGE_TYPE = 1;
    /**
     * 涂鸦
     */
    public static final int TUYA_TYPE = 2;
    /**
     * 语音
     */
    public static final int AUDIO_TYPE = 3;
    /**
     * 录音
     */
    public static final int RECORD_TYPE = 4;
    /**
     * 视频
     */
    public static final int VIDEO_TYPE = 5;
}
