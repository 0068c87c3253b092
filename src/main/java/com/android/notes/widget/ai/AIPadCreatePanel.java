/*
 * Drives a floating AI writing panel that sits under the editor's cursor and changes its look in
 * onStateChanged: state 0 shows the command grid and instruction box, 2 fades in the result view,
 * 3 and 4 swap back to the follow-up input panel, and -1 resets loading. The grid's column count
 * comes from the window size class, and its cell width comes from the panel's measured width,
 * applied in a posted layout pass. The layout methods place the panel by mapping an anchor or
 * selection line into the parent and subtracting a per-state top blank, and getHeightAsContent
 * reports the height without the blanks. The fields currentAnimator, selectedCommand and
 * showingResult carry animation and choice state across calls. On the first state-0 show, a note's
 * saved draft is read on a background thread and its UI changes are posted back to the main
 * thread.
 */
package com.android.notes.widget.ai;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bottomview.BottomViewHelper;

import com.android.notes.R;
import com.android.notes.utils.BackgroundExecutor;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.MainThreadUtils;
import com.android.notes.utils.NotesLog;
import com.android.notes.utils.ReportUtils;
import com.android.notes.utils.ViewCoordinateUtils;
import com.android.notes.utils.WindowSizeUtils;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.NoteOperator;
import com.android.notes.widget.NotesImageView;
import com.android.notes.widget.BoundedCache;
import com.bumptech.glide.Glide;

import account.AccountManager;

import com.android.notes.AiCreationOwner;


public class AIPadCreatePanel extends BaseAICreatePanel implements BottomViewHelper.BottomViewCandidate {
    private static final String TAG = "AIPadCreatePanel";
    /**
     * Used by both grid animations, showRecycleView and hideRecycleView; generateInterpolator
     * drives the result fade and the panel swap.
     */
    private PathInterpolator hideInterpolator = new PathInterpolator(0.2f, 0.15f, 0.0f, 1.0f);
    public PathInterpolator generateInterpolator = new PathInterpolator(0.2f, 0.1f, 0.25f, 1.0f);

    /**
     * Computed once, when the class loads; the result and input states add it to their container's
     * top padding when working out the top blank.
     */
    private static final int topBlankPx = DisplayUtils.dpToPx(9.5f);
    private static final int horizontalMarginPx = DisplayUtils.dpToPx(33f);
    /**
     * Holds the last generate, swap or grid-show animation. startGenerateAnimation and
     * showRecycleView do nothing while it runs, and animateViewSwap cancels it first.
     */
    private AnimatorSet currentAnimator;
    private View contentView;
    /**
     * Kept apart from currentAnimator, so a grid hide is guarded only against another grid hide.
     */
    private AnimatorSet recycleAnimator;
    private NotesImageView closeButton;
    private ImageView expandArrow;
    private View emptyView;
    private Activity activity;
    private boolean fullColumns;
    /**
     * Reused by layoutAtAnchor and updatePositionBySelection as the output rectangle of the
     * coordinate mapping.
     */
    private RectF tempRect = new RectF();
    // 可折叠的指令列表及其开关
    private View recycleContainer;
    private View toggleButton;
    private View introView;
    private View dividerView;
    private View footerView;
    // 当前选中的指令，没有时为 null
    private CommandAdapter.TagItem selectedCommand;
    // 显示指令网格后，草稿尚未恢复
    private boolean commandPending;
    /**
     * Set by animateViewSwap when the input panel is shown, and cleared on state 0. When it is
     * set, entering state 2 swaps panels instead of running the first generate fade.
     */
    private boolean showingResult;
    /**
     * Cleared on the first state-0 show, so the draft restore and the first column layout happen
     * once per panel.
     */
    private boolean firstShow = true;
    private int itemSpacing;
    private BoundedCache commandCache;
    private BoundedCache inputCache;
    private BoundedCache resultCache;

    public AIPadCreatePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AIPadCreatePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected View collapseButton;

    /**
     * Bottom padding that is not visible content, per state. The result and input states give back
     * 8dp of their padding, so with 24dp of padding and 8dp as 24px the blank is padding minus
     * 24px.
     */
    private int getHeightOfBottomBlank() {
        return switch (panelState) {
            case 2 -> resultPanel.getPaddingBottom() - DensityUtils.dip2px(context, 8);
            case 0 -> defaultPanel.getPaddingBottom();
            case 1 -> recycleContainer.getPaddingBottom();
            case 3, 4 -> inputPanel.getPaddingBottom() - DensityUtils.dip2px(context, 8);
            default -> 0;
        };
    }

    /**
     * States 0 and 1 both measure defaultPanel, less 1dp; states 2 and 3 add topBlankPx to their
     * own container's padding.
     */
    private int getHeightOfTopBlank() {
        return switch (panelState) {
            case 2 -> resultPanel.getPaddingTop() + topBlankPx;
            case 0 -> defaultPanel.getPaddingTop() - DensityUtils.dip2px(context, 1);
            case 1 -> defaultPanel.getPaddingTop() - DensityUtils.dip2px(context, 1);
            case 3, 4 -> inputPanel.getPaddingTop() + topBlankPx;
            default -> 0;
        };
    }

    /**
     * Runs at the end of every panel swap, so the tag chip, the toggle, both text boxes and
     * selectedCommand are all empty after any swap.
     */
    private void clearInput() {
        tagContainer.setVisibility(GONE);
        toggleButton.setVisibility(GONE);
        tagNameText.setText("");
        selectedCommand = null;
        editText.setText("");
        secondEditText.setText("");
    }

    /**
     * The first move into the result state: the intro, grid, toggle and tag chip fade out while
     * resultPanel fades in, all over 350ms. A call made while currentAnimator is still running is
     * dropped.
     */
    private void startGenerateAnimation() {
        NotesLog.d(TAG, "createGenerate");
        if (currentAnimator != null && currentAnimator.isRunning()) {
            return;
        }
        ObjectAnimator hideIntroAnim = ObjectAnimator.ofFloat(introView, "alpha", 1f, 0f);
        ObjectAnimator hideToggleButtonAnim = ObjectAnimator.ofFloat(toggleButton, "alpha", 1f, 0f);
        ObjectAnimator hideResultBlockAnim = ObjectAnimator.ofFloat(tagContainer, "alpha", 1f, 0f);
        ObjectAnimator hideRecyclerAnim = ObjectAnimator.ofFloat(recycleContainer, "alpha", 1f, 0f);
        ObjectAnimator showResultAnim = ObjectAnimator.ofFloat(resultPanel, "alpha", 0f, 1f);
        currentAnimator = new AnimatorSet();
        currentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only after the fade do the hidden views become GONE, and the toggle and tag get
                // alpha 1 back, so they show at full opacity the next time they are made visible.
                // The grid's translation is also cleared.
                introView.setVisibility(GONE);
                recycleContainer.setVisibility(GONE);
                recycleContainer.setTranslationY(0);
                if (stateChangeListener != null) {
                    stateChangeListener.onResultPanelShown(resultPanel.getHeight());
                }
                toggleButton.setVisibility(GONE);
                toggleButton.setAlpha(1f);
                tagContainer.setVisibility(GONE);
                tagContainer.setAlpha(1f);
                resetLoadingState();
            }
        });
        currentAnimator.setDuration(350);
        currentAnimator.setInterpolator(generateInterpolator);
        currentAnimator.playTogether(hideIntroAnim, hideRecyclerAnim, showResultAnim, hideToggleButtonAnim, hideResultBlockAnim);
        currentAnimator.start();
    }

    /**
     * With no note (noteId 0) only the AI icon is shown; otherwise restoreFromNote runs off the
     * main thread and posts its UI work back.
     */
    private void initAiPanelOnFirstShow() {
        NotesLog.d(TAG, "firstInitAiPanel");
        if (noteId == 0) {
            setAiIconVisible(View.VISIBLE);
        } else {
            BackgroundExecutor.execute(this::restoreFromNote);
        }
    }

    /**
     * Cross-fades hideView into showView while inputPanel's height animates between 52dp and 92dp.
     * The listener gets the target height when the swap starts and when it ends.
     */
    private void animateViewSwap(View hideView, View showView) {
        NotesLog.d(TAG, "generateChangeAnimator");
        // Cancelling the running set also delivers its end callbacks, so the earlier animation's
        // cleanup runs before the new one starts.
        if (currentAnimator != null && currentAnimator.isRunning()) {
            currentAnimator.cancel();
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) inputPanel.getLayoutParams();
        int finalHeight;
        ValueAnimator heightAnimator;
        // Showing the input panel grows it from 52dp to 92dp; any other target shrinks it from
        // 92dp to 52dp.
        if (showView == inputPanel) {
            finalHeight = DisplayUtils.dpToPx(92f);
            heightAnimator = ValueAnimator.ofInt(DisplayUtils.dpToPx(52f), finalHeight);
        } else {
            finalHeight = DisplayUtils.dpToPx(52f);
            heightAnimator = ValueAnimator.ofInt(DisplayUtils.dpToPx(92f), finalHeight);
        }
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.height = (int) animation.getAnimatedValue();
                inputPanel.setLayoutParams(layoutParams);
            }
        });
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (showView == resultPanel) {
                    if (stateChangeListener != null) {
                        stateChangeListener.onResultShowStart(finalHeight);
                    }
                } else {
                    if (stateChangeListener != null) {
                        stateChangeListener.onInputShowStart(finalHeight);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (showView == resultPanel) {
                    if (stateChangeListener != null) {
                        stateChangeListener.onResultPanelShown(finalHeight);
                    }
                } else {
                    // The fixed 92dp height only lasts for the animation; the input panel goes
                    // back to WRAP_CONTENT so it can grow with its text.
                    layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    inputPanel.setLayoutParams(layoutParams);
                    if (stateChangeListener != null) {
                        stateChangeListener.onInputPanelShown(finalHeight);
                    }
                }
                // The hidden panel is set GONE only after the fade, and clearInput drops any
                // chosen command and typed text.
                hideView.setVisibility(GONE);
                clearInput();
            }
        });
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(hideView, "alpha", 1f, 0f);
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(showView, "alpha", 0f, 1f);
        currentAnimator = new AnimatorSet();
        currentAnimator.setDuration(350);
        currentAnimator.setInterpolator(generateInterpolator);
        currentAnimator.playTogether(heightAnimator, hideAnimator, showAnimator);
        currentAnimator.start();
        // Set when the swap starts, not when it ends, so a state-2 change that comes in during the
        // swap already takes the swap path.
        if (showView == inputPanel) {
            showingResult = true;
        }
    }

    /**
     * Cell width equals the usable width less the gaps, split evenly. Example: a measured width of
     * 1200px, a margin of 99px on each side and 24px gaps with 3 columns give 1200 − 198 = 1002
     * usable, less 48 for two gaps, so 954 / 3 = 318px.
     */
    private int getItemWidth(boolean isFull) {
        NotesLog.d(TAG, "getItemWidth isFull : " + isFull);
        int spanCount = getColumnCount(isFull);
        int horizontalMargin = horizontalMarginPx * 2;
        int totalSpacing = itemSpacing * (spanCount - 1);
        // Depends on defaultPanel having been measured, which is why updateViewColumn posts the
        // layout change.
        int availableWidth = defaultPanel.getMeasuredWidth() - horizontalMargin;
        // Integer division; the few leftover pixels are dropped.
        return (availableWidth - totalSpacing) / spanCount;
    }

    /**
     * Restores a saved command into the instruction box and puts back the saved input text. The
     * insert index passed to selectCommand is 3 when there is no saved text and 0 when there is.
     */
    private void applyCommandItem(CommandAdapter.TagItem commandItem, String userInput) {
        toggleButton.setVisibility(View.GONE);
        tagContainer.setVisibility(View.VISIBLE);
        selectedCmdName = commandItem.getName();
        selectedCmdId = commandItem.getCmdId();
        tagNameText.setText(selectedCmdName);
        Glide.with(context).load(commandItem.getIcon()).into(tagIconImage);
        int width = TextUtils.isEmpty(userInput) ? 3 : 0;
        selectCommand(commandItem, true, width);
        if (!TextUtils.isEmpty(userInput)) {
            NotesLog.d(TAG, "user has input content");
            // The saved text goes in after the first character when the box already holds
            // something, otherwise at the start. The caret is then moved to the end and the send
            // button is enabled.
            if (editText.getEditableText().length() >= 1) {
                editText.getEditableText().insert(1, userInput);
            } else {
                editText.getEditableText().insert(0, userInput);
            }
            editText.setSelection(editText.length());
            setViewEnabledWithAlpha(sendIcon, true);
        } else {
            // With no text to restore the draft is fully applied, so the pending flag set on state
            // 0 is cleared here.
            commandPending = false;
        }
    }


    private void insertUserInput(String userInput) {
        setAiIconVisible(View.VISIBLE);
        if (editText.getEditableText().length() >= 1) {
            editText.getEditableText().insert(1, userInput);
        } else {
            editText.getEditableText().insert(0, userInput);
        }
        editText.setSelection(editText.length());
        setViewEnabledWithAlpha(sendIcon, true);
    }

    private void showAiIconOnly() {
        setAiIconVisible(View.VISIBLE);
    }

    /**
     * Runs on the background executor. It reads the note's saved command name and input from
     * SelectionCache and posts exactly one UI action for the case it finds.
     */
    private void restoreFromNote() {
        SavedSelection note = SelectionCache.getInstance().get(noteId);
        String savedCommand = note.getCommandName();
        String userInput = note.getInputText();
        if (!TextUtils.isEmpty(savedCommand)) {
            // 1. 选中历史指令
            for (CommandAdapter.TagItem cmd : commandAdapter.getData()) {
                if (savedCommand.equals(cmd.getName())) {
                    NotesLog.d(TAG, "select command:" + savedCommand);
                    MainThreadUtils.post(() -> applyCommandItem(cmd, userInput));
                    return;
                }
            }
        } else if (!TextUtils.isEmpty(userInput)) {
            // 2. 无指令但有输入内容
            NotesLog.d(TAG, "user has input content");
            MainThreadUtils.post(() -> insertUserInput(userInput));
        } else {
            // 3. 无指令且无输入，仅显示AI图标
            commandPending = false;
            MainThreadUtils.post(this::showAiIconOnly);
        }
    }

    private void onToggleClick(View v) {
        toggleRecycleView();
    }

    private void onCollapseClick(View v) {
        toggleRecycleView();
    }

    private void cancelLoadingAnimation() {
        loadingView.cancelAnimation();
    }

    private void showKeyboard() {
        com.android.notes.handwritten.utils.DisplayUtils.showSoftInput(editText);
    }

    /**
     * Sets the cell width before the new GridLayoutManager is installed, so the items are laid out
     * with the width for the new column count. The SpanLookup gets the same span count as the
     * layout manager.
     */
    private void applyGridLayout(boolean isFull) {
        int spanCount = getColumnCount(isFull);
        commandAdapter.setItemWidth(getItemWidth(isFull));
        layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setSpanSizeLookup(new SpanLookup(this, spanCount));
        commandsRecyclerView.setLayoutManager(layoutManager);
        commandsRecyclerView.requestLayout();
    }


    // Column count follows the window size class; full mode adds a column for some classes.
    @Override
    public int getColumnCount(boolean isFull) {
        // Example: size class 16 gives 5 columns in full mode and 4 otherwise; 128 always gives 2;
        // classes not listed here give 3.
        int windowClass = WindowSizeUtils.from(activity).getSizeClass();
        return switch (windowClass) {
            case 1, 2, 4, 15 ->
                    isFull ? 4 : 3;
            case 16, 240 ->
                    isFull ? 5 : 4;
            case 32, 64 ->
                    3;
            case 128 ->
                    2;
            default ->
                    3;
        };
    }

    @Override
    protected void hideRecycleView() {
        NotesLog.d(TAG, "hideAiRecycleView");
        // Works only when the grid is visible and no earlier hide is running; any other call just
        // logs.
        if (recycleContainer.getVisibility() == VISIBLE
                && (recycleAnimator == null || !recycleAnimator.isRunning())) {
            // A negative Z keeps the grid behind its siblings while it slides up.
            recycleContainer.setTranslationZ(-1);
            ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(expandArrow, "rotation", 180f, 0f);
            ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(recycleContainer, "alpha", 1f, 0f);
            // Slides the grid up by recycleOffset while it fades out and the arrow turns from 180°
            // back to 0°. It is set GONE only once the slide ends.
            ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(recycleContainer, "translationY", -BaseAICreatePanel.recycleOffset);
            translateAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    recycleContainer.setVisibility(GONE);
                }
            });
            recycleAnimator = new AnimatorSet();
            recycleAnimator.setDuration(350);
            recycleAnimator.setInterpolator(hideInterpolator);
            recycleAnimator.playTogether(rotateAnimator, translateAnimator, fadeAnimator);
            recycleAnimator.start();
            return;
        }
        NotesLog.d(TAG, "hideAiRecycleView  isRunning");
    }

    @Override
    public void toggleRecycleView() {
        NotesLog.d(TAG, "setNestedScrollVisiableorGone visiable:" + recycleContainer.getVisibility());
        if (recycleContainer.getVisibility() == VISIBLE) {
            hideRecycleView();
        } else {
            showRecycleView();
        }
    }

    @Override
    protected void showRecycleView() {
        // Skipped while a generate, swap or earlier show is running, which leaves the grid in its
        // current state.
        if (currentAnimator != null && currentAnimator.isRunning()) {
            return;
        }
        recycleContainer.setVisibility(VISIBLE);
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(expandArrow, "rotation", 0f, 180f);
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(recycleContainer, "alpha", 0f, 1f);
        // Animates translationY from wherever hideRecycleView left it, -recycleOffset, back to 0,
        // while the grid fades in and the arrow turns to 180°.
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(recycleContainer, "translationY", 0);
        currentAnimator = new AnimatorSet();
        currentAnimator.setDuration(350);
        currentAnimator.setInterpolator(hideInterpolator);
        currentAnimator.playTogether(rotateAnimator, slideAnimator, fadeAnimator);
        currentAnimator.start();
    }

    @Override
    public boolean isCollapsible() {
        return false;
    }

    @Override
    public void resetLoadingState() {
        sendIcon.setVisibility(View.VISIBLE);
        sendProgressBar.setVisibility(GONE);
        sendProgressBar.setProgress(0);
        stopButton.setVisibility(View.VISIBLE);
        inputProgressBar.setVisibility(GONE);
        inputProgressBar.setProgress(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Down and move ask the parent not to intercept, so drags inside the panel stay with it;
        // up gives interception back to the parent.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN -> {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            case MotionEvent.ACTION_MOVE -> {
                getParent().requestDisallowInterceptTouchEvent(true);

            }
            case MotionEvent.ACTION_UP -> {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void layoutAtAnchor(View anchorView, int left, int top, int width, int height) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        ViewCoordinateUtils.mapRectToParent(anchorView, (View) getParent(), left, top, left + width, top + height, tempRect);
        layoutParams.topMargin = (int) tempRect.bottom - getHeightOfTopBlank();
        setLayoutParams(layoutParams);
    }

    @Override
    public int getHeightAsContent() {
        return switch (panelState) {
            case 2 -> resultPanel.getHeight() - getHeightOfTopBlank() - getHeightOfBottomBlank();
            case 1 -> contentView.getHeight() - getHeightOfTopBlank() - getHeightOfBottomBlank() - DensityUtils.dip2px(context, 34);
            case 0 -> contentView.getHeight() - getHeightOfTopBlank() - getHeightOfBottomBlank() - DensityUtils.dip2px(context, 34);
            case 3, 4 -> inputPanel.getHeight() - getHeightOfTopBlank() - getHeightOfBottomBlank();
            default -> 0;
        };
    }

    @Override
    public void updatePositionBySelection(LinedEditText linedEditText, byte[] locationNormalAndAt) {
        int state = getPanelState();
        NotesLog.d(TAG, "updatePositionBySelection: state=" + state);
        if (state == 2 || state == 3) {
            NotesLog.e(TAG, "updatePositionBySelection: wrong state " + state);
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        // A 4-byte location array sets both side margins to element 1 plus 12dp. Null or any other
        // length leaves the margins as they are.
        if (locationNormalAndAt != null) {
            if (locationNormalAndAt.length == 4) {
                lp.setMarginEnd(locationNormalAndAt[1] + DisplayUtils.dpToPx(12));
                lp.setMarginStart(locationNormalAndAt[1] + DisplayUtils.dpToPx(12));
            }
        }
        lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        Layout layout = linedEditText.getLayoutEx();
        // The bottom of the caret's line plus a 20dp gap plus the editor's top padding, in editor
        // coordinates. The mapping then uses a zero-width rectangle at that y.
        int lineBottomInEditor = layout.getLineBottom(layout.getLineForOffset(linedEditText.getSelectionEnd())) + DensityUtils.dip2px(context, 20) + linedEditText.getPaddingTop();
        ViewCoordinateUtils.mapRectToParent(linedEditText, (View) getParent(), 0, lineBottomInEditor, 0, lineBottomInEditor, tempRect);
        int offset = getHeightOfTopBlank();
        lp.topMargin = (int) tempRect.bottom - offset;
        setLayoutParams(lp);
        // The keyboard is requested 300ms later, posted on editText.
        editText.postDelayed(this::showKeyboard, 300);
    }

    @Override
    public void onStateReset() {
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout is inflated into this view before any lookup; every findViewById below
        // depends on it.
        inflate(getContext(), R.layout.panel_create_ai_pad, this);
        context = getContext();
        // The context is cast to Activity because getColumnCount reads the window size class from
        // it.
        activity = (Activity) context;
        contentView = findViewById(R.id.ai_create_dialog);
        defaultPanel = findViewById(R.id.grid_container);
        introView = findViewById(R.id.intro_view);
        editContainer = findViewById(R.id.linear_container);
        tagContainer = findViewById(R.id.result_block);
        collapseButton = findViewById(R.id.collapse_button);
        tagIconImage = findViewById(R.id.icon_view);
        tagIconImage.setColorFilter(
                context.getResources().getColor(R.color.ai_generate_hint_icon_color_day, context.getTheme()),
                PorterDuff.Mode.SRC_ATOP
        );
        tagNameText = findViewById(R.id.command_title);
        FontUtils.setFontWeight(tagNameText, FontUtils.FontWeight.OOS4_W500);
        toggleButton = findViewById(R.id.toggle_button);
        expandArrow = findViewById(R.id.expand_arrow);
        // Starts at 180° to match the unfolded grid set up in setupCommandList; the show and hide
        // animations turn it between 180° and 0°.
        expandArrow.setRotation(180f);
        closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
        recycleContainer = findViewById(R.id.content_container);
        commandsRecyclerView = findViewById(R.id.ai_commands_list);

        nestedScrollLayout = findViewById(R.id.scroll_container);
        editText = findViewById(R.id.input_box);
        FontUtils.setFontWeight(editText, FontUtils.FontWeight.OOS4_W400);
        inputPanel = findViewById(R.id.input_panel);
        // Both panels start GONE; onStateChanged makes them visible at alpha 0 before they fade
        // in.
        inputPanel.setVisibility(GONE);
        resultPanel = findViewById(R.id.result_view);
        resultPanel.setVisibility(GONE);
        setupCommandList();
        setupInputBox();
        emptyView = findViewById(R.id.alpha_view);
        sendIcon = findViewById(R.id.start_button);
        sendProgressBar = findViewById(R.id.start_progress);
        sendIcon.setOnClickListener(this);
        sendIcon.setEnabled(false);
        commandCache = new BoundedCache(10);
        inputCache = new BoundedCache(10);
        resultCache = new BoundedCache(10);
        toggleButton.setOnClickListener(this::onToggleClick);
        collapseButton.setOnClickListener(this::onCollapseClick);
        commandScrollView = findViewById(R.id.chip_scroller);
        dividerView = findViewById(R.id.divider_line);
        footerView = findViewById(R.id.result_options_block);
        editText.setBottomViewCandidate(this);
        // Scrolls the tag chip and the toggle with the box's text, so they stay lined up with the
        // start of the instruction.
        editText.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                tagContainer.scrollTo(0, scrollY);
                toggleButton.scrollTo(0, scrollY);
            }
        });
        // Both text boxes register this panel as their bottom-view candidate.
        AIInputEditText draftTextBox = findViewById(R.id.draft_text);
        draftTextBox.setBottomViewCandidate(this);
        setupRecycleListeners();
    }

    /**
     * The command grid: its cells keep 8dp between them, and the list starts unfolded under the
     * instruction box, as the arrow's 180° shows.
     */
    private void setupCommandList() {
        itemSpacing = DisplayUtils.dpToPx(8f);
        commandsRecyclerView.setItemAnimator(null);
        recycleContainer.setVisibility(VISIBLE);
    }

    /**
     * The follow-up box under an answer with its send button, and the answer's buttons (keep,
     * regenerate, stop, rewrite); their taps go to onClick.
     */
    private void setupInputBox() {
        secondEditText = findViewById(R.id.draft_text);
        secondSendIcon = findViewById(R.id.id_second_send_icon);
        inputProgressBar = findViewById(R.id.id_second_send_progress);
        secondSendIcon.setOnClickListener(this);
        initButtons();
        primaryButton = findViewById(R.id.id_button1);
        regenerateButton = findViewById(R.id.id_button2);
        stopButton = findViewById(R.id.id_stop_button);
        exceedIcon = findViewById(R.id.id_exceed_icon);
        primaryButton.setOnClickListener(this);
        regenerateButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        exceedIcon.setOnClickListener(this);
        rewriteClickCounter = new NoteOperator(10);
        continueClickCounter = new NoteOperator(10);
        polishClickCounter = new NoteOperator(10);
    }

    /**
     * The grid's adapter and taps, and the boxes' keys and watchers (Enter sends); the divider
     * under the instruction box shows while the list is scrolled off its top.
     */
    private void setupRecycleListeners() {
        initRecyclerAndListeners();
        commandsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                dividerView.setAlpha(recyclerView.computeVerticalScrollOffset() > 0 ? 1f : 0f);
            }
        });
    }

    @Override
    public int getSpanCount(boolean isTagType) {
        return getColumnCount(isTagType);
    }

    /** The chosen command is kept, so the grid's next show puts it back in the box. */
    @Override
    protected void selectCommand(CommandAdapter.TagItem tag, boolean isEdit, int insertIndex) {
        selectedCommand = tag;
        super.selectCommand(tag, isEdit, insertIndex);
    }

    @Override
    public void onStateChanged(int newState) {
        if (panelState == newState) {
            return;
        }
        NotesLog.d(TAG, "<AICreatePanel onStateChanged>:" + newState + ",mCurrentNoteId:" + noteId + ",isFirstShow:" + firstShow);
        panelState = newState;
        // Any state other than 0 and 1 clears the grid's selected item.
        if (newState != 0 && newState != 1) {
            commandAdapter.setSelectedPosition(-1);
        }
        // Entering state 0 marks the draft as pending and makes the next result use the generate
        // fade, not a swap.
        if (newState == 0) {
            commandPending = true;
            showingResult = false;
            // The command list is reloaded when the note's emptiness differs from the last load,
            // or when the list is empty.
            if (curNoteFragmentRef != null && curNoteFragmentRef.get() != null) {
                boolean currentFlag = ((AiCreationOwner) curNoteFragmentRef.get()).isContentEmpty();
                if (currentFlag != isEmptyText) {
                    isEmptyText = currentFlag;
                    loadShowCommands(isEmptyText);
                    commandAdapter.setList(tagItems);
                    commandAdapter.notifyDataSetChanged();
                }
            }
            if (tagItems.isEmpty()) {
                loadShowCommands(isEmptyText);
                commandAdapter.setList(tagItems);
                commandAdapter.notifyDataSetChanged();
            }
            // The first show applies the stored column mode and starts the draft restore; later
            // shows rebuild the box from selectedCommand, with insert index 3.
            if (firstShow) {
                updateViewColumn(fullColumns);
                firstShow = false;
                initAiPanelOnFirstShow();
            } else {
                if (selectedCommand == null) {
                    setAiIconVisible(3);
                } else {
                    if (toggleButton.getVisibility() == VISIBLE) {
                        toggleButton.setVisibility(GONE);
                    }
                    selectCommand(selectedCommand, false, 3);
                    tagContainer.setVisibility(VISIBLE);
                }
            }
            introView.setVisibility(VISIBLE);
            introView.setAlpha(1f);
            // The grid is brought back only when no command is chosen and it is not already
            // visible.
            if (selectedCommand == null && recycleContainer.getVisibility() != VISIBLE) {
                showRecycleView();
            }
            commandsRecyclerView.scrollToPosition(0);
            emptyView.setVisibility(GONE);
            if (selectedCommand == null) {
                editText.setHint(context.getResources().getString(R.string.ai_create_generate_hint));
            }
            // The creation id stays empty when no owning fragment is attached.
            String creatId = "";
            if (curNoteFragmentRef != null && curNoteFragmentRef.get() != null) {
                creatId = ((AiCreationOwner) curNoteFragmentRef.get()).getAiCreationInfo().getCreationId();
            }
            ReportUtils.reportEvent("040|104|12|7", true, "preset_function_type", cmdTypesBuilder.toString(),
                    "preset_function_name", cmdNamesBuilder.toString(), "id", AccountManager.getInstance().getAccountId(), "creat_id", creatId);
        }else if (newState == 2) {
            // The result panel becomes visible at alpha 0 so the fade or swap that follows can
            // bring it in.
            emptyView.setVisibility(VISIBLE);
            resultPanel.setVisibility(VISIBLE);
            resultPanel.setAlpha(0f);
            if (stateChangeListener != null) {
                stateChangeListener.onResultState(showingResult);
            }
            if (showingResult) {
                animateViewSwap(inputPanel, resultPanel);
            } else {
                inputPanel.setVisibility(GONE);
                startGenerateAnimation();
            }
            loadingView.playAnimation();

        } else if(newState == 3) {
            // States 3 and 4 both swap the result panel out for the input panel and clear the
            // follow-up box. They differ in the flag passed to updateButtonsVisibility, and only
            // state 3 stops the loading animation, 400ms later.
            inputPanel.setVisibility(VISIBLE);
            inputPanel.setAlpha(0f);
            stopButton.setVisibility(VISIBLE);
            inputProgressBar.setVisibility(GONE);
            inputProgressBar.setAlpha(0f);
            animateViewSwap(resultPanel, inputPanel);
            updateButtonsVisibility(false);
            secondEditText.setText("");
            loadingView.postDelayed(this::cancelLoadingAnimation, 400);
        } else if (newState == 4) {
            inputPanel.setVisibility(VISIBLE);
            inputPanel.setAlpha(0f);
            stopButton.setVisibility(VISIBLE);
            inputProgressBar.setVisibility(GONE);
            inputProgressBar.setAlpha(0f);
            animateViewSwap(resultPanel, inputPanel);
            updateButtonsVisibility(true);
            secondEditText.setText("");
        } else if (newState == -1) {
            // Resets both send buttons, clears the chosen command name and stops the loading
            // animation at once.
            resetLoadingState();
            selectedCmdName = "";
            loadingView.cancelAnimation();
            emptyView.setVisibility(GONE);

        }

    }

    /**
     * Returns early if the list or adapter is not set up yet. The grid relayout is posted so
     * getItemWidth reads a measured width.
     */
    public void updateViewColumn(boolean isFull) {
        NotesLog.d(TAG, "updateViewColumn isFull : " + isFull);
        if (commandsRecyclerView == null || commandAdapter == null) {
            NotesLog.d(TAG, "mRecyclerView is null");
            return;
        }
        // Stored so that the first state-0 show applies the same column mode.
        fullColumns =isFull;
        post(() -> applyGridLayout(isFull));
    }

}
