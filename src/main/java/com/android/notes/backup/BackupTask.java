/*
 * Copies the notes database files in the app's database folder to "bak_"-prefixed copies at most
 * once a day, and copies the backups back over the live files on request. Backup runs as an
 * AsyncTask on the thread pool: doInBackground dispatches through runOperation to backupDb, then
 * onPostExecute hands the status code to showResult, which only logs a message. Both directions
 * first trim dbNames to the names whose live or backup database passes isValidDb. They then copy
 * every folder file whose name matches a remaining name through copyFile. Every attempt except a
 * same-day skip ends with a VcdAssistantUtils error report holding the per-file outcome and
 * version numbers.
 */
package com.android.notes.backup;

import android.content.Context;
import android.os.AsyncTask;

import com.android.notes.NotesApplication;
import com.android.notes.db.NoteDBHelper;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.PreferenceUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The Integer result is a status code shared by both directions: 0 success, 1 failure, 2 backup
 * already done today, 3 no valid backup to restore; showResult maps these to messages.
 */
public final class BackupTask extends AsyncTask<String, Void, Integer> {
    private static final String TAG = "BackupTask";
    private static final String OPERATION_BACKUP = "backup";
    private static final String OPERATION_RESTORE = "restore";

    /**
     * Written by runOperation on the worker thread and read by showResult after onPostExecute; a
     * restore started through startRestore never sets it.
     */
    private String operation;
    private Context context;

    /**
     * Each task gets a fresh set, and validateDbs or validateBakDbs remove names from it, so after
     * a run it holds only the names that passed validation.
     */
    private Set<String> dbNames = new HashSet<>();

    private BackupTask() {
        // Uses the application instance, so no caller context is needed or kept.
        context = NotesApplication.getInstance();

        dbNames.add("notes.db");
    }

    public static void startBackup() {
        NoteLog.debug(TAG, "<startBackup>");

        // Runs on the shared thread pool instead of the serial default executor, with the
        // operation name arriving as params[0].
        new BackupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, OPERATION_BACKUP);
    }

    public static void startRestore() {
        NoteLog.debug(TAG, "<startRestore>");

        // Restore runs synchronously on the caller's thread and bypasses execute, so onPostExecute
        // and showResult are not reached and the return code is dropped.
        new BackupTask().restoreDb();
    }

    private boolean isDbFile(String fileName) {
        for (String dbName : dbNames) {
            // A substring match, so "notes.db-journal" also counts, while "bak_notes.db" is
            // excluded by its prefix.
            if (fileName.contains(dbName) && !isBakFile(fileName)) {
                return true;
            }
        }

        return false;
    }

    private boolean isBakFile(String fileName) {
        return fileName.startsWith("bak_");
    }

    private String getDbDirPath(Context context) {
        // The path of "notes.db" serves only to locate the folder; the file itself need not exist.
        File dbPath = context.getDatabasePath("notes.db");
        return dbPath.getParent();
    }

    private String toBakName(String dbName) {
        return "bak_" + dbName;
    }

    private String toDbName(String bakName) {
        // replaceAll treats "bak_" as a regular expression and removes every occurrence, e.g.
        // "bak_notes.db-journal" becomes "notes.db-journal".
        return bakName.replaceAll("bak_", "");
    }

    @Override
    protected Integer doInBackground(String... params) {
        return runOperation(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        showResult(result);
    }

    protected Integer runOperation(String... params) {
        // params must hold at least one element; an operation name matching neither case leaves
        // ret at 0.
        operation = params[0];

        int ret = 0;
        switch (operation) {
            case OPERATION_BACKUP:
                ret = backupDb();
                break;
            case OPERATION_RESTORE:
                ret = restoreDb();
                break;
        }

        return Integer.valueOf(ret);
    }

    /**
     * Returns 2 when a backup already ran today and 1 on an exception or a failed copy. Otherwise it returns 0,
     * including when no valid database was found.
     */
    private int backupDb() {
        // This check sits before the try, so a same-day skip stores no new time and sends no
        // report.
        if (isBackedUpToday()) {
            return 2;
        }

        StringBuilder infoBuilder = new StringBuilder();
        infoBuilder.append("notes db backup finish, time=")
                .append(System.currentTimeMillis()).append(", ");

        int ret = 0;
        try {
            String dbDirPath = getDbDirPath(context);
            File dbFolder = new File(dbDirPath);
            // listFiles returns null when the folder cannot be listed; the loop then throws, and
            // the catch turns that into 1.
            File[] files = dbFolder.listFiles();
            // validateDbs runs before the loop and narrows dbNames, so only files matching names
            // whose live database passed are copied.
            if (validateDbs()) {
                for (File file : files) {
                    if (isDbFile(file.getName())) {
                        File backupFile = new File(dbDirPath, toBakName(file.getName()));
                        if (!backupFile.exists()) {
                            backupFile.createNewFile();
                        }

                        boolean result = copyFile(file, backupFile);
                        // An empty source moves 0 bytes and copyFile reports false; the length
                        // check keeps that from counting, e.g. a 0-byte journal leaves ret at 0. A
                        // failed copy does not stop the loop.
                        if (!result && file.length() > 0) {
                            ret = 1;
                        }
                        NoteLog.debug(TAG, "<backupDb> " + file.getName() + " fileCopy result =" + result);

                        infoBuilder.append(file.getName()).append(" fileCopy result = ").append(result)
                                .append(", ");
                    }
                }

                NoteLog.debug(TAG, "backup ok");
            } else {
                NoteLog.debug(TAG, "backup fail, no valid db file");

                infoBuilder.append("backup fail, no valid db file. ");
            }
            // The time is stored on every path except the same-day return and a failed copy, so an
            // empty attempt or an exception also blocks further backups until the next day.
            if (ret == 0) {
                updateBackupTime();
            }
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG, "backup fail", e);

            ret = 1;

            infoBuilder.append("backup fail, exception=")
                    .append(VcdAssistantUtils.getStackTraceString(e));
            updateBackupTime();
        } finally {
            // the result is always reported with the db and apk versions, also when an error is passed on
            int spVersion = NotesUtils.getVersionCode();
            int curVersion = StaticUtils.getAppVersionCode(NotesApplication.getInstance(), "com.android.notes");
            // A stored app version that differs from the installed one is reported as "apk is
            // updated".
            boolean isApkUpdated = spVersion != curVersion;
            VcdAssistantUtils.reportError(905, infoBuilder.append(" ----- db version=")
                    .append(45).append(", apk is updated? ").append(isApkUpdated).append(", apk sp version=")
                    .append(spVersion).append(", apk current version=").append(curVersion).toString());
        }

        return ret;
    }

    private boolean validateDbs() {
        Iterator<String> dbNameIter = dbNames.iterator();
        while (dbNameIter.hasNext()) {
            String dbName = dbNameIter.next();
            // A live database that fails isValidDb drops out, e.g. a notes.db holding zero notes
            // empties the set and the method returns false.
            if (!isValidDb(dbName)) {
                dbNameIter.remove();

                NoteLog.debug(TAG, "<dbValidate> " + dbName + " is invalid");
            }
        }

        return !dbNames.isEmpty();
    }

    private boolean isBackedUpToday() {
        // Defaults to 0L when no backup time has been stored; the cast relies on getPreference
        // returning the type of the default.
        long lastBackupTime = (Long) PreferenceUtils.getPreference(context, "backup_preferences",
                "last_backup_time", 0L);
        return StaticUtils.isSameDay(System.currentTimeMillis(), lastBackupTime);
    }

    private void updateBackupTime() {
        long curTime = System.currentTimeMillis();
        NoteLog.debug(TAG, "<updateBakTime> " + curTime);

        // Written under the same file and key that isBackedUpToday reads.
        PreferenceUtils.putPreference(context, "backup_preferences", "last_backup_time", curTime);
    }

    /**
     * Returns 0 after copying, 3 when no backup passed validation, and 1 when the folder is
     * missing or empty, a copy fails or an exception occurs.
     */
    private int restoreDb() {
        StringBuilder infoBuilder = new StringBuilder();
        infoBuilder.append("notes db restore finish, time=")
                .append(System.currentTimeMillis()).append(", ");

        boolean isRestoreSuccess = false;
        int ret = 0;

        try {
            //database folder path
            String dbDirPath = getDbDirPath(context);

            //find all related files
            File dbFolder = dbDirPath != null ? new File(dbDirPath) : null;
            // Starting from an empty array keeps files non-null when dbDirPath is null; a null
            // from listFiles is caught by the check below.
            File[] files = new File[0];
            if (dbFolder != null) {
                files = dbFolder.listFiles();
            }

            if (files != null && files.length > 0) {
                // validateBakDbs narrows dbNames to names whose "bak_" copy is valid, so
                // isBakDbFile below only matches files for those names.
                if (validateBakDbs()) {
                    //restore file from backup
                    for (File file : files) {
                        String fileName = file.getName();
                        if (isBakDbFile(fileName)) {
                            // Each backup overwrites the live file of the same name without its
                            // prefix, e.g. "bak_notes.db" is copied onto "notes.db".
                            File originFile = new File(dbDirPath, toDbName(fileName));
                            if (!originFile.exists()) {
                                originFile.createNewFile();
                            }

                            boolean result = copyFile(file, originFile);
                            // As in backupDb, a zero-length backup file failing to copy does not
                            // count as a failure.
                            if (!result && file.length() > 0) {
                                ret = 1;
                            }
                            NoteLog.debug(TAG, "<restoreDb> " + fileName + " fileCopy result =" + result);

                            infoBuilder.append(fileName).append(" fileCopy result = ").append(result)
                                    .append(", ");
                        }
                    }

                    // One failed copy sets ret to 1, but the loop still copies the remaining
                    // backups, so a partial restore is possible.
                    isRestoreSuccess = ret == 0;
                } else {
                    ret = 3;
                    isRestoreSuccess = false;
                    NoteLog.debug(TAG, "restore fail, no valid backup");

                    infoBuilder.append("restore fail, no valid backup");
                }
            } else {
                // A missing folder or one with no files at all gives 1 rather than 3, which is
                // kept for backups that fail validation.
                ret = 1;
                isRestoreSuccess = false;
                NoteLog.debug(TAG, "restore fail, no backup");

                infoBuilder.append("restore fail, no backup");
            }
        } catch (Exception e) {
            ret = 1;
            isRestoreSuccess = false;
            NoteLog.errorWithTrace(TAG, "restore fail", e);

            infoBuilder.append("restore fail, exception=").append(VcdAssistantUtils.getStackTraceString(e));
        } finally {
            // the result is always reported with the db and apk versions, also when an error is passed on
            int spVersion = NotesUtils.getVersionCode();
            int curVersion = StaticUtils.getAppVersionCode(NotesApplication.getInstance(), "com.android.notes");
            boolean isApkUpdated = spVersion != curVersion;
            VcdAssistantUtils.reportError(904, infoBuilder.append(" ------ db version=")
                    .append(45).append(", apk is updated? ").append(isApkUpdated).append(", apk sp version=")
                    .append(spVersion).append(", apk current version=").append(curVersion).toString());
        }

        // The success log is written only after the report in finally has been sent.
        if (isRestoreSuccess) {
            NoteLog.debug(TAG, "restore success");
        }

        return ret;
    }

    private boolean validateBakDbs() {
        Iterator<String> dbNameIter = dbNames.iterator();
        while (dbNameIter.hasNext()) {
            String originDbName = dbNameIter.next();
            // Checks the prefixed name, so isValidDb takes its backup branch for each entry.
            String bakDbName = toBakName(originDbName);
            if (!isValidDb(bakDbName)) {
                dbNameIter.remove();

                NoteLog.debug(TAG, "<bakDbValidate> " + bakDbName + " is invalid");
            }
        }

        return !dbNames.isEmpty();
    }

    private boolean isBakDbFile(String fileName) {
        for (String dbName : dbNames) {
            // Requires the prefix, e.g. "bak_notes.db-wal" matches, while "notes.db" does not.
            if (fileName.contains(dbName) && isBakFile(fileName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only the two names in the switch are known; any other name falls through and counts as
     * invalid.
     */
    private boolean isValidDb(String dbName) {
        boolean ret = false;

        switch (dbName) {
            case "notes.db":
                try {
                    NoteDBHelper noteDBHelper = NoteDBHelper.getInstance(context);
                    // A live database counts as valid only when it holds at least one note.
                    ret = noteDBHelper.queryNotesCount() > 0;
                } catch (Exception e) {
                    // Open or query errors do not propagate: they are logged and reported with
                    // code 901 plus version details, and the database is treated as invalid.
                    NoteLog.errorWithTrace(TAG, "<isValidDb> notes", e);

                    int spVersion = NotesUtils.getVersionCode();
                    int curVersion = StaticUtils.getAppVersionCode(NotesApplication.getInstance(), "com.android.notes");
                    boolean isApkUpdated = spVersion != curVersion;
                    VcdAssistantUtils.reportError(901, new StringBuilder()
                            .append("notes db open failed, db version=").append(45)
                            .append(", apk is updated? ").append(isApkUpdated)
                            .append(", apk sp version=").append(spVersion)
                            .append(", apk current version=").append(curVersion)
                            .append(", curtimemillis=").append(System.currentTimeMillis())
                            .append(", exception=").append(VcdAssistantUtils.getStackTraceString(e)).toString());

                }
                break;

            case "bak_notes.db":
                NoteDBBackUpHelper helper = null;
                try {
                    helper = NoteDBBackUpHelper.getInstance2(context);
                    // Validity of the backup is decided entirely by NoteDBBackUpHelper.isValidDb;
                    // errors are reported with code 902 and also leave it invalid.
                    ret = helper.isValidDb();
                } catch (Exception e) {
                    NoteLog.errorWithTrace(TAG, "<isValidDb> bak_notes", e);

                    int spVersion = NotesUtils.getVersionCode();
                    int curVersion = StaticUtils.getAppVersionCode(NotesApplication.getInstance(), "com.android.notes");
                    boolean isApkUpdated = spVersion != curVersion;
                    VcdAssistantUtils.reportError(902, new StringBuilder()
                            .append("bak_notes db open failed, db version=").append(45)
                            .append(", apk is updated? ").append(isApkUpdated)
                            .append(", apk sp version=").append(spVersion)
                            .append(", apk current version=").append(curVersion)
                            .append(", curtimemillis=").append(System.currentTimeMillis())
                            .append(", exception=").append(VcdAssistantUtils.getStackTraceString(e)).toString());

                } finally {
                    // The helper is closed whether or not the check threw; the null test covers
                    // getInstance2 itself failing.
                    if (helper != null) {
                        helper.close();
                    }
                }
                break;
        }

        return ret;
    }

    private boolean copyFile(File file1, File file2) {
        NoteLog.debug(TAG, "<fileCopy> file path1=" + file1.getAbsolutePath() + ", file2 path=" + file2.getAbsolutePath());

        boolean ret = false;

        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel ic = null;
        FileChannel oc = null;
        try {
            fis = new FileInputStream(file1);
            fos = new FileOutputStream(file2);
            ic = fis.getChannel();
            oc = fos.getChannel();
            // A single transferTo call copies from position 0 up to the source size; its return
            // value is the number of bytes moved.
            long len = ic.transferTo(0, ic.size(), oc);

            // Any nonzero count counts as success, so a zero-byte source yields false, which both
            // callers discount with their length checks.
            ret = len > 0;
        } catch (IOException e) {
            NoteLog.errorWithTrace(TAG, "<fileCopy> e1", e);
            ret = false;
        } finally {
            // Each close is attempted separately so one failure does not skip the rest; close
            // errors are only logged and do not change ret.
            if (ic != null) {
                try {
                    ic.close();
                } catch (IOException e) {
                    NoteLog.errorWithTrace(TAG, "<fileCopy> e2", e);
                }
            }
            if (oc != null) {
                try {
                    oc.close();
                } catch (IOException e) {
                    NoteLog.errorWithTrace(TAG, "<fileCopy> e3", e);
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    NoteLog.errorWithTrace(TAG, "<fileCopy> e4", e);
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    NoteLog.errorWithTrace(TAG, "<fileCopy> e5", e);
                }
            }
        }
        return ret;
    }

    protected void showResult(Integer result) {
        String toast = "";
        // Depends on runOperation having set operation before onPostExecute runs.
        if (operation.equals(OPERATION_BACKUP)) {
            // Codes not listed for the operation leave the message empty; the message only goes to
            // the debug log, nothing is shown to the user.
            switch (result) {
                case 0:
                    toast = "backup success";
                    break;

                case 1:
                    toast = "backup fail";
                    break;

                case 2:
                    toast = "backup fail on the same day ";
                    break;
                default:
                    break;
            }
        } else if (operation.equals(OPERATION_RESTORE)) {
            switch (result) {
                case 0:
                    toast = "restore success";
                    break;

                case 1:
                    toast = "restore fail";
                    break;

                case 3:
                    toast = "restore fail, no valid bak file";
                    break;
                default:
                    break;
            }
        }

        NoteLog.debug(TAG, "<onPostExecute> " + toast);
    }
}
