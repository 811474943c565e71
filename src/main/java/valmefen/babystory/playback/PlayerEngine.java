/*
 * Contract for driving playback of a Playlist. It covers setting the list, the listener and the
 * proxy, moving between and within tracks, and asking for the player's state.
 */
package valmefen.babystory.playback;

import valmefen.babystory.entity.Playlist;

/**
 * Playback commands. PlayerEngineImpl plays; PlayerController is the application's facade that
 * forwards to the bound engine.
 */
public interface PlayerEngine {
	Playlist getPlaylist();

	void setPlaylist(Playlist playlist);

	void setListener(PlaybackListener listener);

	void setProxy(ProxyServer proxy);

	void play();

	void playIndex(int position);

	void pause();

	void stop();

	void next();

	void previous();

	void seekTo(int second);

	boolean isPlaying();

	boolean isProxyEnabled();

	boolean isFullyBuffered();

	int getPosition();

	/**
	 * Whether a track is playing now, so that a call may pause it and resume it afterwards.
	 */
	boolean isPlaybackAllowed();
}
