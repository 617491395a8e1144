/*
 * Shows the Google Play Games screen: sign-in and sign-out buttons, a greeting with the player's
 * name, and rows that open the achievements list or one of seven leaderboards. onCreate fills each
 * included row through setGameView, which also makes this activity the row's click listener, so
 * onClick routes every tap by view id. Sign-in state comes from the base activity, and updateUi
 * swaps the buttons and greeting whenever that state changes. When the player is not signed in, a
 * row tap opens a common dialog instead, and the dialog's left button starts sign-in through the
 * callbacks.
 */
package jp.co.alnevo.arivia;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.SignInButton;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.util.UtilityTool;

public class GameActivity extends BaseFragmentActivity implements View.OnClickListener,BaseFragmentActivity.CommonDialogCallback {

	private static final String TAG = GameActivity.class.getSimpleName();
	
	private SignInButton mSignInButton;
	private Button mSignOutButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_game);
        
        mSignInButton = (SignInButton)findViewById(R.id.game_button_sign_in);
        mSignInButton.setOnClickListener(this);
        mSignOutButton = (Button) findViewById(R.id.game_button_sign_out);
        mSignOutButton.setOnClickListener(this);
        
        // The included rows share the same child view ids, so one helper fills icon and text for
        // each row; the row's own id is what onClick later matches.
        setGameView(findViewById(R.id.game_include_trophy), R.drawable.ari_ic_trophy_3_gold,getString(R.string.game_trophy));
        setGameView(findViewById(R.id.game_include_ranking_comb), R.drawable.ic_ranking_combo,getString(R.string.ranking_explain_combo));
        setGameView(findViewById(R.id.game_include_ranking_cal), R.drawable.ic_ranking_calory,getString(R.string.ranking_explain_calory));
        setGameView(findViewById(R.id.game_include_ranking_good), R.drawable.ic_ranking_lucky,getString(R.string.ranking_explain_good));
        setGameView(findViewById(R.id.game_include_ranking_bad), R.drawable.ic_ranking_unlucky,getString(R.string.ranking_explain_bad));
        setGameView(findViewById(R.id.game_include_ranking_run), R.drawable.ic_ranking_power,getString(R.string.ranking_explain_run));
        setGameView(findViewById(R.id.game_include_ranking_beat), R.drawable.ic_ranking_button_mashing,getString(R.string.ranking_explain_beat));
        setGameView(findViewById(R.id.game_include_ranking_colony), R.drawable.ic_ranking_colony,getString(R.string.ranking_explain_colony));
        
        // Sets the buttons and greeting for the sign-in state already known when the screen opens;
        // the sign-in callbacks update them afterwards.
        updateUi(isSignedIn());
        
    }
	
	private void setGameView(View v,int resId,String explain) {
		
		ImageView icon = (ImageView)v.findViewById(R.id.include_game_list_image_icon);
		UtilityTool.setImageBitmap(getResources(), icon, resId, mHandler);
		
		TextView textExplain = (TextView)v.findViewById(R.id.include_game_list_text_explain);
		textExplain.setText(explain);
		v.setOnClickListener(this);
	}
	
	
	
	
	private void updateUi(boolean signIn) {
		
		TextView textView = (TextView)findViewById(R.id.game_text_greeting);
		
		if (signIn) {
			visibleSigninButton(View.GONE);
			// If the API returns no player, the greeting shows "???" in place of a name instead of
			// failing.
			Player p = Games.Players.getCurrentPlayer(getApiClient());
	        String displayName;
	        if (p == null) {
	            Log.w(TAG, "mGamesClient.getCurrentPlayer() is NULL!");
	            displayName = "???";
	        } else {
	            displayName = p.getDisplayName();
	        }
	        
	        
	        textView.setText(getString(R.string.game_sign_in,displayName));
			
		}else {
			visibleSigninButton(View.VISIBLE);
			
			textView.setText(getString(R.string.game_sign_out));

		}
	}
	
	
	private void visibleSigninButton(int visibleSignin) {
        mSignInButton.setVisibility(visibleSignin);
        // The two buttons are always opposite: passing GONE shows sign-out and passing VISIBLE
        // hides it; any other value, such as INVISIBLE, also shows sign-out.
        mSignOutButton.setVisibility(visibleSignin == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
	
	
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == R.id.game_button_sign_in) {
            beginUserInitiatedSignIn();
        }else if (id == R.id.game_button_sign_out) {
            // Signing out also stores the Google login flag as false and refreshes the UI at once.
            signOut();
            UtilityTool.loginSaveGoogle(getApplicationContext(), false);
            updateUi(false);
        }else if (id == R.id.game_include_trophy) {
        	showTrophyRequested();
        }else if (id == R.id.game_include_ranking_comb) {
        	// Leaderboard ids come from string resources and are passed to the Games API as the
        	// leaderboard id.
        	showRankingRequested(getString(R.string.ranking_combo));
        }else if (id == R.id.game_include_ranking_cal) {
        	showRankingRequested(getString(R.string.ranking_calory));
        }else if (id == R.id.game_include_ranking_good) {
        	showRankingRequested(getString(R.string.ranking_good));
        }else if (id == R.id.game_include_ranking_bad) {
        	showRankingRequested(getString(R.string.ranking_bad));
        }else if (id == R.id.game_include_ranking_run) {
        	showRankingRequested(getString(R.string.ranking_run));
        }else if (id == R.id.game_include_ranking_beat) {
        	showRankingRequested(getString(R.string.ranking_beat));
        }else if (id == R.id.game_include_ranking_colony) {
        	showRankingRequested(getString(R.string.ranking_colony));
        }
        
		
	}

	@Override
	public void onSignInFailed() {
		super.onSignInFailed();
		updateUi(false);
		
	}

	@Override
	public void onSignInSucceeded() {
		// Calls the base class overload that takes a boolean, not the version without arguments.
		super.onSignInSucceeded(true);
		updateUi(true);
	}
	
	/**
     * ゲームの実績（トロフィー）/achievements画面を表示する。
     * 
     */
    private void showTrophyRequested() {

        if (isSignedIn()) {
            // The request codes come from Consts, so results for achievements and leaderboards can
            // be told apart.
            startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), Consts.REQUEST_CODE_TROPHY);
        } else {
        	// Shown when not signed in, with a null title; answering it reaches the common dialog
        	// callbacks below.
        	showCommonDialog(null, getString(R.string.trophy_not_available),getString(R.string.yes), getString(R.string.no));
            
        }
    }
    
    
    private void showRankingRequested(String leaderBoard) {

        if (isSignedIn()) {
            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(),leaderBoard), Consts.REQUEST_CODE_RANKING);
        } else {
        	showCommonDialog(null, getString(R.string.ranking_not_available),getString(R.string.yes), getString(R.string.no));
            
        }
    }

	/**
	 * Nothing to do on dismiss, since each button callback already closes the dialog.
	 */
	@Override
	public void onCommonDialogDismiss() {
		
		
	}

	@Override
	public void onCommonDialogLeftButtonClicked(String editText) {
		// The same handler serves both the trophy prompt and the ranking prompt, so either one
		// leads to a sign-in attempt; editText is not used.
		commonDaialogFragmentDismiss();
        beginUserInitiatedSignIn();
		
	}

	@Override
	public void onCommonDialogRightButtonClicked() {
		commonDaialogFragmentDismiss();
		
	}
	

}
