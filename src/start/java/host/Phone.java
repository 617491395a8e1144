package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;

import example.twitterapi.TwitterApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import jp.co.alnevo.arivia.BaseFragmentActivity;
import jp.co.alnevo.arivia.R;
import jp.co.alnevo.util.AriviaDataBaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does a phone's part for the start and the tests: the home screen's launch, the system starting
 * the activities the app asks for, the main looper, the store and Play services a phone has, and
 * the screen itself (its texts, and a PNG of it).
 */
public class Phone {

	/** Products the stand-in store sells, as a developer would have listed them. */
	private static final String[] PRODUCTS = {"calory_5000", "calory_10000", "auto_cal", "motivation300", "cal_double", "boost", "glasses", "blessing_great", "curse_great"};

	/** The stand-in Twitter API: one for the whole run, as twitter4j reads its settings once. */
	private static TwitterApiServer mTwitter;

	private Phone() {
	}

	/** Installs the stand-in store for the billing intent and hands its catalogue in. */
	public static StandInBillingService installStore() {
		Application app = RuntimeEnvironment.getApplication();
		StandInBillingService store = new StandInBillingService();
		for (String product : PRODUCTS) {
			// Every product gets the same price, "100 JPY", and the title "<id> (Arivia)".
			store.addProduct(product, product + " (Arivia)", "In-app item " + product, "100 JPY");
		}
		// The component is in com.android.vending, the package the billing helper binds to.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(StandInBillingService.bindIntent(),
				new ComponentName("com.android.vending", StandInBillingService.class.getName()), store);
		return store;
	}

	/** Hands the Play Games stand-in the achievements of the game's console: one per trophy id. */
	public static void installPlayGames() throws IllegalAccessException {
		Application app = RuntimeEnvironment.getApplication();
		ArrayList<Achievement> achievements = new ArrayList<Achievement>();
		// Static string ids found by reflection, so a new trophy_ string is picked up without
		// changes here.
		for (Field field : R.string.class.getFields()) {
			if (field.getName().startsWith("trophy_")) {
				String id = app.getString(field.getInt(null));
				// 99 steps for trophy_item_no99, 10 for trophy_arizawa, 0 for the rest.
				int steps = id.equals(app.getString(R.string.trophy_item_no99)) ? 99
						: id.equals(app.getString(R.string.trophy_arizawa)) ? 10 : 0;
				achievements.add(new Achievement(id, field.getName(), steps));
			}
		}
		Achievements.setAchievements(achievements.toArray(new Achievement[achievements.size()]));
	}

	/** Starts the stand-in Twitter API (once) and points twitter4j at it by its own properties. */
	public static TwitterApiServer installTwitter() throws IOException {
		// Runs once per JVM. Later calls return the same server and leave the properties as they
		// are.
		if (mTwitter == null) {
			mTwitter = new TwitterApiServer();
			String base = mTwitter.getBaseUrl();
			System.setProperty("twitter4j.restBaseURL", base + "1.1/");
			System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
			System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
			System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
			// Direct, not through the JVM's http.proxyHost (twitter4j would take that one as its own).
			System.setProperty("twitter4j.http.proxyHost", "");
		}
		return mTwitter;
	}

	/**
	 * A new process of the app: no database helper or shared dialog is left from an earlier one.
	 * Returns the database helper the new process gets.
	 */
	public static AriviaDataBaseHelper newProcess() {
		// Clearing the singleton first makes the getInstance call below build a new helper.
		ReflectionHelpers.setStaticField(AriviaDataBaseHelper.class, "instance", null);
		BaseFragmentActivity.mCommonDialog = null;
		return AriviaDataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Starts the manifest's launcher activity, as the home screen does. */
	public static Activity launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Creates, starts and resumes the activity an intent names. */
	public static Activity start(Intent intent) throws ClassNotFoundException {
		// The intent must name its component; implicit intents are not resolved here.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start, resume and visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper for the given time, so background threads' posts reach it. */
	public static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// do-while, so the looper idles at least once even for 0 ms.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep gives background threads time to post.
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the activity starts another one; null if none in the time. */
	public static Intent nextStarted(Activity activity, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			// Polls about every 10 ms. getNextStartedActivity takes the intent off the queue, so a
			// later call will not see it again.
			idle(10);
			next = shadowOf(activity).getNextStartedActivity();
		}
		return next;
	}

	/** The dialogs on the screen now. */
	public static ArrayList<Dialog> dialogs() {
		ArrayList<Dialog> showing = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// getShownDialogs also lists dismissed dialogs, so only those still showing are kept.
			if (dialog.isShowing()) {
				showing.add(dialog);
			}
		}
		return showing;
	}

	/** Prints the texts a window shows and writes it as a PNG; returns the texts. */
	public static ArrayList<String> show(View root, String name) throws Exception {
		ArrayList<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println("== " + name + " ==");
		for (String text : texts) {
			System.out.println("  " + text);
		}
		// A view with no size, such as one not laid out, prints its texts but writes no PNG.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The path is relative to the working directory, and name becomes the file name.
			File file = new File("target/screens/" + name + ".png");
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("  -> " + file);
		}
		return texts;
	}

	private static void collectTexts(View view, ArrayList<String> texts) {
		// isShown needs every ancestor visible. A hidden view's whole subtree is skipped.
		if (!view.isShown()) {
			return;
		}
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
