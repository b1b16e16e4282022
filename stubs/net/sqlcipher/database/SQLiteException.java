// Stand-in for SQLCipher's SQLiteException: what the wrapping SQLiteDatabase throws when a statement fails.
package net.sqlcipher.database;

public class SQLiteException extends RuntimeException {
    public SQLiteException(String message) {
        super(message);
    }
}
