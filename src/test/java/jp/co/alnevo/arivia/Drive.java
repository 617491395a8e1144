package jp.co.alnevo.arivia;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import host.Phone;

import java.time.Duration;

import jp.co.alnevo.util.AriviaDataBaseHelper;

import org.robolectric.shadows.ShadowChoreographer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the screen tests share: a fresh install's database, and the main looper's clock run
 * forward with frames every 16 ms (so the screens' endless animations step instead of looping).
 */
final class Drive {

	private Drive() {
	}

	static AriviaDataBaseHelper freshDataBase() throws Exception {
		AriviaDataBaseHelper db = Phone.newProcess();
		db.createDataBase();
		// With the choreographer paused and a 16 ms frame delay, frames advance only as the looper
		// clock does.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		return db;
	}

	/** Runs the main looper for the given time of its clock, letting background threads post. */
	static void run(long millis) throws InterruptedException {
		// The clock moves in 100 ms steps, so the time rounds up: 250 runs 300 ms, and 0 runs
		// nothing.
		for (long t = 0; t < millis; t += 100) {
			// The real 10 ms sleep per step gives background threads wall time to post their
			// results.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Runs the looper until a shown dialog holds the view (at most 30 s of its clock). */
	static Dialog awaitDialogWith(int viewId) throws InterruptedException {
		for (int i = 0; i < 300 && dialogWith(viewId) == null; i++) {
			run(100);
		}
		return dialogWith(viewId);
	}

	/** Runs the looper until the view shows the text (at most 30 s of its clock); returns its text. */
	static String awaitText(TextView view, String text) throws InterruptedException {
		for (int i = 0; i < 300 && !text.equals(view.getText().toString()); i++) {
			run(100);
		}
		return view.getText().toString();
	}

	/** The shown dialog holding the view, or null. */
	static Dialog dialogWith(int viewId) {
		Dialog found = null;
		for (Dialog dialog : Phone.dialogs()) {
			// When several dialogs hold the view, the last one wins.
			found = dialog.findViewById(viewId) != null ? dialog : found;
		}
		return found;
	}

	static String text(Dialog dialog, int viewId) {
		return ((TextView) dialog.findViewById(viewId)).getText().toString();
	}
}
