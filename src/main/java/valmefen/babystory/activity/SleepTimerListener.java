/*
 * Stops PlayerService on a timer alarm once a positive sleepMinutes has fully elapsed since
 * sleepStartTime; 0 leaves the service running.
 */
package valmefen.babystory.activity;

import valmefen.babystory.playback.TimerListener;

class SleepTimerListener extends TimerListener {
    final PlayerService service;

    SleepTimerListener(PlayerService service) {
        this.service = service;
    }

    @Override
    public void onProgress(int alarmCount) {
        System.out.println("onTimerAlarm:" + alarmCount);
        synchronized (this.service.sleepMinutes) {
            // For example, 30 minutes gives 30 × 60 × 1000 = 1,800,000 ms. The product is computed
            // as int before the cast to long.
            if (this.service.sleepMinutes.intValue() > 0 && System.currentTimeMillis() - this.service.sleepStartTime >= ((long) ((this.service.sleepMinutes.intValue() * 60) * 1000))) {
                this.service.stopSelf();
            }
        }
    }
}
