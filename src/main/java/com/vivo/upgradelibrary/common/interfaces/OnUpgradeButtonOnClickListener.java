/*
 * This interface has a single method, so a lambda can implement it; doUpdateProgress passes null
 * for it.
 */
package com.vivo.upgradelibrary.common.interfaces;

import android.view.View;

import java.util.Map;

/**
 * <p> 升级按钮点击回调，返回 true 表示应用已处理该点击
 */
public interface OnUpgradeButtonOnClickListener {
    boolean onUpgradeButtonOnClick(int type, int progress, View v, View.OnClickListener listener,
            Map<Integer, View.OnClickListener> listenerMap);
}
