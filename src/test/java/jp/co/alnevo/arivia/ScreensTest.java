/*
 * Smoke-tests the app's resources and screens in two passes. The first pass inflates every layout
 * listed in R.layout into a throwaway parent. The second starts each screen with the extras its
 * callers pass and checks that its content view was set. hasFragmentTag scans each layout's XML to
 * pick out the layouts the first pass skips.
 */
package jp.co.alnevo.arivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import host.Phone;

import java.lang.reflect.Field;
import java.util.ArrayList;

import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.arivia.data.TriviaData;
import jp.co.alnevo.arivia.data.UserData;
import jp.co.alnevo.util.AriviaDataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void everyLayoutInflatesAndEveryScreenSetsItsContentView() throws Exception {
		// Layouts with <fragment> tags inflate only in their own screen, which the loop below starts.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Reads every static int field of R.layout by reflection, so a new layout is picked up
		// without changing the test.
		for (Field field : R.layout.class.getFields()) {
			int id = field.getInt(null);
			if (!hasFragmentTag(host.getResources().getLayout(id))) {
				// With attachToRoot false the FrameLayout only supplies layout params; the field
				// name is the failure message.
				assertNotNull(field.getName(), LayoutInflater.from(host).inflate(id, new FrameLayout(host), false));
			}
		}

		// Each screen with the extras its callers give it, on a fresh database.
		Application app = RuntimeEnvironment.getApplication();
		AriviaDataBaseHelper db = Phone.newProcess();
		db.createDataBase();
		// Trivia 1 is stored as found so that the read list has an entry for the detail screen's
		// trivia.get(0).
		db.updateStatus(Consts.BOOK_MODE.TRIVIA, 1, 1);
		Phone.installStore();
		UserData user = db.getUserData();
		ArrayList<TriviaData> trivia = db.getReadTriviaList();
		Intent[] intents = {
				new Intent(app, MainActivity.class).putExtra("SET_USER_DATA", user).putExtra("SET_PAST_MINUTES", 0)
						.putExtra("SET_RUN_COUNT", 1L).putExtra("SET_GET_KINOKO_FLAG", false),
				new Intent(app, BookTopActivity.class).putExtra("SET_USER_DATA", user).putExtra("SET_CALLED_MAIN", true),
				new Intent(app, ShopMapActivity.class).putExtra("SET_USER_DATA", user).putExtra("SET_CALLED_MAIN", true),
				new Intent(app, GameActivity.class).putExtra("SET_USER_DATA", user),
				new Intent(app, BillingActivity.class).putExtra("SET_USER_DATA", user),
				new Intent(app, TriviaDetailActivity.class).putExtra("SET_TRIVIA_DATA_LIST", trivia)
						.putExtra("SET_TRIVIA_DATA", trivia.get(0)).putExtra("SET_ORDER_ID", 1).putExtra("SET_USER_DATA", user),
				new Intent(app, CutinAriviaActivity.class).putExtra("SET_ARIVIA_DATA", db.getSecretArivia(2)),
				new Intent(app, AppliListActivity.class),
				new Intent(app, ArrivederciActivity.class)};
		for (Intent intent : intents) {
			ViewGroup content = (ViewGroup) Phone.start(intent).findViewById(android.R.id.content);
			// android.R.id.content holds exactly one child once setContentView has run; the short
			// class name labels a failure.
			assertEquals(intent.getComponent().getShortClassName(), 1, content.getChildCount());
		}
	}

	private static boolean hasFragmentTag(XmlResourceParser parser) throws Exception {
		// Walks the parser's events to the end of the document and returns true at the first
		// fragment start tag.
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && "fragment".equals(parser.getName())) {
				return true;
			}
		}
		return false;
	}
}
