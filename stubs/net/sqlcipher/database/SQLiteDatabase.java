package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Stand-in for SQLCipher's database (the encrypted-database library, whose native part is built for
 * Android devices and does not load on the JVM). It hands every call on to the platform's SQLite:
 * the file is a plain SQLite database and the key is not applied. SQLite ignores the cipher
 * pragmas ("PRAGMA rekey"). Errors come out as SQLCipher's exception types.
 */
public class SQLiteDatabase {

    public static final int CONFLICT_ROLLBACK = 1;
    public static final int CONFLICT_ABORT = 2;
    public static final int CONFLICT_FAIL = 3;
    public static final int CONFLICT_IGNORE = 4;
    public static final int CONFLICT_REPLACE = 5;
    public static final int CONFLICT_NONE = 0;

    /** Builds the cursors of a query (SQLCipher's factory type; the platform's cursors are used). */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native library here; the platform's SQLite needs nothing loaded. */
    public static synchronized void loadLibs(Context context) {
    }

    android.database.sqlite.SQLiteDatabase platform() {
        return db;
    }

    static SQLiteException translate(android.database.sqlite.SQLiteException e) {
        SQLiteException result;
        if (e instanceof android.database.sqlite.SQLiteConstraintException) {
            result = new SQLiteConstraintException(e.getMessage());
        } else if (e instanceof android.database.sqlite.SQLiteDoneException) {
            result = new SQLiteDoneException(e.getMessage());
        } else {
            result = new SQLiteException(e.getMessage());
        }
        result.initCause(e);
        return result;
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public SQLiteStatement compileStatement(String sql) {
        try {
            return new SQLiteStatement(db.compileStatement(sql));
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public void execSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        try {
            db.execSQL(sql, bindArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    /** Runs a statement as it is (SQLCipher uses it for its key pragmas). */
    public void rawExecSQL(String sql) {
        execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return db.rawQuery(sql, selectionArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        try {
            return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long replace(String table, String nullColumnHack, ContentValues initialValues) {
        return db.replace(table, nullColumnHack, initialValues);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues,
            int conflictAlgorithm) {
        try {
            return db.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return db.update(table, values, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return db.delete(table, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }
}
