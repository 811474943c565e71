package valmefen.babystory.playback;

import java.util.EventListener;

/**
 * TimeMachineTask calls onProgress once per period, with tick starting at 1.
 */
public abstract class TimerListener implements EventListener {
	
	/**
	 * When the timer is triggered
	 * @param tick The number of triggered;
	 */
    public abstract void onProgress(int tick);
}
