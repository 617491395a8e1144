/*
 * Parses one product entry from the store's JSON when it is constructed.
 */
package jp.co.alnevo.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ストアが返す商品情報 (JSON) の中身
 */
public class ProductDetail {

	private String mProductId;
	private String mType;
	private String mPrice;
	private String mTitle;
	private String mDescription;

	ProductDetail(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		// getString throws when productId is missing, which turns the whole inventory query into
		// error 6. optString gives "" for the other fields when they are absent.
		mProductId = object.getString("productId");
		mType = object.optString("type");
		mPrice = object.optString("price");
		mTitle = object.optString("title");
		mDescription = object.optString("description");
	}

	public String getProductId() {
		return mProductId;
	}

	public String getType() {
		return mType;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}
}
