/*
 * Translates playback events into the TabPlaying controls: time labels, seek bar, buffering
 * spinner and play/pause button. The play/pause button's tag holds the shared state, Boolean.TRUE
 * while it shows the play drawable and null while it shows pause, and onProgress uses it to switch
 * back to pause once progress arrives. onTrackChanged disables the button and shows the spinner
 * until isActive, onStopped or onError re-enables it. Play outcomes go to reportPlay, with true
 * from isActive and false from onError.
 */
package valmefen.babystory.activity;

import android.view.View;
import android.widget.Toast;

import com.valmefen.android.babystoryjxih.R;

import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.playback.PlaybackListener;
import valmefen.babystory.util.StringUtils;

class PlayingCallback implements PlaybackListener {
	final TabPlaying playing;

	PlayingCallback(TabPlaying tabPlaying) {
		this.playing = tabPlaying;
	}

	@Override
	public void onStopped() {
		playing.playedTimeLabel.setText(StringUtils.formatDuration(0));
		playing.durationLabel.setText(StringUtils.formatDuration(0));
		playing.progressSeekBar.setMax(0);
		playing.progressSeekBar.setProgress(0);
		playing.progressSeekBar.setSecondaryProgress(0);

		playing.bufferProgress.setVisibility(View.GONE);
		playing.playedTimeLabel.setVisibility(View.VISIBLE);
		playing.playPauseButton.setEnabled(true);
	}

	@Override
	public void onBuffering(int percent) {
		// Maps a buffer percentage onto the seek bar's scale: 40 percent of a max of 200 gives a
		// secondary progress of 80.
		int bufferPosition = (int) ((percent / 100f) * playing.progressSeekBar.getMax());
		playing.progressSeekBar.setSecondaryProgress(bufferPosition);
	}

	@Override
	public void onProgress(int progress, int max) {

		if (playing.playPauseButton.getTag() != null) {
			playing.playPauseButton.setBackgroundResource(R.drawable.btn_pause);
			playing.playPauseButton.setTag(null);
		}

		// The duration label and seek bar max are refreshed only while progress is at most 2. A
		// call such as onProgress(1, 180) sets the bar max to 180, and later calls leave it alone.
		if (progress <= 2) {
			playing.durationLabel.setText(StringUtils.formatDuration(max));
			playing.progressSeekBar.setMax(max);
		}
		playing.playedTimeLabel.setText(StringUtils.formatDuration(progress));

		// Skipped while the user drags the thumb, so playback updates do not pull it away
		// mid-drag.
		if (!playing.isSeeking)
			playing.progressSeekBar.setProgress(progress);
	}

	@Override
	public void onTrackChanged(MediaEntity media) {

		playing.playedTimeLabel.setText(StringUtils.formatDuration(0));
		playing.durationLabel.setText(StringUtils.formatDuration(media.duration));
		playing.progressSeekBar.setMax(media.duration);
		playing.progressSeekBar.setProgress(0);
		playing.progressSeekBar.setSecondaryProgress(0);

		playing.bufferProgress.setVisibility(View.VISIBLE);
		playing.playedTimeLabel.setVisibility(View.GONE);
		playing.playPauseButton.setEnabled(false);
		if (playing.getPlayerEngine() != null)
			if (playing.getPlayerEngine().isPlaying()) {
				playing.playPauseButton.setBackgroundResource(R.drawable.btn_pause);
				playing.playPauseButton.setTag(null);
			} else {
				playing.playPauseButton.setBackgroundResource(R.drawable.btn_play);
				playing.playPauseButton.setTag(Boolean.TRUE);
			}

		// Highlights the playlist row of the track that just became current.
		int pos = playing.getPlayerEngine().getPlaylist().getPosition();
		playing.highlightPosition(pos);

		com.stats.agent.AnalyticsAgent.onEvent(playing, "Play", "Play");
	}

	@Override
	public void onError(int error) {
		playing.bufferProgress.setVisibility(View.GONE);
		playing.playedTimeLabel.setVisibility(View.VISIBLE);
		playing.playPauseButton.setEnabled(true);
		playing.playPauseButton.setBackgroundResource(R.drawable.btn_play);
		playing.playPauseButton.setTag(Boolean.TRUE);
		Toast.makeText(playing, playing.getString(error), Toast.LENGTH_LONG).show();

		com.stats.agent.AnalyticsAgent.onEvent(playing, "Play", "Error");

		if (playing.getPlayerEngine().getPlaylist() != null)
			playing.reportPlay(playing.getPlayerEngine().getPlaylist().getCurrent(), false);
	}

	@Override
	public boolean isActive() {
		// Marks playback as started. It shows the pause drawable, hides the spinner, re-enables
		// the button, stores the playlist position in the application and reports a successful
		// play. The method always returns true.
		playing.playPauseButton.setBackgroundResource(R.drawable.btn_pause);
		playing.playPauseButton.setTag(null);
		playing.bufferProgress.setVisibility(View.GONE);
		playing.playedTimeLabel.setVisibility(View.VISIBLE);
		playing.playPauseButton.setEnabled(true);

		if (playing.getPlayerEngine().getPlaylist() != null) {
			int pos = playing.getPlayerEngine().getPlaylist().getPosition();
			playing.app.setPlayingPosition(pos);
			playing.reportPlay(playing.getPlayerEngine().getPlaylist().getCurrent(), true);
		}
		return true;
	}

	@Override
	public void onPaused() {
		playing.playPauseButton.setBackgroundResource(R.drawable.btn_play);
		playing.playPauseButton.setTag(Boolean.TRUE);

	}
}
