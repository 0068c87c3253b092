/*
 * Hosts the AI creation panel: a grid of preset commands, a result panel and an input panel, shown
 * one at a time according to panelState (0 and 1 list the commands, 2 shows the result, 3 and 4
 * show the input panel, -1 resets). onFinishInflate binds the views and installs the listeners: an
 * editText watcher that feeds matchHistoryCommand and the suggestion panel, and a footer that
 * expands or collapses the command list. onStateChanged drives each transition, calling
 * switchViewWithAnimation to slide panels on translationY and animatePanelHeight to resize
 * defaultPanel and this view together. Recommendations either arrive through onRecommendReceived
 * or, five seconds after entering state 3 or 4 without a result, RecommendDelayChecker filters
 * whatever data the recommend view already holds. Much of the behaviour hangs on shared flags such
 * as isCollapsed, hasRecommendResult, isSettingTextProgrammatically and the inherited insertIndex
 * and userTriggeredFlag.
 */
package com.android.notes.widget.ai;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.NotesBaseApplication;
import com.android.notes.AiCreationOwner;
import com.android.notes.R;
import com.android.notes.gptkit.bean.BackwardRecommendBean;
import com.android.notes.gptkit.bean.ConfigBean;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.MainThreadRunner;
import com.android.notes.utils.ScreenUtils;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LayoutUtils;
import com.android.notes.utils.DisplayUtils2;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.widget.BubbleManager;
import com.android.notes.widget.NoteOperator;
import com.android.notes.widget.ai.recommend.RecommendDataProxy;
import com.android.notes.widget.ai.recommend.ui.BackwardRecommendView;
import com.torviria.widget.dividerline.VDivider;

import java.util.ArrayList;
import java.util.List;

import aicommand.AICommand;
import aicommand.AICommandReporter;
import aicommand.CommandRecord;

import recommendadapter.RecommendAdapter;
import te.RecommendFilter;

import aicreation.AiCreationManager;

/**
 * AI创作面板
 */
public class AICreatePanel extends BaseAICreatePanel {

    private static final String TAG = "AICreatePanel";
    /**
     * Kept so a still-running switch can be ended before a new one starts, both in
     * switchViewWithAnimation and in cancelSwitchAnimation.
     */
    private AnimatorSet switchAnimator;
    /**
     * Rebuilt on every animatePanelHeight run that passes its guards, and exposed to callers
     * through getPanelHeightSwitchAnimator.
     */
    private AnimatorSet heightAnimator;
    /**
     * Shared by slideIn and slideOut, each of which replaces it with a new translationY animator.
     */
    private ObjectAnimator translationAnimator;
    private ImageView inputIcon;//AI创作的图标
    private AIInputHelper inputHelper;
    /**
     * Set to true just before applyRecordedCommand calls editText.setText for a click;
     * afterTextChanged clears it and skips matching once, so picking a suggestion does not trigger
     * a new search.
     */
    private boolean isSettingTextProgrammatically;
    /**
     * Set by matchHistoryCommand and cleared once the text becomes empty; match results only open
     * the suggestion panel while it is true.
     */
    private boolean isInputtingText;//是否处于输入文本状态
    private boolean hasMatchedCommand;//是否有匹配的命令
    private AICommandSuggestionPanel suggestionPanel;//建议面板
    private LinearLayout commandHintLayout;//其他指令input输入框
    /**
     * Passed to BubbleManager when the input panel finishes sliding in, so the bubble is placed
     * against primaryButton using this width.
     */
    public int popWidth = 0; // 弹窗宽度
    /**
     * With these as 24, 14 and 8 px, a 4-column width of 800 gives items of (800 - 48 - 24) / 4 =
     * 182 px.
     */
    private static final int LARGE_GAP = DisplayUtils.dpToPx(24f);//大间距
    private static final int SMALL_GAP = DisplayUtils.dpToPx(14f);
    private static final int ITEM_SPACING = DisplayUtils.dpToPx(8f);
    /**
     * Only ever 2 or 4, taken from getSpanCount; at 4 updatePanelSizes returns early and keeps the
     * widths set by updateViewColumn.
     */
    private int columnCount = 2; // 初始列数
    private RelativeLayout titleContainer;
    private TextView expandToggleText;
    private ImageView expandArrow;
    /**
     * Cleared when the user dismisses the suggestion panel, so later matches stay hidden until
     * state -1 sets it back to true.
     */
    private boolean showSuggestPanel = true;
    /**
     * Chooses the adapter list: true shows the capped showCommands, false shows the full tagItems.
     */
    private boolean isCollapsed = true;
    /**
     * Rebuilt by getAndUpdateShowCommand: every item whose type is not 3, plus type-3 items until
     * 12 non-header ones have been taken.
     */
    private List showCommands = new ArrayList<>();  // 展示指令，收起状态下限制数量
    private BackwardRecommendView recommendView;
    /**
     * Posted with a 5 second delay when entering state 3 or 4 without a result, and removed from
     * mainHandler as soon as onRecommendReceived runs.
     */
    private RecommendDelayChecker recommendDelayChecker = new RecommendDelayChecker();
    /**
     * Set by slideOut and cleared by slideIn; while true, onStateChanged skips the 0/1 height
     * animation.
     */
    private boolean isPanelHidden = false;
    private boolean isNarrowScreen = false;
    /**
     * Cleared on entering state 2 and set when recommendations arrive, so states 3 and 4 only arm
     * the delay checker when nothing came back yet.
     */
    private boolean hasRecommendResult = false;
    private static final PathInterpolator panelInterpolator = new PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f);
    /**
     * Cached end paddings of emptyPanel, sendPanel and resultPanel respectively; -1 means not
     * captured yet, and the first captured value is reused as the base for every later adjustment.
     */
    int cachedKPaddingEnd = -1;
    int cachedFPaddingEnd = -1;
    int cachedEPaddingEnd = -1;

    public AICreatePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AICreatePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 安全设置 View 右边距
     *
     * @param view    目标 View
     * @param isSplit 为true且非平板设备时追加padding
     * @param padding DP转px的后的padding值
     * @param cached  当前缓存末尾padding值
     */
    private void setViewEndPadding(View view, boolean isSplit, int padding, int cached) {
        if (view == null) return;
        // Starting from the cached value rather than the view's current padding keeps repeated
        // calls from stacking: with cached 12 and padding 10, a split phone gets 22 each time and
        // otherwise returns to 12.
        int endPadding = cached;
        // 非平板设备，添加安全间距
        if (isSplit && !ScreenUtils.isPad(NotesBaseApplication.getInstance())) {
            endPadding += padding;
        }
        // 动态调整
        view.setPaddingRelative(
                view.getPaddingStart(),
                view.getPaddingTop(),
                endPadding,
                view.getPaddingBottom()
        );
    }

    /**
     * 执行箭头旋转动画，从 fromDegrees 到 toDegrees（例如 0°→180° 或 180°→0°）
     */
    private void animateArrowRotation(int fromDegrees, int toDegrees) {
        // Called with (0, 180) when the list expands and (180, 0) when it collapses, matching the
        // footer text swap.
        ObjectAnimator fold = ObjectAnimator.ofFloat(expandArrow, "rotation", fromDegrees, toDegrees);
        fold.setDuration(350);
        fold.setInterpolator(new PathInterpolator(0.2f, 0.15f, 0.0f, 1.0f));
        fold.start();
    }

    /**
     * 根据屏幕方向避让镜头
     */
    private void adjustForCameraRotation() {

        // Only foldable devices adjust; others keep their current paddings.
        if (!DeviceUtils3.isFoldable()) {
            return;
        }
        LogUtils2.d(TAG, "----- AICreatePanel-avoidCamera-rotation------");
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            WindowManager windowManager = activity.getWindow().getWindowManager();
            // A rotation of Surface.ROTATION_270 is handed to updateDecorPadding as its split
            // flag, which adds the extra end padding; every other rotation restores the cached
            // paddings.
            int rotation = windowManager.getDefaultDisplay().getRotation();
            LogUtils2.d(TAG, "AICreatePanel-avoidCamera-rotation = " + rotation);
            //避让镜头
            updateDecorPadding(rotation == Surface.ROTATION_270);
        }
    }

    /**
     * 计算Item宽度
     */
    private void calculateItemWidth() {
        // Uses the same formulas as updateViewColumn; for 2 columns at 400 px wide with 24 px
        // margins and 8 px spacing, items are (400 - 48 - 8) / 2 = 172 px.
        if (getMeasuredWidth() > 0) {
            if (columnCount == 4) {
                commandAdapter.setItemWidth((getMeasuredWidth() - LARGE_GAP * 2 - ITEM_SPACING * 3) / 4);
            } else {
                commandAdapter.setItemWidth((getMeasuredWidth() - getItemMarginBySplitStatus() * 2 - ITEM_SPACING) / 2);
            }
        } else {
            LogUtils2.i(TAG, "calculateItemWidth: getMeasuredWidth() <= 0");
            // Before the first layout the measured width is 0, so a one-shot layout listener
            // removes itself and retries; if the width is still 0 it registers another listener.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    LogUtils2.i(TAG, "calculateItemWidth: onGlobalLayout call calculateItemWidth");
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    calculateItemWidth();
                }
            });
        }
    }

    /**
     * Called once the result panel is shown; the empty setText goes through the editText watcher,
     * whose posted matchHistoryCommand sees length 0 and hides the suggestion panel unless the
     * programmatic flag is set.
     */
    private void clearInput() {
        selectedTagSpan = null;
        editText.setText("");
        secondEditText.setText("");
    }

    /**
     * 已建议的Item点击回调
     */
    private void onCommandSelected(AICommand aiCommand) {
        // isClick true marks the coming setText as programmatic, so choosing a suggestion does not
        // start another history match.
        applyRecordedCommand(aiCommand, true);
        suggestionPanel.hidePanel();
        commandHintLayout.setVisibility(VISIBLE);
    }

    private void onSuggestionDismissed() {
        suggestionPanel.hidePanel();
        commandHintLayout.setVisibility(VISIBLE);
        // Also clears hasMatchedCommand so no stale match count is left behind after the panel is
        // dismissed.
        showSuggestPanel = false;
        hasMatchedCommand = false;
    }

    private void selectCommandItem(CommandAdapter.TagItem tagItem, String input) {
        // Selection moves in three steps: the new position is stored, the old one is redrawn so it
        // loses its highlight, and the new item's view is marked selected directly.
        int position = commandAdapter.getItemPosition(tagItem);
        int prePos = commandAdapter.getSelectedPosition();
        commandAdapter.setSelectedPosition(position);
        commandAdapter.notifyItemChanged(prePos);
        commandAdapter.setItemSelected(commandsRecyclerView.getLayoutManager().findViewByPosition(position), true);
        // The last argument is 0 when saved input text is about to be inserted and 3 otherwise,
        // the same values insertIndex takes around insertContent.
        selectCommand(tagItem, false, !TextUtils.isEmpty(input) ? 0 : 3);
    }

    private void insertContent(String input) {
        // insertIndex is 0 while inserting because the editText watcher reads it synchronously in
        // afterTextChanged and passes it on as the match source; it is set back to 3 afterwards.
        insertIndex = 0;
        // With a command tag span present the text goes in at index 1, after the first character,
        // so the tag stays at the front.
        int index = selectedTagSpan != null ? 1 : 0;
        editText.getEditableText().insert(index, input);
        editText.setSelection(editText.length());
        setViewEnabledWithAlpha(sendIcon, true);
        insertIndex = 3;
    }

    /**
     * 恢复当前笔记保存的指令和输入内容
     */
    private void restoreSavedSelection() {
        // Runs on a background thread (see onStateChanged), so every UI change below is posted to
        // the main thread instead of being done here.
        SavedSelection act = SelectionCache.getInstance().get(noteId);
        String cmdName = act.getCommandName();
        String input = act.getInputText();
        if (!TextUtils.isEmpty(cmdName)) {//用户选中预设指令
            for (CommandAdapter.TagItem tagItem : commandAdapter.getData()) {
                // Only the first tag item whose name equals the saved command is selected; the
                // loop stops there.
                if (cmdName.equals(tagItem.getName())) {
                    LogUtils2.d(TAG, "select command:" + cmdName);
                    MainThreadRunner.post(() -> selectCommandItem(tagItem, input));
                    break;
                }
            }
        }

        if (!TextUtils.isEmpty(input)) {//用户输入文本
            LogUtils2.d(TAG, "user has input content");
            MainThreadRunner.post(() -> insertContent(input));
        }
    }

    private void updateHeightFromAnimator(ViewGroup.LayoutParams defaultPanelLP, ViewGroup.LayoutParams panelLP, ValueAnimator animation) {
        // The animated value is the defaultPanel height and this view is PANEL_PADDING_HEIGHT
        // taller; a value of 300 with a padding of 20 sets this view to 320 and defaultPanel to
        // 300.
        panelLP.height = (Integer) animation.getAnimatedValue() + AICreatePanelConstants.PANEL_PADDING_HEIGHT;
        defaultPanelLP.height = panelLP.height - AICreatePanelConstants.PANEL_PADDING_HEIGHT;
        // 更新自己和defaultPanel的高度
        defaultPanel.setLayoutParams(defaultPanelLP);
        setLayoutParams(panelLP);
    }


    /**
     * 更新指令列表列数及item宽度
     */
    private void updateViewColumn(boolean isSplitScreen) {
        // The span count can change between calls, so a new GridLayoutManager is built each time
        // and given a lookup that lets header items fill a whole row.
        columnCount = getSpanCount(isSplitScreen);
        int width;
        if (columnCount == 4) {
            width = (getMeasuredWidth() - LARGE_GAP * 2 - ITEM_SPACING * 3) / 4;
        } else {
            width = (getMeasuredWidth() - getItemMarginBySplitStatus() * 2 - ITEM_SPACING) / 2;
        }
        commandAdapter.setItemWidth(width);
        LogUtils2.d(TAG, "updateViewColumn viewWidth:" + getWidth() + ",itemWidth:" + width + ", isFull:" + isSplitScreen + ", column:" + columnCount);

        // 基于新列数创建 LayoutManager 和 SpanSizeLookup
        layoutManager = new GridLayoutManager(getContext(), columnCount);
        int finalColumnCount = columnCount;
        layoutManager.setSpanSizeLookup(new SpanSizeLookupImpl(this,  finalColumnCount));
        commandsRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * 根据输入文本匹配历史指令
     */
    private void matchHistoryCommand(Editable editable, int matchSouce) {
        LogUtils2.d(TAG, "matchHistoryCommand, suggestionType = " + matchSouce);
        isInputtingText = true;
        String tagName = "";
        // Only the first CommandTagSpan counts; its tag name selects the config whose id goes into
        // the record used for matching.
        CommandTagSpan[] spans = editable.getSpans(0, editable.length() + 1, CommandTagSpan.class);
        if (spans.length > 0) {
            tagName = spans[0].getTagName();
        }
        CommandRecord match = new CommandRecord();
        ConfigBean cfg = null;
        if (!TextUtils.isEmpty(tagName)) {
            cfg = aiCommandMap.get(tagName);
            match.commandName = tagName;
        }
        if (cfg != null) {
            match.configId = cfg.getCfgId();
        }
        String matchWord = editable.toString();
        // A leading zero-width space is dropped so that character does not take part in the match.
        if (!TextUtils.isEmpty(matchWord) && matchWord.startsWith("\u200B")) {
            matchWord = matchWord.substring(1);
        }
        match.inputText = matchWord;
        // The record is built first, but an empty editable stops here, hiding the suggestions and
        // showing the hint layout again instead of matching.
        if (editable.length() <= 0) {//隐藏输入面板
            suggestionPanel.hidePanel();
            isInputtingText = false;
            commandHintLayout.setVisibility(VISIBLE);
            return;
        }
        // The count arrives through a callback, so the panel only opens if the user is still
        // typing and has not dismissed suggestions when it fires.
        suggestionPanel.matchHistoryCommand(match, aiCommandMap, matchSouce, new AICommandSuggestionPanel.ResultCountListener() {
            @Override
            public void onResultCount(int count) {
                LogUtils2.d(TAG, "<matchCommandCount> count:" + count + " mShowSuggestPanel :" + showSuggestPanel + " mIsInputText :" + isInputtingText);
                hasMatchedCommand = count != 0;
                if (hasMatchedCommand && showSuggestPanel && isInputtingText) {
                    AICommandReporter.reportSuggestionShow();
                    suggestionPanel.setVisibility(VISIBLE);
                    suggestionPanel.updateFooterText(0);
                    commandHintLayout.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * 两个视图之间的切换动画
     */
    private void switchViewWithAnimation(View startView, View endView, boolean isSecondEdit) {
        // end() jumps a running switch to its final values and fires its end listener, so the
        // previous transition finishes before new offsets are read.
        if (switchAnimator != null && switchAnimator.isRunning()) {
            switchAnimator.end();
        }

        int startViewHeight = startView.getHeight();
        int endViewHeight = endView != null ? endView.getHeight() : 0;
        LogUtils2.d(TAG, "startView:" + startView + ",endView:" + endView + ",startHeight:" + startViewHeight + ",endHeight:" + endViewHeight);
        // 计算Y轴偏移
        float start, end;
        // Leaving defaultPanel moves it down by its own height (300 px tall gives 0 to 300);
        // leaving resultPanel or inputPanel moves it from minus its height back to 0; any other
        // start view does not move.
        if (startView == defaultPanel) {
            start = 0;
            end = startViewHeight;
        } else if (startView == resultPanel || startView == inputPanel) {
            start = -startViewHeight;
            end = 0;
        } else {
            start = 0;
            end = 0;
        }

        ObjectAnimator startViewAnimator = ObjectAnimator.ofFloat(startView, "translationY", start, end);

        // The incoming view always rises by its own height; with endView null, as from
        // animateOutCurrentState, its height counts as 0.
        ObjectAnimator endViewAnimator = ObjectAnimator.ofFloat(endView, "translationY", 0, -endViewHeight);
        // Leaving defaultPanel runs 500 ms with the incoming view held back 350 ms; leaving the
        // other two panels runs 300 ms with a 200 ms delay. The incoming animator keeps the
        // default duration.
        if (startView == defaultPanel) {//由defaultPanel切换到其它面板
            startViewAnimator.setDuration(500L);
            endViewAnimator.setStartDelay(350L);
        } else if (startView == resultPanel || startView == inputPanel) {
            startViewAnimator.setDuration(300L);
            endViewAnimator.setStartDelay(200L);
        }

        switchAnimator = new AnimatorSet();
        switchAnimator.playTogether(startViewAnimator, endViewAnimator);
        // 动画监听
        switchAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The input panel case resizes this view at the start so the panel has room while
                // sliding in; the result panel only starts the loading animation here.
                if (endView == resultPanel) {
                    loadingView.playAnimation();
                } else if (endView == inputPanel) {
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    layoutParams.height = inputPanel.getHeight() + AICreatePanelConstants.PANEL_PADDING_HEIGHT;
                    setLayoutParams(layoutParams);
                    updateButtonsVisibility(isSecondEdit);
                    loadingView.cancelAnimation();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Progress bars and send icons are reset after every switch, before the per-panel
                // handling below.
                resetViewsAfterAnimation();
                if (endView == resultPanel) {
                    if (stateChangeListener != null) {
                        stateChangeListener.onResultPanelShown(resultPanel.getHeight());
                    }
                    // This view is resized to the result panel plus PANEL_PADDING_HEIGHT only
                    // after the slide, and the input fields are cleared for the next question.
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    layoutParams.height = resultPanel.getHeight() + AICreatePanelConstants.PANEL_PADDING_HEIGHT;
                    setLayoutParams(layoutParams);
                    clearInput();
                } else if (endView == inputPanel) {
                    emptyPanel.setVisibility(VISIBLE);
                    if (stateChangeListener != null) {
                        stateChangeListener.onInputPanelShown(inputPanel.getHeight());
                    }
                    // 执行完切换动画后，重置标记
                    userTriggeredFlag = false;
                    // 更新气泡位置
                    BubbleManager.getInstance().updateBubblePosition(AICreatePanel.this, primaryButton, popWidth);
                }
            }
        });
        switchAnimator.start();
    }

    /**
     * AI创作状态面板高度变化动画
     */
    private void animatePanelHeight(int startHeight, int endHeight, long duration, boolean isShrink) {
        // Skips the resize when defaultPanel already has the target height or is taller than the
        // start height.
        if (defaultPanel.getHeight() != endHeight && defaultPanel.getHeight() <= startHeight) {
            // While the list is expanded, a shrink to DEFAULT_HEIGHT is ignored: a 1 to 0 change
            // with isCollapsed false keeps the expanded height, while the footer sets isCollapsed
            // to true before it shrinks.
            if (isCollapsed || endHeight != AICreatePanelConstants.DEFAULT_HEIGHT) {
                ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
                ViewGroup.LayoutParams defaultPanelLP = defaultPanel.getLayoutParams();
                ViewGroup.LayoutParams panelLP = getLayoutParams();
                animator.addUpdateListener(animation -> updateHeightFromAnimator(defaultPanelLP, panelLP, animation));
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // A shrink scrolls the list down by the height difference after it
                        // finishes; a grow scrolls it up by the same amount as it starts, both
                        // with the panel interpolator and duration.
                        if (isShrink) {
                            commandsRecyclerView.smoothScrollBy(0, Math.abs(endHeight - startHeight), panelInterpolator, (int) duration);
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (!isShrink) {
                            commandsRecyclerView.smoothScrollBy(0, -Math.abs(endHeight - startHeight), panelInterpolator, (int) duration);
                        }
                    }
                });
                heightAnimator = new AnimatorSet();
                heightAnimator.setDuration(duration);
                heightAnimator.setInterpolator(panelInterpolator);
                heightAnimator.playTogether(animator);
                heightAnimator.start();
            }
        }
    }

    /**
     * Restores the collapsed list, footer text and arrow without animation; used by the -1 reset.
     */
    private void resetCommandList() {
        isCollapsed = true;
        commandAdapter.setList(showCommands);
        expandToggleText.setText(context.getString(R.string.cmd));
        expandArrow.setRotation(0f);
    }

    /**
     * 获取展示指令
     */
    private void getAndUpdateShowCommand() {
        // loadShowCommands runs first with the current empty-note flag, then showCommands is
        // rebuilt from tagItems.
        loadShowCommands(isEmptyText);
        showCommands.clear();
        int collapsedItemCount = 0;
        for (CommandAdapter.TagItem item : tagItems) {
            // Type-3 headers are kept while under the cap but not counted: a type-3 header
            // followed by 15 type-3 items keeps the header and the first 12 items, and any later
            // type-3 headers are dropped too.
            if (item.getType() != 3) {
                showCommands.add(item);
            } else if (collapsedItemCount < 12) {
                showCommands.add(item);
                if (!item.isHeader()) {
                    collapsedItemCount++;
                }
            }
        }
        // The adapter gets whichever list matches isCollapsed, then a full redraw.
        if (isCollapsed) {
            commandAdapter.setList(showCommands);
        } else {
            commandAdapter.setList(tagItems);
        }

        commandAdapter.notifyDataSetChanged();
    }

    private int getItemMarginBySplitStatus() {
        // Goes through isLargeFont, so every call also refreshes isNarrowScreen.
        return isLargeFont() ? SMALL_GAP : LARGE_GAP;
    }

    /**
     * 获取面板总列数
     */
    @Override
    public int getSpanCount(boolean isSplitScreen) {
        // Four columns need all three conditions: not in multi-window, an unfolded device and the
        // split flag; every other case gets 2.
        if (!ScreenUtils.isInMultiWindow(context)
                && DeviceUtils3.isUnfolded(context)
                && isSplitScreen) {
            return 4;
        }
        return 2;
    }

    /**
     * 当前面板的离屏动画
     */
    public void animateOutCurrentState() {
        // Slides the current panel out with no incoming view; states 0 and 1 share defaultPanel
        // and states 3 and 4 share inputPanel.
        switch (panelState) {
            case 0:
            case 1:
                switchViewWithAnimation(defaultPanel, null, false);
                break;
            case 2:
                switchViewWithAnimation(resultPanel, null, false);
                break;
            case 3:
            case 4:
                switchViewWithAnimation(inputPanel, null, false);
                break;
        }
    }

    /**
     * 动态获取按钮依赖的View的方法
     */
    public void bindButtonViews() {
        // Every button and the second input's views are looked up again, so this must run after
        // the layout is inflated; all of them route clicks to this view's onClick.
        primaryButton = findViewById(R.id.id_button1);
        regenerateButton = findViewById(R.id.id_button2);
        stopButton = findViewById(R.id.id_stop_button);
        exceedIcon = findViewById(R.id.id_exceed_icon);
        secondEditText = findViewById(R.id.id_second_edit_text);
        secondEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        secondSendIcon = findViewById(R.id.id_second_send_icon);
        inputProgressBar = findViewById(R.id.id_second_send_progress);
        primaryButton.setOnClickListener(this);
        regenerateButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        exceedIcon.setOnClickListener(this);
        secondSendIcon.setOnClickListener(this);
        FontUtils.applyDefaultFontToTextView(primaryButton.getButtonTextView(), FontUtils.FontWeight.OOS4_W600);
        FontUtils.applyDefaultFontToTextView(regenerateButton.getButtonTextView(), FontUtils.FontWeight.OOS4_W500);
        FontUtils.applyDefaultFontToTextView(stopButton.getButtonTextView(), FontUtils.FontWeight.OOS4_W500);
    }

    /**
     * 判断是否是大字体
     *
     * @return true:大字体
     */
    public boolean isLargeFont() {
        // True only when the font scale is above 1.0. The result is also written to
        // isNarrowScreen.
        float scale = DisplayUtils2.getFontScale();
        isNarrowScreen = scale > 1.0f;
        return isNarrowScreen;
    }

    /**
     * 更新所有引用的Margin
     */
    public void updatePanelSizes(boolean isLargeFont) {
        // 四列模式下直接跳过
        isNarrowScreen = isLargeFont; // 更新字体模式标记
        // At 4 columns the item width comes from updateViewColumn, so nothing below is applied,
        // though the font flag has already been stored.
        if (columnCount == 4) {
            return;
        }

        // 获取当前实际宽度
        int actualWidth = getMeasuredWidth();

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            WindowManager windowManager = activity.getWindow().getWindowManager();
            int rotation = windowManager.getDefaultDisplay().getRotation();
            LogUtils2.d(TAG, "rotation = " + rotation);
        }
        int cameraHeight = 0;
        LogUtils2.d(TAG, "cameraHeight = " + cameraHeight);
        float screenWidth = LayoutUtils.getInstance().getScreenWidth();
        float minRatio = 0.4f; // 最小40%
        float maxRatio = 0.6f;   // 最大60%
        // The width is held between 40% and 60% of screen width: on a 1000 px screen a 700 px view
        // counts as 600, less two 24 px margins gives 552, and items get (552 - 8) / 2 = 272 px.
        int minClamp = (int) (screenWidth * minRatio);
        int maxClamp = (int) (screenWidth * maxRatio);


        if (actualWidth > maxClamp) {
            actualWidth = maxClamp;
        }
        if (actualWidth < minClamp) {
            actualWidth = minClamp;
        }

        actualWidth -= getItemMarginBySplitStatus() * 2;
        int itemWidth = (actualWidth - ITEM_SPACING) / 2;
        commandAdapter.setItemWidth(itemWidth);
        commandAdapter.notifyDataSetChanged();

        // 更新Padding
        int paddingStart = isNarrowScreen ? DisplayUtils.dpToPx(10f) : DisplayUtils.dpToPx(20f);
        View emptyLayout = emptyPanel;
        emptyLayout.setPaddingRelative(paddingStart, emptyLayout.getPaddingTop(),
                emptyLayout.getPaddingEnd(), emptyLayout.getPaddingBottom());

        commandsRecyclerView.setPaddingRelative(paddingStart, commandsRecyclerView.getPaddingTop(), paddingStart, commandsRecyclerView.getPaddingBottom());

        ViewGroup.LayoutParams layoutParams = inputIcon.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginParams.setMarginStart(getItemMarginBySplitStatus());
            inputIcon.setLayoutParams(marginParams);
        }
    }

    /**
     * 面板自动关闭后，恢复保存的选择
     */
    public void resetSelection() {
        if (commandAdapter == null) {
            LogUtils2.d(TAG, "resetSelection mAIQueryAdapter is null");
            return;
        }

        if (actionCallback == null) {
            LogUtils2.d(TAG, "resetSelection mCallback is null");
        }
        // The saved position indexes the full list, so in the collapsed list it can fall past the
        // adapter count; in that case it is looked up in tagItems, and if it is also out of range
        // nothing is restored.
        int selectedPos = commandAdapter.getSelectedPosition();

        LogUtils2.d(TAG, "resetSelection selected pos:" + selectedPos);
        if (selectedPos < 0) {
            return;
        }
        CommandAdapter.TagItem aiTagSectionEntity = null;
        if (selectedPos < commandAdapter.getItemCount()) {
            aiTagSectionEntity = commandAdapter.getItem(selectedPos);
        } else {
            if (tagItems == null || selectedPos >= tagItems.size()) {
                LogUtils2.e(TAG, "resetSelection: pos error");
                return;
            }
            aiTagSectionEntity = tagItems.get(selectedPos);
        }

        if (aiTagSectionEntity != null) {
            selectedCmdName = aiTagSectionEntity.getName();
            selectedCmdId = aiTagSectionEntity.getId();
            if (actionCallback != null) {
                actionCallback.onCommandTypeSelected(aiTagSectionEntity.getType());
            }
        } else {
            LogUtils2.e(TAG, "resetSelection aiTagSectionEntity is null");
        }

    }

    public void applyRecordedCommand(AICommand record, boolean isClick) {
        CommandRecord match = record.getRecord();
        selectedCmdName = match.commandName;
        // Marks the setText below as programmatic for clicks, so the text watcher does not rerun
        // matching on the recorded text.
        isSettingTextProgrammatically = isClick;
        editText.setText(match.inputText);
        // Record type 2 shows a not-found toast and stores the record again, tagged with the
        // current chat config when one exists.
        if (match.recordType == 2) {
            Toast.makeText(context, context.getString(R.string.command_history_no_find), Toast.LENGTH_SHORT).show();
            if (chatTypeConfig != null) {
                match.chatConfigId = chatTypeConfig.getCfgId();
                match.chatConfigName = chatTypeConfig.getName();
            }
            configManager.addRecord(match);
        } else {
            // Every tag item whose name equals the recorded command is selected, and the
            // programmatic flag is set again before each selectCommand call.
            for (int position = 0; position < tagItems.size(); position++) {
                CommandAdapter.TagItem tagItem = tagItems.get(position);
                if (TextUtils.isEmpty(tagItem.getName()) || !tagItem.getName().equals(selectedCmdName)) {
                    continue;
                }
                isSettingTextProgrammatically = isClick;
                selectCommand(tagItem, false, 3);
            }
        }
        // Puts the cursor at the end of the restored text.
        editText.setSelection(editText.length());
    }


    /**
     * 结束正在执行的面板切换动画
     */
    public void cancelSwitchAnimation() {
        // end() rather than cancel() puts the views at their final offsets and still runs the end
        // listener's resets.
        if (switchAnimator != null && switchAnimator.isRunning()) {
            LogUtils2.d(TAG, "mSwitchStateAnimator isRunning mState:" + panelState);
            switchAnimator.end();
        }
    }

    /**
     * 避让镜头
     */
    public void updateDecorPadding(boolean isSplitScreen) {
        if (!DeviceUtils3.isFoldable()) {
            return;
        }
        // Adds 10 dp to the empty and result panels and 11 dp to the send panel; only views
        // currently shown are touched, so a hidden panel's padding is cached the first time it is
        // visible.
        int marginEnd = DisplayUtils.dpToPx(10f);
        View emptyLayout = emptyPanel;
        if (emptyLayout != null && emptyLayout.isShown()) {
            // Captured only while the stored value is below 0, so later calls keep the first
            // captured padding.
            if (cachedKPaddingEnd < 0) {
                cachedKPaddingEnd = emptyLayout.getPaddingEnd();
            }
            setViewEndPadding(emptyLayout, isSplitScreen, marginEnd, cachedKPaddingEnd);
        }

        View sendLayout = sendPanel;
        if (sendLayout != null && sendLayout.isShown()) {
            marginEnd = DisplayUtils.dpToPx(11f);
            if (cachedFPaddingEnd < 0) {
                cachedFPaddingEnd = sendLayout.getPaddingEnd();
            }
            setViewEndPadding(sendLayout, isSplitScreen, marginEnd, cachedFPaddingEnd);
        }

        View resultLayout = resultPanel;
        if (resultLayout != null && resultLayout.isShown()) {
            marginEnd = DisplayUtils.dpToPx(10f);
            if (cachedEPaddingEnd < 0) {
                cachedEPaddingEnd = resultLayout.getPaddingEnd();
            }
            setViewEndPadding(resultLayout, isSplitScreen, marginEnd, cachedEPaddingEnd);
        }
    }

    public void postColumnUpdate(boolean isSplitScreen) {
        // Runs later on the UI thread through post, so updateViewColumn reads the measured width
        // then instead of during this call.
        post(() -> updateViewColumn(isSplitScreen));
    }

    @Override
    public void onRecommendReceived(List beans) {
        super.onRecommendReceived(beans);
        LogUtils2.d(TAG, "onRecommendReceived : " + beans.size());
        List proxys = new ArrayList<>();
        // Each bean is wrapped in a proxy tagged with category 4 before filtering; the list is
        // unchecked, so a non-bean element throws a ClassCastException here.
        for (Object obj : beans) {
            BackwardRecommendBean bean = (BackwardRecommendBean) obj;
            RecommendDataProxy proxy = new RecommendDataProxy(bean);
            proxy.setRecommendCategory(4);
            proxys.add(proxy);
        }
        // The filter is told whether the selected command is the reform command and is given the
        // current scene, style, tone, length and format parameters.
        boolean isReform = TextUtils.equals(selectedCmdName, context.getResources().getString(R.string.reform));
        List neoRecommendBeans = RecommendFilter.getInstance().filter(proxys, isReform, sceneParam, styleParam, toneParam, lengthParam, formatParam);
        recommendView.setData(neoRecommendBeans);
        recommendView.hideLoadingView();
        // Cancels the pending five-second fallback, since real data has now been shown.
        mainHandler.removeCallbacks(recommendDelayChecker);
        hasRecommendResult = true;
    }

    public View getGeneratedLayout() {
        return inputPanel;
    }

    public AnimatorSet getPanelHeightSwitchAnimator() {
        return heightAnimator;
    }

    @Override
    public void resetViewsAfterAnimation() {
        // Puts both send areas back to their idle look: icons visible, progress hidden at 0, and
        // the second send icon disabled until new text arrives.
        sendIcon.setVisibility(VISIBLE);
        sendProgressBar.setVisibility(GONE);
        sendProgressBar.setProgress(0);
        secondSendIcon.setVisibility(VISIBLE);
        setViewEnabledWithAlpha(secondSendIcon, false);
        inputProgressBar.setVisibility(GONE);
        inputProgressBar.setProgress(0);
    }

    /**
     * 面板从底部滑入动画
     */
    @Override
    public void slideIn(boolean bottom) {
        cancelSwitchAnimation();
        // Slides up from a full height offset to 0 and clears the hidden flag at once, before the
        // animation ends.
        translationAnimator = ObjectAnimator.ofFloat(this, "translationY", getHeight(), 0f);
        isPanelHidden = false;
        translationAnimator.addListener(new AnimatorListenerAdapter() {
            private void notifySlideInDone() {
                stateChangeListener.onSlideInFinished();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The finish callback comes 50 ms after the slide ends, not immediately.
                postDelayed(this::notifySlideInDone, 50);
            }
        });
        translationAnimator.start();
    }

    /**
     * 面板向底部滑出动画
     */
    @Override
    public void slideOut() {
        cancelSwitchAnimation();
        int detaHeight = 0;
        // State 0 slides down by DEFAULT_HEIGHT and state 1 by EXPANDED_HEIGHT; any other state
        // gives 0, so the animator runs without moving the panel.
        if (getPanelState() == 0) {
            detaHeight = AICreatePanelConstants.DEFAULT_HEIGHT;
        } else if (getPanelState() == 1) {
            detaHeight = AICreatePanelConstants.EXPANDED_HEIGHT;
        }
        translationAnimator = ObjectAnimator.ofFloat(this, "translationY", 0f, detaHeight);
        translationAnimator.start();
        isPanelHidden = true;
    }

    @Override
    public void initInputHelper() {
        // The helper is created once and started again on every call.
        if (inputHelper == null) {
            inputHelper = new AIInputHelper(context, this);
        }
        inputHelper.start();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The panel layout is inflated into this view, so every findViewById below searches its
        // children.
        inflate(getContext(), R.layout.ai_creation_panel, this);
        context = getContext();

        defaultPanel = findViewById(R.id.tag_parent);
        VDivider cardShadowLayout = findViewById(R.id.command_list_shadow_layout);
        commandsRecyclerView = findViewById(R.id.gridview);
        // 关闭默认动画
        commandsRecyclerView.setItemAnimator(null);
        // The list itself is hidden from accessibility services; the items and footer are labelled
        // on their own.
        commandsRecyclerView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        nestedScrollLayout = findViewById(R.id.nested_scroll_layout);
        View tagView = findViewById(R.id.tag_data);
        tagView.setContentDescription(context.getResources().getString(R.string.ai_creative_panel) + context.getResources().getString(R.string.beta_user_tips));
        TextView tagTextView = findViewById(R.id.tag_logo);
        FontUtils.applyDefaultFontToTextView(tagTextView, FontUtils.FontWeight.OOS4_W600);
        editText = findViewById(R.id.edit_text_info);
        FontUtils.applyDefaultFontToTextView(editText, FontUtils.FontWeight.OOS4_W400);

        inputPanel = findViewById(R.id.second_input_panel);
        // 拦截所有触摸事件
        inputPanel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;  // 消费触摸事件
            }
        });
        resultPanel = findViewById(R.id.ask_ai_result);
        sendPanel = findViewById(R.id.result_panel);

        recommendView = findViewById(R.id.id_reset_list);
        recommendView.setLoadingView(findViewById(R.id.id_loading_panel));
        recommendView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only the first recommendation gets a 24 dp left offset, lining it up with the
                // panel's start margin.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = DisplayUtils.dpToPx(24);
                }
            }
        });
        initButtons();
        bindButtonViews();
        secondEditText.addTextChangedListener(textWatcher);
        sendIcon = findViewById(R.id.send_icon);
        sendProgressBar = findViewById(R.id.send_progress_bar);
        titleContainer = findViewById(R.id.bubble_title);
        editContainer = findViewById(R.id.input_view);
        emptyPanel = findViewById(R.id.empty_panel);
        inputIcon = findViewById(R.id.logo_icon);
        sendIcon.setOnClickListener(this);


        // 初始禁用发送图标
        sendIcon.setEnabled(false);
        rewriteClickCounter = new NoteOperator(10);
        continueClickCounter = new NoteOperator(10);
        polishClickCounter = new NoteOperator(10);

        commandsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int scrollOffset = commandsRecyclerView.computeVerticalScrollOffset();
                // The shadow above the list shows only once the list is scrolled away from its
                // top.
                cardShadowLayout.setAlpha(scrollOffset > 0 ? 1.0f : 0.0f);
            }
        });

        commandScrollView = findViewById(R.id.tag_scroll_view);
        loadingPanel = findViewById(R.id.second_loading_panel);
        errorPanel = findViewById(R.id.third_error_panel);

        suggestionPanel = findViewById(R.id.id_suggest_panel);
        suggestionPanel.updateMatchData(getAICommands());
        suggestionPanel.setChooseItem(cfg -> onCommandSelected(cfg));
        suggestionPanel.setIAISuggestCommandPanel(() -> onSuggestionDismissed());
        commandHintLayout = findViewById(R.id.custom_panel);
        suggestionPanel.hidePanel();
        commandHintLayout.setVisibility(VISIBLE);
        editText.addTextChangedListener(new TextWatcher() {//editText输入的监听
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A programmatic setText clears the flag and skips matching exactly once.
                if (isSettingTextProgrammatically) {
                    isSettingTextProgrammatically = false;
                    return;
                }
                // Posted so matching runs after the edit finishes. insertIndex is read at the
                // change, then set back to 3 when the runnable runs.
                int matchSource = insertIndex;
                // Matching is posted so it runs after the edit finishes; insertIndex is read now
                // at the change and set back to 3 when the runnable runs.
                post(() -> {
                    matchHistoryCommand(editable, matchSource);
                    insertIndex = 3;
                });
            }
        });

        // The footer steps below use commandAdapter, so they come after this call.
        initRecyclerAndListeners();

        View footer = LayoutInflater.from(context)
                .inflate(R.layout.command_expand, null);
        commandAdapter.addFooterView(footer);
        expandToggleText = footer.findViewById(R.id.expand_toggle_text);
        AccessibilityUtils.setClassName(expandToggleText, Button.class);
        expandArrow = footer.findViewById(R.id.expand_arrow);
        FontUtils.applyDefaultFontToTextView(expandToggleText, FontUtils.FontWeight.LEGACY_W500);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are ignored, so one toggle finishes updating the list before
                // the next.
                if (StaticUtils.isFastClick()) {
                    return;
                }

                if (isCollapsed) {
                    commandAdapter.setList(tagItems);
                    // Only the rows past the capped list are refreshed; with 14 shown and 30 in
                    // total, 16 items from index 14 on change.
                    commandAdapter.notifyItemRangeChanged(showCommands.size(), tagItems.size() - showCommands.size());
                    isCollapsed = false;
                    expandToggleText.setText(context.getString(R.string.retract));
                    // The height animation runs only in portrait outside small windows; collapsing
                    // also requires state 0, while the arrow always rotates.
                    if (ScreenUtils.isPortrait(getContext()) && !ScreenUtils.isSmallWindow(getContext())) {
                        animatePanelHeight(AICreatePanelConstants.DEFAULT_HEIGHT, AICreatePanelConstants.EXPANDED_HEIGHT, 275L, false);
                    }
                    animateArrowRotation(0, 180);
                } else {
                    commandAdapter.setList(showCommands);
                    commandAdapter.notifyItemRangeRemoved(showCommands.size(), tagItems.size() - showCommands.size());
                    isCollapsed = true;
                    expandToggleText.setText(context.getString(R.string.cmd));
                    if (panelState == 0 && ScreenUtils.isPortrait(getContext()) && !ScreenUtils.isSmallWindow(getContext())) {
                        animatePanelHeight(AICreatePanelConstants.EXPANDED_HEIGHT, AICreatePanelConstants.DEFAULT_HEIGHT, 340L, true);
                    }
                    animateArrowRotation(180, 0);
                }
            }
        });

        // Margins and paddings are set once the adapter and input icon exist, using the current
        // font scale.
        updatePanelSizes(isLargeFont());

        recommendView.setItemClickListener(new RecommendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                LogUtils2.d(TAG, "onItemClick, position = " + position);
                userTriggeredFlag = true;
                RecommendDataProxy itemData = recommendView.getData().get(position);
                actionCallback.onRecommendItemClick(itemData);
            }
        });
        updatePanelSizes(isLargeFont());
    }

    @Override
    public void onStateChanged(int state) {
        // Repeating the current state does nothing, so the animations below only run on real
        // changes.
        if (panelState == state) {
            return;
        }
        LogUtils2.d(TAG, "<AICreatePanel onStateChanged>:" + state + ",mCurrentNoteId:" + noteId + ",isFirstShow:" + sendDisabled);
        // Height animation is only wanted between states 0 and 1, worked out from the previous
        // state before panelState is overwritten.
        boolean isAnimate = (panelState == 0 && state == 1) || (panelState == 1 && state == 0);
        panelState = state;
        // A floating window, or landscape in state 1, is handled as state 0 here while panelState
        // keeps the real value.
        if (ScreenUtils.isFloatingWindow((Activity) getContext()) || ScreenUtils.isLandscape((Activity) getContext()) && panelState == 1) {
            state = 0;
        }

        if (state == 0 || state == 1) {
            calculateItemWidth();
            if (curNoteFragmentRef != null && curNoteFragmentRef.get() != null) {
                boolean isEmpty = ((AiCreationOwner) curNoteFragmentRef.get()).isContentEmpty();
                // The command list depends on whether the note is empty, so it is rebuilt only
                // when that flag changes.
                if (isEmpty != isEmptyText) {
                    isEmptyText = isEmpty;
                    getAndUpdateShowCommand();
                }
            }

            if (tagItems.isEmpty()) {
                getAndUpdateShowCommand();
            }
            // The first showing restores the saved command and input for the note; note id 0 has
            // nothing saved, so it is skipped.
            if (sendDisabled) {//首次显示时恢复保存的选择
                sendDisabled = false;
                if (noteId != 0) {
                    ThreadUtils.runInBackground(this::restoreSavedSelection);
                }
            }
            titleContainer.setVisibility(VISIBLE);
            emptyPanel.setVisibility(VISIBLE);
            if (selectedTagSpan == null) {
                editText.setHint(context.getResources().getString(R.string.please_enter_questions));
                editText.scrollTo(0, 0);
            }

            // The height change is skipped while the panel is slid out, since the panel is not
            // visible then.
            if (isAnimate && !isPanelHidden) {
                if (state == 0) {
                    animatePanelHeight(AICreatePanelConstants.EXPANDED_HEIGHT, AICreatePanelConstants.DEFAULT_HEIGHT, 340, false);
                } else {
                    animatePanelHeight(AICreatePanelConstants.DEFAULT_HEIGHT, AICreatePanelConstants.EXPANDED_HEIGHT, 275, false);
                }
                if (suggestionPanel != null) {
                    suggestionPanel.updateFooterText(state);
                }
            }
            String featureId = curNoteFragmentRef == null || curNoteFragmentRef.get() == null ? "" : ((AiCreationOwner) curNoteFragmentRef.get()).getAiCreationInfo().getCreationId();
            // Reports a list-shown event with the collected command types and names, the current
            // task id and the creation id; each missing one is sent as an empty string.
            StatisticsUtils.reportEvent("040|104|12|7", true, "preset_function_type", cmdTypesBuilder.toString(), "preset_function_name", cmdNamesBuilder.toString(), "id", AiCreationManager.getInstance().getCurrentTask() == null ? "" : AiCreationManager.getInstance().getCurrentTask().getId(), "creat_id", featureId);
        } else if (state == 2) {
            if (stateChangeListener != null) {
                stateChangeListener.onResultState(userTriggeredFlag);
            }
            // A result requested from the input panel slides in from there; otherwise it comes
            // from the command list.
            if (userTriggeredFlag) {
                switchViewWithAnimation(inputPanel, resultPanel, false);
            } else {
                switchViewWithAnimation(defaultPanel, resultPanel, false);
            }
            // Previous recommendations are cleared and loading is shown until new data or the
            // delay checker arrives.
            hasRecommendResult = false;
            recommendView.clearData();
            recommendView.showLoadingView();

        } else if (state == 3) {
            // Without a result yet, the fallback is armed for 5000 ms before sliding to the input
            // panel.
            if (!hasRecommendResult) {
                mainHandler.postDelayed(recommendDelayChecker, 5 * 1000);
            }
            switchViewWithAnimation(resultPanel, inputPanel, false);
        } else if (state == 4) {
            if (!hasRecommendResult) {
                mainHandler.postDelayed(recommendDelayChecker, 5 * 1000);
            }
            // State 4 differs from 3 only by passing true, which switchViewWithAnimation hands to
            // updateButtonsVisibility.
            switchViewWithAnimation(resultPanel, inputPanel, true);
        } else if (state == -1) {
            // The reset puts every panel offset, selection, suggestion flag and list expansion
            // back to its starting value and sets the height to DEFAULT_HEIGHT plus padding.
            defaultPanel.setTranslationY(0);
            resultPanel.setTranslationY(0);
            inputPanel.setTranslationY(0);
            resetViewsAfterAnimation();
            selectedCmdName = "";
            selectedCmdId = -1;
            commandsRecyclerView.scrollToPosition(0);
            suggestionPanel.hidePanel();
            commandHintLayout.setVisibility(VISIBLE);
            showSuggestPanel = true;
            hasMatchedCommand = false;
            userTriggeredFlag = false;
            resetCommandList();
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = AICreatePanelConstants.DEFAULT_HEIGHT + AICreatePanelConstants.PANEL_PADDING_HEIGHT;
            setLayoutParams(layoutParams);
        }
        // The highlight is cleared in every state outside the command list.
        if (state != 0 && state != 1) {
            commandAdapter.setHighlightPosition(-1);
        }
        // Camera avoidance is applied after every real state change.
        adjustForCameraRotation();
    }

    /** Whether a command stays selected from the panel's last opening, to be chosen again. */
    public boolean isRestoreNeeded() {
        // True while the adapter holds a selected position of 0 or more.
        return commandAdapter != null && commandAdapter.getSelectedPosition() >= 0;
    }

    public void refreshColors() {
        onThemeColorChanged();
    }

    public void requestEditFocus() {
        focusInput();
    }

    public void setPopWidth(int width) {
        this.popWidth = width;
    }

    /**
     * Fallback for a slow recommendation: filters whatever data the view already holds and hides
     * the loading view, even if nothing arrived.
     */
    private class RecommendDelayChecker implements Runnable {
        @Override
        public void run() {
            LogUtils2.d(TAG, "RecommendDelayChecker run");
            boolean isReform = TextUtils.equals(selectedCmdName, context.getResources().getString(R.string.reform));
            List data = RecommendFilter.getInstance().filter(recommendView.getData(), isReform, sceneParam, styleParam, toneParam, lengthParam, formatParam);
            recommendView.setData(data);
            recommendView.hideLoadingView();
        }
    }

    static class CommandItemDecoration extends RecyclerView.ItemDecoration {
        private static final int SMALL_TOP_GAP = DisplayUtils.dpToPx(3);
        private static final int MEDIUM_TOP_GAP = DisplayUtils.dpToPx(6);
        private static final int BOTTOM_GAP = DisplayUtils.dpToPx(9);
        private static final int LARGE_TOP_GAP = DisplayUtils.dpToPx(24);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            CommandAdapter commandAdapter = (CommandAdapter) parent.getAdapter();
            boolean flag = true;
            // Positions outside the data, such as the footer or a view being removed, are laid out
            // as plain items.
            if (position < 0 || position >= commandAdapter.getData().size()) {
                flag = false;
                LogUtils2.w(TAG, "<getItemOffsets> position is out of bounds!");
            }
            // Plain items get half of MARGIN_SMALL on each side and a full MARGIN_SMALL below;
            // untitled headers get no offset.
            if (!flag || !commandAdapter.getItem(position).isHeader()) {

                outRect.left = MARGIN_SMALL / 2;
                outRect.right = MARGIN_SMALL / 2;
                outRect.top = 0;
                outRect.bottom = MARGIN_SMALL;
            } else {
                if (!TextUtils.isEmpty(commandAdapter.getItem(position).getTitle())) {
                    outRect.left = MARGIN_SMALL / 2;
                    // A titled header at the top gets 24 dp on tablets and 3 dp elsewhere; later
                    // headers get 6 dp.
                    if (position == 0) {
                        if (DeviceUtils3.isTablet()) {
                            outRect.top = LARGE_TOP_GAP;
                        } else {
                            outRect.top = SMALL_TOP_GAP;
                        }
                    } else {
                        outRect.top = MEDIUM_TOP_GAP;
                    }
                    outRect.bottom = BOTTOM_GAP;
                }
            }
            // The item with id 101 always takes the 6 dp top gap, overriding any top offset set
            // above.
            if (flag && commandAdapter.getItem(position).getId() == 101) {
                outRect.top = MEDIUM_TOP_GAP;
            }
        }
    }
}
