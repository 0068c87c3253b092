/*
 * Models a PDF session's lifecycle as six states, each with an integer code and a readable label.
 * fromCode maps a stored code back to a state, and the predicate methods group states so callers
 * can decide whether loading or closing is allowed.
 */
package com.android.notes.pdf;

/**
 * PDF会话状态枚举
 */
public enum PDFSessionState {

    /** 未知状态 */
    UNKNOWN(-1, "Unknown"),
    
    /** 正在加载 */
    LOADING(0, "Loading"),
    
    /** 加载成功 */
    LOAD_SUCCESS(1, "Load Success"),
    
    /** 加载失败 */
    LOAD_FAILED(2, "Load Failed"),
    
    /** 正在关闭 */
    CLOSING(3, "Closing"),
    
    /** 已关闭 */
    CLOSED(4, "Closed");

    private final int mCode;
    private final String mDescription;

    PDFSessionState(int code, String description) {
        this.mCode = code;
        this.mDescription = description;
    }

    /**
     * 根据状态码获取枚举值
     * 
     * @param code 状态码
     * @return 对应的状态枚举，未找到返回UNKNOWN
     */
    public static PDFSessionState fromCode(int code) {
        // Linear scan over all constants. A code with no match, such as 7 or -5, falls through to
        // UNKNOWN, and -1 also yields UNKNOWN.
        for (PDFSessionState state : values()) {
            if (state.mCode == code) {
                return state;
            }
        }
        return UNKNOWN;
    }

    /**
     * 获取状态码
     * 
     * @return 状态码
     */
    public int getCode() {
        return mCode;
    }

    /**
     * 获取状态描述
     * 
     * @return 状态描述
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * 检查是否是最终状态
     * 
     * @return 是最终状态则返回true
     */
    public boolean isFinalState() {
        return this == LOAD_SUCCESS || this == LOAD_FAILED || this == CLOSED;
    }

    /**
     * 检查会话是否正在处理中
     * 
     * @return 正在处理则返回true
     */
    public boolean isProcessing() {
        return this == LOADING || this == CLOSING;
    }

    /**
     * 检查是否可以进行关闭操作
     * 
     * @return 可以关闭则返回true
     */
    public boolean canClose() {
        // True for UNKNOWN, LOADING, LOAD_SUCCESS and LOAD_FAILED, so a close may start while a
        // load is still running.
        return this != CLOSING && this != CLOSED;
    }

    /**
     * 检查是否可以进行加载操作
     * 
     * @return 可以加载则返回true
     */
    public boolean canLoad() {
        // Only a fresh or failed session may load. LOAD_SUCCESS, LOADING, CLOSING and CLOSED all
        // return false.
        return this == UNKNOWN || this == LOAD_FAILED;
    }

    @Override
    public String toString() {
        // For example, LOADING prints as "Loading (0)".
        return mDescription + " (" + mCode + ")";
    }
}
