package com.vivo.penengine.common.entity;

/**
 * 胶带状态
 */
public enum  TapeState {
    SHOW,           // 展示整个胶带
    HIDE_TEXTURE,   // 隐藏纹理
    HIDE_ALL,       // 隐藏整个胶带
    /**
     * NONE is the starting value, before any show or hide is applied.
     */
    NONE            // 初始状态，无状态
}
