/*
 * Playback listener the service installs on its player. It relays each event to
 * service.playbackListener when one is set, and adds service-side work: a notification, a Wi-Fi
 * lock and an analytics event on track change, and lock release plus notification removal on stop.
 * isActive combines the relayed listener's answer with the Wi-Fi-only and roaming preferences to
 * decide whether playback may continue.
 */
package valmefen.babystory.activity;

import android.preference.PreferenceManager;

import com.stats.agent.AnalyticsAgent;

import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.playback.PlaybackListener;

class ServiceListenerAdapter implements PlaybackListener {
    final PlayerService service;

    ServiceListenerAdapter(PlayerService service) {
        this.service = service;
    }

    @Override
    public void onPaused() {
        if (this.service.playbackListener != null) {
            this.service.playbackListener.onPaused();
        }
    }

    @Override
    public void onStopped() {
        this.service.wifiLock.release();
        this.service.notificationManager.cancel(667667);
        if (this.service.playbackListener != null) {
            this.service.playbackListener.onStopped();
        }
    }

    @Override
    public void onBuffering(int progress) {
        if (this.service.playbackListener != null) {
            this.service.playbackListener.onBuffering(progress);
        }
    }

    @Override
    public void onProgress(int currentPos, int totalLength) {
        if (this.service.playbackListener != null) {
            this.service.playbackListener.onProgress(currentPos, totalLength);
        }
    }

    @Override
    public void onTrackChanged(MediaEntity entity) {
        // The notification is shown before the relayed listener hears of the new track.
        this.service.showNotification(entity);
        if (this.service.playbackListener != null) {
            this.service.playbackListener.onTrackChanged(entity);
        }
        // The Wi-Fi lock is taken on each track change and released only in onStopped.
        this.service.wifiLock.acquire();
        AnalyticsAgent.onEvent(this.service, "Play");
    }

    @Override
    public void onError(int errorCode) {
        if (this.service.playbackListener != null) {
            this.service.playbackListener.onError(errorCode);
        }
    }

    @Override
    public boolean isActive() {
        // A set listener can veto playback; with no listener this check passes.
        if (this.service.playbackListener != null && !this.service.playbackListener.isActive()) {
            return false;
        }
        // wifi_only defaults to false. When it is on, playback is refused while Wi-Fi is disabled;
        // the check is whether Wi-Fi is enabled, not whether it is connected.
        if (PreferenceManager.getDefaultSharedPreferences(this.service).getBoolean("wifi_only", false) && !this.service.wifiManager.isWifiEnabled()) {
            return false;
        }
        // Without Wi-Fi, roaming protection blocks playback while roaming
        boolean preferRoaming = PreferenceManager.getDefaultSharedPreferences(this.service).getBoolean("roaming_protection", true);
        // For example, with Wi-Fi off, protection at its default true and the phone roaming, all
        // three tests fail and this returns false; any one of them true allows playback.
        if (this.service.wifiManager.isWifiEnabled() || !preferRoaming || !this.service.telephony.isNetworkRoaming()) {
            return true;
        }
        return false;
    }
}
