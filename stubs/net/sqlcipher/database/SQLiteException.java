package net.sqlcipher.database;

import net.sqlcipher.SQLException;

/** Stand-in for SQLCipher's SQLite error. */
public class SQLiteException extends SQLException {

    public SQLiteException() {
    }

    public SQLiteException(String error) {
        super(error);
    }
}
