package net.sqlcipher;

/** Stand-in for SQLCipher's SQL error (the encrypted-database library, whose native part does not load on the JVM). */
public class SQLException extends RuntimeException {

    public SQLException() {
    }

    public SQLException(String error) {
        super(error);
    }
}
