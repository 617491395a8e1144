package jp.co.alnevo.arivia.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import example.twitterapi.TwitterApiServer;

import host.Phone;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.alnevo.arivia.DialogCommon;
import jp.co.alnevo.arivia.MainActivity;
import jp.co.alnevo.arivia.R;
import jp.co.alnevo.arivia.data.UserData;
import jp.co.alnevo.twitterfacade.TwitterFacade;
import jp.co.alnevo.util.AriviaDataBaseHelper;
import jp.co.alnevo.util.UtilityTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Posting through the main screen's Twitter button, against a local server that plays the Twitter
 * API.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterPostTest {

	private TwitterApiServer mServer;
	private MainActivity mActivity;
	private DialogCommon mDialog;

	@Test
	public void loginAndPostGiveTheCalorieBonus() throws Exception {
		open(false);
		press(R.id.param_button_twitter);
		login(false);
		String text = mDialog.getEditText();
		press(R.id.dialog_common_layout_btn_left);
		waitFor(R.string.sns_post_success);
		List<String> statuses = mServer.getStatuses();
		// The parts keep the spaces between them.
		assertTrue(text.startsWith("Ant trivia: "));
		// The last stored status is the edited text with the app's suffix and hashtag added.
		assertEquals(text + " (shared from Arivia) #arivia", statuses.get(statuses.size() - 1));
		// The post and connection dialogs close.
		for (int i = 0; !Phone.dialogs().isEmpty() && i < 1000; i++) {
			Phone.idle(10);
		}
		assertTrue(Phone.dialogs().isEmpty());
		// A login with a post gives a bonus value of 3.
		assertEquals(3, user().getFuncGetCal());
		assertTrue(user().getSnsPostDate().length() > 0);
	}

	@Test
	public void refusedTokensShowTheErrorsUntilANewLoginPosts() throws Exception {
		// A token the server never issued, and an omikuji bought today.
		RuntimeEnvironment.getApplication().getSharedPreferences("twitter_session", Context.MODE_PRIVATE).edit()
				.putString("access_token", "1-expired").putString("access_token_secret", "secret").commit();
		open(true);
		press(R.id.param_button_twitter);
		int posted = mServer.getStatuses().size();
		press(R.id.dialog_common_layout_btn_left);
		waitFor(R.string.sns_post_fail);
		// The connection dialog goes; the post dialog stays for another try.
		for (int i = 0; Phone.dialogs().size() > 1 && i < 1000; i++) {
			Phone.idle(10);
		}
		// Only the post dialog is left showing.
		assertEquals(Arrays.asList((Dialog) mDialog), Phone.dialogs());
		// The refused token stored nothing on the server.
		assertEquals(posted, mServer.getStatuses().size());
		// The failed post does not touch the day's omikuji.
		assertEquals(UtilityTool.getTodayString(), user().getDayOmikuji());

		// After logging out, a login whose verifier the server refuses shows the error, and a new
		// login then goes through; the bonus gives the omikuji back.
		press(R.id.dialog_common_button_sns);
		login(true);
		login(false);
		press(R.id.dialog_common_layout_btn_left);
		waitFor(R.string.sns_post_success);
		// The bonus clears the day's omikuji a little later, so it is polled for.
		for (int i = 0; user().getDayOmikuji().length() > 0 && i < 1000; i++) {
			Phone.idle(10);
		}
		assertEquals("", user().getDayOmikuji());
		// Here the bonus value is 1, not the 3 of a first login.
		assertEquals(1, user().getFuncGetCal());
	}

	@Test
	public void aDeniedOrRefusedLoginIsReportedOnTheMainThread() throws Exception {
		Phone.installTwitter();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> calls = new ArrayList<String>();
		TwitterFacade.AuthCallbackListener listener = new TwitterFacade.AuthCallbackListener() {
			@Override
			public void onComplete(Bundle values) {
				calls.add("complete");
			}

			@Override
			public void onCancelled() {
				// Records whether each callback ran on the main looper.
				calls.add(Looper.myLooper() == Looper.getMainLooper() ? "cancelled" : "cancelled off the main thread");
			}

			@Override
			public void onError() {
				calls.add(Looper.myLooper() == Looper.getMainLooper() ? "error" : "error off the main thread");
			}
		};
		TwitterFacade facade = new TwitterFacade("key", "secret");
		// The user denies access on the login page: the callback carries only the denied token.
		facade.startOAuthDialog(activity, listener);
		WebView page = page();
		// A callback address that carries only the denied parameter.
		shadowOf(page).getWebViewClient().onPageFinished(page, "myapp://oauth?denied=token");
		Phone.idle(100);
		assertEquals(Arrays.asList("cancelled"), calls);

		// The user approves, but the server refuses the verifier.
		facade.startOAuthDialog(activity, listener);
		approve(true);
		for (int i = 0; calls.size() < 2 && i < 1000; i++) {
			Phone.idle(10);
		}
		assertEquals(Arrays.asList("cancelled", "error"), calls);
	}

	/** A fresh install's database after the first tutorial, then the main screen. */
	private void open(boolean omikujiToday) throws Exception {
		mServer = Phone.installTwitter();
		AriviaDataBaseHelper db = Phone.newProcess();
		db.createDataBase();
		db.updateTutorial(1);
		if (omikujiToday) {
			UserData user = db.getUserData();
			user.setDayOmikuji(UtilityTool.getTodayString());
			db.updateUserData(user);
		}
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Once a dialog has been recorded, every later press goes to it and never to the activity. The
	 * last DialogCommon showing becomes the current one.
	 */
	private void press(int id) throws Exception {
		(mDialog == null ? mActivity.findViewById(id) : mDialog.findViewById(id)).performClick();
		Phone.idle(100);
		for (Dialog shown : Phone.dialogs()) {
			if (shown instanceof DialogCommon) {
				mDialog = (DialogCommon) shown;
			}
		}
	}

	/** Yes on the post dialog while logged out; the user approves on the login page (refused: with a verifier the server refuses). */
	private void login(boolean refused) throws Exception {
		press(R.id.dialog_common_layout_btn_left);
		approve(refused);
		waitFor(refused ? R.string.sns_login_error : R.string.sns_login_success);
	}

	/** The user approves on the login page once it shows (refused: with a verifier the server refuses). */
	private void approve(boolean refused) throws Exception {
		WebView page = page();
		// Redirects are not followed, so the Location header keeps the callback address with its
		// verifier.
		HttpURLConnection approve = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		approve.setInstanceFollowRedirects(false);
		String callback = approve.getHeaderField("Location");
		// Putting an x in front of the verifier gives one the server refuses.
		shadowOf(page).getWebViewClient().onPageFinished(page, refused ? callback.replace("verifier=", "verifier=x") : callback);
	}

	/** The login page, once its dialog shows. */
	private WebView page() throws Exception {
		WebView page = null;
		// Gives null if no showing dialog holds a WebView within 1000 idles of 10 ms.
		for (int i = 0; page == null && i < 1000; i++) {
			Phone.idle(10);
			Dialog latest = ShadowDialog.getLatestDialog();
			ViewGroup content = latest == null ? null : (ViewGroup) latest.findViewById(android.R.id.content);
			if (content != null && latest.isShowing() && content.getChildAt(0) instanceof WebView) {
				page = (WebView) content.getChildAt(0);
			}
		}
		return page;
	}

	private void waitFor(int toast) throws Exception {
		String text = mActivity.getString(toast);
		// Waits up to 1000 idles of 10 ms for the toast to show.
		for (int i = 0; !text.equals(ShadowToast.getTextOfLatestToast()) && i < 1000; i++) {
			Phone.idle(10);
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private UserData user() {
		return (UserData) ReflectionHelpers.getField(mActivity, "mUserData");
	}
}
