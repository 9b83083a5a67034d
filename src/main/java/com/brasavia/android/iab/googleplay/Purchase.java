package com.brasavia.android.iab.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Play reports it (its JSON and signature), or, for a purchase that did not go
 * through, only the type and sku that were asked for.
 */
public class Purchase {
	String mItemType;
	String mSku;
	String mToken;
	String mOriginalJson;
	String mSignature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		// A missing productId gives "".
		mSku = o.optString("productId");
		// The "token" key is used first, then "purchaseToken"; if both are missing, the token is
		// "".
		mToken = o.optString("token", o.optString("purchaseToken"));
		mSignature = signature;
	}

	/**
	 * Used for buys that did not go through; the token, JSON and signature stay null.
	 */
	Purchase(String itemType, String sku) {
		mItemType = itemType;
		mSku = sku;
	}

	public String getItemType() {
		return mItemType;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
