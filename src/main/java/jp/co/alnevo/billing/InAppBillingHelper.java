/*
 * Client for the store's in-app billing service through a bound AIDL interface. startSetup binds,
 * and onServiceConnected sets mService, which every later call uses; dispose unbinds and clears
 * it. Inventory queries and consumes run on new threads and post their listener calls to the main
 * looper through mHandler. A purchase is split in two: launchPurchaseFlow stores the listener and
 * opens the store screen, and handleActivityResult takes that listener back and clears it.
 * Purchase data from queries and from results goes through verify, and anything that fails
 * verification is dropped.
 */
package jp.co.alnevo.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import jp.co.alnevo.debug.DebugLogger;

import org.json.JSONException;

/**
 * ストアのアプリ内課金サービス (API 3) を使う課金クライアント
 *
 * 購入情報は生成時の公開鍵 (Base64) で署名を確かめ、確かめられないものは受け付けない。
 * リスナーはメインスレッドで呼ばれる。
 */
public class InAppBillingHelper {

	private static final String TAG = InAppBillingHelper.class.getSimpleName();

	/** ストアの応答コード */
	static final int RESPONSE_OK = 0;
	static final int RESPONSE_USER_CANCELED = 1;
	/**
	 * 3 is the setup result when no binder interface is obtained. 6 is what each catch that
	 * produces a result reports.
	 */
	static final int RESPONSE_BILLING_UNAVAILABLE = 3;
	static final int RESPONSE_ERROR = 6;

	/**
	 * The API version and item type are sent with every service call, so only "inapp" items are
	 * handled.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	private Context mContext;
	private String mPublicKey;
	/**
	 * It is null until connected and again after a disconnect or dispose. The methods that use it
	 * catch the resulting exception and report code 6.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mConnection;
	/**
	 * Tied to the main looper, so worker-thread posts deliver listener calls on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/** 購入画面の結果を待っている購入のリスナー */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(InAppBillingResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(InAppBillingResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(InAppBillingResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, InAppBillingResult result);
	}

	/**
	 * @param context コンテキスト
	 * @param publicKey アプリの課金用公開鍵 (Base64)
	 */
	public InAppBillingHelper(Context context, String publicKey) {
		mContext = context;
		mPublicKey = publicKey;
	}

	/**
	 * 課金サービスにつなぐ
	 *
	 * @return false ならサービスにつなげず、listener は呼ばれない
	 */
	public boolean startSetup(final OnIabSetupFinishedListener listener) {
		mConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				mService = IInAppBillingService.Stub.asInterface(binder);
				// It starts at 3, so a null interface reports billing as unavailable.
				int response = RESPONSE_BILLING_UNAVAILABLE;
				try {
					if (mService != null) {
						response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					}
				} catch (Exception e) {
					DebugLogger.printStackTrace(e);
					response = RESPONSE_ERROR;
				}
				// Called from onServiceConnected, which Android delivers on the main thread.
				listener.onIabSetupFinished(new InAppBillingResult(response, "Setup"));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package limits the bind to the store app's own service.
		intent.setPackage("com.android.vending");
		return mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 商品情報と購入済みの商品を別スレッドで問い合わせる
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener, final List<String> productIds) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The inventory is created before the query, so the listener always gets a
				// non-null object, partly filled if a later step failed.
				final Inventory inventory = new Inventory();
				int response;
				try {
					response = queryInventory(inventory, productIds);
				} catch (Exception e) {
					DebugLogger.printStackTrace(e);
					response = RESPONSE_ERROR;
				}
				final InAppBillingResult result = new InAppBillingResult(response, "Query inventory");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	private int queryInventory(Inventory inventory, List<String> productIds) throws Exception {
		Bundle purchases = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
		int response = purchases.getInt(RESPONSE_CODE);
		// If the purchase list fails, the method returns early: product details are not queried
		// and the inventory stays empty.
		if (response != RESPONSE_OK) {
			return response;
		}
		ArrayList<String> dataList = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatureList = purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		// The data and signature lists are parallel by index. Entries whose signature fails are
		// skipped silently.
		for (int i = 0; i < dataList.size(); i++) {
			if (verify(dataList.get(i), signatureList.get(i))) {
				inventory.addPurchase(new Purchase(dataList.get(i)));
			}
		}

		Bundle query = new Bundle();
		// The ids are copied into an ArrayList because putStringArrayList requires that type.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(productIds));
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		response = details.getInt(RESPONSE_CODE);
		if (response == RESPONSE_OK) {
			for (String json : details.getStringArrayList("DETAILS_LIST")) {
				inventory.addProductDetail(new ProductDetail(json));
			}
		}
		// The code returned is the one from the details query, so a failure there still leaves the
		// verified purchases in the inventory.
		return response;
	}

	/**
	 * ストアの購入画面を開く。結果は handleActivityResult に渡すこと
	 */
	public void launchPurchaseFlow(Activity activity, String productId, int requestCode, OnIabPurchaseFinishedListener listener) {
		int response;
		try {
			Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), productId, ITEM_TYPE_INAPP, "");
			response = buy.getInt(RESPONSE_CODE);
			if (response == RESPONSE_OK) {
				// The listener is stored only once a buy intent exists; the answer comes later
				// through handleActivityResult.
				mPurchaseListener = listener;
				PendingIntent intent = (PendingIntent) buy.getParcelable("BUY_INTENT");
				activity.startIntentSenderForResult(intent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (Exception e) {
			DebugLogger.printStackTrace(e);
			mPurchaseListener = null;
			response = RESPONSE_ERROR;
		}
		// Non-OK codes and exceptions reach the listener at once, on the caller's thread, with a
		// null purchase.
		listener.onIabPurchaseFinished(new InAppBillingResult(response, "Purchase " + productId), null);
	}

	/**
	 * 購入画面の結果から購入を読み、署名を確かめてリスナーに渡す
	 */
	public void handleActivityResult(int resultCode, Intent data) {
		// Taking the listener and clearing it first means each launch is answered at most once; a
		// result arriving with none pending is ignored.
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		if (listener == null) {
			return;
		}
		// Cancel is the default, so a non-OK activity result or missing data reports code 1.
		int response = RESPONSE_USER_CANCELED;
		Purchase purchase = null;
		if (resultCode == Activity.RESULT_OK && data != null) {
			// A missing RESPONSE_CODE extra counts as error 6.
			response = data.getIntExtra(RESPONSE_CODE, RESPONSE_ERROR);
			if (response == RESPONSE_OK) {
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				try {
					if (verify(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
						purchase = new Purchase(purchaseData);
					}
				} catch (JSONException e) {
					DebugLogger.printStackTrace(e);
				}
				// An OK from the store with a bad signature or unparsable JSON becomes error 6
				// with a null purchase.
				if (purchase == null) {
					response = RESPONSE_ERROR;
				}
			}
		}
		listener.onIabPurchaseFinished(new InAppBillingResult(response, "Purchase result"), purchase);
	}

	/**
	 * 購入した商品を別スレッドで消費する
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int response;
				try {
					// The token from the verified purchase tells the store which purchase to
					// consume.
					response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
				} catch (Exception e) {
					DebugLogger.printStackTrace(e);
					response = RESPONSE_ERROR;
				}
				final InAppBillingResult result = new InAppBillingResult(response, "Consume " + purchase.getProductId());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	public void dispose() {
		if (mConnection != null) {
			// Clearing mConnection makes a second dispose skip the unbind.
			mContext.unbindService(mConnection);
			mConnection = null;
		}
		mService = null;
	}

	/**
	 * 購入情報の署名 (SHA1withRSA) を公開鍵で確かめる。鍵が読めない時も false
	 */
	private boolean verify(String purchaseData, String signature) {
		try {
			// The key is rebuilt from the Base64 string on every call rather than kept.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			// The signature covers the exact UTF-8 bytes of the JSON, so the string must reach
			// this method unmodified.
			verifier.update(purchaseData.getBytes("UTF-8"));
			if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return true;
			}
		} catch (Exception e) {
			DebugLogger.printStackTrace(e);
		}
		// Both a false verify and any caught exception end here.
		DebugLogger.w(TAG, "Signature verification failed: " + purchaseData);
		return false;
	}
}
