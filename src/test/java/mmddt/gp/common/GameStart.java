/*
 * start registers the given binder as the answer to binding Play's billing intent, builds
 * GpActivity through its lifecycle, and idles the main looper so the service connection and setup
 * callbacks finish before it returns. play makes one manual run: a purchase whose order comes from
 * the order system property or a default, then a hall entry and an order-record clear, with logs
 * printed to stdout.
 */
package mmddt.gp.common;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.android.vending.billing.UnpaidBillingService;

import mmddt.utils.ChannelJNIHelpr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (see README): Android runs GpActivity with a billing service; play() is the native game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	public static GpActivity start(IBinder billingService) {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// The intent must match the action and package IabHelper binds with, so that the bind
		// delivers this binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), billingService);
		GpActivity activity = Robolectric.buildActivity(GpActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		return activity;
	}
	
	@Test
	public void play() {
		ShadowLog.stream = System.out;
		start(new UnpaidBillingService());
		ChannelJNIHelpr.receiveJNICallPurshase(1f, System.getProperty("order", "A7|cocoToJava|gem_10"));
		shadowOf(getMainLooper()).idle();
		GpJNIHelper.receiveJNICallEnterGameHall();
		shadowOf(getMainLooper()).idle();
		System.out.println("native code asked to clear the order record: " + GpJNIHelper.receiveJNICallClearOrderRecord());
	}
}
