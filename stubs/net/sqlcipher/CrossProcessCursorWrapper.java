package net.sqlcipher;

import android.database.Cursor;
import android.database.sqlite.SQLiteClosable;

/**
 * Stand-in for SQLCipher's CrossProcessCursorWrapper, the type of every rawQuery result. Like
 * SQLCipher's cursors it keeps its database open until it is closed itself, so rows can still be
 * read after the database is closed first.
 */
public class CrossProcessCursorWrapper extends android.database.CrossProcessCursorWrapper {

	private final SQLiteClosable mDatabase;

	public CrossProcessCursorWrapper(Cursor cursor, SQLiteClosable database) {
		super(cursor);
		database.acquireReference();
		mDatabase = database;
	}

	@Override
	public void close() {
		super.close();
		mDatabase.releaseReference();
	}
}
