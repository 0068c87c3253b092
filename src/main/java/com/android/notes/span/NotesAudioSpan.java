/*
 * Renders an audio attachment as a rounded card inside note text and serves it to the editor's
 * span interfaces. measureWidth sets totalWidth, totalHeight and maxTextWidth, and every text draw
 * goes through createLayout, which wraps at maxTextWidth, so measurement has to run before
 * drawing. drawContent picks the background and the paint alphas from press, focus and AI state,
 * then draws one of four layouts chosen by getDisplayState. drawToBitmap and getShadowImageBitmap
 * repeat the default layout at origin 0,0 for off-screen bitmaps. The AudioSpanData holds the
 * name, title, colour index and state, and is kept in step with the base class's AttachmentBean.
 */
package com.android.notes.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.BidiFormatter;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.EditText;

import c6.SpanHighlightable;

import cb.ImageCacheHelper;
import cb.SpanDrawable;
import marker.SpanMarker;
import cb.SpanPressable;

import cd.NoteBlockParser;
import cd.NoteEndParser;
import cd.NoteFileParser;
import cd.NoteSpanParser;
import operator.NoteOperator;

import com.android.notes.R;
import com.android.notes.db.data.AttachmentBean;
import com.android.notes.span.attachment.AttachmentFileChecker;
import com.android.notes.span.attachment.BaseAttachSpan;
import com.android.notes.span.base.BaseResponse;
import com.android.notes.span.base.SpanDataProvider;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.NoteInfoUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.TextSizeUtils;
import com.torviria.core.utils.G2CornerUtil;

import ai.AIStateAware;

import ed.PressFeedback;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import host.EditorMarker;

import k3.AudioSpanData;
import k3.MediaFileFactory;

import org.json.JSONObject;

import theme.ThemeColorManager;

import spanapi.HolderProvider;
import zc.SpanClickable;
import spanapi.XhtmlSpan;
import zc.SpanSerializable;
import editor.EditorStateManager;
import spanapi.DividerStyleable;
import zc.SpanRenderer;
import zc.SpanTextProvider;

/**
 * 语音适配
 */
public class NotesAudioSpan extends BaseAttachSpan implements DividerStyleable, AIStateAware, EditorStateManager, BaseResponse, SpanRenderer,
        HolderProvider, SpanMarker, SpanPressable, ImageCacheHelper, SpanDrawable, SpanTextProvider, SpanClickable, XhtmlSpan, SpanSerializable,
        SpanHighlightable {
    private static final String TAG = "NotesAudioSpan";
    /**
     * Shared, not copied: duplicateSpan passes this same instance to the new span, so changes made
     * through either span show in both.
     */
    private AudioSpanData audioData;
    /**
     * Application context set in initPaints; all resources, strings and drawables are read through
     * it.
     */
    private Context context;
    // 整体宽度
    private int totalWidth;
    // 整体高度
    private int totalHeight = 0;
    // 语音图标宽度
    private int iconWidth;
    // 语音图标高度
    private int iconHeight;
    // 文件名y轴偏移
    private int nameOffsetY = 0;
    // 左侧内间距
    private int horizontalPadding;
    // 末端内间距
    private int endPadding = 0;
    // 上侧内间距
    private int topPadding;
    // 下侧内间距
    private int bottomPadding;
    // 时间y轴偏移
    private int timeOffsetY = 0;
    // 标签y轴偏移
    private int labelOffsetY = 0;
    // 标签x轴偏移
    private int labelOffsetX = 0;
    // 时间x轴偏移
    private int timeOffsetX = 0;
    // 标题y轴偏移
    private int titleOffsetY;
    // 基线比例
    private float baselineRatio = 0.0f;
    // 最大文本宽度
    private int maxTextWidth;
    // 画笔
    private Paint backgroundPaint;
    // 文本画笔
    private TextPaint nameTextPaint;
    // 标题画笔
    private TextPaint titleTextPaint;
    // 时间文本画笔
    private TextPaint timeTextPaint;
    // 标签文本画笔
    private TextPaint labelTextPaint;
    // 语音图标
    private Drawable speakerIcon;
    // 播放图标
    private Drawable playIcon;
    // 加载图标
    private Drawable loadingIcon;
    // 更多图标
    private Drawable moreIcon;
    // 状态监听
    private AudioStateListener stateListener;
    // 圆角半径
    private float cornerRadius;
    // 字体大小列表
    private ArrayList fontSizes;
    /**
     * Recomputed from the colour index on every unpressed draw in drawContent, not only in
     * initPaints.
     */
    private int nameColor = 0;
    private int titleColor = 0;
    /**
     * Set on each press-down when the EditText's context is an EditorMarker; while it is true,
     * isPressed reports false, so drawContent keeps the unpressed background.
     */
    boolean skipPressHandling = false;
    // search highlight: whether the name is drawn for a search, and the keyword it highlights
    private boolean searchMode = false;
    private String searchKeyword;

    /**
     * The bean goes to the base class first, and audioData must be stored before initPaints runs,
     * because initPaints reads its colour index for the name and title colours.
     */
    public NotesAudioSpan(AudioSpanData audioData) {
        super(audioData.getAttachmentBean());
        this.audioData = audioData;
        initPaints();
    }

    /**
     * Adds a SearchTextHighLightColorSpan over every non-overlapping occurrence of searchText. No
     * flags are passed, so the match is case-sensitive. For example, searching "ab" in "abab"
     * marks 0–2 and 2–4. An empty text or an empty keyword only logs a warning.
     */
    private void addHighlight(SpannableStringBuilder spannable, String searchText) {
        try {
            if (TextUtils.isEmpty(spannable)) {
                LogUtils2.w(TAG, "<addHighlight> spannable == null");
                return;
            }
            if (TextUtils.isEmpty(searchText)) {
                LogUtils2.w(TAG, "<addHighlight> searchText == null");
                return;
            }
            // The keyword is matched literally, so metacharacters in it have no special meaning.
            // A pattern error is only logged and nothing is highlighted.
            Matcher regex = Pattern.compile(Pattern.quote(searchText)).matcher(spannable);
            int color = context.getResources().getColor(R.color.search_highlight_color, null);
            while (regex.find()) {
                int startPos = regex.start();
                int endPos = regex.end();
                spannable.setSpan(new SearchTextHighLightColorSpan(color), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (PatternSyntaxException e) {
            LogUtils2.e(TAG, "<addHighlight> error", e);
        }
    }

    /**
     * 调整语音标题字体大小
     */
    private void adjustTitleSize() {
        // The default size is restored on every call, so a size shrunk for an earlier title does
        // not carry over to the next one.
        titleTextPaint.setTextSize(context.getResources().getDimension(R.dimen.text_record_item_title));
        StaticLayout layout = createLayout(audioData.getTitle(), titleTextPaint);
        // 尝试不同的字体大小，直到适应一行
        if (layout.getLineCount() > 1) {
            // Sizes are tried in list order, record_title_text_size_21 down to _18. If none of
            // them gives one line, the last size tried stays set on the paint.
            for (int i = 0; i < fontSizes.size(); i++) {
                titleTextPaint.setTextSize((float) fontSizes.get(i));
                layout = createLayout(audioData.getTitle(), titleTextPaint);
                if (layout.getLineCount() == 1) {
                    LogUtils2.i(TAG, "use font size :" + i);
                    break;
                }
            }
        } else {
            LogUtils2.i(TAG, "use default size");

        }


    }

    /**
     * Draws the text at the card origin shifted by timeOffsetX and timeOffsetY. Like all text
     * here, the layout wraps at maxTextWidth.
     */
    private void drawTimeText(Canvas canvas, String text, float drawLeft, int drawTop) {
        canvas.save();
        canvas.translate(drawLeft + timeOffsetX, drawTop + timeOffsetY);
        StaticLayout staticLayout = createLayout(text, timeTextPaint);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * In RTL the passed drawLeft is discarded and the icon is pinned near the right edge. Its left
     * edge becomes totalWidth - iconWidth - horizontalPadding, so 600, 40 and 20 give bounds from
     * 540 to 580, measured from 0 rather than from the caller's x.
     */
    private void drawSpeakerIcon(Canvas canvas, float drawLeft, int drawTop) {
        if (DisplayUtils.isRtl()) {
            drawLeft = totalWidth - iconWidth - horizontalPadding * 2;
        }
        canvas.save();
        speakerIcon.setBounds(
                (int) drawLeft + horizontalPadding,
                drawTop + topPadding,
                (int) drawLeft + iconWidth + horizontalPadding,
                drawTop + topPadding + iconHeight
        );
        speakerIcon.draw(canvas);
        canvas.restore();
    }

    /**
     * Uses the same placement as drawSpeakerIcon but for any drawable, and sizes it with the
     * speaker icon's width and height, so the play and loading icons are fitted into that box.
     */
    private void drawIcon(Canvas canvas, Drawable drawable, float drawLeft, int drawTop) {
        if (DisplayUtils.isRtl()) {
            drawLeft = totalWidth - iconWidth - horizontalPadding * 2;
        }
        canvas.save();
        drawable.setBounds(
                (int) drawLeft + horizontalPadding,
                drawTop + topPadding,
                (int) drawLeft + iconWidth + horizontalPadding,
                drawTop + topPadding + iconHeight
        );
        drawable.draw(canvas);
        canvas.restore();
    }

    private void drawName(Canvas canvas, float drawLeft, int drawTop) {
        canvas.save();
        String realName = getShowName();
        // In RTL the name is wrapped by an RTL-context BidiFormatter with isolation, so a
        // left-to-right file name keeps its own order inside right-to-left text.
        if (DisplayUtils.isRtl()) {
            BidiFormatter fmt = BidiFormatter.getInstance(true);
            realName = fmt.unicodeWrap(realName, true);
        }
        SpannableStringBuilder spannable = new SpannableStringBuilder("" + realName);
        if (searchMode) {
            addHighlight(spannable, searchKeyword);
        }
        // LTR text starts 4dp left of drawLeft. RTL text starts endPadding from the canvas origin
        // and ignores drawLeft.
        canvas.translate(DisplayUtils.isRtl() ? endPadding : drawLeft - DisplayUtils.dpToPx(4.0f), drawTop + nameOffsetY);
        StaticLayout staticLayout = createLayout(spannable, nameTextPaint);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Places the more icon just left of the right-aligned label. Its right edge is totalWidth -
     * endPadding - label width - labelOffsetX, and its left edge is one intrinsic icon width
     * further left. For example, 600 - 42 - 50 - 32 gives 476, and 476 - 24 gives 452, both
     * shifted by drawLeft.
     */
    private void drawMoreIcon(Canvas canvas, float drawLeft, int drawTop) {
        String labelToday = context.getString(R.string.record_more);
        float startX = drawLeft + totalWidth - endPadding
                - labelTextPaint.measureText(labelToday) - moreIcon.getIntrinsicWidth() - labelOffsetX;
        float endX = drawLeft + totalWidth - endPadding - labelTextPaint.measureText(labelToday) - labelOffsetX;
        canvas.save();
        moreIcon.setBounds(
                (int) startX,
                drawTop + labelOffsetY,
                (int) endX,
                drawTop + labelOffsetY + moreIcon.getIntrinsicHeight()
        );
        moreIcon.draw(canvas);
        canvas.restore();
    }

    private void drawLabel(Canvas canvas, float drawLeft, int drawTop) {
        String labelToday = context.getString(R.string.record_more);
        // Right-aligns the label so that its text ends endPadding from the card's right edge.
        float startX = totalWidth - endPadding - labelTextPaint.measureText(labelToday);
        canvas.save();
        canvas.translate(drawLeft + startX, drawTop + labelOffsetY);
        StaticLayout staticLayout = createLayout(labelToday, labelTextPaint);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    private void drawTitle(Canvas canvas, float drawLeft, int drawTop) {
        // 调整字号以适应一行
        adjustTitleSize();
        // The title follows drawName's horizontal rule and sits titleOffsetY below the top.
        // adjustTitleSize has just set the paint size that the layout below measures with.
        canvas.save();
        canvas.translate(DisplayUtils.isRtl() ? endPadding : drawLeft - DisplayUtils.dpToPx(4.0f), drawTop + titleOffsetY);
        // 绘制语音标题
        StaticLayout titleLayout = createLayout(audioData.getTitle(), titleTextPaint);
        titleLayout.draw(canvas);
        canvas.restore();
    }


    /**
     * When the name is wider than maxTextWidth, truncation keeps the extension. It tries shorter
     * and shorter prefixes joined to "..." and the extension, and takes the first that fits. For a
     * 10-character name, the first try keeps 9 characters.
     */
    private String getShowName() {
        String displayName = audioData.getDisplayName();
        // 过长时截取
        if (nameTextPaint != null && nameTextPaint.measureText(displayName) > maxTextWidth) {
            // 获取文件扩展名
            String displayNameExtension = FileUtils.getFileNameExtension(displayName, true);
            // 从最大长度开始，逐个减少文本长度，直到找到适合的 displayName
            for (int i = displayName.length(); i > 0; i--) {
                // The first pass, i = length, drops one character and the last pass, i = 1, keeps
                // none. If nothing fits, the full name is returned unchanged.
                String tmpDisplayName = displayName.substring(0, i - 1) + "..." + displayNameExtension;
                if (nameTextPaint.measureText(tmpDisplayName) <= maxTextWidth) {
                    displayName = tmpDisplayName;
                    break;
                }
            }
        }
        LogUtils2.i(TAG, "getShowName displayName:" + displayName);
        return displayName;
    }

    /**
     * Builds every paint, drawable and dimension from resources once. The sizes stay fixed after
     * this, but drawContent recomputes the name and title colours on each unpressed draw.
     */
    private void initPaints() {
        context = getAppContext();
        speakerIcon = context.getResources().getDrawable(R.drawable.audio_attach_image, null);
        nameColor = NoteInfoUtils.getNameColor(audioData.getColorIndex());
        titleColor = NoteInfoUtils.blendColor(0.47f, NoteInfoUtils.getNameColor(audioData.getColorIndex()));
        nameTextPaint = new TextPaint();
        nameTextPaint.setTextSize(context.getResources().getDimension(R.dimen.text_record_item_name));
        nameTextPaint.setColor(nameColor);
        nameTextPaint.setAntiAlias(true);
        FontUtils.applyDefaultFontToPaint(nameTextPaint, FontUtils.FontWeight.LEGACY_W650);
        TextSizeUtils.applyScale(nameTextPaint, 5);

        titleTextPaint = new TextPaint();
        titleTextPaint.setTextSize(context.getResources().getDimension(R.dimen.text_record_item_title));
        titleTextPaint.setColor(titleColor);
        titleTextPaint.setAntiAlias(true);
        FontUtils.applyDefaultFontToPaint(titleTextPaint, FontUtils.FontWeight.LEGACY_W550);
        TextSizeUtils.applyScale(titleTextPaint, 5);

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(context.getResources().getColor(R.color.color_e5e5e5, context.getTheme()));
        horizontalPadding = (int) context.getResources().getDimension(R.dimen.padding_10);
        topPadding = (int) context.getResources().getDimension(R.dimen.padding_11);
        bottomPadding = (int) context.getResources().getDimension(R.dimen.padding_11);
        nameOffsetY = (int) context.getResources().getDimension(R.dimen.padding_27);
        endPadding = (int) context.getResources().getDimension(R.dimen.padding_21);
        titleOffsetY = (int) context.getResources().getDimension(R.dimen.padding_25);

        // This value is used by drawToBitmap and getShadowImageBitmap. drawContent reads the
        // radius again before every draw.
        cornerRadius = ThemeColorManager.getInstance().getRadius(context, 4);
        // The speaker drawable's intrinsic size also sizes the play and loading icons in drawIcon,
        // and iconHeight drives totalHeight in measureWidth.
        iconWidth = speakerIcon.getIntrinsicWidth();
        iconHeight = speakerIcon.getIntrinsicHeight();
        playIcon = context.getResources().getDrawable(R.drawable.audio_attach_play, null);
        loadingIcon = context.getResources().getDrawable(R.drawable.audio_attach_loading, null);
        moreIcon = context.getResources().getDrawable(R.drawable.audio_attach_more, null);
        timeTextPaint = new TextPaint();
        timeTextPaint.setTextSize(context.getResources().getDimension(R.dimen.text_record_item_time));
        timeTextPaint.setColor(context.getResources().getColor(R.color.color_b8b8b8, context.getTheme()));
        timeTextPaint.setAntiAlias(true);
        FontUtils.applyDefaultFontToPaint(timeTextPaint, FontUtils.FontWeight.LEGACY_W650);
        TextSizeUtils.applyScale(timeTextPaint, 5);

        labelTextPaint = new TextPaint();
        labelTextPaint.setTextSize(context.getResources().getDimension(R.dimen.text_record_item_title));
        labelTextPaint.setColor(context.getResources().getColor(R.color.color_8e8e8e, context.getTheme()));
        labelTextPaint.setAntiAlias(true);
        FontUtils.applyDefaultFontToPaint(labelTextPaint, FontUtils.FontWeight.LEGACY_W550);
        TextSizeUtils.applyScale(labelTextPaint, 5);

        timeOffsetY = (int) context.getResources().getDimension(R.dimen.padding_18);
        timeOffsetX = (int) context.getResources().getDimension(R.dimen.padding_17);

        labelOffsetY = (int) context.getResources().getDimension(R.dimen.padding_20);
        labelOffsetX = (int) context.getResources().getDimension(R.dimen.padding_16);

        // Candidate title sizes for adjustTitleSize, stored as boxed floats from getDimension and
        // tried in insertion order.
        fontSizes = new ArrayList();
        fontSizes.add(context.getResources().getDimension(R.dimen.record_title_text_size_21));
        fontSizes.add(context.getResources().getDimension(R.dimen.record_title_text_size_20));
        fontSizes.add(context.getResources().getDimension(R.dimen.record_title_text_size_19));
        fontSizes.add(context.getResources().getDimension(R.dimen.record_title_text_size_18));
    }

    /**
     * 创建一个StaticLayout
     *
     * @param text  文本
     * @param paint 画笔
     * @return 静态Layout
     */
    private StaticLayout createLayout(CharSequence text, TextPaint paint) {
        // Wraps at maxTextWidth, which measureWidth sets, so the line count that adjustTitleSize
        // checks depends on the last measurement. Line spacing is a 1.0 multiplier plus 10 px,
        // with no extra font padding.
        return new StaticLayout(
                text,
                paint,
                maxTextWidth,
                Layout.Alignment.ALIGN_NORMAL,
                1.0f,
                10,
                false
        );
    }

    /**
     * 测量附件宽度
     *
     * @param fontMetric 度量
     * @return 宽度
     */
    @Override
    public int measureWidth(int i, Paint paint, CharSequence charSeq, int start, int end, Paint.FontMetricsInt fontMetric) {
        // Widgets use the fixed share width. Everywhere else the attach width is requested for the
        // non-widget case.
        if (inWidget) {
            totalWidth = (int) DisplayUtils.MAX_SHARE_WIDTH;
        } else {
            totalWidth = AttachmentFileChecker.getAttachWidth(false);
        }
        // The height is the icon plus top and bottom padding; for example, 40 + 11 + 11 gives 62.
        totalHeight = iconHeight + topPadding + bottomPadding;
        if (fontMetric != null) {
            // Ascent and descent are centred on the baseline by integer halves, so an odd height
            // loses a pixel: 63 gives -31 and 31.
            fontMetric.top = fontMetric.ascent = -totalHeight / 2;
            fontMetric.bottom = fontMetric.descent = totalHeight / 2;
        }
        // The text room is the card width minus one horizontal padding, the icon and twice
        // endPadding; for example, 600 - 20 - 40 - 42 gives 498.
        maxTextWidth = totalWidth - horizontalPadding - iconWidth - endPadding * 2;
        return totalWidth;
    }

    @Override
    protected String getPrefix() {
        return "#_AUDIO_START";
    }

    @Override
    public String getDescription() {
        // Joins the sound string with the truncated name from getShowName, so the result depends
        // on the current maxTextWidth.
        return context.getString(R.string.sound) + " , " + getShowName();
    }

    @Override
    public boolean isPressed() {
        if (skipPressHandling) {
            return false;
        }
        return super.isPressed();
    }

    /**
     * Keeps audioData's bean in step with the base class; getAttachmentBean does the same when the
     * bean is read.
     */
    @Override
    public void setAttachmentBean(AttachmentBean attachmentBean) {
        super.setAttachmentBean(attachmentBean);
        audioData.setAttachmentBean(attachmentBean);
    }

    @Override
    public String getMimeType() {
        return MediaFileFactory.getMimeType(audioData.getFilePath());
    }

    /**
     * Stores the argument as audioData's file name; it does nothing when audioData is null.
     */
    @Override
    public void setFileName(String deletedPath) {
        if (audioData != null) {
            audioData.setFileName(deletedPath);
        }
    }

    @Override
    public String getSpanKind() {
        return "Button";
    }

    @Override
    public void setState(int state) {
        // Only stores the state in audioData; nothing is redrawn here.
        getAudioData().setState(state);
    }

    public AudioSpanData getAudioData() {
        return audioData;
    }

    public String getFileName() {
        // Storage is initialised before the display name is resolved to a file name.
        FileUtils.initStorage(context);
        return FileUtils.resolveFileName(audioData.getDisplayName());
    }


    /**
     * 设置是否展示在小部件中
     */
    @Override
    public void setInWidget(boolean inWidget) {
        // Only records the flag; totalWidth changes at the next measureWidth or measure call.
        if (this.inWidget != inWidget) {
            this.inWidget = inWidget;
        }
    }

    /**
     * 是否展示在小部件中
     */
    private boolean inWidget;

    /**
     * Callback invoked by notifyStateListener with the current attachment bean.
     */
    public interface AudioStateListener {
        void onStateChanged(AttachmentBean attachmentBean);
    }

    /**
     * 通知状态改变
     */
    public void notifyStateListener() {
        // With no listener set, the notification is dropped.
        if (stateListener != null) {
            stateListener.onStateChanged(getAttachmentBean());
        }
    }

    /**
     * 获取占位符
     *
     * @return 占位符
     */
    @Override
    public String getPlaceholder() {
        return "";
    }

    /**
     * 设置状态改变监听
     */
    public void setStateListener(AudioStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * 绘制附件内容
     *
     * @param canvas 画布
     * @param x      x坐标
     * @param top    顶部
     */
    @Override
    public void drawContent(Canvas canvas, CharSequence charSeq, int start, int end, float x,
                            int top, int y, int bottom, Paint paint) {
        canvas.save();
        // The text column starts after the icon and two horizontal paddings; for example, x 0,
        // padding 20 and icon 40 give 80.
        float drawLeft = x + horizontalPadding * 2 + iconWidth;
        // Pressed cards use Silver_3. Otherwise the background is dark or light depending on the
        // colour index.
        if (isPressed()) {
            backgroundPaint.setColor(context.getResources().getColor(
                    R.color.Silver_3, context.getTheme()));
        } else {
            int rIdRecordBg = NoteInfoUtils.isDarkStyle(audioData.getColorIndex())
                    ? R.color.color_334041 : R.color.color_e5e5e5;
            backgroundPaint.setColor(context.getResources().getColor(rIdRecordBg, context.getTheme()));
        }
        // The radius is read from ThemeColorManager on every draw instead of being kept from
        // initPaints.
        cornerRadius = ThemeColorManager.getInstance().getRadius(context, 4);
        G2CornerUtil.canvasDrawG2RoundRect(canvas, x, top, x + totalWidth, top + totalHeight, cornerRadius, cornerRadius, backgroundPaint);
        // While the base class's AI execution flag is set, the name, title and speaker icon drop
        // to alpha 64 out of 255.
        if (aiExecuteState) {
            nameTextPaint.setAlpha(16 * 4);
            titleTextPaint.setAlpha(16 * 4);
            speakerIcon.setAlpha(16 * 4);
        } else {
            // During press or focus feedback on this span, the alpha follows the feedback
            // fraction; for example, 0.4 × 255 gives 102 after truncation.
            if (PressFeedback.isPressing() && PressFeedback.getPressedSpan() == this) {
                int alpha = (int) (PressFeedback.getPressAlpha() * 255);
                nameTextPaint.setAlpha(alpha);
                titleTextPaint.setAlpha(alpha);
                speakerIcon.setAlpha(alpha);
            } else if (PressFeedback.isFocusing() && PressFeedback.getPressedSpan() == this) {
                int alpha = (int) (PressFeedback.getFocusAlpha() * 255);
                nameTextPaint.setAlpha(alpha);
                titleTextPaint.setAlpha(alpha);
                speakerIcon.setAlpha(alpha);
            } else {
                // setColor replaces the paint's alpha with the colour's own alpha, which undoes
                // the lowered alpha from the branches above, so text faded by a press returns to
                // normal.
                nameColor = NoteInfoUtils.getNameColor(audioData.getColorIndex());
                nameTextPaint.setColor(nameColor);
                titleColor = NoteInfoUtils.blendColor(0.47f, NoteInfoUtils.getNameColor(audioData.getColorIndex()));
                titleTextPaint.setColor(titleColor);
                speakerIcon.setAlpha(255);
            }
        }
        // 按显示状态绘制
        switch (getDisplayState()) {
            // -1 shows the today text and the play icon. 1 also adds the label and the more icon.
            // 100 shows the loading-recognition text with the loading icon. Any other state draws
            // the name, title and speaker icon.
            case -1 -> {
                String timeText = context.getString(R.string.record_item_today);
                drawTimeText(canvas, timeText, x, top);
                drawIcon(canvas, playIcon, x, top);
            }
            case 1 -> {
                String labelToday = context.getString(R.string.record_item_today);
                drawTimeText(canvas, labelToday, x, top);
                drawLabel(canvas, x, top);
                drawMoreIcon(canvas, x, top);
                drawIcon(canvas, playIcon, x, top);
            }
            case 100 -> {
                // 绘制时间
                String labelToday = context.getString(R.string.loading_recognition);
                drawTimeText(canvas, labelToday, x, top);
                drawIcon(canvas, loadingIcon, x, top);
            }
            default -> {
                // Only this branch uses drawLeft; the other cases pass x and place each item
                // through its own offsets.
                drawName(canvas, drawLeft, top);
                drawTitle(canvas, drawLeft, top);
                drawSpeakerIcon(canvas, x, top);
            }
        }

        // Matches the save at the start, so the caller's canvas state is returned unchanged.
        canvas.restore();
    }

    /**
     * 获取分隔符
     *
     * @return 分隔符
     */
    @Override
    public String getSeparator() {
        return "\n";
    }

    /**
     * 获取基线比例
     *
     * @return 比例值
     */
    @Override
    public float getBaselineRatio() {
        // Set by drawContent2 on each draw and 0 before the first one.
        return baselineRatio;
    }

    /**
     * 获取高度
     *
     * @return 高度值
     */
    @Override
    public int getHeight() {
        // Stays 0 until measureWidth has run.
        return totalHeight;
    }

    /**
     * 获取文本表示，模式为1时返回空串
     *
     * @param text   原文本字符
     * @param enMode 模式
     * @return 文本表示
     */
    @Override
    public String getRepresentation(Spannable text, int enMode) {
        // Mode 1 yields no text. Any other mode gives the audio attachment label, a full-width
        // colon and the truncated name.
        if (enMode == 1) {
            return "";
        }
        return context.getString(R.string.audio_attachment) + " \uff1a " + getShowName();
    }

    /**
     * 生成阴影图片
     *
     * @return 阴影图片
     */
    @Override
    public Bitmap getShadowImageBitmap() {
        Rect realBounds = getRealBounds();
        int shadowExpand = 1;
        int shadowCorner = 5;
        int redColorIndex = 9;
        // Export builds use a larger width inset and corner reduction, while the red index stays 9
        // in both cases.
        if (DisplayUtils.isExportProject()) {
            shadowExpand = 10;
            shadowCorner = 15;
            redColorIndex = 9;
        }
        // The full-pic path applies in night mode, or in day mode when the colour index equals
        // redColorIndex.
        boolean isPurnFullPic = (!DisplayUtils.sIsNightMode && (audioData.getColorIndex() == redColorIndex)) || DisplayUtils.sIsNightMode;
        // Full-pic narrows the bitmap by shadowExpand, for example 600 - 10 = 590 in export, and
        // the corner radius below is reduced by shadowCorner.
        int outWidth = isPurnFullPic ? (realBounds.width() - shadowExpand) : realBounds.width();
        // 创建一个用于渲染的Bitmap
        Bitmap bitmap = Bitmap.createBitmap(outWidth, realBounds.height(), Bitmap.Config.ARGB_8888, true);
        // 创建Canvas
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        float drawLeft = 0 + horizontalPadding * 2 + iconWidth;
        paint.setColor(NoteInfoUtils.getBackgroundColor(audioData.getColorIndex()));
        G2CornerUtil.canvasDrawG2RoundRect(canvas, 0, 0,
                0 + totalWidth, 0 + totalHeight,
                isPurnFullPic ? (cornerRadius - shadowCorner) : cornerRadius,
                isPurnFullPic ? (cornerRadius - shadowCorner) : cornerRadius,
                paint);
        // Alpha is forced back to 255 so that a press or AI fade left on these shared paints does
        // not reach the bitmap.
        nameTextPaint.setAlpha(255);
        titleTextPaint.setAlpha(255);
        drawName(canvas, drawLeft, 0);
        // 绘制语音标题
        drawTitle(canvas, drawLeft, 0);
        // 绘制喇叭图标
        canvas.save();
        StaticUtils.switchCanvasNightMode(canvas, 0);
        drawIcon(canvas, context.getResources().getDrawable(R.drawable.audio_attach_image, null), 0, 0);
        canvas.restore();
        canvas.scale(shadowScaleX(), shadowScaleY());
        return bitmap;
    }

    /**
     * 获取样式类型
     *
     * @return 样式类型
     */
    @Override
    public int getStyleType() {
        return 0x003A;
    }

    /**
     * 获取支持的样式
     *
     * @return 支持的样式
     */
    @Override
    public Class getSupportedStyle() {
        return NotesAudioSpan.class;
    }

    /**
     * 获取触摸区域
     *
     * @return 触摸区域
     */
    @Override
    public Rect getTouchBounds(int touchYOffset) {
        // The touch area is the drawn bounds with the right edge pulled in by twice endPadding,
        // which is 42 px fewer when endPadding is 21.
        Rect seekRect = getRealBounds();
        seekRect.set(seekRect.left, seekRect.top,
                seekRect.right - endPadding * 2, seekRect.bottom);
        return seekRect;
    }

    /**
     * 获取类型名称
     *
     * @return 类型名称
     */
    @Override
    public String getTypeName() {
        return TAG;
    }

    /**
     * 获取宽度
     *
     * @return 宽度
     */
    @Override
    public int getWidth() {
        return totalWidth;
    }

    /**
     * 设置显示名称
     *
     * @param displayName 显示名称
     */
    @Override
    public void setDisplayName(String displayName) {
        audioData.setDisplayName(displayName);
    }

    /**
     * 在画布上绘制附件
     *
     * @param canvas 画布
     */
    @Override
    public void drawToBitmap(Canvas canvas) {
        // Draws the default layout at origin 0,0 with backgroundPaint and the text paints in
        // whatever colour and alpha drawContent last set.
        float drawLeft = 0 + horizontalPadding * 2 + iconWidth;
        // The card's background goes first so that name, title and icon are drawn over it.
        G2CornerUtil.canvasDrawG2RoundRect(canvas, 0, 0,
                0 + totalWidth, 0 + totalHeight,
                cornerRadius, cornerRadius,
                backgroundPaint);
        drawName(canvas, drawLeft, 0);
        // 绘制语音标题
        drawTitle(canvas, drawLeft, 0);
        drawSpeakerIcon(canvas, 0, 0);
    }

    /**
     * 计算基线比例后绘制内容
     *
     * @param canvas    画布
     * @param x         x坐标
     * @param lineStart 顶部
     * @param baseline  基线位置
     * @param lineEnd   底部
     */
    @Override
    public void drawContent2(int dir, Canvas canvas, CharSequence text, int start, int end, float x,
                             int lineStart, int baseline, int lineEnd, Paint paint) {
        // Gives the baseline's position as a fraction of the line height; lineStart 0, baseline 30
        // and lineEnd 40 give 30.1 / 40.1 ≈ 0.75. The 0.1 terms keep a zero-height line from
        // dividing by zero.
        baselineRatio = ((float) (baseline - lineStart) + 0.1f) / ((float) (lineEnd - lineStart) + 0.1f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            StaticUtils.switchCanvasNightMode(canvas, 0);
        }
        // lineStart is passed as the top and lineEnd as the bottom.
        this.drawContent(canvas, text, start, end, x, lineStart, baseline, lineEnd, paint);
    }

    /**
     * 测量宽度
     */
    @Override
    public void measure(boolean forExport) {
        // Unlike measureWidth, this passes inWidget to getAttachWidth and leaves totalHeight and
        // maxTextWidth as they were.
        totalWidth = AttachmentFileChecker.getAttachWidth(inWidget);
    }

    /**
     * 是否需要绘制灰色滤镜
     *
     * @return 是否需要
     */
    @Override
    public boolean needDrawGray() {
        return true;
    }

    /**
     * 复制SPAN
     *
     * @return 复制的SPAN
     */
    @Override
    public BaseAttachSpan duplicateSpan() {
        // The copy shares this span's audioData object and builds its own paints and drawables.
        return new NotesAudioSpan(audioData);
    }

    /**
     * 按下时记录是否处于指定的编辑页中
     */
    @Override
    public boolean onSpanPressDown(SpanDataProvider provider, MotionEvent event, EditText editText) {
        // Recomputed on every press-down, so a press in an editor whose context is not an
        // EditorMarker clears the flag.
        skipPressHandling = editText != null && editText.getContext() instanceof EditorMarker;
        return super.onSpanPressDown(provider, event, editText);
    }

    @Override
    public FileUtils.TYPE getFileType() {
        return FileUtils.TYPE.TYPE_AUDIO;
    }

    @Override
    protected String getAltText() {
        return getAppContext().getString(R.string.task_label_recording);
    }

    @Override
    public String getText(String mode) {
        if (audioData == null) {
            return "";
        }
        return audioData.getDisplayName();
    }

    @Override
    public AttachmentBean getAttachmentBean() {
        // Copies the base bean into audioData before returning it, so the two agree after every
        // read.
        audioData.setAttachmentBean(super.getAttachmentBean());
        return super.getAttachmentBean();
    }

    @Override
    public int shaderColor() {
        // Black with alpha 0x40, which is 64 out of 255.
        return Color.parseColor("#40000000");
    }

    @Override
    public int shaderWidth() {
        return DisplayUtils.dpToPx(8.0f);
    }

    @Override
    public float shadowScaleX() {
        return 0.5f;
    }

    @Override
    public float shadowScaleY() {
        return 0.5f;
    }

    @Override
    protected String getSuffix() {
        return "AUDIO_END_#";
    }

    @Override
    public String getDisplayText() {
        // Returns the width-truncated name, so the result depends on the maxTextWidth set by
        // measureWidth.
        return getShowName();
    }

    @Override
    public void initOptions() {
        // Each attachOption call returns an object that takes the next option, so all five options
        // are registered in one chain.
        attachOption(new NoteSpanParser())
                .attachOption(new NoteBlockParser())
                .attachOption(new NoteFileParser("file"))
                .attachOption(new NoteOperator("file"))
                .attachOption(new NoteEndParser());
    }

    @Override
    protected JSONObject createBaseJson() {
        // Null when there is no audio data; otherwise the JSON comes from audioData.
        return audioData != null ? audioData.toJson() : null;
    }

    @Override
    public String getDisplayName() {
        // getText and getDisplayName return the full name, unlike getDisplayText and
        // getDescription, which return the truncated one.
        if (audioData == null) {
            return "";
        }
        return audioData.getDisplayName();
    }
}
