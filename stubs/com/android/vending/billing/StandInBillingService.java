/*
 * Stand-in for the Google Play store's in-app billing service: it answers as the store would for an
 * account that has bought nothing. Billing is supported, details are given for the products of the
 * catalogue handed in with addProduct, there are no purchases, and a purchase attempt ends unpaid
 * (the buyer cancels: response 1, no purchase screen). Only a test's own addPurchase call adds a
 * purchase; it is unsigned, as this store holds no signing key.
 * The start (or a test) registers an instance for bindIntent() with Robolectric's
 * setComponentNameAndServiceForBindServiceForIntent, as a phone with the store installed would answer
 * that intent.
 */
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInBillingService extends IInAppBillingService.Stub {

	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final int RESPONSE_OK = 0;
	private static final int RESPONSE_USER_CANCELED = 1;
	private static final int RESPONSE_ITEM_NOT_OWNED = 8;

	/** product id -> details JSON */
	private Map<String, String> mCatalogue = new LinkedHashMap<String, String>();
	/** purchase token -> purchase JSON */
	private Map<String, String> mPurchases = new LinkedHashMap<String, String>();

	/** The intent the billing client binds with. */
	public static Intent bindIntent() {
		return new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
	}

	/** Puts a product in the catalogue (price as displayed, e.g. "¥100"). */
	public synchronized void addProduct(String productId, String title, String description, String price) {
		mCatalogue.put(productId, "{\"productId\":" + JSONObject.quote(productId) + ",\"type\":\"inapp\",\"price\":"
				+ JSONObject.quote(price) + ",\"title\":" + JSONObject.quote(title) + ",\"description\":"
				+ JSONObject.quote(description) + "}");
	}

	/** Tests only: the account owns productId from now on (purchase state 0, empty signature). */
	public synchronized void addPurchase(String productId) {
		String token = "token." + productId;
		mPurchases.put(token, "{\"productId\":" + JSONObject.quote(productId) + ",\"purchaseState\":0,\"purchaseToken\":"
				+ JSONObject.quote(token) + "}");
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return RESPONSE_OK;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (mCatalogue.containsKey(productId)) {
				details.add(mCatalogue.get(productId));
			}
		}
		Bundle answer = answer(RESPONSE_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		return answer(RESPONSE_USER_CANCELED);
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> signatures = new ArrayList<String>();
		for (int i = 0; i < mPurchases.size(); i++) {
			signatures.add("");
		}
		Bundle answer = answer(RESPONSE_OK);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mPurchases.values()));
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mPurchases.remove(purchaseToken) != null ? RESPONSE_OK : RESPONSE_ITEM_NOT_OWNED;
	}

	private static Bundle answer(int response) {
		Bundle bundle = new Bundle();
		bundle.putInt(RESPONSE_CODE, response);
		return bundle;
	}
}
