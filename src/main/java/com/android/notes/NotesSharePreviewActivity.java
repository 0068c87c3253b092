/*
 * Shows a read-only preview of a note as a picture, Word or PDF export, and then shares or exports
 * it. onCreate reads a NoteInfo and the intent extras, then fills two text views. It adds
 * checkbox, style, image, record, location and table spans to the note text, applies the skin, and
 * widens the content for wide tables. The share button either hands the note id to
 * NoteShareManager or ExportManager, or captures the preview layout into a bitmap, writes it as a
 * PNG and sends it with a SEND intent. When a voice share target arrives in the intent, sharing
 * starts without a tap. In that case the activity waits on a latch, for at most two seconds, until
 * the images have loaded.
 */
package com.android.notes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemProperties;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.notes.common.NoteAttribute;
import com.android.notes.export.ExportManager;
import com.android.notes.insertbmpplus.EmptyImageSpanEssentialUtils;
import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.multiscreen.MultiScreenInteractionHelper;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.recorder.RecordInfo;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.recorder.RecordUtils;
import com.android.notes.share.FileType;
import com.android.notes.share.NoteShareManager;
import com.android.notes.span.NotesBoldSpan;
import com.android.notes.span.NotesBulletSpan;
import com.android.notes.span.NotesCheckLeadingSpan;
import com.android.notes.span.NotesFontSizeSpan;
import com.android.notes.span.NotesHighlightSpan;
import com.android.notes.span.NotesImageSpan;
import com.android.notes.span.NotesItalicSpan;
import com.android.notes.span.NotesLocationSpan;
import com.android.notes.span.NotesNumberedLeadingSpan;
import com.android.notes.span.NotesStrikethroughSpan;
import com.android.notes.span.NotesUnderlineSpan;
import com.android.notes.span.SegmentedImageSpan;
import com.android.notes.span.SpanCountProvider;
import com.android.notes.span.checklist.CheckedStrikeSpan;
import com.android.notes.table.TableUtils;
import com.android.notes.table.component.TableComponentManager;
import com.android.notes.table.component.TableSpan;
import com.android.notes.utils.BitmapCache;
import com.android.notes.utils.DisplayHelper;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.LanguageUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.SkinUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.utils.VoiceUtils;
import com.android.notes.vcd.DataReporter;
import com.android.notes.widget.CustomScrollView;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.NotesTitleView;
import com.android.notes.widget.TitleEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements OnScrollChangeListener only so the title divider can follow the scroll position.
 * onCreate registers the activity on the scroll view.
 */
public class NotesSharePreviewActivity extends Activity implements View.OnScrollChangeListener {
    private static final String TAG = "NotesSharePreviewActivity";
    /**
     * Chooses between the share path and the export path in onShareButtonClick, and sets the share
     * button's label and icon in onCreate. It stays false when the intent has no "isForShare"
     * extra.
     */
    private boolean isForShare = false;
    private Button mBackButton;
    private LinearLayout mBackgroundLayout;
    /**
     * Process-wide cache singleton. onCreate sets its small-picture flag from the note type, and
     * onDestroy resets the flag to false so other screens are not left in small mode.
     */
    BitmapCache mBitmapCache = BitmapCache.getInstance();
    private ImageView mBottomBackground;
    private Context mContext;
    /**
     * Raw note text. Each image is stored as its file name wrapped in "__END_OF_PART__" markers.
     * loadImageSpans, addPictureImageSpan and VoiceLoadTask depend on this layout.
     */
    private String mContent;
    private LinedEditText mContentEditText;
    private int mCurrentSkin;
    private RelativeLayout editContainer;
    private MultiScreenInteractionHelper exportHelper = null;
    /**
     * Export format shown in the title and used to dispatch the share button. It falls back to PIC
     * when the extra is missing or is not a FileType.
     */
    private FileType mExportType;
    /**
     * Path of the file built by exportWordToComputer. The export callback reads it to delete that
     * file once the export succeeds.
     */
    private String mExportedFilePath;
    private EmptyImageSpanEssentialUtils mHelper;
    /**
     * Refreshed on every touch-down of the share button, and read in the click that follows to
     * pick the export route for WORD and PDF.
     */
    private boolean mIsFromPc = false;
    /**
     * True when the note type is 1. It switches image sizing in loadImageSpans between
     * fixed-height thumbnails and full-width pictures, and every SegmentedImageSpan receives it.
     */
    private boolean mIsSmallImage = true;
    /**
     * Counts images still loading. loadImageSpans creates it and counts it down, and
     * startVoiceShare waits on it before capturing the share bitmap.
     */
    private CountDownLatch mLatch;
    private LayoutInflater mLayoutInflater;
    private ImageView mMiddleBackground;
    private long mNoteId;
    private ProgressDialog mProgressDialog;
    private CustomScrollView mScrollView;
    private RelativeLayout mSharedBitmapLayout;
    private ImageTextButton mShareBtn;
    private TextView mShareDate;
    private LinearLayout mShareTailLayout;
    /**
     * Kept apart from mProgressDialog. It is shown on the main thread in sharePicture and
     * dismissed from the worker once the intent is built or the write fails.
     */
    private ProgressDialog shareProgressDialog;
    /**
     * Handler bound to the main looper. A message with what 1002 shows the save-content toast and
     * closes the activity; any other message is ignored. onDestroy clears its queue so a pending
     * message cannot finish a destroyed activity.
     */
    private Handler mShareToastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1002) {
                Toast.makeText(NotesSharePreviewActivity.this, NotesSharePreviewActivity.this.mContext.getString(R.string.dialog_save_note_content), Toast.LENGTH_SHORT).show();
                NotesSharePreviewActivity.this.finish();
            }
        }
    };
    private FrameLayout mSkinContentLayout;
    private TextView mSharedByText;
    /**
     * Filled by captureShareBitmap on the main thread and compressed by the worker in
     * sharePicture. The capture always finishes before the worker is started.
     */
    private Bitmap mSnapshotBitmap;
    /**
     * Style record taken from the NoteInfo thumbnail field. Entries are separated by "/" and
     * parsed by applyStyleSpans.
     */
    private String mStyle;
    private NotesTitleView mTitle;
    private String mTitleString;
    private TitleEditText mTitleText;
    private ImageView mTopBackground;
    /**
     * Attached with setOnTouchListener before the click listener, so touch-down runs before each
     * click and mIsFromPc is current when onShareButtonClick reads it.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On touch-down it records whether flag bit 524288 is set. Returning false
            // lets the click listener still run.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                NotesSharePreviewActivity.this.mIsFromPc = (event.getFlags() & 524288) == 524288;
            }
            return false;
        }
    };
    private VoiceLoadTask mVoiceLoadTask = null;
    /**
     * Requested sharing direction for the voice target. Only the value "moments" changes the
     * chosen intent. sharePicture clears it together with the target.
     */
    private String mVoiceShareDirect = null;
    /**
     * Package name of the voice share target. When it is non-empty, startVoiceShare shares without
     * a tap, and sharePicture picks an intent for that package instead of a chooser. sharePicture
     * clears it after one use, so later taps show the chooser.
     */
    private String mVoiceShareTarget = null;
    private ImageView mVshareIcon;

    /**
     * Sets the editable back into the same view so that spans added after the first layout are
     * measured and drawn again. The KeepState variant keeps the selection. Failures are only
     * logged.
     */
    private void refreshEditText() {
        try {
            this.mContentEditText.setTextKeepState(this.mContentEditText.getEditableText());
        } catch (Exception e) {
            NoteLog.debug(TAG, "---refreshEditText FAILED---" + e);
            e.printStackTrace();
        }
    }

    /**
     * Background loader over mContent parts. It loads each picture in the background and applies
     * it on the main thread as it arrives. It reads the activity only through the activity field.
     */
    private class VoiceLoadTask extends AsyncTask<Void, Object, Void> {
        NotesSharePreviewActivity activity;

        private VoiceLoadTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Splitting on the marker puts picture names at odd indices. For example,
            // "text__END_OF_PART__a.png__END_OF_PART__more" gives ["text", "a.png", "more"].
            // Because the loop starts at 2 and keeps odd i, it loads indices 3, 5 and so on.
            String[] partStrings = this.activity.mContent.split("__END_OF_PART__");
            FileUtils2 fu = FileUtils2.getInstance(this.activity.mContext);
            for (int i = 2; i < partStrings.length; i++) {
                if (i % 2 == 1) {
                    NoteAttribute attr = new NoteAttribute();
                    attr.op = 1;
                    String path = fu.getPicturePath(".vivoNotes") + "/" + partStrings[i];
                    // The bitmap may be null when the file can't be decoded; onProgressUpdate then
                    // substitutes a placeholder. Cancellation is checked after the load, so a
                    // cancelled task stops without publishing that picture.
                    Object[] objs = new Object[]{this.activity.mBitmapCache.loadBitmap(path), partStrings[i], path};
                    if (isCancelled()) {
                        return null;
                    }
                    publishProgress(objs);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // After all pictures have been published, a non-empty voice target triggers
            // sharePicture after 100 ms. The delay lets the last spans lay out before the capture.
            NoteLog.debug(NotesSharePreviewActivity.TAG, "---onPostExecute---mVoiceShareTarget=" + this.activity.mVoiceShareTarget);
            if (this.activity.mVoiceShareTarget != null && !"".equals(this.activity.mVoiceShareTarget)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VoiceLoadTask.this.activity.sharePicture();
                    }
                }, 100);
            }
        }

        /**
         * Runs on the main thread. It splits the content again and puts a span on every
         * odd-indexed part equal to the published name, so a repeated picture is covered at each
         * place. A null bitmap becomes a language-specific "file not exist" image.
         */
        @Override
        protected void onProgressUpdate(Object... values) {
            Bitmap bitmap = (Bitmap) values[0];
            String picName = (String) values[1];
            String path = (String) values[2];
            try {
                String[] parts = this.activity.mContent.split("__END_OF_PART__");
                for (int i = 0; i < parts.length; i++) {
                    if (i % 2 == 1 && parts[i].equals(picName)) {
                        if (bitmap != null) {
                            this.activity.addPictureImageSpan(parts[i], bitmap);
                        } else if (LanguageUtils.isChineseSimplified()) {
                            NoteLog.debug(NotesSharePreviewActivity.TAG, "can't create bitmap:" + path);
                            this.activity.addPictureImageSpan(parts[i], BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.file_not_exist_chinese));
                        } else {
                            NoteLog.debug(NotesSharePreviewActivity.TAG, "can't create bitmap:" + path);
                            this.activity.addPictureImageSpan(parts[i], BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.file_not_exist_eng));
                        }
                        // Relayout is forced only when the matched part is one of the last two
                        // parts of the split and is not part 1.
                        if (i != 1 && (i == parts.length - 1 || i == parts.length - 2)) {
                            NoteLog.debug(NotesSharePreviewActivity.TAG, "---last image has loaded---");
                            this.activity.refreshEditText();
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, such as views already gone, is logged and dropped, so one bad
                // picture does not stop later progress calls.
                NoteLog.debug(NotesSharePreviewActivity.TAG, "---onProgressUpdate FAILED, fragment may be destroyed---" + e);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Creates the helper used to send an exported file elsewhere. Its callback runs after
     * exportHelper.exportNote and only shows a toast and cleans up; it does not retry.
     */
    private void initExportHelper() {
        this.exportHelper = new MultiScreenInteractionHelper(this, new MultiScreenInteractionHelper.ExportCallback() {
            @Override
            public void onExportResult(boolean success) {
                if (success) {
                    Toast.makeText(NotesSharePreviewActivity.this.mContext, NotesSharePreviewActivity.this.mContext.getResources().getString(R.string.export_to_computer_success), Toast.LENGTH_SHORT).show();
                    try {
                        // On success the temporary export file at mExportedFilePath is removed. On
                        // failure the file stays on disk and only the failure toast appears.
                        File file = new File(NotesSharePreviewActivity.this.mExportedFilePath);
                        if (file.isFile() && file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        NoteLog.errorWithTrace(TAG, "delete ExportWordFile Exception", e);
                    }
                } else {
                    Toast.makeText(NotesSharePreviewActivity.this.mContext, NotesSharePreviewActivity.this.mContext.getResources().getString(R.string.export_to_computer_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The order of steps matters. Views are bound first; sharePreviewWidth and the BitmapCache
     * flag are set before showContent loads images; applySkin runs after the text exists;
     * adjustContentWidth runs last because it measures the TableSpans that showContent created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NoteLog.debug(TAG, "---onCreate---");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_preview);
        this.mTitle = (NotesTitleView) findViewById(R.id.note_title);
        this.mSharedBitmapLayout = (RelativeLayout) findViewById(R.id.shared_bitmap_layout);
        this.mShareTailLayout = (LinearLayout) findViewById(R.id.share_tail_layout);
        this.mSkinContentLayout = (FrameLayout) findViewById(R.id.skin_and_content_layout);
        this.isForShare = getIntent().getBooleanExtra("isForShare", false);
        Serializable seri = getIntent().getSerializableExtra("fileType");
        // Any value that is not a FileType, including a missing extra, falls back to PIC. Both the
        // title and the button dispatch depend on this value.
        this.mExportType = seri instanceof FileType ? (FileType) seri : FileType.PIC;
        this.mVoiceShareTarget = getIntent().getStringExtra("voice_share_target");
        this.mVoiceShareDirect = getIntent().getStringExtra("voice_share_direction");
        this.mContext = getApplicationContext();
        String strTitle;
        switch (this.mExportType) {
            case WORD:
                strTitle = getString(R.string.word_preview);
                break;
            case PDF:
                strTitle = getString(R.string.pdf_preview);
                break;
            default:
                strTitle = getString(R.string.picture_preview);
                break;
        }
        this.mTitle.setCenterText(strTitle);
        this.mTitle.showLeftButton();
        this.mBackButton = this.mTitle.getLeftButton();
        this.mBackButton.setContentDescription(getResources().getString(R.string.return_button_text));
        this.mBackButton.setTextColor(getResources().getColor(R.color.rom_5_text_color));
        this.mLayoutInflater = getLayoutInflater();
        this.mShareBtn = (ImageTextButton) findViewById(R.id.share_btn);
        this.mShareDate = (TextView) findViewById(R.id.share_date);
        this.mSharedByText = (TextView) findViewById(R.id.shared_by_vivo);
        this.mSharedByText.setText(StaticUtils.replaceBrandName(getString(R.string.share_label_new)));
        StaticUtils.switchViewNightMode(this.mShareDate, 0);
        StaticUtils.switchViewNightMode(this.mSharedByText, 0);
        this.mVshareIcon = (ImageView) findViewById(R.id.v_icon);
        StaticUtils.switchViewNightMode(this.mVshareIcon, 0);
        this.mScrollView = (CustomScrollView) findViewById(R.id.main_area_scroll);
        this.mScrollView.setOnScrollChangeListener(this);
        this.mScrollView.setIsSharePreview(true);
        this.mBackgroundLayout = (LinearLayout) findViewById(R.id.whole_background_layout);
        StaticUtils.switchViewNightMode(this.mBackgroundLayout, 0);
        this.mTopBackground = (ImageView) findViewById(R.id.top_background);
        this.mMiddleBackground = (ImageView) findViewById(R.id.middle_background);
        this.mBottomBackground = (ImageView) findViewById(R.id.bottom_background);
        // When no modify time is passed, the current time is shown as the share date.
        long modifyTime = getIntent().getLongExtra("modify_time", System.currentTimeMillis());
        this.mShareDate.setText(StaticUtils.formatDateLocalized(this, modifyTime));
        // The brand icon and the "shared by" label appear only for picture export, because only
        // the picture path captures this layout into the shared image.
        if (this.mExportType == FileType.PIC) {
            this.mVshareIcon.setVisibility(View.VISIBLE);
            this.mSharedByText.setVisibility(View.VISIBLE);
        } else {
            this.mVshareIcon.setVisibility(View.GONE);
            this.mSharedByText.setVisibility(View.GONE);
        }
        // The same button shares or exports. isForShare picks both its text and its icon here, and
        // its behavior in onShareButtonClick.
        if (this.isForShare) {
            this.mShareBtn.setText(R.string.dialog_share);
            this.mShareBtn.setImgResource(R.drawable.sl_bottom_share);
        } else {
            this.mShareBtn.setText(R.string.view_note_export);
            this.mShareBtn.setImgResource(R.drawable.sl_bottom_export);
        }
        this.mTitle.setLeftButtonIcon(R.drawable.sl_title_btn_back);
        StaticUtils.switchViewNightMode(this.mTitle.getLeftButton(), 0);
        initExportHelper();
        this.mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotesSharePreviewActivity.this.finish();
            }
        });
        // The touch listener returns false, so the click listener still runs. The touch-down is
        // always handled before the click, so mIsFromPc is set first.
        this.mShareBtn.setOnTouchListener(this.mTouchListener);
        this.mShareBtn.setOnClickListener(view -> onShareButtonClick(view));
        this.mHelper = new EmptyImageSpanEssentialUtils(this.mContext);
        NoteInfo noteInfo = (NoteInfo) getIntent().getParcelableExtra("noteInfo");
        this.mContent = noteInfo.getContent();
        this.mNoteId = noteInfo.getCreatedTime();
        this.mTitleString = noteInfo.getTag();
        // A note without content closes the activity before any view is filled or image loads
        // start. The return also skips the skin and width setup.
        if (this.mContent == null) {
            finish();
            return;
        }
        this.mStyle = noteInfo.getThumbnail();
        this.mCurrentSkin = noteInfo.getLevel();
        // Text width left for images: screen width minus twice the content start padding, minus
        // the main area's start and end padding, rounded to nearest, then minus 2 dp. For example,
        // 1080 px with 48, 36 and 36 px paddings and 2 dp = 6 px gives 1080 - 96 - 72 = 912, then
        // 906.
        StaticUtils.sharePreviewWidth = (int) (DisplayHelper.getInstance().getScreenWidth() - this.mContext.getResources().getDimensionPixelSize(R.dimen.edit_in_share_preview_content_padding_start) * 2 - getResources().getDimension(R.dimen.main_area_padding_start) - getResources().getDimension(R.dimen.main_area_padding_end) + 0.5f) - StaticUtils.dipToPx(this.mContext, 2);
        // Type 1 selects small image mode. The cache is told before loadImageSpans so that loaded
        // bitmaps match that mode.
        this.mIsSmallImage = 1 == noteInfo.getType();
        BitmapCache.getInstance().setIsSmallPic(this.mIsSmallImage);
        // initEditViews must come first, because showContent writes into the views it binds and
        // createCheckBoxBitmap reads the line height that applyTextSizes sets.
        initEditViews();
        showContent();
        applySkin(this.mCurrentSkin);
        adjustContentWidth();
    }

    /**
     * The share branch returns from every case, so the export switch below is reached only when
     * isForShare is false. Both switches ignore any format other than WORD, PDF and PIC.
     */
    private void onShareButtonClick(View view) {
        NoteLog.debug(TAG, "---ShareButton click---isForShare:" + this.isForShare);
        if (this.isForShare) {
            switch (this.mExportType) {
                case WORD:
                    NoteShareManager.getInstance().shareWord(this, this.mNoteId);
                    return;
                case PDF:
                    NoteShareManager.getInstance().sharePdf(this, this.mNoteId);
                    return;
                case PIC:
                    sharePicture();
                    // A fixed event id is reported right after the picture share starts. The WORD
                    // and PDF share paths report nothing here.
                    DataReporter.reportTraceImmediateEvent(this.mContext, "015|001|01|040", DataReporter.priorityHigh, null, null, Boolean.valueOf(false));
                    return;
                default:
                    return;
            }
        }
        switch (this.mExportType) {
            case WORD:
            case PDF:
                // The route to exportWordToComputer is taken only when the last press set
                // mIsFromPc and the helper reports support. Otherwise ExportManager exports the
                // note asynchronously in the chosen format.
                if (this.mIsFromPc && MultiScreenInteractionHelper.isSupportExportNote()) {
                    NoteLog.debug(TAG, "exportWordToComputer: mIsFromPc = " + this.mIsFromPc);
                    DataReporter.reportTraceImmediateEvent(this.mContext, "053|002|02|040", DataReporter.priorityHigh, null, null, Boolean.valueOf(false));
                    exportWordToComputer(this, this.mNoteId);
                    return;
                }
                ExportManager.getInstance().exportNoteAsync(this, this.mExportType, this.mNoteId);
                return;
            case PIC:
                DataReporter.reportTraceImmediateEvent(this.mContext, "015|002|01|040", DataReporter.priorityHigh, null, null, Boolean.valueOf(false));
                // The layout that holds skin, content and footer is passed in whole, so the
                // exported image matches what the preview shows.
                ExportManager.getInstance().exportImage(this, this.mSharedBitmapLayout);
                return;
            default:
                return;
        }
    }

    /**
     * Builds the export file on a pool thread while a composing dialog is shown. The result path
     * reaches onExportFinished on the main thread, which passes it to exportHelper.
     */
    private void exportWordToComputer(final Activity activity, final long nodeId) {
        NoteLog.debug(TAG, "<exportWordToComputer>");
        ThreadPoolUtils.executeTask(new ThreadPoolUtils.BackgroundTask() {
            @Override
            protected void onPostExecute(Object objectResult) {
                onExportFinished((String) objectResult);
            }

            @Override
            protected Object doInBackground() {
                return exportWordFile();
            }

            @Override
            protected ProgressDialog createProgressDialog() {
                // The dialog is stored in the field so that onDestroy can dismiss it if the
                // activity closes while the export is still running.
                NotesSharePreviewActivity.this.mProgressDialog = StaticUtils.showComposingDialog(activity);
                return NotesSharePreviewActivity.this.mProgressDialog;
            }

            protected String exportWordFile() {
                return ExportManager.buildExportContent(FileType.WORD, nodeId);
            }

            // An empty path or a missing file does nothing, so no export starts and no toast
            // appears. Otherwise the path is remembered after the export starts, so the callback
            // can delete it.
            protected void onExportFinished(String filePath) {
                boolean exist = !TextUtils.isEmpty(filePath) && new File(filePath).exists();
                if (exist) {
                    NotesSharePreviewActivity.this.exportHelper.exportNote(filePath);
                    NotesSharePreviewActivity.this.mExportedFilePath = filePath;
                }
            }
        }, activity);
    }

    /**
     * The preview is read-only. Focus and long press are turned off so no keyboard, cursor or
     * selection menu can appear. Text sizes are set here, before showContent, because the checkbox
     * bitmaps are scaled from the line height.
     */
    public void initEditViews() {
        View editText = findViewById(R.id.edit_text);
        this.editContainer = (RelativeLayout) editText;
        this.mContentEditText = (LinedEditText) editText.findViewById(R.id.line_edit_text);
        this.mContentEditText.setFocusable(false);
        this.mContentEditText.setFocusableInTouchMode(false);
        this.mContentEditText.setLongClickable(false);
        this.mTitleText = (TitleEditText) editText.findViewById(R.id.title_edit_text);
        this.mTitleText.setFocusable(false);
        this.mTitleText.setFocusableInTouchMode(false);
        this.mTitleText.setLongClickable(false);
        applyTextSizes();
    }

    /**
     * Checkbox spans go onto a fresh builder before setText. Style spans go onto the view's own
     * editable with offset 0. Images come next, and the voice share starts last, because it awaits
     * the latch that loadImageSpans creates.
     */
    public void showContent() {
        SpannableStringBuilder spannedContent = applyCheckBoxSpans(new SpannableStringBuilder(this.mContent));
        this.mContentEditText.setText(spannedContent);
        // An empty or null title hides the title view. A non-empty title is shown as plain text.
        if (this.mTitleText != null) {
            if (TextUtils.isEmpty(this.mTitleString)) {
                this.mTitleText.setVisibility(View.GONE);
            } else {
                this.mTitleText.setText(this.mTitleString);
            }
        }
        applyStyleSpans(0);
        loadImageSpans();
        startVoiceShare();
    }

    /**
     * Every image marker found by NoteInfo.IMG_PATTERN gets a span. A cached bitmap is applied at
     * once; otherwise a transparent placeholder of the final size is applied first, and the real
     * bitmap replaces it after a background load.
     */
    private void loadImageSpans() {
        String folder = FileUtils2.getInstance(this.mContext).getPicturePath(".vivoNotes");
        // Fallback image, used only when a picture's size can't be worked out in onPreExecute.
        Bitmap loadingPic = BitmapFactory.decodeResource(getResources(), R.drawable.note_skin_in_list_default);
        Matcher matcher = NoteInfo.IMG_PATTERN.matcher(this.mContent);
        int matcherLen = 0;
        // The first pass only counts matches so the latch starts at the number of images. reset()
        // then rewinds the matcher for the second pass. With no images the count is 0 and await
        // returns at once.
        while (matcher.find()) {
            matcherLen++;
        }
        matcher.reset();
        this.mLatch = new CountDownLatch(matcherLen);
        while (matcher.find()) {
            final String picName = matcher.group().replaceAll("__END_OF_PART__", "");
            NoteLog.debug(TAG, "addImageSpan picName-- picName:" + picName);
            final String path = folder + "/" + picName;
            // A cache hit is applied at once and counts the latch down. Every other image counts
            // down in onPostExecute, so each match counts down exactly once.
            Bitmap btp = this.mBitmapCache.getCachedBitmap(path);
            NoteLog.debug(TAG, "loadImageSpan, cached bitmap is null " + (btp == null));
            if (btp != null) {
                addPictureImageSpan(picName, btp);
                this.mLatch.countDown();
            } else {
                final Bitmap bitmap = loadingPic;
                ThreadPoolUtils.executeTask(new ThreadPoolUtils.BackgroundTask() {
                    @Override
                    protected void onPreExecute() {
                        int resWidth;
                        int resHeight;
                        try {
                            int[] sz = StaticUtils.getPictureSize(picName);
                            if (NotesSharePreviewActivity.this.mIsSmallImage) {
                                resHeight = EmptyNotesImageSpan.smallImageWidth;
                                // In small mode the height is fixed and the width follows the
                                // aspect ratio, clamped between minWidth and sharePreviewWidth. A
                                // 400 x 200 picture with a fixed height of 100 gets width 400 *
                                // 100 / 200 = 200.
                                resWidth = (sz[0] * resHeight) / sz[1];
                                if (resWidth > StaticUtils.sharePreviewWidth) {
                                    resWidth = (int) StaticUtils.sharePreviewWidth;
                                } else if (resWidth < EmptyNotesImageSpan.minWidth) {
                                    resWidth = EmptyNotesImageSpan.minWidth;
                                }
                            } else {
                                resWidth = (int) StaticUtils.sharePreviewWidth;
                                // In full mode the image fills the preview width and keeps its
                                // aspect ratio. A width of 900 with a 600 x 300 picture gives
                                // height 900 / 600 * 300 = 450.
                                resHeight = (int) (resWidth * 1.0f / sz[0] * sz[1]);
                            }
                            ColorDrawable drawable = new ColorDrawable(0);
                            drawable.setBounds(new Rect(0, 0, resWidth, resHeight));
                            NotesSharePreviewActivity.this.addDrawableImageSpan(picName, drawable);
                        } catch (Exception e) {
                            NoteLog.errorWithTrace(NotesSharePreviewActivity.TAG, "onPreStart", e);
                            NotesSharePreviewActivity.this.addPictureImageSpan(picName, bitmap);
                        }
                    }

                    @Override
                    protected Object doInBackground() {
                        return NotesSharePreviewActivity.this.mBitmapCache.loadBitmap(path);
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        NotesSharePreviewActivity.this.addPictureImageSpan(picName, (Bitmap) result);
                        NotesSharePreviewActivity.this.mLatch.countDown();
                    }
                }, this);
            }
        }
    }

    /**
     * Only a non-empty voice target starts this. The background wait keeps the main thread free,
     * and the capture then runs in onPostExecute on the main thread.
     */
    private void startVoiceShare() {
        NoteLog.debug(TAG, "---voiceShare---mVoiceShareTarget=" + this.mVoiceShareTarget);
        if (this.mVoiceShareTarget != null && !"".equals(this.mVoiceShareTarget)) {
            ThreadPoolUtils.executeTask(new ThreadPoolUtils.BackgroundTask() {
                @Override
                protected Object doInBackground() {
                    // Wait briefly for the images to be laid out before sharing
                    try {
                        // Waits at most 2 seconds. If images are still loading after that, or the
                        // wait is interrupted, the picture is shared anyway with whatever has
                        // loaded.
                        NotesSharePreviewActivity.this.mLatch.await(2, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        NoteLog.debug(NotesSharePreviewActivity.TAG, "voiceShare " + e.toString());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    NotesSharePreviewActivity.this.sharePicture();
                }
            }, this);
        }
    }

    /**
     * Each occurrence of the name is covered together with the 15-character "__END_OF_PART__"
     * marker on both sides. For example, "a.png" at index 20 gets a span from 5 to 40, so the
     * image replaces the markers as well.
     */
    private void addPictureImageSpan(String name, Bitmap bm) {
        Editable editable = this.mContentEditText.getEditableText();
        int start = editable.toString().indexOf(name);
        while (-1 != start) {
            try {
                editable.setSpan(new SegmentedImageSpan(this.mContext, bm, this.mIsSmallImage), start - 15, (name.length() + start) + 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes at start + 1, so repeated names are all covered. Any
                // exception, such as a negative start when the name sits within 15 characters of
                // the beginning, ends the loop and leaves later occurrences without a span.
                start = editable.toString().indexOf(name, start + 1);
            } catch (Exception e) {
                NoteLog.debug(TAG, "---addPictureImageSpan FAILED---mContent=" + this.mContentEditText.getText().toString());
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Same placement as addPictureImageSpan, but with a sized transparent drawable used as a
     * placeholder until the real bitmap arrives.
     */
    private void addDrawableImageSpan(String imageName, ColorDrawable drawable) {
        Editable editable = this.mContentEditText.getEditableText();
        int start = editable.toString().indexOf(imageName);
        while (-1 != start) {
            try {
                editable.setSpan(new SegmentedImageSpan(this.mContext, drawable, this.mIsSmallImage), start - 15, (imageName.length() + start) + 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = editable.toString().indexOf(imageName, start + 1);
            } catch (Exception e) {
                NoteLog.debug(TAG, "---addPictureImageSpan FAILED---mContent=" + this.mContentEditText.getText().toString());
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Replaces each BULLET_CHAR with a checked box and each CIRCLE_CHAR with an empty box. It
     * indents the text from the mark to the end of its line, and adds a strikethrough for checked
     * lines. The spans are set on the builder before it reaches the view.
     */
    private SpannableStringBuilder applyCheckBoxSpans(SpannableStringBuilder string) {
        Pattern pattern = Pattern.compile(NoteInfo.BULLET_CHAR + "|" + NoteInfo.CIRCLE_CHAR);
        String text = string.toString();
        Matcher matcher = pattern.matcher(string);
        Bitmap checked = createCheckBoxBitmap(true);
        Bitmap unChecked = createCheckBoxBitmap(false);
        // The leading indent equals the checkbox bitmap width, so the wrapped lines of an item
        // line up after the box.
        int startPos = checked.getWidth();
        while (matcher.find()) {
            int startpos = matcher.start();
            // When no newline follows the mark, indexOf returns -1. The else branches then stretch
            // the spans to the end of the text, covering the last line.
            int newLineIndex = text.indexOf("\n", startpos);
            if (NoteInfo.BULLET_CHAR.equals(matcher.group())) {
                string.setSpan(new NotesImageSpan(this.mContext, checked, 1), startpos, matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (newLineIndex > startpos) {
                    string.setSpan(new NotesCheckLeadingSpan(0, startPos), startpos, text.indexOf("\n", startpos), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    string.setSpan(new CheckedStrikeSpan(), startpos, newLineIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    string.setSpan(new NotesCheckLeadingSpan(0, startPos), startpos, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    string.setSpan(new CheckedStrikeSpan(), startpos, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } else {
                string.setSpan(new NotesImageSpan(this.mContext, unChecked, 1), startpos, matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (newLineIndex > startpos) {
                    string.setSpan(new NotesCheckLeadingSpan(0, startPos), startpos, text.indexOf("\n", startpos), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    string.setSpan(new NotesCheckLeadingSpan(0, startPos), startpos, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
        return string;
    }

    /**
     * Starts from the intrinsic size of the selected-box drawable. When the font scale is above 1,
     * the size is derived from the view's line height instead, so the box grows with the text.
     */
    private Bitmap createCheckBoxBitmap(boolean checked) {
        Bitmap dstBmp;
        int textHeight = this.mContext.getResources().getDrawable(R.drawable.vd_check_box_select, null).getIntrinsicHeight();
        int textWidth = this.mContext.getResources().getDrawable(R.drawable.vd_check_box_select, null).getIntrinsicWidth();
        if (checked) {
            dstBmp = StaticUtils.getBitmapFromSvg(this.mContext, R.drawable.vd_check_box_select);
        } else {
            dstBmp = StaticUtils.getBitmapFromSvg(this.mContext, R.drawable.vd_check_box_unselect);
        }
        try {
            if (StaticUtils.fontScaleBig > 1.0f) {
                // The height is 1.1 times the line height, and the width keeps the bitmap's aspect
                // ratio. A line height of 60 gives height 66; a 48-wide bitmap whose drawable is
                // 48 high then gets width 66 * 48 / 48 = 66. A failure leaves the intrinsic size.
                textHeight = (int) (((double) this.mContentEditText.getLineHeight()) * 1.1d);
                textWidth = (textHeight * dstBmp.getWidth()) / this.mContext.getResources().getDrawable(R.drawable.vd_check_box_select, null).getIntrinsicHeight();
            }
        } catch (Exception e) {
        }
        return Bitmap.createScaledBitmap(dstBmp, textWidth, textHeight, true);
    }

    /**
     * Each "/"-separated entry starts with a keyword and then has groups of four comma-separated
     * fields: start, end, a value and a fourth field not read here. extraIndex shifts every
     * position; showContent passes 0. For example, "BOLD,3,8,0,0" bolds characters 3 to 8.
     */
    private void applyStyleSpans(int extraIndex) {
        if (this.mStyle != null) {
            // Style entries are separated by "/", each a comma-separated list of span positions
            String[] style = this.mStyle.split("/");
            Editable editable = this.mContentEditText.getEditableText();
            for (int index = 0; index < style.length; index++) {
                String[] willAddString;
                int fieldIndex;
                // Keywords are tested with contains() in a fixed order, and the first match wins.
                // An entry whose keyword has an earlier one inside it goes to the earlier branch,
                // so reordering these tests changes which spans are built.
                if (style[index].contains("BOLD")) {
                    willAddString = style[index].split(",");
                    // fieldIndex steps by 4, so each group provides start = fields[i] and end =
                    // fields[i+1]. A group missing its end throws ArrayIndexOutOfBounds, which no
                    // code here catches.
                    for (fieldIndex = 1; fieldIndex < willAddString.length; fieldIndex += 4) {
                        editable.setSpan(createStyleSpan(1, -1), Integer.parseInt(willAddString[fieldIndex]) + extraIndex, Integer.parseInt(willAddString[fieldIndex + 1]) + extraIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                } else if (style[index].contains("ITALIC")) {
                    willAddString = style[index].split(",");
                    for (fieldIndex = 1; fieldIndex < willAddString.length; fieldIndex += 4) {
                        editable.setSpan(createStyleSpan(2, -1), Integer.parseInt(willAddString[fieldIndex]) + extraIndex, Integer.parseInt(willAddString[fieldIndex + 1]) + extraIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                } else if (style[index].contains("UNDERLINE")) {
                    willAddString = style[index].split(",");
                    for (fieldIndex = 1; fieldIndex < willAddString.length; fieldIndex += 4) {
                        editable.setSpan(createStyleSpan(3, -1), Integer.parseInt(willAddString[fieldIndex]) + extraIndex, Integer.parseInt(willAddString[fieldIndex + 1]) + extraIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                } else if (style[index].contains("STRIKETHROUGH")) {
                    willAddString = style[index].split(",");
                    for (fieldIndex = 1; fieldIndex < willAddString.length; fieldIndex += 4) {
                        editable.setSpan(createStyleSpan(4, -1), Integer.parseInt(willAddString[fieldIndex]) + extraIndex, Integer.parseInt(willAddString[fieldIndex + 1]) + extraIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                } else if (style[index].contains("HIGHLIGHT")) {
                    willAddString = style[index].split(",");
                    for (fieldIndex = 1; fieldIndex < willAddString.length; fieldIndex += 4) {
                        editable.setSpan(createStyleSpan(5, -1), Integer.parseInt(willAddString[fieldIndex]) + extraIndex, Integer.parseInt(willAddString[fieldIndex + 1]) + extraIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                } else if (style[index].contains("FONTSIZE")) {
                    willAddString = style[index].split(",");
                    for (fieldIndex = 1; fieldIndex < willAddString.length; fieldIndex += 4) {
                        // The third field of each group is the size level, which createStyleSpan
                        // maps to a scale. A range that already holds a NotesFontSizeSpan is left
                        // alone, so the first span stays in place.
                        int scaleLevel = Integer.parseInt(willAddString[fieldIndex + 2]);
                        int startPos = Integer.parseInt(willAddString[fieldIndex]) + extraIndex;
                        int endPos = Integer.parseInt(willAddString[fieldIndex + 1]) + extraIndex;
                        NotesFontSizeSpan[] currentSpans = editable.getSpans(startPos, endPos, NotesFontSizeSpan.class);
                        if (currentSpans == null || currentSpans.length > 0) {
                            NoteLog.debug(TAG, "---already have NotesFontSizeSpan, do not set again---");
                        } else {
                            editable.setSpan(createStyleSpan(6, scaleLevel), startPos, endPos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                } else if (style[index].contains("BULLET")) {
                    willAddString = style[index].split(",");
                    for (fieldIndex = 1; fieldIndex < willAddString.length; fieldIndex += 4) {
                        // Paragraph spans use INCLUSIVE_INCLUSIVE, so the indent also covers text
                        // typed at either end. Character styles above use EXCLUSIVE_INCLUSIVE.
                        editable.setSpan(createStyleSpan(7, -1), Integer.parseInt(willAddString[fieldIndex]) + extraIndex, Integer.parseInt(willAddString[fieldIndex + 1]) + extraIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } else if (style[index].contains("NUMBER")) {
                    willAddString = style[index].split(",");
                    for (fieldIndex = 1; fieldIndex < willAddString.length; fieldIndex += 4) {
                        editable.setSpan(createStyleSpan(8, -1), Integer.parseInt(willAddString[fieldIndex]) + extraIndex, Integer.parseInt(willAddString[fieldIndex + 1]) + extraIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } else if (style[index].contains("CHECK")) {
                    willAddString = style[index].split(",");
                    for (fieldIndex = 1; fieldIndex < willAddString.length; fieldIndex += 4) {
                        // A check leading span is added only where applyCheckBoxSpans did not
                        // already place one, so a line is not indented twice.
                        if (editable.getSpans(Integer.parseInt(willAddString[fieldIndex]) + extraIndex, Integer.parseInt(willAddString[fieldIndex + 1]) + extraIndex, NotesCheckLeadingSpan.class).length == 0) {
                            editable.setSpan(createStyleSpan(9, -1), Integer.parseInt(willAddString[fieldIndex]) + extraIndex, Integer.parseInt(willAddString[fieldIndex + 1]) + extraIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        } else {
                            NoteLog.debug(TAG, "---already exists same paregraph span---");
                        }
                    }
                    // Each CHECK entry scans the whole text again and puts new box images over
                    // every bullet and circle mark. Checked marks get a strikethrough up to the
                    // end of their line.
                    Pattern pattern = Pattern.compile(NoteInfo.BULLET_CHAR + "|" + NoteInfo.CIRCLE_CHAR);
                    String text = editable.toString();
                    Matcher matcher = pattern.matcher(editable);
                    Bitmap checked = createCheckBoxBitmap(true);
                    Bitmap unChecked = createCheckBoxBitmap(false);
                    while (matcher.find()) {
                        int matcherStart = matcher.start();
                        int newLineIndex = text.indexOf("\n", matcherStart);
                        if (NoteInfo.BULLET_CHAR.equals(matcher.group())) {
                            editable.setSpan(new NotesImageSpan(this.mContext, checked, 1), matcherStart, matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (newLineIndex > matcherStart) {
                                editable.setSpan(new CheckedStrikeSpan(), matcherStart, newLineIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            } else {
                                editable.setSpan(new CheckedStrikeSpan(), matcherStart, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        } else {
                            editable.setSpan(new NotesImageSpan(this.mContext, unChecked, 1), matcherStart, matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                } else if (style[index].contains("RECORDER")) {
                    // Record entries use groups of seven fields, of which five are read: start,
                    // end, index, duration and file name. The while condition makes sure the name
                    // field exists before it is read.
                    willAddString = style[index].split(",");
                    List<String> oldRecordIndexList = new ArrayList<>();
                    Map<String, RecordInfo> oldRecordInfoMap = new HashMap<>();
                    fieldIndex = 1;
                    while (fieldIndex < willAddString.length && fieldIndex + 4 < willAddString.length) {
                        RecordInfo info = new RecordInfo();
                        info.startPos = Integer.parseInt(willAddString[fieldIndex]);
                        info.endPos = Integer.parseInt(willAddString[fieldIndex + 1]);
                        info.index = willAddString[fieldIndex + 2];
                        info.duration = Integer.parseInt(willAddString[fieldIndex + 3]);
                        info.recordName = willAddString[fieldIndex + 4];
                        oldRecordIndexList.add(info.index);
                        oldRecordInfoMap.put(info.index, info);
                        fieldIndex += 7;
                    }
                    // The record indexes are strings, so the sort is lexicographic: "10" sorts
                    // before "2". With a repeated index, the map keeps the last record, and the
                    // list visits that record once for each copy.
                    Collections.sort(oldRecordIndexList);
                    for (String recordIndex : oldRecordIndexList) {
                        RecordInfo recordInfo = oldRecordInfoMap.get(recordIndex);
                        if (recordInfo != null) {
                            NoteLog.debug("NotesRecordSpan", "setAllStyleSpan,startPos:" + recordInfo.startPos + ",endPos:" + recordInfo.endPos + ",index:" + recordInfo.index + ",duration:" + recordInfo.duration);
                            // Empty, reversed or negative ranges are skipped. If the audio file
                            // exists, the span is set over the placeholder. If it is missing,
                            // addMissingRecordSpan draws a "not exist" image in its place.
                            if (recordInfo.startPos >= 0 && recordInfo.startPos < recordInfo.endPos) {
                                RecordSpan span = createRecordSpan(10, recordInfo.startPos + extraIndex, recordInfo.endPos + extraIndex, recordInfo.index, recordInfo.duration, recordInfo.recordName);
                                if (RecordUtils.recordExists(recordInfo.recordName)) {
                                    if (span != null) {
                                        editable.setSpan(span, recordInfo.startPos + extraIndex, recordInfo.endPos + extraIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    } else {
                                        editable.replace(recordInfo.startPos + extraIndex, recordInfo.endPos + extraIndex, "");
                                    }
                                } else if (span != null) {
                                    addMissingRecordSpan(span.getRecord());
                                }
                            }
                        }
                    }
                } else if (style[index].contains("LOCATION")) {
                    // Each location range is checked against the text length before it is set. A
                    // range that already holds a location span is skipped. Any parse or span
                    // failure is logged, and the rest of this entry is dropped.
                    try {
                        willAddString = style[index].split(",");
                        for (fieldIndex = 1; fieldIndex < willAddString.length; fieldIndex += 4) {
                            if (editable.getSpans(Integer.parseInt(willAddString[fieldIndex]) + extraIndex, Integer.parseInt(willAddString[fieldIndex + 1]) + extraIndex, NotesLocationSpan.class).length == 0) {
                                if (Integer.parseInt(willAddString[fieldIndex]) + extraIndex >= 0 && Integer.parseInt(willAddString[fieldIndex + 1]) + extraIndex <= editable.length()) {
                                    editable.setSpan(createStyleSpan(11, Integer.parseInt(willAddString[fieldIndex + 2])), Integer.parseInt(willAddString[fieldIndex]) + extraIndex, Integer.parseInt(willAddString[fieldIndex + 1]) + extraIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            } else {
                                NoteLog.debug(TAG, "---already exists LOCATION span---");
                            }
                        }
                    } catch (Exception e) {
                        NoteLog.debug(TAG, "---setAllStyleSpan FAILED to set location---" + e + "\n content:" + editable.toString());
                    }
                } else if (style[index].contains("TABLE")) {
                    // Table entries are parsed by the table component manager, and the tables are
                    // then colored for the current skin. adjustContentWidth later reads the width
                    // of these TableSpans.
                    TableComponentManager.getManager(1, null).applySpans(extraIndex, style[index], this.mContentEditText.getText(), 2);
                    TableUtils.setTableSkin(editable, this.mCurrentSkin);
                } else {
                    // Any entry with no matching keyword goes to the default component manager.
                    // That includes an empty entry left by a trailing "/".
                    ComponentManager.DefaultComponentManager.getManager(0, null).applySpans(extraIndex, style[index], this.mContentEditText.getText(), 2);
                }
            }
        }
    }

    /**
     * Maps a style code to a new span. Code 10, for records, is built by createRecordSpan, and any
     * code not handled here returns null. size is used only by font size (level) and location
     * (value).
     */
    private SpanCountProvider createStyleSpan(int style, int size) {
        switch (style) {
            case 1:
                return new NotesBoldSpan();
            case 2:
                return new NotesItalicSpan();
            case 3:
                return new NotesUnderlineSpan();
            case 4:
                return new NotesStrikethroughSpan();
            case 5:
                return new NotesHighlightSpan(this.mContext.getResources().getColor(R.color.style_highlight));
            case 6:
                float scale = 1.0f;
                // Level 0 shrinks text to 0.8 times, 2 grows it to 1.15, 3 grows it to 1.54, and
                // level 1 or any other value keeps 1.0. The level is stored on the span with its
                // scale.
                if (size == 0) {
                    scale = 0.8f;
                } else if (2 == size) {
                    scale = 1.15f;
                } else if (3 == size) {
                    scale = 1.54f;
                }
                return new NotesFontSizeSpan(scale, size);
            case 7:
                // Bullet, numbered and check indents all take their width from the checkbox
                // bitmap, so the three list types line up.
                return new NotesBulletSpan(this.mContext, createCheckBoxBitmap(true).getWidth());
            case 8:
                return new NotesNumberedLeadingSpan(this.mContext, createCheckBoxBitmap(true).getWidth());
            case 9:
                return new NotesCheckLeadingSpan(0, createCheckBoxBitmap(true).getWidth());
            case 11:
                // The location span gets the summed start paddings of content and main area, plus
                // the skin, so it can position and color itself within the preview.
                return new NotesLocationSpan(size, ((int) NotesApplication.getInstance().getResources().getDimension(R.dimen.edit_in_share_preview_content_padding_start)) + ((int) NotesApplication.getInstance().getResources().getDimension(R.dimen.main_area_padding_start)), this.mCurrentSkin);
            default:
                return null;
        }
    }

    /**
     * Stores the record data in RecordInfo fields under other names: format holds the index,
     * sampleRate and channels hold the shifted start and end, sourcePath holds the file name, and
     * endTime holds the skin. addMissingRecordSpan reads sampleRate back as the start.
     */
    private RecordSpan createRecordSpan(int style, int startPos, int endPos, String index, int duration, String name) {
        if (style != 10) {
            return null;
        }
        RecordInfo info = new RecordInfo();
        info.format = index;
        info.width = 0;
        info.duration = duration;
        info.height = 0;
        info.sampleRate = startPos;
        info.channels = endPos;
        info.hdEnabled = false;
        info.sourcePath = name;
        Drawable drawable = getResources().getDrawable(R.drawable.vd_add_recorder_icon);
        // The record card spans the width RecordUtils gives for the skin and is 53 dp high.
        drawable.setBounds(0, 0, RecordUtils.getSharePreviewWidthFor(this.mContext, this.mCurrentSkin), StaticUtils.dipToPx(this.mContext, 53));
        int stPLPadding = ((int) NotesApplication.getInstance().getResources().getDimension(R.dimen.edit_in_share_preview_content_padding_start)) + ((int) NotesApplication.getInstance().getResources().getDimension(R.dimen.main_area_padding_start));
        RecordSpan recordSpan = new RecordSpan(this.mContext, drawable, 1, info, stPLPadding);
        NoteLog.debug("NotesRecordSpan", "spanCreator,New,recordIndex:" + info.format + ",recordName:" + info.sourcePath + ",recordSpan:" + recordSpan);
        info.endTime = this.mCurrentSkin;
        recordSpan.updateRecord(info);
        recordSpan.setShareMode(true);
        return recordSpan;
    }

    /**
     * Used when a record's audio file is missing. It draws a language-specific "not exist" image
     * over the record placeholder, without the normal card.
     */
    private void addMissingRecordSpan(RecordInfo info) {
        if (this.mContentEditText != null && info != null) {
            Bitmap fileNotExisBmp;
            if (LanguageUtils.isChineseSimplified()) {
                fileNotExisBmp = BitmapFactory.decodeResource(getResources(), R.drawable.record_not_exist_chinese);
            } else {
                fileNotExisBmp = BitmapFactory.decodeResource(getResources(), R.drawable.file_not_exist_eng);
            }
            int stPLPadding = ((int) NotesApplication.getInstance().getResources().getDimension(R.dimen.edit_in_share_preview_content_padding_start)) + ((int) NotesApplication.getInstance().getResources().getDimension(R.dimen.main_area_padding_start));
            RecordSpan recordSpan = new RecordSpan(this.mContext, fileNotExisBmp, stPLPadding);
            recordSpan.updateRecord(info);
            recordSpan.setDrawAsImage(true);
            int startPos = info.sampleRate;
            // info.sampleRate already includes extraIndex (set in createRecordSpan); the span covers
            // the 10-character "__RECORD__" placeholder. Example: start 30 covers 30..40.
            this.mContentEditText.getEditableText().setSpan(recordSpan, startPos, startPos + getRecordPlaceholder().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        NoteLog.debug(TAG, "---onRestoreInstanceState---");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Drops the snapshot reference, clears pending handler messages, unbinds the export service,
     * dismisses a showing export dialog, and resets the cache's shared small-picture flag.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoteLog.debug(TAG, "---onDestroy---");
        if (this.mSnapshotBitmap != null && !this.mSnapshotBitmap.isRecycled()) {
            this.mSnapshotBitmap = null;
        }
        if (this.mShareToastHandler != null) {
            this.mShareToastHandler.removeCallbacksAndMessages(null);
        }
        if (this.exportHelper != null) {
            this.exportHelper.unbindExportService();
        }
        if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
            this.mProgressDialog.dismiss();
        }
        BitmapCache.getInstance().setIsSmallPic(false);
    }

    /**
     * Runs once the layout is known. A short note gets extra bottom padding so the preview reaches
     * the button area, and older skins get their own content padding.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            int parentHeight = ((View) this.mScrollView.getParent()).getHeight();
            int selfHeight = this.mScrollView.getHeight() + StaticUtils.dipToPx(this.mContext, 24);
            int buttonDown = StaticUtils.dipToPx(this.mContext, 92);
            // With 3 px per dp, a parent of 2000 px and a scroll view of 1500 px: self = 1500 + 72
            // = 1572, and 2000 - 276 = 1724. Since 1572 < 1724, the bottom padding becomes 45 +
            // 152 = 197 px and the top padding 45 px.
            if (selfHeight < parentHeight - buttonDown) {
                this.mScrollView.setPaddingRelative(0, StaticUtils.dipToPx(this.mContext, 15), 0, StaticUtils.dipToPx(this.mContext, 15) + parentHeight - buttonDown - selfHeight);
            }
            if (!SkinUtils.isNewSkin(this.mCurrentSkin)) {
                this.mContentEditText.setPaddingRelative(this.mContext.getResources().getDimensionPixelSize(R.dimen.edit_in_share_preview_content_padding_start_old_skin), this.mContext.getResources().getDimensionPixelSize(R.dimen.edit_in_share_preview_content_padding_top), this.mContext.getResources().getDimensionPixelSize(R.dimen.edit_in_share_preview_content_padding_start_old_skin), this.mContext.getResources().getDimensionPixelSize(R.dimen.edit_in_share_preview_content_padding_top));
            }
        }
    }

    /**
     * Checks power saving and free space, captures the layout on the main thread, and then writes
     * the PNG and builds the send intent on a pool thread. A voice target turns the usual chooser
     * into a direct intent.
     */
    private void sharePicture() {
        // When the power saving system property is true, only a toast appears. Nothing is captured
        // or written.
        if (SystemProperties.getBoolean("sys.super_power_save", false)) {
            Toast.makeText(this.mContext, getString(R.string.super_saver_mode), Toast.LENGTH_SHORT).show();
            return;
        }
        final FileUtils2 fu = FileUtils2.getInstance(this.mContext);
        String phonePath = fu.getPhonePath();
        float availableSize = FileUtils.getAvailableSize(phonePath);
        // Stops before writing anything when free space is below FileUtils2.sizeLimit, and shows a
        // tip.
        if (availableSize < FileUtils2.sizeLimit) {
            NoteLog.debug(TAG, "----lackSpace---AvailableSize：" + availableSize);
            StaticUtils.showFeatureTips(this.mContext, 1);
            return;
        }
        try {
            // The capture must run on the main thread before the worker starts, because it draws
            // views. A failure, such as a zero-sized layout making createBitmap throw, ends the
            // share before any dialog is shown.
            captureShareBitmap();
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG, "<sharePicture> capture Exception --- ", e);
            return;
        }
        // The ROM version only picks which composing message the dialog shows.
        if (StaticUtils.getRomVersion() >= 10.0d) {
            this.shareProgressDialog = ProgressDialog.show(this, null, getString(R.string.composing_more_pic_new));
        } else {
            this.shareProgressDialog = ProgressDialog.show(this, null, getString(R.string.composing_more_pic));
        }
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream out = null;
                try {
                    // Each share writes a new PNG into the share folder, named by
                    // fu.generatePhotoName. If createNewFile fails, the error is logged and
                    // FileOutputStream still tries to open the file.
                    File file = new File(fu.getPicturePath(".vivoNotes/share") + "/"
                            + fu.generatePhotoName(NotesSharePreviewActivity.this.getApplicationContext()) + ".png");
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            NoteLog.errorWithTrace(NotesSharePreviewActivity.TAG, "---IOException!---", e);
                        }
                    }
                    out = new FileOutputStream(file);
                    // PNG compression is lossless, so the quality value 90 has no effect. The
                    // stream is flushed and closed before the file is shared, so receivers see the
                    // complete image.
                    NotesSharePreviewActivity.this.mSnapshotBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                    out.close();
                    Intent share = new Intent("android.intent.action.SEND");
                    share.setType("image/*");
                    Uri uri = Uri.fromFile(file);
                    String packageName;
                    // From API 28 the file goes out as a content URI from the app's file provider,
                    // and read permission is granted to every activity that matches the
                    // send intent (the query is limited to default matches). If the provider
                    // call fails, the file URI is kept.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        try {
                            uri = NotesFileProvider.getUriForFile(NotesSharePreviewActivity.this, "com.android.notes.fileprovider", file);
                        } catch (Exception e) {
                            NoteLog.errorWithTrace(NotesSharePreviewActivity.TAG, "<sharePicture> Exception --- ", e);
                        }
                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        for (ResolveInfo resolveInfo : NotesSharePreviewActivity.this.getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY)) {
                            if (resolveInfo != null) {
                                packageName = resolveInfo.activityInfo.packageName;
                                NotesSharePreviewActivity.this.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                    }
                    NoteLog.debug(NotesSharePreviewActivity.TAG, "set uri is " + uri);
                    share.putExtra("android.intent.extra.STREAM", uri);
                    if (NotesSharePreviewActivity.this.shareProgressDialog != null && !NotesSharePreviewActivity.this.isFinishing()) {
                        NotesSharePreviewActivity.this.shareProgressDialog.dismiss();
                    }
                    // Without a voice target a system chooser opens. With one, the switch below
                    // picks an intent for that package, and the target is then cleared.
                    if (NotesSharePreviewActivity.this.mVoiceShareTarget == null || "".equals(NotesSharePreviewActivity.this.mVoiceShareTarget)) {
                        NotesSharePreviewActivity.this.startActivity(Intent.createChooser(share, NotesSharePreviewActivity.this.mContext.getString(R.string.dialog_share)));
                    } else {
                        NoteLog.debug(NotesSharePreviewActivity.TAG, "---voice share---mVoiceShareTarget=" + NotesSharePreviewActivity.this.mVoiceShareTarget + ", mVoiceShareDirect=" + NotesSharePreviewActivity.this.mVoiceShareDirect);
                        Intent voiceIntent;
                        packageName = NotesSharePreviewActivity.this.mVoiceShareTarget;
                        // Three package names are mapped to helper methods that build SEND intents
                        // aimed at fixed components. For the first, the "moments" direction picks
                        // a different component.
                        switch (packageName) {
                            case "com.tencent.mm":
                                if ("moments".equals(NotesSharePreviewActivity.this.mVoiceShareDirect)) {
                                    voiceIntent = NotesSharePreviewActivity.this.shareToWXFriendsLine(uri);
                                } else {
                                    voiceIntent = NotesSharePreviewActivity.this.shareToWXFriend(uri);
                                }
                                break;
                            case "com.tencent.mobileqq":
                                voiceIntent = NotesSharePreviewActivity.this.shareToQQ(uri);
                                break;
                            case "com.sina.weibo":
                                voiceIntent = NotesSharePreviewActivity.this.shareToWeibo(uri);
                                break;
                            // The special value "no_target" also uses the chooser, but it still
                            // reports the voice result and clears the fields.
                            case "no_target":
                                voiceIntent = Intent.createChooser(share, NotesSharePreviewActivity.this.mContext.getString(R.string.dialog_share));
                                break;
                            default:
                                // Any other package receives the generic share intent limited to
                                // that package. If that package is not installed, startActivity
                                // throws and the catch below dismisses the dialog.
                                share.setPackage(NotesSharePreviewActivity.this.mVoiceShareTarget);
                                voiceIntent = share;
                                break;
                        }
                        // voiceIntent is null only when a helper caught an exception. No activity
                        // starts then, and no result is reported, but the target is still cleared.
                        if (voiceIntent != null) {
                            NotesSharePreviewActivity.this.startActivity(voiceIntent);
                            VoiceUtils.respondResult(1009);
                        }
                        NotesSharePreviewActivity.this.mVoiceShareTarget = null;
                        NotesSharePreviewActivity.this.mVoiceShareDirect = null;
                    }
                    if (NotesSharePreviewActivity.this.shareProgressDialog != null && !NotesSharePreviewActivity.this.isFinishing()) {
                        NotesSharePreviewActivity.this.shareProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while writing or sending is printed, and the dialog is dismissed
                    // unless the activity is finishing. The user gets no message.
                    if (NotesSharePreviewActivity.this.shareProgressDialog != null && !NotesSharePreviewActivity.this.isFinishing()) {
                        NotesSharePreviewActivity.this.shareProgressDialog.dismiss();
                    }
                } finally {
                    // Closes the stream when the try block threw before its own close. A second
                    // close on an already closed FileOutputStream does nothing.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Explicit SEND intent for the direct-chat component of the first mapped package, carrying the
     * image URI. Returns null if building it throws.
     */
    private Intent shareToWXFriend(Uri uri) {
        NoteLog.debug(TAG, "---voice shareToWXFriend---");
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
            intent.setType("image/*");
            intent.putExtra("android.intent.extra.STREAM", uri);
            return intent;
        } catch (Exception e) {
            NoteLog.debug(TAG, "---shareToFriend--- Exception:");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as shareToWXFriend, but aimed at the timeline component. It is chosen when the
     * direction is "moments".
     */
    private Intent shareToWXFriendsLine(Uri uri) {
        NoteLog.debug(TAG, "---voice shareToWXFriendsLine---");
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
            intent.setType("image/*");
            intent.putExtra("android.intent.extra.STREAM", uri);
            return intent;
        } catch (Exception e) {
            NoteLog.debug(TAG, "---shareToFriendsLine--- Exception:");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Explicit image SEND intent for the second mapped package. Returns null if building it
     * throws.
     */
    public Intent shareToQQ(Uri uri) {
        NoteLog.debug(TAG, "---voice shareToQQ---");
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
            intent.setType("image/*");
            intent.putExtra("android.intent.extra.STREAM", uri);
            return intent;
        } catch (Exception e) {
            NoteLog.debug(TAG, "---shareToQQ--- Exception:");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Explicit image SEND intent for the third mapped package's composer component. Returns null
     * if building it throws.
     */
    public Intent shareToWeibo(Uri uri) {
        NoteLog.debug(TAG, "---voiceshareToWeibo---");
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setComponent(new ComponentName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity"));
            intent.setType("image/*");
            intent.putExtra("android.intent.extra.STREAM", uri);
            return intent;
        } catch (Exception e) {
            NoteLog.debug(TAG, "---shareToWeibo--- Exception:");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The title divider shows only while the content is scrolled away from the top. The position
     * is read from the view, not from the scrollY argument.
     */
    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (this.mTitle != null) {
            this.mTitle.showDivider(v.getScrollY() > 0);
        }
    }

    /**
     * Ten-character record marker in the text. addMissingRecordSpan covers exactly its length from
     * the stored start, so it must match the text that was saved.
     */
    private String getRecordPlaceholder() {
        return "__RECORD__";
    }

    /**
     * Draws the whole share layout, including views scrolled out of sight, into an RGB_565 bitmap
     * of the layout's size. A copy is then kept in mSnapshotBitmap. RGB_565 has no alpha, so
     * transparent areas come out opaque.
     */
    private void captureShareBitmap() {
        this.mSnapshotBitmap = Bitmap.createBitmap(this.mSharedBitmapLayout.getWidth(), this.mSharedBitmapLayout.getHeight(), Bitmap.Config.RGB_565);
        this.mSharedBitmapLayout.draw(new Canvas(this.mSnapshotBitmap));
        if (this.mSnapshotBitmap != null) {
            this.mSnapshotBitmap = Bitmap.createBitmap(this.mSnapshotBitmap, 0, 0, this.mSnapshotBitmap.getWidth(), this.mSnapshotBitmap.getHeight(), null, false);
        }
    }

    /**
     * Margins, text colors and background are applied in that order. All three switch on the same
     * skin number, and each sets only the properties for that skin.
     */
    private void applySkin(int skinType) {
        applyLayoutMargins(skinType);
        applySkinTextColors(skinType);
        applySkinBackground(skinType);
    }

    private void emptyHook(int title, int margin) {
    }

    /**
     * Sets the top and bottom margin of the edit container for each skin, in dp. Skins not listed
     * get 13 and 70 dp.
     */
    private void applyLayoutMargins(int skinType) {
        switch (skinType) {
            case 6:
                setEditMargins(StaticUtils.dipToPx(this.mContext, 42), StaticUtils.dipToPx(this.mContext, 162));
                emptyHook(StaticUtils.dipToPx(this.mContext, 131), StaticUtils.dipToPx(this.mContext, 24));
                return;
            case 7:
                setEditMargins(StaticUtils.dipToPx(this.mContext, 13), StaticUtils.dipToPx(this.mContext, 85));
                emptyHook(StaticUtils.dipToPx(this.mContext, 224), StaticUtils.dipToPx(this.mContext, 70));
                return;
            case 8:
                setEditMargins(StaticUtils.dipToPx(this.mContext, 62), StaticUtils.dipToPx(this.mContext, 124));
                emptyHook(StaticUtils.dipToPx(this.mContext, 130), StaticUtils.dipToPx(this.mContext, 26));
                return;
            case 9:
                setEditMargins(StaticUtils.dipToPx(this.mContext, 42), StaticUtils.dipToPx(this.mContext, 162));
                emptyHook(StaticUtils.dipToPx(this.mContext, 240), StaticUtils.dipToPx(this.mContext, 26));
                return;
            case 16:
                setEditMargins(StaticUtils.dipToPx(this.mContext, 10), StaticUtils.dipToPx(this.mContext, 178));
                emptyHook(StaticUtils.dipToPx(this.mContext, 223), StaticUtils.dipToPx(this.mContext, 145));
                return;
            default:
                setEditMargins(StaticUtils.dipToPx(this.mContext, 13), StaticUtils.dipToPx(this.mContext, 70));
                emptyHook(StaticUtils.dipToPx(this.mContext, 240), StaticUtils.dipToPx(this.mContext, 26));
                return;
        }
    }

    /**
     * A negative argument leaves that margin as it is, so a caller can change only one side.
     * Layout params are set again so the change takes effect.
     */
    private void setEditMargins(int marginTop, int marginBottom) {
        FrameLayout.LayoutParams MarginParams = (FrameLayout.LayoutParams) this.editContainer.getLayoutParams();
        if (marginTop >= 0) {
            MarginParams.topMargin = marginTop;
        }
        if (marginBottom >= 0) {
            MarginParams.bottomMargin = marginBottom;
        }
        this.editContainer.setLayoutParams(MarginParams);
    }

    /**
     * Colors the content, title, date and "shared by" text, and picks the icon for each skin.
     * Several skins set only content and title in night mode, so the date and label keep their
     * earlier color.
     */
    private void applySkinTextColors(int skinType) {
        switch (skinType) {
            case 6:
                this.mContentEditText.setTextColor(this.mContext.getResources().getColor(R.color.skin_new_flower_text, null));
                this.mTitleText.setTextColor(this.mContext.getResources().getColor(R.color.skin_new_flower_text, null));
                this.mShareDate.setTextColor(this.mContext.getResources().getColor(R.color.skin_new_flower_text, null));
                this.mSharedByText.setTextColor(this.mContext.getResources().getColor(R.color.skin_new_flower_text, null));
                this.mVshareIcon.setBackgroundResource(R.drawable.v_icon_flower);
                return;
            case 7:
                this.mContentEditText.setTextColor(this.mContext.getResources().getColor(R.color.skin_default_text, null));
                this.mTitleText.setTextColor(this.mContext.getResources().getColor(R.color.skin_default_text, null));
                this.mSharedByText.setTextColor(this.mContext.getResources().getColor(R.color.skin_new_leaf_date, null));
                this.mVshareIcon.setBackgroundResource(R.drawable.v_icon_default);
                return;
            case 8:
                if (StaticUtils.isNightMode) {
                    this.mContentEditText.setTextColor(this.mContext.getResources().getColor(R.color.nightmode_skin_default_text, null));
                    this.mTitleText.setTextColor(this.mContext.getResources().getColor(R.color.nightmode_skin_default_text, null));
                } else {
                    this.mContentEditText.setTextColor(this.mContext.getResources().getColor(R.color.skin_default_text, null));
                    this.mTitleText.setTextColor(this.mContext.getResources().getColor(R.color.skin_default_text, null));
                    this.mShareDate.setTextColor(this.mContext.getResources().getColor(R.color.skin_new_letter_date, null));
                    this.mSharedByText.setTextColor(this.mContext.getResources().getColor(R.color.skin_new_letter_date, null));
                }
                this.mVshareIcon.setBackgroundResource(R.drawable.v_icon_letter);
                return;
            case 9:
            case 17:
                this.mContentEditText.setTextColor(this.mContext.getResources().getColor(R.color.skin_new_boat_text, null));
                this.mTitleText.setTextColor(this.mContext.getResources().getColor(R.color.skin_new_boat_text, null));
                this.mShareDate.setTextColor(this.mContext.getResources().getColor(R.color.skin_new_boat_text, null));
                this.mSharedByText.setTextColor(this.mContext.getResources().getColor(R.color.skin_new_boat_text, null));
                this.mVshareIcon.setBackgroundResource(R.drawable.v_icon_boat);
                return;
            case 10:
                if (StaticUtils.isNightMode) {
                    this.mContentEditText.setTextColor(this.mContext.getResources().getColor(R.color.nightmode_skin_default_text, null));
                    this.mTitleText.setTextColor(this.mContext.getResources().getColor(R.color.nightmode_skin_default_text, null));
                } else {
                    this.mContentEditText.setTextColor(this.mContext.getResources().getColor(R.color.skin_new_soda_text, null));
                    this.mTitleText.setTextColor(this.mContext.getResources().getColor(R.color.skin_new_soda_text, null));
                    this.mShareDate.setTextColor(this.mContext.getResources().getColor(R.color.skin_new_soda_text, null));
                    this.mSharedByText.setTextColor(this.mContext.getResources().getColor(R.color.skin_new_soda_text, null));
                }
                this.mVshareIcon.setBackgroundResource(R.drawable.v_icon_soda);
                return;
            case 16:
                if (StaticUtils.isNightMode) {
                    this.mContentEditText.setTextColor(this.mContext.getResources().getColor(R.color.nightmode_skin_default_text, null));
                    this.mTitleText.setTextColor(this.mContext.getResources().getColor(R.color.nightmode_skin_default_text, null));
                } else {
                    this.mContentEditText.setTextColor(this.mContext.getResources().getColor(R.color.skin_default_text, null));
                    this.mTitleText.setTextColor(this.mContext.getResources().getColor(R.color.skin_default_text, null));
                    this.mSharedByText.setTextColor(this.mContext.getResources().getColor(R.color.white, null));
                }
                this.mVshareIcon.setBackgroundResource(R.drawable.v_icon_default);
                return;
            default:
                if (StaticUtils.isNightMode) {
                    this.mContentEditText.setTextColor(this.mContext.getResources().getColor(R.color.nightmode_skin_default_text, null));
                    this.mTitleText.setTextColor(this.mContext.getResources().getColor(R.color.nightmode_skin_default_text, null));
                } else {
                    this.mContentEditText.setTextColor(this.mContext.getResources().getColor(R.color.skin_default_text, null));
                    this.mTitleText.setTextColor(this.mContext.getResources().getColor(R.color.skin_default_text, null));
                    this.mShareDate.setTextColor(this.mContext.getResources().getColor(R.color.skin_new_leaf_date, null));
                    this.mSharedByText.setTextColor(this.mContext.getResources().getColor(R.color.skin_new_leaf_date, null));
                }
                this.mVshareIcon.setBackgroundResource(R.drawable.v_icon_default);
                return;
        }
    }

    /**
     * Sets the background layout or its top, middle and bottom images for each skin. Skins 16 and
     * 17 return without changes, and unknown skins get the white background.
     */
    private void applySkinBackground(int skinType) {
        switch (skinType) {
            case 1:
                this.mBackgroundLayout.setBackgroundResource(R.drawable.skin_background_letter);
                return;
            case 3:
                this.mBackgroundLayout.setBackgroundResource(R.drawable.skin_background_leaf);
                return;
            case 4:
                this.mBackgroundLayout.setBackgroundResource(R.drawable.edit_view_content_bg_green);
                return;
            case 5:
                StaticUtils.switchViewNightMode(this.mShareDate, 1);
                this.mBackgroundLayout.setBackgroundResource(R.drawable.skin_background_white);
                return;
            case 6:
                this.mBackgroundLayout.setBackgroundResource(R.drawable.skin_new_flower);
                return;
            case 7:
                this.mBackgroundLayout.setBackgroundResource(R.color.white);
                this.mBottomBackground.setBackgroundResource(R.drawable.skin_new_leaf_bottom);
                StaticUtils.switchViewNightMode(this.mBackgroundLayout, 0);
                StaticUtils.switchViewNightMode(this.editContainer, 0);
                return;
            case 8:
                this.mBackgroundLayout.setBackgroundResource(R.drawable.skin_background_letter);
                this.mTopBackground.setBackgroundResource(R.drawable.skin_new_letter_top_share);
                this.mMiddleBackground.setBackgroundResource(R.drawable.skin_new_letter_repeat_share);
                this.mBottomBackground.setBackgroundResource(R.drawable.skin_new_letter_bottom);
                return;
            case 9:
                this.mMiddleBackground.setBackgroundResource(R.drawable.skin_new_boat_top);
                this.mBottomBackground.setBackgroundResource(R.drawable.skin_new_boat_bottom);
                StaticUtils.switchViewNightMode(this.mShareDate, 1);
                return;
            case 10:
                this.mBackgroundLayout.setBackgroundResource(R.drawable.skin_new_soda);
                return;
            case 11:
                this.mBackgroundLayout.setBackgroundResource(R.drawable.skin_background_new_white);
                return;
            case 12:
                this.mBackgroundLayout.setBackgroundResource(R.drawable.skin_background_grad_purple);
                return;
            case 13:
                this.mBackgroundLayout.setBackgroundResource(R.drawable.skin_background_grad_green);
                return;
            case 14:
                this.mBackgroundLayout.setBackgroundResource(R.drawable.skin_background_grad_red);
                return;
            case 15:
                this.mBackgroundLayout.setBackgroundResource(R.drawable.skin_background_grad_blue);
                return;
            case 16:
            case 17:
                return;
            default:
                this.mBackgroundLayout.setBackgroundResource(R.drawable.skin_background_white);
                StaticUtils.switchViewNightMode(this.mShareDate, 1);
                return;
        }
    }

    /**
     * Turns pixel dimensions into sp for setTextSize: size times fontScaleBig divided by
     * scaledDensity, minus 1. For example, 48 px at scale 1 and density 3 gives 16 - 1 = 15 sp.
     * Failures leave the layout's sizes.
     */
    private void applyTextSizes() {
        try {
            float scale = StaticUtils.fontScaleBig;
            float contentTextSize = this.mContext.getResources().getDimension(R.dimen.content_text_size);
            float titleTextSize = this.mContext.getResources().getDimension(R.dimen.edit_title_text_size);
            float scaledDensity = this.mContext.getResources().getDisplayMetrics().scaledDensity;
            this.mContentEditText.setTextSize(((contentTextSize * scale) / scaledDensity) - 1.0f);
            this.mTitleText.setTextSize(((titleTextSize * scale) / scaledDensity) - 1.0f);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the widest TableSpan in the text, or 0 when there is no table.
     */
    private int getMaxTableWidth() {
        int maxLen = 0;
        for (TableSpan spanItem : this.mContentEditText.getEditableText().getSpans(0, this.mContentEditText.getText().length(), TableSpan.class)) {
            maxLen = Math.max(maxLen, spanItem.getTableWidth());
        }
        return maxLen;
    }

    /**
     * When a table is wider than the normal width, the skin layout is widened so the table fits.
     * For example, a 1200 px table plus 2 * 48 px padding gives 1296, which is above 1080 - 72 =
     * 1008, so the width becomes 1296. Otherwise the layout keeps the screen width minus padding.
     */
    private void adjustContentWidth() {
        int tableWidth = getMaxTableWidth();
        int start = getResources().getDimensionPixelSize(R.dimen.edit_in_share_preview_content_padding_start) * 2;
        int padding = getResources().getDimensionPixelSize(R.dimen.main_area_padding_start) + getResources().getDimensionPixelSize(R.dimen.main_area_padding_end);
        int width = start + tableWidth;
        int normalWidth = DisplayHelper.getInstance().getScreenWidth() - padding;
        NoteLog.debug(TAG, "<===>width:" + width + "; normalWidth: " + normalWidth);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mSkinContentLayout.getLayoutParams();
        if (tableWidth != 0 && width > normalWidth) {
            layoutParams.width = width;
        } else {
            layoutParams.width = normalWidth;
        }
        this.mSkinContentLayout.setLayoutParams(layoutParams);
    }
}
