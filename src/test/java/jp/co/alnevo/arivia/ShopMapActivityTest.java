/*
 * Tests the shop map screen end to end over a fresh database: the drill (colony levels, the new
 * arivia cut-in and the limit break), the item shop's drinks and wallpaper, and the once-a-day
 * fortune. Each test seeds arivia statuses and sugar, then opens the shop with openShop. It drives
 * the main looper with Drive.run and checks the dialog texts, the database and the activity's
 * in-memory user. A drill purchase goes through a fixed order of helpers: openShop, a buy click,
 * openCutin, closing the cut-in message, then backFromCutin.
 */
package jp.co.alnevo.arivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import host.ShadowWallpaperManager;

import jp.co.alnevo.arivia.data.AriviaData;
import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.arivia.data.UserData;
import jp.co.alnevo.util.AriviaDataBaseHelper;
import jp.co.alnevo.util.UtilityTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShopMapActivityTest {

	/**
	 * Robolectric's application, used to build intents and to look up the expected resource
	 * strings.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();

	/**
	 * Waits up to 300 rounds of Drive.run(100) for the button to get a click listener, then clicks
	 * it and runs 500 more. If the listener never comes, the click still happens.
	 */
	private ActivityController<ShopMapActivity> openShop(AriviaDataBaseHelper db, int button) throws Exception {
		// The user data is read from the database at this point, so every seeding update must come
		// before this call.
		ActivityController<ShopMapActivity> shop = Robolectric.buildActivity(ShopMapActivity.class, new Intent(mApp, ShopMapActivity.class)
				.putExtra("SET_USER_DATA", db.getUserData()).putExtra("SET_CALLED_MAIN", true)).setup();
		// The shop opens the button once the database says so.
		for (int i = 0; i < 300 && !shop.get().findViewById(button).hasOnClickListeners(); i++) {
			Drive.run(100);
		}
		shop.get().findViewById(button).performClick();
		Drive.run(500);
		return shop;
	}

	/** Runs the looper until the shop starts the new arivia's cut-in, then shows the cut-in over the stopped shop. */
	private ActivityController<CutinAriviaActivity> openCutin(ActivityController<ShopMapActivity> shop) throws Exception {
		// getNextStartedActivity takes the intent off the shadow's queue, so each started activity
		// is seen only once across calls.
		Intent cutin = null;
		for (int i = 0; i < 300 && cutin == null; i++) {
			Drive.run(100);
			cutin = shadowOf(shop.get()).getNextStartedActivity();
		}
		// Pausing and stopping the shop puts it in the state of an activity covered by the cut-in;
		// backFromCutin later restarts it.
		shop.pause().stop();
		return Robolectric.buildActivity(CutinAriviaActivity.class, cutin).setup();
	}

	/** Brings the shop back with the cut-in's result; returns the message the drill's level-up then shows. */
	private Dialog backFromCutin(ActivityController<ShopMapActivity> shop, Dialog drill, ActivityController<CutinAriviaActivity> cut) throws Exception {
		// The result is delivered between restart and resume, the order Android uses:
		// onActivityResult runs before onResume.
		shop.restart();
		// The cut-in's own intent is passed as the request intent, so the shadow can match it to
		// the shop's start and find its request code.
		shadowOf(shop.get()).receiveResult(cut.get().getIntent(), shadowOf(cut.get()).getResultCode(), shadowOf(cut.get()).getResultIntent());
		shop.resume();
		// The test signals that the drill dialog has regained focus, then waits for the message
		// that follows the level-up.
		drill.onWindowFocusChanged(true);
		return Drive.awaitDialogWith(R.id.dialog_common_text_message);
	}

	@Test
	public void drillRaisesTheColonyThroughTheNewAriviaAndThenWantsMoreSugar() throws Exception {
		AriviaDataBaseHelper db = Drive.freshDataBase();
		db.updateStatus(Consts.BOOK_MODE.ARIVIA, 3, 1);
		db.updateStatus(Consts.BOOK_MODE.ARIVIA, 13, 1);
		db.updateSugar(150);
		ActivityController<ShopMapActivity> shop = openShop(db, R.id.shop_map_btn_drill);
		Dialog drill = Drive.dialogWith(R.id.shop_drill_text_money_colony);
		drill.findViewById(R.id.shop_bottom_layout_btn_left).performClick();
		// One drill from level 1 to level 2 costs 100 sugar here: 150 − 100 = 50 left.
		assertEquals("50", Drive.text(drill, R.id.shop_bottom_text_count_sugar));

		// Level 2 brings arivia 4 in its cut-in when the level-up animation ends, then the shop
		// tells what the level gives.
		ActivityController<CutinAriviaActivity> cut = openCutin(shop);
		// The cut-in reads the new arivia from the "SET_ARIVIA_DATA" serializable extra of its
		// starting intent.
		AriviaData arivia = (AriviaData) cut.get().getIntent().getSerializableExtra("SET_ARIVIA_DATA");
		assertEquals(4, arivia.getId());
		Dialog message = Drive.awaitDialogWith(R.id.dialog_common_text_message);
		assertEquals(mApp.getString(R.string.cutin_arivia_dialog_message_lv2, arivia.getName(mApp)), Drive.text(message, R.id.dialog_common_text_message));
		message.findViewById(R.id.dialog_common_layout_btn_left).performClick();
		Drive.run(500);
		// The left button on the level-2 message finishes the cut-in, so its result code and
		// intent are ready for backFromCutin.
		assertTrue(cut.get().isFinishing());
		message = backFromCutin(shop, drill, cut);
		assertEquals(mApp.getString(R.string.colony_available_lv2), Drive.text(message, R.id.dialog_common_text_message));
		message.dismiss();

		// Level 3 costs 300 sugar.
		drill.findViewById(R.id.shop_bottom_layout_btn_left).performClick();
		// With 50 sugar left, the press shows the shortage text in place of buying.
		assertEquals(mApp.getString(R.string.dialog_shop_text_shortage_drill_sug), Drive.text(drill, R.id.shop_frame_text_detail));
		// The right button closes the dialog; level 2 and 50 sugar stay unchanged, so the shortage
		// charged nothing.
		drill.findViewById(R.id.shop_bottom_layout_btn_right).performClick();
		Drive.run(500);
		assertEquals(2, db.getUserData().getColonyLevel());
		assertEquals(50L, db.getUserData().getSugarCountCurrent());
	}

	@Test
	public void drillToLevelsNineAndTenTellsTheAbilitiesTheyGive() throws Exception {
		AriviaDataBaseHelper db = Drive.freshDataBase();
		// Arivia 3 plus ids 13 to 24 gives 13 arivia in all.
		db.updateStatus(Consts.BOOK_MODE.ARIVIA, 3, 1);
		// Levels 9 and 10 want 12 and 13 arivia.
		for (int id = 13; id <= 24; id++) {
			db.updateStatus(Consts.BOOK_MODE.ARIVIA, id, 1);
		}
		UserData user = db.getUserData();
		// A fresh user is at level 1, since one drill makes it 2 in the test above. Seven
		// level-ups reach 8, so the two drills below reach 9 and 10.
		for (int level = 1; level < 8; level++) {
			user.colonyLevelUp();
		}
		user.setSugarCountCurrent(60000);
		// Sugar and level are changed on the user object, and only this save makes openShop see
		// them.
		db.updateUserData(user);
		ActivityController<ShopMapActivity> shop = openShop(db, R.id.shop_map_btn_drill);
		Dialog drill = Drive.dialogWith(R.id.shop_drill_text_money_colony);
		// Each round buys one level, passes through its cut-in, closes the cut-in message, comes
		// back, and checks the ability text for that level.
		for (int text : new int[] {R.string.colony_available_lv9, R.string.colony_available_lv10}) {
			drill.findViewById(R.id.shop_bottom_layout_btn_left).performClick();
			ActivityController<CutinAriviaActivity> cut = openCutin(shop);
			Drive.awaitDialogWith(R.id.dialog_common_text_message).findViewById(R.id.dialog_common_layout_btn_left).performClick();
			Drive.run(500);
			Dialog message = backFromCutin(shop, drill, cut);
			assertEquals(mApp.getString(text), Drive.text(message, R.id.dialog_common_text_message));
			message.dismiss();
		}
	}

	@Test
	public void drillAtLevelTenAsksBeforeBreakingTheLimitForAFixedPrice() throws Exception {
		AriviaDataBaseHelper db = Drive.freshDataBase();
		db.updateStatus(Consts.BOOK_MODE.ARIVIA, 3, 1);
		UserData user = db.getUserData();
		// Nine level-ups take the user from 1 to 10.
		for (int level = 1; level < 10; level++) {
			user.colonyLevelUp();
		}
		user.setSugarCountCurrent(60000);
		db.updateUserData(user);
		openShop(db, R.id.shop_map_btn_drill);
		Dialog drill = Drive.dialogWith(R.id.shop_drill_text_money_colony);
		// At level 10 the drill's left button is labelled as a limit break and not a normal
		// level-up.
		assertEquals(mApp.getString(R.string.dialog_shop_text_limit_break), Drive.text(drill, R.id.shop_bottom_text_btn_left));
		// The first press only asks.
		drill.findViewById(R.id.shop_bottom_layout_btn_left).performClick();
		assertEquals(mApp.getString(R.string.dialog_shop_text_do_limitbreak), Drive.text(drill, R.id.shop_frame_text_detail));
		// The asking press has not charged yet, so the sugar still shows 60,000, formatted with a
		// grouping comma.
		assertEquals("60,000", Drive.text(drill, R.id.shop_bottom_text_count_sugar));
		// The second press confirms the limit break.
		drill.findViewById(R.id.shop_bottom_layout_btn_left).performClick();
		Drive.awaitDialogWith(R.id.dialog_common_text_title);
		assertEquals(mApp.getString(R.string.colony_limitbreak_title), Drive.text(Drive.dialogWith(R.id.dialog_common_text_title), R.id.dialog_common_text_title));
		// The detail text is formatted with 11, the level the break leads to.
		assertEquals(mApp.getString(R.string.dialog_shop_text_limitbreak, 11), Drive.text(drill, R.id.shop_frame_text_detail));
		// 60,000 − 10,000 shown means the break charged 50,000.
		assertEquals("10,000", Drive.text(drill, R.id.shop_bottom_text_count_sugar));
	}

	@Test
	public void itemShopSellsOneDrinkPerEffectAndAWallpaper() throws Exception {
		AriviaDataBaseHelper db = Drive.freshDataBase();
		// Only arivia 4 is set here, and sugar is 3000.
		db.updateStatus(Consts.BOOK_MODE.ARIVIA, 4, 1);
		db.updateSugar(3000);
		ActivityController<ShopMapActivity> shop = openShop(db, R.id.shop_map_btn_item);
		for (int visit = 0; visit < 2; visit++) {
			Dialog items = Drive.dialogWith(R.id.shop_item_grid);
			GridView grid = (GridView) items.findViewById(R.id.shop_item_grid);
			// Selects the first item in the grid, then buys it with the left button.
			grid.performItemClick(grid.getChildAt(0), 0, 0);
			items.findViewById(R.id.shop_bottom_layout_btn_left).performClick();
			Drive.run(500);
			if (visit == 0) {
				// A successful drink purchase closes the item dialog and puts the sugar effect
				// text on the shop's comment.
				assertFalse(items.isShowing());
				assertEquals(mApp.getString(R.string.status_up_sugar), ((TextView) shop.get().findViewById(R.id.shop_map_text_comment)).getText().toString());
				// Reopens the item shop for the second visit.
				shop.get().findViewById(R.id.shop_map_btn_item).performClick();
				Drive.run(500);
			} else {
				// The sugar drink is still in use.
				assertEquals(mApp.getString(R.string.dialog_shop_text_use), Drive.text(items, R.id.shop_frame_text_detail));
				// The second try on the same drink charges nothing: 3000 − 2900 = 100 for the
				// first drink only.
				assertEquals("2,900", Drive.text(items, R.id.shop_bottom_text_count_sugar));
			}
		}
		// The trivia drink makes trivia likelier at once.
		Dialog items = Drive.dialogWith(R.id.shop_item_grid);
		GridView grid = (GridView) items.findViewById(R.id.shop_item_grid);
		// Position 4 in the grid is the trivia drink bought next.
		grid.performItemClick(grid.getChildAt(4), 4, 0);
		items.findViewById(R.id.shop_bottom_layout_btn_left).performClick();
		Drive.run(500);
		// The activity's private in-memory user is read by reflection, because the change is
		// checked there at once and not in the database.
		UserData user = ReflectionHelpers.getField(shop.get(), "mUserData");
		assertEquals(Integer.valueOf(40), user.getTriviaProbabilityMap().get(1));
		shop.get().findViewById(R.id.shop_map_btn_item).performClick();
		Drive.run(500);

		items = Drive.dialogWith(R.id.shop_item_grid);
		// Switches the item dialog to its wallpaper list.
		items.findViewById(R.id.shop_item_btn_wall).performClick();
		Drive.run(500);
		grid = (GridView) items.findViewById(R.id.shop_item_grid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// A quick second tap on yes buys it only once.
		View yes = Drive.dialogWith(R.id.dialog_wallpaper_layout_btn_left).findViewById(R.id.dialog_wallpaper_layout_btn_left);
		// The two clicks come with no looper run between them, so the double tap reaches the
		// dialog before the first purchase finishes.
		yes.performClick();
		yes.performClick();
		TextView price = (TextView) grid.getChildAt(0).findViewById(R.id.include_item_list_text);
		String purchased = mApp.getString(R.string.dialog_shop_text_item_purchased);
		// Drive.awaitText waits for the first item's label to turn into the purchased text.
		assertEquals(purchased, Drive.awaitText(price, purchased));
		Drive.run(500);
		// 2,900 − 1,800 = 1,100 is spent on the trivia drink and one wallpaper; a second wallpaper
		// charge would show less.
		assertEquals("1,800", Drive.text(items, R.id.shop_bottom_text_count_sugar));
		// Both purchases are stored by item id in the database's used-item list.
		assertTrue(db.getUseItemIdList().contains("sweet1"));
		assertTrue(db.getUseItemIdList().contains("wallpaper1"));

		// Yes once more sets the bought wallpaper on the phone and closes the preview.
		Dialog preview = Drive.dialogWith(R.id.dialog_wallpaper_layout_btn_left);
		preview.findViewById(R.id.dialog_wallpaper_layout_btn_left).performClick();
		// Polls for up to 300 rounds of 100 until the preview dialog closes.
		for (int i = 0; i < 300 && preview.isShowing(); i++) {
			Drive.run(100);
		}
		assertFalse(preview.isShowing());
		// The host's wallpaper shadow must now hold a bitmap, so the wallpaper was set.
		assertNotNull(ShadowWallpaperManager.getBitmap());
	}

	@Test
	public void fortuneSellsOneDrawADay() throws Exception {
		AriviaDataBaseHelper db = Drive.freshDataBase();
		db.updateStatus(Consts.BOOK_MODE.ARIVIA, 7, 1);
		// The draw costs 500 here: 600 − 500 leaves the 100 checked below.
		db.updateSugar(600);
		ActivityController<ShopMapActivity> shop = openShop(db, R.id.shop_map_btn_trivia);
		Dialog fortune = Drive.dialogWith(R.id.shop_bottom_layout_btn_left);
		fortune.findViewById(R.id.shop_bottom_layout_btn_left).performClick();
		int omikuji = UtilityTool.getOmikuji(mApp);
		// The draw is stored as a single set bit no higher than 32, so one of 1, 2, 4, 8, 16 or
		// 32.
		assertTrue(Integer.bitCount(omikuji) == 1 && omikuji <= 32);
		assertEquals("100", Drive.text(fortune, R.id.shop_bottom_text_count_sugar));
		// The log record is written later than the click, so the test polls for it before
		// comparing.
		for (int i = 0; i < 300 && db.getRecord("OMIKUJI_LOG") == null; i++) {
			Drive.run(100);
		}
		assertEquals(omikuji, db.getRecord("OMIKUJI_LOG").getRecord());
		// The right button closes the fortune dialog before the shop is reopened.
		fortune.findViewById(R.id.shop_bottom_layout_btn_right).performClick();
		Drive.run(500);

		shop.get().findViewById(R.id.shop_map_btn_trivia).performClick();
		Drive.run(500);
		fortune = Drive.dialogWith(R.id.shop_bottom_layout_btn_left);
		// On a second visit the same day the buy button is disabled and the detail text says one
		// draw a day.
		assertFalse(fortune.findViewById(R.id.shop_bottom_layout_btn_left).isEnabled());
		assertEquals(mApp.getString(R.string.dialog_shop_text_omikuji_day), Drive.text(fortune, R.id.shop_frame_text_detail));
	}
}
