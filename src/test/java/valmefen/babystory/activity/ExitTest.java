/*
 * Checks that choosing the exit item in MainTabs' options menu stops PlayerService and
 * DownloadService, in that order.
 */
package valmefen.babystory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valmefen.android.babystoryjxih.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitTest extends AppTestSupport {

	@Test
	public void theExitItemStopsPlaybackAndDownloads() {
		MainTabs tabs = startMainTabs();
		assertTrue(shadowOf(tabs).clickMenuItem(R.string.optionmenu_exit));
		// getNextStoppedService returns the stop requests in the order they were made, so the
		// order of these two asserts is part of the check.
		assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
