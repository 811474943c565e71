/*
 * Plays the tapped playlist entry through the player engine.
 */
package valmefen.babystory.activity;

import android.view.View;
import android.widget.AdapterView;

class PlayingItemClickListener implements AdapterView.OnItemClickListener {
	final TabPlaying playing;

	PlayingItemClickListener(TabPlaying tabPlaying) {
		this.playing = tabPlaying;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows count in the list position, so they are subtracted: with one header, tapping
		// position 3 plays index 2.
		playing.getPlayerEngine().playIndex(position - playing.playlistView.getHeaderViewsCount());
	}
}
