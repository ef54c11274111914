/*
 * Sends a Firebase "purchase" event built from a store purchase. init must come before
 * trackPurchase, because the analytics field is only set there.
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

class MRGSFirebaseAnalytics {

	private FirebaseAnalytics firebaseAnalytics;

	static MRGSFirebaseAnalytics createInstance() {
		return new MRGSFirebaseAnalytics();
	}

	void init(Context context) {
		firebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}

	/**
	 * Logs the "purchase" event with the item id and the order id read from the purchase data.
	 */
	void trackPurchase(String item, String purchaseData, String signature) {
		Bundle params = new Bundle();
		params.putString("item_id", item);
		try {
			// JSON without "orderId" gives an empty transaction id. Text that is not JSON is
			// logged and the id is left out, but the event is still sent.
			params.putString("transaction_id", new JSONObject(purchaseData).optString("orderId"));
		} catch (JSONException e) {
			MRGSLog.error("MRGSFirebaseAnalytics trackPurchase " + e);
		}
		firebaseAnalytics.logEvent("purchase", params);
	}
}
