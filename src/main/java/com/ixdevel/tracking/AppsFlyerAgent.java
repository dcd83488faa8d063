/*
 * Static wrapper around AppsFlyerLib. OnCreate stores the context, sets the key, the currency and
 * the device-ID options, then sends an initial tracking call. trackEvent later reuses that stored
 * context, so OnCreate must run before any trackEvent call.
 */
package com.ixdevel.tracking;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

public class AppsFlyerAgent {
	private static Context mContext;
	public static void OnCreate(Bundle savedInstanceState, Context lContext) {
		mContext = lContext;
		String devKey = "YOUR_APPSFLYER_DEV_KEY";
		AppsFlyerLib.setAppsFlyerKey(devKey);
		AppsFlyerLib.setCurrencyCode("USD");
		AppsFlyerLib.setCollectAndroidID(true);
		AppsFlyerLib.setCollectIMEI(true);
		AppsFlyerLib.setCollectMACAddress(true);
		AppsFlyerLib.sendTracking(mContext.getApplicationContext());

	}


	public static void setCurrencyCode(String currencyCode)
	{
		AppsFlyerLib.setCurrencyCode(currencyCode);
	}
	
	public static void trackEvent(String event, String value) {	
		Log.d("Tracker", "Event "+event + " value " + value);
		// mContext is only set by OnCreate, so calling this first throws a NullPointerException.
		AppsFlyerLib.sendTrackingWithEvent(mContext.getApplicationContext(),event, value);
	}

}
