package jp.co.alnevo.arivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
	public void launchShowsTheAnnouncementPaysItsCaloriesOnceAndStartsMainWithTheStoredUser() throws Exception {
		AriviaDataBaseHelper db = Phone.newProcess();
		InformationServer info = new InformationServer(new File("stubs/example/infohost/info_bokuari.txt"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(info.getPort()));
		try {
			for (int launch = 0; launch < 2; launch++) {
				Activity demo = Phone.launch();
				assertTrue(db.existDataBase());
				Dialog dialog = null;
				for (int i = 0; i < 500 && dialog == null; i++) {
					Phone.idle(10);
					for (Dialog shown : Phone.dialogs()) {
						dialog = shown.findViewById(R.id.dialog_info_text_title) != null ? shown : dialog;
					}
				}
				assertEquals("Welcome to the colony", ((TextView) dialog.findViewById(R.id.dialog_info_text_title)).getText().toString());
				// The user closes it with the back key.
				dialog.onBackPressed();
				Intent next = Phone.nextStarted(demo, 5000);
				assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(100L, ((UserData) next.getSerializableExtra("SET_USER_DATA")).getSugarCountCurrent());
				assertEquals(100L, db.getUserData().getSugarCountCurrent());
				TextView sugar = (TextView) Phone.start(next).findViewById(R.id.param_text_count_sugar);
				for (int i = 0; i < 500 && !sugar.getText().toString().equals("100"); i++) {
					Phone.idle(10);
				}
				assertEquals("100", sugar.getText().toString());
			}
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			info.stop();
		}
	}
}
