/*
 * Parses one purchase JSON and keeps the raw text for toString, along with the product id and
 * token.
 */
package jp.co.alnevo.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 署名を確かめた購入情報 (ストアが返す JSON)
 */
public class Purchase {

	private String mJson;
	private String mProductId;
	/** 消費に使うトークン */
	private String mToken;

	Purchase(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		mJson = json;
		mProductId = object.getString("productId");
		// Both fields are required; a missing one throws JSONException, which the helper reports
		// as an error.
		mToken = object.getString("purchaseToken");
	}

	public String getProductId() {
		return mProductId;
	}

	String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "Purchase:" + mJson;
	}
}
