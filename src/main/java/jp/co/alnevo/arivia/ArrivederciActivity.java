/*
 * Forwards its own launch intent, extras included, to MainActivity and waits for the result. It
 * then records the arrivederci event and finishes three seconds later.
 */
package jp.co.alnevo.arivia;

import android.content.Intent;
import android.os.Bundle;

import jp.co.alnevo.arivia.data.ConstsArivia;
import jp.co.alnevo.util.AriviaDataBaseHelper;
import jp.co.alnevo.util.UtilityTool;

public class ArrivederciActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_arrivederci);
		
		Intent intent = getIntent();
		intent.setClass(getApplicationContext(), MainActivity.class);
		startActivityForResult(intent, NEXT_ACTIVITY);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request or result code, so the event is recorded whenever MainActivity
		// returns.
		UtilityTool.checkAndUpdateBook(AriviaDataBaseHelper.getInstance(getApplicationContext()), ConstsArivia.NO_EVENT_ARRIVEDERCI);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 3000);
	}

}
