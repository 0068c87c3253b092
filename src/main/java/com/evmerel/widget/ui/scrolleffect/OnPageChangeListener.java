package com.evmerel.widget.ui.scrolleffect;

/**
 * Implemented by code that must react once the shown page switches.
 */
public interface OnPageChangeListener {
    /**
     * 页面改变时调用
     * @param toPage 切换后的页面
     */
    void onPageChange(int toPage);
}
