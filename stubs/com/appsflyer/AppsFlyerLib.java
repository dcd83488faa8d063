/*
 * The key and collect setters ignore their argument; only the currency is kept.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppsFlyer SDK's static API: it sends nothing over a network and logs, under
 * its own tag, what it would send.
 */
public class AppsFlyerLib {
	private static final String TAG = "AppsFlyerLib";
	private static String sCurrencyCode = null;
	
	public static void setAppsFlyerKey(String key) {
	}
	
	public static void setCurrencyCode(String currencyCode) {
		sCurrencyCode = currencyCode;
	}
	
	public static void setCollectAndroidID(boolean collect) {
	}
	
	public static void setCollectIMEI(boolean collect) {
	}
	
	public static void setCollectMACAddress(boolean collect) {
	}
	
	public static void sendTracking(Context context) {
		Log.d(TAG, "launch of " + context);
	}
	
	public static void sendTrackingWithEvent(Context context, String event, String value) {
		Log.d(TAG, "event " + event + " value " + value + " currency " + sCurrencyCode + " from " + context);
	}
}
