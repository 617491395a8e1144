/*
 * Launches the app twice in one process against the local announcements server, set as the HTTP
 * proxy. Each pass checks the announcement dialog, the calories paid and the goodbye screen that
 * hands the user on to the main screen. Between passes the stored colony is raised to level 10, so
 * the second pass sees the restored abilities and arivia 56 already held.
 */
package jp.co.alnevo.arivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import example.infohost.InformationServer;
import host.Phone;

import java.io.File;

import jp.co.alnevo.arivia.data.UserData;
import jp.co.alnevo.util.AriviaDataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {

	@Test
	public void launchShowsTheAnnouncementPaysItsCaloriesOnceAndStartsMainThroughTheGoodbyeScreen() throws Exception {
		// Only the helper is made here and no database is created, so the launch itself must
		// create it, as checked right after.
		AriviaDataBaseHelper db = Phone.newProcess();
		InformationServer info = new InformationServer(new File("stubs/example/infohost/info_bokuari.txt"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(info.getPort()));
		try {
			// Stored state carries over to the second launch; the sugar count must read 100 both
			// times, so the announcement's calories are paid only once.
			for (int launch = 0; launch < 2; launch++) {
				Activity demo = Phone.launch();
				assertTrue(db.existDataBase());
				Dialog dialog = null;
				// Polls up to 500 × 10 ms for a shown dialog that holds the info title; when
				// several match, the last one in the list is kept.
				for (int i = 0; i < 500 && dialog == null; i++) {
					Phone.idle(10);
					for (Dialog shown : Phone.dialogs()) {
						dialog = shown.findViewById(R.id.dialog_info_text_title) != null ? shown : dialog;
					}
				}
				assertEquals("Welcome to the colony", ((TextView) dialog.findViewById(R.id.dialog_info_text_title)).getText().toString());
				// The user closes it with the back key.
				dialog.onBackPressed();
				// The goodbye wrapper hands the launcher's extras on to the main screen.
				Activity goodbye = Phone.start(Phone.nextStarted(demo, 5000));
				assertEquals(ArrivederciActivity.class, goodbye.getClass());
				Intent next = Phone.nextStarted(goodbye, 5000);
				assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
				UserData user = (UserData) next.getSerializableExtra("SET_USER_DATA");
				assertEquals(100L, user.getSugarCountCurrent());
				assertEquals(100L, db.getUserData().getSugarCountCurrent());
				// At the second launch the colony is at level 10: its abilities come back.
				assertEquals(launch == 0 ? 0 : 3, user.getFuncMotivation2());
				assertEquals(launch == 1, user.getFuncSweetRare());
				assertEquals(launch == 0 ? 0 : 5, user.getFuncMotivation3());
				assertEquals(launch == 0 ? 1 : 2, user.getFuncGetCal());
				Activity main = Phone.start(next);
				TextView sugar = (TextView) main.findViewById(R.id.param_text_count_sugar);
				for (int i = 0; i < 500 && !sugar.getText().toString().equals("100"); i++) {
					Phone.idle(10);
				}
				assertEquals("100", sugar.getText().toString());

				// Back closes the main screen; the goodbye screen then brings arivia 56 and closes.
				main.onBackPressed();
				assertTrue(main.isFinishing());
				assertEquals(launch == 1, db.isGetArivia(56));
				// The main screen's cancel is handed back to the goodbye screen by hand; on the
				// first launch arivia 56 is granted only after this, within 3 s of clock.
				shadowOf(goodbye).receiveResult(next, Activity.RESULT_CANCELED, null);
				Drive.run(3000);
				assertTrue(db.isGetArivia(56));
				assertTrue(goodbye.isFinishing());
				// Levels the stored colony up one step at a time until it reaches 10 and saves it,
				// which sets up the second launch.
				for (user = db.getUserData(); user.getColonyLevel() < 10; ) {
					user.colonyLevelUp();
				}
				db.updateUserData(user);
			}
		} finally {
			// Cleared in finally so that later tests in the same JVM do not go through the proxy.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			info.stop();
		}
	}
}
