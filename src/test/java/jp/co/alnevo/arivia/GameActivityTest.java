/*
 * Checks the games screen with the games stub installed. After signing out, the greeting offers
 * sign-in and the trophy row asks in a dialog. After Yes, the trophy and colony ranking rows start
 * their screens for a result.
 */
package jp.co.alnevo.arivia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import host.Phone;

import jp.co.alnevo.arivia.data.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@Test
	public void signedOutRowsOfferSignInAndSignedInRowsOpenTrophiesAndLeaderboards() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Phone.installPlayGames();
		Activity game = Phone.start(new Intent(app, GameActivity.class).putExtra("SET_USER_DATA", Drive.freshDataBase().getUserData()));
		// Starts from the signed-out state so that the trophy tap brings up the sign-in question.
		game.findViewById(R.id.game_button_sign_out).performClick();
		TextView greeting = (TextView) game.findViewById(R.id.game_text_greeting);
		assertEquals(app.getString(R.string.game_sign_out), greeting.getText().toString());

		game.findViewById(R.id.game_include_trophy).performClick();
		// Yes signs in.
		Drive.awaitDialogWith(R.id.dialog_common_layout_btn_left).findViewById(R.id.dialog_common_layout_btn_left).performClick();
		Drive.run(500);
		// After Yes the stub signs in, and its player name "Player" fills the greeting's format
		// argument.
		assertEquals(app.getString(R.string.game_sign_in, "Player"), greeting.getText().toString());
		game.findViewById(R.id.game_include_trophy).performClick();
		// getNextStartedActivityForResult takes the recorded start off the shadow's list, so the
		// ranking tap below is checked against its own start.
		assertEquals(Consts.REQUEST_CODE_TROPHY, shadowOf(game).getNextStartedActivityForResult().requestCode);
		game.findViewById(R.id.game_include_ranking_colony).performClick();
		Intent leaderboard = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(app.getString(R.string.ranking_colony), leaderboard.getStringExtra(com.google.android.gms.games.leaderboard.Leaderboards.EXTRA_LEADERBOARD_ID));
	}
}
