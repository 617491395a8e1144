/*
 * Holds product details and owned purchases in two maps keyed by product ID. Package-private add
 * methods fill the maps, and public methods query them. Unknown IDs yield null from the getters
 * and false from the has checks. The list getters return new lists copied from the maps' current
 * contents.
 */
package jp.co.alnevo.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

	Map<String, ProductDetail> mProductMap = new HashMap<String, ProductDetail>();

	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	Inventory() {
	}

	public ProductDetail getProductDetail(String productId) {
		return mProductMap.get(productId);
	}

	public Purchase getPurchase(String productId) {
		return mPurchaseMap.get(productId);
	}

	public boolean hasPurchase(String productId) {
		return mPurchaseMap.containsKey(productId);
	}

	public boolean hasDetails(String productId) {

		return mProductMap.containsKey(productId);
	}

	public void erasePurchase(String productId) {
		if (mPurchaseMap.containsKey(productId)) {
			mPurchaseMap.remove(productId);
		}
	}

	public List<ProductDetail> getAllProductDetail() {
		// Order follows HashMap iteration, not the order in which the details were added.
		return new ArrayList<ProductDetail>(mProductMap.values());
	}

	public List<String> getAllOwnedProductId() {
		return new ArrayList<String>(mPurchaseMap.keySet());
	}

	List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}

	void addProductDetail(ProductDetail productDetail) {
		// A second detail with the same product ID replaces the first.
		mProductMap.put(productDetail.getProductId(), productDetail);
	}

	void addPurchase(Purchase purchase) {
		// A later purchase for the same product ID replaces the stored one.
		mPurchaseMap.put(purchase.getProductId(), purchase);
	}
}
