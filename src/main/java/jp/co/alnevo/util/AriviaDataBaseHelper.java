/*
 * Reads and writes an encrypted SQLCipher database that holds one player's state: the user row,
 * trivia and arivia collections, items, events, tutorials and day-streak records. On first run,
 * createDataBase assembles the database file from six asset pieces and adds the single user row;
 * later schema versions are applied by onUpgrade and by the SQL script folders run through
 * execSql. Every data method passes the password resource through getReadableDatabase or
 * getWritableDatabase and stores the handle in the shared mDatabase field. Most of them close the
 * handle in a finally block, so the next call reopens it. Because they are synchronized on the
 * single instance, one caller at a time uses that field.
 */
package jp.co.alnevo.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import jp.co.alnevo.arivia.R;
import jp.co.alnevo.arivia.data.AriviaData;
import jp.co.alnevo.arivia.data.ColonyData;
import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.arivia.data.EventData;
import jp.co.alnevo.arivia.data.ItemData;
import jp.co.alnevo.arivia.data.RecordData;
import jp.co.alnevo.arivia.data.TriviaData;
import jp.co.alnevo.arivia.data.TutorialPageData;
import jp.co.alnevo.arivia.data.UserData;
import jp.co.alnevo.debug.DebugLogger;

import net.sqlcipher.CrossProcessCursorWrapper;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Singleton open helper whose methods each run one or a few SQL statements and map cursor rows
 * onto the app's data objects.
 */
public class AriviaDataBaseHelper extends SQLiteOpenHelper {

	private static final String TAG 						= AriviaDataBaseHelper.class.getSimpleName();
	/**
	 * Schema version handed to the helper; a stored database with a lower version is migrated by
	 * onUpgrade when it is opened.
	 */
	private static final int DB_LATEST_VERSION 					= 6;
	/**
	 * Asset pieces of the prepackaged database, concatenated in exactly this order to rebuild the
	 * file, so reordering them corrupts the result.
	 */
	private static final String[] DB_FILE_ARRAY 				= new String[]{"data.db_aa", "data.db_ab", "data.db_ac", "data.db_ad", "data.db_ae", "data.db_af"};
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static AriviaDataBaseHelper instance 				= null;
	/**
	 * Absolute path of the database file, resolved from the same name the helper opens, so the
	 * asset copy overwrites the file the helper later reads.
	 */
	private String mDbPath;
	private final Context mContext;
	/**
	 * Handle of the most recent open, overwritten by every data method; nested calls such as
	 * buyItem's update reassign it while the outer method still holds it.
	 */
	private SQLiteDatabase mDatabase;
	
	/**
	 * Private so that callers go through getInstance and share one helper and one mDatabase field.
	 */
	private AriviaDataBaseHelper(Context context, String dbName) {
		super(context, dbName, null, DB_LATEST_VERSION);
		mContext = context;
		mDbPath = context.getDatabasePath(dbName).getPath();
	}

	/**
	 * The first Context passed is the one the instance keeps; the database name comes from a
	 * string resource, and later contexts are ignored.
	 */
	public synchronized static AriviaDataBaseHelper getInstance(Context context) {
		if (instance == null) {
			String dbName = context.getString(R.string.db_name);
			instance = new AriviaDataBaseHelper(context, dbName);
		}
		return instance;
	}
	
	/**
	 * Reports existence by whether the user query succeeds, not by whether the file is on disk.
	 */
	public boolean existDataBase() {
		return checkDataBaseExists();
	}

	/**
	 * Opens the database once so the helper creates the file at mDbPath, then overwrites that file
	 * with the assets and closes the handle. An IOException during the copy is logged and not
	 * rethrown, so insertUserData still runs afterwards.
	 */
	public void createDataBase() throws IOException {
		SQLiteDatabase db = null;
		try {
			// The password overload is called directly, without the UnsatisfiedLinkError retry
			// used by this class's own getReadableDatabase.
			db = getReadableDatabase(mContext.getString(R.string.db_pass));
			copyDataBaseFromAsset();
			
		} catch (IOException ioe) {
			DebugLogger.e(TAG, ioe.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		// Runs after the copied file replaced the empty one, so the new user row lands in the
		// asset database rather than in the discarded empty file.
		insertUserData();
	}
	
	/**
	 * Any SQLiteException thrown by getUserData or by the queries it chains to, such as a missing
	 * user table, yields false; other exception types propagate to the caller.
	 */
	private boolean checkDataBaseExists() {
		boolean result = true;
		try {
			getUserData();
		} catch (SQLiteException e) {
			DebugLogger.e(TAG, e.getMessage());
			result = false;
		}
		return result;
	}
	
	/**
	 * Streams each asset through a 1 KB buffer into one output file; for example pieces of
	 * 1,000,000 bytes each give a file of 6,000,000 bytes with their bytes in array order.
	 */
	private void copyDataBaseFromAsset() throws IOException {
        OutputStream output = new FileOutputStream(mDbPath);
        byte[] buffer = new byte[1024];
        int size;
        for(String dbFile : DB_FILE_ARRAY) {
        	InputStream input = mContext.getAssets().open(dbFile);
        	// read returns -1 at the end of a piece, which ends the loop; a zero-length read would
        	// also stop it.
        	while ((size = input.read(buffer)) > 0) {
        		output.write(buffer, 0, size);
        	}
        	input.close();
        }
        output.flush();
        output.close();
	}
	
	/**
	 * Adds the row whose values all other user queries read; the columns other than modified come
	 * from the table's defaults in the copied schema.
	 */
	private synchronized void insertUserData() {
		mDatabase = getWritableDatabase();
		try {
			String sql = "Insert INTO user(modified) Values(null);";
			mDatabase.execSQL(sql);
			
		} catch (SQLException e) {
			DebugLogger.e(TAG, mContext.getString(R.string.error_insert_database, e.getMessage()));
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
		}
	}
	
	public synchronized UserData getUserData() {
		return getUserData(new UserData());
	}
	
	/**
	 * Fills the given object, or a new one when null is passed, from the user view joined to its
	 * colony row, then attaches the derived lists and maps.
	 */
	public synchronized UserData getUserData(UserData userData) {
		
		if (userData == null) {
			userData = new UserData();
		}
		// A cursor error propagates to the caller as an exception, which is how
		// checkDataBaseExists detects a missing schema.
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			StringBuffer sql = new StringBuffer();
	        sql.append("select time_last, time_latest, user.colony_lv_nolimit, motivation, count_sugar, max_sugar, status_sweet, status_motivation, status_trivia, day_omikuji, sns_post_date, ");	
	        sql.append("(select count(id) from user_trivia_list where state <> 0 and arivia_id = '') as get_normal_trivia_count, ");
	        // The join on colony level supplies max_capacity, so a user whose colony_lv has no
	        // colony row produces zero rows and leaves userData's fields untouched.
	        sql.append("max_capacity from user_view as user, colony where user.colony_lv = colony.colony_lv;");
	        c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql.toString(), null);
	    	int rowcount = c.getCount();
	    	DebugLogger.i(TAG, "getUserData rowcount:" + rowcount);
	    	c.moveToFirst();
			// Each row overwrites the same fields, so with more than one joined row the last one
			// wins.
			for (int i = 0; i < rowcount; i++) {
				// Columns are read by position, so the order of the select list must match these
				// indexes 0 to 12.
				userData.setLastTime(UtilityTool.getDate("yyyy-MM-dd HH:mm:ss", c.getString(0)));
				userData.setLatestTime(UtilityTool.getDate("yyyy-MM-dd HH:mm:ss", c.getString(1)));
				userData.setColonyLevel(c.getInt(2));
				userData.setMotivation(c.getInt(3));
				userData.setSugarCountCurrent(c.getInt(4));
				userData.setSugarCountMax(c.getInt(5));
				userData.setStatusSweet(c.getInt(6));
				userData.setStatusMotivation(c.getInt(7));
				userData.setStatusTrivia(c.getInt(8));
				userData.setDayOmikuji(c.getString(9));
				userData.setSnsPostDate(c.getString(10));
				userData.setGetNormalTriviaCount(c.getInt(11));
				userData.setMaxCapacity(c.getInt(12));
				c.moveToNext();
			}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (c != null) {
				c.close();
			}
		}
		// These three run after the cursor is closed and depend on the colony level and trivia
		// status set above, so they must stay after the loop.
		userData.setGetAriviaList(getGetAriviaList(userData));
		userData.setSweetProbabilityMap(getSweetProbability(userData));
		userData.setTriviaProbabilityMap(getTriviaProbability(userData));
		return userData;
	}
	
	/**
	 * Returns id and pattern of every arivia whose state is not 0; an empty table gives an empty
	 * list.
	 */
	private synchronized ArrayList<AriviaData> getGetAriviaList(UserData userData) {
		ArrayList<AriviaData> result = new ArrayList<AriviaData>();
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			String sql = "select id, pattern from user_arivia_list where state <> 0;";
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql, null);
	    	int rowcount = c.getCount();
	    	c.moveToFirst();
	    	for (int i = 0; i < rowcount; i++) {
	    		result.add(new AriviaData(
	    				c.getInt(0),
	    				c.getInt(1)));
				c.moveToNext();
	    	}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
	
	/**
	 * Writes the object's fields back to every row of the user table, since no where clause is
	 * given. Returns the number of rows changed, or -1 when the update throws and the transaction
	 * is rolled back.
	 */
	public synchronized int updateUserData(UserData userData) {
		DebugLogger.i(TAG, "updateUserData start");
		int result = -1;
		mDatabase = getWritableDatabase();
		ContentValues values = new ContentValues();
        // Dates are stored as formatted text, matching the format getUserData parses when reading
        // them back.
        values.put("time_last", UtilityTool.getDate("yyyy-MM-dd HH:mm:ss", userData.getLastTime()));
        values.put("time_latest", UtilityTool.getDate("yyyy-MM-dd HH:mm:ss", userData.getLatestTime()));
        values.put("colony_lv", userData.getColonyLevel());
        values.put("motivation", userData.getMotivation());
        values.put("count_sugar", userData.getSugarCountCurrent());
        values.put("max_sugar", userData.getSugarCountMax());
        values.put("status_sweet", userData.getStatusSweet());
        values.put("status_motivation", userData.getStatusMotivation());
        values.put("status_trivia", userData.getStatusTrivia());
        values.put("day_omikuji", userData.getDayOmikuji());
        values.put("sns_post_date", userData.getSnsPostDate());
        mDatabase.beginTransaction();
        
        try {
        	// setTransactionSuccessful is reached only if update returns, so an exception leaves
        	// the transaction uncommitted when endTransaction runs.
        	result = mDatabase.update("user", values, null, null);
        	mDatabase.setTransactionSuccessful();
    	} catch (Exception e) {
			DebugLogger.e(TAG, mContext.getString(R.string.error_update_database, e.getMessage()));
			e.printStackTrace();
    	} finally {
   			mDatabase.endTransaction();
   			mDatabase.close();
    	}
		return result;
	}
	
	/**
	 * Stamps the current local time from SQLite's own clock, not the Java clock, into time_last.
	 */
	public synchronized void updateLastTime() {
		mDatabase = getWritableDatabase();
		try {
			String sql = "update user set time_last = (datetime('now','localtime'));";
			mDatabase.execSQL(sql);
	    	
		} catch (SQLException e) {
			DebugLogger.e(TAG, mContext.getString(R.string.error_update_database, e.getMessage()));
			e.printStackTrace();
    	} finally {
    		if (mDatabase != null) {
    			mDatabase.close();
    		}
    	}
	}
	
	/**
	 * Adds the signed amount to the stored sugar count, so a negative argument subtracts; for
	 * example 40 with sugar -15 becomes 25.
	 */
	public synchronized void updateSugar(int sugar) {
		mDatabase = getWritableDatabase();
		try {
			String sql = "update user set count_sugar = count_sugar + " + sugar + ";";
			mDatabase.execSQL(sql);
	    	
		} catch (SQLException e) {
			DebugLogger.e(TAG, mContext.getString(R.string.error_update_database, e.getMessage()));
			e.printStackTrace();
    	} finally {
    		if (mDatabase != null) {
    			mDatabase.close();		
    		}
    	}
	}
	
	/**
	 * Looks for the smallest id above targetId whose state is 1 in the table chosen by mode; any
	 * mode other than TRIVIA selects the arivia table. Example: state-1 ids 3 and 7 with targetId
	 * 3 give 7, and targetId 7 gives -1.
	 */
	public synchronized int getNewDataId(Consts.BOOK_MODE mode, int targetId) {
		int newDataId = -1;
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			String tableName;
			if (mode == Consts.BOOK_MODE.TRIVIA) {
				tableName = "user_trivia_list";
			} else {
				tableName = "user_arivia_list";
			}
			// Only the first row of the ascending order is read, so rows after it are ignored.
			String sql = "select id from " + tableName + " where state = 1 and id > " + targetId  + " order by id;";
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql, null);
			c.moveToFirst();
	    	if (c.getCount() > 0) {
	    		newDataId = c.getInt(0);
			}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return newDataId;
	}
	
	/**
	 * Passing 0 as the lower bound makes any state-1 row with a positive id count as new.
	 */
	public synchronized boolean checkNewData(Consts.BOOK_MODE mode) {
		return getNewDataId(mode, 0) != -1;
	}
	
	/**
	 * Returns the largest id in the chosen table, counting only rows whose state is not 0 when
	 * visibleOnly is true; an empty result gives 0.
	 */
	public synchronized int getLastId(Consts.BOOK_MODE mode, boolean visibleOnly) {
		int result = 0;
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			String tableName;
			if (mode == Consts.BOOK_MODE.TRIVIA) {
				tableName = "user_trivia_list";
			} else {
				tableName = "user_arivia_list";
			}
			String sql;
			if (visibleOnly) {
				sql = "select id from " + tableName + " where state != 0 order by id desc;";
			} else {
				sql = "select id from " + tableName + " order by id desc;";
			}
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql, null);
	    	int rowcount = c.getCount();
	    	c.moveToFirst();
			if (rowcount > 0) {
	    		result = c.getInt(0);
			}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
	
	/**
	 * Sets state for one id and returns the number of changed rows, or -1 when the update throws
	 * or mode is neither TRIVIA nor ARIVIA.
	 */
	public synchronized int updateStatus(Consts.BOOK_MODE mode, int id, int updateVal) {
		int result = -1;
		mDatabase = getWritableDatabase();
		ContentValues values = new ContentValues();
        values.put("state", updateVal);
        // Only the BOOK_STATUS_NEW value stamps modified, which is the column getReadTriviaList
        // sorts by, so other states keep the earlier stamp.
        if (updateVal == Consts.BOOK_STATUS_NEW) {
        	values.put("modified", UtilityTool.getToDayString("yyyy-MM-dd HH:mm:ss"));
        }
        mDatabase.beginTransaction();
    	try {
    		
    		if (mode == Consts.BOOK_MODE.TRIVIA) {
    			result = mDatabase.update("user_trivia_list", values, "id = " + id, null);
    		} else if (mode == Consts.BOOK_MODE.ARIVIA) {
    			result = mDatabase.update("user_arivia_list", values, "id = " + id, null);
    		}
    		mDatabase.setTransactionSuccessful();
    		
    	} catch (Exception e) {
    		DebugLogger.e(TAG, mContext.getString(R.string.error_update_database, e.getMessage()));
    		e.printStackTrace();
    	} finally {
   			mDatabase.endTransaction();
   			mDatabase.close();		
    	}
		return result;
	}
	
	/**
	 * Returns two whole-number percentages, trivia first and arivia second, of rows whose state is
	 * not 0.
	 */
	public synchronized int[] getBookCollection() {
		int[] result = new int[2];
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select ");
			// Both counts are integers, so SQLite divides with truncation: 37 of 120 gives 3700 /
			// 120 = 30. Multiplying before dividing keeps the value from collapsing to 0; an empty
			// table divides by zero, which SQLite evaluates to NULL.
			sql.append("((select count(id) from user_trivia_list where state <> 0) * 100 / (select count(id) from user_trivia_list)) as triviaCollection, ");
			sql.append("((select count(id) from user_arivia_list where state <> 0) * 100 / (select count(id) from user_arivia_list)) as ariviaCollection;");
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql.toString(), null);
			int rowcount = c.getCount();
			c.moveToFirst();
	    	if (rowcount > 0) {
	    		result[0] = c.getInt(0);
		    	result[1] = c.getInt(1);
			}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();		
			}
			if (c != null) {
				c.close();
			}
		}
		
		return result;
	}
	
	
	/*
	 * ***************************************************
	 * *　　　　　　　　　　TRIVIATABLE　　　　　　　　　　	*
	 * ***************************************************
	 */
	public synchronized ArrayList<TriviaData> getReadTriviaList() {
		// Collects trivia with a positive state, oldest modified first, and numbers them 1, 2, 3
		// and so on through setOrderId in that order.
		ArrayList<TriviaData> triviaList = new ArrayList<TriviaData>();
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			String sql = "select id, trivia_no, trivia_title, trivia_note, state, arivia_id from user_trivia_list where state > 0 order by modified asc;";
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql, null);
	    	int rowcount = c.getCount();
	    	c.moveToFirst();
	    	for (int i = 0; i < rowcount; i++) {
	    		int id 					= c.getInt(0);
				String trivia_no 		= c.getString(1);
				String trivia_title 	= c.getString(2);
				String trivia_note 		= c.getString(3);
				int state 				= c.getInt(4);
				int ariviaId			= c.getInt(5);
				
				TriviaData data = new TriviaData(id, trivia_no, trivia_title, trivia_note, state, ariviaId);
				data.setOrderId(i + 1);
				triviaList.add(data);
				c.moveToNext();
	    	}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();		
			}
			if (c != null) {
				c.close();
			}
		}
		return triviaList;
	}
	
	/**
	 * Passing -1 as endId tells getTriviaList to match this one id exactly; returns null when no
	 * row has it.
	 */
	public synchronized TriviaData getTriviaData(int id) {
		ArrayList<TriviaData> dataList = getTriviaList(id, -1);
		return (dataList != null && dataList.size() > 0) ? dataList.get(0) : null;
	}
	
	/**
	 * With endId other than -1 both bounds are inclusive, so startId 5 and endId 8 return up to
	 * four rows; with -1 only startId is matched. No order by is given, so row order is whatever
	 * SQLite returns.
	 */
	public synchronized ArrayList<TriviaData> getTriviaList(int startId, int endId) {
		ArrayList<TriviaData> triviaList = new ArrayList<TriviaData>();
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select id, trivia_no, trivia_title, trivia_note, state, arivia_id from user_trivia_list ");
			if (endId != -1) {
				sql.append("where id >= " + startId + " and id <= " + endId + ";");
			} else {
				sql.append("where id = " + startId + ";");
			}
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql.toString(), null);
	    	int rowcount = c.getCount();
	    	c.moveToFirst();
	    	for (int i = 0; i < rowcount; i++) {
	    		int id 					= c.getInt(0);
				String trivia_no 		= c.getString(1);
				String trivia_title 	= c.getString(2);
				String trivia_note 		= c.getString(3);
				int state 				= c.getInt(4);
				int ariviaId			= c.getInt(5);
				
				triviaList.add(new TriviaData(id, trivia_no, trivia_title, trivia_note, state, ariviaId));
				c.moveToNext();
	    	}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();		
			}
			if (c != null) {
				c.close();
			}
		}
		return triviaList;
	}
	
	/**
	 * Finds the neighbouring trivia with a positive state in id order: nextFlag true gives the
	 * nearest larger id, false the nearest smaller one. Example: read ids 2, 5, 9 with pointId 5
	 * give 9 or 2. Returns null when none exists.
	 */
	public synchronized TriviaData getReadTrivia(int pointId, boolean nextFlag) {
		TriviaData trivia = null;
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select id, trivia_no, trivia_title, trivia_note, state, arivia_id from user_trivia_list where state > 0 and ");
			if (nextFlag) {
				sql.append("id > " + pointId + " order by id limit 1;");
			} else {
				sql.append("id < " + pointId + " order by id desc limit 1;");
			}
			
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql.toString(), null);
	    	int rowcount = c.getCount();
	    	c.moveToFirst();
	    	for (int i = 0; i < rowcount; i++) {
	    		int id 					= c.getInt(0);
				String trivia_no 		= c.getString(1);
				String trivia_title 	= c.getString(2);
				String trivia_note 		= c.getString(3);
				int state 				= c.getInt(4);
				int ariviaId			= c.getInt(5);
				trivia = new TriviaData(id, trivia_no, trivia_title, trivia_note, state, ariviaId);
				c.moveToNext();
	    	}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();		
			}
			if (c != null) {
				c.close();
			}
		}
		return trivia;
	}
	
	/**
	 * Maps sweet size to probability for the user's colony level, clamped so a level above
	 * MAX_COLONY_LEVEL uses the top level's rows.
	 */
	public synchronized HashMap<Integer, Integer> getSweetProbability(UserData userData) {
		HashMap<Integer, Integer> result = new HashMap<Integer, Integer>();
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			int colonyLv = userData.getColonyLevel() > Consts.MAX_COLONY_LEVEL ? Consts.MAX_COLONY_LEVEL : userData.getColonyLevel();
			String sql = "select sweet_size, probability from sweet_probability where colony_lv = " + colonyLv + ";";
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql, null);
	    	int rowcount = c.getCount();
	    	c.moveToFirst();
	    	for (int i = 0; i < rowcount; i++) {
	    		int size = c.getInt(0);
				int probability	= c.getInt(1);
				// A size repeated in the table overwrites the earlier entry, so the last row read
				// for that size is kept.
				result.put(size, probability);
				c.moveToNext();
	    	}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
	
	/**
	 * Same clamping as getSweetProbability, but rows are also filtered by the user's trivia
	 * status, so a status with no rows yields an empty map.
	 */
	public synchronized HashMap<Integer, Integer> getTriviaProbability(UserData userData) {
		HashMap<Integer, Integer> result = new HashMap<Integer, Integer>();
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			int colonyLv = userData.getColonyLevel() > Consts.MAX_COLONY_LEVEL ? Consts.MAX_COLONY_LEVEL : userData.getColonyLevel();
			String sql = "select sweet_size, probability from trivia_probability where colony_lv = " + colonyLv + " and status = " + userData.getStatusTrivia() + ";";
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql, null);
	    	int rowcount = c.getCount();
	    	c.moveToFirst();
	    	for (int i = 0; i < rowcount; i++) {
	    		int size = c.getInt(0);
				int probability	= c.getInt(1);
				result.put(size, probability);
				c.moveToNext();
	    	}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
	
	public synchronized ArrayList<TriviaData> getSecretTriviaList(UserData userData) {
		ArrayList<TriviaData> triviaList = new ArrayList<TriviaData>();
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			StringBuffer sqlBuffer = new StringBuffer();
			// Returns trivia whose state is 0 in random order, each with only id, title and arivia
			// id filled. An exception is logged and the rows read so far are returned.
			sqlBuffer.append("select id, trivia_title, arivia_id from user_trivia_list where state = 0");
			// コロニーLv6未満ではアリビアに紐づかないトリビアのみ対象
			if (userData.getColonyLevel() < 6) {
				sqlBuffer.append(" and arivia_id = '' ");
			}
			sqlBuffer.append(" order by random();");
			
	        c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sqlBuffer.toString(), null);
	    	int count = c.getCount();
	    	c.moveToFirst();
	    	for (int i = 0; i < count; i++) {
	    		TriviaData data = new TriviaData();
	    		data.setId(c.getInt(0));
    			data.setTitle(c.getString(1));
    			data.setAriviaId(c.getInt(2));
    			triviaList.add(data);
				c.moveToNext();
	    	}
	        
		} catch (Exception e) {
    		DebugLogger.e(TAG, mContext.getString(R.string.error_select_database, e.getMessage()));
			e.printStackTrace();
    	} finally {
    		if (mDatabase != null) {
    			mDatabase.close();
    		}
    		if (c != null) {
    			c.close();
    		}
		}
		return triviaList;
	}
	
	/**
	 * True only when a count of state-0 trivia is returned and it is 0; an empty table also counts
	 * as complete.
	 */
	public synchronized boolean checkTriviaComplete() {
		boolean complete = false;
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			String sql = "select count(id) from user_trivia_list where state = 0;";
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql, null);
	    	int rowcount = c.getCount();
	    	c.moveToFirst();
	    	if (rowcount > 0) {
	    		int secretCount = c.getInt(0);
	    		DebugLogger.i(TAG, "checkAriviaComplete 未取得アリビア件数：" + secretCount);
	    		if (secretCount == 0) {
	    			complete = true;
	    		}
			}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return complete;
	}
	
	/**
	 * Sets every trivia row to state 1, regardless of its previous state.
	 */
	public synchronized void updateAllTrivia() {
		mDatabase = getWritableDatabase();
		try {
			String sql = "update user_trivia_list set state = 1;";
			mDatabase.execSQL(sql);
	    	
		} catch (SQLException e) {
			DebugLogger.e(TAG, mContext.getString(R.string.error_update_database, e.getMessage()));
			e.printStackTrace();
    	} finally {
    		if (mDatabase != null) {
    			mDatabase.close();
    		}
    	}
	}
	
	/*
	 * ***************************************************
	 * *　　　　　　　　　　ARIVIATABLE　　　　　　　　		*
	 * ***************************************************
	 */
	public synchronized AriviaData getAriviaData(int searchId) {
		// Uses the same id as both bounds of the inclusive range, so at most one row is expected;
		// returns null when none matches.
		ArrayList<AriviaData> dataList = getAriviaList(searchId, searchId);
		return (dataList.size() != 0) ? dataList.get(0) : null;
	}
	
	public synchronized ArrayList<AriviaData> getAriviaList(int startId, int endId) {
		ArrayList<AriviaData> ariviaList = new ArrayList<AriviaData>();
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			
			// Both bounds are inclusive and no order by is given; image and thumbnail are read as
			// raw blobs, so a wide range loads every image into memory.
			String sql = "select id, arivia_no, arivia_name, arivia_detail, arivia_image, state, trivia_id, hint, pattern, thumbnail_image from user_arivia_list where id >= " + startId + " and id <= " + endId + ";";
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql, null);
	    	int rowcount = c.getCount();
	    	c.moveToFirst();
	    	// Times only the row-to-object loop, not the query, and logs the elapsed milliseconds.
	    	long loopStart = System.currentTimeMillis();
	    	for (int i = 0; i < rowcount; i++) {
	    		int id 						= c.getInt(0);
				String arivia_no 			= c.getString(1);
				String arivia_name 			= c.getString(2);
				String arivia_detail 		= c.getString(3);
				byte[] arivia_image 		= c.getBlob(4);
				int state 					= c.getInt(5);
				Integer trivia_id			= c.getInt(6);
				String hint					= c.getString(7);
				int pattern					= c.getInt(8);
				byte[] thumbnail_image		= c.getBlob(9);
				
				ariviaList.add(new AriviaData(id, arivia_no, arivia_name, arivia_detail, arivia_image, state, trivia_id, hint, pattern, thumbnail_image));
				c.moveToNext();
			}
	    	long loopEnd = System.currentTimeMillis();
	    	DebugLogger.i(TAG, "全アリビアデータ作成時間：" + (loopEnd - loopStart) + "ms");
		} finally {
			
			if (mDatabase != null) {
				mDatabase.close();		
			}
			if (c != null) {
				c.close();
			}
		}
		return ariviaList;
	}
	
	/**
	 * Returns the arivia only while its state is 0; once its state changes, or if the id does not
	 * exist, the result is null.
	 */
	public synchronized AriviaData getSecretArivia(int ariviaId) {
		AriviaData result = null;
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			String sql = new StringBuilder()
				.append("select id, arivia_no, arivia_name, arivia_detail, arivia_image, state, trivia_id, hint, pattern, thumbnail_image from user_arivia_list where id = ")
				.append(ariviaId)
				.append(" and state = ")
				.append(0)
				.append(";")
				.toString();
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql, null);
	    	int rowcount = c.getCount();
	    	c.moveToFirst();
	    	if (rowcount != 0) {
	    		int id 						= c.getInt(0);
				String arivia_no 			= c.getString(1);
				String arivia_name 			= c.getString(2);
				String arivia_detail 		= c.getString(3);
				byte[] arivia_image 		= c.getBlob(4);
				int state 					= c.getInt(5);
				Integer trivia_id			= c.getInt(6);
				String hint					= c.getString(7);
				int pattern					= c.getInt(8);
				byte[] thumbnail_image		= c.getBlob(9);
				
				result = new AriviaData(id, arivia_no, arivia_name, arivia_detail, arivia_image, state, trivia_id, hint, pattern, thumbnail_image);
	    	}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
	
	/**
	 * True when the id exists with a state other than 0; the cursor is only counted, never moved.
	 */
	public synchronized boolean isGetArivia(int ariviaId) {
		boolean result = false;
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			String sql = "select id from user_arivia_list where id = " + ariviaId + " and state <> 0;";
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql, null);
	    	int rowcount = c.getCount();
	    	if (rowcount > 0) {
	    		result = true;
			}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
	
	/**
	 * Builds an IN list such as "(3, 8, 12)" from the ids and maps each returned row to true when
	 * its state is not 0.
	 */
	public synchronized boolean[] getGetAriviaArray(int[] ariviaIdArray) {
		boolean[] result = new boolean[ariviaIdArray.length];
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		StringBuffer searchQuery = new StringBuffer();
		searchQuery.append("(");
		for (int i = 0; i < ariviaIdArray.length; i++) {
			searchQuery.append(ariviaIdArray[i]);
			if (i < ariviaIdArray.length - 1) {
				searchQuery.append(", ");
			}
		}
		searchQuery.append(")");
		try {
			// Results come back in ascending id order, not in the order of the argument, and an id
			// without a row is skipped. So for input {9, 1}, result[0] belongs to id 1; entries
			// past the returned row count stay false.
			String sql = "select case state when 0 then 0 else 1 end from user_arivia_list where id in " + searchQuery.toString() + " order by id;";
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql, null);
	    	int rowcount = c.getCount();
	    	c.moveToFirst();
	    	for (int i = 0; i < rowcount; i++) {
	    		int checkState = c.getInt(0);
	    		DebugLogger.i(TAG, "checkState:" + checkState);
	    		// The case expression folds every non-zero state to 1, so this comparison covers
	    		// states 1 and 2 alike.
	    		result[i] = (checkState == 1) ? true : false;
				c.moveToNext();
	    	}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
	
	/**
	 * Picks one random arivia with state 0, no linked trivia and event 0, or -1 when none
	 * qualifies.
	 */
	public synchronized int getSecretNormalAriviaId() {
		int ariviaNo = -1;
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select id from user_arivia_list where state = 0 and trivia_id is null and event = 0 ");
			sql.append("order by random() limit 1;");
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql.toString(), null);
	    	int rowcount = c.getCount();
	    	c.moveToFirst();
	    	if (rowcount > 0) {
	    		ariviaNo = c.getInt(0);
			}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return ariviaNo;
	}
	
	/**
	 * True only when a count is returned and no arivia has state 0; an empty table also counts as
	 * complete.
	 */
	public synchronized boolean checkAriviaComplete() {
		boolean complete = false;
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			String sql = "select count(id) from user_arivia_list where state = 0;";
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql, null);
	    	int rowcount = c.getCount();
	    	c.moveToFirst();
	    	if (rowcount > 0) {
	    		int secretCount = c.getInt(0);
	    		DebugLogger.i(TAG, "checkAriviaComplete 未取得アリビア件数：" + secretCount);
	    		if (secretCount == 0) {
	    			complete = true;
	    		}
			}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return complete;
		
	}
	
	/**
	 * Returns the image blob from the first row of arivia_image, or null when the table is empty.
	 */
	public synchronized byte[] getAriviaImage() {
		byte[] result = null;
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			String sql = "select image from arivia_image;";
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql, null);
	    	int rowcount = c.getCount();
	    	c.moveToFirst();
	    	if (rowcount > 0) {
	    		result = c.getBlob(0);
			}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
	
	/**
	 * Sets every arivia row to state 2, which the other queries treat as acquired because it is
	 * not 0.
	 */
	public synchronized void updateAllArivia() {
		mDatabase = getWritableDatabase();
		try {
			String sql = "update user_arivia_list set state = 2;";
			mDatabase.execSQL(sql);
	    	
		} catch (SQLException e) {
			DebugLogger.e(TAG, mContext.getString(R.string.error_update_database, e.getMessage()));
			e.printStackTrace();
    	} finally {
    		if (mDatabase != null) {
    			mDatabase.close();
    		}
    	}
	}
	
	
	/*
	 * ***************************************************
	 * *　　　　　　　　　　COLONYTABLE　　　　　　　		*
	 * ***************************************************
	 * **/
	public synchronized ColonyData getColonyData(int colonyLv) {
		ColonyData colonyData = new ColonyData();
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		// Levels above MAX_COLONY_LEVEL reuse the top level's row; when no row matches, the
		// returned ColonyData keeps its default field values.
		int searchLv = colonyLv > Consts.MAX_COLONY_LEVEL ? Consts.MAX_COLONY_LEVEL : colonyLv;
		try {
			String sql = "select id, colony_lv, need_sugar, max_sweet, max_capacity from colony where colony_lv = " + searchLv + ";";
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql, null);
	    	int rowcount = c.getCount();
	    	if (rowcount >= 1) {
	    		c.moveToFirst();
	    		colonyData.setId(c.getInt(0));
	    		colonyData.setColonyLv(c.getInt(1));
	    		colonyData.setNeedSugar(c.getInt(2));
	    		colonyData.setMaxSweet(c.getInt(3));
	    		colonyData.setMaxCapacity(c.getInt(4));
			}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return colonyData;
	}
	
	
	
	/** ***********************************************
	 * *		EXPIRE_ITEM								*
	 **************************************************** */
	public synchronized void checkExpireItems(UserData userData) {
		// Finds active items whose expiry has passed, lowers the matching user status in memory,
		// clears each item's used flag, and refreshes the trivia map. All reads finish and the
		// database is closed before the writes begin, because each update opens and closes the
		// database itself.
		ArrayList<ItemData> expireItemList = new ArrayList<ItemData>();
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select item_id, effect_type from items where item_id in ");
			sql.append("(select item_id from user_items  ");
			// An empty expire_date marks an item that never expires. Stored dates use the same
			// zero-padded text format as datetime(), so the text comparison orders them by time.
			sql.append("where used_flag = 1 and expire_date <> '' and expire_date < datetime('now', 'localtime'));");
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql.toString(), null);
	    	int rowcount = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < rowcount; i++) {
				ItemData item = new ItemData();
				item.setItemId(c.getString(0));
				item.setEffectType(c.getInt(1));
				expireItemList.add(item);
				c.moveToNext();
			}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (c != null) {
				c.close();
			}
		}
		
		// userData is changed in memory only; persisting the lowered status is left to a later
		// updateUserData call.
		for (ItemData item : expireItemList) {
			userData.updateStatusLow(item.getEffectType());
			updateExpireItems(item.getItemId());
		}
		// The trivia map depends on the trivia status just lowered, so it is rebuilt only when at
		// least one item expired.
		if (!expireItemList.isEmpty()) {
			userData.setTriviaProbabilityMap(getTriviaProbability(userData));
		}
	}
	
	/**
	 * Clears used_flag for every user_items row with this item id, binding the id as a parameter.
	 */
	private synchronized void updateExpireItems(String itemId) {
		mDatabase = getWritableDatabase();
		try {
			String sql = "update user_items set used_flag = 0 where item_id = ?;";
			mDatabase.execSQL(sql, new Object[]{itemId});
		} catch (SQLException e) {
			DebugLogger.e(TAG, mContext.getString(R.string.error_update_database, e.getMessage()));
			e.printStackTrace();
    	} finally {
    		if (mDatabase != null) {
    			mDatabase.close();
    		}
    	}
	}
	
	
	/** ***********************************************
	 * *		ITEMS									*
	 **************************************************** */
	public synchronized ArrayList<ItemData> getUseItemList() {
		// Joins catalogue items with the user's rows whose used_flag is 1, adding each row's
		// expiry text to the item.
		ArrayList<ItemData> itemList = new ArrayList<ItemData>();
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select items.item_id, items.item_name, items.item_explain, items.item_type, items.item_image_type, items.money, items.effect_type, items.status, user_items.expire_date from items ");
			sql.append("inner join user_items on items.item_id = user_items.item_id ");
			sql.append("where user_items.used_flag = 1;");
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql.toString(), null);
	    	int rowcount = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < rowcount; i++) {
				ItemData item = new ItemData();
				item.setItemId(c.getString(0));
				item.setItemName(c.getString(1));
				item.setExplain(c.getString(2));
				item.setType(c.getInt(3));
				item.setImageType(c.getInt(4));
				item.setMoney(c.getInt(5));
				item.setEffectType(c.getInt(6));
				item.setStatus(c.getInt(7));
				item.setExpireDate(c.getString(8));
				itemList.add(item);
				c.moveToNext();
			}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return itemList;
	}
	
	/**
	 * Returns the whole item catalogue with its colony level, regardless of what the user owns.
	 */
	public synchronized ArrayList<ItemData> getItemList() {
		ArrayList<ItemData> itemList = new ArrayList<ItemData>();
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			String sql = "select item_id, item_name, item_explain, item_type, item_image_type, money, effect_type, status, colony_lv from items;";
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql, null);
	    	int rowcount = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < rowcount; i++) {
				ItemData item = new ItemData();
				item.setItemId(c.getString(0));
				item.setItemName(c.getString(1));
				item.setExplain(c.getString(2));
				item.setType(c.getInt(3));
				item.setImageType(c.getInt(4));
				item.setMoney(c.getInt(5));
				item.setEffectType(c.getInt(6));
				item.setStatus(c.getInt(7));
				item.setColonyLv(c.getInt(8));
				itemList.add(item);
				c.moveToNext();
			}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return itemList;
	}
	
	/**
	 * A previous purchase row is reactivated through updateUserItems; otherwise a new row is
	 * inserted, so each item id keeps one row as long as only this path inserts it.
	 */
	public synchronized void buyItem(String itemId) {
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			String sql = "select id from user_items where item_id = ?;";
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql, new String[]{String.valueOf(itemId)});
	    	// The insert or update runs while this cursor is still open and replaces mDatabase
	    	// with its own writable handle.
	    	if (c.getCount() > 0) {
	    		updateUserItems(itemId);
			} else {
	    		insertUserItems(itemId);
			}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (c != null) {
				c.close();
			}
		}
	}
	
	/**
	 * Reactivates the item and recomputes its expiry from the catalogue's expire_hour, so buying
	 * again restarts the timer instead of extending it.
	 */
	public synchronized void updateUserItems(String itemId) {
		mDatabase = getWritableDatabase();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("update user_items set used_flag = 1, expire_date = ");
			// An expire_hour of 0 stores '' for never expiring; otherwise the hours are added to
			// local now, so 3 hours bought at 10:00 give 13:00 that day.
			sql.append("(select case expire_hour when 0 then '' else datetime('now', 'localtime', '+' || expire_hour || ' hours') end from items where item_id = ?), ");
			sql.append("modified = datetime('now', 'localtime') where item_id = ?;");
			mDatabase.execSQL(sql.toString(), new Object[]{itemId, itemId});
		} catch (SQLException e) {
			DebugLogger.e(TAG, mContext.getString(R.string.error_update_database, e.getMessage()));
			e.printStackTrace();
    	} finally {
    		if (mDatabase != null) {
    			mDatabase.close();
    		}
    	}
	}
	
	/**
	 * Inserts the item with an expiry computed as in updateUserItems; the same id is bound twice,
	 * once for the value and once for the catalogue lookup.
	 */
	public synchronized void insertUserItems(String itemId) {
		mDatabase = getWritableDatabase();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("insert into user_items (item_id, expire_date) ");
			sql.append("values (?, ");
			sql.append("(select ");
			sql.append("  case expire_hour when 0 then '' else datetime('now', 'localtime', '+' || expire_hour || ' hours') end from items ");
			sql.append("where item_id = ?));");
			mDatabase.execSQL(sql.toString(), new Object[]{itemId, itemId});
		} catch (SQLException e) {
			DebugLogger.e(TAG, mContext.getString(R.string.error_insert_database, e.getMessage()));
			e.printStackTrace();
    	} finally {
    		if (mDatabase != null) {
    			mDatabase.close();
    		}
    	}
	}
	
	
	/** ***********************************************
	 * *		USER_ITEMS								*
	 **************************************************** */
	public synchronized ArrayList<String> getUseItemIdList() {
		// Returns only the ids of items whose used_flag is 1, in table order.
		ArrayList<String> itemIdList = new ArrayList<String>();
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			String sql = "select item_id from user_items where user_items.used_flag = 1;";
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql, null);
	    	int rowcount = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < rowcount; i++) {
				itemIdList.add(c.getString(0));
				c.moveToNext();
			}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return itemIdList;
	}
	
	/**
	 * Same insert-or-update choice as buyItem, but reactivation sets only used_flag to 1 and
	 * leaves expire_date unchanged.
	 */
	public synchronized void buyBillingItem(String productId) {
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			String sql = "select id from user_items where item_id = ?;";
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql, new String[]{String.valueOf(productId)});
	    	if (c.getCount() > 0) {
	    		updateBillingItem(productId, 1);
			} else {
	    		insertBillingItem(productId);
			}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (c != null) {
				c.close();
			}
		}
	}
	
	/**
	 * The flag value is concatenated into the SQL while the product id is bound as a parameter.
	 */
	public synchronized void updateBillingItem(String productId, int updataVal) {
		mDatabase = getWritableDatabase();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("update user_items set used_flag = " + updataVal + " ");
			sql.append("where item_id = ?;");
			mDatabase.execSQL(sql.toString(), new Object[]{productId});
		} catch (SQLException e) {
			DebugLogger.e(TAG, mContext.getString(R.string.error_update_database, e.getMessage()));
			e.printStackTrace();
    	} finally {
    		if (mDatabase != null) {
    			mDatabase.close();
    		}
    	}
	}
	
	/**
	 * Inserts the product with a NULL expire_date; checkExpireItems compares that column to '' and
	 * a time, and both comparisons with NULL are false, so the row is never picked as expired.
	 */
	public synchronized void insertBillingItem(String productId) {
		mDatabase = getWritableDatabase();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("insert into user_items (item_id, expire_date) ");
			sql.append("values (?, null);");
			mDatabase.execSQL(sql.toString(), new Object[]{productId});
		} catch (SQLException e) {
			DebugLogger.e(TAG, mContext.getString(R.string.error_insert_database, e.getMessage()));
			e.printStackTrace();
    	} finally {
    		if (mDatabase != null) {
    			mDatabase.close();
    		}
    	}
	}
	
	/**
	 * Counts purchased items whose effect type is not 0 and returns true only when that count
	 * equals MAX_COUNT_ITEM exactly.
	 */
	public synchronized boolean buyAllItem() {
		boolean result = false;
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select count(items.item_id) from items inner join user_items on items.item_id = user_items.item_id ");
			sql.append("where items.effect_type <> 0;");
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql.toString(), null);
			int rowcount = c.getCount();
			c.moveToFirst();
	    	if (rowcount > 0) {
	    		int buiItemCount = c.getInt(0);
	    		DebugLogger.i(TAG, "buiItemCount:" + buiItemCount);
	    		if (buiItemCount == Consts.MAX_COUNT_ITEM) {
	    			result = true;
	    		} else {
	    			result = false;
	    		}
	    	}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
	
	
	/** ***********************************************
	 * *		EVENTTABLE								*
	 **************************************************** */
	public synchronized ArrayList<EventData> getEventList(int eventNo) {
		// Returns the messages of an event only while its main row has finish_flag 0. For a
		// finished or unknown event the subquery is NULL, the equality matches nothing and the
		// list is empty.
		DebugLogger.i(TAG, "getEventList start.  eventNo:" + eventNo);
		ArrayList<EventData> eventList = new ArrayList<EventData>();
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select event_no, event_sub_no, event_message, frame_type from event_sub where event_no = ");
			// No order by is given, so sub-messages come back in whatever order SQLite returns
			// them.
			sql.append("(select event_no from event_main where event_no = " + eventNo + " and finish_flag = 0);");
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql.toString(), null);
	    	int rowcount = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < rowcount; i++) {
				EventData item = new EventData();
				item.setEventNo(c.getInt(0));
				item.setEventSubNo(c.getInt(1));
				item.setEventMessage(c.getString(2));
				item.setFrameType(c.getInt(3));
				eventList.add(item);
				c.moveToNext();
			}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return eventList;
	}
	
	/**
	 * Marks the event finished, which makes later getEventList calls for it return an empty list.
	 */
	public synchronized void updateEvent(int eventNo) {
		DebugLogger.i(TAG, "updateEvent start.  eventNo:" + eventNo);
		mDatabase = getWritableDatabase();
		try {
			String sql = "update event_main set finish_flag = 1 where event_no = " + eventNo + ";";
			mDatabase.execSQL(sql);
		} catch (SQLException e) {
			DebugLogger.e(TAG, mContext.getString(R.string.error_update_database, e.getMessage()));
			e.printStackTrace();
    	} finally {
    		if (mDatabase != null) {
    			mDatabase.close();
    		}
    	}
	}
	
	
	/** ***********************************************
	 * *		TUTORIALTABLE							*
	 **************************************************** */
	public synchronized ArrayList<TutorialPageData> getTutorialPageList(int tutorialNo) {
		// Returns the pages of an unfinished tutorial sorted by page number; a finished or unknown
		// tutorial gives an empty list, by the same NULL subquery as getEventList.
		DebugLogger.i(TAG, "getTutorial start.  tutorialNo:" + tutorialNo);
		ArrayList<TutorialPageData> tutorialPageList = new ArrayList<TutorialPageData>();
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select tutorial_no, page_no, title, note, image from tutorial_page where tutorial_no = ");
			sql.append("(select tutorial_no from tutorial where tutorial_no = " + tutorialNo + " and finish_flag = 0) order by page_no;");
					
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql.toString(), null);
	    	int rowcount = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < rowcount; i++) {
				TutorialPageData data = new TutorialPageData();
				data.setTutorialNo(c.getInt(0));
				data.setPageNo(c.getInt(1));
				data.setTitle(c.getString(2));
				data.setNote(c.getString(3));
				data.setImage(c.getBlob(4));
				tutorialPageList.add(data);
				c.moveToNext();
			}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return tutorialPageList;
	}
	
	/**
	 * Marks the tutorial finished so getTutorialPageList stops returning its pages.
	 */
	public synchronized void updateTutorial(int tutorialNo) {
		DebugLogger.i(TAG, "updateTutorial start.  tutorialNo:" + tutorialNo);
		mDatabase = getWritableDatabase();
		try {
			String sql = "update tutorial set finish_flag = 1 where tutorial_no = " + tutorialNo + ";";
			mDatabase.execSQL(sql);
		} catch (SQLException e) {
			DebugLogger.e(TAG, mContext.getString(R.string.error_update_database, e.getMessage()));
			e.printStackTrace();
    	} finally {
    		if (mDatabase != null) {
    			mDatabase.close();
    		}
    	}
	}
	
	
	
	/** ***********************************************
	 * *		RECORDTABLE								*
	 **************************************************** */
	public synchronized RecordData getRecord(String type) {
		// Returns the single row keyed by type, the primary key of the record table, or null when
		// none exists.
		DebugLogger.i(TAG, "getRecord start.  type:" + type);
		RecordData recordData = null;
		mDatabase = getReadableDatabase();
		CrossProcessCursorWrapper c = null;
		try {
			String sql = "select type, record, modified from record where type = ?;";
			c = (CrossProcessCursorWrapper) mDatabase.rawQuery(sql, new String[]{String.valueOf(type)});
	    	int rowcount = c.getCount();
	    	c.moveToFirst();
	    	if (rowcount != 0) {
	    		recordData = new RecordData(
	    				c.getString(0),
	    				c.getLong(1),
	    				c.getString(2));
	    	}
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return recordData;
	}
	
	/**
	 * <pre>
	 * 連続日数の記録を更新する。
	 * 記録が0または前日から連続している場合は+1、同日の場合はそのまま、日付が飛んだ場合は0に戻す。
	 * </pre>
	 */
	public synchronized long incrementRecord(String type) {
		// Returns the streak value after this call. A missing record is inserted as 1 and returns
		// 1.
		long result = 1;
		DebugLogger.i(TAG, "incrementRecord start.  type:" + type);
		RecordData recordData = getRecord(type);
		if (recordData == null) {
			insertRecord(type, 1);
		} else {
			result = recordData.getRecord();
			DebugLogger.i(TAG, "Modified:" + recordData.getModified());
			// Dates are compared as calendar-day strings, so the time of day of the last update
			// does not matter.
			String modifiedToday = UtilityTool.getDate("yyyyMMdd", recordData.getModified());
			Calendar cal = Calendar.getInstance();
			cal.setTime(recordData.getModified());
			cal.add(Calendar.DAY_OF_MONTH, 1);
			String modifiedNextDay = UtilityTool.getDate("yyyyMMdd", cal.getTime());
			String today = UtilityTool.getTodayString();
			
			DebugLogger.i(TAG, "modifiedNextDay:" + modifiedNextDay + ", today:" + today);
			
			// A record of 0 skips this branch and is incremented below. Example: record 5 updated
			// yesterday matches the next-day string, becomes 6 and returns 6. Updated earlier
			// today it stays 5 and returns 5. Updated two days ago it is reset and returns 0.
			if (recordData.getRecord() != 0 && !today.equals(modifiedNextDay)) {
				if (modifiedToday.equals(today)) {
					DebugLogger.i(TAG, "modifiedToday.equals(today)");
				} else {
					updateRecord(type, 0);
					result = 0;
				}
			} else if (addRecord(type, 1)) {
				result += 1;
			}
		}
		return result;
	}
	
	/**
	 * Inserts a new record stamped with the current time and returns true when execSQL does not
	 * throw; a duplicate type violates the primary key and gives false.
	 */
	public synchronized boolean insertRecord(String type, long record) {
		DebugLogger.i(TAG, "insertRecord start.  type:" + type);
		boolean result = false;
		mDatabase = getWritableDatabase();
		try {
			// Only type is bound; the numeric record and the formatted timestamp are concatenated
			// into the SQL.
			String sql = "Insert INTO record(type, record, modified) Values (?, " + record + ", '" + UtilityTool.getToDayString("yyyy-MM-dd HH:mm:ss") + "');";
			mDatabase.execSQL(sql, new Object[]{type});
	    	result = true;
		} catch (SQLException e) {
			DebugLogger.e(TAG, mContext.getString(R.string.error_update_database, e.getMessage()));
			e.printStackTrace();
    	} finally {
    		if (mDatabase != null) {
    			mDatabase.close();
    		}
    	}
		return result;
	}
	
	/**
	 * Overwrites the value and stamps modified with now, inserting the row when it does not exist
	 * yet.
	 */
	public synchronized void updateRecord(String type, long record) {
		DebugLogger.i(TAG, "updateRecord start.  type:" + type + ", record:" + record);
		RecordData recordData = getRecord(type);
		if (recordData == null ) {
			insertRecord(type, record);
		} else {
			mDatabase = getWritableDatabase();
			try {
				String sql = "update record set record = " + record + ", modified = '" + UtilityTool.getToDayString("yyyy-MM-dd HH:mm:ss") + "' where type = ?;";
				mDatabase.execSQL(sql, new Object[]{type});
			} catch (SQLException e) {
				DebugLogger.e(TAG, mContext.getString(R.string.error_update_database, e.getMessage()));
				e.printStackTrace();
	    	} finally {
	    		if (mDatabase != null) {
	    			mDatabase.close();
	    		}
	    	}
		}
	}
	
	/**
	 * Adds the amount to the stored value, such as 5 plus 1 giving 6, or inserts it as the
	 * starting value when the row is missing. Returns whether a statement ran without throwing.
	 */
	public synchronized boolean addRecord(String type, long record) {
		DebugLogger.i(TAG, "addRecord start.  type:" + type + ", record:" + record);
		boolean result = false;
		RecordData recordData = getRecord(type);
		if (recordData == null) {
			result = insertRecord(type, record);
		} else {
			mDatabase = getWritableDatabase();
			try {
				String sql = "update record set record = (record + " + record + "), modified = '" + UtilityTool.getToDayString("yyyy-MM-dd HH:mm:ss") + "' where type = ?;";
				mDatabase.execSQL(sql, new Object[]{type});
				result = true;
			} catch (SQLException e) {
				DebugLogger.e(TAG, mContext.getString(R.string.error_update_database, e.getMessage()));
				e.printStackTrace();
	    	} finally {
	    		if (mDatabase != null) {
	    			mDatabase.close();
	    		}
	    	}
		}
		return result;
	}
	
	
	/**　追加データ（壁紙、コロニー限界突破用ビュー）のSQLを実行する　*/
	public synchronized void insertAddData() {
		// Runs the same two script folders as the last onUpgrade step, outside any transaction, so
		// each statement commits on its own.
		mDatabase = getWritableDatabase();
		try {
			execSql(mDatabase, "sql/update/SpecialWall");
			execSql(mDatabase, "sql/view/ColonyLimitBreak");
		} catch (IOException e) {
			DebugLogger.e(TAG, mContext.getString(R.string.error_insert_database, e.getMessage()));
			e.printStackTrace();
    	} finally {
    		if (mDatabase != null) {
    			mDatabase.close();
    		}
    	}
		
	}
	
	/**
	 * Opens with the password resource. If the native library is not loaded yet, loadLibs loads it
	 * and the open is tried once more; a second failure propagates.
	 */
	public SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase database;
		try {
			database = super.getReadableDatabase(mContext.getString(R.string.db_pass));
		} catch (UnsatisfiedLinkError e) {
			DebugLogger.e(TAG, e.getMessage());
			// A library load failure surfaces as UnsatisfiedLinkError, which is why this catch is
			// an Error rather than an Exception.
			SQLiteDatabase.loadLibs(mContext);
			database = super.getReadableDatabase(mContext.getString(R.string.db_pass));
		}
		return database;
	}
	
	/**
	 * Same password and library retry as getReadableDatabase, for write access.
	 */
	private SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase database;
		try {
			database = super.getWritableDatabase(mContext.getString(R.string.db_pass));
		} catch (UnsatisfiedLinkError e) {
			DebugLogger.e(TAG, e.getMessage());
			SQLiteDatabase.loadLibs(mContext);
			database = super.getWritableDatabase(mContext.getString(R.string.db_pass));
		}
		return database;
	}
	
	
	/**
	 * The schema comes from the asset copy in createDataBase, so nothing is created here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Applies each version's changes in one transaction. Steps guarded by <= build on each other,
	 * while those guarded by == run only from that exact version. From 2, the 2, 4 and 5 steps
	 * run; from 1, the 1, 2, 4 and 5 steps run.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DebugLogger.i(TAG, "onUpgrade start.");
		db.beginTransaction();
		// Equality means a database stored at version 2 or later never receives this column or
		// tutorial page from here.
		if (oldVersion == 1) {
			DebugLogger.i(TAG, "V1.0.2の対応　【チュートリアル(SNS)追加、カラム「SNS投稿日時」を追加】");
			db.execSQL("alter table user add sns_post_date TEXT");
			db.execSQL("Insert INTO tutorial(tutorial_no, tutorial_name) Values(8, 'SNS投稿');");
			insertTutorialPage(db, Consts.TUTORIAL_NO_SNS, 1, "トリビアを投稿しよう！",
					"ランダムに選び出されたトリビアのタイトルを投稿します。<br>未入手のトリビアをちょっとだけ見ることができるかも！？<br>またツイートすることによって様々な\"良い事\"が起こります。", 
					R.drawable.tutorial_twitter);
		}
		
		// The state case turns 2 into 1 for this one row only and leaves other states as they
		// were.
		if (oldVersion <= 2) {
			DebugLogger.i(TAG, "V1.1.1の対応　【鈴木さんの説明文を更新】");
			db.execSQL("update user_arivia_list set arivia_detail = '不幸続きの正体不明のアリビア(？)<br>" +
						"「アリビアとして生きる事を決めた…。」" +
						"と<a href=\"https://twitter.com/sample_user\">ツイート</a>" +
						"しているのを目撃したとのウワサがある。" +
						"彼が現れてからというものアリビア族に対して大きな災いも減っているため、その正体についてはあまり突っ込まれていない。" +
						"もしかしたらアリビアたちにふりかかる災いをすべてその体で受けてくれている？" +
						"', state = case when state = 2 then 1 else state end where id = 55;");
		}
		
		// Runs only from version 3 exactly, clearing the stored day for every user row.
		if (oldVersion == 3) {
			DebugLogger.i(TAG, "V1.1.2の対応　【おみくじ購入日をクリア】");
			db.execSQL("update user set day_omikuji = '';");
		}
		
		// Creates the table read by getRecord and the other record methods; every older version
		// reaches this step.
		if (oldVersion <= 4) {
			DebugLogger.i(TAG, "V1.2.0の対応　【トロフィー、ランキングを追加】");
			db.execSQL("CREATE TABLE record (" +
						"type TEXT PRIMARY KEY NOT NULL, " +
						"record INTEGER NOT NULL, " +
						"created DATETIME NOT NULL DEFAULT (datetime('now','localtime')), " +
						"modified DATETIME" +
						");");
		}
		
		// Failures in these scripts are logged and swallowed, so the transaction is still marked
		// successful and the version still advances.
		if (oldVersion <= 5) {
			DebugLogger.i(TAG, "V1.3.4の対応　【壁紙、コロニー限界突破用のビューを追加】");
			try {
				execSql(db, "sql/update/SpecialWall");
				execSql(db, "sql/view/ColonyLimitBreak");
			} catch (Exception e) {
				DebugLogger.e(TAG, mContext.getString(R.string.error_update_database, e.getMessage()));
				e.printStackTrace();
			}
			
		}
		
		// Committed only if no earlier execSQL threw outside the last try block.
		db.setTransactionSuccessful();
        db.endTransaction();
	}
	
	/**
	 * Stores the drawable as an image blob, decoded to a Bitmap and converted to bytes, together
	 * with the page's text.
	 */
	private void insertTutorialPage(SQLiteDatabase db, int tutorialNo, int pageNo, String title, String note, int imageResId) {
		ContentValues values = new ContentValues();
		values.put("tutorial_no", tutorialNo);
		values.put("page_no", pageNo);
		values.put("title", title);
		values.put("note", note);
		values.put("image", UtilityTool.getByteArrayFromBitmap(BitmapFactory.decodeResource(mContext.getResources(), imageResId)));
		db.insert("tutorial_page", null, values);
	}
	
	/**
	 * Runs every file in the asset folder, in the order AssetManager lists them, against the given
	 * database. An IOException while listing or reading is logged and not rethrown, so the throws
	 * clause does not surface it.
	 */
	private void execSql(SQLiteDatabase db, String assetsDir) throws IOException {
		AssetManager assetManager = mContext.getResources().getAssets();
		try {
			String[] files = assetManager.list(assetsDir);
			for (int i = 0; i < files.length; i++) {
				InputStream input = assetManager.open(assetsDir + "/" + files[i]);
				// Statements in these script files are separated by "/", so a statement must not
				// contain that character itself; each piece, including any trailing text after the
				// last "/", is passed to execSQL.
				String[] statements = readFile(input).split("/");
				for (String sql : statements) {
					db.execSQL(sql);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			DebugLogger.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * Reads the whole stream as UTF-8 text and closes it through the reader, so callers need not
	 * close the asset stream themselves.
	 */
	private String readFile(InputStream input) throws IOException {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(input, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null) {
				// readLine drops the original line ending, so every line, the last included, ends
				// with a single "\n".
				sb.append(line + "\n");
			}
			return sb.toString();
		} finally {
			if (br != null) {
				br.close();
			}
		}
	}
}
