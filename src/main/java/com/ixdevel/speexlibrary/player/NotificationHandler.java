/*
 * Lazily creates one shared handler under the class lock and appends each registered listener to
 * its list, keeping order and duplicates; Message carries no data.
 */
package com.ixdevel.speexlibrary.player;

import java.util.ArrayList;
import java.util.List;

public class NotificationHandler {
	
	private static NotificationHandler s_instance = null;
	
	private List<INotification> mNotifications = new ArrayList<INotification>();
	
	public static synchronized NotificationHandler getInstance(){
		if (s_instance == null) s_instance = new NotificationHandler();
		return s_instance;
	}
	
	public synchronized void register(INotification notification){
		mNotifications.add(notification);
	}
	
	public static class Message{
	}
	
	public interface INotification{
		public void onNotify(Message msg);
	}
}
