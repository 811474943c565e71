/*
 * Click handler that asks TabPlaying to load its hot stories and ignores which view was clicked.
 */
package valmefen.babystory.activity;

import android.view.View;

class PlayingButtonListener implements View.OnClickListener {
	final TabPlaying playing;

	PlayingButtonListener(TabPlaying tabPlaying) {
		this.playing = tabPlaying;
	}

	@Override
	public void onClick(View v) {
		playing.loadHotStories();
	}

}
