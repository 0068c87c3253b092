package com.android.notes.span;

import android.text.style.UpdateLayout;

/**
 * 这个masker只是做个标记作用
 * 这个masker覆盖的范围，标记这一行可以调用重计算布局
 */
public class LayoutMarkerSpan implements UpdateLayout {
}
