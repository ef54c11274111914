// Stand-in for Google Play Billing's Purchase: the purchase data as JSON, with its "productId".
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
	private final String originalJson;
	private final String signature;
	private final String productId;

	public Purchase(String originalJson, String signature) throws JSONException {
		this.originalJson = originalJson;
		this.signature = signature;
		// Unlike Google Play Billing, throws without "productId" and ignores a "productIds" array.
		productId = new JSONObject(originalJson).getString("productId");
	}

	public List<String> getProducts() {
		return Collections.singletonList(productId);
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
