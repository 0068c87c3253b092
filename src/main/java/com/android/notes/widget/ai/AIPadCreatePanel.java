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

import bottomview.BottomViewHelper;

import com.android.notes.R;
import com.android.notes.handwritten.utils.KeyboardUtils;
import com.android.notes.utils.BackgroundExecutor;
import com.android.notes.utils.DimenUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.MainThreadUtils;
import com.android.notes.utils.NotesLog;
import com.android.notes.utils.ReportUtils;
import com.android.notes.utils.ViewCoordinateUtils;
import com.android.notes.utils.WindowSizeUtils;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.NotesImageView;
import com.android.notes.widget.BoundedCache;
import com.bumptech.glide.Glide;

import account.AccountInfoManager;

/**
 * Pad variant of the AI create panel: lays itself out under an anchor or the text selection, and
 * moves between the command grid, input panel and result view through onStateChanged.
 */
public class AIPadCreatePanel extends BaseAICreatePanel implements BottomViewHelper.BottomViewCandidate {
    private static final String TAG = "AIPadCreatePanel";
    private PathInterpolator hideInterpolator = new PathInterpolator(0.2f, 0.15f, 0.0f, 1.0f);
    public PathInterpolator generateInterpolator = new PathInterpolator(0.2f, 0.1f, 0.25f, 1.0f);

    /**
     * Converted once when the class loads and shared by every instance.
     */
    private static final int topBlankPx = DisplayUtils.dpToPx(9.5f);
    private static final int horizontalMarginPx = DisplayUtils.dpToPx(33f);
    private AnimatorSet currentAnimator;
    private View contentView;
    private AnimatorSet recycleAnimator;
    private NotesImageView closeButton;
    private ImageView expandArrow;
    private View emptyView;
    private Activity activity;
    private boolean fullColumns;
    private RectF tempRect = new RectF();

    public AIPadCreatePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AIPadCreatePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected View collapseButton;

    /**
     * Bottom padding that belongs to the current state's container but holds no content; states 2
     * and 3 leave 8dp of it counted as content, and unknown states give 0.
     */
    private int getHeightOfBottomBlank() {
        return switch (panelState) {
            case 2 -> resultView.getPaddingBottom() - DimenUtils.dip2px(context, 8);
            case 0 -> gridContainer.getPaddingBottom();
            case 1 -> recycleContainer.getPaddingBottom();
            case 3 -> inputPanel.getPaddingBottom() - DimenUtils.dip2px(context, 8);
            default -> 0;
        };
    }

    /**
     * States 0 and 1 both measure gridContainer, less 1dp; states 2 and 3 add topBlankPx to their
     * own container's padding.
     */
    private int getHeightOfTopBlank() {
        return switch (panelState) {
            case 2 -> resultView.getPaddingTop() + topBlankPx;
            case 0 -> gridContainer.getPaddingTop() - DimenUtils.dip2px(context, 1);
            case 1 -> gridContainer.getPaddingTop() - DimenUtils.dip2px(context, 1);
            case 3 -> inputPanel.getPaddingTop() + topBlankPx;
            default -> 0;
        };
    }

    /**
     * Runs at the end of every animateViewSwap, so switching in either direction drops the chosen
     * command, the typed input and the draft.
     */
    private void clearInput() {
        resultBlock.setVisibility(GONE);
        toggleButton.setVisibility(GONE);
        commandTitle.setText("");
        selectedCommand = null;
        inputBox.setText("");
        draftText.setText("");
    }

    /**
     * Ignored while currentAnimator runs, whereas animateViewSwap cancels it; a second trigger
     * mid-animation does nothing here.
     */
    private void startGenerateAnimation() {
        NotesLog.d(TAG, "createGenerate");
        if (currentAnimator != null && currentAnimator.isRunning()) {
            return;
        }
        ObjectAnimator hideIntroAnim = ObjectAnimator.ofFloat(introView, "alpha", 1f, 0f);
        ObjectAnimator hideToggleButtonAnim = ObjectAnimator.ofFloat(toggleButton, "alpha", 1f, 0f);
        ObjectAnimator hideResultBlockAnim = ObjectAnimator.ofFloat(resultBlock, "alpha", 1f, 0f);
        ObjectAnimator hideRecyclerAnim = ObjectAnimator.ofFloat(recycleContainer, "alpha", 1f, 0f);
        ObjectAnimator showResultAnim = ObjectAnimator.ofFloat(resultView, "alpha", 0f, 1f);
        currentAnimator = new AnimatorSet();
        currentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Alpha is set back to 1 after each fade-out, so later code can show these views
                // by visibility alone.
                introView.setVisibility(GONE);
                recycleContainer.setVisibility(GONE);
                // Undoes any slide left by hideRecycleView, so the next showRecycleView starts
                // from the resting position.
                recycleContainer.setTranslationY(0);
                if (callback != null) {
                    // Reported at the end so the callback receives the laid-out result height, not
                    // the height at the start of the fade.
                    callback.onResultShown(resultView.getHeight());
                }
                toggleButton.setVisibility(GONE);
                toggleButton.setAlpha(1f);
                resultBlock.setVisibility(GONE);
                resultBlock.setAlpha(1f);
                resetLoadingState();
            }
        });
        currentAnimator.setDuration(350);
        currentAnimator.setInterpolator(generateInterpolator);
        currentAnimator.playTogether(hideIntroAnim, hideRecyclerAnim, showResultAnim, hideToggleButtonAnim, hideResultBlockAnim);
        currentAnimator.start();
    }

    /**
     * A noteId of 0 has no saved draft to look up; any other id reads the draft off the main
     * thread.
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
     * Cancelling the running set ends it first, so its end listener runs before this swap starts.
     * The input panel grows from 52dp to 92dp when it is shown and shrinks from 92dp to 52dp when
     * it is hidden.
     */
    private void animateViewSwap(View hideView, View showView) {
        NotesLog.d(TAG, "generateChangeAnimator");
        if (currentAnimator != null && currentAnimator.isRunning()) {
            currentAnimator.cancel();
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) inputPanel.getLayoutParams();
        int finalHeight;
        ValueAnimator heightAnimator;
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
                // The same LayoutParams object is changed on every frame; setLayoutParams is what
                // triggers the relayout.
                layoutParams.height = (int) animation.getAnimatedValue();
                inputPanel.setLayoutParams(layoutParams);
            }
        });
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (showView == resultView) {
                    if (callback != null) {
                        callback.onResultShowStart(finalHeight);
                    }
                } else {
                    if (callback != null) {
                        callback.onInputShowStart(finalHeight);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (showView == resultView) {
                    if (callback != null) {
                        // The callback gets the target height of the animation, not a measured
                        // height.
                        callback.onResultShown(finalHeight);
                    }
                } else {
                    // Back to WRAP_CONTENT once settled, so the input panel can grow with its text
                    // instead of staying at 92dp.
                    layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    inputPanel.setLayoutParams(layoutParams);
                    if (callback != null) {
                        callback.onInputShown(finalHeight);
                    }
                }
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
        // Set as soon as the swap starts, not when it ends.
        if (showView == inputPanel) {
            showingResult = false;
        }
    }

    /**
     * Cell width after both 33dp side margins and the gaps between columns. With a measured width
     * of 800px, margins of 66px each, 4 columns and 16px spacing: (800 - 132 - 48) / 4 = 155.
     * Integer division drops the remainder.
     */
    private int getItemWidth(boolean isFull) {
        NotesLog.d(TAG, "getItemWidth isFull : " + isFull);
        int spanCount = getColumnCount(isFull);
        int horizontalMargin = horizontalMarginPx * 2;
        int totalSpacing = itemSpacing * (spanCount - 1);
        // Depends on gridContainer having been measured, which is why updateViewColumn posts the
        // layout change.
        int availableWidth = gridContainer.getMeasuredWidth() - horizontalMargin;
        return (availableWidth - totalSpacing) / spanCount;
    }

    /**
     * Posted to the main thread by restoreFromNote; applies the saved command and then any saved
     * input.
     */
    private void applyCommandItem(AICommandData.Command commandItem, String userInput) {
        toggleButton.setVisibility(View.GONE);
        resultBlock.setVisibility(View.VISIBLE);
        selectedName = commandItem.getName();
        selectedCode = commandItem.getCode();
        commandTitle.setText(selectedName);
        Glide.with(context).load(commandItem.getIcon()).into(commandImage);
        int width = TextUtils.isEmpty(userInput) ? 3 : 0;
        bindCommandItem(commandItem, true, width);
        if (!TextUtils.isEmpty(userInput)) {
            NotesLog.d(TAG, "user has input content");
            // With text present the input goes in after the first character; an empty Editable
            // accepts only index 0, and index 1 would throw.
            if (inputBox.getEditableText().length() >= 1) {
                inputBox.getEditableText().insert(1, userInput);
            } else {
                inputBox.getEditableText().insert(0, userInput);
            }
            inputBox.setSelection(inputBox.length());
            updateSendButton(startButton, true);
        } else {
            // commandPending is cleared only when there is no saved input.
            commandPending = false;
        }
    }


    /**
     * Same insertion rule as applyCommandItem, for a draft that has input but no command.
     */
    private void insertUserInput(String userInput) {
        setAiIconVisible(View.VISIBLE);
        if (inputBox.getEditableText().length() >= 1) {
            inputBox.getEditableText().insert(1, userInput);
        } else {
            inputBox.getEditableText().insert(0, userInput);
        }
        inputBox.setSelection(inputBox.length());
        updateSendButton(startButton, true);
    }

    private void showAiIconOnly() {
        setAiIconVisible(View.VISIBLE);
    }

    /**
     * Runs on a background thread, and every view change is posted back to the main thread. The
     * saved command is matched to adapter items by name and the first match wins. A saved name
     * that matches nothing changes nothing, and then saved input is not restored either.
     */
    private void restoreFromNote() {
        AIDraft note = AIDraftManager.getInstance().getDraft(noteId);
        String savedCommand = note.getCommand();
        String userInput = note.getInput();
        if (!TextUtils.isEmpty(savedCommand)) {
            // 1. 选中历史指令
            for (AICommandData.Command cmd : commandAdapter.getData()) {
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
            // commandPending is written here on the background thread; only the icon change is
            // posted.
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
        loadingAnimation.cancelAnimation();
    }

    private void showKeyboard() {
        KeyboardUtils.showSoftInput(inputBox);
    }

    private void applyGridLayout(boolean isFull) {
        int spanCount = getColumnCount(isFull);
        commandAdapter.setItemWidth(getItemWidth(isFull));
        gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        gridLayoutManager.setSpanSizeLookup(new SpanLookup(this, spanCount));
        commandsRecycler.setLayoutManager(gridLayoutManager);
        commandsRecycler.requestLayout();
    }


    // Column count follows the window size class; full mode adds a column for some classes.
    @Override
    public int getColumnCount(boolean isFull) {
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
            // Size classes not listed get three columns.
            default ->
                    3;
        };
    }

    /**
     * Does nothing when the list is already hidden or a hide is still running. It uses
     * recycleAnimator, not currentAnimator, so a hide can run alongside the other animations.
     */
    @Override
    protected void hideRecycleView() {
        NotesLog.d(TAG, "hideAiRecycleView");
        if (recycleContainer.getVisibility() == VISIBLE
                && (recycleAnimator == null || !recycleAnimator.isRunning())) {
            // Drops the list behind its siblings while it slides up under them.
            recycleContainer.setTranslationZ(-1);
            ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(expandArrow, "rotation", 180f, 0f);
            ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(recycleContainer, "alpha", 1f, 0f);
            ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(recycleContainer, "translationY", -BaseAICreatePanel.recycleOffset);
            translateAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Visibility changes only after the slide, so the whole exit stays visible.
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

    /**
     * Blocked while currentAnimator runs, which covers an earlier show, a swap or the generate
     * animation.
     */
    @Override
    protected void showRecycleView() {
        if (currentAnimator != null && currentAnimator.isRunning()) {
            return;
        }
        // Made visible before the fade starts, or the fade-in would not be seen.
        recycleContainer.setVisibility(VISIBLE);
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(expandArrow, "rotation", 0f, 180f);
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(recycleContainer, "alpha", 0f, 1f);
        // Animates from the current offset, which is -recycleOffset after a hide, back to 0.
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
        startButton.setVisibility(View.VISIBLE);
        startProgress.setVisibility(GONE);
        startProgress.setProgress(0);
        stopButton.setVisibility(View.VISIBLE);
        stopProgress.setVisibility(GONE);
        stopProgress.setProgress(0);
    }

    /**
     * The parent may not intercept from the first touch through every move, so gestures inside the
     * panel stay with it. Interception is allowed again on ACTION_UP.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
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

    /**
     * The anchor rect is mapped into the parent's coordinates. The top margin is lifted by the top
     * blank so the content starts right at the anchor's bottom: anchor bottom 400 with a 30px
     * blank gives a margin of 370.
     */
    @Override
    public void layoutAtAnchor(View anchorView, int left, int top, int width, int height) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        ViewCoordinateUtils.mapRectToParent(anchorView, (View) getParent(), left, top, left + width, top + height, tempRect);
        layoutParams.topMargin = (int) tempRect.bottom - getHeightOfTopBlank();
        setLayoutParams(layoutParams);
    }

    /**
     * Visible content height without the blank paddings. The grid states 0 and 1 also subtract
     * 34dp. For example, 600 - 40 - 24 - 68 = 468 at 2x density. Unknown states give 0.
     */
    @Override
    public int getHeightAsContent() {
        return switch (panelState) {
            case 2 -> resultView.getHeight() - getHeightOfTopBlank() - getHeightOfBottomBlank();
            case 1 -> contentView.getHeight() - getHeightOfTopBlank() - getHeightOfBottomBlank() - DimenUtils.dip2px(context, 34);
            case 0 -> contentView.getHeight() - getHeightOfTopBlank() - getHeightOfBottomBlank() - DimenUtils.dip2px(context, 34);
            case 3 -> inputPanel.getHeight() - getHeightOfTopBlank() - getHeightOfBottomBlank();
            default -> 0;
        };
    }

    @Override
    public void updatePositionBySelection(LinedEditText linedEditText, byte[] locationNormalAndAt) {
        int state = getPanelState();
        NotesLog.d(TAG, "updatePositionBySelection: state=" + state);
        // States 2 and 3 keep their position; only the other states follow the selection.
        if (state == 2 || state == 3) {
            NotesLog.e(TAG, "updatePositionBySelection: wrong state " + state);
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        if (locationNormalAndAt != null) {
            // Only a 4-byte array changes the side margins: byte 1 plus 12dp on both sides. Java
            // bytes are signed, so that value lies in -128..127. Any other array, or null, leaves
            // the margins unchanged.
            if (locationNormalAndAt.length == 4) {
                lp.setMarginEnd(locationNormalAndAt[1] + DisplayUtils.dpToPx(12));
                lp.setMarginStart(locationNormalAndAt[1] + DisplayUtils.dpToPx(12));
            }
        }
        lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        Layout layout = linedEditText.getLayoutEx();
        // Bottom of the line holding the selection end, plus 20dp and the editor's top padding, in
        // editor coordinates.
        int lineBottomInEditor = layout.getLineBottom(layout.getLineForOffset(linedEditText.getSelectionEnd())) + DimenUtils.dip2px(context, 20) + linedEditText.getPaddingTop();
        ViewCoordinateUtils.mapRectToParent(linedEditText, (View) getParent(), 0, lineBottomInEditor, 0, lineBottomInEditor, tempRect);
        int offset = getHeightOfTopBlank();
        lp.topMargin = (int) tempRect.bottom - offset;
        setLayoutParams(lp);
        // The keyboard is requested 300ms later, posted on inputBox.
        inputBox.postDelayed(this::showKeyboard, 300);
    }

    @Override
    public void onStateReset() {
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflate(getContext(), R.layout.panel_create_ai_pad, this);
        context = getContext();
        // The hosting Context must be an Activity; any other Context makes this cast throw.
        activity = (Activity) context;
        contentView = findViewById(R.id.ai_create_dialog);
        gridContainer = findViewById(R.id.grid_container);
        introView = findViewById(R.id.intro_view);
        linearContainer = findViewById(R.id.linear_container);
        resultBlock = findViewById(R.id.result_block);
        collapseButton = findViewById(R.id.collapse_button);
        commandImage = findViewById(R.id.icon_view);
        commandImage.setColorFilter(
                context.getResources().getColor(R.color.ai_generate_hint_icon_color_day, context.getTheme()),
                PorterDuff.Mode.SRC_ATOP
        );
        commandTitle = findViewById(R.id.command_title);
        FontUtils.setFontWeight(commandTitle, FontUtils.FontWeight.OOS4_W500);
        toggleButton = findViewById(R.id.toggle_button);
        expandArrow = findViewById(R.id.expand_arrow);
        // Starts at 180°, the expanded angle that showRecycleView rotates to.
        expandArrow.setRotation(180f);
        closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
        recycleContainer = findViewById(R.id.content_container);
        commandsRecycler = findViewById(R.id.ai_commands_list);

        scrollLayout = findViewById(R.id.scroll_container);
        inputBox = findViewById(R.id.input_box);
        FontUtils.setFontWeight(inputBox, FontUtils.FontWeight.OOS4_W400);
        inputPanel = findViewById(R.id.input_panel);
        // The input panel and result view start hidden; onStateChanged reveals them.
        inputPanel.setVisibility(GONE);
        resultView = findViewById(R.id.result_view);
        resultView.setVisibility(GONE);
        setupCommandList();
        setupInputBox();
        emptyView = findViewById(R.id.alpha_view);
        startButton = findViewById(R.id.start_button);
        startProgress = findViewById(R.id.start_progress);
        startButton.setOnClickListener(this);
        startButton.setEnabled(false);
        commandCache = new BoundedCache(10);
        inputCache = new BoundedCache(10);
        resultCache = new BoundedCache(10);
        toggleButton.setOnClickListener(this::onToggleClick);
        collapseButton.setOnClickListener(this::onCollapseClick);
        horizontalScroll = findViewById(R.id.chip_scroller);
        dividerView = findViewById(R.id.divider_line);
        footerView = findViewById(R.id.result_options_block);
        inputBox.setBottomViewCandidate(this);
        inputBox.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Keeps the command chip and toggle button scrolled in step with the input text.
                resultBlock.scrollTo(0, scrollY);
                toggleButton.scrollTo(0, scrollY);
            }
        });
        AIInputEditText draftTextBox = findViewById(R.id.draft_text);
        draftTextBox.setBottomViewCandidate(this);
        setupRecycleListeners();
    }

    /**
     * A repeated state is ignored, so none of the work below runs twice for one state.
     */
    @Override
    public void onStateChanged(int newState) {
        if (panelState == newState) {
            return;
        }
        NotesLog.d(TAG, "<AICreatePanel onStateChanged>:" + newState + ",mCurrentNoteId:" + noteId + ",isFirstShow:" + firstShow);
        panelState = newState;
        if (newState != 0 && newState != 1) {
            // The grid selection survives only in states 0 and 1.
            commandAdapter.setSelectedPosition(-1);
        }
        if (newState == 0) {
            commandPending = true;
            // The list is filtered again only when the note's filter flag has changed, or further
            // down when the list is empty.
            if (noteRef != null && noteRef.get() != null) {
                boolean currentFlag = noteRef.get().isFilterEnabled();
                if (currentFlag != lastFlag) {
                    lastFlag = currentFlag;
                    refreshFilter(lastFlag);
                    commandAdapter.setList(commandList);
                    commandAdapter.notifyDataSetChanged();
                }
            }
            if (commandList.isEmpty()) {
                refreshFilter(lastFlag);
                commandAdapter.setList(commandList);
                commandAdapter.notifyDataSetChanged();
            }
            // The column layout and draft restore run on the first show only; later shows redraw
            // the current command or the icon.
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
                    setCommandState(selectedCommand, 3);
                    resultBlock.setVisibility(VISIBLE);
                }
            }
            introView.setVisibility(VISIBLE);
            introView.setAlpha(1f);
            // The command list opens by itself only when no command is selected.
            if (selectedCommand == null && recycleContainer.getVisibility() != VISIBLE) {
                showRecycleView();
            }
            commandsRecycler.scrollToPosition(0);
            emptyView.setVisibility(GONE);
            if (selectedCommand == null) {
                inputBox.setHint(context.getResources().getString(R.string.ai_create_generate_hint));
            }
            // Stays empty when there is no note; the account id is empty when there is no account.
            String creatId = "";
            if (noteRef != null && noteRef.get() != null) {
                creatId = noteRef.get().getNoteInfo().getCreateId();
            }
            ReportUtils.report("040|104|12|7", true, "preset_function_type", presetType.toString(),
                    "preset_function_name", presetName.toString(), "id", AccountInfoManager.getInstance().getAccount() == null ? ""
                            : AccountInfoManager.getInstance().getAccount().getId(), "creat_id", creatId);
        }else if (newState == 2) {
            emptyView.setVisibility(VISIBLE);
            resultView.setVisibility(VISIBLE);
            // Made visible at alpha 0 so the fade that follows starts from transparent.
            resultView.setAlpha(0f);
            if (callback != null) {
                // The callback receives showingResult before animateViewSwap changes it.
                callback.onGenerateStart(showingResult);
            }
            // With a result already showing, the input panel is swapped out. Otherwise the full
            // generate fade runs with the input panel hidden.
            if (showingResult) {
                animateViewSwap(inputPanel, resultView);
            } else {
                inputPanel.setVisibility(GONE);
                startGenerateAnimation();
            }
            loadingAnimation.playAnimation();

        } else if(newState == 3) {
            inputPanel.setVisibility(VISIBLE);
            inputPanel.setAlpha(0f);
            stopButton.setVisibility(VISIBLE);
            stopProgress.setVisibility(GONE);
            stopProgress.setAlpha(0f);
            animateViewSwap(resultView, inputPanel);
            setTextMode(false);
            draftText.setText("");
            // Only state 3 stops the loading animation, after 400ms; state 4 differs from it there
            // and in the text-mode flag.
            loadingAnimation.postDelayed(this::cancelLoadingAnimation, 400);
        } else if (newState == 4) {
            inputPanel.setVisibility(VISIBLE);
            inputPanel.setAlpha(0f);
            stopButton.setVisibility(VISIBLE);
            stopProgress.setVisibility(GONE);
            stopProgress.setAlpha(0f);
            animateViewSwap(resultView, inputPanel);
            setTextMode(true);
            draftText.setText("");
        } else if (newState == -1) {
            resetLoadingState();
            selectedName = "";
            loadingAnimation.cancelAnimation();
            emptyView.setVisibility(GONE);

        }

    }

    /**
     * Does nothing, and keeps the old flag, until the recycler and adapter exist. The grid is
     * rebuilt in a posted task.
     */
    public void updateViewColumn(boolean isFull) {
        NotesLog.d(TAG, "updateViewColumn isFull : " + isFull);
        if (commandsRecycler == null || commandAdapter == null) {
            NotesLog.d(TAG, "mRecyclerView is null");
            return;
        }
        fullColumns =isFull;
        post(() -> applyGridLayout(isFull));
    }

}
