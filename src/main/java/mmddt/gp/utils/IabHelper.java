/*
 * Talks to Google Play's billing service, bound in startSetup. Every call reaches the service
 * through service(), which turns a missing connection into a RemoteException and so into an
 * IABHELPER_ERROR result. launchPurchaseFlow saves a request code and listener that
 * handleActivityResult uses up once. Inventory and consume work is posted to the main looper.
 * dispose unbinds and drops the pending purchase listener.
 */
package mmddt.gp.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Google Play's in-app billing (API 3). Async listeners run later on the UI thread, after dispose too.
 * No signature check: GpActivity hands the signature on to native code.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Code for failures found here rather than answered by Play: remote errors, bad JSON and
	 * purchases not completed.
	 */
	public static final int IABHELPER_ERROR = -1000;
	private static final int API_VERSION = 3;
	private static final String TAG = "IabHelper";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String ITEM_TYPE_INAPP = "inapp";
	
	private Context mContext;
	private boolean mDebugLog = false;
	private IInAppBillingService mService = null;
	private ServiceConnection mServiceConn = null;
	/**
	 * Async work runs on the UI thread whichever thread asks for it; under Robolectric it runs
	 * only when the main looper is idled.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Written together with mPurchaseListener; a second launch overwrites the first pair.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener = null;
	
	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}
	
	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}
	
	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}
	
	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}
	
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
	}
	
	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}
	
	private IabResult result(int response, String message) {
		if (mDebugLog) Log.d(TAG, message + " (response: " + response + ")");
		return new IabResult(response, message);
	}
	
	/**
	 * mService is null before the connection, after a disconnect or after dispose; callers then
	 * take the failed-remote-call path.
	 */
	private IInAppBillingService service() throws RemoteException {
		if (mService == null) throw new RemoteException("Not connected");
		return mService;
	}
	
	/**
	 * The listener hears back from onServiceConnected, on each connection, or at once with code 3
	 * when the bind is refused.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				mService = IInAppBillingService.Stub.asInterface(binder);
				IabResult r;
				try {
					// 0 means in-app billing works; any other code reaches the listener as a
					// failure.
					r = result(service().isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP), "In-app billing v3 support");
				} catch (RemoteException e) {
					r = result(IABHELPER_ERROR, "Billing check: " + e);
				}
				listener.onIabSetupFinished(r);
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// Dropped so that dispose does not unbind a connection that was never bound.
			mServiceConn = null;
			listener.onIabSetupFinished(result(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
		}
	}
	
	public void dispose() {
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}
	
	/**
	 * extraData is the developer payload; the result comes back through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		IabResult r;
		try {
			Bundle buy = service().getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			// A refusal, such as code 1, reaches the listener at once with a null purchase and
			// starts no activity.
			r = result(buy.getInt(RESPONSE_CODE), "Buy intent for " + sku);
			if (r.isSuccess()) {
				PendingIntent intent = buy.getParcelable("BUY_INTENT");
				// Saved only once Play accepts, so handleActivityResult claims results only for a
				// flow that really started.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(intent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (RemoteException | IntentSender.SendIntentException e) {
			r = result(IABHELPER_ERROR, "Purchase flow: " + e);
		}
		listener.onIabPurchaseFinished(r, null);
	}
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// With 1001 pending, a result for 1002 returns false and the listener stays set.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the call, so each launch gets one answer and a repeated result returns
		// false.
		mPurchaseListener = null;
		Purchase purchase = null;
		IabResult r = result(IABHELPER_ERROR, "Purchase not completed");
		// A missing RESPONSE_CODE reads as 0, which counts as OK; a cancel, null data or any other
		// code keeps the failure set above.
		if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra(RESPONSE_CODE, 0) == BILLING_RESPONSE_RESULT_OK) {
			try {
				purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
				r = result(BILLING_RESPONSE_RESULT_OK, "Purchase successful");
			} catch (JSONException e) {
				r = result(IABHELPER_ERROR, "Purchase data: " + e);
			}
		}
		listener.onIabPurchaseFinished(r, purchase);
		return true;
	}
	
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Posted even from the main thread, so the listener runs later and never inside this call.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Inventory inv = new Inventory();
				IabResult r;
				try {
					Bundle owned = service().getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					r = result(owned.getInt(RESPONSE_CODE), "Inventory refresh");
					if (r.isSuccess()) {
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// The two lists pair by index; Inventory keys by sku, so a repeated sku
						// keeps the last purchase.
						for (int i = 0; i < data.size(); i++) {
							inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
						}
					}
				} catch (RemoteException | JSONException e) {
					r = result(IABHELPER_ERROR, "Inventory: " + e);
				}
				listener.onQueryInventoryFinished(r, inv);
			}
		});
	}
	
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				IabResult r;
				try {
					// Play consumes by purchase token; the sku only names the purchase in the
					// message.
					r = result(service().consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken()), "Consuming " + purchase.getSku());
				} catch (RemoteException e) {
					r = result(IABHELPER_ERROR, "Consume: " + e);
				}
				listener.onConsumeFinished(purchase, r);
			}
		});
	}
}
