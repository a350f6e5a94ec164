/*
 * Stand-in for Google Play Billing's client library, which is not served here: only the calls
 * that BillingManager makes. It answers as Play does for a user who has bought nothing: no
 * purchases. Only a test's own call to setOwnedPurchases gives it some.
 */
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

	public static final class BillingResponseCode {
		public static final int OK = 0;
	}

	public static final class SkuType {
		public static final String SUBS = "subs";
	}

	private static List<Purchase> ownedPurchases = new ArrayList<>();

	/** For tests only: the purchases that the user owns from now on. */
	public static void setOwnedPurchases(List<Purchase> purchases) {
		ownedPurchases = new ArrayList<>(purchases);
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static final class Builder {
		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient();
		}
	}

	public void startConnection(BillingClientStateListener listener) {
		listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
	}

	public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
		listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(ownedPurchases));
	}

	/** There is no service to let go of. */
	public void endConnection() {
	}
}
