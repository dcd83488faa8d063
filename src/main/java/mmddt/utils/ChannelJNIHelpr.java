/*
 * Routes calls from native code to one static IChannelJNI set by initHelp, and sends purchase
 * results back through the native onPurchaseFilish; the activity argument is ignored, and passing
 * null turns routing off.
 */
package mmddt.utils;

import android.app.Activity;

public class ChannelJNIHelpr {
	
	public interface IChannelJNI{
		public void doPurshase(float cost, String order);
		
		public void doLogout();
	}
	
	private static IChannelJNI s_helper = null;
	
	public static void initHelp(Activity activity, IChannelJNI ijni){
		s_helper = ijni;
	}
	
	/**
	 * Before initHelp, the calls from native code are ignored.
	 */
	public static void receiveJNICallPurshase(float cost, String order){
		if (s_helper != null) s_helper.doPurshase(cost, order);
	}
	
	public static void receiveJNICallLogout(){
		if (s_helper != null) s_helper.doLogout();
	}
	
	/**
	 * Hands the purchase result to native code.
	 */
	public static native void onPurchaseFilish(boolean success, String result);
}
