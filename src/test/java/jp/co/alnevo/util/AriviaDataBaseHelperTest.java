/*
 * Each test builds a new install's database with Phone.newProcess and createDataBase, then checks
 * the helper's rules against it. These cover the new user's starting values, day-to-day record
 * streaks, item expiry, which secret trivia can be drawn, levels past the last colony row and
 * marking a secret arivia found. execSql backdates rows so date rules can be reached without
 * waiting.
 */
package jp.co.alnevo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.Phone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.arivia.data.ItemData;
import jp.co.alnevo.arivia.data.TriviaData;
import jp.co.alnevo.arivia.data.UserData;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AriviaDataBaseHelperTest {

	@Test
	public void createDataBaseCopiesTheAssetAndAddsTheUser() throws Exception {
		// newProcess gives a helper for which existDataBase is false until createDataBase has run.
		AriviaDataBaseHelper db = Phone.newProcess();
		assertFalse(db.existDataBase());

		db.createDataBase();
		UserData user = db.getUserData();
		assertEquals(1, user.getColonyLevel());
		assertEquals(100, user.getMotivation());
		assertEquals(0L, user.getSugarCountCurrent());
		assertEquals(5, user.getSugarCountMax());
		assertEquals(3, user.getMaxCapacity());
		assertEquals("", user.getSnsPostDate());
		// A new user starts with one arivia, and the sweet probability map gives 100 for key 1.
		assertEquals(1, user.getGetAriviaList().size());
		assertEquals(Integer.valueOf(100), user.getSweetProbabilityMap().get(1));
		assertTrue(db.existDataBase());
	}

	@Test
	public void incrementRecordCountsConsecutiveDays() throws Exception {
		AriviaDataBaseHelper db = freshDataBase();
		// Two calls on the same day both give 1: the first starts the streak and the second does
		// not count the day again.
		assertEquals(1L, db.incrementRecord("OMIKUJI_BUY"));
		assertEquals(1L, db.incrementRecord("OMIKUJI_BUY"));
		// last counted yesterday
		execSql(db, "update record set modified = ?", dayFromToday(-1));
		// With the last count backdated one day, the streak grows from 1 to 2.
		assertEquals(2L, db.incrementRecord("OMIKUJI_BUY"));
		// a record without a date counts as written now (RecordData), so today is not counted again
		execSql(db, "update record set modified = null");
		assertEquals(2L, db.incrementRecord("OMIKUJI_BUY"));
		// a day skipped
		execSql(db, "update record set modified = ?", dayFromToday(-2));
		// Two days back breaks the streak: the count resets to 0, and getRecord shows that the 0
		// was stored.
		assertEquals(0L, db.incrementRecord("OMIKUJI_BUY"));
		assertEquals(0L, db.getRecord("OMIKUJI_BUY").getRecord());
	}

	@Test
	public void expiredDrinksLoseTheirEffect() throws Exception {
		AriviaDataBaseHelper db = freshDataBase();
		UserData user = db.getUserData();
		// bought as DialogShopItem does: the row, then the status of the item's effect type and the trivia chances
		db.buyItem("sweet1");
		db.buyItem("trivia1");
		db.buyItem("wallpaper1");
		user.updateStatusHigh(Consts.EFFECT_SWEET);
		user.updateStatusHigh(Consts.EFFECT_TRIVIA);
		user.setTriviaProbabilityMap(db.getTriviaProbability(user));
		db.checkExpireItems(user);
		// All three bought items are in use before anything expires.
		assertEquals(3, db.getUseItemIdList().size());

		// Only the two drinks are backdated; wallpaper1 keeps its limit, so it alone should
		// survive the next check.
		execSql(db, "update user_items set expire_date = ? where item_id <> 'wallpaper1'", dayFromToday(-1));
		// checkExpireItems drops the expired rows from the in-use list, lowers the user's sweet
		// and trivia statuses to 0 and sets the trivia chance for key 1 back to 20.
		db.checkExpireItems(user);
		assertEquals(0, user.getStatusSweet());
		assertEquals(0, user.getStatusTrivia());
		assertEquals(Integer.valueOf(20), user.getTriviaProbabilityMap().get(1));
		assertEquals(Arrays.asList("wallpaper1"), db.getUseItemIdList());

		// bought again: the row is used again, with a new time limit
		db.buyItem("sweet1");
		ItemData sweet = db.getUseItemList().get(0);
		assertEquals("sweet1", sweet.getItemId());
		assertTrue(sweet.getExpireDate().compareTo(dayFromToday(-1)) > 0);
	}

	@Test
	public void triviaLinkedToAnAriviaComeFromColonyLevel6() throws Exception {
		AriviaDataBaseHelper db = freshDataBase();
		UserData user = db.getUserData();
		// At colony level 1 five secret trivia can be drawn; level 6 adds a sixth, and only the
		// trivia with id 6 is linked to an arivia.
		assertEquals(5, db.getSecretTriviaList(user).size());
		user.setColonyLevel(6);
		ArrayList<TriviaData> secrets = db.getSecretTriviaList(user);
		assertEquals(6, secrets.size());
		for (TriviaData trivia : secrets) {
			assertEquals(trivia.getId() == 6, trivia.checkLinkArivia());
		}

		// a trivia got leaves the pool and counts as a normal trivia
		db.updateStatus(Consts.BOOK_MODE.TRIVIA, 1, 1);
		// Once trivia 1 is marked as got, the pool drops from 6 to 5 and the stored user counts
		// one normal trivia.
		assertEquals(5, db.getSecretTriviaList(user).size());
		assertEquals(1, db.getUserData().getGetNormalTriviaCount());
	}

	@Test
	public void aColonyPastLevel10ReadsTheLevel10Rows() throws Exception {
		AriviaDataBaseHelper db = freshDataBase();
		UserData user = db.getUserData();
		// Level 12 lies past the last colony row, so the helper reads the level 10 data: capacity
		// 14 and the level 10 chances for key 3.
		user.setColonyLevel(12);
		user.setStatusTrivia(1);
		// Saved and read back, so the values checked come from the database and not from the
		// object set here.
		db.updateUserData(user);

		user = db.getUserData();
		assertEquals(12, user.getColonyLevel());
		assertEquals(14, user.getMaxCapacity());
		assertEquals(Integer.valueOf(10), user.getSweetProbabilityMap().get(3));
		assertEquals(Integer.valueOf(40), user.getTriviaProbabilityMap().get(3));
		// getColonyData(12) gives the row whose level is 10.
		assertEquals(10, db.getColonyData(12).getColonyLv());
	}

	@Test
	public void aSecretAriviaFoundLightsTheBookOnce() throws Exception {
		AriviaDataBaseHelper db = freshDataBase();
		// No new entry is flagged before the book is touched.
		assertFalse(UtilityTool.checkNewData(RuntimeEnvironment.getApplication()));
		// checkAndUpdateBook answers true only the first time arivia 56 is marked as found; the
		// second call gives false.
		assertTrue(UtilityTool.checkAndUpdateBook(db, 56));
		assertFalse(UtilityTool.checkAndUpdateBook(db, 56));
		assertTrue(db.getAriviaData(56).isNew());
		assertTrue(UtilityTool.checkNewData(RuntimeEnvironment.getApplication()));
		// The collection share uses integer division: 2 found out of 56 gives 2 * 100 / 56 = 200 /
		// 56 = 3.
		assertEquals(2 * 100 / 56, db.getBookCollection()[1]);
	}

	/** A new install's database, made as DemoActivity makes it. */
	static AriviaDataBaseHelper freshDataBase() throws Exception {
		AriviaDataBaseHelper db = Phone.newProcess();
		db.createDataBase();
		return db;
	}

	/**
	 * Runs raw SQL on the helper's readable database and closes it after the single statement.
	 */
	private static void execSql(AriviaDataBaseHelper db, String sql, Object... args) {
		SQLiteDatabase database = db.getReadableDatabase();
		database.execSQL(sql, args);
		database.close();
	}

	/**
	 * Formats the current time shifted by the given number of days in the yyyy-MM-dd HH:mm:ss form
	 * the date columns hold; -1 gives this time yesterday.
	 */
	private static String dayFromToday(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return UtilityTool.getDate("yyyy-MM-dd HH:mm:ss", calendar.getTime());
	}
}
