package net.sqlcipher.database;

/** Stand-in for SQLCipher's constraint error (a UNIQUE, NOT NULL or CHECK constraint failed). */
public class SQLiteConstraintException extends SQLiteException {

    public SQLiteConstraintException() {
    }

    public SQLiteConstraintException(String error) {
        super(error);
    }
}
