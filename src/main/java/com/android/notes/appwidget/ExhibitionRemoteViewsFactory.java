/*
 * Builds the single list row of a home-screen widget that shows one note. The constructor binds
 * the widget id to a note in WidgetNoteStore, taking a recent add request from WidgetAddHelper or
 * else the latest modified note. onCreate and onDataSetChanged then load the note's paragraph
 * state and theme flag into fields that getViewAt reads. getViewAt stacks one child layout per
 * paragraph into a holder view, or shows a locked or empty placeholder instead. bindClickIntent
 * attaches a PendingIntent to each child that opens the note, the main app, or the add-note
 * editor.
 */
package com.android.notes.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.android.notes.NotesFileProvider;
import com.android.notes.R;
import com.android.notes.appwidget.paragraph.ParagraphState;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.span.NotesStrikethroughSpan;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.Logger;

import java.io.File;

public class ExhibitionRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Static, so every factory shares it; each constructor appends its own widget id, so the tag
     * carries the id of the most recently built factory.
     */
    private static String logTag = "ExhibitionRemoteViewsFactory";

    /**
     * Null until onCreate or onDataSetChanged loads it, and stays null when the store has nothing
     * for this widget; getViewAt and bindClickIntent both branch on that.
     */
    private ParagraphState noteInfo;
    /**
     * Placeholder of 1000 pixels, replaced from the display metrics during construction.
     */
    private int screenWidth = 1000;
    private int screenHeight = 1000;
    private Context context;
    private int widgetId;
    /**
     * Only set in onDataSetChanged, so it stays false until the first data refresh.
     */
    private boolean isDarkTheme;
    /**
     * Action used for clicks when no note is loaded, sending the user to create one.
     */
    private static final String editAction = EditorActions.actionAdd;
    /**
     * Action used for clicks when a note is loaded.
     */
    private static final String openNoteAction = EditorActions.actionView;

    public ExhibitionRemoteViewsFactory(final Context context, Intent intent) {
        this.context = context;
        readScreenSize();

        // -1 when the launching intent carries no widget id.
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

        logTag = "ExhibitionRemoteViewsFactory-" + widgetId;

        Logger.widgetDebug(logTag, "WidgetNoteRemoteViewsFactory()");

        // -1 means the store has no note bound to this widget yet, as for a freshly placed widget.
        int noteId = WidgetNoteStore.getInstance(context).getNoteId(widgetId);
        if (noteId == -1) {
            // A task comes back only if it was queued within the last 5 seconds, which ties this
            // new widget to the note of a recent add request.
            WidgetAddHelper.AddedWidgetTask addedWidgetTask = WidgetAddHelper.getInstance().pollAddedWidgetTask();
            Logger.widgetDebug(logTag, "---add new widget---addedWidgetTask != null:" + (addedWidgetTask != null));
            if (addedWidgetTask != null) {
                WidgetNoteStore.getInstance(context).saveNoteId(widgetId, addedWidgetTask.noteId);
            } else {
                // Without a fresh request, fall back to the most recently modified note.
                WidgetNoteStore.getInstance(context).saveNoteId(widgetId, WidgetAddHelper.getRecentModifiedNoteId(context));
            }
        }
        // Logs the id read before saving, so a new widget still shows -1 here.
        Logger.widgetDebug(logTag, ">>>>intent getExtraId = " + widgetId + ";noteId = " + noteId);
    }

    /**
     * Read screen size
     */
    private void readScreenSize() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
    }

    @Override
    public void onCreate() {
        Logger.widgetDebug(logTag, "onCreate......");
        // Initial load only; the theme flag is left for onDataSetChanged.
        this.noteInfo = WidgetNoteStore.getInstance(context).getNoteInfo(widgetId);
    }

    @Override
    public void onDataSetChanged() {
        Logger.widgetDebug(logTag, "onDataSetChanged(), mWidgetId =" + widgetId);
        // Re-read on every refresh so edits to the note reach the widget.
        noteInfo = WidgetNoteStore.getInstance(context).getNoteInfo(widgetId);
        if (noteInfo == null) {
            Logger.widgetDebug(logTag, "onDataSetChanged(), widgetNoteInfo is null, need to query right now.");
            // A miss may mean the store's cache is stale, so force a full reload and look once
            // more; a second null leaves getViewAt to draw the empty placeholder.
            WidgetNoteStore.getInstance(context).reloadNoteInfos();
            noteInfo = WidgetNoteStore.getInstance(context).getNoteInfo(widgetId);
        }
        isDarkTheme = WidgetNoteStore.getInstance(context).isDarkTheme(widgetId);
    }

    @Override
    public void onDestroy() {
        Logger.widgetDebug(logTag, "onDestroy......");
    }

    @Override
    public int getCount() {
        // The whole note is rendered as one row: getViewAt stacks every paragraph into the same
        // holder, so position 0 is the only one asked for.
        return 1;
    }

    /**
     * 获取text的颜色
     *
     * @return 颜色int值
     */
    private int getTextColor() {
        // On that OS version the text is black regardless of theme; otherwise a dark theme gives
        // black and a light one white, e.g. isDarkTheme false yields Color.WHITE.
        if (StaticUtils.isFtOs12OrLater()) {
            return Color.BLACK;
        }
        return isDarkTheme ? Color.BLACK : Color.WHITE;
    }

    @Override
    public RemoteViews getViewAt(int viewIndex) {
        RemoteViews itemHolder = new RemoteViews(context.getPackageName(), R.layout.appwidget_exhibition_item_holder);
        // Clear any children so the holder starts empty before anything is appended.
        itemHolder.removeAllViews(R.id.widget_item_holder);
        // App lock takes priority over content: nothing of the note is drawn, and the click is
        // bound with the locked flag so it opens the main Notes activity instead of the editor.
        if (WidgetNoteStore.getInstance(context).isAppLocked()) {
            RemoteViews contentNoteLocked = new RemoteViews(context.getPackageName(), R.layout.appwidget_exhibition_note_locked);
            contentNoteLocked.setTextColor(R.id.widget_note_locked, getTextColor());
            bindClickIntent(contentNoteLocked, R.id.widget_note_locked, true);
            itemHolder.addView(R.id.widget_item_holder, contentNoteLocked);
            return itemHolder;
        }
        // With getCount() at 1 the index is 0, so this catches a missing note or one with no
        // paragraphs; the click then adds a note when noteInfo is null and opens the note
        // otherwise.
        if (noteInfo == null || viewIndex < 0 || viewIndex >= noteInfo.getParagraphs().size()) {
            Logger.widgetDebug(logTag, "<getViewAt> mWidgetNoteInfo == null || position < 0");
            RemoteViews contentNoData = new RemoteViews(context.getPackageName(), R.layout.appwidget_exhibition_no_data);
            contentNoData.setTextColor(R.id.widget_no_data, getTextColor());
            contentNoData.setTextViewText(R.id.widget_no_data, StaticUtils.replaceBrandName(context.getString(R.string.default_note_content_new)));
            bindClickIntent(contentNoData, R.id.widget_no_data, false);
            itemHolder.addView(R.id.widget_item_holder, contentNoData);
            Logger.widgetDebugIfEnabled(logTag, "<getViewAt> show widget_no_data");
            return itemHolder;
        }
        for (ParagraphState.ParagraphItem s : noteInfo.getParagraphs()) {
            // getStart() selects the paragraph kind; each case appends at most one child and
            // continues, and any other value adds nothing.
            switch (s.getStart()) {
                case 1: {
                    SpannableStringBuilder buffer = new SpannableStringBuilder(s.getStyledText());
                    String txt = buffer.toString();
                    // /n字符在系统textView上显示为特殊的字符，所以需要对其筛选
                    if (!"\n".equals(txt) && !txt.isEmpty()) {
                        RemoteViews widgetTextItem = new RemoteViews(context.getPackageName(), R.layout.appwidget_exhibition_text_item);
                        try {
                            // A trailing newline is cut from both the string and the styled buffer
                            // so they stay aligned, otherwise a trailing newline-space pair is
                            // cut; for example newline, Hello, newline ends up as Hello after the
                            // leading check below.
                            if (txt.lastIndexOf("\n") == txt.length() - 1) {
                                txt = txt.substring(0, txt.length() - 1);
                                buffer = buffer.replace(buffer.length() - 1, buffer.length(), "");
                            } else if ("\n ".equals(txt.substring(buffer.length() - 2, buffer.length()))) {
                                txt = txt.substring(0, txt.length() - 2);
                                buffer = buffer.replace(buffer.length() - 2, buffer.length(), "");
                            }
                            // Removes one leading newline from the buffer only; txt is not used
                            // after this.
                            if (txt != null && txt.indexOf("\n") == 0) {
                                buffer = buffer.replace(0, 1, "");
                            }
                        } catch (Exception exception) {
                            Logger.widgetDebug(logTag, "<getViewAt> Exception: " + exception);
                        }
                        // The styled buffer is passed rather than txt, so spans from the note
                        // survive into the widget.
                        widgetTextItem.setTextViewText(R.id.widget_text_content, buffer);
                        widgetTextItem.setTextColor(R.id.widget_text_content, getTextColor());
                        bindClickIntent(widgetTextItem, R.id.widget_text_content, false);
                        itemHolder.addView(R.id.widget_item_holder, widgetTextItem);
                    } else {
                        Logger.widgetDebug(logTag, "<getViewAt> text is /n or empty!");
                    }
                    continue;
                }
                case 5: {
                    // Checklist item, trimmed like text paragraphs but without the newline-space
                    // case; a trimming failure is ignored silently.
                    RemoteViews contentCheck = new RemoteViews(context.getPackageName(), R.layout.appwidget_exhibition_check_item);
                    SpannableStringBuilder checkBuffer = new SpannableStringBuilder(s.getStyledText());
                    String checkTxt = checkBuffer.toString();
                    try {
                        if (checkTxt.lastIndexOf("\n") == checkTxt.length() - 1) {
                            checkTxt = checkTxt.substring(0, checkTxt.length() - 1);
                            checkBuffer = checkBuffer.replace(checkBuffer.length() - 1, checkBuffer.length(), "");
                        }
                        if (checkTxt != null && checkTxt.indexOf("\n") == 0) {
                            checkBuffer = checkBuffer.replace(0, 1, "");
                        }
                    } catch (Exception exception) {
                    }
                    // Checked items get the selected box, gray text and a strikethrough span over
                    // the whole trimmed text; unchecked items use the theme color.
                    if (s.getHighlighted()) {
                        contentCheck.setImageViewResource(R.id.widget_check_img, R.drawable.vd_check_box_select);
                        contentCheck.setTextColor(R.id.widget_check_content_text,
                                context.getResources().getColor(R.color.text_color_gray));
                        checkBuffer.setSpan(new NotesStrikethroughSpan(), 0, checkBuffer.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        contentCheck.setImageViewResource(R.id.widget_check_img, R.drawable.vd_check_box_unselect);
                        contentCheck.setTextColor(R.id.widget_check_content_text, getTextColor());
                    }
                    contentCheck.setTextViewText(R.id.widget_check_content_text, checkBuffer);
                    // The click is bound to the whole row layout, so tapping the box or the text
                    // opens the note.
                    bindClickIntent(contentCheck, R.id.check_item_layout, false);
                    itemHolder.addView(R.id.widget_item_holder, contentCheck);
                    continue;
                }
                case 2: {
                    RemoteViews widgetImageItem = new RemoteViews(context.getPackageName(), R.layout.appwidget_exhibition_photo_item);
                    Uri mImageUri = null;
                    // 版本10及以上，使用FileProvider统一文件的访问路径
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        try {
                            // On Android Q and later the stored path is turned into a content URI
                            // through the app's provider authority; a failure is logged and leaves
                            // the URI null.
                            mImageUri = NotesFileProvider.getUriForFile(context, "com.android.notes.fileprovider", new File(s.getUrl()));
                        } catch (Exception exception) {
                            Logger.errorWithTrace(logTag, "<getViewAt> Exception --- ", exception);
                        }
                    } else {
                        // Older versions pass the stored path straight to Uri.parse.
                        mImageUri = Uri.parse(s.getUrl());
                    }
                    if (mImageUri != null) {
                        // The widget host runs in another process, so read permission on the URI
                        // is granted to a fixed launcher package so it can load the image.
                        context.grantUriPermission("com.evmerel.launcher2", mImageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // Called even when the URI is null.
                    widgetImageItem.setImageViewUri(R.id.widget_photo_content, mImageUri);

                    bindClickIntent(widgetImageItem, R.id.widget_photo_content, false);
                    itemHolder.addView(R.id.widget_item_holder, widgetImageItem);
                    continue;
                }
                case 6: {
                    // Titles use plain text, so any styling is dropped; only a trailing newline is
                    // removed before display.
                    String title = s.getText();
                    // /n字符在系统textView上显示为特殊的字符，所以需要对其筛选
                    if (!"\n".equals(title) && !title.isEmpty()) {
                        RemoteViews contentTitle = new RemoteViews(context.getPackageName(), R.layout.appwidget_exhibition_title_item);
                        try {
                            if (title.lastIndexOf("\n") == title.length() - 1) {
                                title = title.substring(0, title.length() - 1);
                            }
                            if (title != null && title.indexOf("\n") == 0) {
                            }
                        } catch (Exception e) {
                        }
                        contentTitle.setTextColor(R.id.widget_title_content, getTextColor());
                        contentTitle.setTextViewText(R.id.widget_title_content, title);
                        bindClickIntent(contentTitle, R.id.widget_title_content, false);
                        itemHolder.addView(R.id.widget_item_holder, contentTitle);
                    } else {
                        Logger.widgetDebug(logTag, "<getViewAt> title is /n or empty!");
                    }
                    continue;
                }
                case 7:
                    // Alarm row, drawn only when getEditable() is true; the summary fills the date
                    // view and the footer the time view.
                    Resources resources = context.getResources();
                    int alarm = resources.getColor(R.color.appwidget_exhibition_content_list_alarm_color, null);
                    int alarmExpired = resources.getColor(R.color.appwidget_exhibition_content_list_alarm_color_expired, null);
                    if (noteInfo.getEditable()) {
                        RemoteViews contentAlarm = new RemoteViews(context.getPackageName(), R.layout.appwidget_exhibition_alarm_item);
                        contentAlarm.setTextViewText(R.id.appwidget_alarm_date_view, noteInfo.getSummary());
                        contentAlarm.setTextViewText(R.id.appwidget_alarm_time_view, noteInfo.getFooter());
                        // getCount() equal to 1 selects the active style: full opacity, alarm
                        // color and the expired label hidden; any other value shows the expired
                        // label, image alpha 127 of 255 and the expired color.
                        if (noteInfo.getCount() == 1) {
                            // 控件样式
                            contentAlarm.setViewVisibility(R.id.appwidget_alarm_expired, View.GONE);
                            contentAlarm.setInt(R.id.appwidget_img_alarm, "setImageAlpha", 255);
                            contentAlarm.setTextColor(R.id.appwidget_alarm_date_view, alarm);
                            contentAlarm.setTextColor(R.id.appwidget_alarm_time_view, alarm);
                            // 日期逻辑
                            if (DateUtils.isToday(noteInfo.getUpdatedAt())) {
                                // 提醒时间今天的话，不显示日期
                                contentAlarm.setViewVisibility(R.id.appwidget_alarm_date_view, View.GONE);
                            } else {
                                // The date stays visible when getUpdatedAt(), read by
                                // DateUtils.isToday as epoch milliseconds, falls on another day.
                                contentAlarm.setViewVisibility(R.id.appwidget_alarm_date_view, View.VISIBLE);
                            }
                        } else {
                            // 控件效果；
                            contentAlarm.setViewVisibility(R.id.appwidget_alarm_expired, View.VISIBLE);
                            contentAlarm.setInt(R.id.appwidget_img_alarm, "setImageAlpha", 127);
                            contentAlarm.setTextColor(R.id.appwidget_alarm_date_view, alarmExpired);
                            contentAlarm.setTextColor(R.id.appwidget_alarm_time_view, alarmExpired);
                            contentAlarm.setTextColor(R.id.appwidget_alarm_expired, alarmExpired);
                        }
                        bindClickIntent(contentAlarm, R.id.appwidget_alarm_layout, false);
                        itemHolder.addView(R.id.widget_item_holder, contentAlarm);
                    }
                    continue;
                case 8:
                    RemoteViews contentDate = new RemoteViews(context.getPackageName(), R.layout.appwidget_exhibition_date_item);
                    contentDate.setTextColor(R.id.widget_date, getTextColor());
                    // The date row shows the note's title field.
                    contentDate.setTextViewText(R.id.widget_date, noteInfo.getTitle());
                    bindClickIntent(contentDate, R.id.widget_date, false);
                    itemHolder.addView(R.id.widget_item_holder, contentDate);
                    continue;
                case 9:
                    RemoteViews readAllText = new RemoteViews(context.getPackageName(), R.layout.appwidget_exhibition_click_read_all_item);
                    // Uses the same note click as the other rows, so tapping it opens the note.
                    bindClickIntent(readAllText, R.id.read_all_text, false);
                    readAllText.setTextColor(R.id.read_all_text, getTextColor());
                    itemHolder.addView(R.id.widget_item_holder, readAllText);
                    continue;
                case 10:
                    RemoteViews rich = new RemoteViews(context.getPackageName(), R.layout.appwidget_exhibition_rich_item);
                    // Each icon is made visible only when its flag is set; otherwise the layout's
                    // default visibility stays.
                    if (noteInfo.getHidden()) {
                        rich.setViewVisibility(R.id.appwidget_record_icon, View.VISIBLE);
                    }
                    if (noteInfo.getLocked()) {
                        rich.setViewVisibility(R.id.appwidget_table_icon, View.VISIBLE);
                    }
                    bindClickIntent(rich, R.id.appwidget_rich_item_view, false);
                    itemHolder.addView(R.id.widget_item_holder, rich);
                    continue;
            }

        }
        return itemHolder;
    }

    @Override
    public RemoteViews getLoadingView() {
        // The loading placeholder is the fully rendered note itself, built at index 0.
        return getViewAt(0);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; with one row it is 0.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Attaches an activity PendingIntent to layoutId: with a note loaded it opens that note, in
     * the main Notes activity when isNoteAppLocked and in EditWidget otherwise; without a note it
     * opens EditWidget with the add action.
     */
    private void bindClickIntent(RemoteViews remoteViews, int layoutId, boolean isNoteAppLocked) {
        Intent bIntent = new Intent();
        Bundle btBundle = new Bundle();
        if (noteInfo != null) {
            // Extras carry getPosition() as the id and getVisible() as the encryption flag, taken
            // as they stand from the note state.
            btBundle.putLong("id", noteInfo.getPosition());
            btBundle.putBoolean("isEncrypted", noteInfo.getVisible());
            btBundle.putBoolean("isNoteAppLocked", isNoteAppLocked);
            bIntent.putExtras(btBundle);
            bIntent.putExtra("operation", 8);
            bIntent.putExtra("come_from", "noteswidget");
            bIntent.setAction(openNoteAction);
            if (isNoteAppLocked) {
                bIntent.setClassName("com.android.notes", "com.android.notes.Notes");
            } else {
                bIntent.setClassName("com.android.notes", "com.android.notes.EditWidget");
            }
            // setFlags replaces any earlier flags, then CLEAR_TASK is added so the target starts
            // in a fresh task.
            bIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            bIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The request code is the widget id, so widgets get separate PendingIntents; within
            // one widget, intents with equal action and component match, and FLAG_UPDATE_CURRENT
            // makes every child share the extras written last.
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, bIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(layoutId, pendingIntent);
            // Returning here limits the add-note intent below to the case with no note loaded.
            return;
        }
        Intent addIntent = new Intent();
        addIntent.setAction(editAction);
        // Marks the request as coming from this widget and carries its id.
        btBundle.putBoolean("isFromExhibition", true);
        btBundle.putInt("widgetId", widgetId);
        addIntent.putExtras(btBundle);
        addIntent.setClassName("com.android.notes", "com.android.notes.EditWidget");
        addIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        addIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, addIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(layoutId, pendingIntent);
    }
}
