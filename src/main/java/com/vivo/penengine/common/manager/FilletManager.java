/*
 * Singleton holding the current system fillet level and radius, read from VThemeIconUtils when the
 * instance is created and replaced through onFilletChanged. Views and popups register
 * FilletStatusListener callbacks. On a real change the new values are stored before any listener
 * is called, so a listener that calls updateFilletView already sees the new radius. Each
 * updateFilletView overload applies currentFillet unless the level is -1 or 1, in which case it
 * falls back to a default radius.
 */
package com.vivo.penengine.common.manager;

import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.penengine.common.popupwindow.BasePopupWindow;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.view.ShadowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统圆角工具类，支持针对 ShadowLayout 和 BasePopupWindow 的系统圆角适配。
 */
public class FilletManager {
    private static final String TAG = "FilletManager";
    private final List<FilletStatusListener> mFilletStatusListenerList = new ArrayList<>();
    private static volatile FilletManager instance;
    private int currentFilletLevel = VThemeIconUtils.getSystemFilletLevel();
    private int currentFillet = VThemeIconUtils.getSystemFillet();

    /**
     * 适配 ShadowLayout 的系统圆角。
     */
    public void updateFilletView(ShadowLayout shadowLayout) {
        // Levels -1 and 1 both take the reset branch; any other level, including 0, applies
        // currentFillet.
        if (currentFilletLevel != -1 && currentFilletLevel != 1) {
            shadowLayout.setShadowRadius(currentFillet);
        } else {
            shadowLayout.resetShadowRadius();
        }
    }

    /**
     * 适配 BasePopupWindow 的系统圆角。
     */
    public void updateFilletView(BasePopupWindow basePopupWindow) {
        if (currentFilletLevel != -1 && currentFilletLevel != 1) {
            basePopupWindow.setShadowRadius(currentFillet);
        } else {
            basePopupWindow.resetShadowRadius();
        }
    }

    /**
     * Uses the same level test as above, but the fallback is the caller's defaultRadius instead of
     * the layout's own reset.
     */
    public void updateFilletView(ShadowLayout shadowLayout, float defaultRadius) {
        if (currentFilletLevel != -1 && currentFilletLevel != 1) {
            shadowLayout.setShadowRadius(currentFillet);
        } else {
            shadowLayout.setShadowRadius(defaultRadius);
        }
    }


    private FilletManager() {
    }

    /**
     * 线程安全单例
     */
    public static FilletManager getInstance() {
        // Double-checked locking: the volatile field keeps another thread from seeing a partly
        // built object, and the lock is taken only while the instance is still null.
        if (instance == null) {
            synchronized (FilletManager.class) {
                if (instance == null) {
                    instance = new FilletManager();
                }
            }
        }
        return instance;
    }

    /**
     * 当系统圆角改变时，调用此方法通知所有监听器。
     *
     * @param filletLevel 新的圆角等级
     * @param fillet      新的圆角值
     */
    public void onFilletChanged(int filletLevel, int fillet) {
        // Both values must match to skip, so a change in either one alone still notifies every
        // listener.
        if (filletLevel == currentFilletLevel && fillet == currentFillet) {
            return; // 无变化，无需通知
        }
        LogUtil.d(TAG, "system fillet changed, level:" + filletLevel + ",fillet:" + fillet);
        currentFilletLevel = filletLevel;
        currentFillet = fillet;
        for (FilletStatusListener listener : mFilletStatusListenerList) {
            if (listener != null) {
                listener.onFilletChanged();
            }
        }
    }

    /**
     * 注册系统圆角监听器。
     *
     * @param listener 监听器对象
     */
    public void registerFilletStatusListener(FilletStatusListener listener) {
        // Null and already registered listeners are ignored, so each listener is called at most
        // once per change.
        if (!mFilletStatusListenerList.contains(listener) && listener != null) {
            mFilletStatusListenerList.add(listener);
        }
    }

    /**
     * 释放所有监听器资源。
     */
    public void release() {
        mFilletStatusListenerList.clear();
    }

    /**
     * 注销系统圆角监听器。
     *
     * @param listener 监听器对象
     */
    public void unregisterFilletStatusListener(FilletStatusListener listener) {
        mFilletStatusListenerList.remove(listener);
    }

    /**
     * 系统圆角变化监听器
     */
    public interface FilletStatusListener {
        /**
         * 当系统圆角改变时回调
         */
        void onFilletChanged();
    }
}
