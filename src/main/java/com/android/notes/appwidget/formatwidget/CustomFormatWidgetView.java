/*
 * Renders a notes widget with up to three note slots inside a FrameLayout that a RemoteViews host
 * drives through two remotable calls: updateViews takes a Bundle holding serialized notes plus a
 * parallel list of display types, and showEmptyView switches to the whole-widget empty state.
 * updateViews picks which slots and empty placeholders show from the note count (one, two or
 * three), fills each slot through its own update method, and collects visibility changes as
 * AnimViewBean entries that startAnim plays as one fade-and-blur transition. Theme colors flow
 * through the ThemeColorManager singleton, which is seeded and kept current by an icon color
 * listener that lives between attach and detach. Clicks on filled slots open the editor for the id
 * kept in mNoteId, clicks on empty placeholders open the main notes screen, and both send a report
 * broadcast to FormatWidgetProvider.
 */
package com.android.notes.appwidget.formatwidget;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.notes.Notes;
import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.recorder.NotesRecordSpan;
import com.android.notes.span.NotesAudioSpan;
import com.android.notes.span.attachment.BaseAttachSpan;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.AppLogger;
import com.android.notes.utils.ConfigChangeUtils;
import com.android.notes.utils.TextSizeUtils;
import com.android.notes.utils.BundleUtils;
import com.evmerel.widget.common.IVivoWidgetBase;
import com.vivo.framework.themeicon.ThemeIconManager;

import bridge.WidgetBridge;
import common.AnimUtils;
import label.LabelNames;
import widget.ColorParameter;
import widget.AppWidgetUtils;
import theme.ThemeColorManager;
import anim.AnimationHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import vivo.app.themeicon.IconColorListener;

@RemoteViews.RemoteView
public class CustomFormatWidgetView extends FrameLayout implements IVivoWidgetBase {
    private static final String TAG = "CustomFormatWidgetView";
    /**
     * Shared fallback used when span parsing throws, so each slot update still hands a non-null
     * Spanned to the record, attachment and text setters.
     */
    private static final SpannedString EMPTY_TEXT = new SpannedString("");
    private FrameLayout mWholeEmptyLayout;
    private RelativeLayout mRightHalfRootView;
    private View mFirstNoteArea;
    private View mSecondNoteArea;
    private View mLastNoteArea;
    private View mWholeNoteArea;
    private View mRightNoteArea;
    private AdaptiveTextView mWholeEmptyView;
    private AdaptiveTextView mRightEmptyView;
    private AdaptiveTextView mLastEmptyView;
    private LinearLayout mLastEmptyLayout;
    private LinearLayout mRightEmptyLayout;
    private AdaptiveTextView mFirstNoteTitle;
    private AdaptiveTextView mSecondNoteTitle;
    private AdaptiveTextView mThirdNoteTitle;
    private AdaptiveTextView mFirstNoteContent;
    private AdaptiveTextView mSecondNoteContent;
    private AdaptiveTextView mThirdNoteContent;
    private AdaptiveTextView mFirstTableView;
    private AdaptiveTextView mSecondTableView;
    private AdaptiveTextView mThirdTableView;

    private AdaptiveTextView mFirstRecordTitle;
    private AdaptiveTextView mFirstRecordTime;
    private AdaptiveTextView mSecondRecordTitle;
    private AdaptiveTextView mSecondRecordTime;
    private AdaptiveTextView mThirdRecordTitle;
    private AdaptiveTextView mThirdRecordTime;

    private AdaptiveRelativeLayout mFirstRecordTableView;
    private AdaptiveRelativeLayout mSecondRecordTableView;
    private AdaptiveRelativeLayout mThirdRecordTableView;

    private ImageView mBigEmptyFor;
    private ImageView mBigEmptyMain;
    private ImageView mRightEmptyFor;
    private ImageView mRightEmptyMain;
    private ImageView mLastEmptyFor;
    private ImageView mLastEmptyMain;
    private AdaptiveImageView mFirstLabelOne;
    private ImageView mFirstLabelTwo;
    private ImageView mFirstStickTop;
    private AdaptiveImageView mSecondLabelOne;
    private ImageView mSecondLabelTwo;
    private ImageView mSecondStickTop;
    private AdaptiveImageView mThirdLabelOne;
    private ImageView mThirdLabelTwo;
    private ImageView mThirdStickTop;
    private RelativeLayout mFirstLabelLayout;
    private RelativeLayout mSecondLabelLayout;
    private RelativeLayout mThirdLabelLayout;
    private RelativeLayout mRlOrderOne;
    private ImageView mFirstNumber;
    private ImageView mFirstLine;
    private RelativeLayout mRlOrderTwo;
    private ImageView mSecondNumber;
    private ImageView mSecondLine;
    private RelativeLayout mRlOrderThree;
    private ImageView mThirdNumber;
    private ImageView mThirdLine;

    private ImageView mFirstImageView;
    private CustomAttachmentView mFirstAttachView;
    private ImageView mSecondImageView;
    private CustomAttachmentView mSecondAttachView;
    private RelativeLayout mThirdRootView;
    private ImageView mThirdImageView;
    private CustomAttachmentView mThirdAttachView;

    /**
     * Note id shown in each slot: index 0 is the left note area, 1 the second area, 2 the last
     * area. The value -1 means no note, and the click listeners ignore a slot holding it.
     * updateViews writes only the first noteList.size() entries, so with two notes index 2 keeps
     * its earlier value while the last area is hidden.
     */
    private long[] mNoteId = { -1 ,-1 ,-1};
    private Context mContext;
    private int mNoteData = 0;
    /**
     * Card whose background updateSimpleModeColor switches between the theme back color and the
     * resource background.
     */
    private AdaptiveCardView mCardView;
    /**
     * Color parameters captured from ThemeColorManager at the start of each updateViews call. The
     * slot update methods read mode, foreColor and mainColor from it; a null value or a mode other
     * than 1 or 2 selects the resource colors instead.
     */
    private ColorParameter mColorValueParameter;
    /**
     * Last NoteUpdateBean shown in each cross-faded slot, keyed by slot index (1 for the second
     * area, 2 for the last area); createUpdateAnimBean compares the incoming bean against it to
     * decide whether a cross-fade is needed.
     */
    private HashMap<Integer, NoteUpdateBean> mUpdateAnimMap = new HashMap<>();
    /**
     * Bound to the looper of the thread that constructs the view. It carries the 250 ms delayed
     * animation start from startAnim, and onDetachedFromWindow clears it so a start still waiting
     * does not run after detach.
     */
    private Handler mHandler = new Handler();
    /**
     * Kept so onDetachedFromWindow can unregister the same instance that onAttachedToWindow
     * registered; null means no listener is currently registered.
     */
    private IconColorListener mIconColorListener;

    /**
     * Queues a fade for the view only when its visibility has to change, and returns whether a
     * bean was added. Each bean records the view, the direction, the visibility to set when the
     * animation ends, whether the view is removed at the end, and a duration. startAnim later
     * plays every queued bean together.
     */
    private boolean addToAnimViews(ArrayList<AnimViewBean> animViews, View view, boolean show, int endVisibility,
            boolean isNeedRemove, int duration, boolean isAgainIn) {
        int curVisibility = view.getVisibility();
        // A show animates only when the view is not yet visible, and a hide only when it is
        // visible, so repeated updates with an unchanged state queue nothing. Example: a VISIBLE
        // view with show true and isAgainIn false yields no bean and returns false.
        boolean showAnimation = show && curVisibility != View.VISIBLE;
        boolean hideAnimation = !show && curVisibility == View.VISIBLE;
        // isAgainIn forces a bean even when the visibility already matches, and the bean keeps the
        // requested show flag. The cross-fade relies on this both for a slot that is already
        // visible and for a freshly made snapshot.
        showAnimation = showAnimation || isAgainIn;
        if (showAnimation || hideAnimation) {
            animViews.add(new AnimViewBean(view, show, true, endVisibility, isNeedRemove, duration));
        }
        return showAnimation || hideAnimation;
    }

    /**
     * Cross-fades a slot whose content changed: a snapshot of the current rendering fades out and
     * is removed, while the real view fades back in holding the new content. The method must run
     * before the caller changes the slot's views, since the snapshot captures whatever is drawn at
     * that moment. A hidden slot gets no animation.
     */
    private void createUpdateAnimBean(ArrayList<AnimViewBean> animViews, int id, View view, NoteUpdateBean newBean,
            ViewGroup animRoot) {
        // 内容变化时，旧内容的副本淡出，新内容淡入。
        if (view.getVisibility() == View.VISIBLE) {
            NoteUpdateBean old = mUpdateAnimMap.get(id);
            if (!newBean.isSameAs(old)) {
                // A bean flagged short gets 20, otherwise 50; with no previous bean the outgoing
                // duration is 50. Example: old bean short and new bean not short gives 20 for the
                // fade-out and 50 for the fade-in.
                int oldAnimTime = (old != null && old.isShortAnim()) ? 20 : 50;
                int newAnimTime = newBean.isShortAnim() ? 20 : 50;
                // The snapshot is placed in animRoot and fades out toward GONE with isNeedRemove
                // set, so startAnim's end callback removes it instead of leaving a stale copy in
                // the hierarchy.
                addToAnimViews(animViews, AnimUtils.createSnapshotView(getContext(), animRoot, view, -1), false,
                        View.GONE, true, oldAnimTime, true);
                // Hidden but still taking layout space, so the surrounding layout does not shift;
                // startAnim then sets alpha 0 and VISIBLE and fades it in with the content the
                // caller writes after this call.
                view.setVisibility(View.INVISIBLE);
                addToAnimViews(animViews, view, true, View.VISIBLE, false, newAnimTime, true);
            }
        }
        // Stored even when the slot is hidden or unchanged, so the next update compares against
        // what the slot now holds rather than against an older note.
        mUpdateAnimMap.put(id, newBean);
    }
    /**
     * Code-only construction path; it chains down to the three-argument constructor with no
     * attributes.
     */
    public CustomFormatWidgetView(Context context) {
        this(context, null);
    }

    /**
     * Inflation path used for layouts; it chains on with a default style attribute of 0.
     */
    public CustomFormatWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Context injection and night-mode setup run before inflation. The update request is sent
     * last, after every view field is bound, and it is the only place in this view that asks the
     * provider for content.
     */
    public CustomFormatWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        NotesBaseApplication.injectContext(context);
        StaticUtils.initNightMode(context);
        initWidgetView(mContext);
        requestWidgetUpdate();
    }

    /**
     * Caps the text handed to a TextView at 100 characters per allowed line, so very long notes
     * are not laid out in full. Null or empty text, or a max line count of zero or less, is
     * returned unchanged. The cut never splits a ReplacementSpan.
     */
    private Spanned getSuggestDrawContent(TextView textView, Spanned spanned) {
        if (textView.getMaxLines() > 0 && spanned != null && spanned.length() != 0) {
            int realLength = spanned.length();
            // Example: maxLines 3 gives a budget of 300; a 450-character note is cut, while a
            // 280-character one is returned whole.
            int suggestLength = textView.getMaxLines() * 100;
            if (realLength <= suggestLength) {
                return spanned;
            }
            // Any ReplacementSpan overlapping the last kept character would be split by a plain
            // cut, so the cut point moves to the furthest end among those spans. Example: a span
            // over 290..320 with a 300 budget gives a result of length 320.
            ReplacementSpan[] spans = spanned.getSpans(suggestLength - 1, suggestLength, ReplacementSpan.class);
            LogUtils.verbose(TAG, "getSuggestDrawContent: span size = " + spans.length + ",sp length = "
                    + spanned.length() + ",suggestLength = " + suggestLength);
            if (spans.length == 0) {
                return (Spanned) spanned.subSequence(0, suggestLength);
            } else {
                int end = 0;
                for (ReplacementSpan span : spans) {
                    end = Math.max(end, spanned.getSpanEnd(span));
                }
                LogUtils.verbose(TAG, "getSuggestDrawContent: end = " + end);
                return (Spanned) spanned.subSequence(0, end);
            }
        }
        return spanned;
    }

    /**
     * Inflates the layout into this view, binds every child into the fields, applies fixed fonts
     * and paired colors, wires the click listeners and limits text scaling. The constructor calls
     * it once, and every other method assumes these fields are non-null.
     */
    private void initWidgetView(Context context) {
        LogUtils.info(TAG, "initWidgetView");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true puts the layout under this FrameLayout, so the lookups below search
        // inside it; each cast requires the layout id to have exactly that view type, or
        // construction fails with a ClassCastException.
        inflater.inflate(R.layout.form_custom_widget_layout, this, true);
        // note area
        mFirstNoteArea = findViewById(R.id.first_note_area);
        mSecondNoteArea = findViewById(R.id.second_note_area);
        mLastNoteArea = findViewById(R.id.last_note_area);
        // whole note
        mFirstNoteTitle = (AdaptiveTextView) findViewById(R.id.first_note_title);
        mSecondNoteTitle = (AdaptiveTextView) findViewById(R.id.second_note_title);
        mThirdNoteTitle = (AdaptiveTextView) findViewById(R.id.third_note_title);
        mFirstLabelLayout = (RelativeLayout) findViewById(R.id.first_custom_labels_layout);
        mFirstLabelOne = (AdaptiveImageView) findViewById(R.id.first_custom_label_1);
        mFirstLabelTwo = (ImageView) findViewById(R.id.first_custom_label_2);
        mFirstStickTop = (ImageView) findViewById(R.id.first_stick_top);
        mSecondLabelLayout = (RelativeLayout) findViewById(R.id.second_custom_labels_layout);
        mSecondLabelOne = (AdaptiveImageView) findViewById(R.id.second_custom_label_1);
        mSecondLabelTwo = (ImageView) findViewById(R.id.second_custom_label_2);
        mSecondStickTop = (ImageView) findViewById(R.id.second_stick_top);
        mThirdLabelLayout = (RelativeLayout) findViewById(R.id.third_custom_labels_layout);
        mThirdLabelOne = (AdaptiveImageView) findViewById(R.id.third_custom_label_1);
        mThirdLabelTwo = (ImageView) findViewById(R.id.third_custom_label_2);
        mThirdStickTop = (ImageView) findViewById(R.id.third_stick_top);

        mFirstNoteContent = (AdaptiveTextView) findViewById(R.id.first_note_content);
        mSecondNoteContent = (AdaptiveTextView) findViewById(R.id.second_note_content);
        mThirdNoteContent = (AdaptiveTextView) findViewById(R.id.third_note_content);
        //设置标题字体w800
        FontUtils.applyDefaultFontToPaint(mFirstNoteTitle.getPaint(), FontUtils.FontWeight.LEGACY_W800);
        FontUtils.applyDefaultFontToPaint(mSecondNoteTitle.getPaint(), FontUtils.FontWeight.LEGACY_W800);
        FontUtils.applyDefaultFontToPaint(mThirdNoteTitle.getPaint(), FontUtils.FontWeight.LEGACY_W800);

        mRlOrderOne = (RelativeLayout) findViewById(R.id.rl_order_one);
        mFirstNumber = (ImageView) findViewById(R.id.first_order_num_view);
        mFirstLine = (ImageView) findViewById(R.id.first_order_line);
        mRlOrderTwo = (RelativeLayout) findViewById(R.id.rl_order_two);
        mSecondNumber = (ImageView) findViewById(R.id.second_order_num_view);
        mSecondLine = (ImageView) findViewById(R.id.second_order_line);
        mRlOrderThree = (RelativeLayout) findViewById(R.id.rl_order_three);
        mThirdNumber = (ImageView) findViewById(R.id.third_order_num_view);
        mThirdLine = (ImageView) findViewById(R.id.third_order_line);
        // empty note
        mBigEmptyFor = (ImageView) findViewById(R.id.image_empty_for);
        mBigEmptyMain = (ImageView) findViewById(R.id.image_empty_main);
        mWholeEmptyView = (AdaptiveTextView) findViewById(R.id.empty_note_layout_text);
        mWholeEmptyLayout = (FrameLayout) findViewById(R.id.whole_empty_view_layout);

        mWholeNoteArea = findViewById(R.id.whole_note_layout);
        // right note
        mRightEmptyView = (AdaptiveTextView) findViewById(R.id.second_empty_note_layout_text);
        mRightNoteArea = findViewById(R.id.second_note_layout);

        // last note
        mLastEmptyView = (AdaptiveTextView) findViewById(R.id.third_empty_note_layout_text);
        mLastEmptyLayout = (LinearLayout) findViewById(R.id.empty_third_note_layout);
        mLastEmptyFor = (ImageView) findViewById(R.id.second_image_empty_for);
        mLastEmptyMain = (ImageView) findViewById(R.id.second_image_empty_main);

        // 右侧区域
        mRightHalfRootView = (RelativeLayout) findViewById(R.id.right_half_widget);
        // 右侧空界面
        mRightEmptyLayout = (LinearLayout) findViewById(R.id.empty_second_note_layout);
        mRightEmptyFor = (ImageView) findViewById(R.id.third_image_empty_for);
        mRightEmptyMain = (ImageView) findViewById(R.id.third_image_empty_main);

        // img view
        mFirstImageView = (ImageView) findViewById(R.id.noteimage);
        mFirstRecordTableView = (AdaptiveRelativeLayout) findViewById(R.id.first_mediarecordertable);
        mFirstRecordTitle = (AdaptiveTextView) findViewById(R.id.first_tv_name);
        mFirstRecordTime = (AdaptiveTextView) findViewById(R.id.first_tv_time);
        mFirstTableView = (AdaptiveTextView) findViewById(R.id.first_table_view);
        mFirstAttachView = (CustomAttachmentView) findViewById(R.id.first_attachment_view);

        mSecondImageView = (ImageView) findViewById(R.id.second_note_image);
        mSecondRecordTableView = (AdaptiveRelativeLayout) findViewById(R.id.second_media_recorder_table);
        mSecondRecordTitle = (AdaptiveTextView) findViewById(R.id.second_tv_name);
        mSecondRecordTime = (AdaptiveTextView) findViewById(R.id.second_tv_time);
        mSecondTableView = (AdaptiveTextView) findViewById(R.id.second_table_view);
        mSecondAttachView = (CustomAttachmentView) findViewById(R.id.second_attachment_view);

        mThirdRootView = (RelativeLayout) findViewById(R.id.third_history_note_layout);
        mThirdImageView = (ImageView) findViewById(R.id.third_note_image);
        mThirdRecordTableView = (AdaptiveRelativeLayout) findViewById(R.id.third_media_recorder_table);
        mThirdRecordTitle = (AdaptiveTextView) findViewById(R.id.third_tv_name);
        mThirdRecordTime = (AdaptiveTextView) findViewById(R.id.third_tv_time);
        mThirdTableView = (AdaptiveTextView) findViewById(R.id.third_table_view);
        mThirdAttachView = (CustomAttachmentView) findViewById(R.id.third_attachment_view);

        mCardView = (AdaptiveCardView) findViewById(R.id.big_panel_layout);
        ((AdaptiveView)findViewById(R.id.first_note_holder)).setAdaptiveColor(0xEFEFEFEF, 0xFF515151);
        ((AdaptiveView)findViewById(R.id.read_left_holder)).setAdaptiveColor(0xEFEFEFEF, 0xFF515151);

        // Adaptive setters take a pair of values. updateSimpleModeColor later overwrites these
        // note content colors with plain black in themed modes and restores this same pair
        // otherwise.
        mFirstNoteContent.setAdaptiveTextColor(Color.BLACK, Color.WHITE);
        mSecondNoteContent.setAdaptiveTextColor(Color.BLACK, Color.WHITE);
        mThirdNoteContent.setAdaptiveTextColor(Color.BLACK, Color.WHITE);

        mFirstRecordTableView.setAdaptiveBackground(R.drawable.voice_picture_frame_bg, R.drawable.notes_audio_table_bg_inverted);
        mSecondRecordTableView.setAdaptiveBackground(R.drawable.voice_picture_frame_bg, R.drawable.notes_audio_table_bg_inverted);
        mThirdRecordTableView.setAdaptiveBackground(R.drawable.voice_picture_frame_bg, R.drawable.notes_audio_table_bg_inverted);
        mFirstRecordTitle.setAdaptiveTextColor(Color.BLACK, Color.WHITE);
        mFirstRecordTime.setAdaptiveTextColor(Color.BLACK, 0xFFA3A3A3);
        mSecondRecordTitle.setAdaptiveTextColor(Color.BLACK, Color.WHITE);
        mSecondRecordTime.setAdaptiveTextColor(Color.BLACK, 0xFFA3A3A3);
        mThirdRecordTitle.setAdaptiveTextColor(Color.BLACK, Color.WHITE);
        mThirdRecordTime.setAdaptiveTextColor(Color.BLACK, 0xFFA3A3A3);

        mFirstTableView.setAdaptiveTextColor(Color.BLACK, Color.WHITE);
        mSecondTableView.setAdaptiveTextColor(Color.BLACK, Color.WHITE);
        mThirdTableView.setAdaptiveTextColor(Color.BLACK, Color.WHITE);
        // Each note area opens the editor for the id stored in its slot and reports the click with
        // the area letter A, B or C; a slot still holding -1 ignores the click and sends no
        // report.
        mFirstNoteArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNoteId[0] != -1) {
                    jumpToEditNote(mNoteId[0]);
                    // All four click paths use the same report code, and only the click_area value
                    // differs between them.
                    Intent intent = AppWidgetUtils.createReportIntent("040|82|1|10", true, "click_area", "A");
                    notifyFormatProvider(intent);
                }
            }
        });

        mSecondNoteArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNoteId[1] != -1) {
                    jumpToEditNote(mNoteId[1]);
                    Intent intent = AppWidgetUtils.createReportIntent("040|82|1|10", true, "click_area", "B");
                    notifyFormatProvider(intent);
                }
            }
        });
        mLastNoteArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNoteId[2] != -1) {
                    jumpToEditNote(mNoteId[2]);
                    Intent intent = AppWidgetUtils.createReportIntent("040|82|1|10", true, "click_area", "C");
                    notifyFormatProvider(intent);
                }
            }
        });
        //点击空布局，打开便签
        mWholeEmptyLayout.setOnClickListener(clickListener);
        // The right half and third roots share the empty-area listener, but it acts only while one
        // of the three empty placeholders is visible, so clicks there do nothing while every slot
        // shows a note.
        mRightHalfRootView.setOnClickListener(clickListener);
        mThirdRootView.setOnClickListener(clickListener);

        // Applies one text-size limit, the value 5, to every text view of the widget, including
        // the title and both content parts of each attachment view; a text view added to the
        // layout is only limited if it is listed here too.
        TextSizeUtils.limitTextSize(context, 5,
                mFirstNoteTitle,
                mFirstNoteContent,
                mFirstRecordTitle,
                mFirstRecordTime,
                mFirstTableView,

                mSecondNoteTitle,
                mSecondNoteContent,
                mSecondRecordTitle,
                mSecondRecordTime,
                mSecondTableView,

                mThirdNoteTitle,
                mThirdNoteContent,
                mThirdRecordTitle,
                mThirdRecordTime,
                mThirdTableView,

                mWholeEmptyView,
                mRightEmptyView,
                mLastEmptyView,

                mFirstAttachView.getTvTitle(),
                mFirstAttachView.getTvContentPartOne(),
                mFirstAttachView.getTvContentPartTwo(),

                mSecondAttachView.getTvTitle(),
                mSecondAttachView.getTvContentPartOne(),
                mSecondAttachView.getTvContentPartTwo(),
                mThirdAttachView.getTvTitle(),
                mThirdAttachView.getTvContentPartOne(),
                mThirdAttachView.getTvContentPartTwo()
        );
    }

    /**
     * Opens the main notes screen on the all-notes tab when any empty placeholder is visible. It
     * tries the Notes activity first and, only if that launch throws and the intent no longer
     * resolves, retries once with an alias class name. Either way it then sends the click report.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mWholeEmptyLayout.getVisibility() == VISIBLE
                    || mRightEmptyLayout.getVisibility() == VISIBLE
                    || mLastEmptyLayout.getVisibility() == VISIBLE) {
                Intent intent = new Intent();
                //点击空布局，打开便签
                intent.setClassName("com.android.notes",
                        Notes.class.getName());
                intent.putExtra("empty_view_click", "to_tab_all");
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
                // context such as this view's; CLEAR_TOP together with CLEAR_TASK makes the
                // launched screen the root of a fresh task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    // On the first failure the intent is checked with resolveActivity; only when
                    // no activity matches is the target switched to the alias class before the
                    // single retry, and a failure of that retry is only logged.
                    LogUtils.errorWithThrowable(TAG, "startActivity error1: ", e);
                    if (mContext.getPackageManager()
                            .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                        intent.setClassName("com.android.notes",
                                "com.android.notes.Alias");
                    }
                    try {
                        mContext.startActivity(intent);
                    } catch (Exception ex) {
                        LogUtils.errorWithThrowable(TAG, "startActivity error2: ", ex);
                    }
                }
                // Sent whenever a placeholder was visible, even if both launch attempts failed;
                // the click_area value is left empty for this path.
                Intent areaIntent = AppWidgetUtils.createReportIntent("040|82|1|10", true, "click_area", "");
                notifyFormatProvider(areaIntent);
            }
        }
    };

    /**
     * Hands the editor launch to ThreadUtils.execute so building the edit intent does not run
     * inside the click callback itself.
     */
    private void jumpToEditNote(long noteid) {

        ThreadUtils.execute(() -> {
            jumpToEditNoteImpl(noteid);
        });
    }

    /**
     * A null intent from AppWidgetUtils means no component could handle the note, so nothing
     * starts and only a warning is logged. Any exception from building or starting the intent is
     * logged and swallowed, so a failed jump never throws out of the executor task.
     */
    private void jumpToEditNoteImpl(long noteid) {
        try {
            Context context = getContext();
            Intent intent = AppWidgetUtils.createEditNoteIntent(context, noteid);
            if (intent != null) {
                intent.putExtra("operation", 18);
                LogUtils.warn(TAG, "<jumpToEditNote> " + intent.toString() + " , id =  " + noteid);
                context.startActivity(intent);
            } else {
                LogUtils.warn(TAG, "<jumpToEditNote> unable to find a suitable component");
            }
        } catch (Exception e) {
            LogUtils.warnWithThrowable(TAG, "<jumpToEditNote> Error: ", e);
        }
    }

    /**
     * 通过广播通知到小部件
     */
    private void notifyFormatProvider(Intent intent) {
        // Sets an explicit component on the given intent, replacing any it had, so the broadcast
        // reaches only FormatWidgetProvider in this package. The intent passed in is changed in
        // place; callers pass report intents built by AppWidgetUtils.createReportIntent.
        intent.setComponent(new ComponentName(this.mContext, FormatWidgetProvider.class));
        this.mContext.sendBroadcast(intent);
    }

    /**
     * Asks FormatWidgetProvider for fresh content through an explicit broadcast. The intent is
     * built on the calling thread and sent from the ThreadUtils task, which checks mContext before
     * sending.
     */
    private void requestWidgetUpdate() {
        Intent intent = new Intent("com.android.notes.action.FORMAT_WIDGET_UPDATE");
        intent.setComponent(new ComponentName(mContext, FormatWidgetProvider.class));
        ThreadUtils.execute(() -> {
            Context context = mContext;
            if (context != null) {
                context.sendBroadcast(intent);
            }
        });
    }

    /**
     * Seeds ThemeColorManager with the current theme icon colors, then registers a listener that
     * replaces those parameters whenever the theme reports a change. The listener only updates the
     * manager; the views pick up the new colors on the next updateViews or showEmptyView call,
     * both of which start with updateSimpleModeColor.
     */
    private void registerIconColorObserver() {
        int foreColor = ThemeIconManager.getInstance().getIconForeColor();
        int mainColor = ThemeIconManager.getInstance().getIconMainColor();
        int backColor = ThemeIconManager.getInstance().getIconBackColor();
        int colorMode = ThemeIconManager.getInstance().getIconColorMode();
        LogUtils.debug(TAG, "init  " + "onIconColorChanged mode:" + colorMode + ", backColor:" + backColor
                + ", foreColor:" + foreColor + ", mainColor:" + mainColor);
        // The two boolean flags are passed as true for this initial snapshot, while the callback
        // below supplies the real brightness and mono-style values.
        ColorParameter parameter = new ColorParameter(colorMode, backColor, foreColor, mainColor, true, true);
        ThemeColorManager.getInstance().setColorParameter(parameter);
        // Only the listener creation and registration are guarded; Error is caught as well as
        // Exception, so a missing or incompatible theme icon service is logged instead of failing
        // onAttachedToWindow.
        try {
            AppLogger.debug(TAG, "registerIconColorObserver mThemeIconManager != null");
            mIconColorListener = new IconColorListener() {
                public void onIconColorChanged(int mode, int backColor, int foreColor, int mainColor,
                        boolean isBackColorBright, boolean isMonoStyle) {
                    LogUtils.debug(TAG,
                            "onIconColorChanged mode:" + mode + ", backColor:" + Integer.toHexString(backColor)
                                    + ", foreColor:" + Integer.toHexString(foreColor) + ", mainColor:"
                                    + Integer.toHexString(mainColor) + ", isBackColorBright:" + isBackColorBright
                                    + ", isMonoStyle:" + isMonoStyle);
                    // The callback's thread is not assumed to be the main one; posting to the main
                    // looper keeps writes to ThemeColorManager on the thread where the remotable
                    // view methods read it.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ColorParameter parameter = new ColorParameter(mode, backColor, foreColor, mainColor,
                                    isBackColorBright,
                                    isMonoStyle);
                            ThemeColorManager.getInstance().setColorParameter(parameter);
                        }
                    });

                }
            };
            ThemeIconManager.getInstance().registerIconColorChangeListener(mIconColorListener);

        } catch (Error | Exception e) {
            LogUtils.error(TAG, "registerIconColorObserver error" + e.getMessage());

        }
    }

    @Override
    public void updateWidgetId(int widgetId) {

    }

    /**
     * Each attach registers this view with WidgetBridge and creates a fresh icon color listener;
     * onDetachedFromWindow undoes both, so attach and detach must stay paired.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        WidgetBridge.register(mContext, this);
        registerIconColorObserver();
    }

    /**
     * Host commands are forwarded unchanged to WidgetBridge, as are the color and state changes
     * below.
     */
    @Override
    public void onCommandToWidgetExtra(int i, Bundle bundle) {
        WidgetBridge.onCommandToWidgetExtra(i, bundle);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering first and then clearing mHandler drops any animation start still waiting
        // out its 250 ms delay, so no animator starts on a detached view. super is called last,
        // after all cleanup.
        WidgetBridge.unregister(mContext, this);
        mHandler.removeCallbacksAndMessages(null);
        try {
            if (mIconColorListener != null) {
                ThemeIconManager.getInstance().unregisterIconColorChangeListener(mIconColorListener);
                mIconColorListener = null;
            }
        } catch (Error | Exception e) {
            LogUtils.errorWithThrowable(TAG, "unregisterIconColorChangeListener error", e);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public String getWidgetDeepShortcutsData() {
        // The empty string is returned on every call, so the host gets no deep shortcut data from
        // this widget.
        return "";
    }

    @Override
    public void onWidgetColorChange(String str, Bundle bundle) {
        WidgetBridge.onWidgetColorChange(str, bundle);
    }

    @Override
    public void onWidgetStateChange(int i, Bundle bundle) {
        WidgetBridge.onWidgetStateChange(i, bundle);
    }

    /**
     * Switches the widget to its full empty state. Colors are refreshed first so the placeholder
     * shows the current theme. When the empty layout is already visible, the note area is simply
     * hidden at once. Otherwise both changes are animated through startAnim with withAnimPreDraw
     * true, which defers the animator start by 250 ms.
     */
    @RemotableViewMethod
    public void showEmptyView(int noteData) {
        updateSimpleModeColor();
        // An empty layout that is already showing skips the animation, so repeated empty updates
        // do not replay the fade; only a still-visible note area is hidden directly.
        if (mWholeEmptyLayout != null && mWholeEmptyLayout.getVisibility() == VISIBLE) {
            if (mWholeNoteArea != null && mWholeNoteArea.getVisibility() == VISIBLE) {
                mWholeNoteArea.setVisibility(GONE);
            }
            return;
        }
        ArrayList<AnimViewBean> animBeans = new ArrayList<>();
        // These two beans skip addToAnimViews, so both are always queued: the empty layout fades
        // in and ends VISIBLE, and the note area fades out and ends GONE.
        animBeans.add(new AnimViewBean(mWholeEmptyLayout, true, true, View.VISIBLE, false, 50));
        animBeans.add(new AnimViewBean(mWholeNoteArea, false, true, View.GONE, false, 50));
        // 延时启动动画
        startAnim(animBeans, 0.6f, true);
    }

    /**
     * 更新控件
     */
    @RemotableViewMethod
    public void updateViews(Bundle content) {
        // Fills the widget from a Bundle whose "notes" list holds serialized NoteInfo strings and
        // whose "types" list holds one display type per note at the same index. A null bundle or
        // an empty list only logs and leaves the widget unchanged. The color snapshot is taken
        // before any slot is updated, so every slot in one call uses the same parameters.
        mColorValueParameter = ThemeColorManager.getInstance().getColorParameter();
        updateSimpleModeColor();
        if (content != null) {
            WidgetBridge.notifyDraw(this, "Form_Draw");
            // Bundle entries are unparceled lazily, so the class loader has to be set before the
            // lists are read for app-defined content inside them to load.
            content.setClassLoader(getClass().getClassLoader());
            List<String> result = BundleUtils.getStringArrayList(content, "notes", new ArrayList<>());
            // Each string is turned back into a NoteInfo, and list order decides the slot: index 0
            // goes to the left area, 1 to the second area, 2 to the last area.
            ArrayList<NoteInfo> noteList = result.stream().map(NoteInfo::parse).collect(Collectors.toCollection(ArrayList::new));
            ArrayList<CharSequence> widgetContent = BundleUtils.getCharSequenceArrayList(content, "types", new ArrayList<>());
            // The types list must have at least as many entries as the notes list, because each
            // slot reads widgetContent.get(i) for its note i.
            if (noteList != null && noteList.size() != 0) {
                if (widgetContent != null && widgetContent.size() != 0) {
                    ArrayList<AnimViewBean> animBeans = new ArrayList<>();
                    // Whenever at least one note exists, the whole empty layout fades out and the
                    // note area fades in; beans are added only for views whose visibility actually
                    // changes.
                    addToAnimViews(animBeans, mWholeEmptyLayout, false, View.GONE, false, 50, false);
                    addToAnimViews(animBeans, mWholeNoteArea, true, View.VISIBLE, false, 50, false);
                    switch (noteList.size()) {
                        // Three notes fill every slot. If the right note area is already visible,
                        // the last placeholder hides and the second and last areas fade in
                        // individually. Otherwise the right area's children are set straight to
                        // their final state and the whole right area fades in as one unit.
                        case 3:// 右侧均为内容
                            addToAnimViews(animBeans, mRightEmptyLayout, false, View.INVISIBLE, false, 50, false);
                            addToAnimViews(animBeans, mFirstNoteArea, true, View.VISIBLE, false, 50, false);
                            if (mRightNoteArea.getVisibility() == View.VISIBLE) {
                                addToAnimViews(animBeans, mLastEmptyLayout, false, View.INVISIBLE, false, 50, false);
                                addToAnimViews(animBeans, mSecondNoteArea, true, View.VISIBLE, false, 50, false);
                                addToAnimViews(animBeans, mLastNoteArea, true, View.VISIBLE, false, 50, false);
                            } else {
                                // The right area is set to GONE, which guarantees that the show
                                // bean below is queued and that startAnim fades it in from alpha
                                // 0.
                                mRightNoteArea.setVisibility(GONE);
                                mSecondNoteArea.setVisibility(View.VISIBLE);
                                mLastEmptyLayout.setVisibility(View.INVISIBLE);
                                mLastNoteArea.setVisibility(View.VISIBLE);
                                addToAnimViews(animBeans, mRightNoteArea, true, View.VISIBLE, false, 50, false);
                            }
                            // Slot updates come after the visibility beans, and the second and
                            // third updates add their own cross-fade beans to the same list, so
                            // one startAnim call plays everything.
                            updateFirstNoteView(animBeans, noteList.get(0), widgetContent.get(0).toString());
                            updateSecondNoteView(animBeans, noteList.get(1), widgetContent.get(1).toString());
                            updateThirdNoteView(animBeans, noteList.get(2), widgetContent.get(2).toString());
                            break;
                        // Two notes fill the left and second slots, and the last slot shows its
                        // empty placeholder instead of note content.
                        case 2:// 右侧一个空一个内容
                            addToAnimViews(animBeans, mFirstNoteArea, true, View.VISIBLE, false, 50, false);
                            // 该逻辑同以上。
                            addToAnimViews(animBeans, mRightEmptyLayout, false, View.INVISIBLE, false, 50, false);
                            // Same split as the three-note case: with the right area already
                            // visible, the second area and the placeholder fade in and the last
                            // area fades out to GONE; otherwise the children are set directly and
                            // the right area fades in.
                            if (mRightNoteArea.getVisibility() == View.VISIBLE) {
                                addToAnimViews(animBeans, mSecondNoteArea, true, View.VISIBLE, false, 50, false);
                                addToAnimViews(animBeans, mLastEmptyLayout, true, View.VISIBLE, false, 50, false);
                                addToAnimViews(animBeans, mLastNoteArea, false, View.GONE, false, 50, false);
                            } else {
                                mRightNoteArea.setVisibility(GONE);
                                mLastEmptyLayout.setVisibility(View.VISIBLE);
                                mSecondNoteArea.setVisibility(View.VISIBLE);
                                mLastNoteArea.setVisibility(View.GONE);
                                addToAnimViews(animBeans, mRightNoteArea, true, View.VISIBLE, false, 50, false);
                            }
                            updateFirstNoteView(animBeans, noteList.get(0), widgetContent.get(0).toString());
                            updateSecondNoteView(animBeans, noteList.get(1), widgetContent.get(1).toString());
                            break;
                        // One note fills only the left slot; the right empty layout fades in and
                        // the right note area fades out to GONE.
                        case 1:// 右侧均为空
                            addToAnimViews(animBeans, mRightEmptyLayout, true, View.VISIBLE, false, 50, false);
                            addToAnimViews(animBeans, mFirstNoteArea, true, View.VISIBLE, false, 50, false);
                            addToAnimViews(animBeans, mRightNoteArea, false, View.GONE, false, 50, false);
                            updateFirstNoteView(animBeans, noteList.get(0), widgetContent.get(0).toString());
                            break;
                    }
                    // Ids are stored after the slots are filled, so the click listeners see the
                    // new ids only once this call completes.
                    for (int i = 0; i < noteList.size(); i++) {
                        mNoteId[i] = noteList.get(i).getId();
                    }
                    // Started at once, unlike showEmptyView, which delays the start by 250 ms.
                    startAnim(animBeans, 0.6f, false);
                } else {
                    LogUtils.info(TAG, "widgetContent is null");
                }
            } else {
                LogUtils.info(TAG, "noteList is null");
            }
        } else {
            LogUtils.error(TAG, "<updateViews> bundle is null");
        }
    }

    /**
     * 设置标签图片
     */
    private void setLabelImage(ImageView view, String label) {
        // Maps a label code to a drawable resource id. A code not listed leaves the view's current
        // image untouched, so it keeps whatever image it showed before.
        switch (label) {
            case "100":
                view.setImageResource(2131232103);
                break;
            case "101":
                view.setImageResource(2131233705);
                break;
            case "102":
                view.setImageResource(2131233706);
                break;
            case "103":
                view.setImageResource(2131233707);
                break;
            case "104":
                view.setImageResource(2131233708);
                break;
            case "201":
                view.setImageResource(2131233792);
                break;
            case "202":
                view.setImageResource(2131233796);
                break;
            case "203":
                view.setImageResource(2131233795);
                break;
            case "204":
                view.setImageResource(2131233789);
                break;
            case "205":
                view.setImageResource(2131233788);
                break;
            case "206":
                view.setImageResource(2131233794);
                break;
            case "207":
                view.setImageResource(2131233793);
                break;
            case "208":
                view.setImageResource(2131233787);
                break;
            case "209":
                view.setImageResource(2131233791);
                break;
            case "301":
                view.setImageResource(2131234044);
                break;
            case "302":
                view.setImageResource(2131234045);
                break;
            case "303":
                view.setImageResource(2131234046);
                break;
            case "304":
                view.setImageResource(2131234048);
                break;
            case "305":
                view.setImageResource(2131234050);
                break;
        }
    }

    /**
     * 更新编辑标题颜色
     */
    private void updateTitle(AdaptiveTextView titleTextView, NoteInfo subject, boolean hasImage) {
        // Sets the title text and color only when either differs from what the view shows now, or
        // when the view reports no current color, which avoids needless redraws on repeated
        // updates. A null note leaves the title unchanged.
        if (subject == null) {
            return;
        }
        String source = titleTextView.getText().toString();
        Integer srcColor = titleTextView.getCurrentColor();

        String target = subject.getTitle();
        boolean darkMode = ConfigChangeUtils.isNightMode(mContext);
        // Color choice, in order: an image slot always gets the image title color; theme mode 1 or
        // 2 gets the theme foreColor; night mode without a theme also gets the image title color;
        // anything else gets the plain title color.
        Integer targetColor = hasImage ? mContext.getColor(R.color.form_widget_wdget_title_image_color)
                : (mColorValueParameter != null && (mColorValueParameter.mode == 1
                        || mColorValueParameter.mode == 2)) ? mColorValueParameter.foreColor
                        : darkMode ? mContext.getColor(R.color.form_widget_wdget_title_image_color)
                                : mContext.getColor(R.color.form_widget_wdget_title_color);
        // Example: the left slot sets its title text just before this call, so for it only a color
        // change triggers the update.
        if (!target.equals(source) || srcColor == null || targetColor.compareTo(srcColor) != 0) {
            titleTextView.setText(subject.getTitle());
            titleTextView.setTextColor(targetColor);
        }
    }

    /**
     * 更新第一个widget view
     */
    private void updateFirstNoteView(ArrayList<AnimViewBean> animViews, NoteInfo first, String type) {
        // Fills the left slot for one note and its display type, then sets its labels, pin mark or
        // order marker. Unlike the second and third slots, this slot queues no cross-fade bean and
        // is updated in place.
        LogUtils.debug(TAG, "updateFirstNoteView, cl = "
                + ((first == null || first.getContent() == null)? 0 : first.getContent().length())
                + " , tl=" + ((first == null || first.getTitle() == null)? 0 : first.getTitle().length())
                + ", type = " + type);
        // A parse failure logs and keeps EMPTY_TEXT, so the record, attachment and text branches
        // below still get non-null content.
        Spanned repContent = EMPTY_TEXT;
        try {
            NoteSpanParser noteSpanParser = NoteSpanParser.getInstance();
            // The first argument follows the slot position, 0 here and 1 and 2 in the other two
            // slots.
            repContent = noteSpanParser.buildContent(noteSpanParser.getRawContent(first), 0, 3, 5);
        } catch (Throwable e) {
            LogUtils.errorWithThrowable(TAG, "updateFirstNoteView: ",e);
        }
        mFirstNoteTitle.setText(first.getTitle());
        boolean hasImageContent = false;
        // Photo and video slots show an image behind the title, which changes the title and order
        // marker colors below.
        if ("photo".equals(type)
                || "video".equals(type)) {
            hasImageContent = true;
        }
        updateTitle(mFirstNoteTitle, first, hasImageContent);
        // The type string decides which one of the content views is shown: table, recorder, audio
        // or document attachment, photo or video image, or text. An unknown type only hides the
        // image and attachment views.
        if ("table".equals(type)) {
            mFirstImageView.setVisibility(View.GONE);
            mFirstNoteContent.setVisibility(View.GONE);
            mFirstRecordTableView.setVisibility(View.VISIBLE);
            mFirstRecordTitle.setVisibility(View.GONE);
            mFirstRecordTime.setVisibility(View.GONE);
            mFirstTableView.setVisibility(View.VISIBLE);
            mFirstAttachView.setVisibility(View.GONE);
        } else if ("recorder".equals(type)) {
            mFirstImageView.setVisibility(View.GONE);
            mFirstNoteContent.setVisibility(View.GONE);
            mFirstRecordTableView.setVisibility(View.VISIBLE);
            mFirstRecordTitle.setVisibility(View.VISIBLE);
            mFirstRecordTime.setVisibility(View.VISIBLE);
            mFirstTableView.setVisibility(View.GONE);
            mFirstAttachView.setVisibility(View.GONE);
            // The recorder branch takes its name and duration from the first NotesRecordSpan in
            // the parsed content; if there is none, the previous texts remain.
            setRecordView(repContent, mFirstRecordTitle, mFirstRecordTime);
        } else if ("audio".equals(type)
                || "document".equals(type)) {
            mFirstImageView.setVisibility(View.GONE);
            mFirstNoteContent.setVisibility(View.GONE);
            mFirstRecordTableView.setVisibility(View.GONE);
            mFirstRecordTitle.setVisibility(View.GONE);
            mFirstRecordTime.setVisibility(View.GONE);
            mFirstTableView.setVisibility(View.GONE);

            mFirstAttachView.setVisibility(View.VISIBLE);
            // true selects the large attachment style, which only the left slot uses.
            setAttachView(repContent, mFirstAttachView, true);
        } else if ("video".equals(type)
                || "photo".equals(type)) {
            mFirstNoteContent.setVisibility(View.GONE);
            mFirstRecordTableView.setVisibility(View.GONE);
            mFirstRecordTitle.setVisibility(View.GONE);
            mFirstRecordTime.setVisibility(View.GONE);
            mFirstTableView.setVisibility(View.GONE);
            mFirstAttachView.setVisibility(View.GONE);

            mFirstImageView.setVisibility(View.VISIBLE);
        } else if ("text".equals(type)) {
            // Text is capped through getSuggestDrawContent before being set, so very long notes
            // are cut to the view's line budget without splitting a replacement span.
            mFirstNoteContent.setText(getSuggestDrawContent(mFirstNoteContent, repContent));
            mFirstNoteContent.setVisibility(View.VISIBLE);
            mFirstRecordTableView.setVisibility(View.GONE);
            mFirstImageView.setVisibility(View.GONE);
            mFirstAttachView.setVisibility(View.GONE);
        } else {
            mFirstImageView.setVisibility(View.GONE);
            mFirstAttachView.setVisibility(View.GONE);
        }

        // The description is cleared first, so a branch below that sets none leaves it empty
        // rather than stale.
        mFirstLabelLayout.setContentDescription("");
        ArrayList<String> first_labels = first.getLabels();
        mRlOrderOne.setVisibility(View.GONE);
        // Labels and the pin mark share three image views. With no labels, a pinned note shows the
        // pin mark in the first label view; an unpinned note shows the order marker instead.
        if (first_labels.size() == 0) {
            if (first.isStickTop()) {
                mFirstLabelOne.setVisibility(View.VISIBLE);
                mFirstLabelOne.setImageResource(R.drawable.ok_mark);
                mFirstLabelLayout.setContentDescription(
                        mContext.getResources().getString(R.string.top_content_description));
            } else {
                mRlOrderOne.setVisibility(View.VISIBLE);
                mFirstLabelOne.setVisibility(View.GONE);
                // Marker colors follow the same precedence as the title: fixed colors over an
                // image, theme main and fore colors in modes 1 or 2, resource colors otherwise.
                if (hasImageContent) {
                    mFirstLine.setColorFilter(getContext()
                            .getColor(R.color.motion_widget_control_title_color));
                    mFirstNumber.setColorFilter(getContext()
                            .getColor(R.color.motion_whole_widget_empty_view_color));
                } else {
                    if (mColorValueParameter != null && (mColorValueParameter.mode == 1
                            || mColorValueParameter.mode == 2)) {
                        mFirstLine.setColorFilter(mColorValueParameter.mainColor);
                        mFirstNumber.setColorFilter(mColorValueParameter.foreColor);
                    } else {
                        mFirstLine.setColorFilter(getContext().getColor(
                                R.color.motion_widget_control_title_color));
                        mFirstNumber.setColorFilter(getContext().getColor(
                                R.color.empty_view_color));
                    }
                }
            }
            mFirstLabelTwo.setVisibility(View.GONE);
            mFirstStickTop.setVisibility(View.GONE);
        } else if (first_labels.size() == 1) {
            // With one label, the second label view carries the pin mark when the note is pinned,
            // and the description joins the label name and the pinned text with a full-width
            // comma.
            mFirstLabelOne.setVisibility(View.VISIBLE);
            setLabelImage(mFirstLabelOne, first_labels.get(0));

            if (first.isStickTop()) {
                mFirstLabelTwo.setVisibility(View.VISIBLE);
                mFirstLabelTwo.setImageResource(R.drawable.ok_mark);
                mFirstLabelLayout.setContentDescription(
                        mContext.getResources().getString(R.string.label_content_description, LabelNames.NAME_MAP.get(first_labels.get(0)))
                                + "，" + mContext.getResources().getString(R.string.top_content_description));
            } else {
                mFirstLabelLayout.setContentDescription(
                        mContext.getResources().getString(R.string.label_content_description, LabelNames.NAME_MAP.get(first_labels.get(0))));
                mFirstLabelTwo.setVisibility(View.GONE);
            }

            mFirstStickTop.setVisibility(View.GONE);
        } else {
            // With two or more labels, only the first two are shown and described; the pin mark
            // moves to the separate stick-top view.
            mFirstLabelOne.setVisibility(View.VISIBLE);
            setLabelImage(mFirstLabelOne, first_labels.get(0));
            mFirstLabelTwo.setVisibility(View.VISIBLE);
            setLabelImage(mFirstLabelTwo, first_labels.get(1));
            // Label names come from LabelNames.NAME_MAP and are joined with a full-width comma; a
            // code missing from the map is appended as the text "null".
            StringBuilder string = new StringBuilder();
            string.append(LabelNames.NAME_MAP.get(first_labels.get(0)));
            string.append("，");
            string.append(LabelNames.NAME_MAP.get(first_labels.get(1)));
            if (first.isStickTop()) {
                mFirstStickTop.setVisibility(View.VISIBLE);
                mFirstStickTop.setImageResource(R.drawable.ok_mark);
                mFirstLabelLayout.setContentDescription(
                        mContext.getResources().getString(R.string.label_content_description, string.toString())
                                + "，" + mContext.getResources().getString(R.string.top_content_description));
            } else {
                mFirstStickTop.setVisibility(View.GONE);
                mFirstLabelLayout.setContentDescription(
                        mContext.getResources().getString(R.string.label_content_description, string.toString()));
            }
        }
    }

    /**
     *  更新第二个widget view
     */
    private void updateSecondNoteView(ArrayList<AnimViewBean> animViews, NoteInfo second, String type) {
        // Fills the second slot like the left one, but first queues a cross-fade against the
        // previous note shown there.
        LogUtils.debug(TAG, "updateSecondNoteView, cl = "
                + ((second == null || second.getContent() == null)? 0 : second.getContent().length())
                + " , tl=" + ((second == null || second.getTitle() == null)? 0 : second.getTitle().length())
                + ", type = " + type);
        Spanned repContent = EMPTY_TEXT;
        try {
            NoteSpanParser noteSpanParser = NoteSpanParser.getInstance();
            repContent = noteSpanParser.buildContent(noteSpanParser.getRawContent(second), 1, 3, 4, 5);
        } catch (Throwable e) {
            LogUtils.errorWithThrowable(TAG, "updateSecondNoteView: ",e);
        }
        // The bean holds type, title, parsed content, pin state and labels, the fields that
        // createUpdateAnimBean compares to decide whether the slot changed.
        NoteUpdateBean newBean = new NoteUpdateBean(type, second.getTitle(), repContent, second.isStickTop(),
                second.getLabels());

        // Called before any of the slot's views change, since the snapshot has to capture the old
        // content; the snapshot lives in mRightHalfRootView.
        createUpdateAnimBean(animViews, 1, mSecondNoteArea, newBean, mRightHalfRootView);
        boolean hasImageContent = false;
        if ("photo".equals(type)
                || "video".equals(type)) {
            hasImageContent = true;
        }
        // Here the title text is written only by updateTitle, so a changed title or color triggers
        // the update.
        updateTitle(mSecondNoteTitle, second, hasImageContent);
        if ("table".equals(type)) {
            mSecondImageView.setVisibility(View.GONE);
            mSecondNoteContent.setVisibility(View.GONE);
            mSecondRecordTableView.setVisibility(View.VISIBLE);
            mSecondRecordTitle.setVisibility(View.GONE);
            mSecondRecordTime.setVisibility(View.GONE);
            mSecondTableView.setVisibility(View.VISIBLE);
            mSecondAttachView.setVisibility(View.GONE);
        } else if ("recorder".equals(type)) {
            mSecondImageView.setVisibility(View.GONE);
            mSecondNoteContent.setVisibility(View.GONE);
            mSecondRecordTableView.setVisibility(View.VISIBLE);
            mSecondRecordTitle.setVisibility(View.VISIBLE);
            mSecondRecordTime.setVisibility(View.VISIBLE);
            mSecondTableView.setVisibility(View.GONE);
            mSecondAttachView.setVisibility(View.GONE);
            setRecordView(repContent, mSecondRecordTitle, mSecondRecordTime);
        } else if ("audio".equals(type)
                || "document".equals(type)) {
            mSecondImageView.setVisibility(View.GONE);
            mSecondNoteContent.setVisibility(View.GONE);
            mSecondRecordTableView.setVisibility(View.GONE);
            mSecondRecordTitle.setVisibility(View.GONE);
            mSecondRecordTime.setVisibility(View.GONE);
            mSecondTableView.setVisibility(View.GONE);

            mSecondAttachView.setVisibility(View.VISIBLE);
            // Passing false keeps the smaller attachment style used by the right-hand slots.
            setAttachView(repContent, mSecondAttachView, false);
        } else if ("video".equals(type)
                || "photo".equals(type)) {
            mSecondNoteContent.setVisibility(View.GONE);
            mSecondRecordTableView.setVisibility(View.GONE);
            mSecondRecordTitle.setVisibility(View.GONE);
            mSecondRecordTime.setVisibility(View.GONE);
            mSecondTableView.setVisibility(View.GONE);
            mSecondAttachView.setVisibility(View.GONE);

            mSecondImageView.setVisibility(View.VISIBLE);
        } else if ("text".equals(type)) {
            mSecondNoteContent.setVisibility(View.VISIBLE);
            mSecondRecordTableView.setVisibility(View.GONE);
            // Text is capped the same way as in the left slot before being shown.
            mSecondNoteContent.setText(getSuggestDrawContent(mSecondNoteContent, repContent));
            mSecondImageView.setVisibility(View.GONE);
            mSecondAttachView.setVisibility(View.GONE);
        } else {
            mSecondImageView.setVisibility(View.GONE);
            mSecondAttachView.setVisibility(View.GONE);
        }
        mSecondLabelLayout.setContentDescription("");
        // Label handling mirrors the left slot, using this slot's three image views and its order
        // marker.
        ArrayList<String> first_labels = second.getLabels();
        mRlOrderTwo.setVisibility(View.GONE);
        if (first_labels.size() == 0) {
            if (second.isStickTop()) {
                mSecondLabelOne.setVisibility(View.VISIBLE);
                mSecondLabelOne.setImageResource(R.drawable.ok_mark);
                mSecondLabelLayout.setContentDescription(
                        mContext.getResources().getString(R.string.top_content_description));
            } else {
                mSecondLabelOne.setVisibility(View.GONE);
                mRlOrderTwo.setVisibility(View.VISIBLE);
                if (hasImageContent) {
                    mSecondLine.setColorFilter(getContext().getColor(R.color.motion_widget_control_title_color));
                    mSecondNumber.setColorFilter(getContext().getColor(R.color.motion_whole_widget_empty_view_color));
                } else {
                    if (mColorValueParameter != null && (mColorValueParameter.mode == 1
                            || mColorValueParameter.mode == 2)) {
                        mSecondLine.setColorFilter(mColorValueParameter.mainColor);
                        mSecondNumber.setColorFilter(mColorValueParameter.foreColor);
                    } else {
                        mSecondLine.setColorFilter(getContext().getColor(R.color.motion_widget_control_title_color));
                        mSecondNumber.setColorFilter(getContext().getColor(R.color.empty_view_color));
                    }
                }
            }
            mSecondLabelTwo.setVisibility(View.GONE);
            mSecondStickTop.setVisibility(View.GONE);
        } else if (first_labels.size() == 1) {
            mSecondLabelOne.setVisibility(View.VISIBLE);
            setLabelImage(mSecondLabelOne, first_labels.get(0));
            if (second.isStickTop()) {
                mSecondLabelTwo.setVisibility(View.VISIBLE);
                mSecondLabelTwo.setImageResource(R.drawable.ok_mark);
                mSecondLabelLayout.setContentDescription(
                        mContext.getResources().getString(R.string.label_content_description, LabelNames.NAME_MAP.get(first_labels.get(0)))
                                + "，" + mContext.getResources().getString(R.string.top_content_description));
            } else {
                mSecondLabelTwo.setVisibility(View.GONE);
                mSecondLabelLayout.setContentDescription(
                        mContext.getResources().getString(R.string.label_content_description, LabelNames.NAME_MAP.get(first_labels.get(0))));
            }

            mSecondStickTop.setVisibility(View.GONE);
        } else {
            mSecondLabelOne.setVisibility(View.VISIBLE);
            setLabelImage(mSecondLabelOne, first_labels.get(0));
            mSecondLabelTwo.setVisibility(View.VISIBLE);
            setLabelImage(mSecondLabelTwo, first_labels.get(1));
            StringBuilder string = new StringBuilder();
            string.append(LabelNames.NAME_MAP.get(first_labels.get(0)));
            string.append("，");
            string.append(LabelNames.NAME_MAP.get(first_labels.get(1)));
            if (second.isStickTop()) {
                mSecondStickTop.setVisibility(View.VISIBLE);
                mSecondStickTop.setImageResource(R.drawable.ok_mark);
                mSecondLabelLayout.setContentDescription(
                        mContext.getResources().getString(R.string.label_content_description, string.toString())
                                + "，" + mContext.getResources().getString(R.string.top_content_description));
            } else {
                mSecondStickTop.setVisibility(View.GONE);
                mSecondLabelLayout.setContentDescription(
                        mContext.getResources().getString(R.string.label_content_description, string.toString()));
            }
        }
    }

    /**
     * Fills an attachment view from the first BaseAttachSpan in the content, and only when that
     * span's holder marks audio. Any other attachment leaves the view's previous title and content
     * in place.
     */
    private void setAttachView(Spanned content, CustomAttachmentView attachView, boolean isFirstNote) {
        if (content != null) {
            BaseAttachSpan[] attachSpans = content.getSpans(0, content.length(), BaseAttachSpan.class);
            if (attachSpans.length > 0 && attachSpans[0] != null
                    && attachSpans[0].getHolder().startsWith("#_AUDIO_START")) {
                // The cast relies on spans whose holder starts with the audio marker being
                // NotesAudioSpan instances.
                NotesAudioSpan span = (NotesAudioSpan) attachSpans[0];
                attachView.setLarge(isFirstNote);
                attachView.setIconDrawable(R.drawable.attach_audio_icon);
                attachView.setTvTitle(span.getAudioData().getTitle());
                attachView.setContent(span.getAudioData().getContent());
                // A null second content line with refreshContent applied last means only the title
                // and one content line are shown.
                attachView.setSecondContent(null);
                attachView.refreshContent();
            }
        }
    }

    /**
     * Shows the display name and formatted duration of the first NotesRecordSpan; null content or
     * content without such a span leaves both texts unchanged.
     */
    private void setRecordView(Spanned content, AdaptiveTextView subject, AdaptiveTextView titleTime) {
        if (content != null) {
            NotesRecordSpan[] recorderSpans = content.getSpans(0, content.length(), NotesRecordSpan.class);
            if (recorderSpans.length > 0) {
                subject.setText(recorderSpans[0].getDisplayName());
                titleTime.setText(StaticUtils.timeToString(recorderSpans[0].getDuration()));
            }
        }
    }

    /**
     * 更新第三个widget view
     */
    private void updateThirdNoteView(ArrayList<AnimViewBean> animViews, NoteInfo third, String type) {
        // Fills the last slot exactly like the second one, with its snapshot made in
        // mThirdRootView.
        LogUtils.debug(TAG, "updateThirdNoteView, cl = "
                + ((third == null || third.getContent() == null)? 0 : third.getContent().length())
                + " , tl=" + ((third == null || third.getTitle() == null)? 0 : third.getTitle().length())
                + ", type = " + type);
        Spanned repContent = EMPTY_TEXT;
        try {
            NoteSpanParser noteSpanParser = NoteSpanParser.getInstance();
            // Uses the same argument pattern as the second slot, with 2 for this slot position.
            repContent = noteSpanParser.buildContent(noteSpanParser.getRawContent(third), 2, 3, 4, 5);
        } catch (Throwable e) {
            LogUtils.errorWithThrowable(TAG, "updateThirdNoteView: ",e);
        }
        NoteUpdateBean newBean = new NoteUpdateBean(type, third.getTitle(), repContent, third.isStickTop(),
                third.getLabels());
        // Called before the slot's views change, for the same reason as in the second slot.
        createUpdateAnimBean(animViews, 2, mLastNoteArea, newBean, mThirdRootView);
        boolean hasImageContent = false;
        if ("photo".equals(type)
                || "video".equals(type)) {
            hasImageContent = true;
        }
        updateTitle(mThirdNoteTitle, third, hasImageContent);
        if ("table".equals(type)) {
            mThirdImageView.setVisibility(View.GONE);
            mThirdNoteContent.setVisibility(View.GONE);
            mThirdRecordTableView.setVisibility(View.VISIBLE);
            mThirdRecordTitle.setVisibility(View.GONE);
            mThirdRecordTime.setVisibility(View.GONE);
            mThirdTableView.setVisibility(View.VISIBLE);
            mThirdAttachView.setVisibility(View.GONE);
        } else if ("recorder".equals(type)) {
            mThirdImageView.setVisibility(View.GONE);
            mThirdNoteContent.setVisibility(View.GONE);
            mThirdRecordTableView.setVisibility(View.VISIBLE);
            mThirdRecordTitle.setVisibility(View.VISIBLE);
            mThirdRecordTime.setVisibility(View.VISIBLE);
            mThirdTableView.setVisibility(View.GONE);
            mThirdAttachView.setVisibility(View.GONE);
            setRecordView(repContent, mThirdRecordTitle, mThirdRecordTime);
        } else if ("audio".equals(type)
                || "document".equals(type)) {
            mThirdImageView.setVisibility(View.GONE);
            mThirdNoteContent.setVisibility(View.GONE);
            mThirdRecordTableView.setVisibility(View.GONE);
            mThirdRecordTitle.setVisibility(View.GONE);
            mThirdRecordTime.setVisibility(View.GONE);
            mThirdTableView.setVisibility(View.GONE);

            mThirdAttachView.setVisibility(View.VISIBLE);
            // Uses the smaller attachment style, like the second slot.
            setAttachView(repContent, mThirdAttachView, false);
        } else if ("video".equals(type)
                || "photo".equals(type)) {
            mThirdNoteContent.setVisibility(View.GONE);
            mThirdRecordTableView.setVisibility(View.GONE);
            mThirdRecordTitle.setVisibility(View.GONE);
            mThirdRecordTime.setVisibility(View.GONE);
            mThirdTableView.setVisibility(View.GONE);
            mThirdAttachView.setVisibility(View.GONE);

            mThirdImageView.setVisibility(View.VISIBLE);
        } else if ("text".equals(type)) {
            mThirdNoteContent.setVisibility(View.VISIBLE);
            mThirdRecordTableView.setVisibility(View.GONE);
            mThirdNoteContent.setText(getSuggestDrawContent(mThirdNoteContent, repContent));
            mThirdImageView.setVisibility(View.GONE);
            mThirdAttachView.setVisibility(View.GONE);
        } else {
            mThirdImageView.setVisibility(View.GONE);
            mThirdAttachView.setVisibility(View.GONE);
        }

        mThirdLabelLayout.setContentDescription("");
        ArrayList<String> first_labels = third.getLabels();
        mRlOrderThree.setVisibility(View.GONE);
        if (first_labels.size() == 0) {
            if (third.isStickTop()) {
                mThirdLabelOne.setVisibility(View.VISIBLE);
                mThirdLabelOne.setImageResource(R.drawable.ok_mark);
                mThirdLabelLayout.setContentDescription(
                        mContext.getResources().getString(R.string.top_content_description));
            } else {
                mThirdLabelOne.setVisibility(View.GONE);
                mRlOrderThree.setVisibility(View.VISIBLE);
                if (hasImageContent) {
                    mThirdLine.setColorFilter(getContext().getColor(R.color.motion_widget_control_title_color));
                    mThirdNumber.setColorFilter(getContext().getColor(R.color.motion_whole_widget_empty_view_color));
                } else {
                    if (mColorValueParameter != null && (mColorValueParameter.mode == 1
                            || mColorValueParameter.mode == 2)) {
                        mThirdLine.setColorFilter(mColorValueParameter.mainColor);
                        mThirdNumber.setColorFilter(mColorValueParameter.foreColor);
                    } else {
                        mThirdLine.setColorFilter(getContext().getColor(R.color.motion_widget_control_title_color));
                        mThirdNumber.setColorFilter(getContext().getColor(R.color.empty_view_color));
                    }
                }
            }
            mThirdLabelTwo.setVisibility(View.GONE);
            mThirdStickTop.setVisibility(View.GONE);
        } else if (first_labels.size() == 1) {
            mThirdLabelOne.setVisibility(View.VISIBLE);
            setLabelImage(mThirdLabelOne, first_labels.get(0));
            if (third.isStickTop()) {
                mThirdLabelTwo.setVisibility(View.VISIBLE);
                mThirdLabelTwo.setImageResource(R.drawable.ok_mark);
                mThirdLabelLayout.setContentDescription(
                        mContext.getResources().getString(R.string.label_content_description, LabelNames.NAME_MAP.get(first_labels.get(0)))
                                + "，" + mContext.getResources().getString(R.string.top_content_description));
            } else {
                mThirdLabelTwo.setVisibility(View.GONE);
                mThirdLabelLayout.setContentDescription(
                        mContext.getResources().getString(R.string.label_content_description, LabelNames.NAME_MAP.get(first_labels.get(0))));
            }
            mThirdStickTop.setVisibility(View.GONE);
        } else {
            mThirdLabelOne.setVisibility(View.VISIBLE);
            setLabelImage(mThirdLabelOne, first_labels.get(0));
            mThirdLabelTwo.setVisibility(View.VISIBLE);
            setLabelImage(mThirdLabelTwo, first_labels.get(1));
            StringBuilder string = new StringBuilder();
            string.append(LabelNames.NAME_MAP.get(first_labels.get(0)));
            string.append("，");
            string.append(LabelNames.NAME_MAP.get(first_labels.get(1)));
            if (third.isStickTop()) {
                mThirdStickTop.setVisibility(View.VISIBLE);
                mThirdStickTop.setImageResource(R.drawable.ok_mark);
                mThirdLabelLayout.setContentDescription(
                        mContext.getResources().getString(R.string.label_content_description, string.toString())
                                + "，" + mContext.getResources().getString(R.string.top_content_description));
            } else {
                mThirdStickTop.setVisibility(View.GONE);
                mThirdLabelLayout.setContentDescription(
                        mContext.getResources().getString(R.string.label_content_description, string.toString()));
            }
        }
    }

    /**
     * 开始动画
     */
    @SuppressLint("WrongConstant")
    private void startAnim(ArrayList<AnimViewBean> animViews, float duration, boolean withAnimPreDraw) {
        // Plays every queued bean as one animation: shown views fade in from alpha 0 while their
        // blur shrinks, hidden views fade out while their blur grows. When the animation ends,
        // snapshots are removed and every other view gets its end visibility, full alpha and no
        // blur. An empty list returns at once.
        LogUtils.debug(TAG, "startAnim:animViews = " + animViews.size() + ";duration = " + duration
                + ";isNeedDelayed = " + withAnimPreDraw);

        if (animViews.isEmpty()) {
            return;
        }
        // Before the animator starts, each view being shown is made VISIBLE at alpha 0 and, on API
        // 31 and later where RenderEffect exists, heavily blurred, so it never flashes at full
        // opacity.
        for (AnimViewBean bean : animViews) {
            if (bean.isShow()) {
                bean.getView().setAlpha(0f);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    bean.getView().setRenderEffect(
                            AnimUtils.createBlurEffect(100f, Shader.TileMode.DECAL));
                }
                bean.getView().setVisibility(VISIBLE);
            }
        }
        // The update callback maps val to alpha directly for shown views and to 1 minus val for
        // hidden ones. Example: val 0.25 gives alpha 0.25 while showing and 0.75 while hiding.
        AnimationHandle handle = AnimUtils.createAnimation(duration, (animator, val, proportion) -> {
            for (AnimViewBean bean: animViews) {
                if (bean.isAnimate()) {
                    // 更改透明度
                    bean.getView().setAlpha(bean.isShow() ? val : 1f - val);
                    // 独立的模糊设置
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Blur runs opposite to alpha. Example: blur radius 80 and val 0.25 gives
                        // 60 for a view being shown and 20 for one being hidden.
                        float tmpV;
                        if (bean.isShow()) {
                            tmpV = bean.getBlurRadius() - bean.getBlurRadius() * val;
                        } else {
                            tmpV = bean.getBlurRadius() * val;
                        }
                        bean.getView().setRenderEffect(
                                AnimUtils.createBlurEffect(tmpV, Shader.TileMode.DECAL));
                    }
                }
            }
        }, (animator, isAnimationCancel, val, proportion) -> {
            // The end callback handles completion and cancellation alike, so views are never left
            // half-faded or blurred.
            for (AnimViewBean bean: animViews) {
                // Snapshot views from createUpdateAnimBean are flagged for removal and are removed
                // rather than restored.
                if (bean.isNeedRemove()) {
                    removeView(bean.getView());
                } else {
                    bean.getView().setVisibility(bean.getEndVisibility());
                    bean.getView().setAlpha(1f);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        RenderEffect effect = AnimUtils.createBlurEffect(0f, Shader.TileMode.DECAL);
                        bean.getView().setRenderEffect(effect);
                    }
                }
            }
        });
        // The delayed start goes through mHandler so onDetachedFromWindow can cancel it; the
        // undelayed start begins right away.
        if (withAnimPreDraw) {
            mHandler.postDelayed(handle::setAnimator, 250);
        } else {
            handle.setAnimator();
        }
    }

    /**
     * Applies the theme icon colors to the empty placeholders, the card background and the note
     * content text. Modes 1 and 2 use the parameter's fore, main and back colors; any other mode
     * uses resource colors. With no parameter set yet, nothing changes and earlier colors stay.
     */
    private void updateSimpleModeColor() {
        ColorParameter parameter = ThemeColorManager.getInstance().getColorParameter();
        AppLogger.debug(TAG, "updateSimpleModeColor");
        if (ThemeColorManager.getInstance().getColorParameter() == null) {
            AppLogger.debug(TAG, "updateSimpleModeColor   parameter is null");
            return;
        }
        // In theme mode each empty placeholder's secondary image gets foreColor, its main image
        // gets mainColor and its text gets foreColor for both adaptive cases.
        if (parameter != null && (parameter.mode == 1
                || parameter.mode == 2)) {
            mLastEmptyFor.setColorFilter(parameter.foreColor);
            mLastEmptyMain.setColorFilter(parameter.mainColor);
            mLastEmptyView.setAdaptiveTextColor(parameter.foreColor, parameter.foreColor);

            mRightEmptyFor.setColorFilter(parameter.foreColor);
            mRightEmptyMain.setColorFilter(parameter.mainColor);
            mRightEmptyView.setAdaptiveTextColor(parameter.foreColor, parameter.foreColor);
            mBigEmptyFor.setColorFilter(parameter.foreColor);
            mBigEmptyMain.setColorFilter(parameter.mainColor);
            mWholeEmptyView.setAdaptiveTextColor(parameter.foreColor, parameter.foreColor);

            mCardView.setCardBackgroundColor(parameter.backColor);

            // In theme mode the content text of all three slots is fixed to black, replacing the
            // adaptive pair set during initWidgetView.
            mFirstNoteContent.setTextColor(Color.BLACK);
            mSecondNoteContent.setTextColor(Color.BLACK);
            mThirdNoteContent.setTextColor(Color.BLACK);
        } else {
            // Outside theme mode the placeholders, card and content text get the same resource
            // colors and adaptive pairs as before any theme was applied.
            mLastEmptyFor.setColorFilter(getContext().getColor(
                    R.color.widget_main_bg_color_private));
            mLastEmptyMain.setColorFilter(getContext().getColor(
                    R.color.form_white_widget_last_empty_main_image_color));
            mLastEmptyView.setAdaptiveTextColor(Color.BLACK, 0xFFA3A3A3);
            mRightEmptyFor.setColorFilter(getContext().getColor(
                    R.color.widget_main_bg_color_private));
            mRightEmptyMain.setColorFilter(getContext().getColor(
                    R.color.form_white_widget_last_empty_main_image_color));
            mRightEmptyView.setAdaptiveTextColor(Color.BLACK, 0xFFA3A3A3);
            mBigEmptyFor.setColorFilter(getContext().getColor(
                    R.color.widget_main_bg_color_private));
            mBigEmptyMain.setColorFilter(getContext().getColor(
                    R.color.form_white_widget_last_empty_main_image_color));
            mWholeEmptyView.setAdaptiveTextColor(Color.BLACK, 0xFFA3A3A3);

            mCardView.setCardBackgroundColor(getContext().getColor(R.color.widget_main_bg_color));

            // Restores the same adaptive content colors set in initWidgetView, undoing the fixed
            // black from theme mode.
            mFirstNoteContent.setAdaptiveTextColor(Color.BLACK, Color.WHITE);
            mSecondNoteContent.setAdaptiveTextColor(Color.BLACK, Color.WHITE);
            mThirdNoteContent.setAdaptiveTextColor(Color.BLACK, Color.WHITE);
        }
    }
}
