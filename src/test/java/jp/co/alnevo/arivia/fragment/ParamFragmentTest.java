package jp.co.alnevo.arivia.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import host.Phone;

import jp.co.alnevo.arivia.ExtractionKey;
import jp.co.alnevo.arivia.MainActivity;
import jp.co.alnevo.arivia.R;
import jp.co.alnevo.arivia.data.UserData;
import jp.co.alnevo.util.AriviaDataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen's parameter panel: with function boost on, holding the motivation button keeps
 * adding motivation until the press ends.
 */
@RunWith(RobolectricTestRunner.class)
public class ParamFragmentTest {

	/**
	 * The user data goes in as an extra and is never written to the database.
	 */
	@Test
	public void aPressEndedByCancelStopsAddingMotivation() throws Exception {
		AriviaDataBaseHelper db = Phone.newProcess();
		db.createDataBase();
		UserData user = db.getUserData();
		user.setMotivation(0);
		user.setFuncBoost(true);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
						.putExtra(ExtractionKey.SET_USER_DATA, user)).setup();
		MainActivity main = controller.get();
		View button = main.findViewById(R.id.param_button_motivation);
		// Only a DOWN is sent, so the button stays held.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// While held, each pass of the main loop adds motivation
		for (int i = 0; i < 50 && main.getUserData().getMotivation() == 0; i++) {
			// Runs one main-looper task per pass, up to 50.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(main.getUserData().getMotivation() > 0);
		// The system takes the gesture away (e.g. a dialog comes up) instead of a lift-up
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		// The value at the moment of the cancel.
		int motivation = main.getUserData().getMotivation();
		// A repeat still running would raise the value during these 50 tasks.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// (the usual decay may take some away meanwhile)
		assertTrue(main.getUserData().getMotivation() <= motivation);
		controller.pause();
	}
}
