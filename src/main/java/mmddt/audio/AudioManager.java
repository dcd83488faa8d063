/*
 * Declares the audio callbacks: commands as a name plus a parameter string.
 */
package mmddt.audio;

public class AudioManager {
	
	public interface IAudioOperator{
		public void doCommand(String cmd, String params);
	}
	
	public interface IEventHandler{
	}
}
