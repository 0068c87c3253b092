package com.vivo.penengine.engine.draw;

/**
 * Tells the host about changes made by the draw module that it keeps elsewhere.
 */
public interface DrawModuleCallback {
    /**
     * 最近使用颜色变化
     *
     * @param color 新的颜色
     */
    void recentColorChanged(int color);
}
