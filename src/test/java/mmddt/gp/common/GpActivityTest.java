/*
 * Runs GpActivity end to end under Robolectric: each test binds a fake billing service through
 * GameStart.start, calls the static native entry points, idles the main looper, and then checks
 * what native code got in NativeGame.received and which orders the activity's private preferences
 * keep. PaidService acts as a buyer who pays: a buy makes the sku owned, and the inventory lists
 * what is owned with signature sig.
 */
package mmddt.gp.common;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.UnpaidBillingService;
import com.ixdevel.tracking.AppsFlyerAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mmddt.game.NativeGame;
import mmddt.utils.ChannelJNIHelpr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GpActivityTest {
	/** Google Play where the buyer pays for gem_10: a buy makes it owned. */
	static class PaidService extends IInAppBillingService.Stub {
		/**
		 * Keyed by sku, while consume removes by token; the two agree only because GEM uses gem_10
		 * for both.
		 */
		final Map<String, String> owned = new HashMap<String, String>();
		String payload;
		
		public int isBillingSupported(int v, String p, String type) {
			return 0;
		}
		
		public Bundle getBuyIntent(int v, String p, String sku, String type, String developerPayload) {
			payload = developerPayload;
			// No RESPONSE_CODE is put, so IabHelper reads 0 and accepts; the sku is owned before
			// any activity result comes back.
			owned.put(sku, GEM);
			Bundle b = new Bundle();
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
			return b;
		}
		
		public Bundle getPurchases(int v, String p, String type, String token) {
			Bundle b = new Bundle();
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
			b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Collections.nCopies(owned.size(), "sig")));
			return b;
		}
		
		public int consumePurchase(int v, String p, String token) {
			return owned.remove(token) == null ? 8 : 0;
		}
	}
	
	static final String GEM = "{\"productId\":\"gem_10\",\"purchaseToken\":\"gem_10\"}";
	/**
	 * Expected native result for GEM: "true," then the purchase JSON, then "|javaToCoco|" and the
	 * signature sig.
	 */
	static final List<String> PAID = Arrays.asList("true," + GEM + "|javaToCoco|sig");
	
	private final List<String> received = NativeGame.received;
	private final PaidService paid = new PaidService();
	
	@Before
	public void clearReceived() {
		received.clear();
	}
	
	private static void idle() {
		shadowOf(getMainLooper()).idle();
	}
	
	private static void buy(String order) {
		ChannelJNIHelpr.receiveJNICallPurshase(1f, order);
		// Idling lets the posted billing work and the native callback finish before the asserts.
		idle();
	}
	
	private static void enterHall() {
		GpJNIHelper.receiveJNICallEnterGameHall();
		idle();
	}
	
	@Test
	public void unpaidPurchaseFailsAndKeepsTheOrder() {
		GpActivity activity = GameStart.start(new UnpaidBillingService());
		buy("A7|cocoToJava|gem_10");
		// Play refuses with code 1, so native code gets "false," with an empty result, while the
		// order stays saved under its sku.
		assertEquals(Arrays.asList("false,"), received);
		assertEquals("A7", activity.getPreferences(Activity.MODE_PRIVATE).getString("gem_10", null));
	}
	
	@Test
	public void paidPurchaseTakesOnlyItsRequestCodeAndIsConsumed() {
		GpActivity activity = GameStart.start(paid);
		buy("A7|cocoToJava|gem_10");
		assertEquals("A7", paid.payload);
		Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", GEM).putExtra("INAPP_DATA_SIGNATURE", "sig");
		// 1002 is not the pending request code, so nothing reaches native code; 1001 is then
		// claimed and the gem consumed.
		activity.onActivityResult(1002, Activity.RESULT_OK, data);
		idle();
		assertTrue(received.isEmpty());
		activity.onActivityResult(1001, Activity.RESULT_OK, data);
		idle();
		assertEquals(PAID, received);
		assertTrue(paid.owned.isEmpty());
	}
	
	@Test
	public void purchaseWithASavedOrderAsksTheInventoryFirst() {
		GpActivity activity = GameStart.start(paid);
		activity.getPreferences(Activity.MODE_PRIVATE).edit().putString("gem_10", "A6").commit();
		// With order A6 saved and gem_10 still owned, the buy is answered from the inventory: PAID
		// arrives and no buy intent is asked for.
		paid.owned.put("gem_10", GEM);
		buy("A7|cocoToJava|gem_10");
		assertEquals(PAID, received);
		assertNull(paid.payload);
		buy("A8|cocoToJava|gem_10");
		// gem_10 was consumed by then, so it is bought afresh with A8 as the payload.
		assertEquals("A8", paid.payload);
	}
	
	@Test
	public void hallEntryRecoversSavedOrdersOnceALogin() {
		GpActivity activity = GameStart.start(paid);
		SharedPreferences orders = activity.getPreferences(Activity.MODE_PRIVATE);
		orders.edit().putString("gem_10", "A1").putString("gem_20", "A2").commit();
		// Only gem_10 is owned, so the hall entry reports it once and nothing for gem_20.
		paid.owned.put("gem_10", GEM);
		enterHall();
		assertEquals(PAID, received);
		assertEquals("true", GpJNIHelper.receiveJNICallClearOrderRecord());
		idle();
		assertTrue(orders.getAll().isEmpty());
		orders.edit().putString("gem_30", "A3").commit();
		// A second entry in the same login leaves the new order A3 alone; after a logout the next
		// entry handles it and no order remains.
		enterHall();
		assertEquals("A3", orders.getString("gem_30", null));
		ChannelJNIHelpr.receiveJNICallLogout();
		enterHall();
		assertTrue(orders.getAll().isEmpty());
	}
	
	@Test
	public void refusedSetupMakesPurchasesFail() {
		// bindService then returns false, so setup reports code 3 and the buy fails without
		// reaching the service.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		GameStart.start(paid);
		buy("A7|cocoToJava|gem_10");
		assertEquals(Arrays.asList("false,"), received);
		assertNull(paid.payload);
	}
	
	@Test
	public void destroyUnbindsTheBillingService() {
		GameStart.start(paid).onDestroy();
		// onDestroy must unbind the single billing connection bound in start.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
	
	@Test
	public void entryPointsDoNothingBeforeInit() {
		// Null helpers reset the static state left by earlier tests; every entry point must then
		// return without throwing, and the clear must return "false".
		GpJNIHelper.init(null);
		ChannelJNIHelpr.initHelp(null, null);
		assertEquals("false", GpJNIHelper.receiveJNICallClearOrderRecord());
		GpJNIHelper.receiveJNICallEnterGameHall();
		ChannelJNIHelpr.receiveJNICallPurshase(1f, "A7|cocoToJava|gem_10");
		ChannelJNIHelpr.receiveJNICallLogout();
	}
	
	@Test
	public void trackEventReachesAppsFlyerWithTheApplicationContext() {
		GameStart.start(paid);
		AppsFlyerAgent.setCurrencyCode("EUR");
		AppsFlyerAgent.trackEvent("purchase", "10");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppsFlyerLib");
		// AppsFlyerAgent must pass the application context, not the activity, together with the
		// currency set just before.
		assertEquals("event purchase value 10 currency EUR from " + RuntimeEnvironment.getApplication(), logs.get(logs.size() - 1).msg);
	}
}
