package com.android.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.input.NotesInputConnection;
import com.android.notes.insertbmpplus.AsyncBitmapLoader;
import com.android.notes.insertbmpplus.EmptyImageSpanEssentialUtils;
import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.insertbmpplus.GalleryBitmapCache;
import com.android.notes.multiscreen.MultiScreenInteractionHelper;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.noteseditor.SpeechHelper;
import com.android.notes.noteseditor.imageselector.ImageSelectorAdapter;
import com.android.notes.notetype.WidgetExpressSMSBean;
import com.android.notes.recorder.AudioRecorder2;
import com.android.notes.table.TableMenuHelper;
import com.android.notes.table.TableUtils;
import com.android.notes.utils.FfpmReporter;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.LanguageUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.utils.Triple;
import com.android.notes.utils.VcdExceptionUtils;
import com.android.notes.widget.AnimateImageView;
import com.android.notes.widget.CustomScrollView;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.SkinButton;
import com.android.notes.widget.bottomtool.StateButton;
import com.vivo.app.VivoContextListDialog;

import java.io.File;
import java.util.ArrayList;

public class EditWidgetFragment extends NotesBaseFragment implements
		View.OnClickListener, View.OnDragListener,
		BBKNoteAlarmTimePicker.OnTimeChangedListener,
		NotesInputConnection.OnBackspaceListener, TableMenuHelper.MenuItem.ClickListener,
		LinedEditText.OnTextViewChangeListener {

	static {
		// The three fields below have no initializers, so the values set here survive; adding "=
		// null" to their declarations would wipe them, since static initializers run in textual
		// order.
		STATE_NEW = EditorActions.actionAdd;
		STATE_EDIT = EditorActions.actionView;
		MODE_EDIT = EditorActions.actionEdit;
	}

	public static String STATE_NEW;
	public static String STATE_EDIT;
	public static String MODE_EDIT;
	private RelativeLayout headerLayout;
	private RelativeLayout contentLayout;
	private StateButton stateButton;
	NotesSaveLoadHelper noteEditor;
	private SpeechHelper speechHelper;
	private LayoutInflater layoutInflater;
	private PopupWindow popupWindow;
	private String cameraPath;
	private String currentMode;
	private LinedEditText contentEditText;
	private CustomScrollView scrollView;
	private SkinButton confirmButton;
	private SkinButton cancelButton;
	private VivoContextListDialog contextDialog;
	private AlertDialog messageDialog;
	private AlertDialog confirmDialog;
	private AlertDialog alertDialog2;
	private AudioRecorder2 recorderController;
	private EmptyImageSpanEssentialUtils imageInserter;
	private ArrayList<Uri> imageUris;
	private ImageSelectorAdapter imageSelectorAdapter;
	private WidgetExpressSMSBean expressSmsBean;
	private boolean isStarted;
	private RelativeLayout pictureContainer;
	EditWidget editWidget;
	private Context context;
	private TextView dateText;

	private boolean keepOriginal = true;

	private boolean isLoading = false;

	private int insertPosition2 = 0;

	private boolean isRecordingVoice = false;

	private boolean hasPassword = false;
	private ArrayList<Uri> imageUriList = null;

	private ViewGroup overlayLayout = null;

	private MultiScreenInteractionHelper multiScreenHelper = null;

	private boolean expressCreatePending = true;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		NoteLog.debug("EditWidgetFragment", "----onActivityResult--requestCode="
				+ requestCode + ", resultCode=" + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			boolean hasPermission = PermissionUtils
					.hasWriteStoragePermission(context);
			switch (requestCode) {
			case 2: // picture taken with the camera
				if (!hasPermission) {
					editWidget.finish();
				}
				editWidget.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
								| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				insertCameraPicture();
				editWidget.overridePendingTransition(0,
						R.anim.camera_close_exit);
				break;
			case 105: // folder chosen for the note
				try {
                    if(editWidget == null) {
                        return ;
                    }
					String moveSingleNoteFail = context.getString(R.string.moveSingleNoteFail);
                    String moveSingleNoteSuccess;
					boolean success = true;

					long selectFolderID = data.getLongExtra("selectFolderID",
							0);
					String selectFolderName = data.getStringExtra("selectFolderName");
					Uri url = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/"
							+ noteEditor.getNoteInfo().getNoteId());
					// The folder id and success toast follow only from a provider update that
					// changed at least one row.
					if (url != null) {
                        NoteLog.debug("EditWidgetFragment", "the uri is " + url);
						ContentValues values = new ContentValues();
						values.put("folderID",
								selectFolderID);
						values.put("dirty", 1);
						// A note moved while it has a password is stored with has_passwd cleared.
						if (hasPassword) {
							values.put("has_passwd", 0);
						}
						int result = editWidget.getContentResolver().update(url, values, null, null);
						if (result <= 0) {
                            NoteLog.debug("EditWidgetFragment", "the move fail!");
							success = false;
						}
					} else {
                        NoteLog.debug("EditWidgetFragment", "the url is null");
						success = false;
					}
					String tip;
					if (success) {
						moveSingleNoteSuccess = context.getString(R.string.moveSingleNoteSuccess);
						tip = moveSingleNoteSuccess + " " + selectFolderName;
						// The in-memory note is updated only after the database update succeeded,
						// keeping both in step.
						noteEditor.getNoteInfo().setFolderId(selectFolderID);
                        if(editWidget != null) {
                            editWidget.onNoteMoved();
                        }
					}else {
						tip = moveSingleNoteFail;
					}

					Toast.makeText(editWidget, tip,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
                    NoteLog.debug("EditWidgetFragment", "onActivityResult---REQUEST_FOLDERID---FAIL");
					String moveSingleNoteFail = context.getString(R.string.moveSingleNoteFail);
					Toast.makeText(editWidget, moveSingleNoteFail, Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				noteEditor.lockNote();
				break;
			case 5:
				noteEditor.unlockNote();
				break;
			case 8:
				encryptNote();
				StaticUtils.overrideTaskCloseAnim(editWidget);
				break;
			case 9:
				StaticUtils.sendShowEncryptedContent(context);
				StaticUtils.overrideTaskCloseAnim(editWidget);
				break;
			case 10: // password checked before editing
				headerLayout.setVisibility(View.VISIBLE);
				initTransitionLayout();
				contentLayout.setVisibility(View.GONE);
				StaticUtils.flagE = false;
				editWidget.onNoteUnlocked();
                StaticUtils.sendBlurEncryptedContent(context);
				if(editWidget.shouldShowSoftInput()) {
					// The keyboard is shown 300 ms after unlocking, not at once.
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showSoftKeyboard(contentEditText);
						}
					}, 300);
				}
				StaticUtils.overrideTaskCloseAnim(editWidget);
				break;
			case 11:
				decryptNote();
				addWidgetToDesktop();
				StaticUtils.overrideTaskCloseAnim(editWidget);
				break;
			case 22: // table inserted
				if (!hasPermission) {
					editWidget.finish();
				}
				// A negative start means no selection, so no paragraph span is cleared and nothing
				// is saved.
				int selectionStart = ComponentManager.getManager(1, this)
						.getSelectionRange(contentEditText)[0];
				NoteLog.debug("EditWidgetFragment", "onActivityResult table startPos:" + selectionStart);
				if (selectionStart >= 0) {
					clearParagraphSpan(selectionStart, selectionStart + 1);
					// Only in view mode is the note saved right away after a table is inserted.
					if (EditorActions.actionView.equals(currentMode)) {
						setModified(true);
						saveNote();
					}
				}
				TableUtils.setTableSkin((Editable) (contentEditText.getEditableText()), noteEditor
						.getNoteInfo().getSkin());
				expandContentHeight();
				break;
			case 1: // pictures picked from the gallery
				if (!hasPermission) {
					editWidget.finish();
				}
				int count = 0;
				// Without a stream extra the count stays 0 and no picture task is created.
				if (data.getParcelableArrayListExtra(Intent.EXTRA_STREAM) != null) {
					count = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM)
							.size();
					imageUris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				}
                NoteLog.debug("EditWidgetFragment", "----onActivityResult---count:" + count);
				addPicturesFromGallery(imageUris, 0, count);
				break;
			case 3: { // reminder set
				// A missing extra yields -1, which is passed on to showReminder as is.
				long alarmTime = data.getLongExtra("alarmTimeMillis", -1);

				if (TextUtils.equals(currentMode, STATE_NEW)
						|| TextUtils.equals(currentMode, MODE_EDIT)) {
					editWidget
							.getWindow()
							.setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
											| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
				int alarmmode = data.getIntExtra("alarmMode", 0);
				// The alarm mode is stored on the note as its decimal string.
				noteEditor.getNoteInfo().setProperty("alarm_mode", String.valueOf(alarmmode));
				showReminder(alarmTime);
				editWidget.onAlarmSet();
			} break;
			case 12:
				editWidget.overridePendingTransition(0,
						R.anim.camera_close_exit);
				break;
			default:
				break;
			}
		} else {
			switch (requestCode) {
			case 2:
				// A cancelled capture deletes the file prepared for the photo.
				FileUtils2.getInstance(context).deleteFile(cameraPath);
				if (null != editWidget) {
					editWidget.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
									| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					editWidget.overridePendingTransition(0,
							R.anim.camera_close_exit);
				}
				break;
			case 3:
				if (TextUtils.equals(currentMode, STATE_NEW)
						|| TextUtils.equals(currentMode, MODE_EDIT)) {
					if (editWidget != null) {
						editWidget
								.getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
												| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
				// Asking consumes the pending flag, so only the first cancelled reminder can
				// discard the express note; later cancels just close the picker.
				if (hasPendingExpressContent() && data != null) {
					long alarmTime = data.getLongExtra("alarmTimeMillis", -1);

					// An alarm time of exactly 0 drops the just-created express note and closes
					// the screen; a missing extra gives -1 and keeps the note.
					if (alarmTime == 0 && editWidget != null) {
						if (noteEditor.getNoteInfo().getNoteUri() != null) {
							editWidget.getContentResolver().delete(noteEditor.getNoteInfo().getNoteUri(),
									null, null);
						}
						editWidget.finish();
					}
				}
				break;
			case 4:
				noteEditor.lockNote();
				break;
			case 5:
				noteEditor.unlockNote();
				break;
			case 8:
			case 9:
			case 11:
				StaticUtils.overrideTaskCloseAnim(editWidget);
				break;
			case 10:
				StaticUtils.flagE = false;
				if (editWidget != null) {
					// A cancelled password check returns to a fresh Notes task and closes this
					// screen.
					Intent intent = new Intent(editWidget, Notes.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					editWidget.startActivity(intent);
					StaticUtils.overrideTaskCloseAnim(editWidget);
					editWidget.finish();
				}
				break;
			case 12:
				editWidget.overridePendingTransition(0,
						R.anim.camera_close_exit);
				break;
			default:
				break;
			}
		}
	}

	// True only the first time it is asked while express content is waiting to be created.
	private boolean hasPendingExpressContent() {
		// The flag is cleared only when content is actually present, so a call made before the
		// content arrives does not use up the one-time answer.
		boolean pending = expressCreatePending;
		boolean hasContent = (expressSmsBean != null && !TextUtils
				.isEmpty(expressSmsBean.getExpressCreateContent()));

		if (pending && hasContent) {
			expressCreatePending = false;
		}
		return pending && hasContent;
	}

	@Override
	public void onPause() {
		NoteLog.debug("EditWidgetFragment", "---onPause---");
		isStarted = true;
		super.onPause();

		isLoading = false;
		dismissDialogs(0);
		hideSoftKeyboard();

		if (STATE_EDIT.equals(currentMode)) {
			if (scrollView != null) {
				scrollView.setFocusable(true);
				scrollView.setFocusableInTouchMode(true);
				scrollView.requestFocus();
			}
		}
		// States 1 to 4 keep the recorder running across pause; any other state resets it. State 1
		// also posts message 0x1001 when a handler exists.
		if (recorderController.getState() != 1
				&& recorderController.getState() != 4
				&& recorderController.getState() != 2
				&& recorderController.getState() != 3
				) {
			recorderController.reset();
		}else{
            if(recorderController.getState() == 1){
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(0x1001);
				}
			}
		}
		if ((this.speechHelper != null) && (this.speechHelper.isListening())) {
			this.speechHelper.stopListening();
		}

		if ((this.overlayLayout != null)
				&& (0 == this.overlayLayout.getVisibility())) {
			hideBottomSelector(50);
		}
		if (imageUriList != null && imageSelectorAdapter != null) {
			// Clearing the list and passing it back leaves the selector adapter empty after pause.
			imageUriList.clear();
			imageSelectorAdapter.setImages(imageUriList);
		}
		setEditable(false);
		if (multiScreenHelper != null) {
			multiScreenHelper.onPause();
		}
	}

	@Override
	public void onStop() {
		NoteLog.debug("EditWidgetFragment", "---onStop---");
		super.onStop();
		// Dialogs are cancelled on stop so they do not outlive the visible screen.
		if (contextDialog != null) {
			contextDialog.cancel();
		}
		if (confirmDialog != null) {
			confirmDialog.cancel();
		}
	}

	private void insertCameraPicture() {
        NoteLog.debug("EditWidgetFragment", "onActivityResult  REQUEST_CAMARA = mPhotoPath=" + cameraPath);

		// The background task reads this local copy because cameraPath is overwritten with the
		// span's directory a few lines below, before the task may run.
		String path = cameraPath;
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				StaticUtils.createAllThumbnails(context, path);
                FileUtils2.getInstance(context).copyPicIfScoped(path);
			}
		});

		EmptyNotesImageSpan span = imageInserter.createSpan(cameraPath, 2,
				8, keepOriginal);
		cameraPath = imageInserter.getLastDirectory();
		Editable e = contentEditText.getEditableText();
		int where = contentEditText.getSelectionStart();

		// The image is inserted only when a directory is known; with no span, a language-specific
		// placeholder named after the file is shown and the failure is reported.
		if (cameraPath != null) {
            if (span == null) {
                if(LanguageUtils.isChineseSimplified()) {
                    NoteLog.debug("EditWidgetFragment", "emptyImageSpan2 == nullmPhotoPath=" + cameraPath);
					addPictureImageSpan(
							EmptyImageSpanEssentialUtils.getFileName(cameraPath),
							BitmapFactory.decodeResource(getResources(),
									R.drawable.file_not_exist_chinese));
                    VcdExceptionUtils.reportException("WidgetAddPictureFormCarmera", "NullPointerException");

                } else {
                    NoteLog.debug("EditWidgetFragment", "emptyImageSpan2 == nullmPhotoPath=" + cameraPath);
					addPictureImageSpan(
							EmptyImageSpanEssentialUtils.getFileName(cameraPath),
							BitmapFactory.decodeResource(getResources(),
									R.drawable.file_not_exist_eng));
                    VcdExceptionUtils.reportException("WidgetAddPictureFormCarmera", "NullPointerException");

                }
            } else {
                String insert;
                int checkStringLenth = 0;

                File file = new File(cameraPath, span.getFileName());
                // Nothing is inserted if the captured file is not on disk at the expected path.
                if (file.exists()) {
                    if (!NotesUtils.endsWithText(contentEditText.getText(), where, "\n")
                            && !NotesUtils.endsWithText(contentEditText.getText(), where, "__END_OF_PART__")) {
                        // Without a preceding newline or part marker the image gets its own line:
                        // for "a.jpg" the insert is "\n__END_OF_PART__a.jpg__END_OF_PART__", with
                        // the span starting at 1 so the newline stays plain text.
                        insert = "\n" + "__END_OF_PART__" + file.getName() + "__END_OF_PART__";
                        where++;
                        checkStringLenth = 1;
                    } else {
                        insert = "__END_OF_PART__" + file.getName() + "__END_OF_PART__";
                    }

                    SpannableString ss = new SpannableString(insert);
                    ss.setSpan(span, checkStringLenth, insert.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // A negative selection start means there is no cursor, so the image is
                    // appended at the end of the text instead.
                    if (contentEditText.getSelectionStart() >= 0) {
                        NoteLog.debug("EditWidgetFragment", "---insert [Enter Key] 3=" + insert
                                + "---SelectionStart="
                                + contentEditText.getSelectionStart());
                        e.insert(contentEditText.getSelectionStart(),
                                ss);
                    } else {
                        NoteLog.debug("EditWidgetFragment", "---insert [Enter Key] 4="  + insert
                                + "---"
                        );
                        e.insert(contentEditText.getText().length(),
                                ss);
                    }
                    // The line break goes right after the first occurrence of the inserted marker
                    // text in the content.
                    NotesUtils.appendLineBreak(contentEditText, contentEditText.getText().toString().
                            indexOf(insert) + insert.length());
                    clearParagraphSpan(where, where);
                }
            }
		}
	}

	/**
	 * Builds one task per index in [start, end); with start equal to end no task is queued. Tasks
	 * are queued in index order and handed over together.
	 */
	private void addPicturesFromGallery(final ArrayList<Uri> uris, int start,
			int end) {
		ArrayList<ThreadPoolUtils.BackgroundTask> tasks =
				new ArrayList<ThreadPoolUtils.BackgroundTask>();

		for (int i = start; i < end; i++) {
            NoteLog.debug("EditWidgetFragment", "----addPictureFormGallary---i:" + i);

			// Each task keeps its own index; the one with index end - 1 is treated as the last
			// picture.
			final int index = i;
			tasks.add(new ThreadPoolUtils.BackgroundTask() {
				@Override
				public Object doInBackground() {
					return loadPicture();
				}
				public Triple loadPicture() {
					String picPathFromList = StaticUtils.getImagePathFromList(editWidget,
							uris, index);
                    NoteLog.debug("EditWidgetFragment", "addPictureFormGallary: path=" + picPathFromList);
					if (picPathFromList != null) {
						Triple triple = imageInserter.createSpanWithPath(
								picPathFromList, 4, 8, keepOriginal);
						EmptyNotesImageSpan emptyImageSpan2 = null;
						if (triple != null) {
							emptyImageSpan2 = (EmptyNotesImageSpan) triple.first;
						}
						String mPhotoPath = "";
						if (triple != null) {
							mPhotoPath = (String) triple.second;
						}
						String cpoyPath = null;
						if (emptyImageSpan2 != null) {
							cpoyPath = emptyImageSpan2.getFileName();
						}
                        NoteLog.debug("EditWidgetFragment", "cpoyPath="+cpoyPath);
						if (!StaticUtils.isValidPicName(picPathFromList, cpoyPath)) {
							Toast.makeText(editWidget, context.getString(R.string.fail_to_load_image),
									Toast.LENGTH_SHORT).show();
							return null;
						}
						AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader(
								context, picPathFromList, cpoyPath);
						// On a cache miss the bitmap is loaded into the cache and read again; it
						// can still be null afterwards.
						Bitmap pic = GalleryBitmapCache.getInstance().getBitmap(picPathFromList);
						if (pic == null) {
							asyncBitmapLoader.loadIntoCache();
							pic = GalleryBitmapCache.getInstance().getBitmap(picPathFromList);
						} else if (pic != null
								&& !pic.isRecycled()) {
                            NoteLog.debug("EditWidgetFragment", "pic != null");
						}
						// The picked file is copied to the path chosen by the span helper;
						// thumbnail work for that path is scheduled separately below.
						if (mPhotoPath != null) {
							FileUtils2 fileUtils2 = FileUtils2.getInstance(
									context);
                            NoteLog.debug("EditWidgetFragment", "addPictureFormGallary: mPhotoPath=" + mPhotoPath);
							fileUtils2.copyFileChecked(new File(picPathFromList),
									new File(mPhotoPath));

						} else {
							if (pic == null) {
                                NoteLog.error("EditWidgetFragment", "pic is null");
							} else if (mPhotoPath == null) {
                                NoteLog.error("EditWidgetFragment", "mPhotoPath is null");
							}
						}
						final String thumbnailPath = mPhotoPath;
						ThreadPoolUtils.execute(() -> {
							StaticUtils.createAllThumbnails(context, thumbnailPath);
							FileUtils2.getInstance(context).copyPicIfScoped(thumbnailPath);
						});

						// Result holds the copied file name, its span (may be null) and the source
						// path; null means the picture could not be resolved.
						return new Triple<String, EmptyNotesImageSpan,
								String>(cpoyPath, emptyImageSpan2, picPathFromList);
					}
					return null;
				}

				@Override
				public void onPostExecute(Object obj) {
					insertPicture((Triple<String, EmptyNotesImageSpan, String>) obj);
				}

				public void insertPicture(Triple<String, EmptyNotesImageSpan, String> result) {
					NoteLog.debug("EditWidgetFragment", "onEnd start " + index);
					int checkStringLenth = 0;
					if (result != null) {
						String cpoyPath = result.first;
						EmptyNotesImageSpan emptyImageSpan2 = result.second;
						String picDirectory = result.third;
						Editable e = contentEditText.getEditableText();
						int where = contentEditText.getSelectionStart();

						String insert;
						if (!NotesUtils.endsWithText(contentEditText.getText(), where, "\n")
								&& !NotesUtils.endsWithText(contentEditText.getText(), where, "__END_OF_PART__")) {
							insert = "\n" + "__END_OF_PART__" + cpoyPath + "__END_OF_PART__";
                            checkStringLenth = 1;
                            where ++ ;
						} else {
							insert = "__END_OF_PART__" + cpoyPath + "__END_OF_PART__";
						}

						if (emptyImageSpan2 != null) {
							// Only the last picture is marked checked and animated into place,
							// using the last URI of the list.
							if (index == end - 1) {
								emptyImageSpan2.setChecked(true);
							}
							SpannableString ss = new SpannableString(insert);
							ss.setSpan(emptyImageSpan2, checkStringLenth,
									insert.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							if (contentEditText.getSelectionStart() >= 0) {
                                NoteLog.debug("EditWidgetFragment", "---insert [Enter Key]=" + insert
                                        + "---SelectionStart="
                                        + contentEditText.getSelectionStart());
								e.insert(
										contentEditText.getSelectionStart(), ss);
							} else {
                                NoteLog.debug("EditWidgetFragment", "---insert [Enter Key] 2=" + insert
                                        + "---"
                                );
								e.insert(contentEditText.getText().length(), ss);
							}
							if (index == end - 1) {
								AnimateImageView animImg = AnimateImageView.create(context, pictureContainer);
								String curInsert = insert;

								uiHandler.post(() -> {
									animImg.load(contentEditText, emptyImageSpan2, uris.get(uris.size() - 1))
											.jumpInto(()->{
												// The line break is added after the animation
												// finishes, just past the inserted marker text.
												int contentCursor = contentEditText.getText().toString().indexOf(curInsert)
														+ curInsert.length();
												NotesUtils.appendLineBreak(contentEditText, contentCursor);
												return null;
											});
								});
							}
						} else {
							if(LanguageUtils.isChineseSimplified()) {
								addPictureImageSpan(
										EmptyImageSpanEssentialUtils
												.getFileName(picDirectory),
										BitmapFactory.decodeResource(
												getResources(),
												R.drawable.file_not_exist_chinese));
                                FfpmReporter.report("10065_17", 2, 1, "10065_17_1", 1,
                                        "insert image failed, image path=" + picDirectory);
							} else {
								addPictureImageSpan(
										EmptyImageSpanEssentialUtils
												.getFileName(picDirectory),
										BitmapFactory.decodeResource(
												getResources(),
												R.drawable.file_not_exist_eng));
                                FfpmReporter.report("10065_17", 2, 1, "10065_17_1", 1,
                                        "insert image failed, image path=" + picDirectory);
							}
						}
						clearParagraphSpan(where, where);
						expandContentHeight();
					} else {
						Toast.makeText(EditWidgetFragment.this.editWidget,
								EditWidgetFragment.this.context.getString(R.string.fail_to_load_image),
								Toast.LENGTH_SHORT).show();
					}
					NoteLog.debug("EditWidgetFragment", "onEnd end " + index);
				}
			});
		}
		ThreadPoolUtils.executeSequentially(tasks, editWidget);
	}

	private class NoteSavingListener implements NotesSaveLoadHelper.SaveCallback {
		@Override
		public void onSaveStarted() {
            NoteLog.debug("EditWidgetFragment", "---enter onNoteSaving---");
			// A save resets the active note count and marks saving before any other work.
			EditWidgetFragment.activeNoteCount = 0;
            isNoteSaving = true;
		}

		@Override
		public void onSaveFinished() {
            // Note URI and edit mode are taken from the helper once the save has finished.
            noteUri = noteEditor.getNoteInfo().getNoteUri();
            setEditMode(noteEditor.getState());

			if (uiHandler != null) {
				// Title and alarm hint are updated through uiHandler; with no handler they are
				// left as they are.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
					    titleView.setText(noteEditor.getNoteInfo().title);
                        alarmHintText.setText(noteEditor.getNoteInfo().alarmHint);
					}
				});
			}
		}
	}

	private class FocusedEditState {
		LinedEditText editText;
		int cursorPosition;
		/**
		 * Field initializers run before the constructor body, so the focused child is captured at
		 * construction time and editText is still null when the body starts.
		 */
		RelativeLayout focusedLayout = (RelativeLayout) contentLayout2
				.getFocusedChild();

		FocusedEditState() {
			// When the focused child is the content block, the cursor goes to the end of its text;
			// any other focused child leaves editText null and cursorPosition 0.
			if (null == editText && null != focusedLayout
					&& R.id.content == focusedLayout.getId()) {
				editText = (LinedEditText) focusedLayout
						.findViewById(R.id.line_edit_text);
				cursorPosition = editText.getText().length();
			} else if (null != editText) {
				cursorPosition = editText.getSelectionStart();
			}
		}

		public LinedEditText getEditText() {
			return editText;
		}

		public void setCursorPosition(int cursorPosition) {
			this.cursorPosition = cursorPosition;
		}

		public void setEditText(LinedEditText editText) {
			this.editText = editText;
		}
	}

	private class ClearPicCacheReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Drops the cached bitmap for the path in the "picture" extra so it is decoded again
			// on next use.
			if (intent.getAction().equals(
					"com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
				String picPath = intent.getStringExtra("picture");
				GalleryBitmapCache.getInstance().removeBitmap(picPath);
			}
		}
	}

	static class ColorShadowBuilder extends View.DragShadowBuilder {

		private Drawable shadowDrawable;

		ColorShadowBuilder(View view) {
			super(view);
			shadowDrawable = new ColorDrawable(Color.LTGRAY);
		}

		@Override
		public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
			int width = getView().getWidth();
			int height = getView().getHeight();
			shadowDrawable.setBounds(0, 0, width, height);
			// The shadow is half the view's size in each direction, e.g. 100x50 for a 200x100
			// view, while the drawable keeps the full bounds.
			shadowSize.set(width / 2, height / 2);
		}

		@Override
		public void onDrawShadow(Canvas canvas) {
			shadowDrawable.draw(canvas);
		}
	}



}
