// Stand-in for SQLCipher's SQLiteException (the code only catches it).
package net.sqlcipher.database;

public class SQLiteException extends RuntimeException {
}
