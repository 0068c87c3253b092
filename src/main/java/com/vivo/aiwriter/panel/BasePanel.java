/*
 * Implements an abstract bottom-sheet panel that takes a writing instruction, shows the generated
 * result and resizes itself to fit. setPanelState drives it: each state number (0 dismissed, 1
 * shown for input, 2 generating, 4 and 7 result shown) changes which of the command list, input
 * row, generating row and output view are visible. It also attaches the panel to a root view or
 * the activity content and sets heights. loadResultData grows the output scroll view and the panel
 * each time result text is loaded, up to PanelTheme limits that updatePadUI and updatePhoneUI
 * recompute on configuration changes. A chosen command lives in the input box as a span on a
 * leading zero-width character, placed by setSelectCommandSpan and setEdittextSpan.
 */
package com.vivo.aiwriter.panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import chat.AiChatManager;
import chat.RecommendCache;
import chat.WriteListener;

import anim.ViewAnimUtils;

import callback.PanelCallback;
import callback.SendCmdCallback;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.button.VButton;
import com.torviria.widget.scrollbar.f_2;
import com.torviria.widget.sheet.VBottomSheet;
import com.vivo.aiwriter.R;
import com.vivo.aiwriter.bean.ConfigBean;
import com.vivo.aiwriter.fileupload.FileUploadManager;
import com.vivo.aiwriter.ui.AICommandTagView;
import com.vivo.aiwriter.ui.AICreationInputBox;
import com.vivo.aiwriter.ui.ResultOutputScrollView;
import com.vivo.aiwriter.ui.ResultOutputTextView;
import com.vivo.aiwriter.ui.instruction.InstructionMatchView;
import com.vivo.aiwriter.ui.span.NotesStyleSpan;
import com.vivo.aiwriter.util.FontUtils;
import com.vivo.markable.Markable;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import config.AiConfig;

import helper.ActivityCleaner;
import ck.BaseConfigBean;

import host.PanelHost;

import listener.PanelListener;

import model.RecommendItem;

import responsive.ConfigChangeHelper;
import responsive.WindowInfo;

import utils.AnimationHelper;
import util.DensityUtils;
import utils.DeviceUtil2;
import utils.Logger;
import com.vivo.penengine.common.util.FreeFormUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses must implement onPanelStateChanged and getSelectedConfigBean. The inflated layout
 * must contain every id looked up in onFinishInflate, because those views are used later without
 * null checks.
 */
public abstract class BasePanel<T, K extends BaseConfigBean> extends VBottomSheet implements IPanel, PanelCallback {
    /**
     * The well-known fast-out-slow-in curve, used for every panel-height animation started by
     * executePanelHeightAnimator.
     */
    private static final PathInterpolator fastOutSlowInInterpolator = new PathInterpolator(0.4F, 0.0F, 0.2F, 1.0F);
    /**
     * Exposed through getEaseInterpolator for the 300ms command-tag insertion animation in
     * setSelectCommandSpan.
     */
    private static final PathInterpolator easeInterpolator = new PathInterpolator(0.25F, 0.1F, 0.25F, 1.0F);
    /**
     * setScrollBarShow calls j0 on it only when it is non-null and the command list is visible.
     */
    private f_2 scrollBarController;
    private View titleView;
    private View panelView;
    /**
     * Last fold state seen by isScreenSizeChanged. It is null until the first check, so the first
     * check on a foldable always reports a change.
     */
    private Boolean cachedScreenState;
    public InstructionMatchView instructionMatchView;
    private ImageView headerIconView;
    /**
     * On pads, resetInputText puts this span back onto a single leading zero-width character.
     */
    private AICreationInputBox.AICommandSpan placeholderSpan;
    public ResultOutputView outputView;
    public ResultOutputScrollView outputScrollView;
    private ImageView titleImageView;
    public RelativeLayout outputContainer;
    private TextView titleTextView;
    public NestedScrollLayout nestedScrollLayout;
    /**
     * The command-list show/hide animation. animateNestedScroll will not start another one while
     * this one is running.
     */
    private ValueAnimator nestedScrollViewAnimator;
    public FrameLayout commandFrameLayout;
    /**
     * Set true on each frame of the command-list height animation and reported by
     * isHeightAnimating. Nothing in this class sets it back to false.
     */
    private boolean heightChanged;
    /**
     * Created in onFinishInflate from the view's context. Later code needs the activity itself,
     * not just a context, for dp conversion and for reaching android.R.id.content.
     */
    public WeakReference activity;
    private boolean panelShowing;
    /**
     * Optional host set by setRootViewGroup. When it is absent or its referent is gone, state 1
     * attaches the panel to the activity's content frame instead.
     */
    public WeakReference rootViewGroup;
    public RecyclerView recyclerView;
    public ConfigBean selectedConfigBean;
    public ImageView sendButton;
    public AICreationInputBox inputBox;
    /**
     * True from the start to the end of the command-list animation. During that time
     * getInputBoxBottomToPanelBottom leaves out the list's changing height.
     */
    public boolean nestedScrollAnimating;
    private LinearLayout contentLayout;
    private ResultOutputTextView outputTextView;
    /**
     * Counted twice, once for top and once for bottom, whenever the output height is derived from
     * the text layout height.
     */
    private int extraPadding;
    public LinearLayout inputLayout;
    public RelativeLayout generatingLayout;
    public LottieAnimationView loadingAnimationView;
    public VButton stopButton;
    public FileUploadView fileUploadView;
    /**
     * setPanelState casts this to PanelManager, so any host passed to
     * setOnPanelStateChangeListener must be a PanelManager.
     */
    private PanelHost stateChangeListener;
    private String traceId;
    public IPanel.PanelType panelType;
    public PanelTheme panelTheme;
    private String panelTitle;
    private ViewGroup.LayoutParams rootLayoutParams;
    public WindowInfo screenState;
    /**
     * setPanelState stores the new value only after the transition has run. During the switch and
     * in onPanelStateChanged, it still holds the previous state.
     */
    private int panelState = 0;
    /**
     * The ids and names are gathered as plain strings; getPresetFunctionExposure copies both into
     * presetFunctionExposure each time it is called.
     */
    public StringBuilder presetFunctionIds = new StringBuilder();
    public StringBuilder presetFunctionNames = new StringBuilder();
    public ActivityCleaner presetFunctionExposure = new ActivityCleaner();
    public ConfigChangeHelper configChangeHelper = new ConfigChangeHelper();
    /**
     * Stays 0 until the first state-1 show after a dismissal. That first show uses
     * firstShowWantHeight, and later shows reset the output height instead. animateNestedScroll
     * refuses to run while this is 0.
     */
    private int panelExposedTime = 0;
    /**
     * Column count for the instruction match view. setPanelItemColumn only accepts values from 1
     * to 4.
     */
    public int panelItemColumn = 2;
    /**
     * Starts at -1, so the first configuration change always counts as an orientation change.
     */
    private int lastOrientation = -1;
    /**
     * While true, toggleCommandFrame switches back from the instruction match view to the command
     * list instead of animating the list's height.
     */
    private boolean instructionMode = false;
    private boolean isSuspended = false;
    private boolean cancelled = false;
    private int defaultState = 1;
    /**
     * Set true by clearPanel, and false when state 4 or 7 is entered while skipAnimation is false.
     */
    public boolean panelHidden = true;
    /**
     * If true when state 4 or 7 is entered, panelHidden is left as it is. Entering state 2 sets it
     * back to false.
     */
    public boolean skipAnimation = false;
    /**
     * Last state given to showView, used to ignore repeated calls. Because it starts at 0, a first
     * call of showView(0) does nothing.
     */
    private int lastShowState = 0;
    /**
     * Output scroll-view height last applied by loadResultData. It is -1 before any result, and
     * resetPanelHeight sets it to minHeightInOutputView. Growth stops once it equals
     * maxHeightInOutputView.
     */
    private int lastResultHeight = -1;
    private int previousHeight = 0;
    public ResultOutputView.OnRecommendClickListener recommendCmdClickListener;
    /**
     * Cleared on dismissal. While false, a command icon that finishes loading over an existing tag
     * also collapses the command list.
     */
    public boolean cmdTagSelected = false;
    /**
     * Whether the command list is expanded. It is true after dismissal and flipped by
     * animateNestedScroll when an animation is accepted.
     */
    private boolean cmdFrameShowing = true;

    {
        // Handles taps on recommended commands. Types 2, 6 and 7 are limited by a retry count kept
        // in RecommendCache: once it is reached, a toast appears and the tapped view is dimmed to
        // 0.3 alpha. Types 4, 5 and 9 close the panel.
        recommendCmdClickListener = new ResultOutputView.OnRecommendClickListener() {
            @Override
            public void onRecommendClick(RecommendItem item, View view) {
                Logger.info("BasePanel", "<onRecommendCmdClick> " + item);
                // Types 1 and 2 keep the current title. Every other type, including unknown ones,
                // shows the item's title before the switch runs.
                if (item.getCmdType() != 2 && item.getCmdType() != 1) {
                    getTitleTextView().setText(item.title);
                }
                switch (item.getCmdType()) {
                    case 2:
                        if (RecommendCache.getInstance().isRetryLimitReached(2)) {
                            DensityUtils.showToast(getContext(), R.string.ai_max_retry_times);
                            view.setAlpha(0.3F);
                        }
                        break;
                    case 4:
                    case 5:
                    case 9:
                        closePanel();
                        break;
                    case 6:
                        if (RecommendCache.getInstance().isRetryLimitReached(6)) {
                            DensityUtils.showToast(getContext(), R.string.ai_max_retry_times);
                            view.setAlpha(0.3F);
                        }
                        break;
                    case 7:
                        if (RecommendCache.getInstance().isRetryLimitReached(7)) {
                            DensityUtils.showToast(getContext(), R.string.ai_max_retry_times);
                            view.setAlpha(0.3F);
                        } else if (getResultStr().isEmpty() || getResultStr().length() < 20) {
                            Logger.info("BasePanel", "<onRecommendCmdClick> abbreviation length not meet");
                            DensityUtils.showToast((Context) activity.get(), R.string.ai_abbreviation_length_tip);
                        }
                        break;
                    case 102:
                        item.getIntentionBean().getFirstIntention();
                        item.getIntentionBean().getSecondIntention();
                        item.getIntentionBean().getThirdIntention();
                        item.getContent();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Pixel distance the command list animates over. It is measured when the list collapses and
     * reused when it expands again. It stays -1 until the first collapse, and while it is -1
     * expansion is refused.
     */
    private int nestedScrollHeight = -1;

    /**
     * Only attribute-based constructors exist, so the panel is created by layout inflation, and
     * onFinishInflate then wires its views.
     */
    public BasePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Finds the panel's views in its layout, and sends the typed instruction (after the chosen
     * command's name, if any) when the send button is tapped.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // getContext() may be a wrapper around the activity, so the activity is resolved once here
        // and kept weakly, which lets the panel avoid holding it alive.
        activity = new WeakReference<>(VViewUtils.getActivityFromContext(getContext()));
        // Initial window info. onScreenStateChanged and setScreenState replace it, and
        // onConfigurationChanged and the padding code read it.
        screenState = WindowInfo.from(getContext());
        // panelView and contentLayout are the same view. Its height is used when growing the
        // panel, and its padding is refreshed on configuration changes.
        panelView = findViewById(R.id.ai_panel_linear);
        contentLayout = findViewById(R.id.ai_panel_linear);
        outputView = findViewById(R.id.ask_ai_result);
        // outputContainer is the output view itself, so setting its background changes the whole
        // output view, not an inner frame.
        outputContainer = outputView;
        outputScrollView = outputView.findViewById(R.id.nested_scroll_view);
        outputTextView = outputView.findViewById(R.id.result_content);
        generatingLayout = findViewById(R.id.ai_generating_rl);
        loadingAnimationView = findViewById(R.id.ai_loading_view);
        stopButton = findViewById(R.id.ai_cancel_btn);
        inputLayout = findViewById(R.id.command_content_ll);
        inputBox = findViewById(R.id.ai_input_et);
        sendButton = findViewById(R.id.ai_start_btn);
        commandFrameLayout = findViewById(R.id.command_list_shadow_layout);
        nestedScrollLayout = findViewById(R.id.ai_recommend_nestedScroll);
        recyclerView = findViewById(R.id.ai_commands_list);
        fileUploadView = findViewById(R.id.ai_file_upload);
        // The empty command tag (no command chosen yet) that the input box starts with.
        placeholderSpan = new AICreationInputBox.AICommandSpan(null, inputBox.buildCommandTagView("", null));
        // Builds the instruction from the chosen command name and the typed text. With command
        // "Rewrite" and text "shorter" it sends "Rewrite: shorter", with no text just "Rewrite",
        // and with no command just the text. Nothing is sent when the result is empty.
        sendButton.setOnClickListener(v -> {
            String input = getUserInput();
            String instruction = selectedConfigBean == null ? input
                    : (selectedConfigBean.getName() + (TextUtils.isEmpty(input) ? "" : ": " + input));
            if (!TextUtils.isEmpty(instruction)) {
                AiChatManager.Holder.INSTANCE.sendChat(instruction);
            }
        });
        // Stop only cancels the chat request; it does not change the panel state itself.
        stopButton.setOnClickListener(v -> AiChatManager.Holder.INSTANCE.stopRequest());
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    /** The sheet has come in (Y()). */
    public void onPanelShow() {
    }

    /** The window the panel is in changed size or mode. */
    public void onScreenChanged() {
    }

    // loadResultData
    public void loadResultData(Markable markable, CharSequence result) {
        // Renders the result into the output view, then grows the output and the panel to fit.
        // With a Markable, parsing, rendering and binding go through it. Without one, the text is
        // normalised and its headings are bolded here. Heights only grow in this method until the
        // output cap is reached.
        CharSequence parsedResult;
        if (markable != null) {
            Editable rendered = markable.renderSpanned(markable.parse(result.toString()));
            parsedResult = rendered;
            markable.into(outputView.getResultView(), rendered);
        } else {
            Context context = getContext();
            String text = result.toString();
            // Removes zero-width spaces and turns every \r\n, \n\r and lone \r into \n, in that
            // order. For example, "a\r\n\rb" becomes "a\n\rb" and then "a\nb", so the heading
            // pattern only has to look for \n.
            SpannableString formatted = new SpannableString(!TextUtils.isEmpty(text)
                    ? text.replaceAll("\u200b", "").replaceAll("\r\n", "\n").replaceAll("\n\r", "\n")
                    .replaceAll("\r", "\n") : "");
            // bold the topic, summary and to-do headings
            Matcher matcher = Pattern.compile("(?:\\n\u4e3b\u9898\uff1a\\n|\\n\u6982\u8981\uff1a\\n|\\n\u5f85\u529e\uff1a\\n|^(\u4e3b\u9898\uff1a\\n)|^(\u6982\u8981\uff1a\\n)|^(\u5f85\u529e\uff1a\\n))")
                    .matcher(formatted);
            // Each heading matches either at the very start of the text or after a newline, and
            // always includes its trailing newline. The bold span therefore covers the heading
            // together with its line breaks.
            while (matcher.find()) {
                // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge does not
                // take the bold style.
                formatted.setSpan(new NotesStyleSpan(context, 1, FontUtils.FontWeight.LEGACY_W700), matcher.start(),
                        matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            outputView.setResultText(formatted);
            parsedResult = formatted;
        }

        int[] location = new int[2];
        generatingLayout.getLocationInWindow(location);
        outputView.getLocationInWindow(location);
        View scrollView = outputView.getScrollView();
        scrollView.getLocationInWindow(location);

        if (parsedResult != null) {
            // The text view has no Layout until it has been laid out. In that case sizing is
            // skipped for this call, and the next load measures again.
            Layout layout = outputView.getResultView().getLayout();
            if (layout == null) {
                return;
            }
            // The output needs the text height plus padding on both sides.
            int resultHeight = extraPadding * 2 + layout.getHeight();
            // Growth only: the output is enlarged when the new text needs more than the last
            // applied height and that height is not already the cap. Example: last 200px, text
            // needs 350px, cap 600px gives a 350px scroll view.
            if (lastResultHeight != panelTheme.maxHeightInOutputView && resultHeight > lastResultHeight) {
                ViewGroup.LayoutParams scrollParams = outputScrollView.getLayoutParams();
                int constrainedHeight = Math.min(resultHeight, panelTheme.maxHeightInOutputView);
                scrollParams.height = constrainedHeight;
                outputScrollView.setLayoutParams(scrollParams);

                // The panel grows by the same amount as the output, plus 1px, and is then limited
                // to maxHeightInGenerating. Example: 350 - 200 = 150px is added to the panel
                // height. On the first call lastResultHeight is -1, so the difference is one more
                // than the new output height.
                int panelHeightDiff = constrainedHeight - lastResultHeight;
                ViewGroup.LayoutParams panelParams = getLayoutParams();
                int totalHeight = DensityUtils.dpToPx(getContext(), 0) + panelView.getHeight() + panelHeightDiff + 1;
                int maxHeight = Math.min(totalHeight, DensityUtils.dpToPx(getContext(), 0) + panelTheme.maxHeightInGenerating);
                // On pads in a large-screen state (4 or 8), the limit is maxHeightInGenerating on
                // its own.
                if (DeviceUtil2.isPad() && isLargeScreenStatus(screenState.state)) {
                    maxHeight = Math.min(totalHeight, panelTheme.maxHeightInGenerating);
                }
                Logger.info("BasePanel", "loadResultData: outPutViewHeight = " + constrainedHeight + ",diff = " + panelHeightDiff
                        + ",mLast = " + lastResultHeight + ",panel height = " + panelView.getHeight() + ",endHeight = " + maxHeight + ",getHeight = " + getHeight());
                panelParams.height = maxHeight;
                setLayoutParams(panelParams);
                getBehavior().P(maxHeight);
                // Remembered so that the next call only adds the further growth.
                lastResultHeight = constrainedHeight;
            }

            // Once the scroll view is taller than the cap, it is pinned to the cap, and the output
            // background moves from the scroll view to the whole container. This is the reverse of
            // what updateOutputBackground sets up.
            if (outputScrollView.getHeight() > panelTheme.maxHeightInOutputView) {
                ViewGroup.LayoutParams scrollParams = outputScrollView.getLayoutParams();
                scrollParams.height = panelTheme.maxHeightInOutputView;
                outputScrollView.setLayoutParams(scrollParams);
                outputScrollView.setBackground(null);
                outputContainer.setBackground(getResources().getDrawable(R.drawable.ai_panel_out_bg, null));
            }
        }
    }

    /**
     * Tears the panel down completely. It forgets the command, empties the input, stops loading
     * and all tracked animators, stops the chat request and clears its session. It then detaches
     * the panel from whichever parent holds it and marks it hidden.
     */
    public void clearPanel() {
        selectedConfigBean = null;
        inputBox.setText("");
        outputView.unbindScrollListener();
        if (AiConfig.Holder.INSTANCE.enableInputBox) {
            inputLayout.setVisibility(View.VISIBLE);
        }
        generatingLayout.setVisibility(View.GONE);
        loadingAnimationView.cancelAnimation();
        ViewAnimUtils.cancelAll();
        // The list is emptied only after the loop so that it is not changed while it is being
        // iterated.
        Iterator iterator = ((ArrayList) ViewAnimUtils.runningAnimators).iterator();
        while (iterator.hasNext()) {
            ((Animator) iterator.next()).cancel();
        }
        ((ArrayList) ViewAnimUtils.runningAnimators).clear();
        AiChatManager chatManager = AiChatManager.Holder.INSTANCE;
        chatManager.stopRequest();
        chatManager.getSession().clear();
        // The panel may sit in either the root view or the activity content. Both are checked, and
        // it is removed only where it is a direct child.
        if (rootViewGroup != null && rootViewGroup.get() != null) {
            ViewGroup rootView = (ViewGroup) rootViewGroup.get();
            int indexOfChild = rootView.indexOfChild(this);
            if (indexOfChild != -1) {
                rootView.removeView(this);
            }
        }
        Activity activity = (Activity) this.activity.get();
        if (activity != null) {
            FrameLayout contentView = activity.findViewById(android.R.id.content);
            int indexOfChild2 = contentView.indexOfChild(this);
            if (indexOfChild2 != -1) {
                contentView.removeView(this);
            }
        }
        panelHidden = true;
    }

    /**
     * After the sheet's own K() runs, the panel moves to state 0, stops any chat request and
     * cancels any file upload.
     */
    @Override
    public void K() {
        super.K();
        Logger.info("BasePanel", "panel cancel : " + this.panelType);
        cancelled = false;
        setPanelState(0);
        AiChatManager.Holder.INSTANCE.stopRequest();
        FileUploadManager.getInstance().cancelUpload();
    }

    public void requestInputFocus() {
        Logger.info("BasePanel", "<requestInputFocus> ");
        inputBox.requestFocus();
    }

    /**
     * Restores the input-phase height. On pads it animates to maxHeightInCmd minus 30dp over
     * 250ms; executePanelHeightAnimator adds the 30dp back on screen type 2. On phones it only
     * writes maxHeightInCmd into the current params. lastResultHeight restarts at
     * minHeightInOutputView.
     */
    public void resetPanelHeight() {
        lastResultHeight = panelTheme.minHeightInOutputView;
        if (DeviceUtil2.isPad()) {
            executePanelHeightAnimator(panelTheme.maxHeightInCmd - DensityUtils.dpToPx((Context) activity.get(), 30), 250L, 0L);
        } else {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = panelTheme.maxHeightInCmd;
            }
        }
    }

    /**
     * A duration of 0 or less makes executePanelHeightAnimator apply the height immediately
     * instead of animating.
     */
    public void setPanelHeight(int panelHeight, long duration, long startDelay) {
        Logger.info("BasePanel", "---setPanelHeight--- panelHeight = " + panelHeight + ", duration = " + duration + ", delay = " + startDelay);
        executePanelHeightAnimator(panelHeight, duration, startDelay);
    }

    /**
     * The title view is looked up lazily on first use and then cached.
     */
    public void showTitleView() {
        if (titleView == null) {
            titleView = findViewById(R.id.ai_creation_panel_title);
        }
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Switches between three layouts. 0 shows only the command list. 1 shows the file-upload view
     * with progress reset to 0, while the list and output animate out and the input row collapses.
     * 2 hides the list and the upload view. Repeating the last state returns early; any other
     * value changes nothing but is still recorded.
     */
    public void showView(int showState) {
        Logger.info("BasePanel", "showView: showState = " + showState + " old = " + lastShowState);
        if (lastShowState == showState) {
            return;
        }
        switch (showState) {
            case 0:
                outputView.setVisibility(View.GONE);
                generatingLayout.setVisibility(View.GONE);
                fileUploadView.hide();
                nestedScrollLayout.setVisibility(View.VISIBLE);
                break;

            case 1:
                ViewAnimUtils.cancelAll();
                FileUploadView fileView = fileUploadView;
                Logger.info("FileUploadPanel", "show: ");
                ViewAnimUtils.animateShow(fileView);
                fileView.networkLayout.setVisibility(View.GONE);
                fileView.uploadLayout.setVisibility(View.VISIBLE);
                fileView.updateProgress(0);
                ViewAnimUtils.animateHide(nestedScrollLayout);
                ViewAnimUtils.animateHide(outputView);
                ViewAnimUtils.animateCollapse(inputLayout);
                break;

            case 2:
                nestedScrollLayout.setVisibility(View.GONE);
                fileUploadView.hide();
                break;
        }
        lastShowState = showState;
    }

    public void onPanelReady() {
    }

    /**
     * After the sheet's own Y() runs, this calls the onPanelShow hook and enters state 1. 200ms
     * later it sends a hover-enter accessibility event from the title. On pads, updatePadUI is
     * posted to run from the view's message queue.
     */
    @Override
    public void Y() {
        super.Y();
        onPanelShow();
        Logger.info("BasePanel", "panel show : " + this.panelType);
        setPanelState(1);
        TextView titleTextView = getTitleTextView();
        if (titleTextView != null) {
            titleTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.info("BasePanel", "run: sendAccessibilityEvent TYPE_VIEW_HOVER_ENTER");
                    titleTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                }
            }, 200L);
        }
        if (DeviceUtil2.isPad()) {
            post(() -> BasePanel.this.updatePadUI());
        }
    }

    /**
     * Called on every real state change, after the output view is told and before the switch
     * applies the transition. getPanelState still returns the old state at that point.
     */
    public abstract void onPanelStateChanged(int state);

    /**
     * In instruction mode this fades back to the command list and restores the header icon and
     * title. Otherwise it asks animateNestedScroll to flip the list's expanded state, which only
     * acts on pads.
     */
    @Override
    public void toggleCommandFrame() {
        if (instructionMode) {
            ViewAnimUtils.fadeOut(instructionMatchView, "mInstructionMatchView");
            ViewAnimUtils.fadeIn(nestedScrollLayout, 0, "mNestedScrollLayout");
            instructionMode = false;
            headerIconView.setVisibility(View.VISIBLE);
            setPanelTitle(panelTitle);
        } else {
            animateNestedScroll(!cmdFrameShowing);
        }
    }

    @Override
    public boolean isPanelShowing() {
        return panelShowing;
    }

    @Override
    public boolean isHeightAnimating() {
        return heightChanged;
    }

    public ConfigBean getChatTypeConfigBean() {
        return null;
    }

    /**
     * Distance from the input row's bottom to the panel's bottom: the row's bottom padding plus
     * the height of whatever sits below it. While the list animates, its changing height is left
     * out. In instruction mode the match view's height is counted instead.
     */
    public int getInputBoxBottomToPanelBottom() {
        if (nestedScrollAnimating && nestedScrollLayout.getVisibility() == View.VISIBLE) {
            return inputLayout.getPaddingBottom();
        }
        if (instructionMode) {
            return inputLayout.getPaddingBottom() +
                    (instructionMatchView == null ? 0 : instructionMatchView.getHeight());
        }
        return inputLayout.getPaddingBottom() +
                (nestedScrollLayout == null ? 0 : nestedScrollLayout.getHeight());
    }

    public ResultOutputView getOutputView() {
        return outputView;
    }

    public PanelListener getPanelListener() {
        return null;
    }

    public int getPanelState() {
        return panelState;
    }

    public String getPanelTraceId() {
        return traceId;
    }

    public IPanel.PanelType getPanelType() {
        return panelType;
    }

    /**
     * Copies the accumulated id and name strings into the exposure object before returning it, so
     * the object reflects the builders' current contents.
     */
    public ActivityCleaner getPresetFunctionExposure() {
        presetFunctionExposure.setFunctionIds(presetFunctionIds.toString());
        presetFunctionExposure.setFunctionNames(presetFunctionNames.toString());
        return presetFunctionExposure;
    }

    @Override
    public Activity getResponsiveSubject() {
        return VViewUtils.getActivityFromContext(getContext());
    }

    /**
     * Requires inline output to be enabled; otherwise it throws NullPointerException instead of
     * returning a value.
     */
    public String getResultStr() {
        if (!AiConfig.Holder.INSTANCE.inlineOutput) {
            throw new NullPointerException();
        }
        return outputView.getResultStr();
    }

    public abstract BaseConfigBean getSelectedConfigBean();

    @Override
    public ImageView getTitleImageView() {
        if (titleImageView == null) {
            titleImageView = findViewById(R.id.ai_title_hover_ball);
        }
        return titleImageView;
    }

    /**
     * Looked up lazily, and given the 700-weight font only once, on first access.
     */
    @Override
    public TextView getTitleTextView() {
        if (titleTextView == null) {
            titleTextView = findViewById(R.id.ai_title_text);
            FontUtils.applyFontToView(getContext(), titleTextView, FontUtils.FontWeight.LEGACY_W700);
        }
        return titleTextView;
    }

    public View getTitleView() {
        return titleView;
    }

    /**
     * Drops one leading zero-width space, the character that carries the command span. For
     * example, that character followed by "hello" returns "hello".
     */
    public String getUserInput() {
        String input = inputBox.getText().toString();
        return !TextUtils.isEmpty(input) && input.startsWith("\u200b") ? input.substring(1) : input;
    }

    public AICreationInputBox getUserInputBox() {
        Logger.info("BasePanel", "---getUserInputBox---");
        return inputBox;
    }

    public String getUserQuote() {
        Logger.info("BasePanel", "<getUserQuote> mWriteListener " + null);
        return "";
    }

    /**
     * Only stores the new window info. onConfigurationChanged and the padding and sizing helpers
     * read it later.
     */
    @Override
    public void onScreenStateChanged(Configuration newConfig, WindowInfo windowInfo, boolean post) {
        screenState = windowInfo;
    }

    /**
     * Paddings depend on display rotation, so they are applied on attach as well as on each
     * configuration change.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateLayoutPaddings();
    }

    /**
     * Refreshes paddings, then adapts to the screen type read from screenState, which must already
     * hold the new window info. Type 1 goes through updatePhoneUI, type 8 through
     * updateContentPadding (horizontal when the state is 128), and type 2 through updatePadUI.
     * Other types get only the padding updates.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info("BasePanel", "<onConfigurationChanged>");
        DensityUtils.updateViewPadding((Context) activity.get(), contentLayout);
        updateLayoutPaddings();
        configChangeHelper.onConfigurationChanged(newConfig);
        int state = screenState.state;
        int screenType = screenState.screenType;
        if (screenType == 1) {
            updatePhoneUI(newConfig);
        } else if (screenType == 8) {
            updateContentPadding(state == 128);
        } else if (screenType == 2) {
            updatePadUI();
        }
    }

    /**
     * Calls the sheet's K() directly, then this class's K() override, which calls super.K() again
     * before moving to state 0.
     */
    public void closePanel() {
        super.K();
        Logger.info("BasePanel", "panel close : " + this.panelType);
        K();
    }

    @Override
    public void setScreenState(WindowInfo state) {
        this.screenState = state;
    }

    public void setShowFooterView(boolean show) {
    }

    /**
     * Moves the panel to panelHeight, plus 30dp on screen type 2. It returns early when the
     * current height already equals panelHeight, compared before the 30dp is added. A positive
     * duration animates through updatePanelHeight; otherwise the end height is applied at once.
     * Example: type 2, 400px, density 3 gives 400 + 90 = 490px.
     */
    public void executePanelHeightAnimator(int panelHeight, long duration, long startDelay) {
        Logger.info("BasePanel", "<executePanelHeightAnimator> panelTo = " + panelHeight);
        if (getHeight() == panelHeight) {
            Logger.info("BasePanel", "<executePanelHeightAnimator> no need to animate");
            return;
        }
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        int endHeight = DensityUtils.dpToPx(getContext(), 0) + panelHeight;
        if (screenState.screenType == 2) {
            endHeight += DensityUtils.dpToPx(getContext(), 30);
        }
        if (duration > 0L) {
            ValueAnimator animator = ValueAnimator.ofInt(getHeight(), endHeight);
            animator.addUpdateListener(animation -> updatePanelHeight(layoutParams, animation));
            animator.setDuration(duration);
            animator.setStartDelay(startDelay);
            animator.setInterpolator(fastOutSlowInInterpolator);
            animator.start();
        } else {
            Logger.info("BasePanel", "<setPanelHeight on animator> : getHeight = " + getHeight() + ", endHeight = " + endHeight);
            layoutParams.height = endHeight;
            setLayoutParams(layoutParams);
            getBehavior().P(endHeight);
        }
    }

    public boolean isInteractive() {
        return true;
    }

    /**
     * Puts the given command span on the first character. An existing span is removed and its
     * character replaced by a zero-width space; otherwise a zero-width space is inserted at 0. The
     * span is exclusive at both ends, so typed text next to it does not join the tag.
     */
    public void setEdittextSpan(AICreationInputBox.AICommandSpan aiCommandSpan) {
        AICreationInputBox.AICommandSpan[] spans = inputBox.getEditableText()
                .getSpans(0, inputBox.length(), AICreationInputBox.AICommandSpan.class);
        if (spans.length > 0) {
            inputBox.getEditableText().removeSpan(spans[0]);
            int end = inputBox.getEditableText().length();
            // With an empty editable there is no first character to replace. The method then gives
            // up with the old span already removed and no new span set.
            if (1 > end) {
                Logger.warn("BasePanel", "!!! setEdittextSpan StringIndexOutOfBoundsException end = 1, length = " + end);
                return;
            }
            inputBox.getEditableText().replace(0, 1, "\u200B");
        } else {
            inputBox.getEditableText().insert(0, "\u200B");
        }
        inputBox.getEditableText().setSpan(aiCommandSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Playing starts only in states 2 and 6, and only if the animation is not already running.
     * Disabling cancels it only when it is running.
     */
    public void setLoadingAnimation(boolean enable) {
        if (enable) {
            if (!loadingAnimationView.isAnimating()) {
                if (2 == panelState || 6 == panelState) {
                    Logger.info("BasePanel", "<setLoadingAnimation> play");
                    loadingAnimationView.playAnimation();
                }
            }
        } else if (loadingAnimationView.isAnimating()) {
            Logger.info("BasePanel", "<setLoadingAnimation> cancel");
            loadingAnimationView.cancelAnimation();
        }
    }

    public void setOnPanelStateChangeListener(PanelHost listener) {
        this.stateChangeListener = listener;
    }

    public void setOnWriteListener(WriteListener listener) {
    }

    /**
     * Accepts 1 to 4 columns. Zero, negative values and values of 5 or more are ignored and leave
     * the current count unchanged.
     */
    public void setPanelItemColumn(int itemCol) {
        if (itemCol <= 0 || itemCol > 4) {
            return;
        }
        panelItemColumn = itemCol;
        if (instructionMatchView != null) {
            instructionMatchView.setViewItemColumn(itemCol);
        }
    }

    public void setPanelListener(PanelListener listener) {
    }

    /**
     * Applies a state transition once; repeating the current state does nothing. The output view
     * and the subclass hook are told first, then the switch adjusts the views. Only after that is
     * panelState stored and the host told; on state 0 the host's current panel becomes none.
     */
    public void setPanelState(int state) {
        if (panelState == state) {
            return;
        }
        Logger.info("BasePanel", "setPanelState: " + this.panelType + ", state: " + state);
        outputView.onPanelStateChanged(panelType, state, traceId);
        onPanelStateChanged(state);
        switch (state) {
            case 0:
                // The view reset runs 300ms later, while the flags below are cleared immediately.
                postDelayed(() -> resetPanelContent(), 300L);
                Logger.info("BasePanel", "set PANEL_DISMISS....");
                panelExposedTime = 0;
                cmdFrameShowing = true;
                cmdTagSelected = false;
                break;

            case 1:
                showTitleView();
                // Without a live root view, the panel is moved into the activity's content frame
                // and aligned to the bottom. It is re-added only if it is not already a direct
                // child, and is first detached from any other parent, since a view can have only
                // one parent.
                if (rootViewGroup == null || rootViewGroup.get() == null) {
                    Activity activity = (Activity) this.activity.get();
                    if (activity != null) {
                        FrameLayout contentView = activity.findViewById(android.R.id.content);
                        int indexOfChild = contentView.indexOfChild(this);
                        if (indexOfChild == -1) {
                            if (getParent() != null) {
                                ViewGroup parent = (ViewGroup) getParent();
                                parent.removeView(this);
                            }
                            contentView.addView(this);
                            // addView on a FrameLayout gives the child FrameLayout params, so this
                            // cast holds.
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                            layoutParams.gravity = Gravity.BOTTOM;
                            setLayoutParams(layoutParams);
                        }
                    }
                } else {
                    // With a root view, the stored root params are used when present. The
                    // resulting params then get firstShowWantHeight as their height.
                    ViewGroup rootView = (ViewGroup) rootViewGroup.get();
                    int indexOfChild = rootView.indexOfChild(this);
                    if (indexOfChild == -1) {
                        if (getParent() != null) {
                            ViewGroup parent = (ViewGroup) getParent();
                            parent.removeView(this);
                        }
                        if (rootLayoutParams != null) {
                            Logger.info("BasePanel", "---setPaneState---" + rootView + ",layoutParams = " + rootLayoutParams.height + "," + rootLayoutParams.width);
                            rootView.addView(this, rootLayoutParams);
                        } else {
                            rootView.addView(this);
                        }
                        ViewGroup.LayoutParams layoutParams = getLayoutParams();
                        layoutParams.height = panelTheme.firstShowWantHeight;
                        Logger.info("BasePanel", "---setPaneState---" + rootView + ",layoutParams = " + layoutParams.height + "," + layoutParams.width + ",firstShowWantHeight" + panelTheme.firstShowWantHeight);
                    }
                }
                if (inputBox.length() == 0) {
                    inputBox.setText(null);
                }
                // The first show after a dismissal uses firstShowWantHeight. Later shows return
                // the behavior to maxHeightInCmd and let the output shrink back to its content.
                if (panelExposedTime == 0) {
                    ++panelExposedTime;
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.height = panelTheme.firstShowWantHeight;
                        setLayoutParams(layoutParams);
                    }
                } else {
                    resetOutputHeight();
                }
                panelShowing = true;
                updateInputBoxPosition(state);
                updateCommandTagRotation();
                requestInputFocus();
                ViewAnimUtils.cancelAll();
                fileUploadView.hide();
                ViewAnimUtils.animateHide(outputView);
                View generatingLayout = this.generatingLayout;
                // The generating row slides 60dp down and out, while the input row slides up from
                // its own height into place, but only when the input box is enabled.
                ViewAnimUtils.slideOut(generatingLayout, 0, DensityUtils.dpToPx(generatingLayout.getContext(), 60), true);
                View inputLayout = this.inputLayout;
                if (AiConfig.Holder.INSTANCE.enableInputBox) {
                    ViewAnimUtils.slideIn(inputLayout, inputLayout.getHeight(), 0, true);
                }
                ViewAnimUtils.animateShow(nestedScrollLayout);
                getTitleTextView().setText(panelTitle);
                getTitleImageView().setVisibility(View.VISIBLE);
                // The input box may grow to 68dp while composing. Result states cap it at 32dp.
                inputBox.setMaxHeight(DensityUtils.dpToPx((Context) activity.get(), 68));
                break;

            // Starts generation. The command is forgotten now and the box is emptied after 300ms.
            // With inline output, the output appears above a generating row that slides in from
            // 60dp. Otherwise the panel shrinks to 52dp, with the title hidden and only the
            // generating row fading in.
            case 2:
                scheduleInputReset();
                panelShowing = false;
                if (AiConfig.Holder.INSTANCE.inlineOutput) {
                    updateOutputBackground();
                    ViewAnimUtils.animateShow(outputView);
                    View generatingView = this.generatingLayout;
                    ViewAnimUtils.slideIn(generatingView, DensityUtils.dpToPx(generatingView.getContext(), 60), 0, true);
                } else {
                    outputView.setVisibility(View.GONE);
                    ViewAnimUtils.animateVisibility(titleView, false, 250);
                    setPanelHeight(DensityUtils.dpToPx((Context) activity.get(), 52), 300L, 0L);
                    ViewAnimUtils.fadeIn(this.generatingLayout, 300, "mGeneratingLayout");
                }
                loadingAnimationView.playAnimation();
                getTitleImageView().setVisibility(View.GONE);
                updateOutputPosition(state);
                outputView.setAutoScrollEnabled(true);
                ViewAnimUtils.cancelAll();
                ViewAnimUtils.animateHide(nestedScrollLayout);
                ViewAnimUtils.animateCollapse(this.inputLayout);
                resetOutputHeight();
                // The input row position is applied again 250ms later, in addition to the earlier
                // calls.
                postDelayed(() -> updateInputBoxPositionDelayed(state), 250L);
                skipAnimation = false;
                break;

            // States 4 and 7 show the finished result. The input is cleared, the command list is
            // hidden, and the input row returns by fading or sliding depending on config. Without
            // inline output the panel moves to 152dp.
            case 4:
            case 7:
                updateOutputPosition(state);
                clearPanelInput();
                panelShowing = false;
                ViewAnimUtils.cancelAll();
                AiConfig config = AiConfig.Holder.INSTANCE;
                if (!config.inlineOutput) {
                    setPanelHeight(DensityUtils.dpToPx((Context) activity.get(), 152), 300L, 0L);
                }
                fileUploadView.hide();
                nestedScrollLayout.setVisibility(View.GONE);
                if (config.fadeTransition) {
                    ViewAnimUtils.fadeOut(this.generatingLayout, "mGeneratingLayout");
                    ViewAnimUtils.fadeIn(this.inputLayout, 250, "");
                } else {
                    View generatingView = this.generatingLayout;
                    ViewAnimUtils.slideOut(generatingView, 0, DensityUtils.dpToPx(generatingView.getContext(), 60), true);
                    View inputView = this.inputLayout;
                    if (config.showInputLayout) {
                        ViewAnimUtils.slideIn(inputView, inputView.getHeight(), 0, true);
                    }
                }
                outputView.setVisibility(View.VISIBLE);
                if (!skipAnimation) {
                    panelHidden = false;
                }
                updateInputBoxPadding();
                updateOutputPosition(state);
                inputBox.setMaxHeight(DensityUtils.dpToPx((Context) activity.get(), 32));
                break;
        }
        // Stored only after the switch, so any helper above that reads getPanelState sees the
        // previous state.
        panelState = state;
        PanelHost listener = stateChangeListener;
        if (listener != null) {
            // A host of any other PanelHost type would fail this cast with ClassCastException.
            PanelManager manager = (PanelManager) listener;
            if (state == 0) {
                Logger.info("PanelManager", "<onPanelChange> PANEL_DISMISS setPanel NONE");
                manager.curPanelType = IPanel.PanelType.NONE_PANEL;
            }
        }
    }

    /**
     * The delayed part of a dismissal. It restores the input-phase look (output hidden and
     * emptied, command list and input row visible, title restored) and clears RecommendCache.
     * Through updateOutputBackground it also resets the panel height, then empties the input.
     */
    private void resetPanelContent() {
        getTitleImageView().setVisibility(View.VISIBLE);
        updateOutputBackground();
        ViewAnimUtils.cancelAll();
        RecommendCache.getInstance().clearCache();
        outputTextView.setText("");
        outputView.setVisibility(View.GONE);
        generatingLayout.setVisibility(View.GONE);
        fileUploadView.hide();
        nestedScrollLayout.setVisibility(View.VISIBLE);
        if (AiConfig.Holder.INSTANCE.enableInputBox) {
            inputLayout.setVisibility(View.VISIBLE);
        }
        getTitleTextView().setText(panelTitle);
        clearPanelInput();
    }

    /**
     * The stored title is what state 1 and resetPanelContent restore after a recommendation has
     * replaced the title text.
     */
    public void setPanelTitle(String title) {
        Logger.info("BasePanel", "setPanelTitle : " + title);
        getTitleTextView().setText(title);
        this.panelTitle = title;
    }

    public void setPanelTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setRootViewGroup(ViewGroup rootViewGroup) {
        Logger.info("BasePanel", "<setRootViewGroup> ");
        this.rootViewGroup = new WeakReference<>(rootViewGroup);
    }

    /**
     * The scroll bar is toggled only while the command list is visible; with a null controller
     * nothing is toggled.
     */
    public void setScrollBarShow(boolean show) {
        if (scrollBarController != null && nestedScrollLayout.getVisibility() == VISIBLE) {
            scrollBarController.j0(show);
        }
        RelativeLayout outputView = this.outputView;
        if (outputView != null) {
            outputView.getVisibility();
        }
    }

    /**
     * Loads the command's icon through Glide, disk-caching the resource and using one fallback
     * drawable for both placeholder and error. When the icon is ready, a new command tag is
     * animated into the input box. Nothing is loaded if the activity is gone.
     */
    public void setSelectCommandSpan(ConfigBean configBean) {
        Activity activity = (Activity) this.activity.get();
        if (activity == null) {
            Logger.debug("BasePanel", "setSelectCommandSpan: failed as activity is null");
            return;
        }
        ((RequestBuilder) ((RequestBuilder) Glide.with(activity).asDrawable().load(configBean.getIcon()).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.drawable.sl_editor_ai_creation)).placeholder(R.drawable.sl_editor_ai_creation)).into(new CustomTarget() {
            @Override
            public void onLoadCleared(Drawable placeholder) {
                Logger.info("BasePanel", "<onLoadCleared>");
            }

            @Override
            public void onResourceReady(Object resource, Transition transition) {
                Drawable drawable = (Drawable) resource;
                Logger.info("BasePanel", "<onResourceReady> resource:" + drawable + "," + BasePanel.this.cmdTagSelected);
                AICreationInputBox.AICommandSpan[] existingSpans = inputBox.getEditableText()
                        .getSpans(0, inputBox.length(), AICreationInputBox.AICommandSpan.class);
                // When a tag is already present, the send button is enabled, and unless
                // cmdTagSelected is set, the command list collapses. Choosing the same command id
                // again stops here, so the tag is not rebuilt.
                if (existingSpans.length > 0) {
                    setSendBtnEnable(true);
                    if (!cmdTagSelected) {
                        animateNestedScrollStatic(BasePanel.this, Boolean.FALSE);
                    }

                    ConfigBean existingBean = existingSpans[0].config;
                    // A tag with no config, such as the placeholder, counts as id -1.
                    int existingId = existingBean != null ? existingBean.getId() : -1;
                    if (existingId == configBean.getId()) {
                        Logger.info("BasePanel", "click same cmdTag");
                        return;
                    }
                }

                // The new tag is inserted over 300ms with the ease curve. The update and end
                // listeners receive the new span and the spans that were present before.
                AICreationInputBox.AICommandSpan newSpan = new AICreationInputBox.AICommandSpan(configBean,
                        inputBox.buildCommandTagView(configBean.getName(), drawable));
                ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
                animator.setInterpolator(getEaseInterpolator());
                animator.addUpdateListener(new CommandSpanUpdateListener(BasePanel.this, newSpan));
                animator.addListener(new CommandSpanAnimatorListener(BasePanel.this, newSpan, existingSpans));
                animator.setDuration(300L);
                animator.start();
            }
        });
    }

    /**
     * The disabled look is 0.3 alpha. A missing button is ignored.
     */
    public void setSendBtnEnable(boolean enable) {
        if (sendButton == null) {
            return;
        }
        if (enable) {
            sendButton.setAlpha(1.0F);
        } else {
            sendButton.setAlpha(0.3F);
        }
        sendButton.setEnabled(enable);
    }

    public void setSendCmdCallback(SendCmdCallback sendCmdCallback) {
    }

    public void setStopBtnEnable(boolean enable) {
        if (stopButton != null) {
            stopButton.setEnabled(enable);
            stopButton.setClickable(enable);
        }
    }

    public void setTheme(PanelTheme theme) {
        this.panelTheme = theme;
    }

    public boolean isCmdFrameShowing() {
        return cmdFrameShowing;
    }

    /**
     * Expands (add true) or collapses the command list on pads by animating the panel height. It
     * refuses before the first show, when already in the requested state, while another run is
     * active, when no list height is known yet, or when a collapse would start from a panel no
     * taller than the list.
     */
    private void animateNestedScroll(Boolean add) {
        Logger.info("BasePanel", "nestedScrollViewAnimator isShow = " + add + ",panelExposedTime = " + panelExposedTime + ",mIsShowCmdFrame = " + cmdFrameShowing);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null || !DeviceUtil2.isPad()
                || panelExposedTime == 0 || cmdFrameShowing == add.booleanValue()) {
            Logger.debug("BasePanel", "nestedScrollViewAnimator is wrong state");
            return;
        }
        if (nestedScrollViewAnimator != null && nestedScrollViewAnimator.isRunning()) {
            Logger.debug("BasePanel", "nestedScrollViewAnimator is running");
            return;
        }
        if (instructionMode && nestedScrollLayout.getVisibility() == VISIBLE) {
            ViewAnimUtils.fadeOut(nestedScrollLayout, "mNestedScrollLayout");
            ViewAnimUtils.fadeIn(instructionMatchView, 0, "mInstructionMatchView");
        }
        if (!add) {
            // On collapse, the list height minus 10dp is remembered, for example 400 - 30 = 370px
            // at density 3, so a later expand grows by the same amount.
            nestedScrollHeight = nestedScrollLayout.getHeight() - DensityUtils.dpToPx((Context) activity.get(), 10);
        }
        // The start height never exceeds the command-phase maximum.
        int startHeight = Math.min(layoutParams.height, panelTheme.maxHeightInCmd);
        Logger.info("BasePanel", "mNestScrollLayoutHeight = " + nestedScrollHeight + ", startHeight = " + startHeight + ",panelParams.height = " + layoutParams.height + ",maxHeightInCmd = " + panelTheme.maxHeightInCmd);
        if (nestedScrollHeight < 0) {
            Logger.info("BasePanel", "scrollLayoutHeight<0, so return");
            return;
        }
        if (add) {
            nestedScrollViewAnimator = ValueAnimator.ofFloat(0.0F, nestedScrollHeight);
        } else {
            nestedScrollViewAnimator = ValueAnimator.ofFloat((float) nestedScrollHeight, 0.0F);
            // A collapse needs the panel to be taller than the list; otherwise the height would
            // fall to zero or below.
            if (startHeight <= nestedScrollHeight) {
                Logger.info("BasePanel", "startHeight < scrollLayoutHeight, so return");
                return;
            }
        }
        // Set before the animation starts, so a second toggle during the run is stopped by the
        // isRunning check.
        cmdFrameShowing = add;
        animateCommandArrow();
        nestedScrollViewAnimator.addUpdateListener(animation -> updateHeightAnimation(add, layoutParams, startHeight, animation));
        nestedScrollViewAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The list is made visible at the start in both directions so it stays drawn while
                // it shrinks. At the end it is hidden after a collapse and kept after an expand.
                nestedScrollLayout.setVisibility(add ? VISIBLE : GONE);
                nestedScrollAnimating = false;
                getAnimationHelper(BasePanel.this);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                nestedScrollLayout.setVisibility(View.VISIBLE);
                nestedScrollAnimating = true;
                getAnimationHelper(BasePanel.this);
            }
        });
        nestedScrollViewAnimator.setDuration(300L);
        nestedScrollViewAnimator.start();
    }

    /**
     * Unlike scheduleInputReset, this stops loading, empties the box and forgets the command all
     * at once.
     */
    private void clearPanelInput() {
        loadingAnimationView.cancelAnimation();
        inputBox.setText("");
        selectedConfigBean = null;
    }

    /**
     * Forgets the command now, but empties the box only 300ms later.
     */
    private void scheduleInputReset() {
        postDelayed(() -> resetInputText(), 300L);
        selectedConfigBean = null;
    }

    /**
     * Runs 300 ms after scheduleInputReset. The box is emptied, and on pads it is refilled with
     * the one placeholder character.
     */
    private void resetInputText() {
        inputBox.setText("");
        if (DeviceUtil2.isPad()) {
            // a leading zero-width space carries the placeholder span
            inputBox.setText("\u200b");
            // INCLUSIVE_EXCLUSIVE lets text typed at the span's start join it, unlike the
            // exclusive spans that setEdittextSpan sets.
            inputBox.getEditableText().setSpan(placeholderSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    private void updateInputBoxPositionDelayed(int state) {
        updateInputBoxPosition(state);
    }

    /**
     * On screen type 8 with a state other than 256 and display rotation 3 (ROTATION_270), the list
     * gets a 34dp end margin, and the input, output and generating rows get 58, 34 and 34dp end
     * padding. Every other case uses a 0 margin and 24, 0 and 0dp. Start, top and bottom paddings
     * are kept; a missing WindowManager counts as rotation 0.
     */
    private void updateLayoutPaddings() {
        if (screenState.screenType == 8 && screenState.state != 256) {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if ((windowManager != null ? windowManager.getDefaultDisplay().getRotation() : 0) == 3) {
                ViewGroup.MarginLayoutParams rotatedParams = (ViewGroup.MarginLayoutParams) nestedScrollLayout.getLayoutParams();
                rotatedParams.setMarginEnd(DensityUtils.dpToPx(getContext(), 34));
                nestedScrollLayout.setLayoutParams(rotatedParams);
                int startPadding = inputLayout.getPaddingStart();
                int topPadding = inputLayout.getPaddingTop();
                int bottomPadding = inputLayout.getPaddingBottom();
                inputLayout.setPaddingRelative(startPadding, topPadding, DensityUtils.dpToPx(getContext(), 58), bottomPadding);
                startPadding = outputView.getPaddingStart();
                topPadding = outputView.getPaddingTop();
                bottomPadding = outputView.getPaddingBottom();
                outputView.setPaddingRelative(startPadding, topPadding, DensityUtils.dpToPx(getContext(), 34), bottomPadding);
                startPadding = generatingLayout.getPaddingStart();
                topPadding = generatingLayout.getPaddingTop();
                bottomPadding = generatingLayout.getPaddingBottom();
                generatingLayout.setPaddingRelative(startPadding, topPadding, DensityUtils.dpToPx(getContext(), 34), bottomPadding);
                return;
            }
        }
        ViewGroup.MarginLayoutParams normalParams = (ViewGroup.MarginLayoutParams) nestedScrollLayout.getLayoutParams();
        normalParams.setMarginEnd(0);
        nestedScrollLayout.setLayoutParams(normalParams);
        int startPadding = inputLayout.getPaddingStart();
        int topPadding = inputLayout.getPaddingTop();
        int bottomPadding = inputLayout.getPaddingBottom();
        inputLayout.setPaddingRelative(startPadding, topPadding, DensityUtils.dpToPx(getContext(), 24), bottomPadding);
        startPadding = outputView.getPaddingStart();
        topPadding = outputView.getPaddingTop();
        bottomPadding = outputView.getPaddingBottom();
        outputView.setPaddingRelative(startPadding, topPadding, DensityUtils.dpToPx(getContext(), 0), bottomPadding);
        startPadding = generatingLayout.getPaddingStart();
        topPadding = generatingLayout.getPaddingTop();
        bottomPadding = generatingLayout.getPaddingBottom();
        generatingLayout.setPaddingRelative(startPadding, topPadding, DensityUtils.dpToPx(getContext(), 0), bottomPadding);
    }

    /**
     * Also resets the panel height. It puts the bordered background on the scroll view and none on
     * the container, the reverse of loadResultData at the cap. The 1dp stroke in the theme's
     * border colour is applied only when the drawable is a GradientDrawable.
     */
    private void updateOutputBackground() {
        resetPanelHeight();
        outputScrollView.setBackground(getResources().getDrawable(R.drawable.ai_panel_out_bg, null));
        outputContainer.setBackground(null);
        Drawable background = ResourcesCompat.getDrawable(getResources(), R.drawable.ai_panel_out_bg, null);
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setStroke(DensityUtils.dpToPx(getContext(), 1), getContext().getColor(panelTheme.outputTextViewBorderColorId));
        }
        outputScrollView.setBackground(background);
    }

    /**
     * Hands maxHeightInCmd to the behavior's P(), then returns the scroll view to wrap_content.
     */
    private void resetOutputHeight() {
        getBehavior().P(panelTheme.maxHeightInCmd);
        if (outputScrollView != null) {
            ViewGroup.LayoutParams layoutParams = outputScrollView.getLayoutParams();
            // The output area shrinks back to fit its text.
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            outputScrollView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Only CmdPanel instances have the arrow. It is set to 0 degrees while the list is visible and
     * 180 when hidden, the same two ends animateCommandArrow switches between.
     */
    private void updateCommandTagRotation() {
        if (this instanceof CmdPanel) {
            if (nestedScrollLayout.getVisibility() == VISIBLE) {
                inputBox.getAiCommandTagView().tagArrow.setRotation(0.0F);
            } else {
                inputBox.getAiCommandTagView().tagArrow.setRotation(180.0F);
            }
        }
    }

    /**
     * Horizontal (state 128 on type 8) uses 6dp list sides and 10dp on every side of the input.
     * Otherwise the list sides are 20dp and the input is 24dp at the sides and 10dp at top and
     * bottom.
     */
    private void updateContentPadding(boolean horizontal) {
        int minPadding = DensityUtils.dpToPx((Context) activity.get(), 6);
        int smallPadding = DensityUtils.dpToPx((Context) activity.get(), 10);
        int listPadding = DensityUtils.dpToPx((Context) activity.get(), 20);
        int largePadding = DensityUtils.dpToPx((Context) activity.get(), 24);
        if (horizontal) {
            recyclerView.setPadding(minPadding, 0, minPadding, 0);
            inputLayout.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
        } else {
            recyclerView.setPadding(listPadding, 0, listPadding, 0);
            inputLayout.setPadding(largePadding, smallPadding, largePadding, smallPadding);
        }
    }

    /**
     * On pads, state 1
     * puts the input at the top with the command frame below command_content_ll, and other states
     * pin the input to the bottom. Phones always pin it to the bottom with the command frame
     * above, and use elevation 6 only in state 1.
     */
    private void updateInputBoxPosition(int state) {
        Logger.info("BasePanel", "updateInputBoxPosition state = " + state);
        // Elevation is reset first, so only phone state 1 leaves the input row raised.
        inputLayout.setElevation(0.0F);
        RelativeLayout.LayoutParams normalParams = (RelativeLayout.LayoutParams) inputLayout.getLayoutParams();
        RelativeLayout.LayoutParams cmdParams = (RelativeLayout.LayoutParams) commandFrameLayout.getLayoutParams();
        if (DeviceUtil2.isPad()) {
            if (state == 1) {
                // The same params object keeps its rules between calls, so the opposite alignment
                // is removed before adding the new one.
                normalParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                normalParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                cmdParams.addRule(RelativeLayout.BELOW, R.id.command_content_ll);
            } else {
                normalParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                normalParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
        } else {
            if (state == 1) {
                inputLayout.setElevation(6.0F);
            }
            normalParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            cmdParams.addRule(RelativeLayout.ABOVE, R.id.command_content_ll);
        }
        commandFrameLayout.setLayoutParams(cmdParams);
        inputLayout.setLayoutParams(normalParams);
    }

    /**
     * Pads only: 24dp at the sides, 10dp at the top, and 20dp at the bottom with inline output or
     * 10dp without.
     */
    private void updateInputBoxPadding() {
        if (DeviceUtil2.isPad()) {
            int sidePadding = DensityUtils.dpToPx((Context) activity.get(), 24);
            int topPadding = DensityUtils.dpToPx((Context) activity.get(), 10);
            int bottomPadding = DensityUtils.dpToPx((Context) activity.get(), AiConfig.Holder.INSTANCE.inlineOutput ? 20 : 10);
            inputLayout.setPadding(sidePadding, topPadding, sidePadding, bottomPadding);
        }
    }

    /**
     * Puts the output above the generating row in state 2 and above the input row in state 4.
     * Other states, such as 7, keep the rules already on the params.
     */
    private void updateOutputPosition(int state) {
        RelativeLayout.LayoutParams outputParams = (RelativeLayout.LayoutParams) outputView.getLayoutParams();
        if (state == 2) {
            outputParams.addRule(RelativeLayout.ABOVE, R.id.ai_generating_rl);
        } else if (state == 4) {
            outputParams.addRule(RelativeLayout.ABOVE, R.id.command_content_ll);
        }
        outputView.setLayoutParams(outputParams);
    }

    /**
     * Recomputes pad limits from the window state. Large-screen states cap generation at 300 +
     * 30dp, others at 476 + 30dp. With inline output and laid-out text, other states size the
     * panel to 228dp plus text height, within firstShowWantHeight and the cap. Example at density
     * 2: 456 + 400px text = 856px, under the 1012px cap.
     */
    private void updatePadUI() {
        int status = screenState.state;
        Logger.info("BasePanel", "---updatePadUI--- status = " + status);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if (isLargeScreenStatus(status)) {
            panelTheme.maxHeightInGenerating = DensityUtils.dpToPx(getContext(), 300) + DensityUtils.dpToPx((Context) activity.get(), 30);
        } else {
            if (isSmallWindowStatus(status)) {
                // Small-window states (64, 128) leave 30dp on each side. For example, a
                // 1200px-wide window at density 2 gives 1200 - 120 = 1080px.
                int maxWidth = screenState.width - DensityUtils.dpToPx((Context) activity.get(), 30) * 2;
                getBehavior().setMaxWidth(maxWidth);
            }
            panelTheme.maxHeightInGenerating = DensityUtils.dpToPx((Context) activity.get(), 476) + DensityUtils.dpToPx((Context) activity.get(), 30);
            Layout layout = outputView.getResultView().getLayout();
            if (layout != null && AiConfig.Holder.INSTANCE.inlineOutput) {
                int totalHeight = DensityUtils.dpToPx((Context) activity.get(), 228) + layout.getHeight() + 2 * extraPadding;
                if (totalHeight < panelTheme.firstShowWantHeight) {
                    layoutParams.height = panelTheme.firstShowWantHeight;
                } else {
                    layoutParams.height = Math.min(totalHeight, panelTheme.maxHeightInGenerating);
                }
                getBehavior().P(layoutParams.height);
            }
        }

        // States other than 64 and 128 use the theme's panel width as the maximum.
        if (!isSmallWindowStatus(status)) {
            getBehavior().setMaxWidth(panelTheme.maxWidthInPanel);
        }
        // In free-form mode, fadeTransition chooses the theme width with O(true) or the full
        // window width with O(false). Outside free-form mode, O(true) is always passed.
        if (FreeFormUtil.isInFreeFormMode((Context) activity.get())) {
            int width;
            if (AiConfig.Holder.INSTANCE.fadeTransition) {
                width = panelTheme.maxWidthInPanel;
                getBehavior().setMaxWidth(width);
                getBehavior().O(true);
            } else {
                width = screenState.width;
                getBehavior().setMaxWidth(width);
                getBehavior().O(false);
            }
            Logger.info("BasePanel", "in Picture mode width = " + width);
        } else {
            getBehavior().O(true);
        }
        // Centers the panel horizontally at the bottom for a FrameLayout or RelativeLayout parent;
        // other params types are left uncentered.
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        // Finally clamps a panel that is already taller than the generation cap, when output is
        // inline.
        if (getHeight() > panelTheme.maxHeightInGenerating && AiConfig.Holder.INSTANCE.inlineOutput) {
            layoutParams.height = panelTheme.maxHeightInGenerating;
        }
        setLayoutParams(layoutParams);
    }

    /**
     * Acts only when neither orientation nor fold state changed and the output is at least the
     * generation cap minus 206dp tall; otherwise it only logs. It recomputes maxHeightInGenerating
     * and derives maxHeightInOutputView from it. In states 4 and 6, the panel and output are
     * resized at once.
     */
    private void updatePhoneUI(Configuration newConfig) {
        // Because of short-circuit evaluation, when orientation changed the fold check does not
        // run and its cached state is not refreshed.
        if (!isOrientationChanged(newConfig) && !isScreenSizeChanged(getContext())
                && outputScrollView.getLayoutParams().height >= panelTheme.maxHeightInGenerating - DensityUtils.dpToPx(getContext(), 206)) {
            if (FreeFormUtil.isInFreeFormMode((Context) activity.get())) {
                Logger.info("BasePanel", "<updatePhoneUI> isVivoFreeForm state = " + getPanelState());
                Activity activity = (Activity) this.activity.get();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Rect currentWindowMetrics = activity.getWindowManager().getCurrentWindowMetrics().getBounds();
                    // Uses 60% of the window height, so a 2000px window gives 1200px. Below API 30
                    // the previous value is kept.
                    panelTheme.maxHeightInGenerating = (int) (currentWindowMetrics.height() * 0.6F);
                }
                // Example: a 1200px cap, compact mode, density 3 gives 1200 - 342 = 858px for the
                // output.
                panelTheme.maxHeightInOutputView = panelTheme.maxHeightInGenerating - DensityUtils.dpToPx(getContext(), getOutputPanelExtraHeight());
                if (getPanelState() == 4 || getPanelState() == 6) {
                    setPanelHeight(panelTheme.maxHeightInGenerating - DensityUtils.dpToPx(getContext(), 0), 0L, 0L);
                    outputScrollView.getLayoutParams().height = panelTheme.maxHeightInOutputView;
                }
            } else {
                Context context = (Context) this.activity.get();
                try {
                    // A configuration string containing "multi-window" together with the
                    // in_multi_window setting equal to 1 stops resizing. Any lookup failure, such
                    // as a missing setting, is logged and resizing continues.
                    if (context.getResources().getConfiguration().toString().contains("multi-window")
                            && Settings.System.getInt(context.getContentResolver(), "in_multi_window") == 1) {
                        return;
                    }
                } catch (Exception e) {
                    Logger.error("ScreenUtils", "isInSplitView exception", e);
                }
                Logger.info("BasePanel", "<updatePhoneUI> isFullMode state = " + getPanelState());
                if (screenState.screenType == 8) {
                    panelTheme.maxHeightInGenerating = DensityUtils.dpToPx(getContext(), 460);
                } else {
                    panelTheme.maxHeightInGenerating = DensityUtils.dpToPx(getContext(), 514);
                }
                // Example: type 8 at density 3 gives 1380px for 460dp, minus 618px for 206dp, so
                // 762px for the output.
                panelTheme.maxHeightInOutputView = panelTheme.maxHeightInGenerating - DensityUtils.dpToPx(getContext(), getOutputPanelExtraHeight());
                if (getPanelState() == 4 || getPanelState() == 6) {
                    setPanelHeight(panelTheme.maxHeightInGenerating - DensityUtils.dpToPx(getContext(), 0), 0L, 0L);
                    outputScrollView.getLayoutParams().height = panelTheme.maxHeightInOutputView;
                }
            }
            return;
        }
        Logger.info("BasePanel", "<updatePhoneUI> return");
    }

    /**
     * 114dp in compact mode (neither extended layout nor input row shown); otherwise 206dp.
     */
    private int getOutputPanelExtraHeight() {
        return isCompactMode() ? 114 : 206;
    }

    /**
     * Static bridge so the Glide target can call the private animateNestedScroll.
     */
    public static void animateNestedScrollStatic(BasePanel basePanel, Boolean add) {
        basePanel.animateNestedScroll(add);
    }

    public static PathInterpolator getEaseInterpolator() {
        return easeInterpolator;
    }

    public static AnimationHelper getAnimationHelper(BasePanel basePanel) {
        basePanel.getClass();
        return null;
    }

    /**
     * Static access to the private host field.
     */
    public static PanelHost getStateChangeListener(BasePanel basePanel) {
        return basePanel.stateChangeListener;
    }

    /**
     * Rotates the tag arrow over 350ms to 180 degrees when it is at 0, and to 0 from any other
     * angle, including mid-turn values. A shared frame counter lets refreshInputSpan re-set the
     * command span on every third frame of the turn.
     */
    private void animateCommandArrow() {
        AICommandTagView tagView = inputBox.getAiCommandTagView();
        if (tagView == null) {
            return;
        }
        // A one-element array, so the update lambda can increment it.
        int[] counter = {1};
        ImageView commandImage = tagView.tagArrow;
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(commandImage, "rotation",
                commandImage.getRotation(),
                tagView.tagArrow.getRotation() == 0.0F ? 180.0F : 0.0F);
        rotationAnimator.setDuration(350L);
        rotationAnimator.setInterpolator(new PathInterpolator(0.2F, 0.15F, 0.0F, 1.0F));
        rotationAnimator.addUpdateListener(animation -> refreshInputSpan(counter, animation));
        rotationAnimator.start();
    }

    private boolean isCompactMode() {
        AiConfig config = AiConfig.Holder.INSTANCE;
        return !config.extendedLayout && !config.showInputLayout;
    }

    /**
     * Stores the orientation on every call, so two calls with the same configuration report a
     * change only the first time.
     */
    private boolean isOrientationChanged(Configuration newConfig) {
        boolean changed = (lastOrientation != newConfig.orientation);
        lastOrientation = newConfig.orientation;
        return changed;
    }

    /**
     * States 4 and 8 count as large screen for the generation cap in updatePadUI and
     * loadResultData.
     */
    private boolean isLargeScreenStatus(int status) {
        return status == 8 || status == 4;
    }

    /**
     * States 64 and 128 count as small windows; updatePadUI narrows the panel for them.
     */
    public boolean isSmallWindowStatus(int status) {
        return status == 128 || status == 64;
    }

    /**
     * Only foldables are checked. A screenLayout value under mask 48 equal to 32, or a null
     * context, counts as false; anything else counts as true. The result is true on the first
     * foldable call and whenever that value flips.
     */
    private boolean isScreenSizeChanged(Context context) {
        boolean changed = false;
        if (DeviceUtil2.isFoldable()) {
            boolean currentState;
            if (context == null || context.getResources() != null
                    && (context.getResources().getConfiguration().screenLayout & 48) == 32) {
                currentState = false;
            } else {
                currentState = true;
            }
            Boolean previousState = cachedScreenState;
            if (previousState == null || currentState != previousState.booleanValue()) {
                changed = true;
            }
            cachedScreenState = currentState;
        }
        return changed;
    }

    /**
     * On frames 3, 6, 9 and so on, the first command span is removed and set again from 0 to its
     * old end, keeping the tag but raising span-change updates on the text.
     */
    private void refreshInputSpan(int[] counter, ValueAnimator animator) {
        if (counter[0] % 3 == 0) {
            Editable editable = inputBox.getEditableText();
            AICreationInputBox.AICommandSpan[] spans = editable.getSpans(0, editable.length(), AICreationInputBox.AICommandSpan.class);
            if (spans.length > 0) {
                int end = editable.getSpanEnd(spans[0]);
                editable.removeSpan(spans[0]);
                editable.setSpan(spans[0], 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        counter[0]++;
    }

    /**
     * Expanding adds the animated value to the start height. Collapsing starts from the start
     * height minus the remembered list height and adds the value as it counts down. Example
     * collapse: start 900px, list 370px, values 370 to 0 give 900 down to 530px. Both directions
     * are capped at maxHeightInCmd.
     */
    private void updateHeightAnimation(Boolean add, ViewGroup.LayoutParams layoutParams, int startHeight, ValueAnimator animation) {
        float animatedValue = (Float) animation.getAnimatedValue();
        if (add) {
            layoutParams.height = (int) animatedValue + startHeight;
        } else {
            layoutParams.height = startHeight - nestedScrollHeight + (int) animatedValue;
        }
        int height = layoutParams.height;
        int maxHeightInCmd = panelTheme.maxHeightInCmd;
        if (height > maxHeightInCmd) {
            layoutParams.height = maxHeightInCmd;
        }
        setLayoutParams(layoutParams);
        heightChanged = true;
    }

    /**
     * Each frame's value goes both to the layout params and to the behavior's P(), so the two are
     * updated together.
     */
    private void updatePanelHeight(ViewGroup.LayoutParams layoutParams, ValueAnimator animation) {
        int animatedHeight = (Integer) animation.getAnimatedValue();
        layoutParams.height = animatedHeight;
        setLayoutParams(layoutParams);
        getBehavior().P(animatedHeight);
    }

}
