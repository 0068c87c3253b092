/*
 * Shows a card pinned at the top of the note editor for one record span. It lets the user pause,
 * resume or stop recording; start, pause and seek playback; change playback speed; and start or
 * stop conversion of the recording to text. show() inflates the card on first use, binds the
 * span's data, callback and state, aligns the card's side padding with the editor and slides it
 * in; dismiss() slides it out. Callers then push updates through updateProgress, bindRecord,
 * setRecordLayoutByState and the convert-icon methods. Clicks and seeks go to the span's
 * RecordCallback while the card switches its own visibilities at once. isShowing gates show,
 * dismiss and the ceiling-only updates, and several updaters read recordSpanData, so show must run
 * first.
 */
package com.android.notes.recorder.ceiling;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.handwritten.utils.NoteSettings;
import com.android.notes.recorder.NotesRecordSpan;
import com.android.notes.recorder.NotesRecordSpanData;
import com.android.notes.recorder.Recorder;
import com.android.notes.span.drag.NotesParagraphSpan;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.AppLog;
import com.android.notes.utils.AppSettingsUtils;
import com.android.notes.utils.BuriedPointReporter;
import com.android.notes.utils.DeviceTypeChecker;
import com.android.notes.utils.DisplayMetricsUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.ResourceUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.NoteSoundWaveView;
import com.android.notes.widget.NotesSymbolImageView;
import com.android.notes.widget.NotesSymbolRedDotImageView;
import com.torviria.core.utils.VRoundedCornerDrawable;

import popup.PopupManager;

import record.RecordHelper;

import callback.RecordCallback;

/**
 * 录音置顶条
 * 只负责：show / dismiss / 更新数据
 */
public class CeilingRecordHolderLayout extends FrameLayout
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "CeilingRecordHolderLayout";
    /**
     * Inflated card that holds every child view below; it is null until createView runs, and
     * dismiss returns early while it is null.
     */
    private View rootView;
    private View stoppedGroup;
    /**
     * playingGroupVisible is a TextView holding the same display name as nameText; compact layouts
     * show both in the playing state.
     */
    private TextView nameText, playingGroupVisible;
    private TextView durationText;
    /**
     * Two right-hand time labels exist; DeviceTypeChecker.isCompactLayout() decides which one is
     * shown and sized, and setRecordCurPlayTime writes the same text to both.
     */
    private TextView leftDurationText, rightDurationText, rightDurationTextNight;
    private TextView locationText, locationTextSub; // 位置信息
    private TextView extraText, titleText, subtitleText;

    private ImageView convertingIcon;
    private View speedContainer;

    private ImageView playBtn, pauseIcon;
    private View recordPanel;
    private ImageView pauseBtn, recordBtn, stopBtn;
    private NoteSoundWaveView soundWave;
    private SeekBar progressBar;
    private ImageView speedIcon, convertIcon;
    private NotesSymbolImageView speedBtn;
    private NotesSymbolRedDotImageView convertRedDot;

    /**
     * True from show() until dismiss() starts its exit animation; isCeiling() returns it, and show
     * and dismiss check it so that repeated calls do nothing.
     */
    private boolean isShowing;

    private RecordCallback callback;
    private RecordHelper recordHelper;
    /**
     * Taken from the span in show(); setConvertBtnStatus, setRecordCurPlayTime,
     * setSpeedBtnBackGround and the convert handlers read it without a null check.
     */
    private NotesRecordSpanData recordSpanData;
    private NotesRecordSpan recordSpan;
    /**
     * Set while the user drags the seek bar so that updateProgress skips playback ticks that would
     * move the thumb away from the finger.
     */
    private boolean isSeeking = false;
    public CeilingRecordHolderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // The constructors only pass arguments to FrameLayout; children are inflated later by
        // createView, which show() calls on first use.
        super(context, attrs, defStyleAttr);
    }

    public CeilingRecordHolderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    // --------------------- 播放状态布局 ---------------------
    private void updatePlayingLayout(boolean playing) {
        // Playback state: stoppedGroup replaces the recording panel. speedIcon is shown while
        // paused, and tapping it resumes playback; pauseIcon is shown while playing.
        setPanelVisible(false);
        if (playing) {
            playBtn.setVisibility(View.GONE);
            speedIcon.setVisibility(View.GONE);
            pauseIcon.setVisibility(View.VISIBLE);
        } else {
            playBtn.setVisibility(View.GONE);
            speedIcon.setVisibility(View.VISIBLE);
            pauseIcon.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the left label's space in the row while the seek bar
        // and right time label are shown.
        leftDurationText.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        setRightDurationTextVisible(View.VISIBLE);
        speedContainer.setVisibility(View.VISIBLE);
        speedBtn.setVisibility(View.VISIBLE);
        // Passing false asks Recorder for the non-playing speed style when the playback layout is
        // rebuilt.
        setSpeedBtnBackGround(false);
        // Compact layouts use the night right-time label and both name views; other layouts use
        // rightDurationText and hide the names.
        rightDurationTextNight.setVisibility(DeviceTypeChecker.isCompactLayout() ? View.VISIBLE : View.GONE);
        rightDurationText.setVisibility(DeviceTypeChecker.isCompactLayout() ? View.GONE : View.VISIBLE);
        nameText.setVisibility(DeviceTypeChecker.isCompactLayout() ? View.VISIBLE : View.GONE);
        playingGroupVisible.setVisibility(DeviceTypeChecker.isCompactLayout() ? View.VISIBLE : View.GONE);
    }


    // --------------------- 录制状态布局 ---------------------
    private void updateRecordingLayout(boolean isRecording) {
        // Recording state: the recording panel replaces stoppedGroup, and pause/record swap so
        // that only the action that applies now can be tapped.
        setPanelVisible(true);
        if (isRecording) {
            pauseBtn.setVisibility(View.VISIBLE);
            recordBtn.setVisibility(View.GONE);
            soundWave.postShowWaveform();
            // When the stored convert mode is 2, the convert red dot is also lit as soon as
            // recording runs.
            if (NoteSettings.getConvertMode(rootView.getContext()) == 2) {
                convertRedDot.showRedDot();
            }
        } else {
            pauseBtn.setVisibility(View.GONE);
            recordBtn.setVisibility(View.VISIBLE);
            soundWave.postShowPause();
        }
        stopBtn.setVisibility(View.VISIBLE);
    }


    // --------------------- 初始布局 ---------------------
    private void resetLayout() {
        // Idle layout for states that neither record nor play: only the play button, the name and
        // the total length stay in view, and the seek bar goes back to 0.
        setPanelVisible(false);
        leftDurationText.setVisibility(View.VISIBLE);
        // This only shrinks the right label to 1 px wide; the next line hides rightDurationText
        // outright.
        setRightDurationTextVisible(View.GONE);
        speedContainer.setVisibility(View.GONE);
        rightDurationText.setVisibility(View.GONE);
        nameText.setVisibility(View.VISIBLE);
        playingGroupVisible.setVisibility(View.VISIBLE);
        playBtn.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        pauseIcon.setVisibility(View.GONE);
        speedBtn.setVisibility(View.GONE);
        speedIcon.setVisibility(View.GONE);
    }

    private void setPanelVisible(boolean isRecording) {
        // Exactly one of the two groups is visible at a time, so a state switch never shows both
        // control sets.
        recordPanel.setVisibility(isRecording ? View.VISIBLE : View.GONE);
        stoppedGroup.setVisibility(isRecording ? View.GONE : View.VISIBLE);
    }

    /**
     * 着色Drawable
     */
    private Drawable tintDrawable(Drawable drawable, int color) {
        // Works on a copy: a fresh drawable is built from the constant state when there is one,
        // and mutate() detaches it so that tinting does not recolor other views that share the
        // same resource.
        if (drawable == null) {
            return null;
        }
        Drawable.ConstantState state = drawable.getConstantState();
        Drawable retval = DrawableCompat.wrap(state == null ? drawable : state.newDrawable()).mutate();
        // Bounds are set to the intrinsic size because a drawable built from constant state starts
        // with empty bounds.
        int W = drawable.getIntrinsicWidth();
        int H = drawable.getIntrinsicHeight();
        retval.setBounds(0, 0, W, H);
        DrawableCompat.setTint(retval, color);
        return retval;
    }

    /**
     * 着色图片
     */
    private void tintImageView(ImageView image, int color) {
        if (image == null) {
            return;
        }
        // The tinted copy replaces the view's drawable, so a later call tints that copy again
        // instead of the original resource.
        Drawable drawable = image.getDrawable();
        if (drawable == null) {
            return;
        }
        image.setImageDrawable(tintDrawable(drawable, color));
    }

    private void applyNightTint(ImageView imageView) {
        // In day mode the icon keeps its resource color; only night mode applies the night tint.
        if (AppSettingsUtils.sIsNightMode)
            tintImageView(imageView, ResourceUtils.getColor(R.color.icon_tint_night));
    }

    /**
     * Empty on purpose; its only role is to give the container a click listener, which makes it
     * clickable so that taps on blank parts of the card are used up here.
     */
    private static void onContainerClick(View v) {
    }

    private void setConvertBtnStatus(int status) {
        // When the device has no conversion service, every convert control is hidden and the red
        // dot is cleared, whatever the state.
        if (!AppSettingsUtils.isSupportRecordConvertService()) {
            convertRedDot.setVisibility(View.GONE);
            convertRedDot.hideRedDot();
            convertIcon.setVisibility(View.GONE);
            convertingIcon.setVisibility(View.GONE);
            return;
        }

        // Associated recordings get no convert controls; the three views set just below are then
        // all GONE.
        boolean isAssociateRecord = recordSpanData.isAssociateRecord();
        // 关联录音 隐藏 语音转文字按钮
        convertRedDot.setVisibility(isAssociateRecord ? View.GONE : View.VISIBLE);
        convertIcon.setVisibility(isAssociateRecord ? View.GONE : View.VISIBLE);
        convertingIcon.setVisibility(isAssociateRecord ? View.GONE : View.VISIBLE);
        if (isAssociateRecord) {
            return;
        }

        // 根据录音状态设置不同样式
        switch (status) {
            // While recording, only the dot is used. Its color follows recordConvertStatus: -1 or
            // 1 gives red, 0 gives yellow, and any other value hides it. For example, status 0
            // gives a yellow dot.
            case 2: // 录音中
                convertIcon.setVisibility(View.GONE);
                convertingIcon.setVisibility(View.GONE);

                if (recordSpanData.recordConvertStatus == -1) {
                    convertRedDot.setVisibility(View.VISIBLE);
                    convertRedDot.setSymbolColor(convertIcon.getResources().getColor(R.color.floating_red_dot, null));
                } else if (recordSpanData.recordConvertStatus == 1) {
                    convertRedDot.setVisibility(View.VISIBLE);
                    convertRedDot.setSymbolColor(convertIcon.getResources().getColor(R.color.floating_red_dot, null));
                } else if (recordSpanData.recordConvertStatus == 0) {
                    convertRedDot.setVisibility(View.VISIBLE);
                    convertRedDot.setSymbolColor(convertIcon.getResources().getColor(R.color.floating_yellow_dot, null));
                } else {
                    convertRedDot.setVisibility(View.GONE);
                }
                break;
            case 4: // 录音暂停
                // A recording pause clears the dot with removeRedDot and hides all convert
                // controls until recording resumes.
                convertRedDot.removeRedDot();
                convertRedDot.setVisibility(View.GONE);
                convertIcon.setVisibility(View.GONE);
                convertingIcon.setVisibility(View.GONE);
                break;
            // In both playback states only convertingIcon can appear; hideConvertIcon and
            // showConvertIcon pick the same view for states 18 and 19.
            case 18: // 播放中
            case 19: // 播放暂停
                // 隐藏小红点
                convertRedDot.setVisibility(View.GONE);
                convertIcon.setVisibility(View.GONE);

                // The icon is offered only when recordConvertStatus is -1 and the text digest is
                // empty; any text already converted keeps it hidden.
                if (recordSpanData.recordConvertStatus == -1) {
                    // 字数为0 显示
                    if (recordSpanData.isRecordTextDigestEmpty()) {
                        convertingIcon.setVisibility(View.VISIBLE);
                        convertRedDot.setSymbolColor(convertIcon.getResources().getColor(R.color.floating_red_dot, null));
                    } else { // 有字 隐藏
                        convertingIcon.setVisibility(View.GONE);
                    }
                } else {
                    convertingIcon.setVisibility(View.GONE);
                }
                break;
            default:
                // 根据转换结果显示/隐藏小红点和转换按钮
                convertRedDot.setVisibility(View.GONE);
                convertingIcon.setVisibility(View.GONE);
                if (recordSpanData.recordConvertStatus == -1) {
                    // 字数为0 显示
                    if (recordSpanData.isRecordTextDigestEmpty()) {
                        convertIcon.setVisibility(View.VISIBLE);
                    } else { // 有字 隐藏
                        convertIcon.setVisibility(View.GONE);
                    }
                } else {
                    convertIcon.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void setRecordDisplayName(String displayName) {
        // Both name views get the same string, since the layout picks which one is visible.
        nameText.setText(displayName);
        playingGroupVisible.setText(displayName);
    }

    private void setRightDurationTextVisible(int visibility) {
        // Small-screen devices with a display scale below 1 use a separate minimum width resource.
        int minWidth = ResourceUtils.getDimensionPixelSize(R.dimen.record_view_playing_right_bg_min_width);
        if (DeviceTypeChecker.isSmallScreenDevice() && DisplayMetricsUtils.getDisplayScale() < 1) {
            minWidth = ResourceUtils.getDimensionPixelSize(R.dimen.record_view_playing_right_bg_min_width_bbk);
        }
        // Only the label that belongs to the current layout mode is resized; its margin end is 0
        // in compact mode.
        TextView targetView = DeviceTypeChecker.isCompactLayout() ? rightDurationTextNight : rightDurationText;
        targetView.setMinWidth(minWidth);
        int marginEnd = DeviceTypeChecker.isCompactLayout() ? 0 : ResourceUtils.getDimensionPixelSize(R.dimen.record_view_mark_end_width);

        ((MarginLayoutParams) targetView.getLayoutParams()).setMarginEnd(marginEnd);
        // GONE is emulated by a 1 px width, not by visibility; requestLayout applies the new width
        // in either branch.
        if (visibility == View.GONE) {
            targetView.getLayoutParams().width = 1;
            targetView.requestLayout();
        } else {
            targetView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            targetView.requestLayout();
        }
    }

    private void setSpeedBtnBackGround(boolean isPlaying) {
        // Recorder maps the stored rate and the playing flag to a pair. The first value is the
        // rate shown on the button and placed in its content description; the second is passed on
        // as the button's other style value.
        float rate = recordSpanData.rateSpeed;
        Object[] args = new Object[1];
        int textColor = this.getResources().getColor(AppSettingsUtils.sIsNightMode ? R.color.icon_tint_night : R.color.recording_speed_text_color, null);
        Pair<Float, Integer> rateTr = Recorder.getInstance().getRateSpeedInfo(isPlaying, rate);
        speedBtn.setSymbolTextAndColor(Recorder.getInstance().getRateSpeedText(rateTr.first), textColor, rateTr.second);
        args[0] = rateTr.first;
        // This replaces the convert_to_text description that createView gave the speed button with
        // the formatted speed text.
        speedBtn.setContentDescription(rootView.getContext().getResources().getString
                (R.string.record_play_speed_content_describe, args));
    }

    /**
     * Sends a report event with the button code and operation type as strings. The shown callers
     * use codes 1 (resume), 3 (seek end), 4 (convert) and 5 (speed), all with operation 1.
     */
    private void reportOperation(int btnName, int operType) {
        String btnNameValue = String.valueOf(btnName);
        String operTypeValue = String.valueOf(operType);
        String recType = "1";
        // rec_type is "2" when the bound span reports its associated view as visible and "1"
        // otherwise, including before any span is bound.
        if (recordSpan != null && recordSpan.isAssociatedVisible()) {
            recType = "2";
        }
        BuriedPointReporter.reportEvent("040|104|7|10", true, "btm_name", btnNameValue, "oper_type", operTypeValue,
                "rec_type", recType);
    }

    public void updateRecordBG() {
        // Recolors only while the card is showing; when hidden the call is a no-op, and show()
        // recolors through bindRecord anyway.
        if (!isCeiling()) {
            AppLog.log(TAG, "<updateRecordBG> not isCeiling");
            return;
        }
        applyNightModeColors();
    }

    public void updateRecordLayout() {
        // Needs a bound span, a helper and a showing card; show() sets isShowing before calling
        // this, so the isCeiling check passes on entry.
        if (recordSpan == null) {
            AppLog.log(TAG, "<updateRecordLayout> mCeilingRecordSpan == null");
            return;
        }
        if (recordHelper == null) {
            AppLog.log(TAG, "<updateRecordLayout> mRecordHelper == null");
            return;
        }
        if (!isCeiling()) {
            AppLog.log(TAG, "<updateRecordLayout> not isCeiling");
            return;
        }

        // The card's side padding is derived from the note editor's margins, padding and content
        // offset, so the card lines up with the text column.
        LinedEditText contentLayout = RecordHelper.getContentEditText();

        if (contentLayout == null) {
            AppLog.log(TAG, "<updateRecordLayout> contentET == null");
            return;
        }
        Rect ceilingSpanOffset = recordSpan.getCeilingSpanOffset();
        Rect darkSpanPadding = recordSpan.getDarkSpanPadding();

        MarginLayoutParams contentParams = (MarginLayoutParams) contentLayout.getLayoutParams();
        int contentETMarginStart = contentParams.getMarginStart();
        int contentETMarginEnd = contentParams.getMarginEnd();
        int contentETPaddingStart = contentLayout.getPaddingStart();
        int contentETPaddingEnd = contentLayout.getPaddingEnd();
        Rect contentETOffset = contentLayout.getContentOffset(ceilingSpanOffset);

        // Half of the width gap between the editor's content offset and the span's dark padding is
        // taken off each side. For example, offset width 40 and dark width 20 give padding 10;
        // with paddingStart 16, marginStart 8 and dark left 12, the left padding becomes 16 + 8 +
        // 12 - 10 = 26.
        int padding = (contentETOffset.width() - darkSpanPadding.width()) / 2;
        int paddingLeft = contentETPaddingStart + contentETMarginStart + darkSpanPadding.left - padding;
        // The right side adds the editor's end padding and end margin plus the same
        // darkSpanPadding.left term, and subtracts the same half gap.
        int paddingRight = contentETPaddingEnd + contentETMarginEnd + darkSpanPadding.left - padding;
        setPadding(paddingLeft, 0, paddingRight, 0);
    }

    public void dismiss() {
        if (rootView == null) {
            return;
        }
        if (!isShowing) {
            return;
        }
        // Cleared before animating, so a second dismiss during the exit animation returns at once
        // and isCeiling() already reports false.
        isShowing = false;

        // Slides up by the card's full current height while fading out, both over 200 ms;
        // visibility becomes GONE only when the set ends.
        ObjectAnimator translate = ObjectAnimator.ofFloat(
                rootView,
                "translationY",
                0f,
                -rootView.getHeight()
        );
        translate.setInterpolator(new PathInterpolator(0.46f, 0.70f, 0.25f, 1.00f));

        ObjectAnimator alpha = ObjectAnimator.ofFloat(
                rootView,
                "alpha",
                1f, 0f
        );
        alpha.setInterpolator(new PathInterpolator(.40f, .00f, .49f, .98f));

        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.playTogether(translate, alpha);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rootView.setVisibility(View.GONE);
            }
        });
        set.start();
    }


    // --------------------- 初始化 ---------------------
    public View createView() {
        // Inflated without a parent and added to this layout at the end; the night-mode helper is
        // applied to the fresh tree first.
        rootView = View.inflate(getContext(), R.layout.ceiling_record_view, null);
        AppSettingsUtils.switchNightmode(rootView, 0);

        recordPanel = rootView.findViewById(R.id.record_panel);
        pauseBtn = rootView.findViewById(R.id.pause);
        recordBtn = rootView.findViewById(R.id.record);
        stopBtn = rootView.findViewById(R.id.stop);
        durationText = rootView.findViewById(R.id.duration_once);
        FontUtils.applyDefaultFontToTextView(durationText, FontUtils.FontWeight.LEGACY_W650);
        soundWave = rootView.findViewById(R.id.sound_wave);
        titleText = rootView.findViewById(R.id.left_title);
        subtitleText = rootView.findViewById(R.id.left_sub_title);
        extraText = rootView.findViewById(R.id.left_extra_text);

        // The three left text slots start hidden, and no other method here makes them visible.
        titleText.setVisibility(View.GONE);
        subtitleText.setVisibility(View.GONE);
        extraText.setVisibility(View.GONE);

        pauseBtn.setOnClickListener(this);
        recordBtn.setOnClickListener(this);
        stopBtn.setOnClickListener(this);
        // The three convert views share one description and the click handler. setConvertBtnStatus
        // chooses which one is visible per state.
        convertRedDot = rootView.findViewById(R.id.convert_red_dot);
        AccessibilityUtils.setAccessibilityDescription(convertRedDot, getContext().getResources().getString(R.string.convert_to_text));
        convertRedDot.setOnClickListener(this);
        convertingIcon = rootView.findViewById(R.id.convert_icon_converting);
        AccessibilityUtils.setAccessibilityDescription(convertingIcon, getContext().getResources().getString(R.string.convert_to_text));
        convertingIcon.setOnClickListener(this);
        convertIcon = rootView.findViewById(R.id.convert_to_text);
        AccessibilityUtils.setAccessibilityDescription(convertIcon, getContext().getResources().getString(R.string.convert_to_text));
        convertIcon.setOnClickListener(this);

        stoppedGroup = rootView.findViewById(R.id.stopped_group);
        speedContainer = rootView.findViewById(R.id.speed_container);
        rightDurationTextNight = rootView.findViewById(R.id.right_duration_text_night);
        playBtn = rootView.findViewById(R.id.play_icon);
        pauseIcon = rootView.findViewById(R.id.pause_play_icon);
        speedIcon = rootView.findViewById(R.id.speed_icon);
        progressBar = rootView.findViewById(R.id.record_playback_seekbar);

        playBtn.setOnClickListener(this);
        pauseIcon.setOnClickListener(this);
        speedIcon.setOnClickListener(this);
        // Drag events come back to this class; see onProgressChanged and onStopTrackingTouch for
        // how they reach the callback.
        progressBar.setOnSeekBarChangeListener(this);

        nameText = rootView.findViewById(R.id.name_view);
        FontUtils.applyDefaultFontToTextView(nameText, FontUtils.FontWeight.LEGACY_W650);
        playingGroupVisible = rootView.findViewById(R.id.playing_group_visible);
        FontUtils.applyDefaultFontToTextView(playingGroupVisible, FontUtils.FontWeight.LEGACY_W650);
        locationText = rootView.findViewById(R.id.location_text);
        locationTextSub = rootView.findViewById(R.id.location_text_sub);
        FontUtils.applyDefaultFontToTextView(durationText, FontUtils.FontWeight.LEGACY_W650);
        FontUtils.applyDefaultFontToTextView(locationText, FontUtils.FontWeight.LEGACY_W550);
        FontUtils.applyDefaultFontToTextView(locationTextSub, FontUtils.FontWeight.LEGACY_W550);

        leftDurationText = rootView.findViewById(R.id.left_duration_text);
        rightDurationText = rootView.findViewById(R.id.right_duration_text);
        speedBtn = rootView.findViewById(R.id.record_speed_btn);
        speedBtn.setOnClickListener(this);
        AccessibilityUtils.setAccessibilityDescription(speedBtn, getContext().getResources().getString(R.string.convert_to_text));

        addView(rootView);
        // Registering a click listener marks the container clickable, so touches the children do
        // not take stop at the card.
        setOnClickListener(v -> onContainerClick(v));
        return rootView;
    }

    public boolean isCeiling() {
        return isShowing;
    }

    /**
     * 判断录音元素是否和正在播放/录制 的录音是同一个录音
     */
    public boolean isSameRecord(NotesRecordSpanData recordSpanData) {
        // Returns false if either side is unbound. Otherwise it compares recordName with
        // TextUtils.equals, so two null names count as the same record.
        if (recordSpanData == null || this.recordSpanData == null) {
            return false;
        }

        return TextUtils.equals(recordSpanData.recordName, this.recordSpanData.recordName);
    }


    // --------------------- 事件 ---------------------
    @Override
    public void onClick(View v) {
        // Taps that isFastClick reports as too quick are dropped before any callback or layout
        // change.
        if (StaticUtils.isFastClick()) return;

        // The top activity hosts the optional popup that the convert branches may show before
        // acting.
        Activity activity = NotesBaseApplication.getInstance().getTopActivity();

        int id = v.getId();
        // Each playback or recording button notifies the callback when there is one, then switches
        // the layout at once instead of waiting for a state update.
        if (id == R.id.play_icon) { // 播放icon
            if (callback != null) callback.onPlayStart();
            updatePlayingLayout(true);
        } else if (id == R.id.pause_play_icon) { // 暂停播放
            if (callback != null) callback.onPlayPause();
            updatePlayingLayout(false);
        } else if (id == R.id.record) { // 录制
            if (callback != null) callback.onRecordResume();
            updateRecordingLayout(true);
        } else if (id == R.id.pause) { // 暂停
            if (callback != null) callback.onRecordPause();
            updateRecordingLayout(false);
        } else if (id == R.id.stop) { // 停止录制
            // Stop only notifies the callback; the layout changes once the new state is bound.
            if (callback != null) callback.onRecordStop();
        } else if (id == R.id.speed_icon) { // 继续播放
            if (callback != null) callback.onPlayResume();
            updatePlayingLayout(true);
            reportOperation(1, 1);
        } else if (id == R.id.record_speed_btn) { // 倍速
            // Without a callback the speed label is not changed either; with one, the label is
            // restyled for playing before onSpeedChange, and the tap is reported in both cases.
            if (callback != null) {
                setSpeedBtnBackGround(true);
                callback.onSpeedChange();
            }
            reportOperation(5, 1);
        } else if (id == R.id.convert_red_dot) {

            reportOperation(4, 1);
            // When showIfNeeded returns true a popup is shown and the convert action waits for its
            // button through this listener; the handler then returns without converting now.
            if (PopupManager.getInstance().showIfNeeded(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // recordConvertStatus 0 means a conversion is running here, so the tap stops
                    // it and the dot goes red. Any other status starts one, turns the dot yellow
                    // and hides the red dot unless convert mode is 3.
                    if (recordSpanData.recordConvertStatus == 0) {
                        if (callback != null) callback.stopConvert();
                        convertRedDot.setVisibility(View.VISIBLE);
                        convertRedDot.setSymbolColor(convertIcon.getResources().getColor(R.color.floating_red_dot, null));
                    } else {
                        if (callback != null) {
                            if (NoteSettings.getConvertMode(rootView.getContext()) != 3) {
                                convertRedDot.hideRedDot();
                            }
                            callback.startConvert();
                        }
                        convertRedDot.setVisibility(View.VISIBLE);
                        convertRedDot.setSymbolColor(convertIcon.getResources().getColor(R.color.floating_yellow_dot, null));
                    }

                }
            }, null, 7)) {
                return;
            }
            // No popup was needed, so the same stop-or-start choice as in the listener above runs
            // at once.
            if (recordSpanData.recordConvertStatus == 0) {
                if (callback != null) callback.stopConvert();
                convertRedDot.setVisibility(View.VISIBLE);
                convertRedDot.setSymbolColor(convertIcon.getResources().getColor(R.color.floating_red_dot, null));
            } else {
                if (callback != null) {
                    if (NoteSettings.getConvertMode(rootView.getContext()) != 3) {
                        convertRedDot.hideRedDot();
                    }
                    callback.startConvert();
                }
                convertRedDot.setVisibility(View.VISIBLE);
                convertRedDot.setSymbolColor(convertIcon.getResources().getColor(R.color.floating_yellow_dot, null));
            }
        } else if (id == R.id.convert_icon_converting || id == R.id.convert_to_text) {
            if (callback != null) {
                reportOperation(4, 1);
                // Short-circuit order matters: convertRecordToText runs here only when no popup
                // was shown; otherwise it runs from the popup listener. A false result leaves the
                // icons unchanged.
                if (!PopupManager.getInstance().showIfNeeded(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!callback.convertRecordToText()) {
                            return;
                        }
                        // After a successful conversion the editor's spans are refreshed, and the
                        // icon for the current state is hidden, convertingIcon in states 18 and 19
                        // and convertIcon otherwise.
                        LinedEditText editText = NotesParagraphSpan.getEditText();
                        if (editText != null) {
                            editText.refreshSpans();
                        }
                        if (recordSpanData.recordState != 19 && recordSpanData.recordState != 18) {
                            convertIcon.setVisibility(View.GONE);
                        } else {
                            convertingIcon.setVisibility(View.GONE);
                        }
                    }
                }, null, 7) && callback.convertRecordToText()) {
                    LinedEditText editText = NotesParagraphSpan.getEditText();
                    if (editText != null) {
                        editText.refreshSpans();
                    }
                    if (recordSpanData.recordState != 19 && recordSpanData.recordState != 18) {
                        convertIcon.setVisibility(View.GONE);
                    } else {
                        convertingIcon.setVisibility(View.GONE);
                    }
                }
            }
        }

    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
                // Defers entirely to FrameLayout; the card adds no touch interception of its own.
                return super.onInterceptTouchEvent(ev);
    }

    // --------------------- SeekBar ---------------------
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the time labels live; the playback position is sent just once,
        // when the drag ends.
        if (fromUser) {
            setRecordCurPlayTime(seekBar.getProgress());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pauses updateProgress refreshes until onStopTrackingTouch clears the flag.
        isSeeking = true;
        AppLog.log(TAG, "<onStartTrackingTouch>");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Clears the flag, then sends the final thumb position to the callback and reports the
        // seek.
        isSeeking = false;
        if (callback != null) callback.onProgressChanged(seekBar.getProgress());
        reportOperation(3, 1);
    }


    // --------------------- 功能方法 ---------------------
    public void hideConvertIcon() {
        // 18/19：播放中/播放暂停
        if (recordSpanData.recordState == 18
                || recordSpanData.recordState == 19) {
            // States 18 and 19 use convertingIcon; all other states use convertIcon, matching
            // setConvertBtnStatus.
            convertingIcon.setVisibility(View.GONE);
        } else {
            convertIcon.setVisibility(View.GONE);
        }
    }

    public void showConvertIcon() {
        if (recordSpanData.recordState == 18
                || recordSpanData.recordState == 19) {
            convertingIcon.setVisibility(View.VISIBLE);
        } else {
            convertIcon.setVisibility(View.VISIBLE);
        }
    }

    public void bindRecord(NotesRecordSpanData recordSpanData, int state) {
        // Layout goes first and setConvertBtnStatus last, so the convert visibilities chosen for
        // the state are the ones that remain.
        setRecordLayoutByState(state);
        setRecordDisplayName(recordSpanData.getDisplayNameFromFileName());
        setRecordDuration(recordSpanData.recordDuration);
        setRecordCurPlayTime(recordSpanData.recordPlayTime);
        // Duration and play time must share a unit, since the duration becomes the seek bar's max.
        setSeekBarProgress(recordSpanData.recordDuration, recordSpanData.recordPlayTime);
        applyNightModeColors();
        updateLocationInfo(recordSpanData, state);
        setConvertBtnStatus(state);
    }

    public void showConvertingIcon() {
        // Makes the dot visible in red; it does not touch convertIcon or convertingIcon.
        convertRedDot.setSymbolColor(convertIcon.getResources().getColor(R.color.floating_red_dot, null));
        convertRedDot.setVisibility(View.VISIBLE);
    }

    public void setRecordCurPlayTime(int playTime) {
        Object[] obj1 = new Object[2];
        // Both labels come from the bound data's formatter. The right labels read current/total,
        // for example "00:05/01:00", while the left label shows only the total.
        String leftTimeCurrentPlayTime = recordSpanData.getFormatStrByTime(playTime);
        String leftTimeOnlyLength = recordSpanData.getFormatStrByTime(recordSpanData.recordDuration);
        Object[] obj2 = new Object[2];
        obj2[0] = leftTimeCurrentPlayTime;
        obj2[1] = leftTimeOnlyLength;
        String rightTimeString = String.format("%s/%s", obj2);

        rightDurationText.setText(rightTimeString);
        obj1[0] = leftTimeCurrentPlayTime;
        obj1[1] = leftTimeOnlyLength;
        rightDurationTextNight.setText(String.format("%s/%s", obj1));
        leftDurationText.setText(leftTimeOnlyLength);
    }

    public void setRecordDuration(int recordDuration) {
        // Values below 1000, including 0 or negative ones, are raised to 1000 before formatting,
        // so the text never shows a length below that.
        recordDuration = Math.max(1000, recordDuration);
        String recordDurationString = StaticUtils.timeToString(recordDuration);
        durationText.setText(recordDurationString);
    }

    public void setRecordLayoutByState(int state) {
        // States 0, 3, 15, 20 and 21 reset to the idle layout; 18 and 19 select playback and 2 and
        // 4 select recording; any other value leaves the layout unchanged.
        switch (state) {
            case 0:
            case 15:
            case 3:
            case 20:
            case 21:
                resetLayout();
                break;
            case 18: // 播放中
                updatePlayingLayout(true);
                break;
            case 19: // 播放暂停
                updatePlayingLayout(false);
                break;
            case 2: // 录音中
                updateRecordingLayout(true);
                break;
            case 4: // 录音暂停
                updateRecordingLayout(false);
                break;
        }
    }

    /**
     * 播放进度条跟新
     */
    public void updateProgress(NotesRecordSpanData recordSpanData) {
        // 拖动进度条时不刷新
        if (!isSeeking) {
            // While a drag is in progress, the ticks are dropped, not queued; the next tick after
            // the drag repaints from fresh data.
            setRecordDuration(recordSpanData.recordDuration);
            setRecordCurPlayTime(recordSpanData.recordPlayTime);
            setSeekBarProgress(recordSpanData.recordDuration, recordSpanData.recordPlayTime);
        }
    }

    public void resetIfNotSticking() {
        // Resets only while the card is showing, so a hidden card keeps the layout it had.
        if (!isCeiling()) {
            AppLog.log(TAG, "<updateRecordLayout> not sticking");
            return;
        }

        resetLayout();
    }


    public void setSeekBarProgress(int duration, int curPlayTime) {
        // Max is set before progress so that the play time is clamped against the new duration
        // rather than the old one.
        progressBar.setMin(0);
        progressBar.setMax(duration);
        progressBar.setProgress(curPlayTime);
    }


    /**
     * 更新记录位置信息
     */
    public void updateLocationInfo(NotesRecordSpanData recordSpanData, int state) {
        // Location text is hidden during playback states 18 and 19 and whenever the record has no
        // location; both labels get the same text.
        boolean isPlayingOrPause = state == 18
                || state == 19;
        if (recordSpanData.isRecordLocationEmpty() || isPlayingOrPause) {
            locationText.setVisibility(View.GONE);
            locationTextSub.setVisibility(View.GONE);
        } else {
            locationText.setVisibility(View.VISIBLE);
            locationTextSub.setVisibility(View.VISIBLE);
            locationText.setText(recordSpanData.recordLocationInfo);
            locationTextSub.setText(recordSpanData.recordLocationInfo);
        }
    }

    public void applyNightModeColors() {
        // A new rounded background is built on each call, so a theme switch also refreshes the
        // card color.
        VRoundedCornerDrawable cornerDrawable = new VRoundedCornerDrawable(getResources().getDimension(R.dimen.multiselect_normal_float_card_float_card_corner_vd_rom_13_0), ContextCompat.getColor(getContext(), R.color.bg_float_card));
        rootView.setBackground(cornerDrawable);
        // Text and playback icons use black by day and the night tint at night; the record, stop
        // and pause icons are tinted only in night mode.
        int colorBlack = Color.BLACK;
        if (AppSettingsUtils.sIsNightMode) {
            colorBlack = ResourceUtils.getColor(R.color.icon_tint_night);
        }
        nameText.setTextColor(colorBlack);
        playingGroupVisible.setTextColor(colorBlack);
        durationText.setTextColor(colorBlack);

        applyNightTint(recordBtn);
        applyNightTint(stopBtn);
        applyNightTint(pauseBtn);
        tintImageView(playBtn, colorBlack);
        tintImageView(pauseIcon, colorBlack);
        tintImageView(speedIcon, colorBlack);
        tintImageView(speedBtn, colorBlack);
    }


    /**
     * 显示顶层录音控件
     */
    public void show(NotesRecordSpan recordSpan, RecordHelper recordHelper) {
        // Nothing happens without both a span and a helper, or while the card is already showing.
        if (recordSpan == null || recordHelper == null) {
            return;
        }
        if (isShowing) {
            return; // 已经显示，不重复
        }
        if (rootView == null) {
            rootView = createView();
        }

        //绑定数据
        this.recordSpan = recordSpan;
        this.recordSpanData = recordSpan.getRecordData();
        this.recordHelper = recordHelper;
        this.callback = recordSpan.getRecordCallback();
        this.isShowing = true;
        this.rootView.setVisibility(View.VISIBLE);
        updateRecordLayout();
        bindRecord(recordSpan.getRecordData(), recordSpan.getRecordState());

        // Before the first layout pass the height is 0, so 62 dp is used as the slide-in distance
        // instead.
        int height = rootView.getHeight();
        if (height == 0) {
            height = AppSettingsUtils.dpToPx(62f);
        }

        // 平移动画
        ObjectAnimator moveAnim = ObjectAnimator.ofFloat(rootView, "translationY", -height, 0f);

        // 透明度动画
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(rootView, "alpha", 0f, 1f);

        // 贝塞尔曲线
        PathInterpolator interpolator = new PathInterpolator(0.46f, 0.70f, 0.25f, 1.00f);

        // Slides down from above its own height while fading in, over 200 ms with one shared
        // curve; visibility is set again at the end so the card stays shown.
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(interpolator);
        set.setDuration(200);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rootView.setVisibility(View.VISIBLE);
            }
        });
        set.playTogether(moveAnim, fadeAnim);
        set.start();
    }

}
