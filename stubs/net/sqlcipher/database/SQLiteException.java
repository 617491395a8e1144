package net.sqlcipher.database;

import net.sqlcipher.SQLException;

/** Stand-in for SQLCipher's SQLiteException: an SQLite error, also caught as an SQLException. */
public class SQLiteException extends SQLException {

	public SQLiteException(String message) {
		super(message);
	}
}
