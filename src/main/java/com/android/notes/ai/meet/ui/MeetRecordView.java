/*
 * Shows a recording card that switches between an idle summary (title, duration, record button)
 * and playback controls (seek bar, progress text, play/pause button), driving a Recorder in play
 * mode. bindRecorder either reuses the recorder RecorderManager holds for the same record id,
 * restoring its playing or paused display, or creates a new one, and registers this view as its
 * listener. bindRecordItem supplies the path and texts that clicks and seeks need. Recorder
 * callbacks set mPlayState and start or stop a main-thread loop that polls the position every 100
 * ms to move the seek bar and notify AssociatedRecordTextCallback. releasePlayer stops the loop
 * and tears the recorder down.
 */
package com.android.notes.ai.meet.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.notes.R;
import com.android.notes.recorder.Recorder;
import com.android.notes.utils.ConfigChangeUtils;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.TextSizeUtils;
import com.android.notes.utils.ViewUtils2;
import com.torviria.core.utils.G2CornerUtil;

import record.RecorderManager;
import meetdata.MeetContentItem;
import events.EventReporter;

/**
 * 收藏回放组件
 */

public class MeetRecordView extends RelativeLayout implements Recorder.RecorderListener,
        SeekBar.OnSeekBarChangeListener {

    public TextView mTitle;
    public TextView mTime;
    public ImageView mRecord;
    public TextView mProgressTv;
    public ImageView mPlay;
    public SeekBar mSeekBar;
    private ConstraintLayout mRecordLayout;
    /**
     * what-code of the handler's progress polling message.
     */
    private static final int msg_includ_move_progress = 0x1001;
    private Recorder mAIRecorder;
    private MeetContentItem mRecordItem;
    private int mId;
    private boolean mDisableState;
    /**
     * Last state reported through onStateChanged, as a State constant; clicks, seeks and pauses
     * branch on it.
     */
    private int mPlayState = State.IDLE;
    /**
     * Playback length in milliseconds, the unit updateProgress treats positions in; it is the seek
     * bar maximum and the upper bound of the polling loop.
     */
    private int mDuration;
    /**
     * Runs the progress loop on the main thread: each message reads the recorder position and
     * passes it to updateProgress, which reposts the message, then reports the position to the
     * callback.
     */
    private final Handler mHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.what == msg_includ_move_progress) {
                int position = mAIRecorder.getPosition();
                updateProgress(position);
                if (MeetRecordView.this.callback != null) {
                    MeetRecordView.this.callback.onProgressUpdate(mAIRecorder.getPosition());
                }
            }

        }


    };
    private AssociatedRecordTextCallback callback;


    public MeetRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 刷新播放
     */
    private void showPlayControls() {
        // 隐藏
        mRecord.setVisibility(View.GONE);
        mTime.setVisibility(View.INVISIBLE);
        mTitle.setVisibility(View.INVISIBLE);
        // 显示
        mSeekBar.setVisibility(View.VISIBLE);
        mProgressTv.setVisibility(View.VISIBLE);
        mPlay.setVisibility(View.VISIBLE);
    }

    /**
     * 处理播放状态
     */

    private void onRecordClick(View v) {

        if (mDisableState) {
            return;
        }
        EventReporter.report(mId, "1");
        mAIRecorder.reset();
        mAIRecorder.start(mRecordItem.getPath(), mAIRecorder.getPosition(), "", Recorder.MODE_PLAY);
        showRecordingState();
    }

    /**
     * Branches on mPlayState: PLAYING pauses and shows the paused layout, IDLE starts at the seek
     * bar's progress, PAUSE resumes, and any other state is ignored. The stop icon is set at once,
     * while mPlayState itself changes only when the recorder calls onStateChanged.
     */
    private void onPlayClick(View v) {
        if (mDisableState) {
            return;
        }
        switch (mPlayState) {
            case State.PLAYING:
                EventReporter.report(mId, "2");
                mAIRecorder.pause();
                showPausedState();
                break;
            case State.IDLE:
            case State.PAUSE:
                EventReporter.report(mId, "1");
                if (mPlayState == State.IDLE) {
                    // 从进度条位置播放
                    mAIRecorder.start(mRecordItem.getPath(), mSeekBar.getProgress(), "",
                            Recorder.MODE_PLAY);
                } else {
                    mAIRecorder.resume();

                }
                mPlay.setImageResource(R.drawable.meet_ic_edit_notice_stop);
                break;
            default:
                return;
        }
    }

    private void onAlphaAnimUpdate(ValueAnimator animation) {
        float lateAlpha = (float) animation.getAnimatedValue();
        mRecordLayout.setAlpha(lateAlpha);
    }


    /**
     * Writes "position/duration" text and seek bar progress, then schedules the next poll 100 ms
     * later. A position past mDuration stops the loop because nothing is reposted. Example: 65000
     * with duration 120000 is shown and polled again; 120500 is not.
     */
    private void updateProgress(int millis) {
        if (millis <= mDuration) {

            mProgressTv.setText(StaticUtils.timeToString(millis) + '/' + StaticUtils.timeToString(mDuration));
            mSeekBar.setProgress(millis);
            mHandle.sendEmptyMessageDelayed(msg_includ_move_progress, 100);
        }
    }

    /**
     * Returns to the idle summary and resets the seek bar to 0.
     */
    private void showIdleControls() {
        mProgressTv.setVisibility(View.GONE);
        mPlay.setVisibility(View.GONE);
        mSeekBar.setVisibility(View.GONE);
        mSeekBar.setProgress(0);
        mTime.setVisibility(View.VISIBLE);
        mRecord.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
    }


    /**
     * Reuses the stored mDuration rather than asking the recorder.
     */
    private void showPausedState() {
        showPlayControls();
        mPlay.setImageResource(R.drawable.meet_ic_edit_notice_play);
        mSeekBar.setMax(mDuration);  // 初始化seekbar 进度
    }

    /**
     * Makes the same visibility changes as showPlayControls, then sets the stop icon and reads the
     * duration from the recorder so the seek bar maximum matches the loaded file.
     */
    private void showRecordingState() {
        mRecord.setVisibility(View.GONE);
        mTime.setVisibility(View.INVISIBLE);
        mTitle.setVisibility(View.INVISIBLE);
        mSeekBar.setVisibility(View.VISIBLE);
        mProgressTv.setVisibility(View.VISIBLE);
        mPlay.setVisibility(View.VISIBLE);

        mPlay.setImageResource(R.drawable.meet_ic_edit_notice_stop);
        mDuration = mAIRecorder.getDuration();
        mSeekBar.setMax(mDuration);  // 初始化seekbar 进度
    }

    /**
     * Takes a position in seconds and multiplies it by 1000 for the recorder; 42 becomes 42000.
     * While playing, it seeks and then starts again at the recorder's new position. When idle or
     * paused, it first starts playback and shows the playback layout, then seeks and writes the
     * target time into the progress text.
     */
    public void seekTo(long position) {
        int playPosition = (int) position * 1000;
        switch (mPlayState) {
            case State.PLAYING:
                mAIRecorder.seekTo(playPosition);
                mAIRecorder.start(mRecordItem.getPath(), mAIRecorder.getPosition(), "", Recorder.MODE_PLAY);
                break;
            case State.IDLE:
            case State.PAUSE:
                mAIRecorder.start(mRecordItem.getPath(), mAIRecorder.getPosition(), "", Recorder.MODE_PLAY);
                showRecordingState();
                mAIRecorder.seekTo(playPosition);
                mProgressTv.setText(
                        StaticUtils.timeToString(playPosition) + '/' + StaticUtils.timeToString(
                                mDuration));
                break;
            default:
                break;
        }
    }



    /**
     * Reuses the shared recorder only when RecorderManager's current record id equals recordId,
     * with TextUtils.equals so two nulls also match. It then restores the playing or paused layout
     * and writes the current position to the text and seek bar. For a playing recorder,
     * onStateChanged is called directly to set mPlayState and start the loop, since this view
     * becomes a listener only at the end. A new recorder is created only when none is held yet.
     */
    public void bindRecorder(String recordId) {
        Recorder resumeRecorder = RecorderManager.getInstance().getRecorder();
        // 在同一页面实例对应是否
        if (resumeRecorder !=null && TextUtils.equals(recordId,RecorderManager.getInstance().getCurrentRecordId())) {
            mAIRecorder = resumeRecorder;
            int recordState = mAIRecorder.getState();
            mDuration = mAIRecorder.getDuration();
            if (recordState == State.PLAYING) {
                LogUtils2.i("MeetRecordView", "init:  use edit page Recorder ");
                // 设置播放状态
                onStateChanged(mAIRecorder.getState());
                showRecordingState();
            } else if (recordState == State.PAUSE) {
                showPausedState();
            }
            // 更新 seekbar
            int progress = resumeRecorder.getPosition();
            mProgressTv.setText(StaticUtils.timeToString(progress) + '/' + StaticUtils.timeToString(mDuration));
            mSeekBar.setProgress(progress);
        }
        if (mAIRecorder == null) {
            // 新建播放组件
            mAIRecorder = Recorder.create();
        }
        mAIRecorder.addListener(this);
    }

    /**
     * Pauses only when the last reported state is PLAYING; does nothing without a recorder, before
     * bindRecorder or after releasePlayer.
     */
    public void pauseRecording() {
        if (null == mAIRecorder) {
            return;
        }
        if (mPlayState == State.PLAYING) {
            mAIRecorder.pause();
            showPausedState();
        }
    }


    /**
     * Clears all pending handler messages first so the loop cannot poll a recorder being released.
     * It then stops, closes, unregisters and releases the recorder and drops the reference, so
     * bindRecorder is needed before playing again.
     */
    public void releasePlayer() {
        LogUtils2.d("MeetRecordView", "releasePlayer");
        if (mHandle != null) {
            mHandle.removeCallbacksAndMessages(null);
        }

        if (mAIRecorder != null) {
            mAIRecorder.stop();
            mAIRecorder.close();
            mAIRecorder.removeListener(this);
            mAIRecorder.release();
            mAIRecorder = null;
        }
    }


    /**
     * 播放器异常状态处理
     */
    @Override
    public void onError(int errorInfo) {
        LogUtils2.d("MeetRecordView", "onError error: " + errorInfo);
        showIdleControls();
    }


    /**
     * Finds the child views by id, so the inflated layout must contain each of them. It then
     * styles texts and corners, wires the click and seek listeners, and starts in the idle layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitle = findViewById(R.id.textview_title);
        mTime = findViewById(R.id.textview_time);
        mRecord = findViewById(R.id.button_record);
        mProgressTv = findViewById(R.id.textview_seekbar_progress);
        mPlay = findViewById(R.id.button_play);
        mSeekBar = findViewById(R.id.seekbar);

        // On ACTION_DOWN within the seek bar's visible rectangle grown by 20 px on each side, the
        // event goes straight to the seek bar and is consumed. Example: rectangle 100,500,700,540
        // becomes 80,480,720,560, so a press at (90, 485) counts. Other actions return false and
        // take the normal path.
        mSeekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 扩大 SeekBar 的点击区域
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    Rect seekBarRect = new Rect();
                    v.getGlobalVisibleRect(seekBarRect);

                    final int Increase = 20;
                    seekBarRect.inset(-Increase, -Increase);

                    if (seekBarRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        mSeekBar.onTouchEvent(event);
                        return true;
                    }
                }
                return false;
            }
        });


        // Container whose alpha setChildAlpha animates.
        mRecordLayout = findViewById(R.id.record_container);
        G2CornerUtil.setViewOutLineG2RoundRect(findViewById(R.id.button_container),
                DensityUtils.dp2px(8.0F));
        FontUtils.applyDefaultFontToTextView(mTitle, FontUtils.FontWeight.OOS4_W500);
        FontUtils.applyDefaultFontToTextView(mProgressTv, FontUtils.FontWeight.OOS4_W500);
        TextSizeUtils.setTextSizeLevel(3, mTitle);
        TextSizeUtils.setTextSizeLevel(3, mProgressTv);
        TextSizeUtils.setTextSizeLevel(3, mTime);
        ViewUtils2.setDisplayMode(mPlay, 0);
        ViewUtils2.setDisplayMode(mRecord, 0);

        ConfigChangeUtils.init(getContext());
        mRecord.setImageResource(R.drawable.meet_ic_edit_notice_play);
        mSeekBar.setOnSeekBarChangeListener(this);
        mRecord.setOnClickListener(this::onRecordClick);
        mPlay.setOnClickListener(this::onPlayClick);
        ViewUtils2.setDisplayMode(this, 0);
        showIdleControls();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * When the user starts dragging the thumb, the recorder is marked as seeking and paused; this
     * needs a recorder from bindRecorder.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mAIRecorder.setSeeking(true);
        mAIRecorder.pause();
    }

    /**
     * PLAYING posts the first poll 100 ms later; any other state removes every pending message, so
     * the loop stops before mPlayState is updated.
     */
    @Override
    public void onStateChanged(int state) {
        LogUtils2.d("MeetRecordView", "onStateChanged state: " + state);
        if (state == State.PLAYING) {
            mHandle.sendEmptyMessageDelayed(msg_includ_move_progress, 100);
        } else {
            // 绑定状态改变，idle 阻止剩余更新
            mHandle.removeMessages(msg_includ_move_progress);
            mHandle.removeCallbacksAndMessages(null);
        }
        mPlayState = state;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        EventReporter.report(mId, "3");
        int newPosition = seekBar.getProgress();
        LogUtils2.d("MeetRecordView", "onStopTrackingTouch newProgress: " + newPosition
                + " mPlayState: " + mPlayState);
        mAIRecorder.seekTo(newPosition);
        if (mPlayState == State.PLAYING) {
            mAIRecorder.start(mRecordItem.getPath(), mAIRecorder.getPosition(), "", Recorder.MODE_PLAY);
        } else {
            mProgressTv.setText(
                    StaticUtils.timeToString(newPosition) + '/' + StaticUtils.timeToString(
                            mDuration));
        }
        if (callback != null) {
            callback.onSeekStopped(mAIRecorder.getPosition());
        }
    }

    /**
     * Stores the item whose path playback uses, the id sent with event reports and the disabled
     * flag, and fills the idle texts; onFinishInflate must have run first.
     */
    public void bindRecordItem(MeetContentItem recordItem, boolean disableState, int id) {
        mRecordItem = recordItem;
        mId = id;
        mDisableState = disableState;  // 初始状态

        mTitle.setText(recordItem.getTitle());
        mTime.setText(StaticUtils.timeToString(recordItem.getDuration()));
    }

    public void setAssociatedRecordTextCallBack(AssociatedRecordTextCallback recordTextCallback) {
        callback = recordTextCallback;
    }

    /**
     * Sets the flag that clicks check and toggles seek bar input. It fades record_container over
     * 283 ms: from 1 to 0.3 when disabling, from 0.3 to 1 when enabling. On disable, the progress
     * drawable's color filter and tint are cleared and its alpha set to 255.
     */
    public void setChildAlpha(boolean disableState) {
        mDisableState = disableState;
        // 去改变点击，去改变拖动事件
        mSeekBar.setEnabled(!disableState);

        if (disableState) {
            Drawable progressDrawable = mSeekBar.getProgressDrawable();
            if (progressDrawable != null) {
                progressDrawable.clearColorFilter();
                progressDrawable.setColorFilter(null);
                progressDrawable.setTintList(null);
                progressDrawable.setAlpha(255);
            }
        }
        if (mRecordLayout != null) {
            float initAlpha = 0.3f;
            float endAlpha = 1f;
            if (disableState) {
                initAlpha = 1f;
                endAlpha = 0.3f;
            }
            ValueAnimator textViewAnim = ValueAnimator.ofFloat(initAlpha, endAlpha);
            textViewAnim.setDuration(283);
            textViewAnim.addUpdateListener(this::onAlphaAnimUpdate);
            textViewAnim.start();

        }
    }

    /**
     * Called by the recorder on reset: the idle layout returns, the seek bar goes back to 0 and
     * the callback is told.
     */
    @Override
    public void onRecordReset() {
        // 回调操作更新 关联文本
        showIdleControls();
        if (callback != null) {
            callback.onReset();
        }
    }

    /**
     * Recorder states this view reacts to; they are compared directly with values from getState
     * and onStateChanged.
     */
    private static class State {

        public static final int IDLE = 0;
        public static final int PLAYING = 2;
        public static final int PAUSE = 3;
    }

    /**
     * onProgressUpdate fires on each poll, about every 100 ms while playing; onSeekStopped fires
     * after a user seek with the recorder's position; onReset fires when the recorder resets.
     */
    public interface AssociatedRecordTextCallback {
        /**
         * 播放进度更新回调
         */
        void onProgressUpdate(int progress);


        void onSeekStopped(int progress);

        void onReset();
    }

}
