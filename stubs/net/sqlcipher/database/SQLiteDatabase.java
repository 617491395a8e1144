package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.CrossProcessCursorWrapper;

/**
 * Stand-in for SQLCipher's SQLiteDatabase: hands on to the framework's
 * android.database.sqlite.SQLiteDatabase (not encrypted) and turns its SQL errors into
 * net.sqlcipher.database.SQLiteException.
 */
public class SQLiteDatabase {

	private final android.database.sqlite.SQLiteDatabase mDatabase;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
		mDatabase = database;
	}

	/** Nothing to load: the framework's SQLite is used. */
	public static void loadLibs(Context context) {
	}

	/** Returns a net.sqlcipher.CrossProcessCursorWrapper. */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		try {
			return new CrossProcessCursorWrapper(mDatabase.rawQuery(sql, selectionArgs), mDatabase);
		} catch (android.database.SQLException e) {
			throw sqlError(e);
		}
	}

	public void execSQL(String sql) {
		try {
			mDatabase.execSQL(sql);
		} catch (android.database.SQLException e) {
			throw sqlError(e);
		}
	}

	public void execSQL(String sql, Object[] bindArgs) {
		try {
			mDatabase.execSQL(sql, bindArgs);
		} catch (android.database.SQLException e) {
			throw sqlError(e);
		}
	}

	/** Returns -1 on an error, as the framework does. */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		return mDatabase.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		try {
			return mDatabase.update(table, values, whereClause, whereArgs);
		} catch (android.database.SQLException e) {
			throw sqlError(e);
		}
	}

	/**
	 * Errors from the transaction calls and close pass on as the framework's exceptions, not as
	 * net.sqlcipher.database.SQLiteException as in SQLCipher.
	 */
	public void beginTransaction() {
		mDatabase.beginTransaction();
	}

	public void setTransactionSuccessful() {
		mDatabase.setTransactionSuccessful();
	}

	public void endTransaction() {
		mDatabase.endTransaction();
	}

	public void close() {
		mDatabase.close();
	}

	static SQLiteException sqlError(android.database.SQLException e) {
		SQLiteException error = new SQLiteException(e.getMessage());
		error.initCause(e);
		return error;
	}

	/** Only named by the helper's constructor, which passes null. */
	public interface CursorFactory {
	}
}
