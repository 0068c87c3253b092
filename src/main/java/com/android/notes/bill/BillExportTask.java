/*
 * export hands writeBills to a single-thread executor, so exports run one after another in the
 * order they were asked for. writeBills creates the folder, records it in exportDirectory, queries
 * the bill provider and streams each row through csv into a UTF-8 file. Success reports the file's
 * path, and any exception reports failure. openInFileManager reads the folder recorded by the last
 * export, and shutdown stops the executor when the host is done.
 */
package com.android.notes.bill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.android.notes.R;
import com.android.notes.utils.NoteLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Exports all bills that are not deleted to a CSV file in the "Bill" folder of the phone storage
 * (date, type, category, amount, currency, remark; newest first), on a worker thread. The listener
 * hears the file's path or the failure on that thread.
 */
public class BillExportTask {
    private static final String TAG = "BillExportTask";
    /**
     * The bill provider's detail table, whose queried columns supply all six CSV columns.
     */
    private static final Uri DETAIL_URI = Uri.parse("content://com.provider.notesbill/notes_bill_detail");

    public interface ExportListener {
        void onExportSucceeded(String path);

        void onExportFailed();
    }

    /**
     * One worker thread, so two exports never write at the same time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private String exportDirectory;

    /**
     * The host must be both a Context and the listener; both callbacks arrive on the executor's
     * thread, not the main thread.
     */
    public <T extends Context & ExportListener> void export(final T host) {
        // The query and the string lookups use the application context.
        final Context context = host.getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    host.onExportSucceeded(writeBills(context));
                } catch (Exception e) {
                    NoteLog.error(TAG, "export failed: " + e);
                    host.onExportFailed();
                }
            }
        });
    }

    private String writeBills(Context context) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "Bill");
        // An existing folder is reused; mkdirs also creates missing parents.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // Recorded before the query and the write, so it is set once the folder exists even if the
        // export then fails.
        exportDirectory = dir.getAbsolutePath();
        // The name is formatted with Locale.US so its digits stay ASCII: bill_, then
        // yyyyMMdd_HHmmss, then .csv; the date column below uses the device's locale instead.
        File file = new File(dir, "bill_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                .format(new Date()) + ".csv");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        Cursor cursor = context.getContentResolver().query(DETAIL_URI, new String[]{"timestamp",
                "income_or_expenses", "event_name", "currency_data", "currency_type", "bill_content"},
                null, null, "timestamp DESC");
        // A null cursor fails the export before any file is opened.
        if (cursor == null) {
            throw new IOException("no bill data");
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write("date,type,category,amount,currency,remark\n");
            while (cursor.moveToNext()) {
                // An income_or_expenses value of 1 is income; any other value is written as
                // expenditure.
                boolean income = cursor.getInt(1) == 1;
                writer.write(csv(dateFormat.format(new Date(cursor.getLong(0)))) + ","
                        + csv(context.getString(income ? R.string.bill_income : R.string.bill_expenditure)) + ","
                        + csv(BillUtils.getTypeName(cursor.getString(2))) + ","
                        + BillUtils.ratioFormat.format(cursor.getDouble(3)) + ","
                        + csv(cursor.getString(4)) + ","
                        + csv(cursor.getString(5)) + "\n");
            }
        } finally {
            // The writer closes with its try block; the cursor is closed here on every path after
            // the null check.
            cursor.close();
        }
        return file.getAbsolutePath();
    }

    private static String csv(String value) {
        if (value == null) {
            return "";
        }
        // Quotes a field that holds a comma, quote or newline and doubles its quotes, e.g. a,"b"
        // becomes "a,""b"""; a null value gives an empty field.
        if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }

    /** The folder of the last export, or null before one has run. */
    public String getExportDirectory() {
        return exportDirectory;
    }

    /** Opens the folder of the last export in the file manager. */
    public void openInFileManager(Activity activity) {
        // Does nothing until an export has recorded a folder.
        if (exportDirectory == null) {
            return;
        }
        try {
            // An action handled by the device's file manager; if nothing handles it, startActivity
            // throws and the error is only logged.
            Intent intent = new Intent("com.android.filemanager.FILE_OPEN");
            intent.putExtra("FilePathToBeOpenAfterScan", exportDirectory);
            intent.putExtra("directBack", true);
            activity.startActivity(intent);
        } catch (Exception e) {
            NoteLog.error(TAG, "open file manager failed: " + e);
        }
    }

    public void shutdown() {
        // Interrupts a running export and stops the executor, which then rejects exports asked for
        // afterwards.
        executor.shutdownNow();
    }
}
