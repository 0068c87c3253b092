package com.vivo.penengine.common.entity;

/**
 * 胶带重绘原因类型
 */
public enum TapeRedrawReason {
    /**
     * Each constant names the tape action that causes a redraw. IGNORE causes none.
     */
    IGNORE, // 无需重绘
    TAPE_DELETE, // 删除胶带
    TAPE_CLICKED, // 点击胶带
    TAPE_ALL_SHOW, // 显示所有胶带
    TAPE_ALL_HIDE, // 隐藏所有胶带
}
