// Stand-in for Google Play Billing's BillingClient (the store's own service is on no machine here):
// it holds no purchase unless a test's own call adds one to purchases.
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

	public static final List<Purchase> purchases = new ArrayList<>();

	public static class Builder {
		public BillingClient build() {
			return new BillingClient();
		}
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public void startConnection(BillingClientStateListener listener) {
		listener.onBillingSetupFinished(new BillingResult());
	}

	public void endConnection() { }

	public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
		listener.onQueryPurchasesResponse(new BillingResult(), new ArrayList<>(purchases));
	}
}
