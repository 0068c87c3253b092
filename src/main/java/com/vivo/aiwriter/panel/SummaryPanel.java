/*
 * Panel built on BasePanel that shows its first view when opened and, in a small window, caps its
 * sheet behavior's width below the screen width. Binding writes the config name into the title.
 * getSummarySID looks up an upload session id by the path given to setSummaryFilePath, so that
 * setter must run first. The recommendation scenario is passed straight to the shared
 * RecommendCache.
 */
package com.vivo.aiwriter.panel;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import model.PanelConfig;

import widget.ItemBinder;

import chat.RecommendCache;

import com.vivo.aiwriter.fileupload.FileUploadManager;

import util.DensityUtils;
import utils.Logger;

import java.util.List;

/**
 * 智能总结
 */
public class SummaryPanel extends BasePanel<PanelConfig, PanelConfig> implements ItemBinder {

    /**
     * Key for FileUploadManager.getSid. It stays null until setSummaryFilePath is called, and
     * until then getSummarySID returns an empty string.
     */
    private String summaryFilePath;

    public SummaryPanel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SummaryPanel(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Only acts in a small window. Other window states keep whatever max width the behavior
     * already has.
     */
    public void adjustBehaviorWidth() {
        if (isSmallWindowStatus(this.screenState.windowStatus)) {
            // Screen width less a 30dp margin on each side. For example, 1080px at density 3 gives
            // 1080 - 2 * 90 = 900px.
            int maxWidth = this.screenState.screenWidth - (DensityUtils.dpToPx((Context) this.activity.get(), 30) * 2);
            getBehavior().setMaxWidth(maxWidth);
        }
    }

    @Override
    public void onPanelShow() {
        super.onPanelShow();
        showView(0);
    }

    @Override
    public void onScreenChanged() {
        super.onScreenChanged();
        // Screen size and window state can change here, so the width cap is recomputed after the
        // base class has handled the change.
        adjustBehaviorWidth();
    }

    private void bindView(final View view, final PanelConfig param) {
    }

    @Override
    public void bind(View currentView, PanelConfig param) {
        // The title changes only when a config is given and asks for its name to be shown.
        // Otherwise the previous title text stays.
        if (param != null && param.isShowName()) {
            getTitleTextView().setText(param.getName());
        }
        bindView(currentView, param);
    }

    @Override
    public PanelConfig getSelectedConfigBean() {
        return null;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Logger.info("SummaryPanel", "onConfigurationChanged update summary panel");
        throw null;
    }

    @Override
    public void onPanelStateChanged(int state) {

    }

    public void refreshPanel() {
        throw null;
    }

    public void updatePanel(int i) {
        throw null;
    }

    public void setItems(List list) {
        throw null;
    }

    public FileUploadView getFileUploadView() {
        return fileUploadView;
    }

    public String getSummarySID() {
        // With no path there is nothing to look up, so callers get an empty string rather than
        // null.
        if (!TextUtils.isEmpty(summaryFilePath)) {
            return FileUploadManager.getInstance().getSid(summaryFilePath);
        }
        return "";
    }

    public void setRecommendClickListener(OnRecommendClickListener listener) {
    }

    public void setSummaryFilePath(String path) {
        this.summaryFilePath = path;
    }

    public void setTargetLocalRecommendScenario(int scenario) {
        RecommendCache.getInstance().setTargetLocalRecommendScenario(scenario);
    }

    public interface OnRecommendClickListener {
    }

}
