/*
 * Unlike AIDL-generated stubs, asInterface builds no proxy: a binder not implementing this
 * interface throws ClassCastException.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for the interface of Google Play's in-app billing service (version 3), with the calls
 * that IabHelper makes. Here the service is a local Binder; Stub.asInterface casts it back.
 */
public interface IInAppBillingService {
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;
	
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;
	
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;
	
	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
	
	public static abstract class Stub extends Binder implements IInAppBillingService {
		public static IInAppBillingService asInterface(IBinder binder) {
			return (IInAppBillingService) binder;
		}
	}
}
