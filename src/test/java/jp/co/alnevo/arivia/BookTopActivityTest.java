/*
 * Exercises the book screen and its trivia pages through Robolectric activity controllers, moving
 * each screen through its lifecycle by hand. The first test sets trivia states and opens a page,
 * then follows the cut-in that page starts. It hands the page's result back to the book, pages
 * through the arivia tab and rebuilds the screen from saved state. The second test builds the page
 * screen directly and flicks between pages, checking that a page whose arivia was already shown no
 * longer asks for it. Both advance the looper with Drive.run so that posted and timed work
 * completes.
 */
package jp.co.alnevo.arivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.alnevo.arivia.data.AriviaData;
import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.arivia.fragment.TriviaDetailFragment;
import jp.co.alnevo.util.AriviaDataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BookTopActivityTest {

	private String text(BookTopActivity book, int viewId) {
		return ((TextView) book.findViewById(viewId)).getText().toString();
	}

	@Test
	public void bookListsTheTriviaOpensTheirPagesAndShowsTheArivias() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AriviaDataBaseHelper db = Drive.freshDataBase();
		// Trivia 1–3 are stored as 2 and trivia 4–6 as 1; the test later waits for trivia 6 to
		// move from 1 to 2 once its page has been opened.
		for (int id = 1; id <= 6; id++) {
			db.updateStatus(Consts.BOOK_MODE.TRIVIA, id, id <= 3 ? 2 : 1);
		}
		db.updateStatus(Consts.BOOK_MODE.ARIVIA, 13, 1);
		// setup() takes the screen through create, start and resume; onWindowFocusChanged(true) is
		// then called directly before the list counter is awaited.
		ActivityController<BookTopActivity> controller = Robolectric.buildActivity(BookTopActivity.class, new Intent(app, BookTopActivity.class)
				.putExtra("SET_USER_DATA", db.getUserData()).putExtra("SET_CALLED_MAIN", true)).setup();
		BookTopActivity book = controller.get();
		Drive.run(500);
		book.onWindowFocusChanged(true);
		// All six trivia rows sit on one list page, so the counter reads 1/1.
		assertEquals("1/1", Drive.awaitText((TextView) book.findViewById(R.id.book_list_text_page), "1/1"));
		Drive.run(500);
		ViewGroup rows = (ViewGroup) book.findViewById(R.id.fragment_trivia_list_layout);
		assertEquals(6, rows.getChildCount());

		// Trivia 6 is new and brings arivia 33: its page shows it in a cut-in.
		rows.getChildAt(5).performClick();
		// The row tap only records the page's intent in the shadow; the test builds the page from
		// that intent itself, and pauses and stops the book as leaving it would.
		Intent page = shadowOf(book).getNextStartedActivity();
		controller.pause().stop();
		ActivityController<TriviaDetailActivity> detail = Robolectric.buildActivity(TriviaDetailActivity.class, page).setup();
		Drive.run(2000);
		// Two seconds of clock give the page time to start the arivia cut-in.
		Intent cutin = shadowOf(detail.get()).getNextStartedActivity();
		assertEquals(33, ((AriviaData) cutin.getSerializableExtra("SET_ARIVIA_DATA")).getId());
		assertEquals(1, db.getAriviaData(33).getState());
		// Waits up to 30 s of clock for trivia 6's stored state to reach 2.
		for (int i = 0; i < 300 && db.getTriviaData(6).getState() != 2; i++) {
			Drive.run(100);
		}
		assertEquals(2, db.getTriviaData(6).getState());
		detail.get().findViewById(R.id.trivia_detail_button_back).performClick();
		controller.restart();
		// The result code and data that the page set when its back button finished it are
		// delivered to the book's onActivityResult.
		shadowOf(book).receiveResult(page, shadowOf(detail.get()).getResultCode(), shadowOf(detail.get()).getResultIntent());
		// Resumed twice before the reload posts back.
		controller.resume().pause().resume();
		// The list comes back once the progress bar goes.
		for (int i = 0; i < 300 && book.progresBarIsShown(); i++) {
			Drive.run(100);
		}
		Drive.run(500);
		assertEquals(6, ((ViewGroup) book.findViewById(R.id.fragment_trivia_list_layout)).getChildCount());

		book.findViewById(R.id.book_list_layout_arivia_tab).performClick();
		// The arivia tab counts 7 pages; tapping right moves the counter from 1/7 to 2/7.
		assertEquals("1/7", Drive.awaitText((TextView) book.findViewById(R.id.book_list_text_page), "1/7"));
		Drive.run(500);
		book.findViewById(R.id.book_list_btn_right).performClick();
		Drive.run(500);
		assertEquals("2/7", text(book, R.id.book_list_text_page));
		// Ids 9-16 are on page 2; the fifth is arivia 13.
		book.findViewById(R.id.fragment_arivia_list_ant5).performClick();
		Drive.run(500);
		assertEquals(db.getAriviaData(13).getName(app), Drive.text(Drive.dialogWith(R.id.dialog_arivia_detail_text_title), R.id.dialog_arivia_detail_text_title));
		// Arivia 13 was stored as 1 earlier; opening its detail dialog moves it to 2.
		assertEquals(2, db.getAriviaData(13).getState());
		// Turning the phone brings the detail dialog back.
		Bundle state = new Bundle();
		// The old instance goes through pause, stop, save and destroy; a new one built from the
		// same intent and given the bundle must reopen the dialog from that bundle.
		controller.pause().stop().saveInstanceState(state).destroy();
		Robolectric.buildActivity(BookTopActivity.class, book.getIntent()).setup(state);
		Drive.run(500);
		assertEquals(db.getAriviaData(13).getName(app), Drive.text(Drive.dialogWith(R.id.dialog_arivia_detail_text_title), R.id.dialog_arivia_detail_text_title));
	}

	private void flick(TriviaDetailActivity detail, float fromX, float toX) {
		// Builds a horizontal fling at y = 100 with an X velocity of 1000: going 600→0 moves on to
		// the next trivia (5 to 6) and 0→600 moves back.
		detail.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 100, 0), 1000, 0);
	}

	@Test
	public void aTriviaPageFlickedAwayAndBackDoesNotShowItsAriviaAgain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AriviaDataBaseHelper db = Drive.freshDataBase();
		for (int id = 1; id <= 6; id++) {
			db.updateStatus(Consts.BOOK_MODE.TRIVIA, id, 1);
		}
		// Opened on new trivia 6 (which brings arivia 33) and on trivia 5 before it, as the book hands them over.
		for (int first = 6; first >= 5; first--) {
			// Each round resets trivia 6 to 1 and arivia 33 to 0, so both openings start from the
			// same stored states.
			db.updateStatus(Consts.BOOK_MODE.TRIVIA, 6, 1);
			db.updateStatus(Consts.BOOK_MODE.ARIVIA, 33, 0);
			// Only when opened straight on trivia 6 does the intent set the show flag; when opened
			// on 5, the page for 6 is reached by the flick below.
			TriviaDetailActivity detail = Robolectric.buildActivity(TriviaDetailActivity.class, new Intent(app, TriviaDetailActivity.class)
					.putExtra("SET_TRIVIA_DATA_LIST", db.getReadTriviaList()).putExtra("SET_TRIVIA_DATA", db.getTriviaData(first))
					.putExtra("SET_ORDER_ID", first).putExtra("SET_SHOW_ARIVIA_FLAG", first == 6)).setup().get();
			Drive.run(500);
			if (first == 5) {
				flick(detail, 600, 0);
			}
			Drive.run(2000);
			Intent cutin = shadowOf(detail).getNextStartedActivity();
			assertEquals(33, ((AriviaData) cutin.getSerializableExtra("SET_ARIVIA_DATA")).getId());
			// The cut-in's RESULT_OK is delivered before flicking away, so the page for trivia 6
			// built on the way back must have the flag cleared.
			shadowOf(detail).receiveResult(cutin, Activity.RESULT_OK, cutin);
			// Back to trivia 5 and on to 6 again: its page no longer asks for the arivia.
			flick(detail, 0, 600);
			Drive.run(500);
			flick(detail, 600, 0);
			Drive.run(500);
			// The page on screen is the fragment in trivia_detail_layout, and its arguments carry
			// the flag it was built with.
			Fragment page = detail.getSupportFragmentManager().findFragmentById(R.id.trivia_detail_layout);
			assertEquals(6, ((TriviaDetailFragment) page).getTriviaData().getId());
			assertFalse(page.getArguments().getBoolean("SET_SHOW_ARIVIA_FLAG"));
		}
	}
}
