/*
 * Results accumulate in the static list until a caller clears it.
 */
package mmddt.game;

import java.util.ArrayList;
import java.util.List;

import mmddt.utils.ChannelJNIHelpr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native code, as a Robolectric shadow of ChannelJNIHelpr's native method:
 * it prints each purchase result that Java hands to native code and keeps it.
 */
@Implements(ChannelJNIHelpr.class)
public class NativeGame {
	public static final List<String> received = new ArrayList<String>();
	
	@Implementation
	protected static void onPurchaseFilish(boolean success, String result) {
		System.out.println("native code received onPurchaseFilish(" + success + ", \"" + result + "\")");
		received.add(success + "," + result);
	}
}
