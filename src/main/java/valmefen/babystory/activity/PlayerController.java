/*
 * Implements PlayerEngine on state held in StoryApplication. When app.playerHolder is set, calls
 * go straight to it. Otherwise play, next and previous start PlayerService with an action string,
 * and seek, pause and the queries are dropped or return defaults. setPlaylist always stores the
 * list on the application, so a holder bound later gets it through syncPlaylist before play, next
 * or previous. stop always goes through the service, even when a holder is bound.
 */
package valmefen.babystory.activity;

import android.content.Intent;

import valmefen.babystory.entity.Playlist;
import valmefen.babystory.playback.PlayerEngine;
import valmefen.babystory.playback.PlaybackListener;
import valmefen.babystory.playback.ProxyServer;
import valmefen.babystory.util.AppHelper;

class PlayerController implements PlayerEngine {
    final StoryApplication app;

    PlayerController(StoryApplication app) {
        this.app = app;
    }

    // Forwards the action to PlayerService when no player is bound
    private void sendAction(String action) {
        Intent intent = new Intent(this.app, PlayerService.class);
        intent.setAction(action);
        // Each call delivers a new intent, starting the service first if needed.
        this.app.startService(intent);
    }

    @Override
    public Playlist getPlaylist() {
        return this.app.playlist;
    }

    @Override
    public void seekTo(int offset) {
        // Seeking while unbound is dropped; no intent is sent.
        if (this.app.playerHolder != null) {
            this.app.playerHolder.seekTo(offset);
        }
    }

    @Override
    public void setListener(PlaybackListener listener) {
        this.app.playerListener = listener;
        // The listener is already stored, so this holds whenever it is non-null; the service is
        // skipped only when a null listener is set while unbound.
        if (this.app.playerHolder != null || this.app.playerListener != null) {
            sendAction("bind_listener");
        }
    }

    @Override
    public void setProxy(ProxyServer proxy) {
        if (this.app.playerHolder != null) {
            this.app.playerHolder.setProxy(proxy);
        }
    }

    @Override
    public void setPlaylist(Playlist playlist) {
        this.app.playlist = playlist;
        // Every new list takes the stored play mode, as PlayerService's syncSource gives it.
        playlist.setShuffle(AppHelper.isRandPlayMode(this.app));
        // While unbound the list waits in app.playlist until syncPlaylist hands it over.
        if (this.app.playerHolder != null) {
            this.app.playerHolder.setPlaylist(playlist);
        }
    }

    @Override
    public void playIndex(int index) {
        if (this.app.playerHolder != null) {
            this.app.playerHolder.playIndex(index);
        }
    }

    @Override
    public void next() {
        if (this.app.playerHolder != null) {
            // The sync comes first so a holder bound after setPlaylist has a list before it
            // advances.
            syncPlaylist();
            this.app.playerHolder.next();
            return;
        }
        sendAction("next");
    }

    @Override
    public void pause() {
        // Unlike play, pause has no service fallback and does nothing while unbound.
        if (this.app.playerHolder != null) {
            this.app.playerHolder.pause();
        }
    }

    @Override
    public void play() {
        if (this.app.playerHolder != null) {
            syncPlaylist();
            this.app.playerHolder.play();
            return;
        }
        sendAction("play");
    }

    @Override
    public void previous() {
        if (this.app.playerHolder != null) {
            syncPlaylist();
            this.app.playerHolder.previous();
            return;
        }
        sendAction("prev");
    }

    @Override
    public void stop() {
        sendAction("stop");
    }

    @Override
    public boolean isPlaying() {
        // When unbound this reports not playing; isFullyBuffered reports false and the position 0.
        return this.app.playerHolder != null ? this.app.playerHolder.isPlaying() : false;
    }

    @Override
    public boolean isFullyBuffered() {
        return this.app.playerHolder != null ? this.app.playerHolder.isFullyBuffered() : false;
    }

    @Override
    public boolean isProxyEnabled() {
        return this.app.playerHolder != null ? this.app.playerHolder.isProxyEnabled() : false;
    }

    @Override
    public int getPosition() {
        return this.app.playerHolder != null ? this.app.playerHolder.getPosition() : 0;
    }

    /**
     * Only fills a holder that has no list; a holder that already has one keeps it, so setPlaylist
     * is the way to replace it.
     */
    private void syncPlaylist() {
        if (this.app.playerHolder != null && this.app.playerHolder.getPlaylist() == null && this.app.playlist != null) {
            this.app.playerHolder.setPlaylist(this.app.playlist);
        }
    }

    @Override
    public boolean isPlaybackAllowed() {
        // Reports false while unbound, so CallStateListener does not pause in that case.
        return this.app.playerHolder == null ? false : this.app.playerHolder.isPlaybackAllowed();
    }
}
