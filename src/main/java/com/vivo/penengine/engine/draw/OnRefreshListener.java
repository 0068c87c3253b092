/*
 * Single no-argument callback interface; onRefresh carries no data.
 */
package com.vivo.penengine.engine.draw;

public interface OnRefreshListener {
    void onRefresh();
}
