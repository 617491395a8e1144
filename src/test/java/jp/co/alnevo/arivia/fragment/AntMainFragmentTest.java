package jp.co.alnevo.arivia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import host.GLDriver;
import host.Phone;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.alnevo.arivia.ExtractionKey;
import jp.co.alnevo.arivia.MainActivity;
import jp.co.alnevo.arivia.R;
import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.arivia.data.UserData;
import jp.co.alnevo.util.AriviaDataBaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen's game, its renderer driven as GLSurfaceView's thread would: ants carry the
 * sweets home and the sugar count shown rises.
 */
@RunWith(RobolectricTestRunner.class)
public class AntMainFragmentTest {

	/**
	 * Set by startMain; tearDown uses the controller.
	 */
	private ActivityController<MainActivity> mController;
	private GLDriver mDriver;
	private AntMainFragment mFragment;
	private TextView mSugar;

	@After
	public void tearDown() {
		// onPause shuts the game thread down; it would run on into the next test
		mController.pause();
	}

	@Test
	public void antsCarryASweetHomeAndTheCaloriesShownRise() throws Exception {
		startMain(100);
		// Up to two minutes of real time for the first sweet to reach the nest.
		long end = System.currentTimeMillis() + 120000;
		while (shownSugar() == 0 && System.currentTimeMillis() < end) {
			closeTutorials();
			// Each pass renders 200 ms of the game through the driver.
			mDriver.run(200);
		}
		assertTrue(shownSugar() > 0);
	}

	@Test
	public void withMotivationZeroNoAntLeavesAndNoSweetComesHome() throws Exception {
		// With motivation 0 the game still runs, but no ant leaves the nest.
		startMain(0);
		// The game tutorial starts as its dialog closes; the next tutorial shows as a sweet lands
		int tutorials = 0;
		long end = System.currentTimeMillis() + 60000;
		while (tutorials < 2 && System.currentTimeMillis() < end) {
			tutorials += closeTutorials();
			mDriver.run(200);
		}
		// Both tutorials must have shown, so the game was running during the wait that follows.
		assertEquals(2, tutorials);
		// More sweets land meanwhile; with motivation the ants carry one home well within this
		end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			closeTutorials();
			mDriver.run(200);
		}
		assertEquals(0, shownSugar());
	}

	@Test
	public void aTouchWaitsForTheGameTickUpdatingTheAnts() throws Exception {
		startMain(100);
		// A tick of the game (or a frame) is under way: it holds the game's lock
		Field field = AntMainFragment.class.getDeclaredField("mGameThread");
		field.setAccessible(true);
		final Object game = field.get(mFragment);
		final CountDownLatch held = new CountDownLatch(1);
		final AtomicBoolean tickDone = new AtomicBoolean();
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (game) {
					held.countDown();
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
					}
					tickDone.set(true);
				}
			}
		}).start();
		// Waits until the lock is held, otherwise the touch could finish first and the check would
		// fail for that reason alone.
		held.await();
		// The user touches the field meanwhile: the touch changes ants and particles only after it
		((ViewGroup) mFragment.getView()).getChildAt(0).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// True only if the touch waited for the 300 ms holder to let go.
		assertTrue(tickDone.get());
	}

	/**
	 * A fresh install as DemoActivity makes it, the user given motivation and three ants (the
	 * colony's rooms full, so no trivia sweet comes), then the main screen with the stored user.
	 */
	private void startMain(int motivation) throws Exception {
		AriviaDataBaseHelper db = Phone.newProcess();
		db.createDataBase();
		// Arivia 2 and 3 are stored as owned.
		db.updateStatus(Consts.BOOK_MODE.ARIVIA, 2, 1);
		db.updateStatus(Consts.BOOK_MODE.ARIVIA, 3, 1);
		UserData user = db.getUserData();
		user.setMotivation(motivation);
		db.updateUserData(user);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra(ExtractionKey.SET_USER_DATA, db.getUserData());
		mController = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity main = mController.get();
		mSugar = (TextView) main.findViewById(R.id.param_text_count_sugar);
		mFragment = (AntMainFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_ant);
		ViewGroup ant = (ViewGroup) mFragment.getView();
		// The driver drives the renderer on the test's thread.
		mDriver = new GLDriver((GLSurfaceView) ant.getChildAt(0));
	}

	/** The user presses OK on each tutorial shown; returns how many. */
	private int closeTutorials() {
		int count = 0;
		// Each dialog still showing counts once per call.
		for (Dialog dialog : Phone.dialogs()) {
			dialog.findViewById(R.id.dialog_tutorial_btn_ok).performClick();
			count++;
		}
		return count;
	}

	private long shownSugar() {
		// Commas are dropped and a "0" goes in front: "1,234" reads as 1234, and a label that is
		// still blank reads as 0.
		return Long.parseLong(("0" + mSugar.getText()).replace(",", ""));
	}
}
