/*
 * Completes asynchronous preparation of one PlaybackPlayer and clears its preparing flag. It
 * starts the player through engine.play only if play was requested and its entity is still the
 * playlist's current one, and records the duration in seconds. For local files it also reports
 * full buffering.
 */
package valmefen.babystory.playback;

import android.media.MediaPlayer;

import valmefen.babystory.entity.MediaEntity;

class PreparedListener implements MediaPlayer.OnPreparedListener {
	final PlayerEngineImpl engine;
	private final PlaybackPlayer player;
	private final MediaEntity entity;

	PreparedListener(PlayerEngineImpl engine, PlaybackPlayer player, MediaEntity entity) {
		this.engine = engine;
		this.player = player;
		this.entity = entity;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		player.preparing = false;
		if ( engine.playlist.getCurrent() == player.entity && player.pendingPlay )
		{
			player.pendingPlay = false;
			entity.duration =player.getDuration()/1000;
			engine.play();
		}
		if ( player.fromLocalFile && engine.listener!=null )
		{
			engine.listener.onBuffering(100);
		}
	}
}
