/*
 * Base class for audio operators that dispatch string commands to command objects. Subclasses
 * register AudioOperateCommand instances through addCommand, and doCommand tries them in insertion
 * order until one whose command string matches runs its doOperate. Each instance registers itself
 * with NotificationHandler when it is built, and onNotify ignores every message here. The save
 * path, reporter and event handler are plain fields left for subclasses to use.
 */
package mmddt.audio;

import com.ixdevel.speexlibrary.player.NotificationHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 音频功能实现的基类
 * 对AudioOperateCommand类的支持
 * 添加或者处理各个命令闭包
 * */
public class AudioOperatorBase implements AudioManager.IAudioOperator, NotificationHandler.INotification{

	//音频命令集合
	private List<AudioOperateCommand> mCommandList = new ArrayList<AudioOperateCommand>();
	//录音的保存全路径
	protected String mAudioFileSavePath = "";
	//语音播报器
	protected Reporter mReporter = null;
	//音频操作返回
	protected AudioManager.IEventHandler mHandler = null;
	
	/**
	 * Registration happens in the constructor, so every subclass instance is registered as soon as
	 * it exists.
	 */
	public AudioOperatorBase(){
		NotificationHandler.getInstance().register(this);
	}
	
	/**
	 * invoke cmd
	 * @param cmd 命令
	 * @param params cmd参数
	*/
	@Override
	public void doCommand(String cmd, String params) {
		// Stops at the first match, so if two commands share a string only the earlier-added one
		// runs; an unknown cmd does nothing.
		Iterator<AudioOperateCommand> iter = mCommandList.iterator();
		while(iter.hasNext()){
			AudioOperateCommand c= iter.next();
			if(c.invoke(cmd, params))
				break;
		}
	}

	@Override
	public void onNotify(NotificationHandler.Message msg) {
		
	}
	
	/**
	 * 命令闭包
	 * 用以实现IAudioOperator接口的doCommand
	 * */
	public abstract class AudioOperateCommand{
		//命令
		private String mCommand = "";
		
		public AudioOperateCommand(String cmd){
			mCommand = cmd;
		}
		
		/**
		 * cmd must not be null, since equals is called on it.
		 */
		public final boolean invoke(String cmd, String params){
			boolean bInvoked = false;
			if(cmd.equals(mCommand)){
				doOperate(params);
				bInvoked =  true;
			}
			return bInvoked;
		}
		
		//目标操作
		protected abstract void doOperate(String params);
	}
	
	public final AudioOperatorBase addCommand(AudioOperateCommand cmd){
		// contains relies on equals, which AudioOperateCommand does not override, so only the same
		// instance is rejected; two objects with the same command string are both kept and only
		// the first ever runs. Returning this allows chained calls.
		if(!mCommandList.contains(cmd))
			mCommandList.add(cmd);
		return this;
	}
		
	public void setAudioFileSavePath(String path) {
		mAudioFileSavePath = path;
	}
	
	public void setReporter(Reporter reporter){
		mReporter = reporter;
	}
	
	public Reporter getReporter(){
		return mReporter;
	}
	
	public void setEventHandler(AudioManager.IEventHandler handler){
		mHandler = handler;
	}
	
	public AudioManager.IEventHandler getEventHandler(){
		return mHandler;
	}
	
	//语音播报器
	public interface Reporter{
		void report(int code, String msg);
	}

}
