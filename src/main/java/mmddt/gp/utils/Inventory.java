/*
 * addPurchase is package-private, so only mmddt.gp.utils code fills the map; a later purchase of
 * the same sku replaces the earlier one, and an unknown sku gives false and null.
 */
package mmddt.gp.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by sku.
 */
public class Inventory {
	private Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();
	
	public boolean hasPurchase(String sku){
		return mPurchases.containsKey(sku);
	}
	
	public Purchase getPurchase(String sku){
		return mPurchases.get(sku);
	}
	
	void addPurchase(Purchase p){
		mPurchases.put(p.getSku(), p);
	}
}
