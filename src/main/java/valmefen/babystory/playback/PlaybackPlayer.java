/*
 * A MediaPlayer that carries the engine's state for one track: its entity, whether it reads a
 * cached local file, and its preparation flags.
 */
package valmefen.babystory.playback;

import android.media.MediaPlayer;

import valmefen.babystory.entity.MediaEntity;

class PlaybackPlayer extends MediaPlayer {
	final PlayerEngineImpl engine;

	PlaybackPlayer(PlayerEngineImpl engine) {
		this.engine = engine;
	}

	public MediaEntity entity;
	public boolean fromLocalFile = false;
	/**
	 * True from prepareAsync until PreparedListener runs; meanwhile play only sets pendingPlay,
	 * and seekTo and isPlaying ignore the player.
	 */
	public boolean preparing = false;
	public boolean pendingPlay = false;
}
