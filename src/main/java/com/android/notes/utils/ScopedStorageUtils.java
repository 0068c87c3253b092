/*
 * Moves note pictures and recordings from the legacy storage folder into the scoped storage
 * folder, and reports mismatches between the two locations. judgeAndStartTransfer checks two
 * shared-preference flags and then runs the whole move on a TaskRunner task. That task checks free
 * space, picks a log file, and then moves pictures and then records. Both movers query rows whose
 * scoped_storage value is below 1 or null. For each row they call transferSingleFile, which finds
 * the real file (another storage root, or a thumbnail) and returns the new per-row counter that is
 * written back. The finish flag is set only when both passes succeed, so an incomplete move is
 * retried on a later call.
 */
package com.android.notes.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.notes.NotesApplication;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.insertbmpplus.EmptyImageSpanEssentialUtils;
import com.android.notes.recorder.RecordUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ScopedStorageUtils {
    /**
     * whether the transfer log file is written, off by default
     */
    private static boolean sLogEnabled;

    /**
     * transfer thread log file
     */
    private static String sTransferLogPath = null;

    /**
     * Entry point for the migration: it returns at once, and the actual copying happens later on a
     * TaskRunner thread, so callers cannot tell from here whether the transfer succeeded.
     */
    public static void judgeAndStartTransfer(final Context context) {
        // if user is not using scoped storage or files are already transferred, then nothing to do
        if (!isUseScopedStorage(context) || isStorageTransferFinish(context)) {
            // Reads both preference flags a second time only to put them in the log message; the
            // decision has already been made on the line above.
            Logger.verboseIfEnabled("ScopedStorageUtils", "<judgeAndStartTransfer> " +
                    "don't need to transfer, is use scoped storage: " + isUseScopedStorage(context) +
                    ", is transfer finish: " + isStorageTransferFinish(context));
            return;
        }

        // The free-space check, the copying and the database updates all run off the calling
        // thread; only the two preference checks run synchronously.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // judge free space is enough for transfer, if not then don't transfer
                if (!isAvailableStorageSize(context)) {
                    Logger.error("ScopedStorageUtils", "<judgeAndStartTransfer> not enough " +
                            "free space transfer files!");
                    return;
                }

                // confirm the log file path
                final String formatLogTime = formatLogTime(context, System.currentTimeMillis());
                // Because the current time goes into the name, each run creates a new log file in
                // the scoped documents folder, and writeLogToFile appends to it for the rest of
                // the run.
                sTransferLogPath = StorageManager2.getInstance(context).getSpecDocFilePath(true) + "/transfer log-" + formatLogTime + ".txt";

                long transferStartTime = System.currentTimeMillis();
                writeLogToFile("start--");

                // all pictures need to be transferred to scoped folder
                final boolean picTransResult = startTransferPicture(context);

                // all records need to be transferred to scoped folder
                final boolean recTransResult = startTransferRecord(context);

                Logger.debug("ScopedStorageUtils", "<judgeAndStartTransfer> picTransResult: "
                        + picTransResult + ", recTransResult: " + recTransResult);

                // If either pass reports a lack or a failure, the finish flag stays false, and the
                // next judgeAndStartTransfer call queries again for rows whose counter is still
                // below 1.
                if (picTransResult && recTransResult) {
                    // all pictures and records transfer success, then set the flag
                    setStorageTransferFinish(context, true);
                    writeLogToFile("all pictures and records transfer success!");
                }

                final long spendTime = System.currentTimeMillis() - transferStartTime;
                writeLogToFile("spend time: " + spendTime);
                writeLogToFile("end--");
                VcdAssistantUtils.reportError(1107,
                        "transfer spend Time: " + spendTime);
                Logger.debug("ScopedStorageUtils", "<judgeAndStartTransfer>" +
                        " thread transfer finish, spendTime: " + spendTime);
            }
        });
    }

    /**
     * Copies every picture row that has not reached the success value 1 and stores each row's new
     * counter. It returns true only when no row was missing or failed; a query exception or a null
     * cursor gives false.
     */
    private static boolean startTransferPicture(Context context) {
        Logger.debug("ScopedStorageUtils", "<startTransferPicture>.");

        boolean picTransResult = false;
        Cursor cursor = null;
        try {
            // Rows are selected if the counter is null (never tried), 0, or negative (earlier
            // failures); a successful copy stores 1, so that row drops out of later runs.
            cursor = context.getContentResolver().query(VivoNotesContract.Picture.CONTENT_URI,
                    new String[]{"_id",
                            "picture",
                            "scoped_storage"},
                    "scoped_storage<1 OR scoped_storage is null",
                    null, null);

            if (cursor != null) {
                final int picCount = cursor.getCount();
                Logger.debug("ScopedStorageUtils", "<startTransferPicture> need transfer pic " +
                        "Count: " + picCount);
                VcdAssistantUtils.reportError(1105,
                        "need transfer pic num: " + picCount);
                writeLogToFile("need to transfer picture num: " + picCount);

                // An empty result counts as success. The return happens inside the try block, so
                // the finally block still closes the cursor.
                if (picCount <= 0) {
                    Logger.debug("ScopedStorageUtils", "<startTransferPicture> don't need to transfer.");
                    writeLogToFile("don't need to transfer pictures!");
                    return true;
                }

                StorageManager2 storageManager = StorageManager2.getInstance(context);
                // The false argument gives the legacy picture folder and true gives the scoped
                // one; the same picture file name is appended to both to build the source and
                // destination paths.
                final String localPicPath = storageManager.getSpecPicFilePath(false);
                final String scopedPicPath = storageManager.getSpecPicFilePath(true);
                final ArrayList<String> lackFiles = new ArrayList<>();
                final ArrayList<String> failedFiles = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // The try sits inside the loop, so an exception on one row is logged and the
                    // loop moves on to the next row.
                    try {
                        final long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        String picture = cursor.getString(cursor.getColumnIndex("picture"));
                        int scopedStorage = cursor.getInt(cursor.getColumnIndex("scoped_storage"));

                        final int finalScopedStorage = transferSingleFile(localPicPath + "/" + picture,
                                scopedPicPath + "/" + picture, picture, scopedStorage, lackFiles, failedFiles);

                        // Writes back whatever transferSingleFile returned: 1 on success, a lower
                        // counter after a miss or failure, or the unchanged value once the file is
                        // given up on.
                        ContentValues values = new ContentValues();
                        values.put("scoped_storage", finalScopedStorage);
                        context.getContentResolver().update(VivoNotesContract.Picture.CONTENT_URI, values,
                                    "_id=" + id, null);
                    } catch (Exception e) {
                        Logger.errorWithTrace("ScopedStorageUtils", "<startTransferPicture> transfer single pic exception.", e);
                    }
                }

                final int lackCount = lackFiles.size();
                final int failedCount = failedFiles.size();
                // Example: 10 selected rows with 2 missing and 1 failed copy give a success count
                // of 10 - 2 - 1 = 7.
                final int successCount = picCount - lackCount - failedCount;
                String message;
                // Rows that were already given up on are not added to either list, so they do not
                // stop the pass from being reported as successful.
                if (lackCount == 0 && failedCount == 0) {
                    message = "all pics transfer success, suc num: " + successCount;
                    picTransResult = true;
                } else {
                    message = "some pic transfer failed, suc num: " + successCount +
                            ", lack num: " + lackCount + ", failed num: " + failedCount;
                }
                Logger.debug("ScopedStorageUtils", "<startTransferPicture> " + message);
                writeLogToFile(message);
                VcdAssistantUtils.reportError(1101, message);
            }
        } catch (Exception e) {
            Logger.errorWithTrace("ScopedStorageUtils", "<startTransferPicture> Exception: ", e);
        } finally {
            StaticUtils.closeQuietly(cursor);
        }

        return picTransResult;
    }

    /**
     * Appends a timestamped line to the transfer log file when debug logging and the log file are enabled.
     */
    private static void writeLogToFile(String log) {
        if (!Logger.isDebug() || !sLogEnabled) {
            return;
        }

        // Every line starts with the same localized date and time format that formatLogTime also
        // uses for the file name.
        String newLine = formatLogTime(NotesApplication.getInstance(), System.currentTimeMillis()) + ": " + log;

        FileOutputStream fileOS = null;
        BufferedWriter buf = null;
        try {
            File file = new File(sTransferLogPath);
            // The stream opens in append mode, so the lines written during one run build up in the
            // same file.
            fileOS = new FileOutputStream(file, true);
            buf = new BufferedWriter(new OutputStreamWriter(fileOS));
            buf.write(newLine);
            buf.write("\n");
            buf.flush();
        } catch (Exception e) {
            Logger.errorWithTrace("ScopedStorageUtils", "---writeLogToFile Exception !---", e);
        } finally {
            // The writer and the stream are closed in separate guarded blocks, so a failure while
            // closing one is logged and does not stop the other close attempt.
            if (buf != null) {
                try {
                    buf.close();
                } catch (Exception e) {
                    Logger.errorWithTrace("ScopedStorageUtils", "writeLogToFile=buf.close()==Exception", e);
                }
            }
            if (fileOS != null) {
                try {
                    fileOS.close();
                } catch (Exception e) {
                    Logger.errorWithTrace("ScopedStorageUtils", "writeLogToFile=fileOS.close()==Exception", e);
                }
            }
        }
    }

    /**
     * Joins the system-localized date (with year) to a time of day in HH:mm:ss:SS form. The SS
     * field holds milliseconds with at least two digits, so 7 ms shows as "07" and 123 ms as
     * "123".
     */
    private static String formatLogTime(Context context, long time) {
        String formatDateTime = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss:SS");
        String format = simpleDateFormat.format(time);

        return formatDateTime + " " + format;
    }

    /**
     * if transfer files are so many, free space may not satisfy, need check
     */
    private static boolean isAvailableStorageSize(Context context) {
        Logger.debug("ScopedStorageUtils", "<isAvailableStorageSize> calculate folder size start-----");
        boolean isEnough = false;
        StorageManager2 storageManager = StorageManager2.getInstance(context);
        final String localPicPath = storageManager.getSpecPicFilePath(false);
        final String scopedPicPath = StorageManager2.getInstance(context).getSpecPicFilePath(true);

        // Only the legacy picture folder is measured, and that size is compared with the free
        // space at the scoped picture path.
        long needTransferFileSize = StorageManager2.getFolderSize(new File(localPicPath));
        String needTransferFormatSize = StorageManager2.formatSize(needTransferFileSize);
        long availableStorageSize = StorageManager2.getAvailableSize(scopedPicPath);
        // The comparison is strict, so free space exactly equal to the needed size counts as not
        // enough and cancels the transfer for this run.
        if (availableStorageSize > needTransferFileSize) {
            isEnough = true;
        } else {
            String message = "prepare transfer file, but not enough free space, need: "
                    + needTransferFormatSize + ", available: " + StorageManager2.formatSize(availableStorageSize);
            Logger.debug("ScopedStorageUtils", "<isAvailableStorageSize> " + message);
            // vcd auto feed back
            VcdAssistantUtils.reportError(1102, message);
        }

        // This size report is sent whether or not the space check passed.
        VcdAssistantUtils.reportError(1101, "user need transfer file size: " + needTransferFormatSize);
        Logger.debug("ScopedStorageUtils", "<isAvailableStorageSize> calculate folder size end-----");

        return isEnough;
    }

    /**
     * Copies one file and returns the counter to store for its row: 1 after a copy, one less than
     * the old counter after a miss or failure, or the old counter once it has reached -3. The name
     * is added to lackFiles or errorFiles only when the counter was lowered.
     */
    private static int transferSingleFile(String oldPicPath, String newPicPath, String picName, int scopedStorage,
                                          ArrayList<String> lackFiles, ArrayList<String> errorFiles) {

        // Stays 1 when the copy succeeds; a lowered or kept value replaces it only on the failure
        // paths below.
        int finalScopedStorage = 1;
        String actualExistPath = getActualFilePath(oldPicPath);

        boolean isFileExist = fileExists(actualExistPath);
        if (!isFileExist) {
            // 图片不存在时检测其是否有对应的缩略图存在，若存在则把缩略图拷贝到缩略图位置
            if (actualExistPath.contains("IMG")) {
                String thumbPath = getActualFilePath(toThumbPath(actualExistPath));
                if (fileExists(thumbPath)) {
                    // The destination is also changed to the thumbnail name, so the thumbnail
                    // arrives at the thumbnail location rather than at the original picture's
                    // name.
                    newPicPath = toThumbPath(newPicPath);
                    String thumbMsg = "origin pic lack, but pic thumb exist file name: " + picName;
                    Logger.debug("ScopedStorageUtils", "<transferSingleFile> " + thumbMsg);
                    VcdAssistantUtils.reportError(1114,
                            thumbMsg);
                    isFileExist = true;
                    actualExistPath = thumbPath;
                }
            }
        }

        if (isFileExist) {
            boolean isSuccess = StorageManager2.getInstance(NotesApplication.getInstance())
                    .copyFile(actualExistPath, newPicPath);
            if (!isSuccess) {
                String message = "transfer failed, file name: " + picName;
                // Counter trace for repeated failures: null or 0 becomes -1, then -2, then -3. At
                // -3 the test is false, so the value stays -3 and the file is no longer added to
                // errorFiles.
                if (scopedStorage > -3) {
                    finalScopedStorage = scopedStorage - 1;
                    errorFiles.add(picName);
                    message += ", failed time: " + finalScopedStorage;
                } else {
                    message += ", over 3 time transfer failed! abandon the file!";
                    finalScopedStorage = scopedStorage;
                }

                Logger.debug("ScopedStorageUtils", "<transferSingleFile> " + message);
                // vcd auto feed back
                VcdAssistantUtils.reportError(1103, message);
            }
        } else {
            String message = "need transfer file not exist! file name: " + picName;
            // Uses the same -3 limit as the copy-failure branch, but the name goes into lackFiles.
            // Once the limit is reached, a missing file is reported but no longer counted as
            // lacking.
            if (scopedStorage > -3) {
                finalScopedStorage = scopedStorage - 1;
                lackFiles.add(picName);
                message += ", lack time: " + finalScopedStorage;
            } else {
                message += ", over 3 time not find! abandon the file!";
                finalScopedStorage = scopedStorage;
            }

            Logger.debug("ScopedStorageUtils", "<transferSingleFile> " + message);
            // vcd auto feed back
            VcdAssistantUtils.reportError(1104, message);
        }

        return finalScopedStorage;
    }

    /**
     * the file may be stored under another storage root, look for it there
     *
     * @param oldPicPath what it be stored in DB
     */
    private static String getActualFilePath(String oldPicPath) {
        String actualExistPath = oldPicPath;
        if (!fileExists(oldPicPath)) {
            // split the path in front of the .vivoNotes folder
            int splitIndex = oldPicPath.indexOf(".vivoNotes") - 1;
            if (splitIndex > 0) {
                String oldDir = oldPicPath.substring(0, splitIndex);
                String subFilePath = oldPicPath.substring(splitIndex);
                // Tries each storage root except the one already in the path, and the first root
                // that contains the file wins. If none does, the original missing path is returned
                // and the caller's existence check fails.
                for (String dir : StorageManager2.getInstance(NotesApplication.getInstance()).getStoragePaths()) {
                    if (!TextUtils.equals(dir, oldDir)) {
                        String correctFilePath = dir + subFilePath;
                        if (fileExists(correctFilePath)) {
                            // find the file in a different path
                            String fileName = EmptyImageSpanEssentialUtils.getFileName(correctFilePath);
                            String message = "file path scatter, the file are in different locations. file name: " +
                                    fileName + ", current dir: " + oldDir + ", actual dir: " + dir;
                            Logger.debug("ScopedStorageUtils", "<getActualFilePath> " + message);
                            // vcd auto feed back
                            VcdAssistantUtils.reportError(1113,
                                    message);

                            actualExistPath = correctFilePath;
                            break;
                        }
                    }
                }
            }
        }

        return actualExistPath;
    }

    // maps an original picture path to its thumbnail path
    private static String toThumbPath(String originPicPath) {
        String thumbPath = originPicPath;
        // Only one suffix is handled, and "_gallery" is checked first; String.replace changes
        // every occurrence. Example: "IMG_1_gallery.jpg" becomes "IMG_1_gallery_thumb.jpg". A path
        // with neither marker is returned unchanged.
        if (thumbPath.contains("_gallery")) {
            thumbPath = thumbPath.replace("_gallery", "_gallery_thumb");
        } else if (thumbPath.contains("_camara")) {
            thumbPath = thumbPath.replace("_camara", "_camara_thumb");
        }

        return thumbPath;
    }

    /**
     * Works like startTransferPicture but uses the Record table, its recordname column and the
     * record folders. Its result gates the finish flag in the same way.
     */
    private static boolean startTransferRecord(Context context) {
        Logger.debug("ScopedStorageUtils", "<startTransferRecord>.");

        boolean isResult = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(VivoNotesContract.Record.CONTENT_URI,
                    new String[]{"_id",
                            "recordname",
                            "scoped_storage"},
                    "scoped_storage<1 OR scoped_storage is null",
                    null, null);

            if (cursor != null) {
                final int recCount = cursor.getCount();
                Logger.debug("ScopedStorageUtils", "<startTransferRecord> need transfer rec " +
                        "Count: " + recCount);
                VcdAssistantUtils.reportError(1106, "need transfer rec num: " + recCount);
                writeLogToFile("need to transfer record num: " + recCount);

                if (recCount <= 0) {
                    Logger.debug("ScopedStorageUtils", "<startTransferPicture> don't need to transfer.");
                    writeLogToFile("don't need to transfer records!");
                    return true;
                }

                StorageManager2 storageManager = StorageManager2.getInstance(context);
                final String localRecPath = storageManager.getSpecRecFilePath(false);
                final String scopedRecPath = storageManager.getSpecRecFilePath(true);
                final ArrayList<String> lackFiles = new ArrayList<>();
                final ArrayList<String> failedFiles = new ArrayList<>();
                while (cursor.moveToNext()) {
                    try {
                        final long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        String record = cursor.getString(cursor.getColumnIndex("recordname"));
                        // A stored name may have no extension, so the default suffix is added
                        // before the source path, the destination path and the reported name are
                        // built.
                        record = appendDefaultSuffix(record);
                        int scopedStorage = cursor.getInt(cursor.getColumnIndex("scoped_storage"));

                        final int finalScopedStorage = transferSingleFile(localRecPath + "/" + record,
                                scopedRecPath + "/" + record, record, scopedStorage, lackFiles, failedFiles);

                        ContentValues values = new ContentValues();
                        values.put("scoped_storage", finalScopedStorage);
                        context.getContentResolver().update(VivoNotesContract.Record.CONTENT_URI, values,
                                "_id=" + id, null);
                    } catch (Exception e) {
                        Logger.errorWithTrace("ScopedStorageUtils", "<startTransferRecord> transfer single pic exception.", e);
                    }
                }

                final int lackCount = lackFiles.size();
                final int failedCount = failedFiles.size();
                final int successCount = recCount - lackCount - failedCount;
                String message;
                if (lackCount == 0 && failedCount == 0) {
                    message = "all recs transfer success, suc num: " + successCount;
                    isResult = true;
                } else {
                    message = "some rec transfer failed, suc num: " + successCount +
                            ", lack num: " + lackCount + ", failed num: " + failedCount;
                }
                Logger.debug("ScopedStorageUtils", "<startTransferRecord> " + message);
                writeLogToFile(message);
                VcdAssistantUtils.reportError(1101, message);
            }
        } catch (Exception e) {
            Logger.errorWithTrace("ScopedStorageUtils", "<startTransferRecord> Exception: ", e);
        } finally {
            StaticUtils.closeQuietly(cursor);
        }

        return isResult;
    }

    /**
     * A suffix is added only when the name has no dot anywhere, so "a.b" is left unchanged. A null
     * name throws NullPointerException from contains.
     */
    public static String appendDefaultSuffix(String record) {
        if (!record.contains(".")) {
            record += RecordUtils.getRecordSuffix(record);
        }

        return record;
    }

    public static boolean fileExists(String filePath) {
        File oldPic = new File(filePath);
        return oldPic.exists();
    }

    /**
     * keeps the scoped storage flag in sync with the SDK level
     */
    public static void syncScopedStorageSetting(Context context) {
        // From Android R onward the flag is forced to true, and below R it is forced to false.
        // Preferences are written only when the stored value differs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !isUseScopedStorage(context)) {
            setUseScopedStorage(context, true);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && isUseScopedStorage(context)) {
            // running below Android R with the flag still set
            setUseScopedStorage(context, false);
        }
    }

    /**
     * All four flag accessors share the "scoped_storage_file" preferences. An unset key reads as
     * false, so a fresh install starts with scoped storage off and the transfer not finished.
     */
    public static boolean isUseScopedStorage(Context context) {
        SharedPreferences pres = NotesUtils.getPreferences(context, "scoped_storage_file");
        return pres.getBoolean("is_use_scoped_storage", false);
    }

    public static void setUseScopedStorage(Context context, boolean isUse) {
        SharedPreferences pres = NotesUtils.getPreferences(context, "scoped_storage_file");
        SharedPreferences.Editor editor = pres.edit();
        editor.putBoolean("is_use_scoped_storage", isUse);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read straight after this call already sees the new value.
        editor.apply();
    }

    public static boolean isStorageTransferFinish(Context context) {
        SharedPreferences pres = NotesUtils.getPreferences(context, "scoped_storage_file");
        return pres.getBoolean("is_storage_transfer_finish", false);
    }

    public static void setStorageTransferFinish(Context context, boolean isUse) {
        SharedPreferences pres = NotesUtils.getPreferences(context, "scoped_storage_file");
        SharedPreferences.Editor editor = pres.edit();
        editor.putBoolean("is_storage_transfer_finish", isUse);
        editor.apply();
    }

    /**
     * Does nothing unless scoped storage is in use. Otherwise the file checks and the database
     * query run on a TaskRunner thread.
     */
    public static void judgeAndVcdNotFoundPic(String oldRootDir, final String picName) {
        Context context = NotesApplication.getInstance();
        if (isUseScopedStorage(context)) {
            TaskRunner.execute(() -> checkPicInconsistency(oldRootDir, picName, context));
        }
    }

    private static void checkPicInconsistency(String rootDir, String picName, Context context) {
        Logger.debug("ScopedStorageUtils", "<judgeAndVcdNotFoundPic> rootdir: "
                + rootDir + ",fileName: " + picName);

        String findRootPath;
        // A rootDir containing "com.android.notes" makes the search use the non-scoped picture
        // folder; any other rootDir makes it use the scoped folder.
        if (rootDir.contains("com.android.notes")) {
            findRootPath = StorageManager2.getInstance(context).getSpecPicFilePath(false);
        } else {
            findRootPath = StorageManager2.getInstance(context).getSpecPicFilePath(true);
        }
        // old dir not find but other dir find pictures
        if (fileExists(findRootPath + "/" + picName)) {
            boolean isNeedTransfer = false;
            Cursor cursor = null;
            try {
                // This only records whether a Picture row with that exact name exists. The report
                // on the lines below is sent either way, with that result included.
                cursor = context.getContentResolver().query(VivoNotesContract.Picture.CONTENT_URI,
                        null,
                        "picture=?",
                        new String[]{picName},
                        null);
                if (cursor != null && cursor.getCount() > 0) {
                    isNeedTransfer = true;
                }
            } catch (Exception e) {
                Logger.errorWithTrace("ScopedStorageUtils", "<judgeAndVcdNotFoundPic> e", e);
            } finally {
                StaticUtils.closeQuietly(cursor);
            }

            String message = "pic inconsistency, is transfer finish: " + isStorageTransferFinish(context) +
                    ", is pic table have: " + isNeedTransfer + ", old dir: " + rootDir + " not find pic, but other dir find: " +
                    findRootPath + ", pic name: " + picName;
            Logger.debug("ScopedStorageUtils", "<judgeAndVcdNotFoundPic> " + message);
            VcdAssistantUtils.reportError(1109, message);
        }
    }

    public static void judgeAndVcdNotFoundRec(String oldRootDir, final String recName) {
        Context context = NotesApplication.getInstance();
        if (isUseScopedStorage(context)) {
            TaskRunner.execute(() -> checkRecInconsistency(oldRootDir, recName, context));
        }
    }

    private static void checkRecInconsistency(String rootDir, String recName, Context context) {
        Logger.debug("ScopedStorageUtils", "<judgeAndVcdNotFoundRec> rootdir: "
                + rootDir + ",fileName: " + recName);

        String findRootPath;
        // The folder choice follows the same rule as checkPicInconsistency, but uses the record
        // folders.
        if (rootDir.contains("com.android.notes")) {
            findRootPath = StorageManager2.getInstance(context).getSpecRecFilePath(false);
        } else {
            findRootPath = StorageManager2.getInstance(context).getSpecRecFilePath(true);
        }

        int index = -1;
        final String m4a = findRootPath + "/" + recName + ".m4a";
        final String amr = findRootPath + "/" + recName + ".wav";
        // ".m4a" is checked before ".wav", so when both files exist index is 0 and the ".m4a" name
        // is used in the query.
        if (fileExists(m4a)) {
            index = 0;
        } else if (fileExists(amr)) {
            index = 1;
        }

        // old dir not find but other dir find records
        if (index >= 0) {
            boolean isNeedTransfer = false;
            Cursor cursor = null;
            try {
                String finalRecordName;
                if (index == 0) {
                    finalRecordName = recName + ".m4a";
                } else {
                    finalRecordName = recName + ".wav";
                }

                // The query uses the name with the suffix that was found on disk, because stored
                // record names may include the extension.
                cursor = context.getContentResolver().query(VivoNotesContract.Record.CONTENT_URI,
                        null,
                        "recordname=?",
                        new String[]{finalRecordName},
                        null);
                if (cursor != null && cursor.getCount() > 0) {
                    isNeedTransfer = true;
                }
            } catch (Exception e) {
                Logger.errorWithTrace("ScopedStorageUtils", "<judgeAndVcdNotFoundRec> e", e);
            } finally {
                StaticUtils.closeQuietly(cursor);
            }

            String message = "rec inconsistency, is transfer finish: " + isStorageTransferFinish(context) +
                    ", is rec table have: " + isNeedTransfer + ", old dir: " + rootDir + " not find rec, but other dir find: " +
                    findRootPath + ", rec name: " + recName;
            Logger.debug("ScopedStorageUtils", "<judgeAndVcdNotFoundRec> " + message);
            VcdAssistantUtils.reportError(1110, message);
        }
    }

    /**
     * Returns true only when scoped storage is in use, recordfrom is 1, the file exists in the
     * scoped record folder, and it is absent from the legacy one; every other case returns false.
     */
    public static boolean isLackRecInOldDir(String recName, int recordfrom) {
        NotesApplication notesApplication = NotesApplication.getInstance();
        if (isUseScopedStorage(notesApplication) && recordfrom == 1) {

            recName = appendDefaultSuffix(recName);

            StorageManager2 fileUtils = StorageManager2.getInstance(notesApplication);
            String scopedRecPath = fileUtils.getSpecRecFilePath(true) + "/" + recName;
            String oldRecPath = fileUtils.getSpecRecFilePath(false) + "/" + recName;

            // scoped storage find but old find not, then rec lack in old dir
            if (fileExists(scopedRecPath) && !fileExists(oldRecPath)) {
                Logger.debug("ScopedStorageUtils", "<isLackRecInOldDir> rec is " +
                        "lack in old dir, rec name: " + recName);
                return true;
            }
        }

        return false;
    }
}
