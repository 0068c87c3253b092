/*
 * Static helpers behind saving a note from the editor: they decide whether a note has anything to
 * keep, derive a short title from parsed content, and keep the picture and record tables in step
 * with the image and recording markers in that content. buildPictureOperations and saveRecordsToDb
 * share one pattern: collect the names the content references, query the rows stored for the note
 * id, delete stored rows no longer referenced, drop matched names from the pending list, then
 * insert the rest with a scoped_storage flag chosen by file checks. deleteInvalidRecordData scans
 * every record row instead. All database access goes through the application-wide content
 * resolver.
 */
package com.android.notes.noteseditor;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.EditText;

import com.android.notes.NotesApplication;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.recorder.RecordUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.ScopedStorageUtils;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditorUtils {
	private static final String TAG = "EditorUtils";

    /**
     * Returns true when the note should be kept: at once if it carries an alarm id above zero,
     * otherwise when the content or the tag has text left after stripping. Live views take
     * priority over the NoteInfo values. With neither a content view nor a NoteInfo it logs and
     * returns false. Example: content made only of bullet markers, spaces and zero-width spaces,
     * with an empty tag, strips to nothing, so the result is false.
     */
    public static boolean isNoteEmpty(NoteInfo noteInfo, EditText editText, EditText tagView) {
		if (noteInfo != null && noteInfo.getAlarmId() > 0) {
			return true;
		}
		String contentTextString = "";
		String tagString = "";
        if (editText != null) {
            contentTextString = getTextString(editText).trim();
        } else if (noteInfo != null) {
            contentTextString = noteInfo.getContent().trim();
        } else {
            NoteLog.error(TAG, " edit == null && noteInfo == null!");
            return false;
        }

		String purge;
		// The pieces are joined with | so each is one alternative in a single regex. Removing
		// normal-tag markers, bullet and circle characters, plain spaces and zero-width spaces
		// makes a note holding only list markup count as empty.
		if (!TextUtils.isEmpty(contentTextString)) {
			purge = "(_TAG_OF_NORMAL_)|" + NoteInfo.BULLET_CHAR + "|" + NoteInfo.CIRCLE_CHAR
					+ "| |\u200B";
			purge = contentTextString.replaceAll(purge, "");
		} else {
			purge = contentTextString;
		}

		boolean isContentEmpty = TextUtils.isEmpty(purge.trim());
        if (tagView != null) {
            tagString = getTextString(tagView).trim();
        } else if (noteInfo != null) {
            tagString = noteInfo.getTag();
            if (tagString != null) {
                tagString = tagString.trim();
            }
        }
        boolean isTagEmpty = TextUtils.isEmpty(tagString);
		NoteLog.billDebug(TAG, "contentTextString=" + contentTextString + " , bool1=" + isContentEmpty
				+ " , bool2=" + isTagEmpty);
		return !(isContentEmpty && isTagEmpty);
	}

	/**
	 * Returns the view's current text, or an empty string for a null view.
	 */
	public static String getTextString(EditText editText) {
		if (editText != null) {
			return editText.getText().toString();
		}
		return "";
	}

	/**
	 * Reports whether any note row has exactly this alarm time and a dirty value of 0 or 1. Only
	 * the row count matters, so the sort order has no effect on the result. A query failure is
	 * logged and yields false, and the cursor is closed on every path.
	 */
	public static boolean hasSameTimeAlarm(long alarmTime) {
		Cursor cursor = null;
		try {
			String[] projection = new String[] { "_id" };
			cursor = NotesApplication
					.getInstance()
					.getContentResolver()
					.query(VivoNotesContract.Note.CONTENT_URI,
							projection,
							"alarmtime=? AND(dirty=? OR dirty=?)",
							new String[] { String.valueOf(alarmTime),
									String.valueOf(0), String.valueOf(1) },
							NotesUtils.getSortOrderClause());

			if (cursor != null && cursor.getCount() > 0) {
				return true;
			}
			return false;
		} catch (Exception e) {
			NoteLog.error(TAG, "haveSameTimeAlarm exception, " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

    /**
     * Builds the title from up to 15 characters of selectTitle plus a newline, when selectTitle is
     * not null. It then adds up to 15 characters of the first line of the cleaned content.
     * Example: a first content line of 20 characters contributes only its first 15.
     */
    public static String buildNoteTitle(String selectTitle, String parseContent) {
		StringBuilder sb = new StringBuilder();
		if (selectTitle != null) {
			if (selectTitle.length() > 15) {
				sb.append(selectTitle.substring(0, 15));
			} else {
				sb.append(selectTitle);
			}
			sb.append("\n");
		}
		// Strips the normal-tag, end-of-content and record markers first, so they never reach the
		// title.
		parseContent = parseContent.replaceAll(
				"(_TAG_OF_NORMAL_)"
						+ "|(__END_OF_CONTENT__)" + "|(__RECORD__)", ""
						);
		// Turns each bullet or circle character into a line break, so the first line ends where
		// the first list item begins.
		parseContent = parseContent.replaceAll(NoteInfo.BULLET_CHAR + "|"
				+ NoteInfo.CIRCLE_CHAR, System.lineSeparator());
		// Each image block is matched lazily, from an __END_OF_PART__IMG_ marker to the next
		// __END_OF_PART__, ignoring case, and removed.
		final String imgRegex = "__END_OF_PART__IMG_.*?__END_OF_PART__";
		Pattern imgPattern = Pattern.compile(imgRegex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = imgPattern.matcher(parseContent);
		parseContent = matcher.replaceAll("");
		// Drops whitespace-only lines together with their line break, so the first split element
		// is normally the first line with text. Content that is entirely blank leaves an empty
		// first element, which split still returns.
		parseContent = parseContent.replaceAll("(?m)^\\s*$" + System.lineSeparator(), "");
		String[] contentBrokers = parseContent.split(System.lineSeparator());
		if (contentBrokers[0].length() > 15) {
			sb.append(contentBrokers[0].substring(0, 15));
		} else {
			sb.append(contentBrokers[0]);
		}
		return sb.toString();
	}

    /**
     * Deletes every picture row whose noteid matches the given id.
     */
    public static void deletePicturesInDb(int noteId) {
		ContentResolver resolver = NotesApplication.getInstance().getContentResolver();
		String selection = "noteid=?";
		String[] selectionArgs = { String.valueOf(noteId) };
		resolver.delete(VivoNotesContract.Picture.CONTENT_URI, selection, selectionArgs);
	}

	/**
	 * update the pictures in the DB when saving.
	 * 
	 * @param directlyDb
	 *                  true directly insert to Db,
	 *                  false to create a array contentprovideroperation
	 */
	 public static ArrayList<ContentProviderOperation> buildPictureOperations(int noteId, String contentParseStringBuilder, boolean directlyDb) {
		 // Collects each image marker in the content as a pending picture name. Stored rows for
		 // the note are then compared by name without extension. A match that passes
		 // isTuyaPicTransferFinish is dropped from the pending list. An unmatched row is deleted
		 // immediately, even in queued mode. The remaining names become insert operations. When
		 // directlyDb is true the batch is applied here and still returned; otherwise it is only
		 // returned, headed by a has_photo update.
		 NoteLog.debug(TAG, "--savingPictureDB-- ID : " + noteId);
		 Context context = NotesApplication.getInstance();
		 ArrayList<ContentValues> CVarray = new ArrayList<ContentValues>();
		 String content = contentParseStringBuilder;
		 Pattern imgPattern = NoteInfo.IMG_PATTERN;
		 Matcher matcher = imgPattern.matcher(content);
		 while (matcher.find()) {
			 String oPathlist = matcher.group();
			 // Removing the __END_OF_PART__ wrappers from a match keeps only the enclosed text,
			 // and that text is what the picture column stores.
			 oPathlist = oPathlist.replaceAll("__END_OF_PART__", "");
			 ContentValues v = new ContentValues();
			 v.put("picture", oPathlist);
			 CVarray.add(v);
			 NoteLog.verboseIfEnabled(TAG, "picture in content is :" + oPathlist);
		 }
		 ArrayList<ContentProviderOperation> createOperations = new ArrayList<ContentProviderOperation>();
			// Only the queued variant carries the has_photo update: 1 when at least one image
			// marker was found, otherwise 0.
			if (!directlyDb) {
				ContentValues values = new ContentValues();
				values.put("has_photo", (CVarray.size() > 0) ? 1 : 0);
				createOperations.add(ContentProviderOperation.newUpdate(
								Uri.withAppendedPath(VivoNotesContract.Note.CONTENT_URI, "" + noteId))
						.withValues(values).build());
			}
		 Cursor findcursor = null;
		 try {
			 findcursor = context.getContentResolver().query(
							 VivoNotesContract.Picture.CONTENT_URI, null,
							 "noteid=?",
							 new String[] { String.valueOf(noteId) }, null);
			 if (findcursor != null && findcursor.getCount() > 0) {
				 while (findcursor.moveToNext()) {
					 String nameInDB = findcursor.getString(
							 findcursor.getColumnIndex("picture"));
					 int scopedStorage = findcursor.getInt(
							 findcursor.getColumnIndex("scoped_storage"));
					 if (TextUtils.isEmpty(nameInDB)) {
						 NoteLog.error(TAG, "<savingPictureDB> What? nameInDB is Empty? ");
						 continue;
					 }
					 // The comparison ignores the extension, so a stored x.jpg matches a content
					 // name x.png. A stored name with no dot throws here and ends the scan through
					 // the catch below.
					 String baseName = nameInDB.substring(0, nameInDB.lastIndexOf('.'));
					 boolean hasInDB = false;
					 // Iterates over an array copy so the matched entry can be removed from
					 // CVarray inside the loop without a ConcurrentModificationException.
					 Object[] CVarrayContainner = CVarray.toArray();
					 for (Object eleObject : CVarrayContainner) {
						 ContentValues ele = (ContentValues) eleObject;
						 String tempName = (String) ele.get("picture");
						 tempName = tempName.substring(0, tempName.lastIndexOf('.'));
						 // A name match that isTuyaPicTransferFinish rejects is treated as
						 // unmatched. The stored row is deleted and the content name stays
						 // pending, so it is inserted again with a fresh scoped_storage flag.
						 if (baseName.equals(tempName) && isTuyaPicTransferFinish(context, baseName, scopedStorage)) {
							 hasInDB = true;
							 CVarray.remove(ele);
                             NoteLog.verboseIfEnabled(TAG, "<savingPictureDB> Already has "
									 + nameInDB);
							 break;
						 }
					 }
					 if (hasInDB == false) {
                         NoteLog.verboseIfEnabled(TAG, "<savingPictureDB> Delete in DB is "
								 + nameInDB);
						 Uri queryUri = VivoNotesContract.Picture.CONTENT_URI;
						 String queryWhere = "noteid=? AND picture=?";
						 String[] whereArgs = { String.valueOf(noteId), nameInDB };
						 context.getContentResolver().delete(queryUri, queryWhere, whereArgs);
					 }
				 }
			 }
		 } catch (Exception e) {
             // A failure stops the comparison part-way. Names not yet matched stay pending and are
             // inserted below.
             NoteLog.debug(TAG, "<savingPictureDB> unable query PictureTable. Exception:" + e);
		 } finally {
			 if (findcursor != null) {
				 findcursor.close();
			 }
		 }
		 // Appends the note id to the picture URI and parses the last segment back, so pNoteId is
		 // the note id as a long.
		 String getInsertNoteIdUri = VivoNotesContract.Picture.CONTENT_URI
				 + "/" + noteId;
		 long pNoteId = ContentUris.parseId(Uri.parse(getInsertNoteIdUri));
		 for (ContentValues ele : CVarray) {
			 ele.put("noteid", pNoteId);
			 ContentValues elemAdded = addScopedStorageForPic(context, ele);
             NoteLog.verboseIfEnabled(TAG, "<savingPictureDB> Final insert in DB is "
					 + elemAdded.get("picture"));
			createOperations.add(ContentProviderOperation.newInsert(
					VivoNotesContract.Picture.CONTENT_URI).withValues(elemAdded).build());
		 }
		 //real Insert to database
		if (directlyDb) {
			try {
				context.getContentResolver().applyBatch(
						"com.provider.notes", createOperations);
			} catch (Exception e) {
				// A failed batch is only logged; the operation list is still returned to the
				// caller.
				NoteLog.errorWithTrace(TAG, "<savingPictureDB>, applyBatch failed", e);
			}
		}
		return createOperations;
	}

	/**
	 * Marks a picture value with its scoped storage flag.
	 */
	private static ContentValues addScopedStorageForPic(Context context, ContentValues value) {
		// Without scoped storage the flag is always 0. With scoped storage there are four cases. A
		// file in both the new and old directories gets 1. A file only in the new directory is
		// copied and reported, and no flag is set. A file only in the old directory gets 0 and
		// clears the transfer-finished state. A file in neither directory is left without a flag.
		if (ScopedStorageUtils.isUseScopedStorage(context)) {
			FileUtils2 fileUtils = FileUtils2.getInstance(context);
			String picName = (String) value.get("picture");
			String newPicPath = fileUtils.getSpecPicFilePath(true) + "/" + picName;
			if (ScopedStorageUtils.fileExists(newPicPath)) {
				String oldPicPath = fileUtils.getSpecPicFilePath(false) + "/" + picName;
				if (ScopedStorageUtils.fileExists(oldPicPath)) {
					value.put("scoped_storage", 1);
				} else {
					boolean copyResult = FileUtils2.getInstance(context).copyPicIfScoped(newPicPath);
					String message = "pic has not transfer to old dir, lead to cloud sync failed. pic name: "
							+ picName + ", copy result: " + copyResult + ", transfer finish flag: "
							+ ScopedStorageUtils.isStorageTransferFinish(NotesApplication.getInstance());
					NoteLog.debug(TAG, "<addScopedStorageForPicValue> " + message);
					VcdAssistantUtils.reportError(1111, message);
				}
			} else {
				String oldPicPath = fileUtils.getSpecPicFilePath(false) + "/" + picName;
				if (ScopedStorageUtils.fileExists(oldPicPath)) {
					NoteLog.debug(TAG, "<addScopedStorageForPicValue> new file is not exist, newPicPath: " + newPicPath);
					value.put("scoped_storage", 0);
					ScopedStorageUtils.setStorageTransferFinish(context, false);
				}
			}
		} else {
			value.put("scoped_storage", 0);
		}
		return value;
	}

	/**
	 * check the tuya pic is transfer finish, in scoped storage.
	 */
	private static boolean isTuyaPicTransferFinish(Context context,  String picName, int scopedStorage) {
		// Returns false only when all of these hold: scoped storage is in use, its transfer is
		// marked finished, the name contains _tuya, and the row's scoped_storage is not 1. Every
		// other case returns true, including devices without scoped storage.
		if (ScopedStorageUtils.isUseScopedStorage(context) && ScopedStorageUtils.isStorageTransferFinish(context)
				&& !TextUtils.isEmpty(picName) && picName.contains("_tuya")
				&& scopedStorage != 1) {
			NoteLog.debug(TAG, "<isTuyaPicTransferFinish> tuya pic is not transfer finish.");
			return false;
		}
		return true;
	}


	public  static void deleteInvalidRecordData() {
		// Walks every record row. A row that isLackRecInOldDir flags is copied from the new record
		// directory to the old one and reported, and is never deleted. Any other row is reported,
		// and a delete by name is queued only when its suffix lookup is empty. Queued deletes run
		// in one batch after the scan, even when the list is empty. Failures are logged, and the
		// cursor is closed quietly.
		NoteLog.debug(TAG, "deleteInvalidDataInRecordDb");
		Cursor cursor = null;
		try {
			cursor = NotesApplication.getInstance().getContentResolver().query(
					VivoNotesContract.Record.CONTENT_URI, null, null, null, null);
			if (null != cursor && cursor.moveToFirst()) {
				ArrayList<ContentProviderOperation> operations = new ArrayList<>();
				do {
					String recordName = cursor.getString(cursor.getColumnIndex("recordname"));
					int scopedStorage = cursor.getInt(cursor.getColumnIndex("scoped_storage"));
					if (ScopedStorageUtils.isLackRecInOldDir(recordName, scopedStorage)) {
						String realName = ScopedStorageUtils.appendDefaultSuffix(recordName);
						FileUtils2 fileUtils = FileUtils2.getInstance(NotesApplication.getInstance());
						String newRecPath = fileUtils.getSpecRecFilePath(true) + "/" + realName;
						String oldRecPath = fileUtils.getSpecRecFilePath(false) + "/" + realName;
						boolean copyResult = FileUtils2.getInstance(NotesApplication.getInstance()).copyFile(newRecPath, oldRecPath);
						if (!copyResult) {
							NoteLog.debug(TAG, "<deleteInvalidDataInRecordDb> copyResult failed! recName: " + realName);
						}
						String message = "rec has not transfer to old dir, lead to cloud sync failed. rec name: "
								+ realName + ", scoped: " + scopedStorage + ", copy result: " + copyResult
								+ ", transfer finish flag: " + ScopedStorageUtils.isStorageTransferFinish(NotesApplication.getInstance());
						NoteLog.debug(TAG, "<deleteInvalidDataInRecordDb> " + message);
						VcdAssistantUtils.reportError(1112, message);
					} else {
						String recordSuffix = "";
						// Removes the text after the last dot before the suffix lookup, so a name
						// with an extension is looked up by its base name.
						if (recordName.contains(".")) {
							recordSuffix = RecordUtils.getRecordSuffix(recordName.substring(0, recordName.lastIndexOf(".")));
						} else {
							recordSuffix = RecordUtils.getRecordSuffix(recordName);
						}
						NoteLog.debug(TAG, "deleteInvalidDataInRecordDb recordName:" + recordName + " type:" + recordSuffix);
						if (TextUtils.isEmpty(recordSuffix)) {
							operations.add(ContentProviderOperation
									.newDelete(VivoNotesContract.Record.CONTENT_URI)
									.withSelection("recordName=?", new String[] { recordName })
									.build());
						}
						// This report is sent for every row that reaches this branch, whether or
						// not a delete was queued.
						String message = "rec not find, lead to cloud sync failed. rec name: " + recordName;
						NoteLog.debug(TAG, "<deleteInvalidDataInRecordDb> " + message);
						VcdAssistantUtils.reportError(1201, message);
					}
				} while (cursor.moveToNext());
				NotesApplication.getInstance().getContentResolver().applyBatch("com.provider.notes",operations);
			}
		} catch (Exception e) {
			NoteLog.errorWithTrace(TAG, "deleteInvalidDataInRecordDb", e);
		} finally {
			StaticUtils.closeQuietly(cursor);
		}
	}

	/**
	 * save recordings to Db
	 */
	public static void saveRecordsToDb(int noteId,String formatedSave) {
		// Mirrors the picture sync for recordings but always applies its own batch. A null
		// formatedSave does nothing. The content is split on /, and each span containing RECORDER
		// is split on commas. Starting from field 1, fields are read in groups of seven, with the
		// name at offset 4. Names whose suffix lookup is non-empty become pending rows. Stored
		// rows are matched by full name; unmatched ones are deleted at once, and the remaining
		// pending rows are inserted.
		NoteLog.debug(TAG, "--savingRecordDB-- ID : " + noteId);
		Context context = NotesApplication.getInstance();
		ArrayList<ContentValues> CVarray = new ArrayList<ContentValues>();
		if (null != formatedSave) {
			String[] spans = formatedSave.split("/");
			for (int j = 0; j < spans.length; j++) {
				if (spans[j].contains("RECORDER")) {
					String[] infos = spans[j].split(",");
					// Example: with 13 fields, i=1 reads infos[5] and i=8 reads infos[12]. With 12
					// fields, i=8 breaks, because 8+4 is not below 12.
					for (int i = 1; i < infos.length; i += 7) {
						if((i+4)>=infos.length){
							break;
						}
						String recordName = infos[i+4];
						String recordSuffix = RecordUtils.getRecordSuffix(recordName);
						if (!TextUtils.isEmpty(recordSuffix)) {
							ContentValues v = new ContentValues();
							v.put("noteid", noteId);
							// Stores the name with its looked-up suffix appended. Stored rows are
							// compared against this full form.
							v.put("recordname",
									recordName
											+ RecordUtils
													.getRecordSuffix(recordName));
							CVarray.add(v);
							NoteLog.verboseIfEnabled(TAG, "record in content is :"
									+ recordName
									+ RecordUtils
											.getRecordSuffix(recordName));
						}
					}
				}
			}
			Cursor findcursor = null;
			try {
				findcursor = context.getContentResolver().query(
						VivoNotesContract.Record.CONTENT_URI, null,
						"noteid=?",
						new String[] { String.valueOf(noteId) }, null);
				if (findcursor != null && findcursor.getCount() >= 1) {
					while (findcursor.moveToNext()) {
						String nameInDB = findcursor.getString(findcursor
								.getColumnIndex("recordname"));
						if (TextUtils.isEmpty(nameInDB)) {
							NoteLog.error(TAG, "What? nameInDB is Empty. ");
							continue;
						}
						boolean hasInDB = false;
						// Loops over a copy so the matched entry can be removed from CVarray while
						// iterating.
						Object[] CVarrayContainner = CVarray.toArray();
						for (Object eleObject : CVarrayContainner) {
							ContentValues ele = (ContentValues) eleObject;
							String tempName = (String) ele
									.get("recordname");
							if (nameInDB.equals(tempName)) {
								hasInDB = true;
								CVarray.remove(ele);
								NoteLog.verboseIfEnabled(TAG, "Already has " + nameInDB);
								break;
							}
						}
						if (hasInDB == false) {
							NoteLog.verboseIfEnabled(TAG, "Delete in DB is " + nameInDB);
							Uri queryUri = VivoNotesContract.Record.CONTENT_URI;
							String queryWhere = "noteid=? AND recordname=?";
							String[] whereArgs = {
									String.valueOf(noteId), nameInDB };
							context.getContentResolver().delete(queryUri, queryWhere, whereArgs);
						} 
					}
				}
			} catch (Exception e) {
				NoteLog.debug(TAG, "---unable query RecordTable. Exception:"
						+ e);
			} finally {
				if (findcursor != null) {
					findcursor.close();
				}
			}
			// Appending the note id and parsing it back yields the note id as a long for the
			// noteid column.
			String getInsertNoteIdUri = VivoNotesContract.Record.CONTENT_URI.toString() + "/"
					+ noteId;
			long pNoteId = ContentUris
					.parseId(Uri.parse(getInsertNoteIdUri));
			
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			for (ContentValues ele : CVarray) {
				ele.put("noteid", pNoteId);
				ContentValues recordAdd = addScopedStorageForRecord(context, ele);
				NoteLog.verboseIfEnabled(TAG, "Final insert in DB is " + recordAdd.get("recordname"));
				operations.add(ContentProviderOperation.newInsert(VivoNotesContract.Record.CONTENT_URI)
						.withValues(recordAdd).build());
				
			}
			// Only RemoteException and OperationApplicationException are caught. Their traces are
			// printed, and nothing is retried.
			try {
				context.getContentResolver().applyBatch("com.provider.notes",operations);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Marks a record value with its scoped storage flag.
	 */
	private static ContentValues addScopedStorageForRecord(Context context, ContentValues value) {
		// Sets scoped_storage to 1 only when scoped storage is in use and the file exists in the
		// new record directory. If scoped storage is in use but the file is missing, the flag is 0
		// and the transfer-finished state is cleared.
		if (ScopedStorageUtils.isUseScopedStorage(context)) {
			FileUtils2 fileUtils = FileUtils2.getInstance(context);
			String recName = (String) value.get("recordname");
			String newRecPath = fileUtils.getSpecRecFilePath(true) + "/" + recName;
			if (ScopedStorageUtils.fileExists(newRecPath)) {
				value.put("scoped_storage", 1);
			} else {
				value.put("scoped_storage", 0);
				ScopedStorageUtils.setStorageTransferFinish(context, false);
			}
		} else {
			value.put("scoped_storage", 0);
		}
		return value;
	}




	/**
	 * To verify whether has picture in note.
	 */
	public static boolean hasPhoto(String Content) {
		NoteLog.verboseIfEnabled(TAG, "--Utils:hasPhoto--");
		// Content must not be null, since it is trimmed before matching. The result is true when
		// at least one IMG_PATTERN match is found.
		Content = Content.trim();
		Pattern imagePattern = NoteInfo.IMG_PATTERN;
		Matcher matcher = imagePattern.matcher(Content);
		boolean result = matcher.find();
		NoteLog.verboseIfEnabled(TAG, "hasPhoto= " + result);
		return result;
	}

}
