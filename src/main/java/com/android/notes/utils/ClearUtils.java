/*
 * Removes leftover picture and recording files listed in a clear table, and resets duplicate
 * sketch notes. clearFileByDB2 works in two passes. First it removes from the clear table every
 * name still referenced by the Picture or Record tables. Then it reads the table again and deletes
 * the files behind the remaining names, along with their rows. deleteImageFiles extends each image
 * deletion to thumbnail, widget and original variants. deleteFile also removes any scoped-storage
 * copy and the bitmap cache entry. clearDuplicatedSketchNotes runs on a pool thread, clears the
 * default marker on surplus notes in one batch, and broadcasts a change.
 */
package com.android.notes.utils;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.notes.NotesApplication;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.insertbmpplus.EmptyImageSpanEssentialUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClearUtils {
    /**
     * 清除残留文件，通过从Clear表中取出内容比较来进行清除
     */
    public static boolean clearFileByDB2() {
        Logger.debug("ClearUtils", "--clearFileByDB()--");
        Cursor clearCursor = null;
        Cursor pictureCursor = null;
        Cursor recordCursor = null;
        Context context = NotesApplication.getInstance();
        boolean result = true;
        try {
            clearCursor = context.getContentResolver().query(
                    VivoNotesContract.ClearContent.CLEAR_URI, new String[] {
                            "filename"
                    }, null, null, null);
            // An empty or unreadable clear table returns true at once, without querying the other
            // tables.
            if (clearCursor != null && clearCursor.getCount() > 0) {
                recordCursor = context.getContentResolver().query(
                        VivoNotesContract.Record.CONTENT_URI,
                        new String[] {
                                "recordname"
                        }, null, null, null);
                pictureCursor = context.getContentResolver().query(
                        VivoNotesContract.Picture.CONTENT_URI,
                        new String[] {
                                "picture"
                        }, null, null, null);
                String fileName = null;
                boolean isBeingUsed = false;
                while (clearCursor.moveToNext()) {
                    // A null file name throws inside the try and is caught below, which ends the
                    // whole run with false.
                    fileName = clearCursor.getString(clearCursor.getColumnIndex("filename"));
                    isBeingUsed = false;
                    if (fileName.contains("IMG_")) {
                        // The cursor is rewound for each name because the check helpers leave it
                        // at the match or past the last row.
                        if (pictureCursor != null && pictureCursor.moveToFirst() && pictureCursor.getCount() > 0) {
                            isBeingUsed = isImageUsed(fileName, pictureCursor);
                        }
                    } else if (fileName.contains("RECD_")){
                        if (recordCursor != null && recordCursor.moveToFirst() && recordCursor.getCount() > 0) {
                            isBeingUsed = isRecordUsed(fileName, recordCursor);
                        }
                    }

                    // A referenced name is taken out of the clear table, so the second pass will
                    // not delete its file.
                    if (isBeingUsed) {
                        int row = context.getContentResolver().delete(VivoNotesContract.ClearContent.CLEAR_URI,
                                "filename=?" , new String[] {fileName});
                        Logger.verboseIfEnabled("ClearUtils", fileName + " out form ClearTable, row = " + row);
                        if (row < 0) {
                            Logger.error("ClearUtils", fileName + " out form ClearTable failed !");
                        }
                    }
                }
                // The table is read again so that the second pass sees only the rows left after
                // the removals above.
                if (clearCursor != null) {
                    clearCursor.close();
                    clearCursor = null;
                }

                clearCursor = context.getContentResolver().query(VivoNotesContract.ClearContent.CLEAR_URI,
                        new String[] {"filename"}, null, null, null);
                if (clearCursor != null && clearCursor.getCount() > 0) {
                    while (clearCursor.moveToNext()) {
                        fileName = clearCursor.getString(clearCursor.getColumnIndex("filename"));
                        // A name without either marker gets no file deletion, but its row is still
                        // removed below.
                        if (fileName.contains("IMG_")) {
                            deleteImageFiles(fileName);
                        } else if (fileName.contains("RECD_")) {
                            deleteRecordFile(fileName);
                        }
                        // The row is removed even if the file deletion failed, because deleteFile
                        // catches its own exceptions.
                        int row = context.getContentResolver().delete(VivoNotesContract.ClearContent.CLEAR_URI,
                                "filename=?" , new String[] {fileName});
                        if (row < 0) {
                            Logger.error("ClearUtils", fileName + " delete form ClearTable failed !");
                        }
                    }
                }
            } else {
                return result;
            }
        } catch (Exception e) {
            // Any exception ends both passes at that point and makes the method return false; rows
            // already handled stay handled.
            result = false;
            Logger.error("ClearUtils", "<clearFileByDB> FAILED!!!" + e);
            e.printStackTrace();
        } finally {
            if (clearCursor != null) {
                clearCursor.close();
            }
            if (recordCursor != null) {
                recordCursor.close();
            }
            if (pictureCursor != null) {
                pictureCursor.close();
            }
        }
        return result;
    }

    /**
     * Compares names by their IMG_digits_digits_ prefix, so all variants of one picture count as
     * the same. For example, "IMG_12_34_gallery.jpg" and "IMG_12_34_gallery_thumb.jpg" both reduce
     * to "IMG_12_34_". A name without that prefix is compared whole. The cursor must sit on its
     * first row, and it is advanced by this method.
     */
    public static boolean isImageUsed(String imgName, Cursor cursor) {
        if (TextUtils.isEmpty(imgName)) {
            return false;
        }
        String expReg = "IMG_\\d*_\\d*_";
        String clearNamePrefix = imgName;
        String pictureNamePrefix = null;
        Pattern pattern = Pattern.compile(expReg);
        Matcher matcher = pattern.matcher(clearNamePrefix);
        if (matcher.find()) {
            clearNamePrefix = matcher.group(0);
        }
        do {
            pictureNamePrefix = cursor.getString(
                    cursor.getColumnIndex("picture"));
            matcher = pattern.matcher(pictureNamePrefix);
            if (matcher.find()) {
                pictureNamePrefix = matcher.group(0);
            }
            if (clearNamePrefix.equals(pictureNamePrefix)) {
                Logger.verboseIfEnabled("ClearUtils", clearNamePrefix + " is being used!");
                return true;
            }
        } while (cursor.moveToNext());
        Logger.verboseIfEnabled("ClearUtils", clearNamePrefix + " can be delete.");
        return false;
    }

    /**
     * Needs an exact name match. As in isImageUsed, the cursor must start on its first row and is
     * left at the match or past the end.
     */
    private static boolean isRecordUsed(String recordName, Cursor cursor) {
        if (TextUtils.isEmpty(recordName)) {
            return false;
        }
        do {
            String recordNameTemp = cursor.getString(
                    cursor.getColumnIndex("recordname"));
            if (recordName.equals(recordNameTemp)) {
                Logger.verboseIfEnabled("ClearUtils", recordName + " is being used!");
                return true;
            }
        } while (cursor.moveToNext());
        Logger.verboseIfEnabled("ClearUtils", recordName + " can be delete.");
        return false;
    }

    /**
     * Tries up to four paths in the picture directory: the file, its thumb, its widget copy and,
     * for a thumb, its original. For example, ".../IMG_1_2_camara.jpg" also gives
     * "..._camara_thumb.jpg" and "..._camara_widget.jpg". Its original step matches no thumb
     * marker, so the widget path is tried again.
     */
    private static void deleteImageFiles(String fileName) {
        StorageManager2 storageManager = StorageManager2.getInstance(NotesApplication.getInstance());
        String filePath = storageManager.getNotesPicturePath(".vivoNotes") + "/"
                + fileName;
        // delete pic
        deleteFile(filePath, true, false);

        // delete pic_thumb
        String otherPath;
        if (filePath.contains("_gallery")) {
            otherPath = filePath.replace("_gallery", "_gallery_thumb");
        } else if (filePath.contains("_camara")) {
            otherPath = filePath.replace("_camara", "_camara_thumb");
        } else {
            // With neither marker, for example a tuya file, the thumb step tries the original path
            // a second time.
            otherPath = filePath;
        }
        deleteFile(otherPath, true, false);

        // delete pic_widget
        if (filePath.contains("_gallery_thumb")) {
            otherPath = filePath.replace("_gallery_thumb", "_gallery_widget");
        } else if (filePath.contains("_gallery")) {
            otherPath = filePath.replace("_gallery", "_gallery_widget");
        } else if (filePath.contains("_camara_thumb")) {
            otherPath = filePath.replace("_camara_thumb", "_camara_widget");
        } else if (filePath.contains("_camara")) {
            otherPath = filePath.replace("_camara", "_camara_widget");
        } else if (filePath.contains("_tuya")) {
            otherPath = filePath.replace("_tuya", "_tuya_widget");
        }
        deleteFile(otherPath, true, false);

        // delete the original picture of a thumb
        if (filePath.contains("_gallery_thumb")) {
            otherPath = filePath.replace("_gallery_thumb", "_gallery");
        } else if (filePath.contains("_camara_thumb")) {
            otherPath = filePath.replace("_camara_thumb", "_camara");
        }
        deleteFile(otherPath, true, false);
    }

    /**
     * Recordings have no variants, so only the single file and its scoped copy are removed.
     */
    private static void deleteRecordFile(String recordName) {
        StorageManager2 storageManager = StorageManager2.getInstance(NotesApplication.getInstance());
        String filePath = storageManager.getNotesRecordPath(
                "/.vivoNotes/record") + "/" + recordName;
        deleteFile(filePath, false, true);
    }

    /**
     * Delete the specified file in the path
     *
     * @param filePath file complete path
     * @param isPic 是否保存的为图片或获取的是否为图片，是删除对应的缓存，
     */
    private static void deleteFile(String filePath, boolean isPic, boolean isVideo) {
        // Exceptions are logged here, so one failed path does not stop deleteImageFiles from
        // trying the next variant.
        StorageManager2 storageManager = StorageManager2.getInstance(NotesApplication.getInstance());
        try {
            storageManager.deleteFile(filePath);
            deleteOtherFile(filePath, isPic);
            // Remove the cache when delete picture
            if (isPic) {
                // The cache is keyed by the full path, so a stale bitmap cannot be served for a
                // deleted picture.
                BitmapCache.getInstance().remove(filePath);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("ClearUtils", " file delete failed ! filePath is " + filePath);
        }

    }

    private static void deleteOtherFile(String filePath, boolean isPic) {
        // 判断是否使用分区存储
        if (ScopedStorageUtils.isUseScopedStorage(NotesApplication.getInstance())) {
            StorageManager2 storageManager = StorageManager2.getInstance(NotesApplication.getInstance());
            String fileName = EmptyImageSpanEssentialUtils.getFileName(filePath);
            String otherFileDir;
            //判断如果是NOTES文件夹下的文件
            if (filePath.contains("com.android.notes")) {
                if (isPic) {
                    otherFileDir = storageManager.getSpecPicFilePath(false) + "/" + fileName;
                } else {
                    otherFileDir = storageManager.getSpecRecFilePath(false) + "/" + fileName;
                }
            } else {
                if (isPic) {
                    otherFileDir = storageManager.getSpecPicFilePath(true) + "/" + fileName;
                } else {
                    otherFileDir = storageManager.getSpecRecFilePath(true) + "/" + fileName;
                }

            }
            // Files that were never copied are skipped, so a missing copy does not count as a
            // failed delete.
            if (ScopedStorageUtils.fileExists(otherFileDir)) {
                boolean result = storageManager.deleteFile(otherFileDir);
                if (!result) {
                    Logger.debug("ClearUtils","<deleteOtherFile> delete file failed, delete file name: " + fileName);
                }
            }
        }
    }

    public static void clearDuplicatedSketchNotes() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                boolean isHiboardCard = NotesUtils.isHiboardNotesCardAdded();
                try {
                    // Selects notes with is_default 3 and dirty and has_passwd below 2, in the
                    // app's id sort order; when a card exists, the first row is the one kept.
                    cursor = NotesApplication.getInstance().getContentResolver().query(
                            VivoNotesContract.Note.CONTENT_URI,
                            new String[] {
                                    "_id"
                            },
                            "dirty<2 AND has_passwd<2 AND is_default=3",
                            null, NotesUtils.getIdSortOrder());


                    if (cursor != null) {
                        int count = cursor.getCount();
                        // With the card added, one such note is expected, so only a count above
                        // one means duplicates; without the card every such note is surplus. For
                        // example, card present with 3 rows gives 2 updates, and no card with 1
                        // row gives 1 update.
                        if (isHiboardCard && count > 1 || (!isHiboardCard && count > 0)) {
                            Logger.debug("ClearUtils", "<clearDuplicatedSketchNote> count=" + count);
                            ArrayList<ContentProviderOperation> operationList = new
                                    ArrayList<ContentProviderOperation>();
                            if (isHiboardCard) {
                                // Steps past the first row so that note keeps its marker.
                                cursor.moveToNext();
                            }
                            while (cursor.moveToNext()) {
                                ContentProviderOperation op = ContentProviderOperation
                                        .newUpdate(ContentUris.withAppendedId(
                                                VivoNotesContract.Note.CONTENT_URI,
                                                cursor.getLong(cursor.getColumnIndex("_id"))))
                                        .withValue("is_default", Integer.valueOf(0))
                                        .withYieldAllowed(true).build();
                                operationList.add(op);
                            }
                            NotesApplication.getInstance().getContentResolver().applyBatch("com.provider.notes", operationList);
                            // 通知便签已变更
                            Intent noteChangedIntent = new Intent();
                            // The local broadcast reaches only listeners in this process, which
                            // refresh their notes.
                            noteChangedIntent.setAction("com.vivo.notes.ACTION_NOTES_CHANGED");
                            LocalBroadcastManager.getInstance(NotesApplication.getInstance()).sendBroadcast(noteChangedIntent);
                        }
                    }
                } catch (Exception e) {
                    Logger.error("ClearUtils", "<clearDuplicatedSketchNote> FAILED!!!" + e);
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }
}
