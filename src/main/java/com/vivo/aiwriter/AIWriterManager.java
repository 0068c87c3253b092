/*
 * Sets up the writer SDK and reacts to lifecycle events. The nested Builder collects the
 * Application, identity strings and UI flags. build() then initialises AppContext, creates a
 * manager and copies every builder setting into the shared AiConfig singleton, so a second build()
 * overwrites the first one's configuration. The manager is a LifecycleEventObserver that passes
 * each event to PanelManager. It registers the chat listener on ON_CREATE, and on ON_DESTROY it
 * unregisters the GPT kit listener, clears the recommendation cache and releases file uploads.
 * build() does not register the manager, so the caller must add it to a Lifecycle for any of this
 * to run.
 */
package com.vivo.aiwriter;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import chat.RecommendCache;
import chat.AiChatManager;

import com.vivo.aiwriter.fileupload.FileUploadManager;
import com.vivo.aiwriter.panel.PanelManager;

import config.AiConfig;

import support.AppContext;
import utils.Logger;

/**
 * AIWriter全局管理类
 */
public final class AIWriterManager implements LifecycleEventObserver {
    // 整个SDK的全局上下文,当前SDK依赖的context
    private Application application;
    private PanelManager panelManager;

    /**
     * Private, so Builder.build() is the only way to get a manager, and each build() returns a new
     * instance.
     */
    private AIWriterManager() {
        panelManager = PanelManager.getInstance();
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        Logger.info("AIWriterManager", "<onStateChanged> event: " + event);
        // Called for every event before the create and destroy handling below, so the panel sees
        // ON_DESTROY before the listeners and caches are torn down.
        PanelManager.getInstance().onStateChanged(source, event);
        switch (event) {
            case ON_CREATE:
                // Pairs with the unregister under ON_DESTROY. An observer added after its owner
                // was created still receives ON_CREATE, because androidx replays the events needed
                // to reach the current state.
                AiChatManager.Holder.INSTANCE.registerListener();
                break;
            case ON_DESTROY: {
                AiChatManager aiChatManager = AiChatManager.Holder.INSTANCE;
                Logger.info("GPTKitManager", "<unregisterListener> ");
                aiChatManager.getGptKit().unregisterListener();
                // Clearing the cache and releasing uploads on destroy means a later ON_CREATE
                // starts from an empty recommendation cache.
                RecommendCache.getInstance().clear();
                FileUploadManager.getInstance().release();
                break;
            }
            // ON_START, ON_RESUME, ON_PAUSE, ON_STOP and ON_ANY reach only PanelManager.
            default:
                break;
        }
    }

    /**
     * AIWriter初始化builder类
     */
    public static class Builder {
        private Application mApplication;
        private String mAppId;
        private String mVivoToken;
        private String mOpenId;
        private String mAppKey;
        private String mBusinessName;
        /**
         * User experience, rich text, AI recommendation and the input box start enabled. A setter
         * call is needed only to turn one of them off.
         */
        private boolean mIsUserExperienceOpen = true;
        private boolean mUploadFileBeforeSummaryChat = false;
        private boolean mEnableRichText = true;
        private boolean mEnableAiRecommend = true;
        private boolean mEnableInputBox = true;
        /**
         * This flag and mIsShowResultPanel are independent and copied separately into AiConfig.
         * The builder does not reconcile them, so onlyShowResultPanel true together with
         * isShowResultPanel false is kept as given.
         */
        private boolean mOnlyShowResultPanel = false;

        // 是否开启外部知识库，默认不开启
        private boolean mEnableExternalDatabase = false;
        // 是否展示结果面板(默认显示)
        private boolean mIsShowResultPanel = true;
        // 是否及时切换指令面板的高度（默认不切换）（控制指令面板随着键盘高度而变化）
        private boolean mIsSwitchCmdPanelHeight = false;
        // 是否做为浮层出现（默认不在浮层出现）
        private boolean mIsFloatingPanel = false;

        public Builder(Application application) {
            // No null check is made; the value is used only in build().
            mApplication = application;
        }

        /**
         * 设置AppId
         */
        public Builder setAppId(String appId) {
            // Each setter stores its value and returns this, so calls chain, and calling a setter
            // twice keeps the last value. Strings that are never set stay null and are copied into
            // AiConfig as null.
            mAppId = appId;
            return this;
        }

        /**
         * 设置VivoToken
         */
        public Builder setVivoToken(String vivoToken) {
            mVivoToken = vivoToken;
            return this;
        }

        /**
         * 设置openId
         */
        public Builder setOpenId(String openId) {
            mOpenId = openId;
            return this;
        }

        /**
         * 设置AppKey
         */
        public Builder setAppKey(String appKey) {
            mAppKey = appKey;
            return this;
        }

        /**
         * 设置业务方名称
         */
        public Builder setBusinessName(String businessName) {
            mBusinessName = businessName;
            return this;
        }

        public Builder setIsUserExperienceOpen(boolean isUserExperienceOpen) {
            mIsUserExperienceOpen = isUserExperienceOpen;
            return this;
        }

        /**
         * 设置是否在总结Summary和文件对话时走文件上传流程否则走全文请求流程,包括重新回答与更多总结
         */
        public Builder setUploadFileBeforeSummaryChat(boolean uploadFileBeforeSummaryChat) {
            mUploadFileBeforeSummaryChat = uploadFileBeforeSummaryChat;
            return this;
        }

        public Builder setEnableRichText(boolean enableRichText) {
            mEnableRichText = enableRichText;
            return this;
        }

        public Builder setEnableAiRecommend(boolean enableAiRecommend) {
            mEnableAiRecommend = enableAiRecommend;
            return this;
        }

        public Builder setEnableInputBox(boolean enableInputBox) {
            mEnableInputBox = enableInputBox;
            return this;
        }

        public Builder setOnlyShowResultPanel(boolean onlyShowResultPanel) {
            mOnlyShowResultPanel = onlyShowResultPanel;
            return this;
        }

        public Builder setEnableExternalDatabase(boolean enableExternalDatabase) {
            mEnableExternalDatabase = enableExternalDatabase;
            return this;
        }

        public Builder setIsShowResultPanel(boolean isShowResultPanel) {
            mIsShowResultPanel = isShowResultPanel;
            return this;
        }

        public Builder setIsSwitchCmdPanelHeight(boolean isSwitchCmdPanelHeight) {
            mIsSwitchCmdPanelHeight = isSwitchCmdPanelHeight;
            return this;
        }

        public Builder setIsFloatingPanel(boolean floatingPanel) {
            mIsFloatingPanel = floatingPanel;
            return this;
        }

        public AIWriterManager build() {
            // Runs before the manager constructor, which already calls PanelManager.getInstance(),
            // so the context is in place by then.
            AppContext.init(mApplication);
            // 初始化AIWriterManager
            AIWriterManager aiWriterManager = new AIWriterManager();
            // 设置全局上下文
            aiWriterManager.application = mApplication;

            // Writes into the shared AiConfig singleton rather than into the new manager, so each
            // build() replaces the configuration seen by every reader of AiConfig.
            AiConfig aiConfig = AiConfig.Holder.INSTANCE;
            aiConfig.appId = mAppId;
            aiConfig.vivoToken = mVivoToken;
            aiConfig.openId = mOpenId;
            aiConfig.appKey = mAppKey;
            aiConfig.businessName = mBusinessName;
            aiConfig.isUserExperienceOpen = mIsUserExperienceOpen;
            aiConfig.uploadFileBeforeSummaryChat = mUploadFileBeforeSummaryChat;
            aiConfig.enableRichText = mEnableRichText;
            aiConfig.enableAiRecommend = mEnableAiRecommend;
            aiConfig.enableInputBox = mEnableInputBox;
            aiConfig.onlyShowResultPanel = mOnlyShowResultPanel;
            aiConfig.enableExternalDatabase = mEnableExternalDatabase;
            aiConfig.isShowResultPanel = mIsShowResultPanel;
            aiConfig.isSwitchCmdPanelHeight = mIsSwitchCmdPanelHeight;
            aiConfig.isFloatingPanel = mIsFloatingPanel;

            return aiWriterManager;
        }
    }
}
