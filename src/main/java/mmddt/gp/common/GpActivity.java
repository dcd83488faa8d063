/*
 * Google Play billing for a native game. doPurshase splits the order string, saves the order under
 * its sku in private preferences and launches the purchase. A successful purchase is consumed and
 * reported to ChannelJNIHelpr.onPurchaseFilish. If a sku already has a saved order, an inventory
 * query first consumes or discards it. The saved entry stays until native code calls
 * clearOrderRecord through GpJNIHelper. After the first onEnterGameHall, doWithSavedOrder works
 * through leftover saved orders one at a time, and each consumed one waits for clearOrderRecord
 * before the next starts.
 */
package mmddt.gp.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.qianxing.crazybomb.tr.R;

import java.util.Iterator;
import java.util.Map;

import mmddt.gp.utils.IabHelper;
import mmddt.gp.utils.IabResult;
import mmddt.gp.utils.Inventory;
import mmddt.gp.utils.Purchase;
import mmddt.utils.ChannelJNIHelpr;
import mmddt.utils.MMDDTBaseActivity;

public class GpActivity extends MMDDTBaseActivity implements GpJNIHelper.IGpJNI {
	
	public static final String TAG = "mmddt";
	
	/**
	 * mSaveSku and mSaveOrder hold the sku and order currently being resolved; the listeners and
	 * clearOrderRecord read them, and each new purchase or recovery step overwrites them.
	 */
	private String mSaveSku = "";
	private String mSaveOrder = "";
	private boolean isLoggedIn = false;
	/**
	 * Set when recovery consumed a saved purchase, so the next clearOrderRecord continues with the
	 * remaining saved orders.
	 */
	private boolean isNeedRecycle = false;
	
	//Google payment helper
	private IabHelper mIabHelper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化支付工具
		ChannelJNIHelpr.initHelp(this, this);
		GpJNIHelper.init(this);
		if(mIabHelper != null){
			mIabHelper.dispose();
			mIabHelper = null;
		}
		mIabHelper = new IabHelper(this,getString(R.string.g_goolePayID));
		mIabHelper.enableDebugLogging(true);
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				if (!result.isSuccess()) {
					Log.d(TAG, "Problem setting up in-app billing: " + result);
					// A null helper marks billing as unavailable; later purchases then report
					// failure at once.
					mIabHelper = null;	
				}	
				else {
					if(mIabHelper != null)
						Log.d(TAG, "Setup successful.");
				}		
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// While the helper is null, results are not passed to super either.
		if(mIabHelper != null)
			if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
			else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Destroying helper.");
		if (mIabHelper != null) {
			mIabHelper.dispose();
			mIabHelper = null;
		}
		
	}
	
	@Override
	public void doLogout(){
		isLoggedIn = false;
	}
	
	@Override
	public void doPurshase(float cost, String order){
		Log.e(TAG,"doPurshase java" + cost +"order:" + order);
		super.doPurshase(cost, order);
		
		// Expects orderId|cocoToJava|itemId, e.g. "A17|cocoToJava|coins_100" gives orderId A17 and
		// itemId coins_100; without the separator args[1] throws ArrayIndexOutOfBoundsException.
		String[] args = order.split("\\|cocoToJava\\|");
		final String orderId = args[0];
		final String itemId = args[1];
		Log.d(TAG,"orderId = " + orderId + ", itemId = " + itemId);
		// The billing work is posted to the UI thread, so this method returns before the purchase
		// starts.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(mIabHelper == null){
					Log.d(TAG, "start purchase fail, for the IabHelper is null");		
					ChannelJNIHelpr.onPurchaseFilish(false,"");
					return;
				}
				// A saved entry for this sku means an earlier order was never cleared; the
				// inventory query decides whether to consume it or buy anew.
				if(getOrderId(itemId) != null){//可能有一个没处理的订单
					Log.d(TAG, "there maybe an order not handled before");
					mSaveSku = itemId;
					mSaveOrder = orderId;
					mIabHelper.queryInventoryAsync(mGotInventoryListener);
				}
				else {
					//开始购买流程
					saveOrder(itemId,orderId);
					mIabHelper.launchPurchaseFlow(GpActivity.this, itemId, 1001,mPurchaseFinishedListener, orderId);				
				}
				
			}
		});
	}
	
	/**
	 * Orders are keyed by sku, so each sku holds at most one saved order; commit writes
	 * synchronously.
	 */
	private void saveOrder(String sku, String order){
		SharedPreferences.Editor spe = getPreferences(MODE_PRIVATE).edit();
		spe.putString(sku, order);
		spe.commit();	
		Log.d(TAG, "save order, sku = " + sku);
	}
	private void clearOrderSaved(String sku){
		SharedPreferences.Editor spe = getPreferences(MODE_PRIVATE).edit();
		spe.remove(sku);
		spe.commit();
		Log.d(TAG, "clear order, sku = " + sku);	
	}
	private String getOrderId(String sku){
		 SharedPreferences settings = getPreferences(MODE_PRIVATE);
		 return settings.getString(sku, null);
	}
	
	/**
	 * Takes the first entry of the preferences map, whose order is unspecified, and queries
	 * inventory for it; mQueryListenerOnLoggedIn either consumes it or clears it and calls this
	 * again, so the chain ends when no entries remain.
	 */
	private void doWithSavedOrder(){
		runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				SharedPreferences sp = getPreferences(MODE_PRIVATE);
				Map<String,?> sa = sp.getAll();
				Iterator<? extends Map.Entry<String, ?>> iter = sa.entrySet().iterator();
			    //只处理一个
				if(iter.hasNext()){
					Map.Entry<String, ?> entry = iter.next();
					mSaveSku = entry.getKey();
					mSaveOrder = (String)entry.getValue();
					mIabHelper.queryInventoryAsync( mQueryListenerOnLoggedIn);	
					Log.d(TAG, "start to do with saved order : " + mSaveOrder);
				}
			}
		});  
	
	}
	/**
	 * If the sku is not owned, the saved order is stale and a new purchase starts; if it is owned,
	 * only the old purchase is consumed and reported, and no new purchase is launched.
	 */
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener(){
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			
			Log.d(TAG, "Query inventory before purchase finished.");
			
			if(mIabHelper == null)
			{
				ChannelJNIHelpr.onPurchaseFilish(false,"");
				return;
			}

			if (result.isFailure()) {
				Log.d(TAG, "Failed to query inventory: " + result);
				ChannelJNIHelpr.onPurchaseFilish(false,"");
				return;
			}
				
			Log.d(TAG, "Query inventory was successful.");
			if ( !inventory.hasPurchase(mSaveSku)){
				Log.d(TAG, "invalid order, consume continue");
				
				//开始购买流程
				saveOrder(mSaveSku,mSaveOrder);
				mIabHelper.launchPurchaseFlow(GpActivity.this, mSaveSku, 1001,mPurchaseFinishedListener, mSaveOrder);
				return;
			}
			
			Log.d(TAG, "Tell google an order not handled");
			mIabHelper.consumeAsync(inventory.getPurchase(mSaveSku),mConsumeFinishedListener);
		}	
	};
	
	/**
	 * A failed query and a missing purchase both drop the entry and move to the next one; an owned
	 * purchase is consumed, and isNeedRecycle defers the next step until clearOrderRecord.
	 */
	private IabHelper.QueryInventoryFinishedListener mQueryListenerOnLoggedIn = new IabHelper.QueryInventoryFinishedListener(){
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			// Have we been disposed of in the meantime? If so, quit.
			
			Log.d(TAG, "Query inventory when logged in finished.");
			if (mIabHelper != null){
				if (result.isFailure()){
					// handle error
					Log.d(TAG, "Failed to query inventory when logged in: " + result);
					clearOrderSaved(mSaveSku);
					doWithSavedOrder();
					return;
				}
				
				Purchase p = inv.getPurchase(mSaveSku);
				if (p != null){
					isNeedRecycle = true;
					mIabHelper.consumeAsync(p, mConsumeFinishedListenerOnLoggedIn);
				}
				else {
					clearOrderSaved(mSaveSku);
					doWithSavedOrder();
				}
			}
		}
	};
	
	/**
	 * Only success is reported; a failed consume sends nothing, so the chain stops with
	 * isNeedRecycle still set.
	 */
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListenerOnLoggedIn = new IabHelper.OnConsumeFinishedListener() {	
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// if we were disposed of in the meantime, quit.
			if (mIabHelper == null) return;	
			if (result.isSuccess()) {
				// successfully consumed, implement it
				String originalJson = purchase.getOriginalJson();
				String signature = purchase.getSignature();
				// Native code receives the purchase JSON and signature joined by |javaToCoco|.
				String p = originalJson + "|javaToCoco|" + signature;
				ChannelJNIHelpr.onPurchaseFilish(true,p);
			} 
		}
	};
	
	//消费监听器
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			
			// if we were disposed of in the meantime, quit.
			if (mIabHelper == null)
			{
				ChannelJNIHelpr.onPurchaseFilish(false,"");
				return;	
			}		

			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");
				// successfully consumed, implement it
				String originalJson = purchase.getOriginalJson();
				String signature = purchase.getSignature();
				String p = originalJson + "|javaToCoco|" + signature;
				ChannelJNIHelpr.onPurchaseFilish(true,p);//通知购买成功
			}
			else {
				ChannelJNIHelpr.onPurchaseFilish(false,"");
				Log.d(TAG, "Error while consuming: " + result);
			}
			
			Log.d(TAG, "End consumption flow.");
			

		}
	};
	
	//购买监听器
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Success is reported only after the consume succeeds, never straight from the purchase.
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);
			
			// if we were disposed of in the meantime, quit.
			if (mIabHelper == null){
				ChannelJNIHelpr.onPurchaseFilish(false,"");
				return;
			}		
			if (result.isFailure()) {
				Log.d(TAG, "Error purchasing: " + result);
				ChannelJNIHelpr.onPurchaseFilish(false,"");
				
				return;
			}	

			Log.d(TAG, "Purchase successful.");
			mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}
	};

	/**
	 * Removes the saved order for mSaveSku and, if recovery is pending, resumes it with the next
	 * saved order; always returns "true".
	 */
	@Override
	public String clearOrderRecord() {
		clearOrderSaved(mSaveSku);
		if (isNeedRecycle){
			isNeedRecycle = false;
			doWithSavedOrder();
		}
		return "true";
	}

	/**
	 * Recovery runs only on the first call after login or doLogout, and only if billing setup has
	 * not failed by then.
	 */
	@Override
	public void onEnterGameHall() {
		if (!isLoggedIn){
			isLoggedIn = true;
			if (mIabHelper != null){
				doWithSavedOrder();
			}
		}
	}

}
