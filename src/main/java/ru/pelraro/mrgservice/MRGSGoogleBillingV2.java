/*
 * Google Play backend, created once and kept in a static field. init builds the billing client,
 * and each onResume connects it. The setup callback then asks for in-app purchases with this
 * object as listener, and the answer turns every purchase into a request through MRGService.
 * onPause ends the connection.
 */
package ru.pelraro.mrgservice;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

/**
 * Google Play backend: on each resume sends the receipt of every purchase the store holds as
 * "BankCheckReceipt".
 */
class MRGSGoogleBillingV2 extends MRGSBilling implements BillingClientStateListener, PurchasesResponseListener {

	static final String NAME = "google";

	private static MRGSGoogleBillingV2 instance;
	private BillingClient billingClient;

	public static MRGSGoogleBillingV2 instance() {
		if (instance == null) instance = new MRGSGoogleBillingV2();
		return instance;
	}

	void init(Context context) {
		billingClient = BillingClient.newBuilder(context).build();
	}

	@Override
	public String getBillingName() {
		return NAME;
	}

	@Override
	void onResume() {
		// Before init the client is null, so resume and pause do nothing and no purchase is read.
		if (billingClient != null) billingClient.startConnection(this);
	}

	@Override
	void onPause() {
		if (billingClient != null) billingClient.endConnection();
	}

	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {
		billingClient.queryPurchasesAsync("inapp", this);
	}

	@Override
	public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
		// An empty list sends nothing; two held purchases give two separate requests.
		for (Purchase purchase : purchases) {
			MRGSMap receipt = new MRGSMap();
			// Only the first product id of a purchase goes into the receipt.
			receipt.put("GOOGLE_ITEM", purchase.getProducts().get(0));
			receipt.put("GOOGLE_DATA", purchase.getOriginalJson());
			receipt.put("GOOGLE_SIGNATURE", purchase.getSignature());
			// The same map is both the POST body and the SENDING_PARAMS that the
			// "BankCheckReceipt" delegates get back with the answer.
			MRGService.instance().sendRequest("BankCheckReceipt", receipt, receipt);
		}
	}
}
