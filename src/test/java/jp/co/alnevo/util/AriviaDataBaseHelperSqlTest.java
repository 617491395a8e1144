package jp.co.alnevo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import host.Phone;


import jp.co.alnevo.arivia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AriviaDataBaseHelperSqlTest {

	/** The helper is a process-wide singleton: each test starts and ends without one. */
	@Before
	@After
	public void forgetHelper() {
		Phone.newProcess();
	}

	@Test
	public void recordWrittenIsReadBack() {
		AriviaDataBaseHelper db = helperOverVersion4();
		assertTrue(db.insertRecord("CALORY", 120));
		// addRecord adds to the stored value: 120 + 5 = 125.
		assertTrue(db.addRecord("CALORY", 5));
		assertEquals(125L, db.getRecord("CALORY").getRecord());
	}

	@Test
	public void sqlErrorsReachTheHelpersCatch() {
		AriviaDataBaseHelper db = helperOverVersion4();
		assertTrue(db.insertRecord("OMIKUJI_LOG", 1));
		// type is record's primary key: insertRecord catches the error and answers false
		assertFalse(db.insertRecord("OMIKUJI_LOG", 2));
		// The failed insert left the first value, 1, in place.
		assertEquals(1L, db.getRecord("OMIKUJI_LOG").getRecord());
		// there is no user_view: the failed query is caught as SQLiteException
		assertFalse(db.existDataBase());
	}

	/** An empty database file of version 4: the helper's first open upgrades it, creating record. */
	private AriviaDataBaseHelper helperOverVersion4() {
		Context context = RuntimeEnvironment.getApplication();
		// This uses the name the helper opens, so the helper finds this file and its version.
		SQLiteDatabase file = context.openOrCreateDatabase(context.getString(R.string.db_name), Context.MODE_PRIVATE, null);
		file.setVersion(4);
		file.close();
		return AriviaDataBaseHelper.getInstance(context);
	}
}
