/*
 * Holds the state of one recording embedded in a note as a span marked by the text "__RECORD__":
 * file name, timing, playback, transcription and summary caches, and on-screen position. Most
 * state lives in public fields that callers read and write directly. The methods add derived
 * checks: whether the record counts as a meeting or phone record, whether cached texts count as
 * empty, and whether the conversion card should show. duplicate() goes through the copy
 * constructor, which carries most fields across but resets the state. isShowConvertCard can
 * rewrite recordConvertStatus, so calling it is not free of side effects.
 */
package com.android.notes.recorder;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.notes.R;
import com.android.notes.templet.TempletUtils;
import com.android.notes.templet.viewdata.BaseSpanViewData;
import com.android.notes.utils.DisplayUtils2;
import com.android.notes.utils.StaticUtils;

import linkspan.LinkSpanBase;

import java.util.Objects;

/**
 * 录音速记Span实体
 */
public class NotesRecordSpanData extends BaseSpanViewData {

    private static final String TAG = "NotesRecordSpanData";

    /**
     * 标记所有录音转文字功能录音文件名的特殊后缀： "_meet"
     */
    public static final String AI_MEET_RECORD_NAME_SUFFIX = "_meet";

    // 标记所有电话录音文件名的特殊后缀:"_phone"
    public static final String PHONE_RECORD_NAME_SUFFIX = "_phone";

    // 录音摘要文本缓存的字符长度限制:1000字符
    public static final int RECORD_SUMMARY_LENGTH = 1000;

    /**
     * 记录录音播放当前进度
     */
    public int recordPlayTime;

    /**
     * 录音总时间
     */
    public int recordDuration;

    /**
     * 录音序号
     */
    public String recordIndex;

    /**
     * span的起始位置索引
     */
    public int recordSpanStart;

    /**
     * span在文本中的结束位置索引
     */
    public int recordSpanEnd;

    /**
     * 录音文件名，会议录音以 _meet 结尾，电话录音以 _phone 结尾
     */
    public String recordName;

    /**
     * Record kind; isMeetRecord also matches on the value 2 and isPhoneRecord on the value 3,
     * besides their file-name suffix checks.
     */
    public int recordType;

    /**
     * 记录笔记皮肤背景信息
     */
    public int noteSkinBg;

    /**
     * 录音短名称
     */
    public String recordDisplayName;

    /**
     * 录音关联特征信息
     */
    public boolean recordIsAssociated;

    /**
     * 录音状态信息
     */
    public int recordState;

    /**
     * 修改时间
     */
    public long textUpdateTime;

    /**
     * 录音文件的文本内容被修改标识
     */
    public boolean recordTextChanged;

    /**
     * 缓存录音文件的文本快照
     */
    public String recordTextDigest;

    /**
     * 缓存录音文件的文本内容
     */
    public String recordTextContent;

    /**
     * 缓存录音文件的文本摘要内容
     */
    public String recordTextSummary;

    /**
     * 缓存录音文件的文本摘要快照
     */
    public String recordTextSummaryDigest;

    /**
     * 缓存录音文件的文本摘要内容
     */
    public SpannableStringBuilder recordTextSummarySpanned;

    /**
     * 录音的高亮模式标识
     */
    public boolean isHighlightMode;

    /**
     * 高亮模式下标出的搜索词
     */
    public String searchText;

    /**
     * 是否首次显示录音面板
     */
    public boolean isShowRecordSheetForFirstTime;

    /**
     * Starts at 1 for a new object and is carried over unchanged by the copy constructor.
     */
    public int tabIndex = 1;

    /**
     * 录音转文的文本
     */
    public SpannableStringBuilder convertTextString;

    /**
     * 录音转文的转换状态
     */
    public int recordConvertStatus = -1;

    /**
     * 录音定位信息
     */
    public String recordLocationInfo;

    /**
     * 录音播放倍速
     */
    public float rateSpeed = Recorder.DEFAULT_RATE_SPEED;

    /**
     * 录音进度条是否正在拖动
     */
    public boolean recordIsSeekbarMoving;

    /**
     * AI创建状态
     */
    public boolean isAICreating;

    /**
     * 笔记中是否存在AI会议
     */
    public boolean hasAIMeetingInNote;

    /**
     * 录音区域左上角的left, top
     */
    public int recordRectLeft;
    /**
     * Like recordRectLeft, this is not carried over by the copy constructor, so a duplicate starts
     * at 0.
     */
    public int recordRectTop;

    /**
     * 转写是否因录音暂停而暂停
     */
    public boolean isPauseConvertByRecordPause;

    /**
     * 拓展字段
     */
    public String expandFields;

    @Override
    public int getLayoutId() {
        return R.layout.layout_record_span_input_view;
    }

    @Override
    public void updateWH(int[] wh) {

    }

    @Override
    public NotesRecordSpanData duplicate() {
        // The copy shares every reference-typed field with this object, including the
        // SpannableStringBuilder texts, because the copy constructor assigns references.
        return new NotesRecordSpanData(this);
    }

    /**
     * Passes 4 to the base class and sets the marker text "__RECORD__", the same value
     * appendTemplateTag returns.
     */
    public NotesRecordSpanData() {
        super(4);
        setSpanString("__RECORD__");
    }

    /**
     * Copies field by field. searchText, recordIsSeekbarMoving, isAICreating, hasAIMeetingInNote,
     * recordRectLeft and recordRectTop are not copied and keep their default values.
     */
    public NotesRecordSpanData(NotesRecordSpanData copySpanData) {
        super(copySpanData);
        this.recordPlayTime = copySpanData.recordPlayTime;
        this.recordDuration = copySpanData.recordDuration;
        this.recordIndex = copySpanData.recordIndex;
        this.recordSpanStart = copySpanData.recordSpanStart;
        this.recordSpanEnd = copySpanData.recordSpanEnd;
        this.recordName = copySpanData.recordName;
        this.recordType = copySpanData.recordType;
        this.noteSkinBg = copySpanData.noteSkinBg;
        this.recordDisplayName = copySpanData.recordDisplayName;
        this.recordIsAssociated = copySpanData.recordIsAssociated;
        // recordState is not copied: every copy starts at 15, so under equals a copy differs from
        // a source whose state is anything other than 15.
        this.recordState = 15;
        this.textUpdateTime = copySpanData.textUpdateTime;
        this.recordTextChanged = copySpanData.recordTextChanged;
        this.recordTextDigest = copySpanData.recordTextDigest;
        this.recordTextContent = copySpanData.recordTextContent;
        this.recordTextSummary = copySpanData.recordTextSummary;
        this.recordTextSummaryDigest = copySpanData.recordTextSummaryDigest;
        // The builder is shared, not cloned, so an edit made through either object shows in both.
        this.recordTextSummarySpanned = copySpanData.recordTextSummarySpanned;
        this.isHighlightMode = copySpanData.isHighlightMode;
        this.isShowRecordSheetForFirstTime = copySpanData.isShowRecordSheetForFirstTime;
        this.tabIndex = copySpanData.tabIndex;
        this.convertTextString = copySpanData.convertTextString;
        this.recordConvertStatus = copySpanData.recordConvertStatus;
        this.recordLocationInfo = copySpanData.recordLocationInfo;
        this.rateSpeed = copySpanData.rateSpeed;
        this.isPauseConvertByRecordPause = copySpanData.isPauseConvertByRecordPause;
        this.expandFields = copySpanData.expandFields;
    }

    @Override
    public String filterAllTag() {
        return null;
    }

    @Override
    public String appendTemplateTag(String s) {
        // The argument is ignored; the tag is always the marker set by the default constructor.
        return "__RECORD__";
    }

    @Override
    public void setSpanState(int state) {
        setSpanStateInside(state);
    }

    public String getRecordName() {
        return recordName;
    }

    public String getDisplayNameFromFileName() {
        // With no file name this returns null, even when recordDisplayName already holds a value.
        if (TextUtils.isEmpty(recordName)) {
            return null;
        }
        if (!TextUtils.isEmpty(recordDisplayName)) {
            return recordDisplayName;
        }
        // Parsed once and cached in recordDisplayName, so later calls return the cached value even
        // if recordName changes afterwards.
        recordDisplayName = RecordFileNameHelper.parseDisplayName(recordName);

        return recordDisplayName;
    }

    public String getFormatStrByTime(int time) {
        // Durations of one hour (3,600,000 ms) or more use the hour form. For example, 3,599,999
        // ms still goes to the minute-second form, and 3,600,000 ms goes to formatHms.
        if (time >= 60 * 60 * 1000) {
            return StaticUtils.formatHms(time);
        }

        return StaticUtils.formatMinSec(time);
    }

    public boolean isMeetRecord() {
        // Either test is enough: a record whose name ends in "_meet" counts as a meeting record
        // even when recordType says otherwise.
        return recordType == 2
                || (!TextUtils.isEmpty(recordName) && recordName.endsWith(AI_MEET_RECORD_NAME_SUFFIX));
    }

    public boolean isPhoneRecord() {
        return recordType == 3
                || (!TextUtils.isEmpty(recordName) && recordName.endsWith(PHONE_RECORD_NAME_SUFFIX));
    }

    public boolean isAssociateRecord() {
        // True for meeting and phone records, which isShowConvertCard uses to hide the conversion
        // card.
        return isMeetRecord() || isPhoneRecord();
    }

    public boolean isRecordTextChanged() {
        return recordTextChanged;
    }

    public void setRecordTextChanged(boolean recordTextChanged) {
        this.recordTextChanged = recordTextChanged;
    }

    public void setRecordTextContent(String recordTextContent) {
        this.recordTextContent = recordTextContent;
    }

    public String getRecordTextContent() {
        return recordTextContent;
    }

    public String getRecordTextDigest() {
        return recordTextDigest;
    }

    public void setRecordTextDigest(String recordTextDigest) {
        this.recordTextDigest = recordTextDigest;
    }

    public String getRecordTextSummary() {
        return recordTextSummary;
    }

    public void setRecordTextSummary(String recordTextSummary) {
        this.recordTextSummary = recordTextSummary;
    }

    public boolean isRecordLocationEmpty() {
        // Null, blank, or the literal text "null" after trimming all count as no location.
        if (TextUtils.isEmpty(recordLocationInfo) || TextUtils.isEmpty(recordLocationInfo.trim()) || TextUtils.equals(recordLocationInfo.trim(), "null")){
            return true;
        }
        return false;
    }

    public boolean isRecordTextDigestEmpty() {
        if (TextUtils.isEmpty(recordTextDigest) || TextUtils.isEmpty(recordTextDigest.trim())) {
            return true;
        }
        return false;
    }

    public boolean isRecordSummaryDigestEmpty() {
        if (TextUtils.isEmpty(recordTextSummaryDigest) || TextUtils.isEmpty(recordTextSummaryDigest.trim())) {
            return true;
        }
        return false;
    }

    public boolean isRecordTextSummaryEmpty() {
        // Empty if the builder is null or blank, or if it reduces to nothing once link text is
        // filtered out.
        if (TextUtils.isEmpty(recordTextSummarySpanned) || TextUtils.isEmpty(recordTextSummarySpanned.toString().trim())
                || isOnlyOneEmptyParagraph(recordTextSummarySpanned)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否只有一个空段落
     */
    private boolean isOnlyOneEmptyParagraph(Editable currentEditable) {
        if (currentEditable.length() == 0) {
            return true;
        }
        // The newline goes on a copy, so the editable that was passed in is left as it is.
        // currentEditable must not be null.
        String result = currentEditable.toString() + "\n";
        // The trimmed copy is passed through LinkSpanBase.filterText; the paragraph counts as
        // empty only if nothing is left.
        result = LinkSpanBase.filterText(result.trim());
        if (TextUtils.isEmpty(result)) {
            return true;
        }
        return false;
    }

    /**
     * 录音实时转写是否正在进行
     *
     * @return 转换中则为true
     */
    public boolean isRealTimeConvertRunning() {
        // Only the statuses 0 and 1 count as real-time transcription.
        return recordConvertStatus == 0
                || recordConvertStatus == 1;
    }

    public boolean isAudioFileConvertRunning() {
        // Only status 3 counts as file transcription, so it never overlaps with
        // isRealTimeConvertRunning.
        return recordConvertStatus == 3;
    }

    public long getTextUpdateTime() {
        return textUpdateTime;
    }

    public void setTextUpdateTime(long textUpdateTime) {
        this.textUpdateTime = textUpdateTime;
    }

    @NonNull
    @Override
    public String toString() {
        return "RecordSpanData {recordName: " + recordName
                + ", recordDisplayName: " + recordDisplayName
                + ", index: " + recordIndex
                + ", recordDuration: " + recordDuration
                + ", recordState: " + recordState
                + ", recordPlayTime: " + recordPlayTime
                + ", start: " + recordSpanStart
                + ", end: " + recordSpanEnd
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NotesRecordSpanData spanViewData = (NotesRecordSpanData) o;
        // Compares only duration, type, name, display name, location, play time and state; text
        // caches, span bounds and conversion status are ignored.
        if (recordDuration != spanViewData.recordDuration
                || recordType != spanViewData.recordType
                || !Objects.equals(recordName, spanViewData.recordName)
                || !Objects.equals(recordDisplayName, spanViewData.recordDisplayName)
                || !Objects.equals(recordLocationInfo, spanViewData.recordLocationInfo)
                || recordPlayTime != spanViewData.recordPlayTime
                || recordState != spanViewData.recordState) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes in the span start, the current screen proportion, the template layout state and
        // textUpdateTime, none of which equals compares, so the hash changes when the display or
        // the update time changes.
        return Objects.hash(recordDuration, recordName, recordDisplayName, recordType,
                recordLocationInfo, recordState, recordPlayTime, getStart(),
                getScreenProportion(), TempletUtils.getLayoutState(), textUpdateTime);
    }

    public float getScreenProportion() {
        return DisplayUtils2.getScreenProportion();
    }

    public boolean isShowConvertCard() {
        // Meeting and phone records, and names that RecordFileNameHelper rejects, never show the
        // card, whatever their state.
        if (isAssociateRecord()) {
            return false;
        }
        if (!RecordFileNameHelper.isValidRecordName(recordName)) {
            return false;
        }

        // States 2, 4, 18 and 19 decide the result directly and leave recordConvertStatus
        // untouched.
        switch (recordState) {
            case 2:
                if (recordConvertStatus != -1) {
                    return true;
                }

                return false;
            case 4:
                if (recordConvertStatus == 1) {
                    return true;
                }
                return false;
            // For 18 and 19 a stored transcript snapshot is enough to show the card, even with no
            // conversion status.
            case 18:
            case 19:
                if (recordConvertStatus != -1) {
                    return true;
                }

                return !isRecordTextDigestEmpty();
            default:
                break;
        }

        // In any other state an unfinished status (0, 1 or 2) is reset to -1 on this object. For
        // example, state 7 with status 1 becomes status -1, and the card then depends only on the
        // transcript snapshot.
        if (recordConvertStatus == 1
                || recordConvertStatus == 0
                || recordConvertStatus == 2) {
            recordConvertStatus = -1;
        }

        // After the reset, only -1 or a status outside 0 to 2 reaches here; the card shows for the
        // latter, or for -1 when a non-blank snapshot exists.
        if (recordConvertStatus != -1) {
            return true;
        } else {
            return !isRecordTextDigestEmpty();
        }
    }
}
