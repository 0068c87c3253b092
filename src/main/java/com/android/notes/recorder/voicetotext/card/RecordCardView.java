/*
 * Shows one recording's card as a single state at a time: a conversion percentage, a retry link,
 * an empty notice, a status line, a static summary or transcript text, or a live list of converted
 * speech. bindData must run before any show method, because each show method returns early while
 * recordData is null. Each show method hides every other state's view and shows its own, so
 * whichever show method ran last decides what is visible. The link state sends taps to the
 * RecordSheetCallback given through setRecordSheetCallBack.
 */
package com.android.notes.recorder.voicetotext.card;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.handwritten.utils.CollectionUtils2;
import com.android.notes.recorder.NotesRecordSpan;
import com.android.notes.recorder.NotesRecordSpanData;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.NoteInfoUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.ResourceUtils;
import com.android.notes.utils.ResourceUtils2;

import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Objects;

import popup.PopupManager;

import recordcard.RecordCardAdapter;

import recordsheet.RecordSheetCallback;

public class RecordCardView extends LinearLayout {
    private static final String TAG = "RecordCardView";
    private final Context context;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RecordCardAdapter adapter;
    /**
     * Cleared whenever the summary or transcript text view is shown, while the live list itself is
     * handed straight to the adapter.
     */
    private LinkedList items = new LinkedList();
    private FixedLineHeightTextView summaryText;
    private FixedLineHeightTextView headerText;
    private TextView linkText;
    private TextView statusText;
    private TextView emptyText;
    private TextView percentText;
    private LinearLayout container;
    private RecordSheetCallback recordSheetCallback;

    private View backgroundView;
    private NotesRecordSpanData recordData;

    public RecordCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    public RecordCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
    }

    /**
     * 初始化所有视图组件+绑定对应的xml控件
     */
    private void initViews(Context context) {
        // Inflated with attachToRoot true, so the layout's views become children of this
        // LinearLayout and are looked up through the returned view.
        View view = LayoutInflater.from(context).inflate(R.layout.notes_sheet_card_view, this,
                true);

        summaryText = view.findViewById(R.id.edit_text);
        // Gives the hint its light-skin colour for now; bindData redraws it in the skin's colour
        // once the record is known.
        updateHintText(R.color.record_summary_text_color_card);
        //初始化转写内容适配器组件+从布局中获取转写容器
        recyclerView = view.findViewById(R.id.rv_sheet);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Turning off change animations makes a rewritten item redraw in place instead of
        // cross-fading, which matters while conversion keeps updating the list.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        adapter = new RecordCardAdapter();
        recyclerView.setAdapter(adapter);
        container = view.findViewById(R.id.ll_container);
        //从布局中获取标题及各状态文本视图，并对其应用字体
        headerText = view.findViewById(R.id.header_text);
        FontUtils.applyDefaultFontToTextView(headerText, FontUtils.FontWeight.LEGACY_W700);
        percentText = view.findViewById(R.id.percent_text);
        FontUtils.applyDefaultFontToTextView(percentText, FontUtils.FontWeight.LEGACY_W500);
        statusText = view.findViewById(R.id.status_text);
        FontUtils.applyDefaultFontToTextView(statusText, FontUtils.FontWeight.LEGACY_W500);
        emptyText = view.findViewById(R.id.empty_text);
        FontUtils.applyDefaultFontToTextView(emptyText, FontUtils.FontWeight.LEGACY_W500);
        linkText = view.findViewById(R.id.link_text);
        FontUtils.applyDefaultFontToTextView(linkText, FontUtils.FontWeight.LEGACY_W500);
        backgroundView = view.findViewById(R.id.sheet_background);
    }

    //更新转写内容空容器中的提示文本
    private void updateHintText(int widgetColor) {
        // In right-to-left layouts both the hint string and its arrow icon come from mirrored
        // resources, so text and arrow point the same way.
        String hintText = ResourceUtils2.getFormattedString(R.string.summary_empty_hint,
                DisplayUtils.isRtl() ? R.string.conversion_empty_hint_arr
                        : R.string.conversion_empty_hint);
        int iconId = DisplayUtils.isRtl() ? R.drawable.record_icon_content_hint_rtl
                : R.drawable.record_icon_content_hint_ltr;
        Drawable contentHintIcon = ResourceUtils2.createHintDrawable(
                ResourceUtils2.getDimenSize(R.dimen.chart_padding_right, 5),
                350,
                widgetColor,
                hintText,
                iconId);
        summaryText.setIcon(contentHintIcon);
    }

    private void scrollToBottom() {
        // Guards against a call arriving before initViews has set up the list.
        if (Objects.isNull(layoutManager) || Objects.isNull(recyclerView)) {
            return;
        }
        int itemCount = adapter.getItemCount();
        if (itemCount <= 0) {
            return;
        }
        // A negative offset as large as the whole content height pushes the last item as far up as
        // it can go, so a last item taller than the list is shown at its end rather than at its
        // top.
        int scrollY = -recyclerView.computeVerticalScrollRange();
        layoutManager.scrollToPositionWithOffset(itemCount - 1, scrollY);
    }

    /**
     * 滚动到容器底部
     */
    private void scrollToBottomDelayed() {
        // Posting defers the scroll until after the adapter update has been laid out, so the item
        // count and scroll range are the new ones.
        recyclerView.post(() -> scrollToBottom());
    }

    //创建带可点击链接的文本，链接文字从字符串资源中获取
    private SpannableStringBuilder createLinkText() {
        String longLink = context.getResources().getString(R.string.record_link_name);
        // The link name is formatted into a longer sentence, and the clickable range is found by
        // searching the result for it; for example, a four-character name found at index 10 gives
        // the span 10 to 14.
        String text = context.getResources().getString(R.string.link_text, longLink);
        if (TextUtils.isEmpty(text)) {
            return new SpannableStringBuilder(text);
        }
        //链接在文本中的起止位置
        int linkStartIndex = text.indexOf(longLink);
        int linkEndIndex = linkStartIndex + longLink.length();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from spreading over text typed at either edge.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                //去掉下划线并设置链接颜色
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(R.color.record_link_text_color, null));
            }

            public void onClick(@NonNull View widget) {
                // Repeated taps within the fast-click window are dropped so the callback does not
                // fire twice.
                if (StaticUtils.isFastClick()) {
                    return;
                }

                Activity activity = NotesBaseApplication.getInstance().getTopActivity();
                // When the popup manager shows a dialog, the link action runs from the dialog's
                // button callback instead, and the direct path below is skipped; when no dialog is
                // needed, the same action runs at once.
                if (PopupManager.getInstance().showIfNeeded(
                        activity, (dialog, which) -> {
                            // A convert status of 2 is passed to the callback as an error state;
                            // every other status counts as not an error.
                            boolean isConvertError =
                                    recordData.recordConvertStatus == 2;
                            if (recordSheetCallback.onLinkClick(isConvertError)) {
                                if (widget instanceof TextView) {
                                    ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent, null));
                                }

                            }
                        }, null, 7)) {
                    return;
                }
                boolean isConvertError =
                        recordData.recordConvertStatus == 2;
                if (recordSheetCallback.onLinkClick(isConvertError)) {
                    if (widget instanceof TextView) {
                        ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent, null));
                    }

                }
            }
        }, linkStartIndex, linkEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * 绑定数据+更新提示文本
     */
    public void bindData(NotesRecordSpanData data, NotesRecordSpan span) {
        recordData = data;
        // A noteSkinBg of 9 selects the black background and the dark hint colour; every other
        // value uses the default pair.
        backgroundView.setBackgroundColor(ResourceUtils.getColor(
                recordData.noteSkinBg == 9 ? R.color.record_history_view_item_background_black :
                        R.color.record_history_view_item_background));

        // The adapter keeps the same record so list rows can follow its skin.
        adapter.setRecordData(data);
        updateHintText(recordData.noteSkinBg == 9 ?
                R.color.record_summary_text_color_dark_card : R.color.record_summary_text_color_card);
    }

    /**
     * 刷新总结文本内容
     * 仅在文本视图可见且转写数据不为空时刷新
     */
    public void refreshSummaryText() {
        // Skips the refresh while the text view is hidden, such as during the live list or the
        // non-content states.
        if (summaryText.getVisibility() == GONE) {
            return;
        }
        if (recordData == null) {
            return;
        }

        // Tab index 1, or a missing summary, selects the transcript digest; otherwise the summary
        // digest is shown.
        String digest = recordData.tabIndex == 1
                || recordData.isRecordSummaryDigestEmpty() ?
                recordData.recordTextDigest : recordData.recordTextSummaryDigest;

        // A digest that is empty or only whitespace leaves the current text unchanged instead of
        // blanking it.
        if (TextUtils.isEmpty(digest) || TextUtils.isEmpty(digest.trim())) {
            return;
        }

        summaryText.bindText(digest, recordData,
                FontUtils.FontWeight.LEGACY_W500, false);
    }

    /**
     * 显示AI总结视图
     */
    public void showSummaryView() {
        if (recordData == null) {
            return;
        }

        emptyText.setVisibility(GONE);
        linkText.setVisibility(GONE);
        percentText.setVisibility(GONE);
        statusText.setVisibility(GONE);

        //显示内容容器并清空转写列表
        container.setVisibility(VISIBLE);
        items.clear();

        // The summary uses the single text view, not the list, so the list is hidden.
        summaryText.setVisibility(VISIBLE);
        recyclerView.setVisibility(GONE);

        String title = ResourceUtils.getString(R.string.record_ai_summary);
        headerText.bindText(title, recordData, FontUtils.FontWeight.LEGACY_W700, true);

        String summaryDigest = recordData.recordTextSummaryDigest;
        // When the summary is empty, bindText is not called and the text view keeps whatever it
        // showed before.
        if (!recordData.isRecordSummaryDigestEmpty()) {
            summaryText.bindText(summaryDigest, recordData,
                    FontUtils.FontWeight.LEGACY_W500, false);
        }
    }

    //显示转写进度百分比并设置文本颜色
    public void showPercentView(int percent) {
        if (recordData == null) {
            return;
        }
        container.setVisibility(GONE);
        statusText.setVisibility(GONE);
        emptyText.setVisibility(GONE);
        linkText.setVisibility(GONE);
        percentText.setVisibility(VISIBLE);

        // The percent is scaled to a fraction for the locale's percent format; for example, 45
        // becomes 0.45 and prints as 45% in English.
        String percentValue = NumberFormat.getPercentInstance(Locale.getDefault()).format(percent / 100.0);
        percentText.setText(context.getResources()
                .getString(R.string.sheet_percent_text, percentValue));

        // The text colour follows the note skin, so the percentage stays readable on dark skins.
        percentText.setTextColor(NoteInfoUtils.getSkinTextColor(recordData.noteSkinBg, false));
    }

    /**
     * 显示转写内容
     */
    public void showDigestView() {
        if (recordData == null) {
            return;
        }
        emptyText.setVisibility(GONE);
        linkText.setVisibility(GONE);
        percentText.setVisibility(GONE);
        statusText.setVisibility(GONE);

        container.setVisibility(VISIBLE);
        items.clear();

        // Same layout as the summary state, but with the transcript title and the transcript
        // digest.
        summaryText.setVisibility(VISIBLE);
        recyclerView.setVisibility(GONE);

        String title = ResourceUtils.getString(R.string.record_text);
        headerText.bindText(title, recordData, FontUtils.FontWeight.LEGACY_W700, true);

        String textDigest = recordData.recordTextDigest;
        // An empty transcript digest leaves the previous text in place.
        if (!recordData.isRecordTextDigestEmpty()) {
            summaryText.bindText(textDigest, recordData,
                    FontUtils.FontWeight.LEGACY_W500, false);
        }
    }

    public void showLinkView() {
        if (recordData == null) {
            return;
        }
        //只显示链接文本
        container.setVisibility(GONE);
        statusText.setVisibility(GONE);
        emptyText.setVisibility(GONE);
        percentText.setVisibility(GONE);
        linkText.setVisibility(VISIBLE);

        linkText.setText(createLinkText());
        // LinkMovementMethod is needed for the ClickableSpan to receive taps at all.
        linkText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void showEmptyView() {
        if (recordData == null) {
            return;
        }
        container.setVisibility(GONE);
        linkText.setVisibility(GONE);
        percentText.setVisibility(GONE);
        statusText.setVisibility(GONE);
        emptyText.setVisibility(VISIBLE);
        emptyText.setTextColor(NoteInfoUtils.getSkinTextColor(recordData.noteSkinBg, false));
    }

    /**
     * 显示转写内容+对整个转写结果列表进行更新
     *
     * @param voiceToTextData 语音转文本列表
     */
    public void showConvertingView(LinkedList voiceToTextData) {
        if (recordData == null) {
            return;
        }
        // An empty list leaves the current state on screen and only logs a warning.
        if (CollectionUtils2.isEmpty(voiceToTextData)) {
            LogUtils2.warn(TAG, "showConvertingView voiceToTextDataList is empty");
            return;
        }

        emptyText.setVisibility(GONE);
        linkText.setVisibility(GONE);
        percentText.setVisibility(GONE);
        statusText.setVisibility(GONE);

        container.setVisibility(VISIBLE);

        // Live results go to the list, so the single text view is hidden.
        summaryText.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);

        String title = ResourceUtils.getString(R.string.record_text);
        headerText.bindText(title, recordData, FontUtils.FontWeight.LEGACY_W700, true);

        adapter.setVoiceToTextList(voiceToTextData);
        // Each new list is followed by a scroll to the latest result.
        scrollToBottomDelayed();
    }

    public void showStatusView() {
        if (recordData == null) {
            return;
        }
        container.setVisibility(GONE);
        emptyText.setVisibility(GONE);
        linkText.setVisibility(GONE);
        percentText.setVisibility(GONE);
        statusText.setVisibility(VISIBLE);
        statusText.setTextColor(NoteInfoUtils.getSkinTextColor(recordData.noteSkinBg, false));
    }

    public void setRecordSheetCallBack(RecordSheetCallback recordSheetCallback) {
        this.recordSheetCallback = recordSheetCallback;
    }

}
