/*
 * Shows one saved note read-only and, on confirm, hands its text, one merged picture and its
 * recording files back to the caller. onCreate moves a provider cursor to the caller's list
 * position for the title, color, times and alarm, while the body and style string come from intent
 * extras. showContent rebuilds checkbox, style, recording and picture spans over that body before
 * the skin and alarm views are set. The confirm listener parses the cursor's stored content and
 * style columns instead. For encrypted notes, ScreenOffReceiver arms pendingLaunchSettings and
 * onWindowFocusChanged reopens the lock chooser once focus returns.
 */
package com.android.notes;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.insertbmpplus.DynamicImageHelper;
import com.android.notes.insertbmpplus.EmptyImageSpanEssentialUtils;
import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.insertbmpplus.PartMarkers;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.recorder.RecordInfo;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.recorder.RecordUtils;
import com.android.notes.span.NotesBoldSpan;
import com.android.notes.span.NotesBulletSpan;
import com.android.notes.span.NotesCheckLeadingSpan;
import com.android.notes.span.NotesFontSizeSpan;
import com.android.notes.span.NotesHighlightSpan;
import com.android.notes.span.NotesItalicSpan;
import com.android.notes.span.NotesLocationSpan;
import com.android.notes.span.NotesNumberedLeadingSpan;
import com.android.notes.span.NotesStrikethroughSpan;
import com.android.notes.span.NotesUnderlineSpan;
import com.android.notes.table.component.TableComponentManager;
import com.android.notes.table.TableUtils;
import com.android.notes.utils.BitmapCache;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.LanguageUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.SkinUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.CustomScrollView;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.NotesTitleView;
import com.android.notes.widget.TitleEditText;
import com.vivo.app.VivoBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewNoteForMessage extends VivoBaseActivity {
    private static final String TAG = "ViewNoteForMessage";

    /**
     * Turns stored picture file names into picture spans in setPhotoSpans; onCreate creates it
     * with the application context before setupEditor runs, because setupEditor reaches
     * setPhotoSpans.
     */
    private com.android.notes.insertbmpplus.EmptyImageSpanEssentialUtils photoSpanCreator;
    /** Paints the note's pictures into the scroll view, where their spans leave room. */
    private DynamicImageHelper imageHelper;
    /**
     * Read from the "isEncrypted" extra; together with pendingLaunchSettings it decides whether
     * regaining focus relaunches the lock chooser.
     */
    private boolean isEncrypted;
    /**
     * Set by ScreenOffReceiver on screen off or a home or recent-apps dismissal, and cleared in
     * onWindowFocusChanged just before the lock chooser starts, so one recorded dismissal leads to
     * at most one launch.
     */
    private boolean pendingLaunchSettings = false;
    BitmapCache imageCache = BitmapCache.getInstance();
    /**
     * Index handed to the editor row by createEditorView; setupEditor passes 0 and then increments
     * it.
     */
    private int lineIndex;

    /**
     * Title column of the cursor row; when empty the title field is hidden, otherwise the confirm
     * listener puts it before the shared text followed by a newline.
     */
    private String noteTitle;
    NotesTitleView titleView;
    /**
     * Provider rows, filtered and sorted in onCreate and left on the caller's note; the receivers,
     * the confirm listener and updateAlarmViews read columns from the current row, so it has to
     * stay open until onDestroy closes it.
     */
    private Cursor noteCursor;
    /**
     * Application context taken in onCreate, used for resources, span construction and formatting
     * throughout.
     */
    private Context appContext;
    private CustomScrollView mainScrollView;
    /**
     * Container the single editor row is appended to by addEditorView.
     */
    private LinearLayout mainArea;
    private LayoutInflater layoutInflater;

    /**
     * Body shown in the editor, taken from the EXTRA_TEXT extra after PartMarkers.restoreContent;
     * setPhotoSpans matches pictures against this same string, so its offsets line up with the
     * editor text.
     */
    private String noteContent;
    /**
     * Style string from the "style_position" extra: "/"-separated segments, each a type word
     * followed by comma-separated numbers; when it is null applyStyleSpans adds nothing.
     */
    private String fontStylePosition;
    /**
     * Date-only and time-only flags for DateUtils, set in onCreate; updateAlarmViews compares
     * alarm dates against today formatted with dateFormatFlags.
     */
    int dateFormatFlags = 0;
    int timeFormatFlags = 0;
    /**
     * Weekday flags for the weekday part of the header time line.
     */
    private int dateTimeFlags = 0;
    private RelativeLayout rootLayout;
    private RelativeLayout titleLayout;
    /**
     * Set by createEditorView; most span, font and color work targets this field, so it must be
     * assigned before showContent, applySkin or DynamicImageHelper use it.
     */
    private LinedEditText contentEditText;
    /**
     * Also set by createEditorView; shows the title or is hidden when the title is empty.
     */
    private TitleEditText titleEditText;
    private TextView dateTimeView;
    private TextView dateView;
    private TextView timeView;
    private TextView alarmDateView;
    private TextView alarmTimeView;
    private TextView alarmExpiredView;
    /**
     * Row with the alarm icon and labels; shown or hidden by updateAlarmViews.
     */
    private LinearLayout alarmLayout;

    private RelativeLayout contentLayout;
    private ImageView alarmIcon;
    /**
     * The whole-screen layer plus three image layers below carry the skin backgrounds that
     * applySkinBackground sets and clearBackgrounds removes.
     */
    private LinearLayout wholeBackgroundLayout;
    private ImageView topBackground;
    private ImageView middleBackground;
    private ImageView bottomBackground;
    String blankSpace1 = " ";
    String blankSpace2 = " ";
    String blankSpace3 = " ";
    private ProgressDialog progressDialog;
    /**
     * Skin tag from the "color" column; it selects scroll margins, text colors, backgrounds, the
     * table skin and the look of recording and location spans.
     */
    private int noteColor; //笔记的颜色
    /**
     * True when the row's picture_mode column is 1; passed to loadSpan for every picture.
     */
    private boolean pictureMode = true;
    private Button rightButton;
    private Button leftButton;
    private ScreenOffReceiver screenOffReceiver;

    /**
     * Refreshes the header and alarm labels from the current cursor row when the system clock is
     * changed; an alarm time earlier than now puts the timeout string in both slots, which
     * updateAlarmViews reads as the expired case.
     */
    BroadcastReceiver timeSetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
                // An empty or missing cursor skips the refresh, since getLong needs a row.
                if (null != noteCursor && noteCursor.getCount() > 0) {
                    String timeFormat = DateUtils.formatDateTime(ViewNoteForMessage.this, noteCursor.getLong(noteCursor
                            .getColumnIndex("curtimemillis")), timeFormatFlags);
                    String dateFormat = DateUtils.formatDateTime(ViewNoteForMessage.this, noteCursor.getLong(noteCursor
                            .getColumnIndex("curtimemillis")), dateTimeFlags);
                    String timePosition = new StringBuilder(timeFormat).append(" ").append(dateFormat).toString();
                    dateTimeView.setText(timePosition);
                    long alarmTime = noteCursor.getLong(noteCursor.getColumnIndex("alarmtime"));
                    // An alarmtime of -1 means no alarm, so the alarm row is left as it is.
                    if (alarmTime != -1) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(alarmTime);
                        String[] alarmTimes = StaticUtils.formatDateStrings(ViewNoteForMessage.this, calendar);
                        if (alarmTime < System.currentTimeMillis()) {
                            alarmTimes[0] = getString(R.string.timeout);
                            alarmTimes[1] = getString(R.string.timeout);
                        }
                        updateAlarmViews(true, alarmTimes);
                    }
                }
            }
        }
    };

    /**
     * Cancel button: closes the viewer without setting a result.
     */
    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * Confirm button: builds plain text, at most one JPEG and a list of recording URIs from the
     * stored note, returns them through setResult and finishes.
     */
    View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            FileUtils2 stos = FileUtils2.getInstance(appContext);
            // Reads the cursor's stored content rather than the noteContent extra shown on screen;
            // "__END_OF_PART__" splits it so even indices are text and odd indices are picture
            // file names, e.g. "a__END_OF_PART__p.jpg__END_OF_PART__b" gives ["a", "p.jpg", "b"].
            String mainContent = noteCursor.getString(noteCursor.getColumnIndex("content"));
            String[] contentParts = mainContent.split("__END_OF_PART__");
            ArrayList<Uri> recordUriList = null;
            android.graphics.Bitmap cachedBitmap = null;
            String note_content = "";
            for (int i = 0; i < contentParts.length; i++) {
                // Even parts hold text
                if (i % 2 == 0) {
                    String partContent = contentParts[i];
                    // Text split by "__END_OF_CONTENT__" is rejoined one segment per line, with
                    // the record placeholder and "_TAG_OF_NORMAL_" removed and empty segments
                    // dropped, so "x__END_OF_CONTENT__y" becomes "x\ny\n"; text without that
                    // marker is kept as it is.
                    if (partContent.contains("__END_OF_CONTENT__")) {
                        partContent = partContent.replace("__RECORD__", "");
                        String[] textContent = partContent.split("__END_OF_CONTENT__");
                        partContent = "";
                        for (int j = 0; j < textContent.length; j++) {
                            if (!textContent[j].equals("")) {
                                textContent[j] = textContent[j].replace("_TAG_OF_NORMAL_", "");
                                partContent = partContent + textContent[j] + "\n";
                            }
                        }
                    }
                    // A part that is only a newline adds nothing to the text.
                    if (!"\n".equals(partContent)) {
                        note_content += partContent;
                    }
                } else {
                    // deal with the image
                    if (i < 21) {
                        String path = stos.getFolderPath(".vivoNotes") + "/" + contentParts[i];
                        cachedBitmap = StaticUtils.mergeBitmapsVertically(cachedBitmap, BitmapCache.getInstance().loadBitmap(path));
                    }
                }
            }

            String picturePath = "";

            // Share folder under the storage root; a failed mkdirs is only logged, and a failure
            // to open or write the file below is caught and logged as well.
            String åpkgName = stos.getRootPath(false) + "/share/";
            File pkgFile = new File(åpkgName);
            try {
                if (!pkgFile.exists()) { // 如果不存在， mkdirs()创建此抽象路径名指定的目录，包括创建必需但不存在的父目录
                    if (!pkgFile.mkdirs()) {
                        NoteLog.i(TAG, "<confirmBtnOnClickListener> dirPath mkdirs failed! dirPath: " + åpkgName);
                    }
                }
            } catch (Exception e) {
                NoteLog.e(TAG, "<confirmBtnOnClickListener> Exception : ", e);
            }

            // The file name comes from FileUtils2.generateFileName; when no picture was merged the
            // path handed back is reset to empty.
            picturePath = åpkgName + stos.generateFileName(getApplicationContext()) + ".jpg";
            java.io.File file = new java.io.File(picturePath);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                if (cachedBitmap != null) {
                    // JPEG at quality 100, so the shared picture is compressed as little as the
                    // format allows.
                    cachedBitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, fos);
                } else {
                    picturePath = "";
                }
                fos.flush();
            } catch (Exception e) {
                NoteLog.e(TAG, "--- Exception ---", e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Collect the record files
            final String styleSetPi = noteCursor.getString(noteCursor.getColumnIndex("font_style_position"));
            if (styleSetPi != null) {

                // Recording names come from the cursor's font_style_position column in the layout
                // applyStyleSpans parses: after the type word, groups of seven fields where field
                // j+4 is the name, e.g. "RECORDER,0,10,1,3000,r1,a,b" gives r1 at index 5. A group
                // too short to reach its name stops the scan; when the column is null the list
                // stays null.
                recordUriList = new ArrayList<Uri>();
                String[] styles = styleSetPi.split("/");
                int stylesLength = styles.length;
                for (int i = 0; i < stylesLength; i++) {

                    if (styles[i].contains("RECORDER")) {
                        String[] recorderInfo = styles[i].split(",");
                        int recorderInfoLength = recorderInfo.length;
                        for (int j = 1; j < recorderInfoLength; j += 7) {

                            if (j + 4 >= recorderInfoLength) {
                                break;
                            }

                            String recordName = recorderInfo[j + 4];
                            // Full path is the record folder, a slash, the name, then the suffix
                            // RecordUtils gives for that name.
                            String recordPath = new StringBuilder().append(stos.getRecordDirPath(false)).append("/")
                                    .append(recordName).append(RecordUtils.getRecordSuffix(recorderInfo[j + 4])).toString();
                            recordUriList.add(Uri.fromFile(new File(recordPath)));
                        }
                    }
                }
            }

            // Collapses paired newlines in one pass, so "\n\n" becomes "\n" while "\n\n\n" becomes
            // "\n\n".
            note_content = note_content.replaceAll("\n\n", "\n");
            if (!TextUtils.isEmpty(noteTitle)) {
                note_content = noteTitle + "\n" + note_content;
            }

            // Table cell, row and newline markers and two single marker characters become spaces,
            // so table text reads as plain words in the shared text.
            String textForShare = note_content.replaceAll(TableUtils.cellSeparator + "|" + TableUtils.rowSeparator + "|" + " \u2a3c".trim() + "|" + "\u2a3d ".trim() + "|" + TableUtils.newlineMarker, " ");
            // The caller reads "content", "picture" and "append_note" from these extras.
            bundle.putString("content", textForShare);
            bundle.putString("picture", picturePath);
            bundle.putBoolean("append_note", true);
            Intent intent = new Intent(ViewNoteForMessage.this, NotesForMessage.class);
            intent.putExtras(bundle);
            // EXTRA_STREAM carries the recording URIs, or null when the style column was null.
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, recordUriList);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Calls finishAffinity for any action it receives, the FINISH_SELF action included.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.android.notes.action.FINISH_SELF")) {
                finishAffinity();
            } else {
                finishAffinity();
            }
        }
    };

    /**
     * Listens for screen off and ACTION_CLOSE_SYSTEM_DIALOGS; the receiver reads the latter's
     * "reason" extra to tell home and recent-apps presses apart.
     */
    private void registerScreenOffReceiver() {
        IntentFilter it = new IntentFilter();
        it.addAction(Intent.ACTION_SCREEN_OFF);
        it.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(screenOffReceiver, it);
    }

    /**
     * The null check matters because onCreate creates the receiver only right before registering
     * it, after its early finish() returns, so a screen closed early skips unregistering.
     */
    private void unregisterScreenOffReceiver() {
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
        }
    }

    /**
     * Only arms pendingLaunchSettings; the relaunch itself waits for onWindowFocusChanged.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NoteLog.d(TAG, "---ScreenOff---");
            // Home key or recent apps key pressed
            String reason = intent.getStringExtra("reason");
            // String.valueOf turns a missing reason into "null", which sends that case to the
            // screen-off check; a present reason arms the flag only for "homekey" or "recentapps",
            // and other reasons are ignored.
            if (!String.valueOf(reason).equals("null")) {
                if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                    pendingLaunchSettings = true;
                }
            }
            else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                pendingLaunchSettings = true;
            }
        }
    }

    /**
     * Request code for the lock chooser; onActivityResult finishes the viewer for any other code.
     */
    private static final int VIEWER_GESTURE_PASSWORD = 10;

    /**
     * Opens the settings app's secret-lock chooser by explicit component, naming this package in
     * the extras; if that activity is missing the exception is logged and the viewer stays open.
     */
    private void launchSettings(int requestCode) {
        NoteLog.d(TAG, "---launchSettings---requestCode:" + requestCode);
        ComponentName chooseintent = new ComponentName("com.android.settings", "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intentPassword = new Intent();
        intentPassword.setComponent(chooseintent);
        Bundle gesturebundle = new Bundle();
        gesturebundle.putString("package_name", "com.android.notes");
        intentPassword.putExtras(gesturebundle);

        try {
            startActivityForResult(intentPassword, requestCode);
            StaticUtils.overrideTaskOpenAnim(ViewNoteForMessage.this);
        } catch (ActivityNotFoundException e) {
            NoteLog.d(TAG, "==launchSettings=ActivityNotFoundException");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) { // 设置后相应的操作
            if (requestCode == VIEWER_GESTURE_PASSWORD) {
                StaticUtils.sendBlurEncryptedMmsContent(getApplicationContext());
            } else {
                this.finish();
            }
        } else {
            this.finish();
        }
        StaticUtils.overrideTaskCloseAnim(ViewNoteForMessage.this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (pendingLaunchSettings && isEncrypted && !NotesUtils.isNotesLocked() && hasFocus) {
            NoteLog.d(TAG, "---onWindowFocusChanged launchSettings---");
            pendingLaunchSettings = false;
            StaticUtils.sendShowEncryptedMmsContent(getApplicationContext());
            launchSettings(VIEWER_GESTURE_PASSWORD);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NoteLog.d(TAG, "---onCreate---");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_view_for_message);

        // Title bar: centered caption, the left "no" button cancels, the right "ok" button
        // confirms; both get the same text color and night-mode treatment.
        NotesTitleView tmTemp = (NotesTitleView) findViewById(R.id.edit_title);
        titleView = tmTemp;
        tmTemp.setCenterText(getString(R.string.note_view));
        tmTemp.showLeftButton();
        tmTemp.showRightButton();
        tmTemp.setRightButtonText(getResources().getString(R.string.ok));
        tmTemp.setLeftButtonText(getResources().getString(R.string.no));
        rightButton = tmTemp.getRightButton();
        rightButton.setTextColor(getApplicationContext().getResources().getColor(R.color.style_seekbar_bg_color));
        leftButton = tmTemp.getLeftButton();
        leftButton.setTextColor(getApplicationContext().getResources().getColor(R.color.style_seekbar_bg_color));

        leftButton.setOnClickListener(cancelClickListener);
        rightButton.setOnClickListener(confirmClickListener);

        StaticUtils.switchViewNightMode(leftButton, 0);
        StaticUtils.switchViewNightMode(rightButton, 0);

        dateView = (TextView) findViewById(R.id.date_view);
        timeView = (TextView) findViewById(R.id.time_view);

        alarmExpiredView = (TextView) findViewById(R.id.alarm_expired);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        alarmLayout = (LinearLayout) findViewById(R.id.alarm_layout);
        alarmIcon = (ImageView) findViewById(R.id.img_alarm);

        alarmExpiredView = (TextView) findViewById(R.id.alarm_expired);
        alarmDateView = (TextView) findViewById(R.id.alarm_date_view);
        alarmTimeView = (TextView) findViewById(R.id.alarm_time_view);

        mainScrollView = (CustomScrollView) findViewById(R.id.main_area_scroll);

        wholeBackgroundLayout = (LinearLayout) findViewById(R.id.whole_background_layout);
        topBackground = (ImageView) findViewById(R.id.top_background);
        middleBackground = (ImageView) findViewById(R.id.middle_background);
        bottomBackground = (ImageView) findViewById(R.id.bottom_background);
        NoteLog.d(TAG, "mSkinWholeBgLayout = " + wholeBackgroundLayout);
        StaticUtils.switchViewNightMode(contentLayout, 0);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The extras are read without a null check, so the caller has to supply them.
        int position = extras.getInt("position");
        // "position" indexes this query, so the filter and NotesUtils.getSortOrderClause() must match
        // the list the caller used, or a different note is shown.
        noteCursor = getContentResolver().query(
                VivoNotesContract.Note.CONTENT_URI,
                new String[]{"curtimemillis", "color", "alarmtime", "alarm_old_time", "content",
                        "font_style_position", "note_title", "picture_mode"}, "dirty<2 AND has_passwd<2", null,
                NotesUtils.getSortOrderClause());
        // Finishes when the query returns null or the position is past the last row, since
        // moveToPosition then returns false.
        if (noteCursor == null || !noteCursor.moveToPosition(position)) {
            finish();
            return;
        }
        isEncrypted = extras.getBoolean("isEncrypted", false);

        Intent dragIntent = getIntent();
        // The displayed body and styles come from extras rather than from the cursor row; when the
        // restored content is null the screen finishes before anything is drawn.
        noteContent = PartMarkers.restoreContent(dragIntent.getStringExtra(Intent.EXTRA_TEXT));
        noteTitle = noteCursor.getString(noteCursor.getColumnIndex("note_title"));

        if (noteContent == null) {
            finish();
            return;
        }

        fontStylePosition = dragIntent.getStringExtra("style_position");

        // The header date goes through StaticUtils.convertBuddhistYear; the time line is the time
        // followed by a space and the abbreviated weekday.
        dateFormatFlags = DateUtils.FORMAT_SHOW_DATE;
        timeFormatFlags = DateUtils.FORMAT_SHOW_TIME;
        dateTimeFlags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY;
        String dateFormat = StaticUtils.convertBuddhistYear(this, DateUtils.formatDateTime(this, noteCursor.getLong(noteCursor
                .getColumnIndex("curtimemillis")), dateFormatFlags));
        String timeFormat = DateUtils.formatDateTime(this, noteCursor.getLong(noteCursor.getColumnIndex("curtimemillis")),
                timeFormatFlags);
        String dateTimeFormat = DateUtils.formatDateTime(this, noteCursor.getLong(noteCursor.getColumnIndex("curtimemillis")),
                dateTimeFlags);
        String timePosition = new StringBuilder(timeFormat).append(" ").append(dateTimeFormat).toString();

        dateView.setText(dateFormat);
        timeView.setText(timePosition);

        mainArea = (LinearLayout) findViewById(R.id.main_area);
        appContext = getApplicationContext();
        layoutInflater = getLayoutInflater();
        photoSpanCreator = new com.android.notes.insertbmpplus.EmptyImageSpanEssentialUtils(appContext);
        noteColor = noteCursor.getInt(noteCursor.getColumnIndex("color"));
        // setupEditor has to run before DynamicImageHelper is built, since the helper takes
        // contentEditText, which createEditorView assigns.
        pictureMode = (1 == noteCursor.getInt(noteCursor.getColumnIndex("picture_mode")));
        setupEditor();
        imageHelper = new DynamicImageHelper(mainScrollView, contentEditText, this);
        mainScrollView.setImageHelper(imageHelper);
        // Skin is applied after the editor exists so setTextColors can reach both edit texts.
        applySkin(noteColor);

        long alarmTime = noteCursor.getLong(noteCursor.getColumnIndex("alarmtime"));
        long alarmOldTime = noteCursor.getLong(noteCursor.getColumnIndex("alarm_old_time"));
        NoteLog.d(TAG, "----------mAlarmTime=" + alarmTime + " mAlarmOldTime=" + alarmOldTime);
        // do not set alarm text if alarmTime is -1
        if (alarmTime != -1) {
            String[] alarmTimes = new String[2];
            Calendar calendarTime = Calendar.getInstance();
            // The label shows alarm_old_time when it is positive and alarmtime otherwise, while
            // expiry is judged on alarmtime alone; an alarmtime before now replaces both strings
            // with the timeout text.
            long calTime = (alarmOldTime > 0) ? alarmOldTime : alarmTime;
            calendarTime.setTimeInMillis(calTime);
            alarmTimes = StaticUtils.formatDateStrings(appContext, calendarTime);
            // if alarm has expired, time shows "TimeOut"
            if (alarmTime < System.currentTimeMillis()) {
                alarmTimes[0] = appContext.getString(R.string.timeout);
                alarmTimes[1] = appContext.getString(R.string.timeout);
            }
            updateAlarmViews(true, alarmTimes);
        } else {
            updateAlarmViews(false, null);
        }

        // Registered last, so none of the early returns above leaves a receiver registered.
        screenOffReceiver = new ScreenOffReceiver();
        registerScreenOffReceiver();
    }

    /**
     * Order matters: setScrollMarginsForType sets both margins per skin, then
     * setScrollBottomMargin runs last and may overwrite the bottom margin for some skins;
     * clearBackgrounds first keeps layers from an earlier skin from showing.
     */
    private void applySkin(int skinTag) {
        clearBackgrounds();
        setScrollMarginsForType(skinTag);
        applyEmptySkin(skinTag);
        setTextColors(skinTag);
        applySkinBackground(skinTag);// 设置皮肤背景
        setScrollBottomMargin(StaticUtils.dipToPx(appContext, 70));
    }

    private void applyEmptySkin(int skinTag) {
    }

    private void setupEditor() {
        // Builds the only editor row with index 0, appends it and then fills it, so
        // contentEditText and titleEditText exist before showContent and the title code touch
        // them.
        View view = createEditorView("", lineIndex);
        lineIndex++;
        addEditorView(view, -1);

        // 设置内容
        showContent(noteContent);
        if (TextUtils.isEmpty(noteTitle)) {
            titleEditText.setVisibility(View.GONE);
        } else {
            titleEditText.setText(noteTitle);
        }

        // support font_size_adjust
        adjustFontSize();
    }

    /**
     * Inflates the editor row and a title block; both edit texts are made non-focusable so nothing
     * can be typed here. rootLayout, contentEditText, titleLayout and titleEditText are
     * overwritten on every call and the rest of the class uses them.
     */
    private View createEditorView(String item_content, int index) {
        View view = LayoutInflater.from(this).inflate(R.layout.edit_in_textactivity, null);
        rootLayout = ((RelativeLayout) view);
        contentEditText = ((LinedEditText) rootLayout.findViewById(R.id.line_edit_text));
        contentEditText.setFocusable(false);
        contentEditText.setFocusableInTouchMode(false);
        contentEditText.setIndex(index);

        titleLayout = ((RelativeLayout) LayoutInflater.from(this).inflate(R.layout.edit_note_title_info_layout, null));
        RelativeLayout titleAlarmDate = (RelativeLayout) titleLayout.findViewById(R.id.folder_alarm_date);
        titleAlarmDate.setVisibility(View.GONE);
        // The title block gets id 74271 so the content edit text can be placed below it; the id
        // and the BELOW rule have to match.
        titleLayout.setId(74271);
        this.rootLayout.addView(this.titleLayout, 0);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentEditText.getLayoutParams();
        lp.addRule(RelativeLayout.BELOW, 74271);
        contentEditText.setLayoutParams(lp);

        titleEditText = (TitleEditText) titleLayout.findViewById(R.id.title_edit_text);
        titleEditText.setFocusable(false);
        titleEditText.setFocusableInTouchMode(false);
        return view;
    }

    private void showContent(String content) {
        // Checkbox tag spans go on the builder before setText; style spans then need the editor's
        // Editable with offsets into the same text, and picture spans come last.
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        ssb = applyCheckboxSpans(ssb);
        contentEditText.setText(ssb);
        applyStyleSpans(0);
        setPhotoSpans();
    }

    private void setPhotoSpans() {
        // Pictures are numbered from 1 in match order; a span that can't be loaded is replaced by
        // a file-not-found image chosen by region, covering the same range.
        Matcher m = NoteInfo.IMAGE_PATTERN.matcher(noteContent);
        int i = 1;
        while (m.find()) {
            EmptyNotesImageSpan photoSpan = photoSpanCreator.loadSpan(m.group().replaceAll("__END_OF_PART__", ""), i++,
                    pictureMode);
            if (photoSpan != null) {
                NoteLog.d(TAG, " i = " + i + "  photoSpan = " + photoSpan.getFileName() + " [start:"
                        + m.start() + "]" + " [end:" + m.end() + "]");
                contentEditText.getEditableText().setSpan(photoSpan, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                if (LanguageUtils.isChineseRegion()) {
                    contentEditText.getEditableText().setSpan(
                            new com.android.notes.span.NotesImageSpan(appContext, BitmapFactory.decodeResource(
                                    appContext.getResources(), R.drawable.file_not_exist_chinese)), m.start(), m.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    contentEditText.getEditableText().setSpan(
                            new com.android.notes.span.NotesImageSpan(appContext, BitmapFactory.decodeResource(
                                    appContext.getResources(), R.drawable.file_not_exist_eng)), m.start(), m.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }
    }

    private SpannableStringBuilder applyCheckboxSpans(SpannableStringBuilder ssb) {
        // For every checked or unchecked tag: an image span over the tag itself, a check leading
        // span from the tag to the next newline or to the end of text, and for checked items a
        // strike span over that range. E.g. a tag at 5 with a newline at 12 gives 5..12; with no
        // later newline in a 20-character text, 5..20.
        Pattern pattern = Pattern.compile(NoteInfo.CHECKED_TAG + "|" + NoteInfo.UNCHECKED_TAG);
        String text = ssb.toString();
        Matcher matcher = pattern.matcher(ssb);

        // Both bitmaps are scaled alike, so the checked width sets the leading indent.
        Bitmap bCheck = getCheckBitmap(true);
        Bitmap bUnCheck = getCheckBitmap(false);
        int width = bCheck.getWidth();

        while (matcher.find()) {
            int start = matcher.start();
            // indexOf gives -1 when no newline follows, which fails lineEnd > start and picks the
            // end-of-text branch.
            int lineEnd = text.indexOf("\n", start);
            if (NoteInfo.CHECKED_TAG.equals(matcher.group())) {
                ssb.setSpan(new com.android.notes.span.NotesImageSpan(appContext, bCheck, 1), start, matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (lineEnd > start) {
                    ssb.setSpan(new NotesCheckLeadingSpan(0, width), start,
                            text.indexOf("\n", start),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    //strike span need expand.
                    ssb.setSpan(new com.android.notes.span.checklist.CheckedStrikeSpan(), start,
                            lineEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    ssb.setSpan(new NotesCheckLeadingSpan(0, width), start,
                            text.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    ssb.setSpan(new com.android.notes.span.checklist.CheckedStrikeSpan(), start,
                            text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }

            } else {
                ssb.setSpan(new com.android.notes.span.NotesImageSpan(appContext, bUnCheck, 1), start, matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (lineEnd > start) {
                    ssb.setSpan(new NotesCheckLeadingSpan(0, width), start,
                            text.indexOf("\n", start),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                } else {
                    ssb.setSpan(new NotesCheckLeadingSpan(0, width), start,
                            text.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
        return ssb;
    }

    /**
     * Size defaults to the selected-box drawable's intrinsic size; when fontScaleBig is above 1
     * the height becomes 1.1 editor line heights and the width keeps the bitmap's ratio to that
     * drawable's intrinsic height. E.g. line height 60 gives height 66; bitmap width 48 with
     * intrinsic height 48 gives width 66. Any exception there keeps the default size.
     */
    private Bitmap getCheckBitmap(boolean checked) {
        android.graphics.drawable.Drawable d = appContext.getResources().getDrawable(R.drawable.vd_check_box_select, null);
        int height = d.getIntrinsicHeight();
        int width = d.getIntrinsicWidth();
        Bitmap check = null;
        if (checked) {
            check = StaticUtils.getBitmapFromSvg(appContext, R.drawable.vd_check_box_select);
        } else {
            check = StaticUtils.getBitmapFromSvg(appContext, R.drawable.vd_check_box_unselect);
        }
        try {
            if (StaticUtils.fontScaleBig > 1.0f) {
                height = (int) (contentEditText.getLineHeight() * 1.1);
                width = check.getWidth() * height
                        / appContext.getResources().getDrawable(R.drawable.vd_check_box_select, null).getIntrinsicHeight();
            }
        } catch (Exception e) {
        }
        return Bitmap.createScaledBitmap(check, width, height, true);
    }

    @SuppressWarnings("unchecked")
    private void applyStyleSpans(int pos) {

        if (fontStylePosition != null) {
            String[] styles = fontStylePosition.split("/");
            Editable editor = contentEditText.getEditableText();

            int stylesLength = styles.length;
            for (int i = 0; i < stylesLength; i++) {

                if (styles[i].contains("BOLD")) {
                    String[] boldSpan = styles[i].split(",");
                    for (int j = 1; j < boldSpan.length; j += 4) {
                        if (isRangeValid(boldSpan, j, pos)) {
                            editor.setSpan(createStyleSpan(1, -1), Integer.parseInt(boldSpan[j]) + pos,
                                    Integer.parseInt(boldSpan[j + 1]) + pos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                } else if (styles[i].contains("ITALIC")) {
                    String[] italicSpan = styles[i].split(",");
                    for (int j = 1; j < italicSpan.length; j += 4) {

                        if (isRangeValid(italicSpan, j, pos)) {
                            editor.setSpan(createStyleSpan(2, -1), Integer.parseInt(italicSpan[j]) + pos,
                                    Integer.parseInt(italicSpan[j + 1]) + pos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                } else if (styles[i].contains("UNDERLINE")) {
                    String[] underlineSpan = styles[i].split(",");
                    for (int j = 1; j < underlineSpan.length; j += 4) {
                        if (isRangeValid(underlineSpan, j, pos)) {
                            editor.setSpan(createStyleSpan(3, -1), Integer.parseInt(underlineSpan[j]) + pos,
                                    Integer.parseInt(underlineSpan[j + 1]) + pos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                } else if (styles[i].contains("STRIKETHROUGH")) {
                    String[] strikeThroughSpan = styles[i].split(",");
                    for (int j = 1; j < strikeThroughSpan.length; j += 4) {
                        if (isRangeValid(strikeThroughSpan, j, pos)) {
                            editor.setSpan(createStyleSpan(4, -1), Integer.parseInt(strikeThroughSpan[j]) + pos,
                                    Integer.parseInt(strikeThroughSpan[j + 1]) + pos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                } else if (styles[i].contains("HIGHLIGHT")) {
                    String[] highlightSpan = styles[i].split(",");
                    for (int j = 1; j < highlightSpan.length; j += 4) {
                        if (isRangeValid(highlightSpan, j, pos)) {
                            editor.setSpan(createStyleSpan(5, -1), Integer.parseInt(highlightSpan[j]) + pos,
                                    Integer.parseInt(highlightSpan[j + 1]) + pos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                } else if (styles[i].contains("FONTSIZE")) {
                    String[] fontSizeSpan = styles[i].split(",");

                    for (int j = 1; j < fontSizeSpan.length; j += 4) {

                        // FONTSIZE entries skip isRangeValid; field j+2 is the size tag, and a
                        // range that already overlaps a font size span is left unchanged.
                        int tag = Integer.parseInt(fontSizeSpan[j + 2]);
                        int s = 0;
                        int e = 0;

                        s = Integer.parseInt(fontSizeSpan[j]) + pos;
                        e = Integer.parseInt(fontSizeSpan[j + 1]) + pos;

                        NotesFontSizeSpan[] spans = editor.getSpans(s, e, NotesFontSizeSpan.class);

                        if (spans != null && spans.length <= 0) {
                            editor.setSpan(createStyleSpan(6, tag), s, e, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        } else {
                            NoteLog.d(TAG, "---already have NotesFontSizeSpan, do not set again---");
                        }

                    }
                } else if (styles[i].contains("BULLET")) {
                    String[] bulletItemSpan = styles[i].split(",");
                    for (int j = 1; j < bulletItemSpan.length; j += 4) {
                        if (isRangeValid(bulletItemSpan, j, pos)) {
                            editor.setSpan(createStyleSpan(7, -1), Integer.parseInt(bulletItemSpan[j]) + pos,
                                    Integer.parseInt(bulletItemSpan[j + 1]) + pos, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                } else if (styles[i].contains("NUMBER")) {
                    String[] numberItemSpan = styles[i].split(",");
                    for (int j = 1; j < numberItemSpan.length; j += 4) {
                        if (isRangeValid(numberItemSpan, j, pos)) {
                            editor.setSpan(createStyleSpan(8, -1), Integer.parseInt(numberItemSpan[j]) + pos,
                                    Integer.parseInt(numberItemSpan[j + 1]) + pos, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                } else if (styles[i].contains("CHECK")) {
                    String[] checkItemSpan = styles[i].split(",");
                    for (int j = 1; j < checkItemSpan.length; j += 4) {

                        // Skipped where applyCheckboxSpans already placed a check leading span, so
                        // a line doesn't get a second one.
                        if (editor.getSpans(Integer.parseInt(checkItemSpan[j]) + pos,
                                Integer.parseInt(checkItemSpan[j + 1]) + pos, NotesCheckLeadingSpan.class).length == 0) {
                            if (isRangeValid(checkItemSpan, j, pos)) {
                                editor.setSpan(createStyleSpan(9, -1), Integer.parseInt(checkItemSpan[j]) + pos,
                                        Integer.parseInt(checkItemSpan[j + 1]) + pos, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                        } else {
                            NoteLog.d(TAG, "---already exists same paregraph span---");
                        }

                    }
                    // After the entries, the tags are scanned again on the editor and checkbox
                    // image spans, plus strike spans for checked items, are added over them.
                    Pattern pattern = Pattern.compile(NoteInfo.CHECKED_TAG + "|" + NoteInfo.UNCHECKED_TAG);
                    String text = editor.toString();
                    Matcher matcher = pattern.matcher(editor);

                    Bitmap bCheck = getCheckBitmap(true);
                    Bitmap bUnCheck = getCheckBitmap(false);
                    int width = bCheck.getWidth();

                    while (matcher.find()) {
                        int start = matcher.start();
                        int lineEnd = text.indexOf("\n", start);
                        if (NoteInfo.CHECKED_TAG.equals(matcher.group())) {
                            editor.setSpan(new com.android.notes.span.NotesImageSpan(appContext, bCheck, 1), start, matcher.end(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (lineEnd > start) {
                                //strike span need expand.
                                editor.setSpan(new com.android.notes.span.checklist.CheckedStrikeSpan(), start, lineEnd,
                                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            } else {
                                editor.setSpan(new com.android.notes.span.checklist.CheckedStrikeSpan(), start,
                                        text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        } else {
                            editor.setSpan(new com.android.notes.span.NotesImageSpan(appContext, bUnCheck, 1), start, matcher.end(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        }
                    }
                } else if (styles[i].contains("RECORDER")) {
                    String[] recorderSpan = styles[i].split(",");
                    // Entries are keyed by their index string and applied in string-sorted order,
                    // so "10" comes before "2"; a later entry with the same index replaces the
                    // earlier one in the map.
                    List<String> recordKeyList = new ArrayList<>();
                    HashMap<String, RecordInfo> recordMap = new HashMap<>();
                    for (int j = 1; j < recorderSpan.length; j += 7) {

                        if (j + 4 >= recorderSpan.length) {
                            break;
                        }

                        RecordInfo recordSpanInfo = new RecordInfo();
                        recordSpanInfo.startPos = Integer.parseInt(recorderSpan[j]);
                        recordSpanInfo.endPos = Integer.parseInt(recorderSpan[j + 1]);
                        recordSpanInfo.index = recorderSpan[j + 2];
                        recordSpanInfo.duration = Integer.parseInt(recorderSpan[j + 3]);
                        recordSpanInfo.recordName = recorderSpan[j + 4];
                        recordKeyList.add(recordSpanInfo.index);
                        recordMap.put(recordSpanInfo.index, recordSpanInfo);
                    }
                    Collections.sort(recordKeyList);
                    for (int index = 0; index < recordKeyList.size(); index++) {
                        RecordInfo recordInfo = recordMap.get(recordKeyList.get(index));
                        if (null != recordInfo) {
                            NoteLog.d("NotesRecordSpan", "setAllStyleSpan,startPos:" + recordInfo.startPos + ",endPos:" + recordInfo.endPos + ",index:" + recordInfo.index + ",duration:" + recordInfo.duration);

                            // A negative start, or an empty or inverted range, is skipped.
                            if (recordInfo.startPos < 0 || recordInfo.startPos >= recordInfo.endPos) {
                                continue;
                            }

                            RecordSpan recordSpan = createRecordSpan(10, recordInfo.startPos + pos,
                                    recordInfo.endPos + pos, recordInfo.index, recordInfo.duration, recordInfo.recordName);

                            // When the record file exists the span covers its range; when it is
                            // missing insertRecordSpan draws a not-found image instead, using the
                            // span's record, whose offsets already include pos.
                            if (RecordUtils.recordExists(recordInfo.recordName)) {
                                if (null != recordSpan) {
                                    editor.setSpan(recordSpan, recordInfo.startPos + pos, recordInfo.endPos
                                            + pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    editor.replace(recordInfo.startPos + pos, recordInfo.endPos + pos, "");
                                }
                            } else if (null != recordSpan) {
                                insertRecordSpan(recordSpan.getRecord());
                            }
                        }
                    }

                } else if (styles[i].contains("LOCATION")) {
                    // Parse errors are caught and logged with the text, which ends only this
                    // LOCATION segment; later segments are still applied.
                    try {
                        String[] locationItemSpan = styles[i].split(",");

                        for (int j = 1; j < locationItemSpan.length; j += 4) {

                            NotesLocationSpan[] spans = editor.getSpans(Integer.parseInt(locationItemSpan[j]) + pos,
                                    Integer.parseInt(locationItemSpan[j + 1]) + pos, NotesLocationSpan.class);

                            if (spans.length == 0) {
                                // A location span is set only inside the text bounds; field j+2 is
                                // passed to the span as its tag.
                                if (Integer.parseInt(locationItemSpan[j]) + pos >= 0
                                        && Integer.parseInt(locationItemSpan[j + 1]) + pos <= editor.length()) {
                                    editor.setSpan(createStyleSpan(11, Integer.parseInt(locationItemSpan[j + 2])),
                                            Integer.parseInt(locationItemSpan[j]) + pos,
                                            Integer.parseInt(locationItemSpan[j + 1]) + pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }

                            } else {
                                NoteLog.d(TAG, "---already exists LOCATION span---");
                            }
                        }
                    } catch (Exception e) {
                        NoteLog.d(TAG, "---setAllStyleSpan FAILED to set location---" + e + "\n content:" + editor.toString());
                    }
                } else if (styles[i].contains("TABLE")) {
                    // Table segments are applied by TableComponentManager and then colored for
                    // noteColor; segments matching no branch go to the default component manager
                    // with the same arguments.
                    TableComponentManager.create(1, null)
                            .applySpans(pos, styles[i], contentEditText.getText(), 3);
                    TableUtils.setTableSkin(editor, noteColor);
                } else {
                    // restore ordinary component span
                    ComponentManager.DefaultComponentManager.create(0, null)
                            .applySpans(pos, styles[i], contentEditText.getText(), 3);
                }
            }
        }
    }

    /**
     * True when start+pos is at least 0, end+pos is at most the text length and start is not after
     * end; with length 20, "5","25" is false and "5","5" is true. A non-numeric field throws
     * NumberFormatException and a missing end field throws ArrayIndexOutOfBoundsException, both to
     * the caller.
     */
    private boolean isRangeValid(String[] stringArray, int position, int pos) {

        int textLength = contentEditText.getText().length();
        int startIndex = Integer.parseInt(stringArray[position]) + pos;
        int endIndex = Integer.parseInt(stringArray[position + 1]) + pos;

        if (startIndex >= 0) {
            if (endIndex <= textLength) {
                if (startIndex <= endIndex) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns null for code 10 and for unknown codes, since recordings are built by
     * createRecordSpan. Bullet, numbered and check indents use the checked-box bitmap width so
     * they line up with checklist items.
     */
    private com.android.notes.span.SpanCountProvider createStyleSpan(int type, int tag) {

        com.android.notes.span.SpanCountProvider span = null;
        switch (type) {
            case 1: // bold
                span = new NotesBoldSpan();
                break;
            case 2: // italic
                span = new NotesItalicSpan();
                break;
            case 3: // underline
                span = new NotesUnderlineSpan();
                break;
            case 4: // strikethrough
                span = new NotesStrikethroughSpan();
                break;
            case 5: // highlight
                int color = appContext.getResources().getColor(R.color.style_highlight);
                span = new NotesHighlightSpan(color);
                break;
            case 6: // fontsize
                // Tags other than 0, 2 and 3, such as 1, keep the 1.0 multiplier.
                float multiple = 1.0f;
                if (tag == 0) { // small
                    multiple = 0.8f;
                } else if (2 == tag) { // large
                    multiple = 1.15f;
                } else if (3 == tag) { // super large
                    multiple = 1.54f;
                }
                span = new NotesFontSizeSpan(multiple, tag);
                break;
            case 7: // bullet
                Bitmap bitmap = getCheckBitmap(true);
                span = new com.android.notes.span.NotesBulletSpan(appContext, bitmap.getWidth());
                break;
            case 8: // numbered
                Bitmap numberBitmap = getCheckBitmap(true);
                span = new NotesNumberedLeadingSpan(appContext, numberBitmap.getWidth());
                break;
            case 9: // check
                Bitmap mCheck = getCheckBitmap(true);
                span = new NotesCheckLeadingSpan(0, mCheck.getWidth());
                break;
            case 11: // location
                span = new NotesLocationSpan(tag, (int) appContext.getResources().getDimension(
                        R.dimen.lined_edit_text_start_padding), noteColor);
                break;
            default:
                break;
        }
        return span;
    }

    /**
     * Only type 10 builds a span: a fresh RecordInfo at rest (state 0, progress 0, not playing)
     * holding the given offsets, name and the note's skin. Its drawable is as wide as RecordUtils
     * gives for that skin and 53dp tall, and share mode is switched on. Any other type returns
     * null.
     */
    private RecordSpan createRecordSpan(int type, int start, int end, String recordIndex, int duration, String recordName) {
        if (type == 10) {

            RecordInfo tempRecord = new RecordInfo();
            tempRecord.index = recordIndex;
            tempRecord.state = 0;
            tempRecord.duration = duration;
            tempRecord.progress = 0;
            tempRecord.startPos = start;
            tempRecord.endPos = end;
            tempRecord.playing = false;
            tempRecord.recordName = recordName;
            tempRecord.skin = noteColor;

            Drawable drawable = getResources().getDrawable(R.drawable.vd_add_recorder_icon);
            drawable.setBounds(0, 0, RecordUtils.getEditTextWidthFor(appContext, noteColor), StaticUtils.dipToPx(appContext, 53));
            int startPadding = (int) NotesApplication.getInstance().getResources().getDimension(
                    R.dimen.lined_edit_text_start_padding);
            RecordSpan recordSpan = new RecordSpan(appContext, drawable, DynamicDrawableSpan.ALIGN_BASELINE, tempRecord, startPadding);
            NoteLog.d("NotesRecordSpan", "spanCreator,New,recordIndex:" + tempRecord.index + ",recordName:" + tempRecord.recordName + ",recordSpan:" + recordSpan);
            recordSpan.updateRecord(tempRecord);
            recordSpan.setShareMode(true);
            return recordSpan;
        }

        return null;
    }

    /**
     * Fallback for recordings whose file is missing: a region-chosen image in a RecordSpan drawn
     * as an image, covering from startPos for the length of the record placeholder (10 characters)
     * rather than up to the stored end.
     */
    private void insertRecordSpan(RecordInfo recordInfo) {
        if (null == contentEditText || null == recordInfo) {
            return;
        }

        Bitmap bitmap = null;
        if (LanguageUtils.isChineseRegion()) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_not_exist_chinese);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.file_not_exist_eng);
        }

        int startPadding = (int) NotesApplication.getInstance().getResources().getDimension(
                R.dimen.lined_edit_text_start_padding);
        RecordSpan recordSpan = new RecordSpan(appContext, bitmap, startPadding);
        recordSpan.updateRecord(recordInfo);
        recordSpan.setDrawAsImage(true);
        contentEditText.getEditableText().setSpan(recordSpan, recordInfo.startPos,
                recordInfo.startPos + getRecordPlaceholder().length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * The same placeholder that the confirm listener strips from the shared text.
     */
    private String getRecordPlaceholder() {
        return "__RECORD__";
    }

    public boolean useVivoCommonTitle() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the minimize_window broadcast on every resume.
        Intent intent = new Intent();
        intent.setAction("com.android.notes.action.minimize_window");
        sendBroadcast(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NoteLog.d(TAG, "-----onRestart-----");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate may have created; the null checks cover a screen that finished
        // early in onCreate.
        if (noteCursor != null) {
            noteCursor.close();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        unregisterScreenOffReceiver();
        // null when the screen closed before showing the note
        if (imageHelper != null) {
            imageHelper.release();
        }
        super.onDestroy();
    }

    /**
     * Only a negative index appends the view at the end; any other index adds nothing.
     */
    private void addEditorView(View view, int index) {
        ViewGroup.LayoutParams lp;
        lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (index < 0) {
            mainArea.addView(view, lp);
        }
    }

    private void updateAlarmViews(boolean isAlarmSet, String[] alarmTimes) {
        // Two equal strings are read as expired: the date and time are derived again from
        // alarm_old_time when positive, else alarmtime, and shown with the expired label.
        // Otherwise a date equal to today's string hides the date row and shows only the time, and
        // other days show the date after Buddhist-year conversion. E.g. the timeout pair from
        // onCreate takes the expired path.
        String currentTime = DateUtils.formatDateTime(appContext, System.currentTimeMillis(), dateFormatFlags);
        if (isAlarmSet) {
            if (alarmTimes[0].equals(alarmTimes[1])) {
                // if alarm days are equal, alarm already expired.
                Calendar calendar = Calendar.getInstance();
                if (noteCursor.getLong(noteCursor.getColumnIndex("alarm_old_time")) > 0) {
                    calendar.setTimeInMillis(noteCursor.getLong(noteCursor.getColumnIndex("alarm_old_time")));
                } else {
                    calendar.setTimeInMillis(noteCursor.getLong(noteCursor.getColumnIndex("alarmtime")));
                }
                alarmTimes = StaticUtils.formatDateStrings(appContext, calendar);
                alarmExpiredView.setVisibility(View.VISIBLE);
                alarmDateView.setVisibility(View.VISIBLE);
                alarmDateView.setText(alarmTimes[0]);
                alarmTimeView.setText(alarmTimes[1]);
            } else {
                if (alarmTimes[0].equals(currentTime)) {
                    // if alarm day is today, time shows "X:XX (AM/PM)"
                    alarmExpiredView.setVisibility(View.GONE);
                    alarmDateView.setVisibility(View.GONE);
                    alarmTimeView.setText(alarmTimes[1]);
                } else {
                    alarmExpiredView.setVisibility(View.GONE);
                    alarmDateView.setVisibility(View.VISIBLE);
                    alarmDateView.setText(StaticUtils.convertBuddhistYear(appContext, alarmTimes[0]));
                    alarmTimeView.setText(alarmTimes[1]);
                }
            }
            // For new-style skins the scroll view no longer sits below the alarm row; for the
            // others it is placed under it.
            alarmLayout.setVisibility(View.VISIBLE);
            // adjust layout when alarm_layout is shown
            if (SkinUtils.isNewSkin(noteColor)) {
                RelativeLayout.LayoutParams scrollParams = ((RelativeLayout.LayoutParams) mainScrollView.getLayoutParams());
                scrollParams.removeRule(RelativeLayout.BELOW);
                mainScrollView.setLayoutParams(scrollParams);
            } else {
                RelativeLayout.LayoutParams scrollParams = ((RelativeLayout.LayoutParams) mainScrollView.getLayoutParams());
                scrollParams.addRule(RelativeLayout.BELOW, R.id.alarm_layout);
                mainScrollView.setLayoutParams(scrollParams);
            }
        } else {
            alarmLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requests focus, then scrolls to the origin and redraws; uiHandler calls it for
     * MSG_WHAT_ONCREATE.
     */
    private void scrollToTop() {
        if (mainScrollView != null) {
            mainScrollView.requestFocus();
            mainScrollView.scrollTo(0, 0);
            mainScrollView.postInvalidate();
        }
    }

    /**
     * Resource 0 removes the backgrounds of the whole layout and the three layers; contentLayout
     * is not touched here.
     */
    private void clearBackgrounds() {
        wholeBackgroundLayout.setBackgroundResource(0);
        topBackground.setBackgroundResource(0);
        middleBackground.setBackgroundResource(0);
        bottomBackground.setBackgroundResource(0);
    }

    /**
     * Top and bottom scroll margins per skin tag, in dp: 16 gives 0/145, 6 and 9 give 42/162, 7
     * gives 80/70, 8 gives 62/124, all others 0/70.
     */
    private void setScrollMarginsForType(int skinTag) {
        switch (skinTag) {
            case 16:
                setScrollMargins(0, StaticUtils.dipToPx(appContext, 145));
                break;
            case 6:
                setScrollMargins(StaticUtils.dipToPx(appContext, 42), StaticUtils.dipToPx(appContext, 162));
                break;
            case 7:
                setScrollMargins(StaticUtils.dipToPx(appContext, 80), StaticUtils.dipToPx(appContext, 70));
                break;
            case 8:
                setScrollMargins(StaticUtils.dipToPx(appContext, 62), StaticUtils.dipToPx(appContext, 124));
                break;
            case 9:
                setScrollMargins(StaticUtils.dipToPx(appContext, 42), StaticUtils.dipToPx(appContext, 162));
                break;
            default:
                setScrollMargins(0, StaticUtils.dipToPx(appContext, 70));
                break;
        }
    }

    /**
     * A negative value leaves that margin as it is.
     */
    private void setScrollMargins(int topMargin, int bottomMargin) {
        RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) mainScrollView.getLayoutParams();
        if (topMargin >= 0) {
            scrollParams.topMargin = topMargin;
        }
        if (bottomMargin >= 0) {
            scrollParams.bottomMargin = bottomMargin;
        }
        mainScrollView.setLayoutParams(scrollParams);
    }

    /**
     * Applies only when noteColor is below 6 or equals 7, e.g. tag 3 gets 70dp while tag 8 keeps
     * its 124dp; it reads the noteColor field, not the tag passed to applySkin.
     */
    private void setScrollBottomMargin(int bottomMargin) {
        if (noteColor < 6 || noteColor == 7) {
            RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) mainScrollView.getLayoutParams();
            scrollParams.bottomMargin = bottomMargin;
            mainScrollView.setLayoutParams(scrollParams);
        }
    }

    /**
     * Content and title always get the same color: tag 6 flower, 9 and 17 boat, 10 soda, others
     * the default; in night mode, tag 10 and the default case switch to the night default color.
     */
    private void setTextColors(int skinTag) {
        switch (skinTag) {
            case 6:
                contentEditText.setTextColor(appContext.getResources()
                        .getColor(R.color.skin_new_flower_text, null));
                titleEditText.setTextColor(appContext.getResources()
                        .getColor(R.color.skin_new_flower_text, null));
                break;
            case 9:
            case 17:
                contentEditText.setTextColor(appContext.getResources()
                        .getColor(R.color.skin_new_boat_text, null));
                titleEditText.setTextColor(appContext.getResources()
                        .getColor(R.color.skin_new_boat_text, null));
                break;
            case 10:
                if (StaticUtils.isNightMode) {
                    contentEditText.setTextColor(appContext.getResources()
                            .getColor(R.color.nightmode_skin_default_text, null));
                    titleEditText.setTextColor(appContext.getResources()
                            .getColor(R.color.nightmode_skin_default_text, null));
                } else {
                    contentEditText.setTextColor(appContext.getResources()
                            .getColor(R.color.skin_new_soda_text, null));
                    titleEditText.setTextColor(appContext.getResources()
                            .getColor(R.color.skin_new_soda_text, null));
                }
                break;
            default:
                if (StaticUtils.isNightMode) {
                    contentEditText.setTextColor(appContext.getResources()
                            .getColor(R.color.nightmode_skin_default_text, null));
                    titleEditText.setTextColor(appContext.getResources()
                            .getColor(R.color.nightmode_skin_default_text, null));
                } else {
                    contentEditText.setTextColor(appContext.getResources()
                            .getColor(R.color.skin_default_text, null));
                    titleEditText.setTextColor(appContext.getResources()
                            .getColor(R.color.skin_default_text, null));
                }
                break;
        }
    }

    /**
     * Clears the layers again, then sets backgrounds per tag: 1, 3, 4 and the default (0 and 2
     * included) on contentLayout, others on the whole layout; 7, 8 and 9 also use the top, middle
     * or bottom layers, and 16 and 17 leave everything cleared.
     */
    private void applySkinBackground(int typeFlag) {
        clearBackgrounds();
        switch (typeFlag) {
            case 1:
                contentLayout
                        .setBackgroundResource(R.drawable.skin_background_letter);
                break;
            case 3:
                contentLayout.setBackgroundResource(R.drawable.skin_background_leaf);
                break;
            case 4:
                contentLayout
                        .setBackgroundResource(R.drawable.edit_view_content_bg_green);
                break;
            case 5:
                wholeBackgroundLayout.setBackgroundResource(R.drawable.skin_background_white);
                break;
            case 6:
                wholeBackgroundLayout.setBackgroundResource(R.drawable.skin_new_flower);
                break;
            case 7:
                wholeBackgroundLayout.setBackgroundResource(R.color.white);
                topBackground.setBackgroundResource(R.drawable.skin_new_leaf_top);
                break;
            case 8:
                wholeBackgroundLayout.setBackgroundResource(R.drawable.skin_background_letter);
                topBackground.setBackgroundResource(R.drawable.skin_new_letter_top);
                middleBackground.setBackgroundResource(R.drawable.skin_new_letter_middle_new);
                bottomBackground.setBackgroundResource(R.drawable.skin_new_letter_bottom);
                break;
            case 9:
                middleBackground.setBackgroundResource(R.drawable.skin_new_boat_top);
                bottomBackground.setBackgroundResource(R.drawable.skin_new_boat_bottom);
                break;
            case 10:
                wholeBackgroundLayout.setBackgroundResource(R.drawable.skin_new_soda);
                break;
            case 12:
                wholeBackgroundLayout.setBackgroundResource(R.drawable.skin_background_grad_purple);
                break;
            case 13:
                wholeBackgroundLayout.setBackgroundResource(R.drawable.skin_background_grad_green);
                break;
            case 14:
                wholeBackgroundLayout.setBackgroundResource(R.drawable.skin_background_grad_red);
                break;
            case 15:
                wholeBackgroundLayout.setBackgroundResource(R.drawable.skin_background_grad_blue);
                break;
            case 16:
            case 17:
                break;
            case 0:
            case 2:
            default:
                contentLayout.setBackgroundResource(R.drawable.skin_background_white);
                break;
        }
    }

    /**
     * Message code that makes uiHandler scroll to the top.
     */
    private static final int MSG_WHAT_ONCREATE = 1;
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_ONCREATE:
                    scrollToTop();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Text sizes are dimension pixels times fontScaleBig divided by scaledDensity, passed to
     * setTextSize in sp; e.g. 48px at scale 1.2 with density 3 gives 19.2sp. A visible checkbox
     * found inside the editor gets a top margin of 0.45 line heights when the scale is above 1.3,
     * else 0.35. Any exception stops the remaining steps and is logged.
     */
    private void adjustFontSize() {
        try {
            CheckBox checkBox = (CheckBox) contentEditText.findViewById(R.id.checkbox);
            float zoomRatio = StaticUtils.fontScaleBig;
            float defaultFontSize = appContext.getResources().getDimension(R.dimen.content_text_size);
            float titleDefaultFontSize = appContext.getResources().getDimension(R.dimen.edit_title_text_size);
            float scaledDensity = appContext.getResources().getDisplayMetrics().scaledDensity;
            contentEditText.setTextSize(defaultFontSize * zoomRatio / scaledDensity);
            titleEditText.setTextSize(titleDefaultFontSize * zoomRatio / scaledDensity);
            if (checkBox != null && (checkBox.getVisibility() == View.VISIBLE)) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) checkBox.getLayoutParams();
                if (zoomRatio > 1.3) {
                    layoutParams.topMargin = (int) (contentEditText.getLineHeight() * 0.45);
                } else {
                    layoutParams.topMargin = (int) (contentEditText.getLineHeight() * 0.35);
                }
            }
        } catch (Exception e) {
            NoteLog.i(TAG, "--------adjustFontSize FAIL---------");
        }
    }
}
