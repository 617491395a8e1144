/*
 * Tests InAppBillingHelper against Robolectric's service binding. With no service bound, setup
 * reports failure. With a bound store that holds a product and an owned purchase, setup succeeds
 * and the inventory query lists the product's details but not the unverified purchase. A purchase
 * result whose signature fails verification against KEY is then reported as a failure, not a
 * cancel, with no Purchase. The listener fields are shared across steps, so each step must finish
 * before the next reads them.
 */
package jp.co.alnevo.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingHelperTest {

	/**
	 * Public key handed to the helper; purchase signatures are checked against it.
	 */
	private static final String KEY = "YOUR_BILLING_PUBLIC_KEY";

	private InAppBillingResult mResult;
	private Inventory mInventory;
	private Purchase mPurchase;

	/**
	 * Stores the setup result in mResult; the purchase listener later overwrites the same field.
	 */
	private InAppBillingHelper.OnIabSetupFinishedListener mSetupListener = new InAppBillingHelper.OnIabSetupFinishedListener() {
		@Override
		public void onIabSetupFinished(InAppBillingResult result) {
			mResult = result;
		}
	};

	@Test
	public void setupFailsWithoutABillingService() {
		InAppBillingHelper helper = new InAppBillingHelper(RuntimeEnvironment.getApplication(), KEY);
		// startSetup accepts the request even with no billing service; the failure arrives only
		// through the listener.
		assertTrue(helper.startSetup(mSetupListener));
		// Idling the main looper runs the posted setup outcome, so mResult is set before the
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mResult.isSuccess());
	}

	@Test
	public void refusesPurchasesWhoseSignatureDoesNotVerify() throws Exception {
		final Application application = RuntimeEnvironment.getApplication();
		// The store sells at once here, so that a purchase result reaches the helper.
		StandInBillingService store = new StandInBillingService() {
			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
				// The buy bundle holds a PendingIntent for an empty intent under "BUY_INTENT",
				// which is enough for the helper to start a purchase screen.
				Bundle answer = new Bundle();
				answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(application, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
				return answer;
			}
		};
		store.addProduct("glasses", "Glasses (App)", "Glasses", "¥100");
		store.addPurchase("glasses");
		// Binds the billing intent to this store, so the helper's bindService connects to it
		// during setup.
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(StandInBillingService.bindIntent(),
				new ComponentName("com.android.vending", "StandInBillingService"), store);
		InAppBillingHelper helper = new InAppBillingHelper(application, KEY);
		helper.startSetup(mSetupListener);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mResult.isSuccess());

		// An owned purchase that does not verify is left out of the inventory.
		helper.queryInventoryAsync(new InAppBillingHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(InAppBillingResult result, Inventory inventory) {
				mInventory = inventory;
			}
		}, Arrays.asList("glasses"));
		// Waits up to 500 rounds of a 10 ms sleep and a main-looper drain, about 5 s, for the
		// inventory listener to be called.
		for (int i = 0; mInventory == null && i < 500; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(mInventory.hasDetails("glasses"));
		assertFalse(mInventory.hasPurchase("glasses"));

		// A bought item from the purchase screen is refused as a failure, not a cancel.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		helper.launchPurchaseFlow(activity, "glasses", 200,
				new InAppBillingHelper.OnIabPurchaseFinishedListener() {
					@Override
					public void onIabPurchaseFinished(InAppBillingResult result, Purchase purchase) {
						mResult = result;
						mPurchase = purchase;
					}
				});
		// launchPurchaseFlow started the buy intent sender with the caller's request code 200.
		assertEquals(200, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		// A result with response code 0 and purchase data for "glasses" whose signature the helper
		// rejects, as the asserts below show.
		Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl")
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"glasses\",\"purchaseToken\":\"token\"}");
		helper.handleActivityResult(Activity.RESULT_OK, data);
		// Rejection is a failure and not a cancel, and no Purchase object reaches the listener.
		assertTrue(mResult.isFailure());
		assertFalse(mResult.isCancel());
		assertNull(mPurchase);
	}
}
