package net.sqlcipher.database;

import android.content.Context;

/**
 * Stand-in for SQLCipher's SQLiteOpenHelper: hands on to the framework's
 * android.database.sqlite.SQLiteOpenHelper, which runs onCreate and onUpgrade as usual. The
 * password is taken and not used: the file is not encrypted.
 */
public abstract class SQLiteOpenHelper {

	private final android.database.sqlite.SQLiteOpenHelper mHelper;

	public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// The factory argument is ignored and null is passed on, unlike SQLCipher, which uses it.
		mHelper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
			@Override
			public void onCreate(android.database.sqlite.SQLiteDatabase db) {
				SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
			}

			@Override
			public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
				SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
			}
		};
		// A rollback journal, as SQLCipher keeps: no write-ahead log is written back into a file
		// copied over the open database.
		mHelper.setWriteAheadLoggingEnabled(false);
	}

	public synchronized SQLiteDatabase getReadableDatabase(String password) {
		try {
			return new SQLiteDatabase(mHelper.getReadableDatabase());
		} catch (android.database.SQLException e) {
			throw SQLiteDatabase.sqlError(e);
		}
	}

	public synchronized SQLiteDatabase getWritableDatabase(String password) {
		try {
			return new SQLiteDatabase(mHelper.getWritableDatabase());
		} catch (android.database.SQLException e) {
			throw SQLiteDatabase.sqlError(e);
		}
	}

	public synchronized void close() {
		mHelper.close();
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
