/*
 * Ignores every argument; getPurchases omits the RESPONSE_CODE Google Play sends, so readers get
 * Bundle.getInt's default 0.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for Google Play's billing service where nobody pays: billing supported, a buy refused
 * (1: user canceled), nothing owned, consume: item not owned (8).
 */
public class UnpaidBillingService extends IInAppBillingService.Stub {
	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return 0;
	}
	
	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 1);
		return b;
	}
	
	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle b = new Bundle();
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return b;
	}
	
	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return 8;
	}
}
