/*
 * Checks UtilityTool's standalone helpers: the omikuji draw and its saved value, fullness falling
 * with time away, and the trophy cache written with saveData and read with readData. It also
 * checks the calorie totals kept for rewards and purchases.
 */
package jp.co.alnevo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import jp.co.alnevo.arivia.data.TrophyData;
import jp.co.alnevo.arivia.data.TrophyList;
import jp.co.alnevo.arivia.data.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityToolTest {

	@Test
	public void omikujiDrawsEveryFortuneAndTheForcedDrawIsTheWorst() {
		// A forced draw gives 32, the largest of the six power-of-two fortunes.
		assertEquals(32, UtilityTool.drawOmikuji(true));
		Set<Integer> fortunes = new HashSet<Integer>(Arrays.asList(1, 2, 4, 8, 16, 32));
		Set<Integer> drawn = new HashSet<Integer>();
		// Up to 100000 free draws, stopping once all six fortunes have appeared; any value outside
		// the set fails at once.
		for (int i = 0; i < 100000 && drawn.size() < fortunes.size(); i++) {
			int fortune = UtilityTool.drawOmikuji(false);
			assertTrue(fortunes.contains(fortune));
			drawn.add(fortune);
		}
		assertEquals(fortunes, drawn);

		// DialogShopFortune saves the draw, MainActivity reads it back
		Context context = RuntimeEnvironment.getApplication();
		// Before any save the stored draw reads as 0.
		assertEquals(0, UtilityTool.getOmikuji(context));
		UtilityTool.saveOmikuji(context, 16);
		assertEquals(16, UtilityTool.getOmikuji(context));
	}

	@Test
	public void fullnessFallsWithTimeAwaySlowerUnderTheDrink() {
		UserData user = new UserData();
		Date before = new Date(0);
		// Measured from date 0: 30 minutes away give fullness 85, and 300 minutes give 0.
		assertEquals(85, UtilityTool.getFullness(user, before, new Date(30 * 60000L)));
		assertEquals(0, UtilityTool.getFullness(user, before, new Date(300 * 60000L)));
		// After updateStatusHigh(2) the same 30 minutes give 95 instead of 85.
		user.updateStatusHigh(2);
		assertEquals(95, UtilityTool.getFullness(user, before, new Date(30 * 60000L)));
	}

	@Test
	public void trophyCacheIsReadBackInOrderUntilSignOutClearsIt() {
		Context context = RuntimeEnvironment.getApplication();
		assertNull(UtilityTool.readData(context, "arivia_trophy_data.inf"));
		TrophyList list = new TrophyList();
		// Entries are added as b then a; reading back keys b, a shows the round trip keeps
		// insertion order rather than sorting.
		list.add("b", new TrophyData("b", "second", 1, 1, 3, 10));
		list.add("a", new TrophyData("a", "first", 0, 0));
		UtilityTool.saveData(context, "arivia_trophy_data.inf", list);

		TrophyList read = UtilityTool.readData(context, "arivia_trophy_data.inf");
		assertEquals(Arrays.asList("b", "a"), new ArrayList<String>(read.getTrophyMap().keySet()));
		assertEquals(3, read.get("b").getCurrentSteps());
		assertEquals(0, read.get("a").getState());

		// Saving null clears the cache, so the read gives null again.
		UtilityTool.saveData(context, "arivia_trophy_data.inf", null);
		assertNull(UtilityTool.readData(context, "arivia_trophy_data.inf"));
	}

	@Test
	public void boughtAndRewardCaloriesAddUpUntilHandedOver() {
		Context context = RuntimeEnvironment.getApplication();
		// BillingActivity: a reward arrives, is claimed into the bought total, which is handed over on exit
		UtilityTool.addRewardTrivia(context, 300);
		UtilityTool.saveAddBuyCal(context, 5000);
		UtilityTool.saveAddBuyCal(context, UtilityTool.getRewardTrivia(context));
		UtilityTool.addRewardTrivia(context, -300);
		assertEquals(0, UtilityTool.getRewardTrivia(context));
		assertEquals(5300, UtilityTool.getBuyCal(context));
		UtilityTool.resetBuyCal(context);
		assertEquals(0, UtilityTool.getBuyCal(context));
	}
}
