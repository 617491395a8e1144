/*
 * Exercises the main screen, which startMain builds with launch extras and takes past its first
 * tutorial. The tests drive it through its public hooks (addCalory, getTrivia) and lifecycle
 * calls, and hand back results from the screens it starts by hand. They check combos and records,
 * arivia cut-ins and the book completion dialog, and the share bonus ending after the screen is
 * rebuilt. They also check the sweets alarm and its notification, and a bought great blessing
 * running as a one-minute fever. Each test uses a fresh database from Drive and advances the main
 * looper with Drive.run.
 */
package jp.co.alnevo.arivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Date;

import jp.co.alnevo.arivia.data.AriviaData;
import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.arivia.data.UserData;
import jp.co.alnevo.arivia.parts.SweetData;
import jp.co.alnevo.util.AriviaDataBaseHelper;
import jp.co.alnevo.util.UtilityTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	/** The main screen as DemoActivity starts it. */
	private ActivityController<MainActivity> startMain(AriviaDataBaseHelper db) throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(mApp, MainActivity.class)
				.putExtra("SET_USER_DATA", db.getUserData()).putExtra("SET_PAST_MINUTES", 0).putExtra("SET_RUN_COUNT", 1L)
				.putExtra("SET_GET_KINOKO_FLAG", false)).setup();
		// Focus is given by hand before waiting up to 30 s of clock for the tutorial dialog;
		// tapping its OK leaves each test with no dialog open.
		main.get().onWindowFocusChanged(true);
		Drive.awaitDialogWith(R.id.dialog_tutorial_btn_ok).findViewById(R.id.dialog_tutorial_btn_ok).performClick();
		Drive.run(500);
		return main;
	}

	private String text(Activity activity, int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	@Test
	public void comboAddsUpAndTheButtonsOpenTheirScreensWithTheUser() throws Exception {
		AriviaDataBaseHelper db = Drive.freshDataBase();
		ActivityController<MainActivity> controller = startMain(db);
		MainActivity main = controller.get();
		// Ants bring two sweets within the combo time.
		main.addCalory(10, 1, false);
		// Only 300 ms separate the 10 and 20 calorie sweets, so both fall in one combo: the
		// counter reads 2 and the combo's total comes to 10 + 20 = 30.
		Drive.run(300);
		main.addCalory(20, 2, false);
		assertEquals("2", text(main, R.id.main_text_combo));
		// Signing in made the day's CALORY record; the combo's end adds its total to it.
		for (int i = 0; i < 300 && db.getRecord("CALORY").getRecord() == 0; i++) {
			Drive.run(100);
		}
		// Once the combo has ended, its 30 is both added to the CALORY record and shown as the
		// sugar count.
		assertEquals(mApp.getString(R.string.common_word_set_cal_count, "30"), text(main, R.id.main_text_plus_total_cal));
		assertEquals(30L, db.getRecord("CALORY").getRecord());
		assertEquals("30", text(main, R.id.param_text_count_sugar));

		int[] buttons = {R.id.param_button_store, R.id.param_button_book, R.id.param_button_game, R.id.app_header_btn_billing};
		Class<?>[] screens = {ShopMapActivity.class, BookTopActivity.class, GameActivity.class, BillingActivity.class};
		// Each round opens the menu, taps one button and checks the started screen and the user it
		// carries. It then hands back that user one colony level higher, so the four rounds end at
		// level 5.
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(R.id.param_button_menu).performClick();
			main.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(30L, ((UserData) next.getSerializableExtra("SET_USER_DATA")).getSugarCountCurrent());
			// Pausing before the result and resuming after follows the order in which the platform
			// delivers onActivityResult before onResume.
			controller.pause();
			// The shop hands back a colony one level up.
			UserData back = (UserData) next.getSerializableExtra("SET_USER_DATA");
			back.colonyLevelUp();
			shadowOf(main).receiveResult(next, Activity.RESULT_CANCELED, new Intent().putExtra("SET_USER_DATA", back));
			controller.resume();
			Drive.run(500);
		}
		String level = mApp.getString(R.string.main_param_colony_lv, 5);
		assertEquals(level, Drive.awaitText((TextView) main.findViewById(R.id.param_text_colony_lv), level));
	}

	/** An ant carries a sweet holding the trivia into the nest; returns the arivia cut-in that the found dialog's OK starts. */
	private Intent carryTrivia(MainActivity main, AriviaDataBaseHelper db, int triviaNo) throws Exception {
		// Only the trivia fields are set on the sweet; the found dialog's message is formatted
		// from its title.
		SweetData sweet = new SweetData(0);
		sweet.mTriviaNo = triviaNo;
		sweet.mTriviaTitle = db.getTriviaData(triviaNo).getTitle(mApp);
		main.getTrivia(sweet, main.getUserData());
		Dialog found = Drive.awaitDialogWith(R.id.dialog_common_text_message);
		assertEquals(mApp.getString(R.string.main_get_trivia, sweet.mTriviaTitle), Drive.text(found, R.id.dialog_common_text_message));
		found.findViewById(R.id.dialog_common_layout_btn_left).performClick();
		Intent cutin = null;
		// Polls up to 30 s of clock, since the cut-in starts some time after OK is tapped.
		for (int i = 0; i < 300 && cutin == null; i++) {
			Drive.run(100);
			cutin = shadowOf(main).getNextStartedActivity();
		}
		return cutin;
	}

	@Test
	public void firstTriviaFoundBringsArivia2AndItsTutorial() throws Exception {
		AriviaDataBaseHelper db = Drive.freshDataBase();
		ActivityController<MainActivity> controller = startMain(db);
		MainActivity main = controller.get();
		Intent cutin = carryTrivia(main, db, 1);
		assertEquals(2, ((AriviaData) cutin.getSerializableExtra("SET_ARIVIA_DATA")).getId());
		// The trivia and its arivia are already stored as 1 when the cut-in starts, before any
		// result comes back.
		assertEquals(1, db.getTriviaData(1).getState());
		assertEquals(1, db.getAriviaData(2).getState());
		controller.pause();
		// The cut-in's result carries SET_ARIVIA_ID 2; after resuming, the screen shows the first
		// page of tutorial list 4.
		shadowOf(main).receiveResult(cutin, Activity.RESULT_OK, new Intent(cutin).putExtra("SET_ARIVIA_ID", 2));
		controller.resume();
		assertEquals(db.getTutorialPageList(4).get(0).getTitle(mApp),
				Drive.text(Drive.awaitDialogWith(R.id.dialog_tutorial_text_title), R.id.dialog_tutorial_text_title));
	}

	@Test
	public void lastMissingTriviaCompletesTheBookWhenItsAriviaReturns() throws Exception {
		AriviaDataBaseHelper db = Drive.freshDataBase();
		// Trivia 5, the fifth normal one, is the last missing; the first and third brought arivias 2 and 3.
		for (int no : new int[] {1, 2, 3, 4, 6}) {
			// Every normal trivia except 5 is stored as found and arivias 2 and 3 as held, so
			// carrying trivia 5 completes the book.
			db.updateStatus(Consts.BOOK_MODE.TRIVIA, no, 1);
		}
		db.updateStatus(Consts.BOOK_MODE.ARIVIA, 2, 1);
		db.updateStatus(Consts.BOOK_MODE.ARIVIA, 3, 1);
		ActivityController<MainActivity> controller = startMain(db);
		MainActivity main = controller.get();
		Intent cutin = carryTrivia(main, db, 5);
		int arivia = ((AriviaData) cutin.getSerializableExtra("SET_ARIVIA_DATA")).getId();
		controller.pause();
		// The completion title appears only after the cut-in's result is delivered and the screen
		// resumes.
		shadowOf(main).receiveResult(cutin, Activity.RESULT_OK, new Intent(cutin).putExtra("SET_ARIVIA_ID", arivia));
		controller.resume();
		assertEquals(mApp.getString(R.string.main_trivia_comp_title),
				Drive.text(Drive.awaitDialogWith(R.id.dialog_common_text_title), R.id.dialog_common_text_title));
	}

	@Test
	public void shareBonusEndsAlsoWhenTheScreenWasRecreated() throws Exception {
		ActivityController<MainActivity> controller = startMain(Drive.freshDataBase());
		// What a post 15 minutes ago left: three times the calories, for its first ten minutes.
		UserData user = controller.get().getUserData();
		user.setFuncGetCal(3);
		// The post time is 15 minutes before now, in the app's date format; with the bonus lasting
		// its first ten minutes, the rebuilt screen must treat it as over.
		user.setSnsPostDate(UtilityTool.getDate("yyyy-MM-dd HH:mm:ss", new Date(System.currentTimeMillis() - 15 * 60 * 1000L)));
		// The phone turns: the screen is made anew from its intent and saved state.
		Bundle saved = new Bundle();
		controller.pause().saveInstanceState(saved).stop().destroy();
		// The new instance is built from the old one's intent and the saved bundle; within 30 s of
		// clock its calorie factor must drop from 3 to 1.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, controller.get().getIntent()).setup(saved).get();
		for (int i = 0; i < 300 && main.getUserData().getFuncGetCal() != 1; i++) {
			Drive.run(100);
		}
		assertEquals(1, main.getUserData().getFuncGetCal());
	}

	@Test
	public void leavingSetsTheSweetsAlarmComingBackCancelsItAndItsNotificationOpensTheApp() throws Exception {
		ActivityController<MainActivity> controller = startMain(Drive.freshDataBase());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) controller.get().getSystemService(Context.ALARM_SERVICE));
		// Leaves twice: the first time checks that resuming cancels the alarm, and the second
		// keeps the alarm so it can be fired below.
		for (int leave = 0; leave < 2; leave++) {
			controller.pause();
			// Polls up to 30 s for the alarm set on pause; its trigger is then checked to lie more
			// than (6 × 60 − 1) = 359 minutes ahead of now.
			for (int i = 0; i < 300 && alarms.peekNextScheduledAlarm() == null; i++) {
				Drive.run(100);
			}
			// Some 6 to 12 hours after every sweet is on the floor.
			assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis() > (6 * 60 - 1) * 60 * 1000L);
			if (leave == 0) {
				controller.resume();
				for (int i = 0; i < 300 && alarms.peekNextScheduledAlarm() != null; i++) {
					Drive.run(100);
				}
				assertNull(alarms.peekNextScheduledAlarm());
			}
		}
		// Firing the kept alarm posts a notification whose content intent opens DemoActivity.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Drive.run(100);
		Notification note = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(DemoActivity.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void boughtGreatBlessingOpensAsAFeverThatEnds() throws Exception {
		AriviaDataBaseHelper db = Drive.freshDataBase();
		// What the billing screen stores when a great blessing is bought.
		UtilityTool.saveOmikuji(mApp, 1);
		// The omikuji value 1 was saved before the screen starts, so the blessing appears as the
		// view with id 1 inside main_layout_frame.
		MainActivity main = startMain(db).get();
		main.findViewById(R.id.main_layout_frame).findViewById(1).performClick();
		Intent cutin = null;
		for (int i = 0; i < 300 && cutin == null; i++) {
			Drive.run(100);
			cutin = shadowOf(main).getNextStartedActivity();
		}
		// While the fever runs the speed level is 40, the cut-in carries arivia 54 and the saved
		// omikuji is cleared to 0.
		assertEquals(40f, main.getUserData().getSpeedLevl(), 0f);
		assertEquals(54, ((AriviaData) cutin.getSerializableExtra("SET_ARIVIA_DATA")).getId());
		assertEquals(0, UtilityTool.getOmikuji(mApp));
		// The fever lasts a minute.
		Drive.run(61000);
		assertEquals(0, main.getOmikujiFlag());
		assertEquals(1f, main.getUserData().getSpeedLevl(), 0f);
		assertNull(main.findViewById(R.id.main_layout_frame).findViewById(1));
		assertEquals(1L, db.getRecord("OMIKUJI_COUNT").getRecord());
	}
}
