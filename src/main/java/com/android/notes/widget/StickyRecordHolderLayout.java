/*
 * Styles and switches the sub-views of a floating strip for a record span. The span's skin value
 * picks a dark or light background and a white or black foreground for the labels, duration text
 * and tinted icons. Numeric record states choose between a recording layout and two playing
 * layouts, which differ in icons and progress display. While the attached helper's recorder is
 * recording, the layout takes every touch from its children.
 */
package com.android.notes.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.android.notes.R;
import com.android.notes.recorder.NotesRecordSpan;
import com.android.notes.recorder.NotesRecordSpanData;
import com.android.notes.utils.NoteInfoUtils;
import com.android.notes.utils.ResourceUtils;

import ma.RecordHelper;

/***
 * 便签悬浮录音文本布局
 */
@Deprecated
public class StickyRecordHolderLayout extends FrameLayout {
    private NotesRecordSpan recordSpan;
    private NotesRecordSpanData spanData;

    private View bgView;
    private TextView leftLabel;
    private TextView rightLabel;
    private TextView durationTextA;
    private TextView durationTextB;
    private SeekBar progressBar;
    private ImageView playIcon;
    private ImageView pauseIcon;
    private ImageView stopIcon;
    private TextView rightDurationText;
    /**
     * Skin value last applied by setViewSkin, used to skip restyling when the span's skin has not
     * changed; starts at 0.
     */
    private int skinBg;
    private RecordHelper recordHelper;

    public StickyRecordHolderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyRecordHolderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Drawable tint(Drawable drawable, int iconColor) {
        if (drawable == null) {
            return null;
        }

        // A fresh drawable from the constant state is tinted, so the original and any drawable
        // sharing its state keep their colors; without a constant state, the drawable itself is
        // wrapped and mutated.
        Drawable.ConstantState state = drawable.getConstantState();

        Drawable iconDrawable = DrawableCompat.wrap(state == null ? drawable : state.newDrawable()).mutate();
        // Bounds are set to the intrinsic size because a new drawable starts with empty bounds.
        iconDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        DrawableCompat.setTint(iconDrawable, iconColor);

        return iconDrawable;
    }

    private void tint(ImageView imageView, int iconColor) {
        if (imageView == null) {
            return;
        }

        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            imageView.setImageDrawable(tint(drawable, iconColor));
        }
    }

    private int findForeColor(NotesRecordSpanData spanData) {
        if (spanData != null && NoteInfoUtils.isDarkSkin(spanData.noteSkinBg)) {
            return Color.WHITE;
        } else {
            return Color.BLACK;
        }
    }

    private Drawable findBackground(NotesRecordSpanData spanData) {
        if (spanData != null && NoteInfoUtils.isDarkSkin(spanData.noteSkinBg)) {
            return ResourceUtils.getDrawable(R.drawable.notes_record_text_container_bg_dark);
        } else {
            return ResourceUtils.getDrawable(R.drawable.notes_record_text_container_bg);
        }
    }

    /**
     * isDown true shows the pause icon and false the stop icon; in both cases the progress bar and
     * right duration are shown and the first duration text is removed.
     */
    private void setPlayingLayout(boolean isDown) {
        if (isDown) {
            playIcon.setVisibility(GONE);
            pauseIcon.setVisibility(VISIBLE);
            stopIcon.setVisibility(GONE);
        } else {
            playIcon.setVisibility(GONE);
            pauseIcon.setVisibility(GONE);
            stopIcon.setVisibility(VISIBLE);
        }
        durationTextA.setVisibility(GONE);
        durationTextB.setVisibility(INVISIBLE);
        setRightDurationTextVisible(VISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Both cases reset progress to 0 and hide pause and stop. True shows the play icon and
     * duration texts, with the progress bar hidden but keeping its space. False shows the progress
     * bar and the right duration instead.
     */
    private void setRecordingLayout(boolean isRecording) {
        if (isRecording) {
            durationTextB.setVisibility(VISIBLE);
            setRightDurationTextVisible(GONE);
            playIcon.setVisibility(VISIBLE);
            progressBar.setVisibility(INVISIBLE);
            durationTextA.setVisibility(VISIBLE);
        } else {
            durationTextB.setVisibility(INVISIBLE);
            setRightDurationTextVisible(VISIBLE);
            playIcon.setVisibility(INVISIBLE);
            progressBar.setVisibility(VISIBLE);
            durationTextA.setVisibility(GONE);
        }
        progressBar.setProgress(0);
        pauseIcon.setVisibility(GONE);
        stopIcon.setVisibility(GONE);
    }

    private void setRecordLabel(int recordState) {
        if (recordState == 2) {
            leftLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.note_ic_record_operate_play, 0, 0, 0);
            rightLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.note_ic_record_operate_play, 0, 0, 0);
        } else {
            leftLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            rightLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void setRecordLayoutByState(int recordState) {
        // States 15, 20, 21, 3 and 0 use the recording layout, and 18 and 19 the two playing
        // layouts; any other state leaves the views unchanged.
        if (recordState == 15 || recordState == 20
                || recordState == 21 || recordState == 3 || recordState == 0) {
            setRecordingLayout(true);
        } else if (recordState == 18) {
            setPlayingLayout(true);
        } else if (recordState == 19) {
            setPlayingLayout(false);
        }
    }

    /**
     * GONE is emulated by shrinking the width to 1 px instead of changing visibility, so the view
     * stays in the layout; any other value restores wrap-content.
     */
    private void setRightDurationTextVisible(int visible) {
        if (visible == View.GONE) {
            rightDurationText.getLayoutParams().width = 1;
            rightDurationText.requestLayout();
        } else {
            rightDurationText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            rightDurationText.requestLayout();
        }
    }

    private void setViewSkin(NotesRecordSpanData spanData) {
        if (spanData == null)
            return;

        // Restyling happens only when the skin changes, since each tint call replaces an icon
        // drawable.
        if (skinBg != spanData.noteSkinBg) {
            // Skin 101 puts a background resource on this view itself; every other skin clears it.
            if (spanData.noteSkinBg == 101) {
                setBackgroundResource(2131100418);
            } else {
                setBackground(null);
            }

            bgView.setBackground(findBackground(spanData));

            int foreColor = findForeColor(spanData);

            leftLabel.setTextColor(foreColor);
            rightLabel.setTextColor(foreColor);
            rightLabel.setTextColor(foreColor);
            rightDurationText.setTextColor(foreColor);

            tint(playIcon, foreColor);
            tint(pauseIcon, foreColor);
            tint(stopIcon, foreColor);

            this.skinBg = spanData.noteSkinBg;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While recording, returning true sends every touch to this layout's onTouchEvent, so the
        // child controls do not react.
        if (recordHelper != null && recordHelper.getRecorder() != null && recordHelper.getRecorder().isRecording()) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }


    public void setRecordHelper(RecordHelper recordHelper) {
        this.recordHelper = recordHelper;
    }

    public void setStickyRecordSpan(NotesRecordSpan recordSpan) {
        this.recordSpan = recordSpan;
        // The span must not be null; its record data is kept for the skin and color lookups.
        spanData = recordSpan.getRecordData();
    }
}
