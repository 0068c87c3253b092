package net.sqlcipher.database;

/** Stand-in for SQLCipher's "no row" error of a simple query. */
public class SQLiteDoneException extends SQLiteException {

    public SQLiteDoneException() {
    }

    public SQLiteDoneException(String error) {
        super(error);
    }
}
