/*
 * Drives downloads of three favourite stories through TabFavorite and DownloadService. The
 * requests go to a RecordingServer, which can hold a response open on a latch. Setup clears the
 * peak-hour window and adds the favourites. Each tap clicks a row button and then runs the
 * services that the click started. The tests follow each row's Download, Cancel and Done buttons
 * and its progress bar as a download moves from waiting to running to done. They also cover the
 * confirmation before a running download is cancelled, the refusals for the daily limit and for
 * peak hours, and a reached limit cancelling the whole queue.
 */
package valmefen.babystory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.valmefen.android.babystoryjxih.R;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import valmefen.babystory.entity.Download;
import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.util.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTestSupport {
	RecordingServer mediaHost;
	TabFavorite favorites;
	ListView list;

	@Before
	public void favouritesOnAMediaHost() throws Exception {
		mediaHost = new RecordingServer();
		// Each story body is 30000 bytes; that is the progress bar maximum and the file length
		// checked later.
		mediaHost.body = new byte[30000];
		app.setMediaServerHost(mediaHost.host);
		// With start and end both 0, downloads are expected to run at any hour; a later test sets
		// the end to 24 so that every hour is peak.
		StoryApplication.fastigiumStartHour = 0;
		StoryApplication.fastigiumEndHour = 0;
		app.getFavorites();
		for (int id : new int[] { 103, 122, 312 }) {
			MediaEntity story = new MediaEntity();
			story.id = id;
			story.title = "故事" + id;
			// The url's own host is not where the request goes: the first test sees GET
			// /stories/103.mp3 arrive at the recording host set above.
			story.url = "http://media.example/stories/" + id + ".mp3";
			app.addFavorite(story);
		}
		favorites = show(startMainTabs(), R.id.radio_favorite, TabFavorite.class);
		list = favorites.findViewById(R.id.listView1);
	}

	@After
	public void usualLimits() {
		// These limits are static and outlive a test, so they are put back after each one.
		StoryApplication.freeDownloadOnDay = 10;
		StoryApplication.fastigiumStartHour = 19;
		StoryApplication.fastigiumEndHour = 22;
	}

	private View row(int position) {
		// A fresh row from the adapter each time, so assertions see the list's current state.
		return list.getAdapter().getView(position, null, list);
	}

	private void tap(int position, int button) {
		row(position).findViewById(button).performClick();
		// Runs the DownloadService intents that the click started.
		runServices(DownloadService.class);
	}

	private static boolean shows(View row, int button) {
		return row.findViewById(button).getVisibility() == View.VISIBLE;
	}

	@Test
	public void downloadsQueueShowTheirProgressAndCountWhenDone() throws Exception {
		// The latch keeps the response open, so the first download stays running partway through.
		mediaHost.hold = new CountDownLatch(1);
		tap(0, R.id.btnDownload);
		// itemMap is keyed by the url that mediaHost.url builds from the story id.
		waitFor(() -> ((Download) favorites.itemMap.get(mediaHost.url("103"))).progress > 0);
		assertTrue(mediaHost.requests.get(0).startsWith("GET /stories/103.mp3 "));
		tap(1, R.id.btnDownload);
		waitFor(() -> favorites.itemMap.size() == 2);
		ProgressBar running = row(0).findViewById(R.id.prsDownload);
		assertTrue(shows(row(0), R.id.btnCancel));
		assertEquals(30000, running.getMax());
		// While the latch holds, 15000 of the 30000 bytes have arrived.
		assertEquals(15000, running.getProgress());
		assertTrue("waiting", shows(row(1), R.id.btnCancel));
		// The queued second download already shows Cancel, but its bar's maximum is still 0
		// because it has not started.
		assertEquals(0, ((ProgressBar) row(1).findViewById(R.id.prsDownload)).getMax());

		mediaHost.hold.countDown();
		waitFor(() -> new File(AppHelper.appDir + "122.mp3").exists());
		// Both finished downloads count toward today's total.
		waitFor(() -> app.getTodayDownloadCount() == 2);
		assertEquals(30000, new File(AppHelper.appDir + "103.mp3").length());
		assertTrue(shows(row(0), R.id.btnDone));
		assertTrue(shows(row(1), R.id.btnDone));
		// The third story was never tapped, so it still offers Download.
		assertTrue(shows(row(2), R.id.btnDownload));
		assertEquals(2, app.getTodayDownloadCount());
	}

	@Test
	public void cancelAsksWhileRunningTheLimitAndPeakHoursRefuse() throws Exception {
		mediaHost.hold = new CountDownLatch(1);
		tap(0, R.id.btnDownload);
		waitFor(() -> ((Download) favorites.itemMap.get(mediaHost.url("103"))).progress > 0);
		tap(1, R.id.btnDownload);
		// Cancelling a waiting download needs no confirmation and takes it out of itemMap at once.
		tap(1, R.id.btnCancel);
		waitFor(() -> favorites.itemMap.size() == 1);
		assertTrue("a waiting one leaves at once", shows(row(1), R.id.btnDownload));
		// A running download asks first. The positive button sends the cancel, and runServices
		// delivers it to the service.
		tap(0, R.id.btnCancel);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(favorites.getString(R.string.alert_cancel_download), shadowOf(ask).getMessage().toString());
		press(ask, AlertDialog.BUTTON_POSITIVE);
		runServices(DownloadService.class);
		assertTrue(shows(row(0), R.id.btnDownload));
		// Releases the held response so that the recording server can finish.
		mediaHost.hold.countDown();

		// A limit of 0 refuses the tap with the daily-limit message. Then, with the limit still 0
		// and every hour made peak, the peak message is shown, so peak hours are checked before
		// the limit.
		StoryApplication.freeDownloadOnDay = 0;
		tap(2, R.id.btnDownload);
		assertEquals("每天最多下载0个故事，请明天再来", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		StoryApplication.fastigiumEndHour = 24;
		tap(2, R.id.btnDownload);
		assertEquals("每天0点到24点是高峰时段，暂停下载", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Neither refusal queued the story.
		assertNull(favorites.itemMap.get(mediaHost.url("312")));
	}

	@Test
	public void reachingTheDaysLimitCancelsTheRunningAndTheWaitingDownloads() throws Exception {
		// With a limit of 1, the first download finishing reaches the limit.
		StoryApplication.freeDownloadOnDay = 1;
		CountDownLatch first = new CountDownLatch(1), second = new CountDownLatch(1);
		mediaHost.hold = first;
		tap(0, R.id.btnDownload);
		waitFor(() -> ((Download) favorites.itemMap.get(mediaHost.url("103"))).progress > 0);
		tap(1, R.id.btnDownload);
		tap(2, R.id.btnDownload);
		// The latch is swapped before the first one is released, so the second download is held in
		// its turn.
		mediaHost.hold = second;
		first.countDown();
		waitFor(() -> ((Download) favorites.itemMap.get(mediaHost.url("122"))).progress > 0);
		// Running the services delivers what reaching the limit sent, and the service's task is
		// expected to be cancelled.
		DownloadService service = runServices(DownloadService.class);
		assertTrue("no download runs after cancel all", service.task.isCancelled());
		// Lets the held second response finish.
		second.countDown();
	}
}
