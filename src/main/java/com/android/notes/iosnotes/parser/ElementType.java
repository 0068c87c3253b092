package com.android.notes.iosnotes.parser;

/**
 * Kinds of content element that parsed note content is split into.
 */
public enum ElementType {

    PARAGRAPH,    // 一般文本
    LIST,        // 列表
    TABLE,        // 表格
    IMAGE        // 图片
}
