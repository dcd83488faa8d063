/*
 * Static bridge that keeps one IGpJNI receiver set by init and forwards both receiveJNICall
 * methods to it. Without a receiver, clearing returns "false" and entering the hall does nothing.
 */
package mmddt.gp.common;

public class GpJNIHelper {
	
	public interface IGpJNI{	
		public String clearOrderRecord();
		
		public void onEnterGameHall();
	}
	
	private static IGpJNI s_helper = null;
	
	public static void init(IGpJNI ijni){
		s_helper = ijni;
	}
	
	public static String receiveJNICallClearOrderRecord(){
		return s_helper == null ? "false" : s_helper.clearOrderRecord();
	}
	
	public static void receiveJNICallEnterGameHall(){
		if (s_helper != null) s_helper.onEnterGameHall();
	}
}
