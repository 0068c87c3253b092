/*
 * Shows the progress and result of a streamed search as an animated card. setState moves the card
 * between integer states checked by SearchCardStateChecker, and showSearchCard plays the card's
 * show and hide animation. appendSearchResult takes the cumulative text, queues only the new part
 * and starts a loop of main-thread Handler messages (what 1, every 20 ms). Each pass of
 * generateText reparses searchBuffer, reveals one more character, grows the result view's height
 * and, when the text is collapsed, clips it to showLineNum lines with "..." and an expand button.
 * searchBuffer, searchResult, fullSearchResult, clippedResult, perTextGenerateIndex,
 * currentTextHeight, isClipped and isExpand are shared by that loop, the expand button, onLayout
 * and the completion callbacks. Until showSearchCard(true) has run, setState only records the new
 * state; onMeasure and onLayout re-clip the text when the width changes while the generating panel
 * shows.
 */
package com.torviria.widget.searchcard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.utils.G2CornerUtil;
import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VDisplayUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VNightModeUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VSvgColorUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.motiontext.VLuminTextView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import cardapi.ISearchCardView;
import cardeffect.CardStateTracker;
import spring.AnimationHandle;
import spring.SpringEngine;
import spring.SpringParams;
import springbuilder.AnimationBuilder;
import texteffect.TextEffect;
import textgenerator.TextGenerator;
import textlistener.GenerateCallback;
import textspeed.GenerationPacing;

/**
 * A card that shows the states of a search (searching, error, generated result)
 * with animated transitions between them.
 */
public class VSearchCard extends FrameLayout implements VThemeIconUtils.ISystemColorRom14, ISearchCardView {

    /**
     * Vertical gaps in pixels, converted from dp once when the class loads; computeOperationMargin
     * picks SMALL_SPACING above the operation row in state 3 and LARGE_SPACING in every other
     * state.
     */
    private static final int SMALL_SPACING = VResUtils.dp2Px(8);
    private static final int LARGE_SPACING = VResUtils.dp2Px(12);

    /**
     * Horizontal slack kept between clipped text and the expand button; findClipIndex uses
     * LARGE_PADDING instead of SMALL_PADDING when checkDetailsMode is on.
     */
    private static final int SMALL_PADDING = VResUtils.dp2Px(8);
    private static final int LARGE_PADDING = VResUtils.dp2Px(12);
    /**
     * Cubic Bézier curve shared by the 350 ms expand/collapse animation and the text-height
     * animation in animateToCurrentHeight.
     */
    private static final PathInterpolator EXPAND_INTERPOLATOR =
            new PathInterpolator(0.25f, 0.15f, 0f, 1f);

    /**
     * Tappable label that buildRetrySpan appends after a middle dot; it is loaded in
     * loadResources, which must run before any retry span is built.
     */
    private String retryText;
    private float cornerRadius;
    private View referenceLayout;
    private TextView referenceMoreView;
    /**
     * Last width taken from the measure spec in onMeasure. Every StaticLayout and every clip
     * computation uses this width minus the generating layout's horizontal padding. Before the
     * first measure it is 0, and Math.max in createStaticLayout turns the resulting negative width
     * into 0.
     */
    private int width;
    private TextView referenceTitleView;
    private ValueAnimator expandAnimator;
    /**
     * Set by onMeasure when the width changes while the generating panel is showing; onLayout
     * consumes it once and then clears it.
     */
    private boolean needsLayoutRefresh;
    private Drawable expandIconDrawable;
    private View dividerView;
    private AnimatorSet cardFadeAnimator;
    /**
     * Layout of the prefix revealed so far, rebuilt on every pass of generateText and used to
     * detect new lines and height changes.
     */
    private StaticLayout lastGeneratedLayout;
    private AnimatorSet cardStateAnimator;
    /**
     * Spring that scales the root view between 0.9 and 1 in showSearchCard; a running spring is
     * cancelled before a new one is created.
     */
    private AnimationHandle cardShowWrapper;
    private Drawable copyIconDrawable;
    private Drawable referenceArrowDrawable;
    private AnimatorSet generatingAnimator;
    /**
     * Spring returned by createPanelAnimator that animates the root height while the generating
     * panel opens or closes; it is null when no height change is needed.
     */
    private AnimationHandle generatingPanelWrapper;
    private AnimationHandle generatingTranslationWrapper;
    private VLuminTextView searchResultView;
    /**
     * Wraps the result view; setBlockDistance and setBlockHeight only forward to it.
     */
    private BlockLayoutListener blockHandler;
    private View searchCardRootView;
    private VSearchingLayout searchingLayout;
    private TextView searchingText;
    private ValueAnimator textHeightAnimator;
    private TextView matchingText;
    /**
     * Spring that grows the result view's height while text is revealed; adjustExpandHeight
     * retargets it instead of starting a new one while it runs.
     */
    private AnimationHandle expandHeightWrapper;
    private View errorLayout;
    private ImageView disclaimerIcon;
    /**
     * Character offset into the result text at which the clipped text ends before "..." is added;
     * findClipIndex or computeTextHeight sets it, and dispatchSearchComplete reuses it to measure
     * the clipped height.
     */
    private int clipIndex;
    private TextView disclaimerTitle;
    private View disclaimerLayout;
    private CardStateTracker tracker;
    private ClickableSpanTextView errorRetryView;
    private ClickableSpanTextView completedRetryView;
    private View generatingLayout;
    private String searchResultPrompt;
    private View operationLayout;
    private FrameLayout referenceContainer;
    private TextView expandBtnLabel;
    private View expandBtnLayout;
    private ImageView expandBtnArrow;
    /**
     * Width of "..." in the result view's paint. It stays 0 until updateEllipsisWidth runs on
     * entering state 4, so clip computations made earlier reserve no room for the ellipsis.
     */
    private float ellipsisWidth;
    private ImageView copyIcon;
    private SearchCardListener listener;
    private String errorText;
    /**
     * Starts at -1. The first showSearchCard(true) turns -1 into 1, and the hide animation sets it
     * back to -1.
     */
    private int state = -1;
    /**
     * State before the last accepted setState call; changeCardByState,
     * startSearchGeneratingAnimation and updateEllipsisWidth branch on it.
     */
    private int previousState = 1;
    private boolean isShowExpandBtn = false;
    /**
     * Index of the next character of searchResult to reveal; each pass of generateText that has
     * text left increments it by one, and resetCard sets it back to 0.
     */
    private int perTextGenerateIndex = 0;
    /**
     * Start and end heights of the expand/collapse animation; handleExpandClick, decideIfShowBtn
     * and dispatchSearchComplete fill them, and startExpandCollapseAnimation swaps them according
     * to isExpand.
     */
    private int fullSearchResultHeight = 0;
    private int clippedResultHeight = 0;
    private boolean isExpand = false;
    /**
     * Text increments from appendSearchResult waiting to join searchBuffer, kept in arrival order;
     * each pass of the generation loop moves at most one increment, so long streams are drained
     * gradually rather than all at once.
     */
    private Queue pendingQueue = new LinkedBlockingQueue<>();
    /**
     * Lets the first width assignment in onMeasure pass without requesting a layout refresh.
     */
    private boolean firstMeasure = true;
    private boolean isTextEffecting = false;
    private boolean isGenerating = false;
    /**
     * Line count of the revealed text as last recorded; generateText compares it with the new
     * layout to detect when a line is added.
     */
    private int currentLineNum = 0;
    /**
     * Latest full input with whitespace-only lines removed, replaced on each append; this is what
     * the copy icon puts on the clipboard.
     */
    private StringBuilder copyText = new StringBuilder();
    private boolean isGeneratingPanelShowing = false;
    /**
     * Whether the expand button fits on the same line as the last text line; when false, the
     * button height is added below the text.
     */
    private boolean isEnoughShowExpandBtn = true;
    /**
     * Target height of the result view. The height spring, animateToCurrentHeight and onLayout all
     * aim at it, and createHeightAnimator and adjustExpandHeight add deltas to it.
     */
    private int currentTextHeight = 0;
    private boolean isCardShowing = false;
    /**
     * Length of the last filtered input seen by appendSearchResult; only characters beyond it are
     * queued. For example, "abc" followed by "abcde" queues "abc" and then "de".
     */
    private int appendedLength = 0;
    private View fadeOutView = null;
    private View fadeInView = null;
    private boolean retryGenerating = false;
    private boolean followSystemRadius = true;
    /**
     * Margin last chosen above the operation row; computeOperationMargin and animateCompletedRetry
     * write it, and startOperationLayoutAnimation uses it as the base of its slide-in offset.
     */
    private int referenceTopMargin = 0;
    /**
     * Set by setBackground and setBackgroundColor so that onConfigurationChanged does not
     * overwrite a caller's background.
     */
    private boolean hasCustomBackground = false;
    /**
     * Set by setReferenceInfosWithParams. It decides whether the operation row slides in with an
     * animation and whether the reference height is added to the panel target height, and it is
     * cleared when the panel or card hides.
     */
    private boolean hasReferences = false;
    /**
     * When true, the retry link is appended to the prompts; when false, the plain prompt is shown
     * as a separate retry row after generation ends. resetCard restores true.
     */
    private boolean showMoreOption = true;
    private boolean textSelectable = false;
    private int unusedFlag = 0;
    /**
     * Number of lines shown while collapsed: 3 on a pad device and 5 otherwise, and setShowLineNum
     * can change it.
     */
    private int showLineNum = VDeviceUtils.isPad() ? 3 : 5;
    /**
     * When true, the expand button only reports event 6 and shows the check-all label, and
     * findClipIndex reserves LARGE_PADDING.
     */
    private boolean checkDetailsMode = false;
    private boolean isClipped = false;
    private boolean useCustomCopy = false;
    /**
     * When false, onConfigurationChanged leaves all colors alone and only updates the tracker
     * theme.
     */
    private boolean followSystemNightMode = true;
    /**
     * Set when the expand button is clicked in state 2. While it is set, generateText only
     * reschedules itself; the expand/collapse animation clears it when it ends or is cancelled.
     */
    private boolean pauseGeneration = false;

    /**
     * Called by the result view when its text effect finishes. It acts only when no generation
     * pass is running: it reveals the operation row and positions the expand button, and shows the
     * copy icon in states 2 and 3.
     */
    private GenerateCallback generateCallback = new GenerateCallback() {
        @Override
        public void onGeneratedTextFinished() {
            // Cleared first so decideIfShowBtn and later checks see the effect as finished.
            isTextEffecting = false;
            VLogUtils.d("VSearchCard", "onGeneratedTextFinished-state=" + state + ",mQueue=" + pendingQueue.size() + ",isGenerating=" + isGenerating());
            if (!isGenerating()) {
                if (state == 2) {
                    copyIcon.setAlpha(1.0f);
                    copyIcon.setEnabled(true);
                    startOperationLayoutAnimation();
                    decideIfShowBtn();
                    showCopyIconAnimation();
                } else if (state == 3) {
                    startOperationLayoutAnimation();
                    // With showMoreOption off the retry prompt is not folded into the text as a
                    // link, so it appears here as its own row once the text is complete.
                    if (!showMoreOption) {
                        animateCompletedRetry(true);
                    }
                    decideIfShowBtn();
                    showCopyIconAnimation();
                } else if (state == 8) {
                    startOperationLayoutAnimation();
                    decideIfShowBtn();
                }
            }
        }
    };

    /**
     * Target root height computed by createPanelAnimator; the spring's update lambda reads this
     * field on every frame.
     */
    private int panelDestHeight = 0;
    private Context context;
    /**
     * Paces how the result view reveals text; generateText sets its interval and start index on
     * each pass.
     */
    private TextGenerator textGenerator;
    /**
     * Turns raw text into the styled Editable that is displayed; it is applied to the whole buffer
     * on every pass, not just to the increment.
     */
    private SearchResultParser resultParser;
    private final Handler handler;
    private View inflatedView;
    /**
     * Parsed form of searchBuffer. It is replaced on each generation pass and on expand in state
     * 4, and overwritten with the clipped text when clipping first applies.
     */
    private Editable searchResult;
    /**
     * Raw text moved out of pendingQueue so far; resetCard empties it.
     */
    private final StringBuilder searchBuffer;
    /**
     * Visible prefix of the result followed by "...", rebuilt in place whenever the clip point is
     * recomputed.
     */
    private final Editable clippedResult;
    /**
     * Parsed form of all text received so far; appendSearchResult rebuilds it on each call, and
     * getFullSearchResult hands out this same instance.
     */
    private Editable fullSearchResult;

    public VSearchCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSearchCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The generator is created before any views, so handleExpandClick and generateText can
        // configure it later.
        textGenerator = new TextGenerator(2);
        resultParser = SearchResultParser.getInstance(this.context);
        // Handler bound to the main looper, so generation passes and the delayed tracker stop run
        // on the UI thread no matter which thread posts them.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
                // 1: generate the next piece of text, 2: stop the card effect
                if (what != 1) {
                    if (what == 2) {
                        // Message 2 is sent one second after the searching effect starts fading in
                        // updateSearchingAnimation, so the fade plays before the tracker stops.
                        tracker.stop();
                    }
                } else {
                    generateText();
                }
            }
        };
        // Inflates the card into this FrameLayout; all later findViewById calls search the
        // inflated tree.
        inflatedView = LayoutInflater.from(this.context).inflate(R.layout.torviria_vsearch_card_view, this);
        searchResult = new SpannableStringBuilder();
        searchBuffer = new StringBuilder();
        clippedResult = new SpannableStringBuilder();
        fullSearchResult = new SpannableStringBuilder();
        // Order matters: loadResources must precede initViews because initViews builds retry spans
        // from errorText and retryText, and bindClickListeners needs the views that initViews
        // finds.
        loadResources();
        initViews();
        bindClickListeners();
    }

    /**
     * Builds, but does not start, a spring from the current target height to that height plus the
     * given delta, and advances currentTextHeight first so later deltas stack. For example, at 100
     * px with a delta of 40 it springs from 100 to 140 and leaves currentTextHeight at 140.
     */
    private AnimationHandle createHeightAnimator(int flag) {
        int startHeight = currentTextHeight;
        currentTextHeight = flag + startHeight;
        SpringParams params = new SpringParams();
        params.setValue(startHeight);
        return AnimationBuilder.of(params)
                .setSpring(null, currentTextHeight, 0.6f, 0.2f)
                .setMinimumVisibleChange(0.01f)
                .setStartVelocity(0f)
                .addUpdateListener(null,
                        (engine, value, velocity) -> VViewUtils.setHeight(searchResultView, (int) value))
                .addEndListener(null, (engine, canceled, value, velocity) -> {
                });
    }

    /**
     * Draws the drawable into a bitmap rotated 180 degrees about its centre and wraps it as a
     * BitmapDrawable, mirroring the arrow for right-to-left layouts; Bitmap.createBitmap throws
     * when an intrinsic size is not positive.
     */
    private Drawable rotateDrawable180(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.rotate(180.0f, drawable.getIntrinsicWidth() / 2.0f, drawable.getIntrinsicHeight() / 2.0f);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Returns baseText unchanged when showMoreOption is off. Otherwise it returns "baseText ·
     * retryText" with a clickable, non-underlined span over retryText that sets state 1 and
     * reports eventCode, which is 0 for the error panel and 1 for the completed-result row.
     */
    private CharSequence buildRetrySpan(String baseText, int eventCode) {
        if (!showMoreOption) return baseText;

        SpannableStringBuilder builder = new SpannableStringBuilder(baseText);
        builder.append(" \u00b7 ");
        builder.append(retryText);

        int offset = builder.toString().indexOf(retryText);

        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Returns early when SearchCardUtils reports a fast click for a 1000 ms window.
                if (SearchCardUtils.isFastClick(1000L)) return;

                // The state changes before the listener hears the event, so the listener already
                // sees state 1 when it starts a new search.
                setState(1);

                if (VSearchCard.this.listener != null) {
                    VSearchCard.this.listener.onEventCallback(eventCode);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, offset, offset + retryText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    /**
     * Measures text the way the result view would lay it out, using its paint, spacing and font
     * padding at the content width, so line counts and heights can be computed off screen. The
     * builder takes spacing as (add, multiplier) while the older constructor takes (multiplier,
     * add).
     */
    private StaticLayout createStaticLayout(CharSequence charSequence, TextView textView) {
        TextPaint textPaint = textView.getPaint();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return StaticLayout.Builder.obtain(charSequence, 0, charSequence.length(), textPaint, Math.max(0, width - getSearchGeneratingLayoutPaddingStartEnd()))
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier())
                    .setIncludePad(textView.getIncludeFontPadding())
                    .setUseLineSpacingFromFallbacks(true)
                    .build();
        } else {
            return new StaticLayout(charSequence, textPaint, Math.max(0, width - getSearchGeneratingLayoutPaddingStartEnd()), Layout.Alignment.ALIGN_NORMAL, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), textView.getIncludeFontPadding());
        }
    }

    /**
     * In details mode it only reports event 6. Otherwise it flips isExpand, reports 3 for expand
     * or 4 for collapse, and then either regenerates the text (expanding in state 4) or swaps
     * between full and clipped text and animates the height.
     */
    private void handleExpandClick() {
        if (checkDetailsMode) {
            if (listener != null) {
                listener.onEventCallback(6);
            }
        } else {
            isExpand = !isExpand;
            boolean expanded = isExpand;
            if (state == 2) {
                // In state 2 generation waits until the expand/collapse animation ends, so the
                // height change is not overtaken by new lines.
                pauseGeneration = true;
            }
            if (listener != null) {
                listener.onEventCallback(expanded ? 3 : 4);
            }
            if (isTextEffecting) {
                // A text effect that is running is restarted and its result stored, so the flag
                // follows the new text.
                isTextEffecting = startTextEffect();
            }
            if (expandHeightWrapper != null && expandHeightWrapper.isRunning()) {
                // Stops the height spring so it cannot fight the expand or collapse height.
                expandHeightWrapper.cancel();
            }
            VLogUtils.i("VSearchCard", "handleExpandClickEvent-mIsExpand=" + isExpand + ",mState=" + state);
            if (isExpand) {
                if (state == 4) {
                    // In state 4 the text is still arriving, so expanding reparses the whole
                    // buffer with whitespace-only lines removed, starts the generator at the last
                    // character, animates toward currentTextHeight and hides the button without
                    // running the expand animation.
                    searchResult = resultParser.parse(searchBuffer.toString().replaceAll("(?m)^\\s*$\\r?\\n", ""));
                    this.textGenerator.setStartIndex(searchResult.length() - 1);
                    searchResultView.generateText(searchResult, this.textGenerator, this.generateCallback);
                    animateToCurrentHeight();
                    expandBtnLayout.setVisibility(View.GONE);
                    return;
                }
                searchResult = fullSearchResult;
            } else if (expandAnimator != null && expandAnimator.isRunning()) {
                expandAnimator.cancel();
            }
            // Collapsing shows clippedResult and expanding shows fullSearchResult; the heights are
            // then measured in the posted task.
            searchResultView.setText(isExpand ? fullSearchResult : clippedResult);
            // Posted to the view's queue so it runs after this click handler returns.
            searchResultView.post(new Runnable() {
                public void run() {
                    StaticLayout fullLayout = createStaticLayout(fullSearchResult, searchResultView);
                    // The width of the last line of the full text decides whether the button fits
                    // beside that line.
                    float endX = fullLayout.getLineWidth(fullLayout.getLineCount() - 1);
                    expandBtnLabel.setText(VResUtils.getString(context,
                            isExpand ? R.string.torviria_vsearch_card_collapse_text_rom16_0 :
                                    R.string.torviria_vsearch_card_expand_text_rom16_0));
                    isEnoughShowExpandBtn = canFitExpandBtn(endX, true);
                    int availableSpace = getExpandBtnHeight();
                    clippedResultHeight = createStaticLayout(clippedResult, searchResultView).getHeight();
                    // If the button fits beside the last line, the full height is the text height;
                    // otherwise the button height is added. For example, 300 px of text with a 40
                    // px button that does not fit gives 340.
                    fullSearchResultHeight = isEnoughShowExpandBtn ? fullLayout.getHeight() :
                            (availableSpace + fullLayout.getHeight());
                    if (!isExpand) {
                        // When collapsing, the start height is capped at the height currently on
                        // screen so the animation begins where the view is.
                        fullSearchResultHeight = Math.min(fullSearchResultHeight, searchResultView.getMeasuredHeight());
                    }
                    VLogUtils.d("VSearchCard", "mFullSearchResultHeight=" + fullSearchResultHeight + ","
                            + "mClippedSearchResultHeight=" + clippedResultHeight + ",state=" + state
                            + ",mEnoughShowExpandBtn=" + isEnoughShowExpandBtn + ",staticLayout.getHeight() ="
                            + fullLayout.getHeight());
                    // No animation runs in state 4 or when both heights are equal.
                    if (state != 4 && fullSearchResultHeight != clippedResultHeight) {
                        startExpandCollapseAnimation();
                    }
                }
            });
        }
    }

    private void bindClickListeners() {
        expandBtnLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounced by VViewUtils.isFastClick.
                if (!VViewUtils.isFastClick()) {
                    handleExpandClick();
                }
            }
        });
        copyIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SearchCardUtils.isFastClick(-1L)) {
                    VLogUtils.i("VSearchCard", "click copy icon too fast!");
                    return;
                }
                if (listener != null) {
                    // Event 2 is reported on every accepted click, even when custom copy logic is
                    // on and nothing is copied here.
                    listener.onEventCallback(2);
                }
                if (useCustomCopy) {
                    VLogUtils.i("VSearchCard", "use custom copy logic");
                } else {
                    VLogUtils.i("VSearchCard", "[copy event] state=" + state + ",isGenerating = "
                            + isGenerating());
                    // Copying is refused in states 4 and 5 and while generation runs, and an error
                    // toast is shown instead; otherwise copyText, the raw input rather than the
                    // styled text, goes on the clipboard.
                    if (state == 4 || state == 5 || isGenerating()) {
                        Toast.makeText(context,
                                VResUtils.getString(context,
                                        R.string.torviria_vsearch_card_copy_error_prompt_text_rom16_0),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                                .setPrimaryClip(ClipData.newPlainText("vsearch_card_label", copyText));
                        Toast.makeText(context,
                                VResUtils.getString(context,
                                        R.string.torviria_vsearch_card_copy_finish_prompt_text_rom16_0),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Loads strings, drawables, the corner radius and the default reference margin; it reads
     * followSystemRadius, so a later setFollowSystemRadius recomputes cornerRadius itself.
     */
    private void loadResources() {
        cornerRadius = VThemeIconUtils.getFilletByStyle(this.context, 100, followSystemRadius);
        errorText = VResUtils.getString(this.context, R.string.torviria_vsearch_card_error_prompt_text_rom16_0);
        retryText = VResUtils.getString(this.context, R.string.torviria_vsearch_card_error_retry_text_rom16_0);
        expandIconDrawable = VResUtils.getDrawable(this.context, R.drawable.torviria_vsearch_card_expand_icon_rom16_0);
        copyIconDrawable = VResUtils.getDrawable(this.context, R.drawable.torviria_vsearch_card_copy_icon_rom16_0);
        referenceArrowDrawable = VResUtils.getDrawable(this.context, R.drawable.torviria_vsearch_card_reference_more_arrow_rom16_0);
        referenceTopMargin = VResUtils.getDimensionPixelSize(this.context,
                R.dimen.torviria_vsearch_card_default_spacing_rom16_0);
    }

    private void initViews() {
        searchCardRootView = inflatedView.findViewById(R.id.search_card_root_view);
        // Requests 60 fps for the root view through the reflective helper; if the platform lacks
        // that method, nothing changes.
        setViewFrameRate(searchCardRootView, 60,
                "AdaptiveUiPlugin|PowerConsumption|limit txmeeting frame rate");
        errorLayout = inflatedView.findViewById(R.id.search_error_layout);
        searchingLayout = (VSearchingLayout) inflatedView.findViewById(R.id.searching_layout);
        searchingText = (TextView) searchingLayout.findViewById(R.id.searching_view);
        matchingText = (TextView) searchingLayout.findViewById(R.id.matching_view);
        // The tracker is attached to the root view and drives the card's searching effect;
        // updateSearchingAnimation, configureTracker and resetCard operate on it.
        tracker = CardStateTracker.attach(searchCardRootView);
        tracker.setMode(0, 1);
        generatingLayout = inflatedView.findViewById(R.id.search_generating_layout);
        referenceLayout = inflatedView.findViewById(R.id.reference_layout);
        disclaimerIcon = (ImageView) inflatedView.findViewById(R.id.disclaimer_icon);
        disclaimerTitle = (TextView) inflatedView.findViewById(R.id.disclaimer_title);
        disclaimerLayout = inflatedView.findViewById(R.id.disclaimer_layout);
        disableAccessibilityActions(disclaimerLayout);
        errorRetryView = (ClickableSpanTextView) inflatedView.findViewById(R.id.search_error_retry_view);
        // Both retry views start with the default error prompt; the error panel reports event 0
        // and the completed row reports 1.
        errorRetryView.setText(buildRetrySpan(errorText, 0));
        searchResultView = (VLuminTextView) inflatedView.findViewById(R.id.search_result);
        SearchCardUtils.initTextView(searchResultView);
        blockHandler = new BlockLayoutListener(searchResultView);
        VNightModeUtils.setNightMode(searchResultView, 0);
        expandBtnLabel = (TextView) inflatedView.findViewById(R.id.expand_btn);
        VTextWeightUtils.setTextWeight60(expandBtnLabel);
        expandBtnLayout = inflatedView.findViewById(R.id.expand_btn_layout);
        VViewUtils.setClickAnimByTouchListener(expandBtnLayout);
        expandBtnArrow = (ImageView) inflatedView.findViewById(R.id.expand_btn_arrow);
        operationLayout = inflatedView.findViewById(R.id.operation_layout);
        referenceContainer = (FrameLayout) searchCardRootView.findViewById(R.id.reference_info);
        copyIcon = (ImageView) inflatedView.findViewById(R.id.copy_icon);
        VNightModeUtils.setNightMode(copyIcon, 0);
        referenceTitleView = (TextView) searchCardRootView.findViewById(R.id.reference_title);
        VTextWeightUtils.setTextWeight60(referenceTitleView);
        disableAccessibilityActions(referenceTitleView);
        referenceMoreView = (TextView) searchCardRootView.findViewById(R.id.reference_more);
        VTextWeightUtils.setTextWeight60(referenceMoreView);
        VViewUtils.setClickAnimByTouchListener(referenceMoreView);
        referenceMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEventCallback(5);
                }
            }
        });
        // The copy icon starts disabled and dimmed to 0.3 and is enabled once text is ready;
        // resetCard returns it to this state.
        copyIcon.setEnabled(false);
        copyIcon.setAlpha(0.3f);
        VViewUtils.setClickAnimByTouchListener(copyIcon);
        completedRetryView = (ClickableSpanTextView) inflatedView.findViewById(R.id.search_completed_retry_text_view);
        completedRetryView.setText(buildRetrySpan(errorText, 1));
        VTextWeightUtils.setTextWeight60(completedRetryView);
        dividerView = findViewById(R.id.divider);
        VNightModeUtils.setNightMode(dividerView, 0);
        // Runs last because it needs searchingText, matchingText and referenceMoreView to be found
        // already.
        updateDirection();
    }

    /**
     * Runs, posted, when state 3 is entered. It always rebuilds the retry row text from
     * searchResultPrompt, but fades the row in only if the operation row is visible and the retry
     * row is still hidden.
     */
    private void refreshCompletedRetry() {
        completedRetryView.setText(buildRetrySpan(searchResultPrompt, 1));
        if (operationLayout.getVisibility() == VISIBLE && completedRetryView.getVisibility() == View.GONE) {
            if (!showMoreOption) {
                // With showMoreOption off, the row waits while text is still shown. Unclipped, it
                // waits only while an effect runs. Clipped and collapsed, it waits while
                // generation runs. Clipped and expanded, it waits while an effect runs.
                boolean clipped = isClipped;
                // Skip while the visible text is still being generated
                if ((clipped || isTextEffecting) && (!clipped || isExpand || isGenerating)
                        && (!clipped || !isExpand || isTextEffecting)) {
                    return;
                }
            }
            animateCompletedRetry(true);
        }
    }

    /**
     * Asks the result view to refresh its text effect with an empty step callback; callers store
     * the returned flag in isTextEffecting.
     */
    private boolean startTextEffect() {
        return searchResultView.updateTextEffect(new TextEffect.TextEffectCallback() {
            @Override
            public void onStep(int curIndex) {
            }
        }, true);
    }

    private boolean canFitExpandBtnNow(float f) {
        return canFitExpandBtn(f, isExpand);
    }

    /**
     * Available room is width minus button width, horizontal padding, ellipsis width and
     * SMALL_PADDING. For example, with 1000 px width, a 120 px button, 48 px padding, a 30 px
     * ellipsis and 24 px padding that leaves 778, so a 700 px last line fits and an 800 px one
     * does not.
     */
    private boolean canFitExpandBtn(float textWidth, boolean expanded) {
        int expandBtnWidth = getExpandBtnWidthFor(expanded);
        int availableSpace = (int) (width - expandBtnWidth - getSearchGeneratingLayoutPaddingStartEnd() - ellipsisWidth - SMALL_PADDING);
        VLogUtils.d("VSearchCard", "isEnoughShowExpandBtn-textWidth=" + textWidth + ",availableSpace=" + availableSpace + ",mWidth=" + width + ",expandBtnWidth=" + expandBtnWidth);
        return textWidth <= availableSpace;
    }

    /**
     * Any pending stop message is removed first, so a stop scheduled earlier cannot cut off an
     * effect that restarts now. Searching picks the theme by night mode and plays the effect;
     * otherwise, if the card is showing, it plays the fade and stops the tracker a second later.
     */
    private void updateSearchingAnimation(boolean isSearching) {
        if (handler.hasMessages(2)) {
            handler.removeMessages(2);
        }
        if (isSearching) {
            if (VThemeIconUtils.isNightMode(this.context)) {
                tracker.setTheme(302);
            } else {
                tracker.setTheme(301);
            }
            tracker.setSpeed(30).play(1001);
        } else if (isCardShowing) {
            tracker.setSpeed(30).setFadeDuration(350).play(1002);
            handler.sendEmptyMessageDelayed(2, 1000L);
        }
    }

    /**
     * 180 degrees shows the arrow for the expanded state, 0 for collapsed.
     */
    private void setExpandIconRotation(boolean rotation) {
        expandBtnArrow.setRotation(rotation ? 180f : 0f);
    }

    /**
     * Re-clips the finished text after a width change: it chooses full or clipped text, places the
     * expand button and sets the result height. warpRow is the number of lines shown, so with
     * showLineNum 5 and 8 lines it is 5 when collapsed and 8 when expanded.
     */
    private void refreshLayout(StaticLayout layout) {
        boolean ifEnough;
        int finalLine;
        int row = layout.getLineCount();
        int warpRow = showLineNum;
        if (row <= showLineNum || isExpand) {
            warpRow = row;
        }
        VLogUtils.d("VSearchCard", "refreshLayout-state=" + state + ",lineCount=" + row);

        if (row <= showLineNum) {
            isShowExpandBtn = false;
            // In state 4 with text that fits, nothing is clipped; the height is taken from the
            // layout and generation continues.
            if (state == 4) {
                isClipped = false;
                currentTextHeight = layout.getHeight();
                generateNextText();
            } else {
                setTextIfNotGenerating(fullSearchResult);
                setTextIsSelectable(true);
            }
            ifEnough = true;
        } else {
            isShowExpandBtn = true;

            int expandBtnWidth = getExpandBtnWidth();
            int lineStart = layout.getLineStart(showLineNum - 1);
            int lineEnd = layout.getLineEnd(showLineNum - 1);

            int availableSpace = (int) (width - getSearchGeneratingLayoutPaddingStartEnd() - ellipsisWidth - expandBtnWidth - SMALL_PADDING);
            // The clip point is searched on line showLineNum - 1, the last visible line counted
            // from 0.
            clipIndex = findClipIndex(lineStart, lineEnd, layout.getLineWidth(showLineNum - 1));
            clippedResult.clear();
            clippedResult.append(fullSearchResult.subSequence(0, clipIndex)).append("...");
            if (isExpand) {
                setTextIfNotGenerating(fullSearchResult);
                // When expanded, the button fits only if the last line is shorter than the room
                // left beside it.
                ifEnough = availableSpace > layout.getLineWidth(layout.getLineCount() - 1);
                setTextIsSelectable(true);
            } else {
                setTextIfNotGenerating(clippedResult);
                setTextIsSelectable(false);
                // When collapsed, the clip point already left room for "..." and the button, so
                // the button always fits beside it.
                ifEnough = true;
            }
            VLogUtils.d("VSearchCard", "availableSpace=" + availableSpace + ",enoughShowExpandBtn=" + ifEnough + ",mClippedIndex=" + clipIndex + ",lineStart=" + lineStart + ",lineEnd=" + lineEnd);
        }
        VLogUtils.d("VSearchCard", "onLayout-mIsShowExpandBtn=" + isShowExpandBtn + ",isExpand=" + isExpand);

        int btnHeight = getExpandBtnHeight();
        int expandBtnTop = warpRow - 1;
        // Bottom of the last shown line: the text height, and the button's top when the button
        // does not fit.
        finalLine = layout.getLineBottom(expandBtnTop);
        int computedTextHeight = finalLine;
        int marginTop = computeOperationMargin();
        if (isShowExpandBtn) {
            if (!ifEnough) {
                // The text height grows by the button height so the button sits below the last
                // line.
                computedTextHeight += btnHeight;
            } else {
                // The button fits, so its top is aligned with the last shown line instead.
                finalLine = computeExpandBtnTop(layout, expandBtnTop);
            }
        }

        VLogUtils.d("VSearchCard", "expandBtnTop=" + finalLine + ",enoughShowExpandBtn=" + ifEnough);
        VViewUtils.setMarginTop(operationLayout, marginTop);
        if (expandAnimator != null && expandAnimator.isRunning()) {
            expandAnimator.cancel();
        }

        // Expanded in state 4, the button stays as handleExpandClick left it.
        if (!isExpand || state != 4) {
            expandBtnLayout.setVisibility(isShowExpandBtn ? VISIBLE : GONE);
            expandBtnLabel.setText(getExpandBtnText());

            VViewUtils.setMarginTop(expandBtnLayout, finalLine);
        }

        // In state 4 the height is left to the generation animations.
        if (state != 4) {
            VViewUtils.setHeight(searchResultView, computedTextHeight);
        }
    }

    /**
     * Avoids replacing text that the generation loop is still revealing.
     */
    private void setTextIfNotGenerating(Editable generatedTextEditable) {
        if (!isGenerating()) {
            searchResultView.setText(generatedTextEditable);
        }
    }

    /**
     * Turning selection on also installs SelectableMovementMethod and clears focus-in-touch-mode;
     * turning it off only clears selectability and leaves the movement method in place.
     */
    private void applySelectableState(boolean selectable) {
        if (selectable) {
            searchResultView.setTextIsSelectable(true);
            searchResultView.setFocusableInTouchMode(false);
            searchResultView.setMovementMethod(SelectableMovementMethod.getInstance());
        } else {
            searchResultView.setTextIsSelectable(false);
        }
    }

    /**
     * Null views are skipped. The delegate lets the default implementation fill the node info
     * first, then applies the two calls below to it.
     */
    private void disableAccessibilityActions(View view) {
        if (view == null) {
            return;
        }
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.i0(false);
                info.Z(AccessibilityNodeInfoCompat.AccessibilityActionCompat.i);
            }
        });
    }

    /**
     * Stores the flag and uses it for focus-in-touch-mode. When refreshMovement is true it also
     * restarts the text effect and stores whether one runs.
     */
    private void applyTextSelectable(boolean selectable, boolean refreshMovement) {
        VLogUtils.i("VSearchCard", "setTextIsSelectable=" + selectable);
        if (refreshMovement) {
            isTextEffecting = startTextEffect();
        }
        this.textSelectable = selectable;
        searchResultView.setFocusableInTouchMode(selectable);
    }

    /**
     * Looks up setViewFrameRate(int, String) on ViewGroup or View by reflection and calls it; any
     * exception, such as the method not existing, is caught and ignored.
     */
    private void setViewFrameRate(View view, int frameRate, String sceneName) {
        boolean isViewGroup = view instanceof ViewGroup;
        try {
            Method method = (isViewGroup ? ViewGroup.class : View.class)
                    .getDeclaredMethod("setViewFrameRate", int.class, String.class);
            method.setAccessible(true);
            method.invoke(view, frameRate, sceneName);
        } catch (Exception e) {
        }
    }

    /**
     * Skipped in state 8 or when the icon is already visible. The icon scales from 0 to 1 while
     * its blur radius falls from 50 to 0, and it becomes visible only at start, after its scale is
     * set to 0, so it never appears at full size first.
     */
    private void showCopyIconAnimation() {
        if (state == 8 || copyIcon.getVisibility() == View.VISIBLE) {
            return;
        }
        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(50f, 0f);
        valueAnimator2.setDuration(SearchCardAnimConstants.SHOW_DURATION);
        valueAnimator2.setInterpolator(SearchCardAnimConstants.BLUR_IN_INTERPOLATOR);
        valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                SearchCardUtils.setBlur(copyIcon, value, value, Shader.TileMode.CLAMP);
            }
        });

        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                copyIcon.setScaleY(value);
                copyIcon.setScaleX(value);
            }
        });
        valueAnimator1.setDuration(SearchCardAnimConstants.SHOW_DURATION);
        valueAnimator1.setInterpolator(SearchCardAnimConstants.ALPHA_INTERPOLATOR);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                copyIcon.setScaleY(0f);
                copyIcon.setScaleX(0f);
                copyIcon.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.playTogether(valueAnimator1, valueAnimator2);
        animatorSet.start();
    }

    /**
     * Interpolates from the view's measured height to currentTextHeight, reading the field on
     * every frame so changes made during the animation retarget it. For example, from 200 toward
     * 320 at fraction 0.5 it sets 260.
     */
    private void animateToCurrentHeight() {
        if (textHeightAnimator != null && textHeightAnimator.isRunning()) {
            textHeightAnimator.cancel();
        }

        int startHeight = searchResultView.getMeasuredHeight();
        textHeightAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        textHeightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                int newHeight = startHeight + (int) ((currentTextHeight - startHeight) * value);
                VViewUtils.setHeight(searchResultView, newHeight);
            }
        });
        textHeightAnimator.setDuration(350L);
        textHeightAnimator.setInterpolator(EXPAND_INTERPOLATOR);
        textHeightAnimator.start();
    }

    /**
     * Used by onLayout while text is still being generated. Text that fits, or that is expanded,
     * gets its full height; otherwise the clip point is estimated from character counts, and the
     * clipped text plus "..." is measured.
     */
    private int computeTextHeight(StaticLayout staticLayout) {
        int expandBtnWidth = getExpandBtnWidth();
        int availableSpace = (int) (width - getSearchGeneratingLayoutPaddingStartEnd() - ellipsisWidth - expandBtnWidth - SMALL_PADDING);
        int totalLines = staticLayout.getLineCount();
        int textHeight;
        if (totalLines <= showLineNum) {
            textHeight = staticLayout.getHeight();
            currentLineNum = totalLines;
        } else if (isExpand) {
            textHeight = staticLayout.getHeight();
            currentLineNum = totalLines;
        } else {
            int lineStart = staticLayout.getLineStart(showLineNum - 1);
            int lineEnd = staticLayout.getLineEnd(showLineNum - 1);
            int lineWidth = lineEnd - lineStart;
            // Proportional estimate: for a clip line covering characters 40 to 80, 778 px of room
            // and a 952 px content width, 40 × 0.817 ≈ 32, so clipIndex is 72.
            clipIndex = (int) (lineStart + lineWidth * ((float) availableSpace / (width - getSearchGeneratingLayoutPaddingStartEnd())));
            clippedResult.clear();
            clippedResult.append(searchResult.subSequence(0, clipIndex)).append("...");
            currentLineNum = showLineNum;
            StaticLayout curResultLayout = createStaticLayout(clippedResult, searchResultView);
            textHeight = curResultLayout.getHeight();
            // The line count of the clipped layout replaces showLineNum, since the clipped text
            // may wrap differently.
            currentLineNum = curResultLayout.getLineCount();
        }
        return textHeight;
    }

    /**
     * Animates the result height and the expand button's top margin by the same delta so the
     * button follows the text bottom, while the arrow turns between 0 and 180. For example,
     * expanding from 300 to 500 with the button at 260, halfway gives height 400 and margin 360.
     */
    private void startExpandCollapseAnimation() {
        expandAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        int btop = SearchCardUtils.getMarginTop(expandBtnLayout);
        int startHeight = isExpand ? clippedResultHeight : fullSearchResultHeight;
        int endHeight = isExpand ? fullSearchResultHeight : clippedResultHeight;
        VLogUtils.d("VSearchCard", "startExpandCollapseAnimation-startHeight=" + startHeight + ",endHeight=" + endHeight);
        ValueAnimator arrowAnimator = ValueAnimator.ofFloat(isExpand ? 0f : 180f, isExpand ? 180f : 0f);
        arrowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float rotationValue = (Float) animation.getAnimatedValue();
                expandBtnArrow.setRotation(rotationValue);
            }
        });

        int fromHeight = startHeight;
        int toHeight = endHeight;
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float p = (Float) animation.getAnimatedValue();
                int currentHeight = (int) ((toHeight - fromHeight) * p) + fromHeight;
                int expandBtnMarginTop = (int) (btop + p * (toHeight - fromHeight));
                VViewUtils.setMarginTop(expandBtnLayout, expandBtnMarginTop);
                VViewUtils.setHeight(searchResultView, currentHeight);
                VLogUtils.d("VSearchCard", "expand height=" + currentHeight + ",expandBtnMarginTop=" + expandBtnMarginTop);
            }
        });
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationCancel(Animator animation) {
                // Generation paused by the click resumes whether the animation ends or is
                // cancelled, and the text is selectable only when expanded.
                pauseGeneration = false;
                setTextIsSelectable(isExpand);
            }

            public void onAnimationEnd(Animator animation) {
                pauseGeneration = false;
                setTextIsSelectable(isExpand);
            }

            public void onAnimationStart(Animator animation) {
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        // The duration and interpolator set on the set apply to both child animators.
        animatorSet.setDuration(350L);
        animatorSet.setInterpolator(EXPAND_INTERPOLATOR);
        animatorSet.playTogether(this.expandAnimator, arrowAnimator);
        animatorSet.start();
    }

    /**
     * Returns the margin and also stores it in referenceTopMargin, which
     * startOperationLayoutAnimation reads right after calling this.
     */
    private int computeOperationMargin() {
        int margin;
        if (state == 3) {
            margin = SMALL_SPACING;
        } else {
            margin = LARGE_SPACING;
        }
        this.referenceTopMargin = margin;
        return margin;
    }

    /**
     * The parameter is a height delta in pixels. A running linear animation gets the delta added
     * and restarts from the current height; a running spring is retargeted; otherwise a new spring
     * starts from the old target.
     */
    private void adjustExpandHeight(int unusedFlag) {
        if (textHeightAnimator != null && textHeightAnimator.isRunning()) {
            currentTextHeight += unusedFlag;
            animateToCurrentHeight();
            return;
        }
        if (expandHeightWrapper != null && expandHeightWrapper.isRunning()) {
            int newHeight = currentTextHeight += unusedFlag;
            expandHeightWrapper.animateToFinalPosition(newHeight);
        } else {
            expandHeightWrapper = createHeightAnimator(unusedFlag);
            expandHeightWrapper.start();
        }
    }

    /**
     * Measures the reference block at the content width and adds its parts. For example, with 36
     * px spacing, a 3 px divider, a 200 px container, a 50 px title and a 60 px more link, the
     * total is 72 + 3 + 200 + 36 + 60 = 371. In state 6 the spacing and divider part is 0.
     */
    private int getActualReferenceLayoutHeight() {
        referenceLayout.measure(MeasureSpec
                        .makeMeasureSpec(width - getSearchGeneratingLayoutPaddingStartEnd(),
                                MeasureSpec.EXACTLY),
                MeasureSpec.UNSPECIFIED);
        int height;
        if (state == 6) {
            height = 0;
        } else {
            height = LARGE_SPACING * 2 + dividerView.getMeasuredHeight();
        }
        if (referenceContainer.getVisibility() == View.VISIBLE) {
            height += referenceContainer.getMeasuredHeight() + LARGE_SPACING;
        }

        boolean isReferenceMoreVisible = referenceMoreView.getVisibility() == VISIBLE;
        int widthToReference = width - getSearchGeneratingLayoutPaddingStartEnd();
        if (isReferenceMoreVisible) {
            widthToReference -= referenceMoreView.getMeasuredWidth();
        }
        // The title is measured in the width left beside the more link so its wrapped height is
        // correct.
        referenceTitleView.measure(MeasureSpec.makeMeasureSpec(widthToReference, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        VLogUtils.i("VSearchCard", "more height = " + referenceMoreView.getMeasuredHeight()
                + ",title height = " + referenceTitleView.getMeasuredHeight() + ",more width = "
                + referenceMoreView.getMeasuredWidth() + ",isReferenceMoreVisible = "
                + isReferenceMoreVisible);
        height += isReferenceMoreVisible ?
                Math.max(referenceTitleView.getMeasuredHeight(),
                        referenceMoreView.getMeasuredHeight()) : referenceTitleView.getMeasuredHeight();
        return height;
    }

    private void getExpandBtnArrow() {
        int currentDrawableRes = checkDetailsMode ? R.drawable.torviria_vsearch_card_check_details_arrow_rom16_0 : R.drawable.torviria_vsearch_card_expand_icon_rom16_0;
        Drawable currentDrawable = VResUtils.getDrawable(context, currentDrawableRes);
        expandIconDrawable = currentDrawable;
        expandBtnArrow.setImageDrawable(currentDrawable);
    }

    /**
     * Measures with unspecified specs (0 is an UNSPECIFIED spec) so the natural height is returned
     * even when the button is hidden.
     */
    private int getExpandBtnHeight() {
        expandBtnLayout.measure(0, 0);
        return expandBtnLayout.getMeasuredHeight();
    }

    private String getExpandBtnText() {
        return getExpandBtnTextFor(isExpand);
    }

    private int getExpandBtnWidth() {
        return getExpandBtnWidthFor(isExpand);
    }

    /**
     * Springs the generating panel's Y toward 0; startSearchGeneratingAnimation sets Y to 100
     * before starting it, so the panel rises into place.
     */
    private AnimationHandle getGeneratingLayoutTranslationWrapper() {
        return AnimationBuilder
                .of(generatingLayout)
                .setSpring(View.Y, 0.0f, 0.6f, 0.2f)
                .setValue(View.Y, 0f, false);
    }

    private AnimationHandle getReferenceLayoutTranslationWrapper() {
        SpringParams params = new SpringParams();
        params.setValue(100.0f);
        return AnimationBuilder.of(params)
                .setSpring(null, 0.0f, 0.6f, 0.2f)
                .setValue(null, 0f, false)
                .addUpdateListener(null,
                        (engine, value, velocity) -> VViewUtils.setMarginTop(referenceLayout, (int) value));
    }

    /**
     * Returns 0 while generatingLayout has not been found yet.
     */
    private int getSearchGeneratingLayoutPaddingStartEnd() {
        int res = 0;
        if (generatingLayout != null) {
            res = generatingLayout.getPaddingStart()
                    + generatingLayout.getPaddingEnd();
        }
        VLogUtils.d("VSearchCard", "getSearchGeneratingLayoutPaddingStartEnd=" + res);
        return res;
    }

    private int getSearchGeneratingLayoutPaddingTopBottom() {
        int res = 0;
        if (generatingLayout != null) {
            res = generatingLayout.getPaddingTop()
                    + generatingLayout.getPaddingBottom();
        }
        VLogUtils.d("VSearchCard", "getSearchGeneratingLayoutPaddingTopBottom=" + res);
        return res;
    }

    /**
     * Reapplies the tracker's style, insets, radius and night-mode setting; refreshCardRadius
     * calls it before updating the outline.
     */
    private void configureTracker() {
        tracker.setStyle(2)
                .prepare()
                .setInsets(2, 3, 0, 0)
                .setClipEnabled(false)
                .setRadius(cornerRadius)
                .applyNightMode(VThemeIconUtils.isNightMode(context), false, 7000);
    }

    /**
     * Runs only when the operation row is hidden and references exist. It slides the row up from
     * referenceTopMargin + 100 to 0 while it fades in and unblurs, and pushes the reference layout
     * down to make room. At the end it anchors the reference layout below the row, and in state 3
     * it enables the copy icon.
     */
    private void startOperationLayoutAnimation() {
        VLogUtils.d("VSearchCard", "startOperationLayoutAnimation=" + operationLayout.getVisibility()
                + ",mHasReferences=" + hasReferences);
        if (operationLayout.getVisibility() != VISIBLE && hasReferences) {
            computeOperationMargin();
            int startOffset = referenceTopMargin + 100;
            VViewUtils.setTranslationY(operationLayout, startOffset);
            SpringParams params = new SpringParams();
            params.setValue(startOffset);
            AnimationHandle springAnimation = AnimationBuilder.of(params)
                    .setSpring(null, 0, 0.6f, 0.2f)
                    .setValue(null, 0f, false)
                    .addUpdateListener(null, (engine, value, velocity) -> VViewUtils.setTranslationY(operationLayout, value));
            int startMargin = SearchCardUtils.getMarginTop(referenceLayout);
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(50f, 0f);
            valueAnimator.setDuration(SearchCardAnimConstants.SHOW_DURATION);
            valueAnimator.setInterpolator(SearchCardAnimConstants.BLUR_IN_INTERPOLATOR);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    float valueRatio = animation.getAnimatedFraction();
                    SearchCardUtils.setBlur(operationLayout, value, value, Shader.TileMode.CLAMP);
                    // The reference margin grows by the row height plus 12 dp: from 0 with a 90 px
                    // row and 36 px it reaches 126. setReferenceBelow then anchors it below the
                    // row with margin 0, keeping the same position.
                    int topMargin = (int) (startMargin + valueRatio * (operationLayout.getMeasuredHeight() + VResUtils.dp2Px(12)));
                    VViewUtils.setMarginTop(referenceLayout, topMargin);
                }
            });

            ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(0f, 1.0f);
            valueAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    operationLayout.setAlpha(value);
                    if (state == 3) {
                        completedRetryView.setAlpha(value);
                    }
                }
            });
            valueAnimator1.setDuration(SearchCardAnimConstants.SHOW_DURATION);
            valueAnimator1.setInterpolator(SearchCardAnimConstants.ALPHA_INTERPOLATOR);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                public void onAnimationCancel(Animator animation) {
                    setReferenceBelow(R.id.operation_layout);
                    if (state == 3) {
                        copyIcon.setAlpha(1.0f);
                        copyIcon.setEnabled(true);
                    }
                }

                public void onAnimationEnd(Animator animation) {
                    setReferenceBelow(R.id.operation_layout);
                    if (state == 3) {
                        copyIcon.setAlpha(1.0f);
                        copyIcon.setEnabled(true);
                    }
                }

                public void onAnimationStart(Animator animation) {
                    // The row is made visible at alpha 0 when the animation starts, so it does not
                    // flash before fading in.
                    operationLayout.setAlpha(0f);
                    operationLayout.setVisibility(VISIBLE);
                    if (state == 3) {
                        completedRetryView.setAlpha(0f);
                        completedRetryView.setVisibility(VISIBLE);
                    }
                }
            });
            animatorSet.playTogether(valueAnimator1, valueAnimator);
            animatorSet.start();
            springAnimation.start();
        }
    }

    /**
     * Runs only when the reference layout is hidden and has content. It measures the full height,
     * sets the height to 0, then grows it with the animated fraction while the blur falls from 50
     * to 0 and the alpha rises; at the end or on cancel the height returns to wrap content (-2).
     */
    private void startReferenceLayoutAnimation() {
        if (referenceLayout.getVisibility() != View.VISIBLE && referenceContainer.getChildCount() != 0) {
            ValueAnimator atplphaAnimator = ObjectAnimator.ofFloat(referenceLayout, "alpha",
                    new float[]{0f, 1.0f});
            atplphaAnimator.setDuration(SearchCardAnimConstants.SHOW_DURATION);
            atplphaAnimator.setInterpolator(SearchCardAnimConstants.ALPHA_INTERPOLATOR);

            int startHeight = getActualReferenceLayoutHeight();
            VViewUtils.setHeight(referenceLayout, 0);
            ValueAnimator rotateAnimator = ValueAnimator.ofFloat(50.0f, 0f);
            rotateAnimator.setDuration(SearchCardAnimConstants.SHOW_DURATION);
            rotateAnimator.setInterpolator(SearchCardAnimConstants.BLUR_IN_INTERPOLATOR);
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator v) {
                    float value = (Float) v.getAnimatedValue();
                    float valuePrecent = v.getAnimatedFraction();
                    SearchCardUtils.setBlur(referenceLayout, value, value, Shader.TileMode.CLAMP);
                    VViewUtils.setHeight(referenceLayout, (int) (valuePrecent * startHeight));
                }
            });

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1.0f);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator anim) {
                    float value = (Float) anim.getAnimatedValue();
                    referenceLayout.setAlpha(value);
                }
            });
            valueAnimator.setDuration(SearchCardAnimConstants.SHOW_DURATION);
            valueAnimator.setInterpolator(SearchCardAnimConstants.ALPHA_INTERPOLATOR);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                public void onAnimationCancel(Animator animation) {
                    VViewUtils.setHeight(referenceLayout, -2);
                }

                public void onAnimationEnd(Animator animation) {
                    VViewUtils.setHeight(referenceLayout, -2);
                }

                public void onAnimationStart(Animator anim) {
                    referenceLayout.setAlpha(0f);
                    referenceLayout.setVisibility(View.VISIBLE);
                }
            });
            animatorSet.playTogether(valueAnimator, rotateAnimator);
            animatorSet.start();
        }
    }

    /**
     * Text is accepted and generated only in states 2, 3, 4 and 8.
     */
    private boolean canGenerateText() {
        return this.state == 4 || this.state == 3 || this.state == 2 || this.state == 8;
    }

    /**
     * With show true, the searching or error view fades and blurs out while the generating panel
     * fades in, rises and grows the root height. With show false, the same animators run in
     * reverse, and at the end the card is reset and the generating panel hidden.
     */
    private void startSearchGeneratingAnimation(boolean show) {
        VLogUtils.i("VSearchCard", "startSearchGeneratingAnimation-show=" + show);
        isGeneratingPanelShowing = show;
        applySelectableState(show);
        if (generatingAnimator != null && generatingAnimator.isRunning()) {
            generatingAnimator.cancel();
        }
        if (generatingPanelWrapper != null && generatingPanelWrapper.isRunning()) {
            generatingPanelWrapper.cancel();
        }
        // State 6 shows only the no-results title, hiding the result text, divider and disclaimer;
        // otherwise, unless coming from state 6, the normal title and sections are restored.
        if (state == 6) {
            referenceLayout.setVisibility(View.VISIBLE);
            referenceTitleView.setText(VResUtils.getString(context, R.string.torviria_vsearch_card_no_results_prompt_rom16_0));
            referenceTitleView.setContentDescription(VResUtils.getString(context, R.string.torviria_vsearch_card_no_results_prompt_rom16_0));
            searchResultView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            disclaimerLayout.setVisibility(View.GONE);
        } else if (previousState != 6) {
            referenceTitleView.setText(VResUtils.getString(context, R.string.torviria_vsearch_reference_title_rom16_0));
            referenceTitleView.setContentDescription(VResUtils.getString(context, R.string.torviria_vsearch_reference_title_rom16_0));
            if (hasReferences) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                // Without references the operation row is shown at once, because
                // startOperationLayoutAnimation animates it only when references exist.
                operationLayout.setVisibility(VISIBLE);
            }
            searchResultView.setVisibility(View.VISIBLE);
            disclaimerLayout.setVisibility(View.VISIBLE);
        }

        // The error view is the one swapped out in state 0, and the searching view in every other
        // state.
        View currentView = state == 0 ? errorLayout : searchingLayout;
        if (cardStateAnimator != null && cardStateAnimator.isRunning()) {
            cardStateAnimator.cancel();
        }
        ValueAnimator fade = ObjectAnimator.ofFloat(currentView, "alpha", new float[]{1.0f, 0.0f});
        fade.setDuration(SearchCardAnimConstants.FADE_OUT_DURATION);
        fade.setInterpolator(SearchCardAnimConstants.ALPHA_INTERPOLATOR);

        ValueAnimator resizeAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        resizeAnim.setDuration(SearchCardAnimConstants.BLUR_OUT_DURATION);
        resizeAnim.setInterpolator(SearchCardAnimConstants.BLUR_OUT_INTERPOLATOR);
        resizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                float blurRadius = value * 50.0f;
                SearchCardUtils.setBlur(currentView, blurRadius, blurRadius, Shader.TileMode.CLAMP);
            }
        });
        ValueAnimator generationAnim = ObjectAnimator.ofFloat(generatingLayout, "alpha", new float[]{0.0F, 1.0f});
        generationAnim.setDuration(SearchCardAnimConstants.SHOW_DURATION);
        generationAnim.setStartDelay(20L);
        generationAnim.setInterpolator(SearchCardAnimConstants.ALPHA_INTERPOLATOR);

        ValueAnimator translationAnim = ValueAnimator.ofFloat(50f, 0f);
        translationAnim.setStartDelay(20L);
        translationAnim.setDuration(SearchCardAnimConstants.SHOW_DURATION);
        translationAnim.setInterpolator(SearchCardAnimConstants.ALPHA_INTERPOLATOR);
        translationAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                SearchCardUtils.setBlur(generatingLayout, value, value, Shader.TileMode.CLAMP);
            }
        });
        this.generatingAnimator = new AnimatorSet();
        this.generatingAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationCancel(Animator animation) {
                if (show) {
                    currentView.setVisibility(View.GONE);
                } else {
                    resetCard(false);
                    VViewUtils.setVisibility(generatingLayout, 8);
                }
            }

            public void onAnimationEnd(Animator animation) {
                if (show) {
                    currentView.setVisibility(GONE);
                } else {
                    resetCard(false);
                    VViewUtils.setVisibility(generatingLayout, GONE);
                }
            }

            public void onAnimationStart(Animator animation) {
                if (show) {
                    updateSearchingAnimation(false);
                    generatingLayout.setAlpha(0f);
                } else {
                    // References are cleared before resetCard runs at the end, so the reference
                    // container is emptied as well.
                    hasReferences = false;
                    currentView.setAlpha(0f);
                    currentView.setVisibility(VISIBLE);
                    setTextIsSelectable(false);
                    if (state == 1) {
                        searchingLayout.reset();
                    }
                }
            }
        });
        generatingLayout.setVisibility(View.VISIBLE);
        // May return null when the root is already taller than the target, so the start below is
        // null-checked.
        this.generatingPanelWrapper = createPanelAnimator(show);
        this.generatingTranslationWrapper = getGeneratingLayoutTranslationWrapper();
        this.generatingAnimator.playTogether(generationAnim, translationAnim, fade, resizeAnim);
        if (show) {
            // The same four animators serve both directions, with their ranges set here after
            // construction.
            fade.setFloatValues(1.0f, 0.0f);
            resizeAnim.setFloatValues(0f, 1.0f);
            generationAnim.setFloatValues(0f, 1f);
            translationAnim.setFloatValues(50f, 0f);
            generatingLayout.setY(100f);
            generatingTranslationWrapper.start();
        } else {
            fade.setFloatValues(0.0f, 1.0f);
            resizeAnim.setFloatValues(1.0f, 0.0f);
            generationAnim.setFloatValues(1f, 0f);
            translationAnim.setFloatValues(0f, 50f);
        }
        this.generatingAnimator.start();
        if (generatingPanelWrapper != null) {
            generatingPanelWrapper.start();
        }
    }

    /**
     * Cross-fades between the searching and error views. A change from 1 or 7 to 0 shows the error
     * view, and 0 to 1 resets and shows the searching view. For other changes the fields keep the
     * last pair, and both start null.
     */
    private void changeCardByState() {
        VLogUtils.d("VSearchCard", "changeCardByState");
        if (cardFadeAnimator != null && cardFadeAnimator.isRunning()) {
            cardFadeAnimator.cancel();
        }
        int previous = previousState;
        if ((previous == 1 || previous == 7) && state == 0) {
            fadeOutView = searchingLayout;
            fadeInView = errorLayout;
        } else if (previous == 0 && state == 1) {
            searchingLayout.reset();
            fadeOutView = errorLayout;
            fadeInView = searchingLayout;
        }
        if (fadeOutView != null && fadeInView != null) {
            // The old view fades over 500 ms and blurs from 0 to 20 in 250 ms; the new view starts
            // 180 ms later, fading in over 500 ms while unblurring from 50 over 430 ms.
            ValueAnimator fadeOutAnim = ObjectAnimator.ofFloat(fadeOutView, "alpha", new float[]{1.0f, 0.0f});
            fadeOutAnim.setDuration(500L);
            fadeOutAnim.setInterpolator(SearchCardAnimConstants.STATE_SWITCH_INTERPOLATOR);

            ValueAnimator resizeAnim = ValueAnimator.ofFloat(0.0f, 20.0f);
            resizeAnim.setDuration(250L);
            resizeAnim.setInterpolator(SearchCardAnimConstants.STATE_BLUR_INTERPOLATOR);
            resizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    SearchCardUtils.setBlur(fadeOutView, value, value, Shader.TileMode.CLAMP);
                }
            });
            ValueAnimator fadeInAnim = ObjectAnimator.ofFloat(fadeInView, "alpha", new float[]{0.0f, 1.0f});
            fadeInAnim.setDuration(500L);
            fadeInAnim.setInterpolator(SearchCardAnimConstants.STATE_SWITCH_INTERPOLATOR);
            fadeInAnim.setStartDelay(180L);

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(50.0f, 0f);
            valueAnimator.setDuration(430L);
            valueAnimator.setInterpolator(SearchCardAnimConstants.STATE_SWITCH_INTERPOLATOR);
            valueAnimator.setStartDelay(180L);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    SearchCardUtils.setBlur(fadeInView, value, value, Shader.TileMode.CLAMP);
                }
            });
            cardFadeAnimator = new AnimatorSet();
            cardFadeAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationCancel(Animator animation) {
                    fadeOutView.setVisibility(View.GONE);
                }

                public void onAnimationEnd(Animator animation) {
                    fadeOutView.setVisibility(View.GONE);
                }

                public void onAnimationStart(Animator animation) {
                    fadeInView.setAlpha(0f);
                    fadeInView.setVisibility(VISIBLE);
                }
            });
            cardFadeAnimator.playTogether(fadeOutAnim, resizeAnim, fadeInAnim, valueAnimator);
            cardFadeAnimator.start();
        }
    }

    /**
     * Returns at once if the retry row is already visible. Otherwise it fades the row over 250 ms,
     * with a blur on API 35 and later that goes from 60 to 0 as alpha rises (alpha 0.25 gives 45),
     * and enables the copy icon when done.
     */
    private void animateCompletedRetry(boolean visible) {
        if (completedRetryView.getVisibility() == View.VISIBLE) return;
        ValueAnimator completeanimator = ObjectAnimator.ofFloat();
        completeanimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                completedRetryView.setAlpha(value);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    float blurRadius = 60.0f - value * 60.0f;
                    RenderEffect renderEffect = RenderEffect.createBlurEffect(blurRadius, blurRadius, Shader.TileMode.CLAMP);
                    completedRetryView.setRenderEffect(renderEffect);
                }
            }
        });
        completeanimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (visible) {
                    completedRetryView.setAlpha(0.0f);
                    completedRetryView.setVisibility(VISIBLE);
                    // The operation row moves up to SMALL_SPACING to make room for the retry row
                    // above it.
                    referenceTopMargin = SMALL_SPACING;
                    VViewUtils.setMarginTop(operationLayout, SMALL_SPACING);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!visible) {
                    completedRetryView.setVisibility(View.GONE);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                        RenderEffect renderEffect = RenderEffect.createBlurEffect(0.0f, 0.0f, Shader.TileMode.CLAMP);
                        completedRetryView.setRenderEffect(renderEffect);
                    }
                    copyIcon.setEnabled(true);
                    copyIcon.setAlpha(1.0F);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (!visible) {
                    completedRetryView.setVisibility(View.GONE);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    RenderEffect renderEffect = RenderEffect.createBlurEffect(0.0f, 0.0f, Shader.TileMode.CLAMP);
                    completedRetryView.setRenderEffect(renderEffect);
                }
                copyIcon.setEnabled(true);
                copyIcon.setAlpha(1.0F);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        completeanimator.setDuration(250L);
        completeanimator.setInterpolator(new LinearInterpolator());
        if (visible) {
            completeanimator.setFloatValues(0.0f, 1.0f);
        } else {
            completeanimator.setFloatValues(1.0f, 0.0f);
        }
        completeanimator.start();
    }

    /**
     * In right-to-left layouts the searching texts sit left of the loading indicator and the more
     * link gets a rotated arrow at its start. The opposite rule is removed before the new one is
     * added so both are never set.
     */
    private void updateDirection() {
        RelativeLayout.LayoutParams searchingParams = (RelativeLayout.LayoutParams) searchingText.getLayoutParams();
        RelativeLayout.LayoutParams matchingParams = (RelativeLayout.LayoutParams) matchingText.getLayoutParams();
        Drawable moreArrow = VResUtils.getDrawable(context, R.drawable.torviria_vsearch_card_reference_more_arrow_rom16_0);
        if (VDisplayUtils.isRtl()) {
            searchingParams.removeRule(RelativeLayout.RIGHT_OF);
            searchingParams.addRule(RelativeLayout.LEFT_OF, R.id.searching_loading);
            matchingParams.removeRule(RelativeLayout.RIGHT_OF);
            matchingParams.addRule(RelativeLayout.LEFT_OF, R.id.searching_loading);
            referenceMoreView.setCompoundDrawablesWithIntrinsicBounds(rotateDrawable180(moreArrow), null, null, null);
        } else {
            searchingParams.removeRule(RelativeLayout.LEFT_OF);
            searchingParams.addRule(RelativeLayout.RIGHT_OF, R.id.searching_loading);
            matchingParams.removeRule(RelativeLayout.LEFT_OF);
            matchingParams.addRule(RelativeLayout.RIGHT_OF, R.id.searching_loading);
            referenceMoreView.setCompoundDrawablesWithIntrinsicBounds(null, null, moreArrow, null);
        }
    }

    /**
     * Re-anchors the reference layout below the given view and clears the margin the animations
     * added.
     */
    private void setReferenceBelow(int belowId) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) referenceLayout.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, belowId);
        params.topMargin = 0;
        referenceLayout.setLayoutParams(params);
    }

    private void refreshCardRadius() {
        configureTracker();
        G2CornerUtil.setViewOutLineG2RoundRect(searchCardRootView, cornerRadius);
    }

    /**
     * Applies only while collapsed and not yet clipped. Once the full text is longer than
     * showLineNum lines, the revealed text has reached showLineNum lines and the reveal index has
     * passed the clip point, it builds clippedResult, shows the expand button beside line
     * showLineNum - 1 and enables the copy icon. It returns true if clipping is in effect.
     */
    private boolean checkClipping(StaticLayout fullSearchResultLayout,
                                  StaticLayout generateTextLayout) {
        VLogUtils.d("VSearchCard", "mIsExpand=" + isExpand);
        boolean hasClipApplied = isClipped;
        if (!isExpand && !hasClipApplied) {
            int totalLines = fullSearchResultLayout.getLineCount();
            int currentLines = generateTextLayout.getLineCount();
            VLogUtils.d("VSearchCard", "fullLineCount=" + totalLines + ",curLineCount=" + currentLines);
            if (totalLines > showLineNum && currentLines >= showLineNum) {
                int lineStart = fullSearchResultLayout.getLineStart(showLineNum - 1);
                int lineEnd = fullSearchResultLayout.getLineEnd(showLineNum - 1);
                float lineWidth = fullSearchResultLayout.getLineWidth(showLineNum - 1);
                clippedResult.clear();
                clipIndex = findClipIndex(lineStart, lineEnd, lineWidth);
                VLogUtils.d("VSearchCard", "mPerTextGenerateIndex=" + perTextGenerateIndex + ",mClippedIndex=" + clipIndex);
                if (perTextGenerateIndex >= clipIndex) {
                    clippedResult.append(fullSearchResult.subSequence(0, clipIndex)).append("...");
                    isShowExpandBtn = true;
                    expandBtnLabel.setText(getExpandBtnText());
                    int btnTop = computeExpandBtnTop(generateTextLayout, showLineNum - 1);
                    VViewUtils.setMarginTop(expandBtnLayout, btnTop);
                    setExpandIconRotation(false);
                    expandBtnLayout.setVisibility(VISIBLE);
                    if (state == 2) {
                        copyIcon.setAlpha(1.0f);
                    }
                    if (state != 6) showCopyIconAnimation();
                    copyIcon.setEnabled(true);
                    hasClipApplied = true;
                }
            }
        }
        return hasClipApplied;
    }

    /**
     * Runs when generation finishes. If the text is clipped and expanded but the button is hidden,
     * it shows the collapse button beside the last line, or below it and grows the height, and
     * records fullSearchResultHeight for a later collapse. Selection is then enabled only if the
     * text fits in showLineNum lines or is expanded.
     */
    private void decideIfShowBtn() {
        VLogUtils.d("VSearchCard", "decideIfShowBtn-mIsShowExpandBtn=" + isShowExpandBtn + ",mIsExpand=" + isExpand);
        StaticLayout staticLayout = createStaticLayout(searchResult, searchResultView);
        if (isShowExpandBtn && isExpand) {
            if (expandBtnLayout.getVisibility() == View.GONE) {
                expandBtnLayout.setVisibility(VISIBLE);
                setExpandIconRotation(true);
                expandBtnLabel.setText(VResUtils.getString(context, R.string.torviria_vsearch_card_collapse_text_rom16_0));
                int finalLine = staticLayout.getLineCount() - 1;

                int expandBtnTop = staticLayout.getHeight();
                int btnHeight = getExpandBtnHeight();

                float endX = staticLayout.getLineWidth(staticLayout.getLineCount() - 1);
                isEnoughShowExpandBtn = canFitExpandBtnNow(endX);
                VLogUtils.d("VSearchCard", "decideIfShowBtn-mEnoughShowExpandBtn=" + isEnoughShowExpandBtn + ",search result =" + searchResult);
                // The larger of the on-screen and computed heights is used so the view never
                // shrinks here.
                int calculatedTextHeight = Math.max(searchResultView.getMeasuredHeight(), staticLayout.getHeight());
                if (isEnoughShowExpandBtn) {
                    expandBtnTop = computeExpandBtnTop(staticLayout, finalLine);
                } else {
                    VViewUtils.setHeight(searchResultView, calculatedTextHeight + btnHeight);
                }
                fullSearchResultHeight = isEnoughShowExpandBtn ? calculatedTextHeight : calculatedTextHeight + btnHeight;
                VLogUtils.d("VSearchCard", "marginTop=" + expandBtnTop + ",expandBtnHeight=" + btnHeight + ",staticLayoutHeight = "
                        + staticLayout.getHeight() + ",text height = " + searchResultView.getHeight() + ",lc = " + staticLayout.getLineCount());
                VViewUtils.setMarginTop(expandBtnLayout, expandBtnTop);
            }
        }
        applyTextSelectable((staticLayout.getLineCount() <= showLineNum || isExpand), false);
    }

    /**
     * Entered on state 4: measures "..." for clip computations. If the panel is not showing, a
     * running panel animation is cancelled; if it is showing and the card came from state 5, which
     * blocks generation, generation resumes.
     */
    private void updateEllipsisWidth() {
        ellipsisWidth = searchResultView.getPaint().measureText("...");
        if (!isGeneratingPanelShowing) {
            if (generatingAnimator != null && generatingAnimator.isRunning()) {
                generatingAnimator.cancel();
            }
        } else if (previousState == 5) {
            generateNextText();
        }
    }

    /**
     * Handles state 2. While text is still being revealed it returns and generateCallback finishes
     * the job. Otherwise it places a pending expand button beside or below the last line, records
     * both heights, and enables the copy icon.
     */
    private void dispatchSearchComplete() {
        VLogUtils.d("VSearchCard", "dispatchSearchComplete-mIsShowExpandBtn=" + isShowExpandBtn + ",isGenerating=" + isGenerating()
                + ",mIsTextEffecting=" + isTextEffecting);
        if (isGenerating() || isTextEffecting) {
            return;
        }
        StaticLayout resultLayout = createStaticLayout(searchResult, searchResultView);
        StaticLayout fullLayout = createStaticLayout(fullSearchResult, searchResultView);
        if (isShowExpandBtn && expandBtnLayout.getVisibility() == View.GONE) {
            int lastLineNumber = resultLayout.getLineCount() - 1;
            float endX = resultLayout.getLineWidth(lastLineNumber);
            isEnoughShowExpandBtn = canFitExpandBtnNow(endX);
            fullSearchResultHeight = isEnoughShowExpandBtn ?
                    resultLayout.getHeight() : (resultLayout.getHeight() + getExpandBtnHeight());
            // The clipped height is measured from the first clipIndex characters at the content
            // width.
            clippedResultHeight = SearchCardUtils.measureTextHeight(searchResultView, searchResult.subSequence(0, clipIndex),
                    width - getSearchGeneratingLayoutPaddingStartEnd());
            int expandBtnTopMargin = computeExpandBtnTop(resultLayout, lastLineNumber);
            if (!isEnoughShowExpandBtn) {
                expandBtnTopMargin = resultLayout.getHeight();
            }
            VViewUtils.setMarginTop(expandBtnLayout, expandBtnTopMargin);
            setExpandIconRotation(isExpand);
            expandBtnLayout.setVisibility(VISIBLE);
            setTextIsSelectable(isExpand);
        }
        copyIcon.setAlpha(1.0f);
        copyIcon.setEnabled(true);
        setTextIsSelectable(fullLayout.getLineCount() <= showLineNum || isExpand);
    }

    /**
     * States 5 and 6 stop the loop, and a running pass is not started twice. One queued increment
     * joins the buffer, and isGenerating stays false while the text is clipped and collapsed, so
     * the loop only gathers text there.
     */
    private void generateNextText() {
        if (state == 5 || state == 6) {
            VLogUtils.d("VSearchCard", "generate text paused or no results");
            return;
        } else if (isGenerating() && !retryGenerating) {
            VLogUtils.d("VSearchCard", "not allow generate text repeatly");
            return;
        }
        if (!pendingQueue.isEmpty()) {
            String poll = (String) pendingQueue.poll();
            searchBuffer.append(poll);
        }
        retryGenerating = false;
        isGenerating = !isClipped || isExpand;
        scheduleGeneration();
    }

    private void setTextIsSelectable(boolean selectable) {
        applyTextSelectable(selectable, true);
    }

    /**
     * Each pass is a what = 1 message 20 ms later on the main handler; resetCard removes any
     * pending ones.
     */
    private void scheduleGeneration() {
        Message message = Message.obtain();
        message.what = 1;
        handler.sendMessageDelayed(message, 20L);
    }

    /**
     * One pass: it reparses the buffer, reveals one more character, decides clipping, adjusts the
     * height when a line is added, and schedules the next pass. When nothing is left to reveal it
     * drains the queue or ends generation.
     */
    private void generateText() {
        try {
            if (pauseGeneration && state == 2) {
                // While paused in state 2 it retries every 20 ms without progress.
                scheduleGeneration();
                return;
            }
            // The regex removes whitespace-only lines with their line break, so "a\n\nb" becomes
            // "a\nb"; the whole buffer is parsed again on each pass.
            searchResult = resultParser.parse(searchBuffer.toString().replaceAll("(?m)^\\s*$\\r?\\n", ""));
            VLogUtils.d("VSearchCard", "mSearchResult=" + searchResult + ",mPerTextGenerateIndex=" + perTextGenerateIndex
                    + ",mSearchResult.length=" + searchResult.length() + ",canGenerate=" + canGenerateText() + ",mIsClipped=" + isClipped);
            if (perTextGenerateIndex < searchResult.length() && canGenerateText()) {
                // Unclipped text always gets the effect; clipped text only when expanded or still
                // short of showLineNum lines.
                boolean shouldEffect = isClipped ? (isExpand || currentLineNum < showLineNum) : true;
                isTextEffecting = shouldEffect;
                VLogUtils.d("VSearchCard", "mIsClipped=" + isClipped + ",mIsExpand=" + isExpand + ",AAB=" + (currentLineNum < showLineNum));
                textGenerator.setInterval(GenerationPacing
                        .computeInterval(searchResultView.getTextSize(), 20L));
                textGenerator.setStartIndex(perTextGenerateIndex);
                // The prefix shown after this pass: the first perTextGenerateIndex + 1 characters.
                CharSequence appendedText = searchResult.subSequence(0, perTextGenerateIndex + 1);
                lastGeneratedLayout = createStaticLayout(appendedText, searchResultView);
                boolean shouldClip = checkClipping(createStaticLayout(fullSearchResult, searchResultView), lastGeneratedLayout);
                // When clipping first applies, visible generation stops and searchResult becomes
                // the clipped text; the row is revealed and the loop keeps draining the queue.
                if (isShowExpandBtn && !isExpand && shouldClip && !isClipped) {
                    isClipped = true;
                    isGenerating = false;
                    appendedText = clippedResult;
                    searchResult.clear();
                    searchResult.append(appendedText);
                    startOperationLayoutAnimation();
                    if (!pendingQueue.isEmpty()) {
                        String queueItem = (String) pendingQueue.poll();
                        searchBuffer.append(queueItem);
                    }
                    scheduleGeneration();
                } else {
                    int finalStart = lastGeneratedLayout.getLineCount() - 1;
                    int finalStartLine = lastGeneratedLayout.getLineStart(finalStart);
                    int finalEndLine = lastGeneratedLayout.getLineEnd(finalStart);
                    // Height change between the revealed layout and the current target.
                    unusedFlag = lastGeneratedLayout.getHeight() - currentTextHeight;
                    // No new line and no height change, or an empty last line, means no resize;
                    // the queue is drained only while no effect runs.
                    if ((currentLineNum >= lastGeneratedLayout.getLineCount() && unusedFlag == 0) || finalStartLine == finalEndLine) {
                        if (!isTextEffecting && !pendingQueue.isEmpty()) {
                            String queueItem3 = (String) pendingQueue.poll();
                            searchBuffer.append(queueItem3);
                        }
                    } else {
                        currentLineNum = lastGeneratedLayout.getLineCount();
                        if (isTextEffecting) {
                            // On the first new line with the panel hidden, the height jumps to the
                            // new value and the panel opens. Later lines cancel the panel spring
                            // and grow the height by the delta: from 120 to 160 springs by 40.
                            if (!isGeneratingPanelShowing()) {
                                currentTextHeight += unusedFlag;
                                VViewUtils.setHeight(searchResultView, currentTextHeight);
                                startSearchGeneratingAnimation(true);
                            } else {
                                if (generatingPanelWrapper != null && generatingPanelWrapper.isRunning()) {
                                    generatingPanelWrapper.cancel();
                                }
                                adjustExpandHeight(unusedFlag);
                            }
                        } else {
                            // Without an effect the target height is tracked but the view is not
                            // resized.
                            currentTextHeight += unusedFlag;
                            if (!pendingQueue.isEmpty()) {
                                String queueItem2 = (String) pendingQueue.poll();
                                searchBuffer.append(queueItem2);
                            }
                        }
                    }
                    scheduleGeneration();
                }
                perTextGenerateIndex++;
                VLogUtils.d("VSearchCard", "tempStr=" + appendedText + ",index = " + perTextGenerateIndex + ",length=" + appendedText.length()
                        + ",mIsTextEffecting=" + isTextEffecting);
                if (isTextEffecting) {
                    // The revealed prefix is passed to the view, which animates it with the
                    // generator and calls generateCallback when done.
                    searchResultView.generateText(appendedText, textGenerator, generateCallback);
                }
            } else {
                VLogUtils.d("VSearchCard", "queue size=" + pendingQueue.size() + ",clipped=" + isClipped + ",mIsExpand=" + isExpand);
                // Reached when the reveal index passes the parsed text or the state no longer
                // allows generation: the next queued increment keeps the loop going, or generation
                // ends. In state 3, collapsed and clipped with showMoreOption off, the retry row
                // then appears.
                if (!pendingQueue.isEmpty()) {
                    String str = (String) pendingQueue.poll();
                    searchBuffer.append(str);
                    scheduleGeneration();
                } else {
                    isGenerating = false;
                    if (!showMoreOption && state == 3 && !isExpand && isClipped) {
                        animateCompletedRetry(true);
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends this pass; the loop continues only if a message was scheduled
            // before it was thrown.
            VLogUtils.e("VSearchCard", "generate text error=", e);
        }
    }

    /**
     * Finds the clip point on a line of fullSearchResult. If the line fits within the room left
     * for "...", the button and padding, it returns endIndex - 1. Otherwise it lays out growing
     * prefixes from lineStart and returns one before the first offset that overflows; if that
     * happens at offset 127, it returns 126.
     */
    private int findClipIndex(int lineStart, int endIndex, float lineWidth) {
        int expandBtnWidth = getExpandBtnWidth();
        float availableWidth = width - expandBtnWidth - getSearchGeneratingLayoutPaddingStartEnd() - ellipsisWidth;
        int padding = checkDetailsMode ? LARGE_PADDING : SMALL_PADDING;
        int index = endIndex - 1;
        float maxWidth = (int) (availableWidth - padding);
        if (maxWidth < lineWidth) {
            for (int offset = lineStart; offset < endIndex; offset++) {
                CharSequence subSequence = fullSearchResult.subSequence(lineStart, offset + 1);
                StaticLayout staticLayout = createStaticLayout(subSequence, searchResultView);
                if (staticLayout.getLineWidth(0) > maxWidth) {
                    return Math.max(0, offset - 1);
                }
            }
        }
        return index;
    }

    /**
     * Details mode always shows the check-all label; otherwise the label is collapse when expanded
     * and expand when collapsed.
     */
    private String getExpandBtnTextFor(boolean isExpand) {
        int expandText = isExpand ? R.string.torviria_vsearch_card_collapse_text_rom16_0 : R.string.torviria_vsearch_card_expand_text_rom16_0;
        int currentText = checkDetailsMode ? R.string.torviria_vsearch_card_check_all_rom16_0 : expandText;
        return VResUtils.getString(context, currentText);
    }

    private int computeExpandBtnTop(StaticLayout layout, int defaultTop) {
        Layout textLayout = searchResultView.getLayout();
        int viewHeight = getExpandBtnHeight();
        int marginTop = layout.getHeight() - viewHeight;
        // Without a layout yet, the button sits on the bottom of the given layout.
        if (textLayout != null) {
            TextPaint paint = expandBtnLabel.getPaint();
            int baseline = textLayout.getLineBaseline(defaultTop);
            int top = textLayout.getLineTop(defaultTop);
            int bottom = textLayout.getLineBottom(defaultTop);
            int lineHeight = textLayout.getLineDescent(defaultTop);
            int textHeight = paint.getFontMetricsInt().descent;
            int topMargin = paint.getFontMetricsInt().ascent;
            int firstlineHeight = paint.getFontMetricsInt().top;
            topMargin =
                    (textHeight + baseline + baseline + topMargin) / 2 - (top + bottom) / 2;
            marginTop = bottom - (lineHeight + Math.abs(firstlineHeight) + topMargin);
        }
        return marginTop;
    }

    /**
     * Label text width plus the arrow icon's intrinsic width plus a 4 dp gap.
     */
    private int getExpandBtnWidthFor(boolean isExpand) {
        return (int) (expandBtnLabel.getPaint().measureText(getExpandBtnTextFor(isExpand)) + (expandIconDrawable.getIntrinsicWidth() + VResUtils.dp2Px(4)));
    }

    /**
     * Computes the root height to animate to. Showing adds padding, the result height, the
     * operation row, the retry row and references; hiding uses the searching view's height. If
     * showing and the root is already taller, it sets wrap content and returns null. Otherwise it
     * returns a 0-to-1 spring that interpolates the height and restores wrap content at the end.
     */
    private AnimationHandle createPanelAnimator(boolean isSearching) {
        int startHeight = searchCardRootView.getMeasuredHeight();
        generatingLayout.measure(MeasureSpec
                        .makeMeasureSpec(
                                width - getSearchGeneratingLayoutPaddingStartEnd(),
                                MeasureSpec.EXACTLY),
                MeasureSpec.UNSPECIFIED);
        int disclaimerTitleHeight = 0;
        this.panelDestHeight = 0;
        if (isSearching) {
            this.panelDestHeight = getSearchGeneratingLayoutPaddingTopBottom();
            if (state != 6) {
                this.panelDestHeight += searchResultView.getMeasuredHeight();
                if (operationLayout.getVisibility() == VISIBLE) {
                    // The title width is the content width minus 20 dp and 18 dp, and minus the
                    // copy icon's measured height when the icon is visible.
                    int iconMeasureWidth = width - getSearchGeneratingLayoutPaddingStartEnd()
                            - VResUtils.dp2Px(20) - VResUtils.dp2Px(18);
                    disclaimerTitleHeight = copyIcon.getMeasuredHeight();
                    boolean isCopyIconVisible = copyIcon.getVisibility() == VISIBLE;
                    VLogUtils.i("VSearchCard", "isCopyIconVisible=" + isCopyIconVisible
                            + ",copy icon = " + copyIcon.getMeasuredHeight());
                    int titleWidth = isCopyIconVisible ? iconMeasureWidth - disclaimerTitleHeight : iconMeasureWidth;
                    disclaimerTitle.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
                    int maxHeight = Math.max(disclaimerTitle.getMeasuredHeight(),
                            disclaimerIcon.getMeasuredHeight());
                    // The row takes the copy icon's height only when the icon is visible and
                    // taller than the title and disclaimer icon.
                    if (!isCopyIconVisible || disclaimerTitleHeight <= maxHeight) {
                        disclaimerTitleHeight = maxHeight;
                    }
                    this.panelDestHeight += disclaimerTitleHeight + LARGE_SPACING;

                    if (completedRetryView.getVisibility() == VISIBLE) {
                        this.panelDestHeight += completedRetryView.getMeasuredHeight() + SMALL_SPACING;
                    }
                }
            }
        } else {
            this.panelDestHeight = searchingLayout.getMeasuredHeight();
        }
        VLogUtils.i("VSearchCard", "before-mPanelDestHeight=" + this.panelDestHeight + ","
                + "show=" + isSearching + ",mHasReferences=" + this.hasReferences
                + ",startHeight=" + startHeight + ",search result height=" + searchResultView.getMeasuredHeight()
                + ",mState=" + state + ",generating layout padding top="
                + generatingLayout.getPaddingTop() + ",generating layout padding bottom=" +
                generatingLayout.getPaddingBottom() + "copy icon height="
                + copyIcon.getMeasuredHeight() + ",disclaimerTitleHeight= " +
                disclaimerTitleHeight + ",disclaimerIcon height="
                + disclaimerIcon.getMeasuredHeight());
        if (isSearching && this.hasReferences) {
            int referenceLayoutHeight = getActualReferenceLayoutHeight();
            this.panelDestHeight += referenceLayoutHeight;
            VLogUtils.i("VSearchCard", "actualReferenceLayoutHeight=" + referenceLayoutHeight + ","
                    + "final mPanelDestHeight=" + this.panelDestHeight);
        }
        if (isSearching && startHeight > this.panelDestHeight) {
            VViewUtils.setHeight(searchCardRootView, -2);
            return null;
        }
        SpringParams params = new SpringParams();
        params.setValue(0.0f);
        return AnimationBuilder.of(params)
                .setSpring(null, 1.0f, 0.6f, 0.2f)
                .setMinimumVisibleChange(0.001f)
                .setStartVelocity(0f)
                .addUpdateListener(null, (engine, value, velocity) -> {
                    // The spring value is capped at 1, so overshoot never takes the height past
                    // the target: from 400 to 700, a value of 0.5 gives 550.
                    int newHeight = (int) (startHeight + (this.panelDestHeight - startHeight) * Math.min(value, 1.0f));
                    VViewUtils.setHeight(searchCardRootView, newHeight);
                })
                .addEndListener(null,
                        (engine, canceled, value, velocity) -> VViewUtils.setHeight(searchCardRootView, -2));
    }

    /**
     * True while the generation loop is revealing visible text; it stays false while the loop only
     * gathers text for clipped, collapsed content.
     */
    public boolean isGenerating() {
        return this.isGenerating;
    }

    public boolean isGeneratingPanelShowing() {
        return this.isGeneratingPanelShowing;
    }

    public boolean isCardShown() {
        return isCardShowing;
    }

    /**
     * Always clears the generated text, buffers, queue, pending messages, button and operation
     * state, and dims the copy icon; references are kept while hasReferences is true. With
     * isDimissCard it also hides every panel and the card and releases the tracker.
     */
    public void resetCard(boolean isDimissCard) {
        VLogUtils.i("VSearchCard", "resetCard-dismissCard=" + isDimissCard + ",mIsGeneratingPanelShowing=" + isGeneratingPanelShowing);
        if (isDimissCard) {
            generatingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            searchCardRootView.setVisibility(GONE);
            searchingLayout.setVisibility(View.GONE);
            this.tracker.release();
            setVisibility(GONE);
            isCardShowing = false;
            SearchCardUtils.setBlur(searchingText, 0f, 0f, Shader.TileMode.CLAMP);
        }
        searchingLayout.reset();
        showMoreOption = true;
        if (expandHeightWrapper != null && expandHeightWrapper.isRunning()) {
            expandHeightWrapper.cancel();
        }
        copyIcon.setVisibility(View.GONE);
        referenceLayout.setVisibility(View.GONE);
        expandHeightWrapper = null;
        // Removes both pending generation passes and the delayed tracker stop.
        handler.removeCallbacksAndMessages(null);
        isClipped = false;
        currentLineNum = 0;
        setExpandIconRotation(false);
        expandBtnLayout.setVisibility(View.GONE);
        setReferenceBelow(R.id.search_result);
        operationLayout.setVisibility(View.GONE);
        searchResultView.setText("");
        currentTextHeight = 0;
        completedRetryView.setVisibility(View.GONE);
        isGenerating = false;
        isExpand = false;
        isShowExpandBtn = false;
        perTextGenerateIndex = 0;
        searchResult.clear();
        clippedResult.clear();
        fullSearchResult.clear();
        searchBuffer.setLength(0);
        if (!hasReferences) {
            referenceContainer.removeAllViews();
            referenceContainer.setVisibility(View.GONE);
            referenceMoreView.setVisibility(View.GONE);
        }
        copyIcon.setEnabled(false);
        copyIcon.setAlpha(0.3f);

        VViewUtils.setMarginTop(operationLayout, LARGE_SPACING);
        VViewUtils.setHeight(searchResultView, 0);
        appendedLength = 0;

        pendingQueue.clear();
    }

    /**
     * Replaces the reference content and sets hasReferences even when the view is null. If the
     * panel is showing with the operation row visible, the references animate in below the row;
     * otherwise the reference layout simply appears, and the copy icon too, except in states 6 and
     * 8.
     */
    public void setReferenceInfosWithParams(View referenceView,
                                            FrameLayout.LayoutParams frameParams) {
        VLogUtils.i("VSearchCard", "setReferenceInfos=" + referenceView + ",mIsGeneratingPanelShowing"
                + "=" + isGeneratingPanelShowing);
        referenceContainer.removeAllViews();
        hasReferences = true;
        if (referenceView != null) {
            referenceContainer.setVisibility(VISIBLE);
            referenceContainer.addView(referenceView, frameParams);
        }
        if (isGeneratingPanelShowing && operationLayout.getVisibility() == View.VISIBLE) {
            dividerView.setVisibility(View.VISIBLE);
            setReferenceBelow(R.id.operation_layout);
            startReferenceLayoutAnimation();
        } else {
            referenceLayout.setVisibility(VISIBLE);
            if (!(state == 8 || state == 6)) {
                copyIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only stores the values; the prompt appears the next time state 3 is entered through
     * refreshCompletedRetry.
     */
    public void setSearchResultPrompt(String text, boolean showMoreOption) {
        this.searchResultPrompt = text;
        this.showMoreOption = showMoreOption;
    }

    public void setReferenceMoreOptionWithNum(boolean visible, int num) {
        applyReferenceMoreOption(visible, num, true);
    }

    /**
     * With isEnable false the link text is cleared; otherwise it shows the counted label for a
     * nonzero number and the plain label for 0. Visibility is set either way.
     */
    public void applyReferenceMoreOption(boolean visible, int referenceNum, boolean isEnable) {
        VLogUtils.i("VSearchCard", "setShowReferenceMoreOption-num=" + referenceNum + ",show="
                + visible);
        if (!isEnable) {
            referenceMoreView.setText("");
        } else {
            String res;
            if (referenceNum != 0) {
                res = VResUtils.getString(context,
                        R.string.torviria_vsearch_reference_more_v2_rom16_0, referenceNum);
            } else {
                res = VResUtils.getString(context,
                        R.string.torviria_vsearch_reference_more_rom16_0);
            }
            referenceMoreView.setText(res);
        }
        referenceMoreView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shows or hides the card with a 300 ms fade and blur plus a 0.9 to 1 scale spring. A call
     * that matches the current visibility returns early; the first show forces state 1.
     * isCardShowing flips when the animation starts, so a repeat call during the animation returns
     * early.
     */
    public void showSearchCard(final boolean show) {
        VLogUtils.i("VSearchCard", "showSearchCard-show=" + show + ",state=" + state);
        if (!show) {
            this.isGeneratingPanelShowing = false;
        }
        if (this.isCardShowing == show) {
            return;
        }
        if (this.state == -1) {
            this.state = 1;
        } else if (show) {
            // Showing again resets the tracker's progress and offset.
            tracker.setProgress(0.0f).setOffset(0, 0);
        }
        refreshCardRadius();

        if (this.cardStateAnimator != null && this.cardStateAnimator.isRunning()) {
            this.cardStateAnimator.cancel();
        }

        if (this.cardShowWrapper != null && this.cardShowWrapper.isRunning()) {
            this.cardShowWrapper.cancel();
        }

        ValueAnimator heightAnimator = ValueAnimator.ofFloat();
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                searchCardRootView.setAlpha(value);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Blur on API 31 and later falls from 80 to 0 as alpha rises, so alpha 0.5
                    // gives 40.
                    float blurRadius = 80.0F - value * 80.0F;
                    SearchCardUtils.setBlur(searchCardRootView,
                            blurRadius, blurRadius, Shader.TileMode.DECAL);
                }
            }
        });
        float startValue = show ? 0.9F : 1.0F;
        float endValue = show ? 1.0F : 0.9F;
        SpringParams params = new SpringParams();
        params.setValue(startValue);
        this.cardShowWrapper = AnimationBuilder.of(params)
                .setSpring(null, endValue, 1.0f, 0.5f)
                .setMinimumVisibleChange(0.001f)
                .setStartVelocity(0f)
                .addUpdateListener(null, (engine, value, velocity) -> {
                    searchCardRootView.setScaleX(value);
                    searchCardRootView.setScaleY(value);
                });
        if (show) {
            heightAnimator.setFloatValues(0.0F, 1.0F);
        } else {
            heightAnimator.setFloatValues(1.0F, 0.0F);
        }
        // The view is chosen before the hide animation sets the state to -1.
        View currentView = this.state == 1 ? this.searchingLayout : this.errorLayout;
        this.cardStateAnimator = new AnimatorSet();
        this.cardStateAnimator.setDuration(300L);
        this.cardStateAnimator.setInterpolator(SearchCardAnimConstants.CARD_SHOW_INTERPOLATOR);
        this.cardStateAnimator.removeAllListeners();
        this.cardStateAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {
                if (!show) {
                    // When hiding, a fully reset card is reached whether the animation ends or is
                    // cancelled; a cancel also snaps alpha and blur to the final values.
                    resetCard(true);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    float blurRadius = show ? 0.0F : 80.0F;
                    SearchCardUtils.setBlur(searchCardRootView, blurRadius, blurRadius, Shader.TileMode.DECAL);
                }
                searchCardRootView.setAlpha(show ? 1.0F : 0.0F);
            }

            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    resetCard(true);
                }
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
                if (show) {
                    setVisibility(VISIBLE);
                    searchCardRootView.setVisibility(View.VISIBLE);
                    currentView.setVisibility(View.VISIBLE);
                    currentView.setAlpha(1.0f);
                    tracker.setVisibleState(1);
                    if (state == 1) {
                        updateSearchingAnimation(true);
                    } else {
                        tracker.setProgress(0.0f).setOffset(0, 0);
                        tracker.stop();
                    }
                    SearchCardUtils.setBlur(currentView, 0f, 0f, Shader.TileMode.CLAMP);
                } else {
                    hasReferences = false;
                    state = -1;
                    setTextIsSelectable(false);
                    applySelectableState(false);
                }
                isCardShowing = show;
            }
        });
        this.cardStateAnimator.play(heightAnimator);
        this.cardStateAnimator.start();
        this.cardShowWrapper.start();
    }

    public Editable getFullSearchResult() {
        return this.fullSearchResult;
    }

    public View getSearchCardRootView() {
        return this.searchCardRootView;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Expects the cumulative text each time. The call is ignored when the state disallows
     * generation or the text is empty, and only characters beyond appendedLength are queued, so
     * text that does not grow queues nothing. The full parsed text and copy text are rebuilt, and
     * an idle loop is started.
     */
    public void appendSearchResult(String text) {
        if (canGenerateText() && !VStringUtils.isEmpty(text)) {
            String increment = "";
            String input = text.replaceAll("(?m)^\\s*$\\r?\\n", "");
            if (appendedLength < input.length()) {
                increment = input.substring(appendedLength);
            }
            if (VStringUtils.isEmpty(increment)) {
                VLogUtils.d("VSearchCard", "incremental str is null");
                return;
            }
            appendedLength = input.length();
            pendingQueue.add(increment);
            fullSearchResult.clear();
            Editable parsed = resultParser.parse(input);
            fullSearchResult.append(parsed);
            copyText.setLength(0);
            copyText.append(input);
            VLogUtils.d("VSearchCard", "incrementalStr=" + increment + ",startIndex=" + appendedLength
                    + ",fullSearchResult=" + fullSearchResult + ",input=" + input);
            if (!isGenerating()) {
                generateNextText();
            }
            return;
        }
        VLogUtils.d("VSearchCard", "appendSearchResult-completed");
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies theme colors to every text, divider, icon and arrow; a custom background is
        // left in place.
        if (followSystemNightMode) {
            searchResultView.setTextColor(VResUtils.getColor(context, R.color.torviria_vsearch_card_generate_text_color_rom16_0));
            errorRetryView.setTextColor(VResUtils.getColor(context, R.color.torviria_vsearch_card_search_error_prompt_text_color_rom16_0));
            completedRetryView.setTextColor(VResUtils.getColor(context, R.color.torviria_vsearch_card_search_error_prompt_text_color_rom16_0));
            disclaimerTitle.setTextColor(VResUtils.getColor(context, R.color.torviria_vsearch_card_disclaimer_text_color_rom16_0));
            expandBtnLabel.setTextColor(VResUtils.getColor(context, R.color.torviria_vsearch_card_expand_btn_text_color_rom16_0));
            referenceTitleView.setTextColor(VResUtils.getColor(context, R.color.torviria_vsearch_card_reference_title_color_rom16_0));
            referenceMoreView.setTextColor(VResUtils.getColor(context, R.color.torviria_vsearch_card_reference_more_text_color_rom16_0));
            dividerView.setBackgroundColor(VResUtils.getColor(context, R.color.torviria_vsearch_card_divider_color_rom16_0));
            if (!hasCustomBackground) {
                searchCardRootView.setBackgroundColor(VResUtils.getColor(context, R.color.torviria_vsearch_card_background_color_rom16_0));
            }
            HashMap<String, Integer> colorMap = new HashMap<>();
            colorMap.put("highlight_path_1", VResUtils.getColor(context, R.color.torviria_vsearch_copy_icon_color_rom16_0));
            colorMap.put("highlight_path_2", VResUtils.getColor(context, R.color.torviria_vsearch_copy_icon_color_rom16_0));
            // The copy and arrow vector drawables are recolored by their named paths.
            VSvgColorUtils.getVectorDrawableAfterFillColor(copyIconDrawable, colorMap);
            copyIcon.setImageDrawable(copyIconDrawable);
            expandIconDrawable = VViewUtils.tintDrawableColor(expandIconDrawable,
                    ColorStateList.valueOf(VResUtils.getColor(context,
                            R.color.torviria_vsearch_card_expand_arrow_color_rom16_0)));
            expandBtnArrow.setImageDrawable(expandIconDrawable);
            // Tinting replaces the arrow drawable, so the expanded or collapsed rotation is
            // applied again.
            setExpandIconRotation(isExpand);
            searchingText.setTextColor(VResUtils.getColor(context, R.color.torviria_vsearch_card_searching_text_color_rom16_0));
            matchingText.setTextColor(VResUtils.getColor(context, R.color.torviria_vsearch_card_searching_text_color_rom16_0));
            errorRetryView.setTextColor(VResUtils.getColor(context, R.color.torviria_vsearch_card_search_error_prompt_text_color_rom16_0));
            HashMap<String, Integer> arrowColorMap = new HashMap<>();
            arrowColorMap.put("highlight_path",
                    VResUtils.getColor(context, R.color.torviria_vsearch_card_reference_more_arrow_color_rom16_0));
            VSvgColorUtils.getVectorDrawableAfterFillColor(referenceArrowDrawable, arrowColorMap);
            if (VDisplayUtils.isRtl()) {
                referenceMoreView.setCompoundDrawablesWithIntrinsicBounds(rotateDrawable180(referenceArrowDrawable), null, null, null);
            } else {
                referenceMoreView.setCompoundDrawablesWithIntrinsicBounds(null, null, referenceArrowDrawable, null);
            }
        }
        // The tracker theme follows night mode even when system night mode is not followed.
        if (VThemeIconUtils.isNightMode(this.context)) {
            this.tracker.setTheme(302);
        } else {
            this.tracker.setTheme(301);
        }
    }

    /**
     * After a width change while the panel shows, it rebuilds the layouts. While generating, it
     * resets the height target and cancels the spring; otherwise it re-clips the finished text
     * through refreshLayout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (needsLayoutRefresh && isGeneratingPanelShowing()) {
            StaticLayout fullSearchResultLayout = createStaticLayout(fullSearchResult, searchResultView);
            VLogUtils.d("VSearchCard", "mFullSearchResult=" + fullSearchResult + ",mWidth=" + width
                    + ",isGenerating=" + isGenerating());
            StaticLayout curResultLayout = createStaticLayout(searchResult, searchResultView);
            if (isGenerating()) {
                currentLineNum = curResultLayout.getLineCount();
                int textHeight = curResultLayout.getHeight();
                if (!isExpand) {
                    textHeight = computeTextHeight(curResultLayout);
                }
                VLogUtils.d("VSearchCard", "search result=" + searchResult + ",textHeight=" + textHeight
                        + ",mCurLineNum=" + currentLineNum + ",clip=" + clippedResultHeight
                        + ",index=" + perTextGenerateIndex);
                currentTextHeight = textHeight;
                if (expandHeightWrapper != null && expandHeightWrapper.isRunning()) {
                    expandHeightWrapper.cancel();
                }
                VViewUtils.setHeight(searchResultView, textHeight);
            } else {
                refreshLayout(fullSearchResultLayout);
            }
            needsLayoutRefresh = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is taken from the spec size whatever the spec mode is.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (measuredWidth != width) {
            width = measuredWidth;
            if (!firstMeasure && isGeneratingPanelShowing()) {
                needsLayoutRefresh = true;
            }
            firstMeasure = false;
        }
    }

    /**
     * The background goes on the root card view, and hasCustomBackground keeps night-mode changes
     * from replacing it.
     */
    @Override
    public void setBackground(Drawable drawable) {
        if (searchCardRootView == null) {
            // Called from the base constructor before the root view is inflated.
            super.setBackgroundDrawable(drawable);
            return;
        }
        this.hasCustomBackground = true;
        this.searchCardRootView.setBackground(drawable);
    }

    @Override
    public void setBackgroundColor(int color) {
        this.hasCustomBackground = true;
        this.searchCardRootView.setBackgroundColor(color);
    }

    public void setBlockDistance(int distance) {
        if (blockHandler != null) {
            blockHandler.setDistance(distance);
        }
    }

    public void setBlockHeight(int height) {
        if (blockHandler != null) {
            blockHandler.setHeight(height);
        }
    }

    @Deprecated
    public void setCardMaxHeight(int maxHeight) {
    }

    public void setDisclaimerIcon(Drawable drawable) {
        disclaimerIcon.setImageDrawable(drawable);
    }

    public void setDisclaimerTitle(String title) {
        disclaimerTitle.setText(title);
        disclaimerLayout.setContentDescription(title);
    }

    public void setDividerColor(int color) {
        this.dividerView.setBackgroundColor(color);
    }

    public void setDividerColorRes(int colorRes) {
        this.dividerView.setBackgroundColor(VResUtils.getColor(this.context, colorRes));
    }

    @Deprecated
    public void setFitMaxHeight(boolean fitMaxHeight) {
    }

    public void setFollowSystemNightMode(boolean followSystemNightMode) {
        this.followSystemNightMode = followSystemNightMode;
    }

    /**
     * Recomputes the radius and applies it to the tracker and the outline at once.
     */
    public void setFollowSystemRadius(boolean b) {
        this.followSystemRadius = b;
        cornerRadius = VThemeIconUtils.getFilletByStyle(this.context, 100, followSystemRadius);
        refreshCardRadius();
    }

    public void setListener(SearchCardListener listener) {
        this.listener = listener;
    }

    public void setOnTextGenerateListener(TextGenerateListener textGenerateListener) {
    }

    /**
     * Only stores the radius; it is applied on the next refreshCardRadius, from showSearchCard or
     * setFollowSystemRadius.
     */
    public void setRadius(float radius) {
        this.cornerRadius = radius;
    }

    public void setReferenceInfos(View contentView) {
        VLogUtils.i("VSearchCard", "setReferenceInfos");
        setReferenceInfosWithParams(contentView, new FrameLayout.LayoutParams(-1, -2));
    }

    public void setSearchErrorPrompt(String errorPrompt) {
        errorRetryView.setText(buildRetrySpan(errorPrompt, 0));
    }

    public void setSearchResultErrorPrompt(String text) {
        setSearchResultPrompt(text, true);
    }

    /**
     * Takes effect the next time the clip is computed, during generation or in onLayout.
     */
    public void setShowLineNum(int lineNum) {
        this.showLineNum = lineNum;
    }

    public void setShowReferenceMoreOption(boolean show) {
        setReferenceMoreOptionWithNum(show, 0);
    }

    /**
     * Rejected transitions are dropped. An accepted one records the previous state; if the card is
     * hidden nothing else happens. Otherwise: 0 and 1 switch the searching effect and close the
     * generating panel or swap views; 2 completes; 3 shows the retry row; 4 measures the ellipsis;
     * 6 opens the panel; 7 switches text; 8 hides the copy icon.
     */
    public void setState(int newState) {
        VLogUtils.i("VSearchCard", "new state=" + newState + ",old state=" + this.state + ","
                + "checkState=" + SearchCardStateChecker.isValidTransition(newState, this.state));
        if (!SearchCardStateChecker.isValidTransition(newState, this.state)) {
            return;
        }
        this.previousState = this.state;
        this.state = newState;
        if (!isCardShown()) {
            return;
        }
        switch (newState) {
            case 0:
                updateSearchingAnimation(false);
                if (isGeneratingPanelShowing) {
                    startSearchGeneratingAnimation(false);
                    break;
                }
                changeCardByState();
                break;
            case 1:
                updateSearchingAnimation(true);
                if (isGeneratingPanelShowing) {
                    startSearchGeneratingAnimation(false);
                    break;
                }
                changeCardByState();
                break;
            case 2:
                dispatchSearchComplete();
                break;
            case 3:
                // Posted so refreshCompletedRetry runs on a later main-thread turn, after the
                // caller's current work.
                post(new Runnable() {
                    public void run() {
                        refreshCompletedRetry();
                    }
                });
                break;
            case 4:
                updateEllipsisWidth();
                break;
            case 6:
                updateSearchingAnimation(false);
                if (!isGeneratingPanelShowing) {
                    startSearchGeneratingAnimation(true);
                }
                break;
            case 7:
                searchingLayout.animateSwitch();
                break;
            case 8:
                copyIcon.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void setUseCustomCopyLogic(boolean isCustom) {
        this.useCustomCopy = isCustom;
    }
}
