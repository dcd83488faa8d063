/*
 * Starts AppsFlyer tracking in onCreate, after the platform onCreate, and leaves both native
 * callbacks empty; it does not register itself with ChannelJNIHelpr.
 */
package mmddt.utils;

import android.app.Activity;
import android.os.Bundle;

import com.ixdevel.tracking.AppsFlyerAgent;

public class MMDDTBaseActivity extends Activity implements ChannelJNIHelpr.IChannelJNI {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppsFlyerAgent.OnCreate(savedInstanceState, this);
	}
	
	@Override
	public void doPurshase(float cost, String order){
	}
	
	@Override
	public void doLogout(){
	}
}
