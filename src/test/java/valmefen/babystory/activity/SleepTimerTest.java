/*
 * Checks the sleep timer. Choosing minutes in the playing tab's dialog saves them, and running the
 * service announces the timer and takes a wake lock. A SleepTimerListener tick stops the service
 * once the chosen minutes have passed since sleepStartTime, and choosing zero ends the timer. A
 * second test runs TimeMachineTask directly and checks that its ticks arrive in order until it is
 * stopped.
 */
package valmefen.babystory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;

import com.valmefen.android.babystoryjxih.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import valmefen.babystory.playback.TimeMachineTask;
import valmefen.babystory.playback.TimerListener;
import valmefen.babystory.util.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest extends AppTestSupport {

	/**
	 * The dialog is the latest one shown, opened by the sleep button, and clicking an option must
	 * close it.
	 */
	private static void choose(TabPlaying tab, int option) {
		tab.findViewById(R.id.btnSleep).performClick();
		SleepDialog dialog = (SleepDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(option).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theChosenMinutesStopTheServiceAndZeroEndsTheTimer() throws Exception {
		TabPlaying tab = show(startMainTabs(), R.id.radio_playing, TabPlaying.class);
		choose(tab, R.id.rdo30);
		assertEquals(30, AppHelper.getSleepMinute(app));
		PlayerService service = runPlayerService();
		assertEquals("30分钟后停止播放", ShadowToast.getTextOfLatestToast());
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());

		SleepTimerListener tick = new SleepTimerListener(service);
		// sleepStartTime is set back 29 minutes, so a tick at 29 is short of the 30 chosen. Moving
		// it back one more minute makes the next tick stop the service.
		service.sleepStartTime = System.currentTimeMillis() - 29 * 60000L;
		tick.onProgress(29);
		assertFalse(shadowOf(service).isStoppedBySelf());
		service.sleepStartTime -= 60000L;
		tick.onProgress(30);
		assertTrue(shadowOf(service).isStoppedBySelf());

		choose(tab, R.id.rdo0);
		// Running the service again after choosing zero shows the stop-sleep-mode toast and
		// releases the wake lock it held.
		runPlayerService();
		assertEquals(tab.getString(R.string.alert_stop_sleepmode), ShadowToast.getTextOfLatestToast());
		assertFalse(wakeLock.isHeld());
	}

	@Test
	public void theTimeMachineTicksInOrderUntilStopped() throws Exception {
		List<Integer> ticks = new ArrayList<>();
		// The listener collects every tick; the test only needs the first three, in the order 1,
		// 2, 3, before it stops the task.
		TimeMachineTask timer = new TimeMachineTask(10, new TimerListener() {
			public void onProgress(int tick) {
				ticks.add(tick);
			}
		});
		timer.execute();
		waitFor(() -> ticks.size() >= 3);
		// setStopped ends the task, and waiting for it to finish shows that the flag is honoured.
		timer.setStopped(true);
		waitFor(() -> finished(timer));
		assertTrue(finished(timer));
		assertEquals(List.of(1, 2, 3), ticks.subList(0, 3));
	}
}
