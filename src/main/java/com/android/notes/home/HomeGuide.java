/*
 * Tracks how often the home page has been shown and left, through a counter persisted in
 * NotesUtils. It uses that count to decide when to show the multi-select guide bubble and the
 * open-folder guide. Lifecycle callbacks drive it: onCreate loads the count, and pause and stop
 * raise it while it is below 3. Resume offers the folder guide, which acts only at count 1 and
 * moves it to 2. Skipped guides step the count back down. Every check depends on the views and
 * activity given to setViews, and on the enabled flag.
 */
package com.android.notes.home;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.notes.Notes;
import com.android.notes.home.view.recyclerview.HomeRecyclerView;
import com.android.notes.utils.DeviceUtils;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.RegionUtils;
import com.android.notes.utils.ScreenUtils;
import com.android.notes.utils.WindowStateUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.TabState;
import com.android.notes.utils.WindowUtils;
import com.android.notes.widget.BubbleManager;
import com.android.notes.widget.BubblePopupWindow;

/**
 * 主页的新手引导维护类
 */
public class HomeGuide implements LifecycleObserver {
    private static boolean stopHandled;
    /**
     * In-memory copy of the persisted guide count. It is reloaded in onCreate and on every
     * visibility change, and each change here is written back immediately.
     */
    private int guideShowCount;
    private View menuAnchor;
    private View guideAnchor;
    private View folderAnchor;
    private HomeRecyclerView recyclerView;
    private boolean enabled;
    /**
     * Last state passed to onVisibilityChanged; it starts false, meaning visible.
     */
    private boolean paused;
    private Context context;
    private Activity activity;

    /**
     * 设置相关参数
     */
    public void setViews(Context context,View guideAnchor, View folderAnchor,
                         Activity activity, View anchor, HomeRecyclerView recyclerView) {
        this.context = context;
        this.folderAnchor = folderAnchor;
        this.menuAnchor = anchor;
        this.guideAnchor = guideAnchor;
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    /**
     * 当前界面是否需要跳过引导
     *
     * @return true 跳过引导
     */
    public boolean shouldSkipGuide() {
        // On foldables the guide is skipped when unfolded with window size level below 1, or when
        // folded in a small window.
        if (DeviceUtils.isFoldDevice()) {
            if (DeviceUtils.isUnfoldedScreen(activity) && NotesUtils.getWindowSizeLevel(activity) < 1) {
                return true;
            }
            if (!DeviceUtils.isUnfoldedScreen(activity) && WindowStateUtils.isSmallWindow(activity)) {
                return true;
            }
        }
        if (DeviceUtils.isFoldDevice()) {
            DeviceUtils.isUnfoldedScreen(activity);
        }
        // Tablets skip the guide only when both narrow and without guide support.
        if (DeviceUtils.isPad()) {
            if (!ScreenUtils.isWideScreen(activity) && !NotesUtils.isGuideSupported()) {
                return true;
            }
        }
        // If no rule above matched, multi-window mode alone decides.
        return StaticUtils.isInMultiWindowMode(activity);
    }

    /**
     * 页面暂停或恢复时更新状态
     *
     * @param isShow true 页面暂停  false 页面恢复
     */
    public void onVisibilityChanged(boolean isShow) {
        // A repeated call with the same state is ignored, so two pauses in a row count only once.
        if (paused == isShow) {
            return;
        }
        // Negative persisted values are clamped to 0 before use.
        guideShowCount = Math.max(NotesUtils.getHomeGuideCount(context), 0);
        paused = isShow;
        if (isShow) {
            dismissBubble();
            // For example, a count of 2 on pause becomes 3, after which neither pause nor onStop
            // increments it any further.
            if (guideShowCount < 3) {
                if (!enabled) {
                    return;
                }
                if (shouldSkipGuide()) {
                    return;
                }
                guideShowCount++;
                NotesUtils.setHomeGuideCount(guideShowCount);
            }
        } else {
            // On resume only the folder guide is attempted, and it acts only when the count is
            // exactly 1.
            showOpenFolderGuide();
        }
    }


    /**
     * 设置是否允许展示新手引导
     *
     * @param enabled true 可以展示
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 修复引导次数异常
     */
    public void initGuideCount() {
        // Counts of 1 or less are raised to 2, which moves past the count-1 step where the folder
        // guide shows.
        if (NotesUtils.getHomeGuideCount(context) <= 1) {
            NotesUtils.setHomeGuideCount(2);
            guideShowCount = 2;
        }
    }

    /**
     * 展示多选的引导气泡
     *
     * @param delay  true  延后展示
     */
    public void showGuide(boolean delay) {
        // These early exits leave the count untouched.
        if (paused || recyclerView == null || !enabled || NotesUtils.isGuideDisabled()) {
            return;
        }
        // When skipped, or when another bubble is already up, the count steps back, e.g. 2 to 1,
        // which makes the next resume eligible for the folder guide.
        if (shouldSkipGuide() || BubbleManager.getInstance().isBubbleShowing()) {
            guideShowCount--;
            NotesUtils.setHomeGuideCount(guideShowCount);
            return;
        }


        if (delay) {
            // The delayed path re-enters showGuide with delay false after 100 ms, so every check
            // above runs again before anything is shown.
            recyclerView.postDelayed(this::showGuideNow, 100L);
        } else {
            // The bubble needs guide support, a tablet or wide screen, a pending multi-select
            // guide and the global guide switch, and the window must not be free-form or
            // multi-window. Otherwise nothing shows and the count is unchanged.
            if (NotesUtils.isGuideSupported() && (DeviceUtils.isPad() || ScreenUtils.isWideScreen(activity))) {
                boolean isShowGuide = NotesUtils.isMultiSelectGuideNeeded() && !NotesUtils.isGuideDisabled() && BubbleManager.guideEnabled;
                if (isShowGuide && !WindowUtils.isInFreeFormWindow(activity) &&
                        !StaticUtils.isInMultiWindowMode(activity)) {
                    BubbleManager.getInstance().showMultiSelectGuide(guideAnchor, recyclerView);
                }

            }
        }
    }

    /**
     * 展示文件夹点击下滑的引导气泡
     */
    public void showOpenFolderGuide() {
        LogUtils.d("HomeGuide","<showOpenFolderGuide>");
        if (guideShowCount == 1 && !paused && folderAnchor != null && enabled) {
            // In this region the method returns without changing the count.
            if (RegionUtils.isRegionTKDN()) {
                LogUtils.d("HomeGuide","<showOpenFolderGuide> isRegionTKDN is true");
                return;
            }
            // A skip steps the count back, e.g. 1 to 0, so this guide stays hidden until the count
            // climbs back to 1.
            if (shouldSkipGuide()) {
                guideShowCount--;
                NotesUtils.setHomeGuideCount(guideShowCount);
                LogUtils.d("HomeGuide","<showOpenFolderGuide> isSkipCount");
                return;
            }
            // The count advances even when the activity is not Notes and nothing is shown.
            if (activity instanceof Notes) {
                ((Notes) activity).showOpenFolderGuide();
            }
            // Moving from 1 to 2 makes this guide show at most once each time the count reaches 1.
            guideShowCount++;
            NotesUtils.setHomeGuideCount(guideShowCount);
        }
    }

    private void showGuideNow() {
        showGuide(false);
    }

    /**
     * 消失气泡
     */
    public void dismissBubble() {
        // On large screens only the bubble tagged BUBBLE_TAG_NOTES_FOLDER is dismissed; elsewhere
        // any current bubble is closed.
        if (DeviceUtils.isLargeScreenDevice()) {
            BubblePopupWindow window = BubbleManager.getInstance().getCurrentBubble();
            if (window != null
                    && window.getTag().equals("BUBBLE_TAG_NOTES_FOLDER")) {
                BubbleManager.getInstance().dismiss();
            }
        } else {
            BubbleManager.getInstance().dismiss();
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        // Loads the raw persisted value without the clamp applied in onVisibilityChanged.
        guideShowCount = NotesUtils.getHomeGuideCount(context);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // The bubble is dismissed before any early return.
        dismissBubble();
        stopHandled = false;
        // A pause has already counted this exit, so a stop while paused does not increment again.
        if (paused) {
            return;
        }
        if (guideShowCount >= 3) {
            return;
        }
        if (!enabled) {
            return;
        }
        if (shouldSkipGuide()) {
            return;
        }
        guideShowCount++;
        NotesUtils.setHomeGuideCount(guideShowCount);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // The visibility hooks act only while tab 0 is current.
        if (TabState.mWhichTab == 0) {
            onVisibilityChanged(false);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if (TabState.mWhichTab == 0) {
            onVisibilityChanged(true);
        }
    }
}
