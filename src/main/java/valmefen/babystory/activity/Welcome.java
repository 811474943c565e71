/*
 * Start screen: onCreate calls nf.thna with this activity before the standard setup, shows the
 * welcome layout and starts a Timer that runs a WelcomeTask at once and then every 100 ms, until
 * onDestroy cancels it.
 */
package valmefen.babystory.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valmefen.android.babystoryjxih.R;
import com.t.x.nf;

import java.util.Timer;

import valmefen.babystory.util.AppHelper;

public class Welcome extends Activity{

	/**
	 * Static, so once the timer starts it stays 1 for the rest of the process.
	 */
	static int started = 0;
	Timer timer;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppHelper.log("onActivityResult:" + requestCode);
	}
	
	void startTimer(){
		started = 1;
		timer = new Timer();
		timer.schedule(new WelcomeTask(this), 0, 100);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		nf.thna(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		this.startTimer();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ends the countdown with the screen, so a screen made anew does not open MainTabs twice
		timer.cancel();
	}

}
