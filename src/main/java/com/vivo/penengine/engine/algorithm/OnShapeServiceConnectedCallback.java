/*
 * One-method hook that the algorithm modules call once shape recognition is usable.
 */
package com.vivo.penengine.engine.algorithm;

/*
 * 服务连接回调
 */
public interface OnShapeServiceConnectedCallback {
    void onShapeServiceConnected();
}
