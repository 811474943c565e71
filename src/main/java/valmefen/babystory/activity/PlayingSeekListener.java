package valmefen.babystory.activity;

import android.widget.SeekBar;

/**
 * Seek-bar handler for TabPlaying. isSeeking is true only while the thumb is dragged.
 */
class PlayingSeekListener implements SeekBar.OnSeekBarChangeListener {
	final TabPlaying playing;

	PlayingSeekListener(TabPlaying tabPlaying) {
		this.playing = tabPlaying;
	}

	@Override
	public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
		// Setting this stops onProgress from moving the bar, so playback updates don't fight the
		// user's drag.
		playing.isSeeking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
		int pos = seek.getProgress();
		// while streaming, seeking is limited to the part already buffered
		if (playing.getPlayerEngine().isProxyEnabled() && !playing.getPlayerEngine().isFullyBuffered()
				&& pos >= seek.getSecondaryProgress())
			pos = Math.max(0, seek.getSecondaryProgress() - 1);

		playing.getPlayerEngine().seekTo(pos);
		// Cleared only after seekTo, so progress updates resume from the new position.
		playing.isSeeking = false;
	}
}
