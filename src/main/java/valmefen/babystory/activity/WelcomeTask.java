/*
 * Counts ticks in Welcome.started; on reaching 10 it cancels itself, opens MainTabs and closes the
 * welcome screen.
 */
package valmefen.babystory.activity;

import android.content.Intent;

import java.util.TimerTask;

class WelcomeTask extends TimerTask {
    final Welcome welcome;
	WelcomeTask(Welcome welcome) {
        this.welcome = welcome;
    }
	@Override
	public void run() {
    	Welcome.started+=1;
    	if(Welcome.started>=10)
    	{
    		// Cancelling first keeps later ticks, whose count would also be 10 or more, from
    		// opening MainTabs again.
    		this.cancel();
    		Intent intent=new Intent(this.welcome, MainTabs.class);
    		this.welcome.startActivity(intent);
    		this.welcome.finish();
    	}
    }
}
