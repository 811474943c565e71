/*
 * Counts timer ticks in Welcome1.started and cancels the welcome screen's timer once the count
 * reaches 20.
 */
package valmefen.babystory.activity;

import java.util.TimerTask;

class Welcome1Task extends TimerTask {
    final Welcome1 welcome;
	 Welcome1Task(Welcome1 welcome) {
        this.welcome = welcome;
    }
	@Override
	public void run() {
    	Welcome1.started+=1;
    	if(Welcome1.started>=20)
    	{
    		this.welcome.timer.cancel();
    	}
    }
}
