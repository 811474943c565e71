/*
 * Pauses the service's playback while a call rings or is off hook, and resumes it when the line
 * goes idle, but only if this listener did the pausing. The paused flag records that. After the
 * switch, every non-idle state pauses playback again, whatever isPlaybackAllowed returned.
 */
package valmefen.babystory.activity;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import valmefen.babystory.util.Logger;

class CallStateListener extends PhoneStateListener {
    /**
     * True only after this listener paused allowed playback; cleared on resume and on unrecognised
     * states.
     */
    boolean paused;
    final PlayerService service;

    CallStateListener(PlayerService service) {
        this.paused = false;
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Logger.debug("APP", "onCallStateChanged:");
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (this.service.playback != null && this.paused) {
                    this.service.playback.play();
                    this.paused = false;
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (this.service.playback != null && this.service.playback.isPlaybackAllowed()) {
                    this.service.playback.pause();
                    this.paused = true;
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                if (this.service.playback != null && this.service.playback.isPlaybackAllowed()) {
                    this.service.playback.pause();
                    this.paused = true;
                }
                break;
            default:
                this.paused = false;
        }
        // This pause also runs when playback was not allowed, and then paused stays false, so a
        // later idle state does not call play.
        if (state != TelephonyManager.CALL_STATE_IDLE && this.service.playback != null) {
            this.service.playback.pause();
        }
    }
}
