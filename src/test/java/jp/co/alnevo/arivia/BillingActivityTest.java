/*
 * Drives the billing screen on a fresh database with the store installed. It waits for the product
 * rows to fill and checks how many rows each of the three lists holds. It then taps a calorie
 * product and a consumable, and checks that backing out cancels with the stored sugar count
 * unchanged.
 */
package jp.co.alnevo.arivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import host.Phone;

import jp.co.alnevo.util.AriviaDataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

	@Test
	public void storeListsTheProductsAndAnUnpaidPurchaseChangesNothing() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AriviaDataBaseHelper db = Drive.freshDataBase();
		Phone.installStore();
		Activity billing = Phone.start(new Intent(app, BillingActivity.class).putExtra("SET_USER_DATA", db.getUserData()));
		ViewGroup calorie = (ViewGroup) billing.findViewById(R.id.billing_layout_cal);
		// Runs up to 300 × 100 ms = 30 s of the looper clock and stops as soon as the calorie list
		// gets any row, since the rows are added some time after the screen starts.
		for (int i = 0; i < 300 && calorie.getChildCount() == 0; i++) {
			Drive.run(100);
		}
		// The free offer row, then calory_5000 and calory_10000.
		assertEquals(3, calorie.getChildCount());
		assertEquals(5, ((ViewGroup) billing.findViewById(R.id.billing_layout_eternal)).getChildCount());
		assertEquals(2, ((ViewGroup) billing.findViewById(R.id.billing_layout_consume)).getChildCount());

		// Child 1 is the first product after the free offer row; this tap must open no common
		// message dialog.
		calorie.getChildAt(1).performClick();
		Drive.run(1000);
		assertNull(Drive.dialogWith(R.id.dialog_common_text_message));
		// A great blessing needs colony level 5.
		((ViewGroup) billing.findViewById(R.id.billing_layout_consume)).getChildAt(0).performClick();
		assertEquals(app.getString(R.string.billing_error_not_yet_buy),
				Drive.text(Drive.awaitDialogWith(R.id.dialog_common_text_message), R.id.dialog_common_text_message));
		billing.onBackPressed();
		assertTrue(billing.isFinishing());
		// The unpaid purchase left the stored user data alone, so the count read back from the
		// database is still the fresh value of 0.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());
		assertEquals(0L, db.getUserData().getSugarCountCurrent());
	}
}
