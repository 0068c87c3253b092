/*
 * Displays streamed AI writing output in a scrollable text view, with two horizontal
 * recommendation lists below it: local commands and AI suggestions. A host drives it through
 * onPanelStateChanged. State 2 clears everything, state 4 reveals the hint and recommendation area
 * and schedules loadRecommendOnEnd, state 6 delivers pending AI suggestions at once, and state 7
 * marks the panel finished. AI suggestions are read from the shared RecommendCache by a
 * RecommendDelayChecker posted on the view's handler, and a new check replaces any pending one.
 * Touches on the scroll view pause auto-scroll, and a message on uiHandler resumes it; fade masks
 * at the list edges follow each list's scroll position.
 */
package com.vivo.aiwriter.panel;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.utils.VCollectionUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.scrollbar.VFastScrollView;
import com.vivo.aiwriter.R;
import com.vivo.aiwriter.ui.ResultOutputScrollView;
import com.vivo.aiwriter.ui.ResultOutputTextView;
import com.vivo.aiwriter.ui.recommend.BackwardRecommendView;
import com.vivo.aiwriter.util.FontUtils;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import listener.RecommendClickListener;

import util.DensityUtils;
import utils.DeviceUtil2;
import utils.Logger;

import config.AiConfig;
import chat.RecommendCache;
import model.RecommendItem;
import anim.ViewAnimUtils;
import com.android.notes.utils.NestedScrollListener;
import responsive.ConfigChangeHelper;
import responsive.ResponsiveConfigListener;
import responsive.WindowInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ResultOutputView extends RelativeLayout implements RecommendClickListener, View.OnClickListener, ResponsiveConfigListener {
    private ResultOutputTextView resultTextView;
    private ResultOutputTextView hintTextView;
    private ResultOutputScrollView scrollView;
    private RelativeLayout aiRecommendLayout;
    private View aiRecommendListEnd;
    private View aiRecommendListStart;
    private View localRecommendListEnd;
    private View localRecommendListStart;
    private View aiRecommendLoadingLayout;
    private BackwardRecommendView localRecommendView;
    private BackwardRecommendView aiRecommendView;
    private LinearLayout recommendGroupLayout;
    private LinearLayout localOperateLayout;
    /**
     * Last state passed to onPanelStateChanged; the touch listener and both mask updates read it.
     */
    private int panelState;
    private final PathInterpolator pathInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    private OnRecommendClickListener recommendCmdClickListener;
    /**
     * Set by state 7 and cleared by state 2; when set, loadRecommendOnEnd uses the shorter 1000 ms
     * delay.
     */
    private boolean isPanelFinished = false;
    /**
     * Overscroll flags set by the AI list's nested scroll listener; each one forces the matching
     * edge mask of the AI list on.
     */
    private boolean isSwipedLeft = false;
    private boolean isSwipedRight = false;
    /**
     * Static, so the value set by the most recent onFinishInflate is shared by every instance; it
     * is 8 dp in pixels.
     */
    private static int scrollPadding;
    /**
     * Pending AI-recommendation task, or null once it has run or loadRecommendOnRecommend has
     * consumed it; loadRecommendOnRecommend acts only while this is non-null.
     */
    private RecommendDelayChecker recommendDelayChecker;
    private ConfigChangeHelper responsiveHelper = new ConfigChangeHelper();
    /**
     * Window info first read in onFinishInflate and replaced on each responsive callback;
     * onConfigurationChanged and updateMarginsForWindow dereference it, so they rely on
     * onFinishInflate having run.
     */
    private WindowInfo windowState;
    private Handler uiHandler;

    // ScrollView touch state listener
    private ResultOutputScrollView.TouchStateListener scrollListener =
            new ResultOutputScrollView.TouchStateListener() {
                @Override
                public void onTouchStateChanged(boolean isTopBefore, boolean isTopAfter,
                                                boolean isBottomBefore, boolean isTouching, float y1,
                                                float y2) {
                    // Touches steer auto-scroll only while the panel is in state 2 or 6; in any
                    // other state the text view's auto-scroll flag is left as it is.
                    if (panelState != 2
                            && panelState != 6) {
                        return;
                    }
                    if (isTouching) {
                        // If touching, disable auto-scroll to allow user interaction without fighting the animator
                        resultTextView.setAutoScrollEnabled(false);
                        uiHandler.removeMessages(MSG_RESUME_AUTO_SCROLL);
                    } else {
                        // Touch Up
                        if (y2 < y1) {
                            // Slide Up (Content scrolls down) -> Wait 3s to resume
                            uiHandler.removeMessages(MSG_RESUME_AUTO_SCROLL);
                            // Finger moved upward (y2 < y1, e.g. y1 = 400, y2 = 250): any earlier
                            // pending resume is dropped and a new one fires 3000 ms later, so
                            // repeated flicks keep pushing the resume back. Equal y values reach
                            // neither branch and leave auto-scroll off.
                            uiHandler.sendEmptyMessageDelayed(MSG_RESUME_AUTO_SCROLL, 3000);
                        } else if (y2 > y1) {
                            // Slide Down -> resume auto-scroll immediately,
                            // only if the top state did not change and we are NOT at the top.
                            if (isTopBefore == isTopAfter && !isTopAfter) {
                                // Finger moved downward: auto-scroll resumes at once, but only
                                // when the gesture neither reached nor left the top and the view
                                // is not at the top now.
                                uiHandler.removeMessages(MSG_RESUME_AUTO_SCROLL);
                                uiHandler.sendEmptyMessage(MSG_RESUME_AUTO_SCROLL);
                            }
                        }
                    }
                }
            };

    /**
     * The what code of the only message uiHandler handles; ResultOutputHandler checks it before
     * re-enabling auto-scroll.
     */
    private static final int MSG_RESUME_AUTO_SCROLL = 0;
    /**
     * Trace id of the last load; because it starts empty, the first call to loadRecommendOnEnd
     * with a non-empty id always passes the duplicate check.
     */
    private String traceId = "";

    public ResultOutputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResultOutputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Predicate for extractExcludedItems: items whose excluded flag is set become icon buttons
     * instead of list entries.
     */
    private static boolean isExcludedItem(RecommendItem item) {
        return item.excluded;
    }

    public void setResultText(CharSequence str) {
        // Null or empty input is ignored, so this method cannot clear the text; clearResultText
        // does that.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        resultTextView.setText(str);
    }

    private void showScrollBar() {
        scrollView.setScrollBarShow(true);
    }

    /**
     * Fills both local command areas from the cache and schedules the AI-suggestion check. A
     * non-empty id equal to the last one returns early, so repeated calls for the same output do
     * nothing; a null or empty id always reloads.
     */
    public void loadRecommendOnEnd(String traceId) {
        if (!TextUtils.isEmpty(traceId)) {
            if (traceId.equals(this.traceId)) {
                Logger.info("ResultOutputPanel", "loadRecommendOnEnd same traceId = " + traceId);
                return;
            }
        }
        this.traceId = traceId;
        Logger.info("ResultOutputPanel", "<loadRecommendOnEnd> traceId = " + traceId);
        List<RecommendItem> localCommandData = RecommendCache.getInstance().getLocalCommandList();
        // The cached list is copied before extractExcludedItems removes from it, which leaves the
        // cached list untouched; with no cached commands this stays null and the local list
        // receives null.
        List<RecommendItem> displayAbleData = null;
        if (localCommandData != null && !localCommandData.isEmpty()) {
            displayAbleData = new ArrayList<>(localCommandData);
        }

        List<RecommendItem> excludedItems = extractExcludedItems(displayAbleData);
        fillImageButtons(excludedItems);

        localRecommendView.setData(displayAbleData);
        updateLocalRecommendMaskVisible();
        // The check waits 1000 ms when the cache already holds suggestions for this id or state 7
        // has been seen, otherwise 5000 ms; state 6 can end this wait early through
        // loadRecommendOnRecommend.
        if (RecommendCache.getInstance().hasRecommendData(traceId) || isPanelFinished) {
            delayCheckAiRecommendData(traceId, 1000);
        } else {
            delayCheckAiRecommendData(traceId, 5000);
        }
    }

    /**
     * Splits the list in place: excluded items are removed from originalList and returned, so [A,
     * B(excluded), C] leaves [A, C] and returns [B]. Null or empty input yields a new empty list
     * and no change.
     */
    private List<RecommendItem> extractExcludedItems(List<RecommendItem> originalList) {
        if (originalList == null || originalList.isEmpty()) {
            return new ArrayList<>();
        }

        List<RecommendItem> excludedItems = originalList.stream()
                .filter(ResultOutputView::isExcludedItem)
                .collect(Collectors.toList());

        originalList.removeAll(excludedItems);

        return excludedItems;
    }

    /**
     * Runs from the delayed post in state 4, with the trace id captured at that state change.
     */
    private void loadRecommendAfterDelay(String traceId) {
        loadRecommendOnEnd(traceId);
    }

    private void scrollToBottom() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void hideHintView() {
        if (hintTextView != null) {
            hintTextView.setVisibility(GONE);
        }
    }

    /**
     * Runs 100 ms after state 0. It hides the loading layout and empties both lists, then
     * recomputes the masks, which hides them because the lists are empty and panelState is 0.
     */
    private void resetRecommendViews() {
        aiRecommendLoadingLayout.setVisibility(GONE);
        aiRecommendView.clearData();
        localRecommendView.clearData();
        updateAiRecommendMaskVisible();
        updateLocalRecommendMaskVisible();
    }

    private void showAiMask() {
        aiRecommendListEnd.setVisibility(VISIBLE);
    }

    private void showLocalMask() {
        localRecommendListEnd.setVisibility(VISIBLE);
    }

    /**
     * Delayed task that copies AI suggestions for its trace id from the cache into
     * aiRecommendView, hides the loading view, clears the pending reference and releases the
     * cache's recommendation data. It touches the outer view's widgets, so it is posted on the
     * view's own handler, which runs on the UI thread.
     */
    public class RecommendDelayChecker implements Runnable {
        public final String traceId;

        public RecommendDelayChecker(String traceId) {
            this.traceId = traceId;
        }

        @Override
        public void run() {
            Logger.info("ResultOutputPanel", "RecommendDelayChecker run");
            aiRecommendView.setData(RecommendCache.getInstance().getRecommendData(traceId, 102));
            aiRecommendView.hideLoading();
            recommendDelayChecker = null;
            // 处理完成后释放
            RecommendCache.getInstance().releaseRecommendData();
        }
    }

    /**
     * Applies AI suggestions immediately when a delayed check is still pending; the check is
     * unposted and cleared so it cannot deliver a second time. With no pending check, or with a
     * detached view whose getHandler returns null, nothing happens.
     */
    public void loadRecommendOnRecommend(String traceId) {
        Handler handler = getHandler();
        if (recommendDelayChecker == null || handler == null) {
            return;
        }
        handler.removeCallbacks(recommendDelayChecker);
        recommendDelayChecker = null;
        Logger.info("ResultOutputPanel", "<loadRecommendOnRecommend> traceId = " + traceId);
        aiRecommendView.setData(
                RecommendCache.getInstance().getRecommendData(traceId, 102));
        RecommendCache.getInstance().releaseRecommendData();
        aiRecommendView.hideLoading();
    }

    /**
     * Only unposts the pending check; recommendDelayChecker itself keeps its value.
     */
    private void cancelDelayedCheck() {
        Handler handler = getHandler();
        if (handler != null && recommendDelayChecker != null) {
            handler.removeCallbacks(recommendDelayChecker);
        }
    }

    /**
     * Fades the hint in from alpha 0 to 1. Scrolling the hint to its last character waits for the
     * animation's completion callback, so it happens after the text has moved.
     */
    private void showOutputHintWithAnimation() {
        ViewAnimUtils.animateAlpha(hintTextView, 0, 1, new Runnable() {
            @Override
            public void run() {
                Logger.info("ResultOutputPanel", "showOutputHintWithAnimation : " + hintTextView.length());
                // 滑动到文字最后一行，需要放在文字的滑动动画之后
                hintTextView.bringPointIntoView(hintTextView.length());
            }
        });
    }

    /**
     * Shows the loading state and schedules a fresh RecommendDelayChecker after delayTime ms.
     * Nothing is scheduled when the view has no handler, which is the case when it is not
     * attached. If aiRecommendView has a loading view, the list animates out and the loading view
     * in; otherwise the list is just made visible.
     */
    private void delayCheckAiRecommendData(String traceId, long delayTime) {
        Handler handler = getHandler();
        if (handler != null) {
            Logger.info("ResultOutputPanel", "delayCheckAIBackwardRecommendData: traceId = " + traceId + ", time = " + delayTime);
            // 显示加载中视图
            Logger.info("BackwardRecommendView", "showLoading");
            if (aiRecommendView.loadingView != null) {
                ViewAnimUtils.hideWithAnim(aiRecommendView, "RecyclerView");
                ViewAnimUtils.showWithAnim(aiRecommendView.loadingView, 0, "LoadingView");
            } else {
                aiRecommendView.setVisibility(VISIBLE);
            }
            // 如果之前有未完成的任务，取消它
            if (recommendDelayChecker != null) {
                // Only the latest trace id is checked: an earlier pending checker is removed
                // before its replacement is posted.
                handler.removeCallbacks(recommendDelayChecker);
            }
            recommendDelayChecker = new RecommendDelayChecker(traceId);
            handler.postDelayed(recommendDelayChecker, delayTime);
        }
    }

    /**
     * Clears the whole shared cache and drops the pending reference without unposting it; state 2
     * calls cancelDelayedCheck before this.
     */
    public void releaseRecommend() {
        RecommendCache.getInstance().clear();
        recommendDelayChecker = null;
    }

    /**
     * Every state is stored in panelState and forwarded to the text view before the switch;
     * unknown states are only logged.
     */
    public void onPanelStateChanged(IPanel.PanelType panelType, int state, String traceId) {
        Logger.warn("ResultOutputPanel", "<onPanelStateChanged> PanelType: " + panelType + ", state = " + state);
        this.panelState = state;
        resultTextView.setAICreationState(state);
        switch (state) {
            case 0:
                cancelDelayedCheck();
                // The reset runs 100 ms later on uiHandler, not synchronously.
                uiHandler.postDelayed(this::resetRecommendViews, 100);
                break;
            case 2:
                // Start of a new output: the pending check is cancelled, the finished flag is
                // cleared, and both lists, the text and the hint are emptied. The cache is
                // released and the recommendation group hidden, and the creation tip is set as the
                // empty text view's hint.
                cancelDelayedCheck();
                isPanelFinished = false;
                aiRecommendView.clearData();
                localRecommendView.clearData();
                clearResultText();
                aiRecommendLoadingLayout.setVisibility(GONE);
                hideHintView();
                releaseRecommend();
                recommendGroupLayout.setVisibility(GONE);
                resultTextView.setHint(getResources().getString(R.string.ai_creation_tip));
                updateAiRecommendMaskVisible();
                updateLocalRecommendMaskVisible();
                break;
            case 4:
                showOutputHintWithAnimation();
                recommendGroupLayout.setVisibility(GONE);
                // The group is hidden first so that showWithAnim starts from a hidden view; the
                // animation delay is 250 ms when delayRecommendAnim is set, otherwise 0.
                if (AiConfig.Holder.INSTANCE.delayRecommendAnim) {
                    ViewAnimUtils.showWithAnim(recommendGroupLayout, 250, "");
                } else {
                    ViewAnimUtils.showWithAnim(recommendGroupLayout, 0, "");
                }
                // Loading runs after 0 ms when stretchRecommendEnabled is set, otherwise after 250
                // ms; the lambda captures this call's traceId.
                postDelayed(() -> loadRecommendAfterDelay(traceId), AiConfig.Holder.INSTANCE.stretchRecommendEnabled ? 0 : 250);

                // 先滚动容器到底部
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Where scrollToDescendant exists (API level Q and up), the container first
                    // jumps to the hint view; the posted fullScroll then moves it fully down on a
                    // later pass so the last line is visible.
                    scrollView.scrollToDescendant(hintTextView);
                }
                // 然后获取容器最后一个文本
                scrollView.post(this::scrollToBottom);
                resultTextView.setAICreationState(state);
                resultTextView.clearFocus();
                break;
            case 6:
                // Delivers pending AI suggestions now instead of waiting for the delayed check.
                loadRecommendOnRecommend(traceId);
                break;
            case 7:
                // Marks the panel finished so that a later loadRecommendOnEnd waits 1000 ms
                // instead of 5000 ms.
                isPanelFinished = true;
                break;
            default:
                Logger.warn("ResultOutputPanel", "onPanelStateChanged: invalid state = " + state);
                break;
        }
    }

    /**
     * Undoes the scrolling setup from onFinishInflate: cancels a pending resume, detaches the
     * touch listener and unposts the recommendation check, so touches no longer reach
     * scrollListener.
     */
    public void unbindScrollListener() {
        uiHandler.removeMessages(MSG_RESUME_AUTO_SCROLL);
        scrollView.listeners.remove(scrollListener);
        cancelDelayedCheck();
    }

    /**
     * Both recommendation lists report clicks here, and each click is passed to the host listener
     * when one is set.
     */
    @Override
    public void onRecommendClick(RecommendItem item, View view) {
        if (recommendCmdClickListener != null) {
            recommendCmdClickListener.onRecommendClick(item, view);
        }
    }

    @NonNull
    @Override
    public Activity getResponsiveSubject() {
        return VViewUtils.getActivityFromContext(getContext());
    }

    public String getResultStr() {
        return resultTextView.getText().toString();
    }

    public TextView getResultView() {
        return resultTextView;
    }

    public VFastScrollView getScrollView() {
        return scrollView;
    }

    @Override
    public void onResponsiveConfigChanged(Configuration newConfig, WindowInfo windowInfo, boolean isWindowChange) {
        windowState = windowInfo;
    }

    /**
     * Handles clicks on the icon buttons built by fillImageButtons; each button carries its
     * RecommendItem as its tag, and any other tag is ignored.
     */
    @Override
    public void onClick(View v) {
        final Object tag = v.getTag();
        if (tag instanceof RecommendItem) {
            if (recommendCmdClickListener != null) {
                recommendCmdClickListener.onRecommendClick((RecommendItem) tag, v);
            }
        }
    }

    public interface OnRecommendClickListener {
        void onRecommendClick(RecommendItem item, View view);
    }

    /**
     * Recomputes text colour, masks and margins after a configuration change; windowState must
     * already be set, because its fields are logged here and read by updateMarginsForWindow.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        responsiveHelper.onConfigurationChanged(newConfig);
        resultTextView.setTextColor(getContext().getColor(R.color.ai_output_text_black));
        updateAiRecommendMaskVisible();
        updateLocalRecommendMaskVisible();
        Logger.info("ResultOutputPanel",
                "onConfigurationChanged deviceType=" + windowState.deviceType + " windowStatus="
                        + windowState.windowStatus);
        updateMarginsForWindow();
    }

    /**
     * Both AI edge masks hide when the list has no data or panelState is 0. The end mask shows
     * when the list is not at its end or a right overscroll was seen, and the start mask likewise
     * for the start and a left overscroll. Any null view returns early, as before onFinishInflate
     * has assigned them.
     */
    private void updateAiRecommendMaskVisible() {
        if (aiRecommendView == null || aiRecommendListEnd == null || aiRecommendListStart == null) {
            Logger.info("ResultOutputPanel", "updateAIRecommendMaskViewVisible mAIRecommendView is null");
            return;
        }
        if (VCollectionUtils.isEmpty(aiRecommendView.adapter.dataList) || panelState == 0) {
            aiRecommendListEnd.setVisibility(GONE);
            aiRecommendListStart.setVisibility(GONE);
            Logger.info("ResultOutputPanel", "updateAIRecommendMaskViewVisible reset");
            return;
        }
        if (!aiRecommendView.isScrolledToEnd() || isSwipedRight) {
            // Showing the end mask is posted to a later pass, while hiding it happens immediately.
            post(this::showAiMask);
        } else {
            aiRecommendListEnd.setVisibility(GONE);
        }
        if (!aiRecommendView.isScrolledToStart() || isSwipedLeft) {
            aiRecommendListStart.setVisibility(VISIBLE);
        } else {
            aiRecommendListStart.setVisibility(GONE);
        }
    }

    /**
     * Same rules as updateAiRecommendMaskVisible, applied to the local list and without the
     * overscroll flags.
     */
    private void updateLocalRecommendMaskVisible() {
        if (localRecommendView == null || localRecommendListEnd == null || localRecommendListStart == null) {
            Logger.info("ResultOutputPanel", "updateLocalRecommendMaskViewVisible mLocalRecommendView is null");
            return;
        }
        if (VCollectionUtils.isEmpty(localRecommendView.adapter.dataList) || panelState == 0) {
            localRecommendListEnd.setVisibility(GONE);
            localRecommendListStart.setVisibility(GONE);
            Logger.info("ResultOutputPanel", "updateLocalRecommendMaskViewVisible reset");
            return;
        }
        if (!localRecommendView.isScrolledToEnd()) {
            post(this::showLocalMask);
        } else {
            localRecommendListEnd.setVisibility(GONE);
        }
        if (!localRecommendView.isScrolledToStart()) {
            localRecommendListStart.setVisibility(VISIBLE);
        } else {
            localRecommendListStart.setVisibility(GONE);
        }
    }

    /**
     * Applies only for deviceType 8. Window status 128 gets 6 dp margins on the text container and
     * 10 dp on the recommendation group; any other status gets 20 dp and 24 dp. Other device types
     * keep their margins.
     */
    private void updateMarginsForWindow() {
        if (windowState.deviceType == 8) {
            if (windowState.windowStatus == 128) {
                MarginLayoutParams params =
                        (MarginLayoutParams) scrollView.getLayoutParams();
                params.setMarginStart(DensityUtils.dp2px(getContext(), 6));
                params.setMarginEnd(DensityUtils.dp2px(getContext(), 6));
                scrollView.setLayoutParams(params);
                MarginLayoutParams recommendLabelLayoutParams =
                        (MarginLayoutParams) recommendGroupLayout.getLayoutParams();
                recommendLabelLayoutParams.setMarginStart(DensityUtils.dp2px(getContext(), 10));
                recommendLabelLayoutParams.setMarginEnd(DensityUtils.dp2px(getContext(), 10));
                recommendGroupLayout.setLayoutParams(recommendLabelLayoutParams);
            } else {
                MarginLayoutParams params =
                        (MarginLayoutParams) scrollView.getLayoutParams();
                params.setMarginStart(DensityUtils.dp2px(getContext(), 20));
                params.setMarginEnd(DensityUtils.dp2px(getContext(), 20));
                scrollView.setLayoutParams(params);
                MarginLayoutParams recommendLabelLayoutParams =
                        (MarginLayoutParams) recommendGroupLayout.getLayoutParams();
                recommendLabelLayoutParams.setMarginStart(DensityUtils.dp2px(getContext(), 24));
                recommendLabelLayoutParams.setMarginEnd(DensityUtils.dp2px(getContext(), 24));
                recommendGroupLayout.setLayoutParams(recommendLabelLayoutParams);
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        responsiveHelper.register(this);
        windowState = responsiveHelper.getWindowInfo();
        inflate(getContext(), R.layout.resule_output_layout, this);
        if (!AiConfig.Holder.INSTANCE.enableAiRecommend) {// 屏蔽ai联想
            (this.findViewById(R.id.ai_recommend_layout)).setVisibility(GONE);
        }
        resultTextView = findViewById(R.id.result_content);
        uiHandler = new ResultOutputHandler(Looper.getMainLooper(), resultTextView);
        resultTextView.setHighlightColor(getContext().getColor(R.color.result_view_highlight_color));
        hintTextView = findViewById(R.id.aigc_hint);
        scrollPadding = DensityUtils.dp2px(getContext(), 8);
        scrollView = findViewById(R.id.nested_scroll_view);
        scrollView.setScrollBarEnabled(true);
        // 设置滚动条不遮挡文字
        scrollView.setFastScrollOffset(scrollPadding, scrollPadding);
        // Posted so the scroll bar is shown on a later pass of the main thread's queue rather than
        // during inflation.
        scrollView.post(this::showScrollBar);
        scrollView.setClipToOutline(true);
        // Registered here and removed in unbindScrollListener.
        scrollView.listeners.add(scrollListener);
        localOperateLayout = findViewById(R.id.local_operate_layout);
        aiRecommendLayout = findViewById(R.id.ai_recommend_layout);
        localRecommendView = findViewById(R.id.local_operate_recyclerview);
        recommendGroupLayout = findViewById(R.id.recommend_group_layout);
        aiRecommendView = findViewById(R.id.ai_recommend_recyclerview);
        localRecommendView.setOnRecommendClickListener(this);
        aiRecommendView.setOnRecommendClickListener(this);
        aiRecommendListEnd = findViewById(R.id.view_list_end);
        aiRecommendListStart = findViewById(R.id.view_list_start);
        localRecommendListStart = findViewById(R.id.local_view_list_start);
        localRecommendListEnd = findViewById(R.id.local_view_list_end);
        // On tablets the local operate row gets a 12 dp top margin, the group a 90 dp minimum
        // height and the AI area a 6 dp bottom margin; the layout params are changed in place
        // without calling setLayoutParams.
        if (DeviceUtil2.isPad()) {
            LinearLayout.LayoutParams localOperateLayoutParams = (LinearLayout.LayoutParams) localOperateLayout.getLayoutParams();
            localOperateLayoutParams.topMargin = DensityUtils.dp2px(getContext(), 12);
            recommendGroupLayout.setMinimumHeight(DensityUtils.dp2px(getContext(), 90));
            LinearLayout.LayoutParams aiRecommendLayoutParams = (LinearLayout.LayoutParams) aiRecommendLayout.getLayoutParams();
            aiRecommendLayoutParams.bottomMargin = DensityUtils.dp2px(getContext(), 6);
        }
        // With stretchRecommendEnabled off, the local row's top margin becomes 24 dp, which
        // replaces the tablet's 12 dp when both apply.
        if (!AiConfig.Holder.INSTANCE.stretchRecommendEnabled) {//关闭了拉伸和两端联想
            MarginLayoutParams localOperateLayoutParams = (MarginLayoutParams) localOperateLayout.getLayoutParams();
            localOperateLayoutParams.topMargin = DensityUtils.dp2px(getContext(), 24);
        }
        Configuration config = getContext().getResources().getConfiguration();
        // In right-to-left layouts the start and end mask drawables are swapped so that each fade
        // sits on the right visual edge.
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            aiRecommendListEnd.setBackgroundResource(R.drawable.bg_commend_list_start);
            localRecommendListEnd.setBackgroundResource(R.drawable.bg_commend_list_start);
            aiRecommendListStart.setBackgroundResource(R.drawable.bg_commend_list_end);
            localRecommendListStart.setBackgroundResource(R.drawable.bg_commend_list_end);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }

        aiRecommendLoadingLayout = findViewById(R.id.ai_recommend_loading_layout);
        TextView recommendLoadingTitleTextView = aiRecommendLoadingLayout.findViewById(R.id.recommend_loading_title);
        FontUtils.applyFontToView(getContext(), recommendLoadingTitleTextView, FontUtils.FontWeight.LEGACY_W600);
        // The loading layout is handed to the AI list, and delayCheckAiRecommendData and
        // RecommendDelayChecker then show and hide it through that list.
        aiRecommendView.setLoadingView(aiRecommendLoadingLayout);
        // AI masks are recomputed on every scroll step, when scrolling stops and on each layout
        // change, which covers new data arriving.
        aiRecommendView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateAiRecommendMaskVisible();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateAiRecommendMaskVisible();
            }
        });
        aiRecommendView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateAiRecommendMaskVisible();
            }
        });

        localRecommendView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateLocalRecommendMaskVisible();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateLocalRecommendMaskVisible();
            }
        });

        localRecommendView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateLocalRecommendMaskVisible();
            }
        });

        NestedScrollLayout nestedScrollLayout = findViewById(R.id.ai_recommend_nestedScroll);
        // Overscroll beyond 5 in either direction sets only that side's flag, and values from -5
        // to 5 clear both. For v = -12 isSwipedLeft becomes true while isSwipedRight keeps its
        // previous value until a small value resets it.
        nestedScrollLayout.setNestedListener(new NestedScrollListener() {
            @Override
            public void onOverScroll(float v) {
                if (v < -5) {
                    // left
                    isSwipedLeft = true;
                } else if (v > 5) {
                    // right
                    isSwipedRight = true;
                } else {
                    isSwipedLeft = false;
                    isSwipedRight = false;
                }
                updateAiRecommendMaskVisible();
            }

            @Override
            public void onScrollReset() {
            }

            @Override
            public void onScrollStart() {
            }

            @Override
            public void onScrollEnd() {
            }

            @Override
            public void onScrollChanged(View view, int i, int i1, int i2, int i3) {
            }
        });
    }

    @Override
    public void onBindWindowInfo(WindowInfo windowInfo) {
        windowState = windowInfo;
    }

    /**
     * Static handler on the main looper that holds the text view only weakly, so a queued resume
     * message does not keep it alive; if the view has been collected, the message is dropped.
     */
    public static class ResultOutputHandler extends Handler {
        public WeakReference hostView;

        public ResultOutputHandler(Looper mainLooper, ResultOutputTextView resultTextView) {
            super(mainLooper);
            hostView = new WeakReference<>(resultTextView);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // The resume message re-enables auto-scroll and brings the end of the text into view.
            if (msg.what == MSG_RESUME_AUTO_SCROLL) {
                ResultOutputTextView rTextView = (ResultOutputTextView) hostView.get();
                if (rTextView != null) {
                    rTextView.setAutoScrollEnabled(true);
                    Logger.info("ResultOutputPanel",
                            "handleMessage MSG_RESUME_AUTO_SCROLL = " + rTextView.length());
                    rTextView.bringPointIntoView(rTextView.length());
                }
            }
        }
    }

    /**
     * Also drops any pending resume message, so a delayed resume cannot override the value set
     * here.
     */
    public void setAutoScrollEnabled(boolean enabled) {
        uiHandler.removeMessages(MSG_RESUME_AUTO_SCROLL);
        resultTextView.setAutoScrollEnabled(enabled);
    }

    /**
     * Rebuilds the icon row of the local operate layout from the excluded items. Old buttons are
     * removed even when the list is empty; an empty list is then only logged.
     */
    private void fillImageButtons(List<RecommendItem> list) {
        clearOperateLayout();

        if (list == null || list.isEmpty()) {
            Logger.error("ResultOutputPanel", "fillingImageButton list isEmpty");
            return;
        }

        int imageButtonSize = DensityUtils.dp2px(getContext(), 24); // 尺寸24dp
        int imageButtonMarginEnd = DensityUtils.dp2px(getContext(), 16); // 右侧间距16dp
        int imageButtonMarginStart = DensityUtils.dp2px(getContext(), 20); // 左侧间距20dp
        int imageButtonMJZ = DensityUtils.dp2px(getContext(), 4); // 构造最右按键的边距
        int listSize = list.size();
        for (int i = 0; i < listSize; i++) {
            RecommendItem item = list.get(i);
            // Items without an icon name get no button but still count in i, so margins follow
            // list position. The first item gets a 20 dp start and 16 dp end margin, middle items
            // 16 dp end, and the last 4 dp end; a single item takes the first-item margins.
            if (!TextUtils.isEmpty(item.getIcon())) {
                final ImageView imageButton = new ImageView(getContext());
                // 按名称查找 drawable 资源
                Context context = getContext();
                String iconName = item.getIcon();
                int icon;
                if (!TextUtils.isEmpty(iconName)) {
                    try {
                        // getIdentifier looks the drawable up by name in this package and returns
                        // 0 when none matches; 0 is also used when the lookup throws.
                        icon = context.getResources()
                                .getIdentifier(iconName, "drawable", context.getPackageName());
                    } catch (Exception e) {
                        Logger.error("CommonUtil", e.getMessage());
                        icon = 0;
                    }
                } else {
                    icon = 0;
                }
                imageButton.setImageResource(icon);
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        imageButtonSize, imageButtonSize);
                if (!TextUtils.isEmpty(item.description)) {
                    imageButton.setContentDescription(item.description);
                }
                // 设置不同的边距
                if (i == 0) {
                    lp.setMarginStart(imageButtonMarginStart);
                    lp.setMarginEnd(imageButtonMarginEnd);
                } else if (i != listSize - 1) {
                    lp.setMarginEnd(imageButtonMarginEnd);
                } else if (i == listSize - 1) {
                    lp.setMarginEnd(imageButtonMJZ);
                }
                imageButton.setLayoutParams(lp);
                imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
                imageButton.setTag(item);
                imageButton.setOnClickListener(this);
                VViewUtils.setClickAnimByTouchListener(imageButton);

                // 命中该 item 的 subType 时以 0.3 透明度显示 icon
                if (RecommendCache.getInstance().isSubTypeRecommending(item.getSubType())) {
                    imageButton.setAlpha(0.3f);
                    Logger.info("ResultOutputPanel", "recommend subType = " + item.getSubType() + " set to 0.3 alpha");
                } else {
                    imageButton.setAlpha(1f);
                }
                localOperateLayout.addView(imageButton);
            }
        }
    }

    private void clearResultText() {
        if (resultTextView != null) {
            resultTextView.setText("");
        }
    }

    /**
     * Removes every child except the first, which stays in place. Children are collected before
     * removal because removing while indexing would shift the rest; with 4 children, children 1 to
     * 3 are removed.
     */
    private void clearOperateLayout() {
        List<View> childViews = new ArrayList<>();
        for (int i = 1; i < localOperateLayout.getChildCount(); i++) {
            childViews.add(localOperateLayout.getChildAt(i));
        }
        // 集合清空时，不需要删除
        if (childViews.size() == 0) {
            return;
        }

        for (View childView : childViews) {
            localOperateLayout.removeView(childView);
        }
    }

    public void setOnRecommendCmdClickListener(
            OnRecommendClickListener recommendCmdClickListener) {
        this.recommendCmdClickListener = recommendCmdClickListener;
    }
}
