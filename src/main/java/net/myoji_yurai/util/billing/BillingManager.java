package net.myoji_yurai.util.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

/**
 * Connects to Google Play Billing and hands the owned purchases to its listener.
 */
public class BillingManager {

	/**
	 * What the owner of a BillingManager is told.
	 */
	public interface BillingUpdatesListener {
		void onBillingClientSetupFinished();

		void onPurchasesUpdated(List<Purchase> purchases);

		void onConsumeFinished(String token, int result);
	}

	private final BillingClient mBillingClient;

	private final BillingUpdatesListener mBillingUpdatesListener;

	public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
		mBillingUpdatesListener = updatesListener;
		mBillingClient = BillingClient.newBuilder(activity).enablePendingPurchases().build();
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					mBillingUpdatesListener.onBillingClientSetupFinished();
					queryPurchases();
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}

	private void queryPurchases() {
		mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					mBillingUpdatesListener.onPurchasesUpdated(purchases);
				}
			}
		});
	}

	public void destroy() {
		mBillingClient.endConnection();
	}
}
