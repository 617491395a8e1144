/*
 * Stand-in for the Google Play store's in-app billing service interface (API 3), the binder interface
 * InAppBillingHelper binds to. Only the in-process binder is served: asInterface gives the local
 * service (StandInBillingService on this host), there is no cross-process proxy.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/** skusBundle: "ITEM_ID_LIST"; answer: "RESPONSE_CODE", "DETAILS_LIST" (JSON strings) */
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	/** answer: "RESPONSE_CODE", and "BUY_INTENT" (PendingIntent of the purchase screen) when it is 0 */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	/** answer: "RESPONSE_CODE", "INAPP_PURCHASE_DATA_LIST" (JSON strings), "INAPP_DATA_SIGNATURE_LIST" */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	/**
	 * There is no onTransact, so unlike a generated AIDL Stub, calls sent through transact() are
	 * not served.
	 */
	abstract class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** null for a null binder or one that is not a billing service */
		public static IInAppBillingService asInterface(IBinder binder) {
			return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
