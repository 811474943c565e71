/*
 * Starts the app from the Welcome splash and follows it into MainTabs, whose first tab is
 * TabPlaying. It then clicks each bottom radio button and checks that the tab host switches to the
 * matching tab tag.
 */
package valmefen.babystory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import com.valmefen.android.babystoryjxih.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void welcomeOpensMainTabsAndEachRadioShowsItsTab() throws Exception {
		assertNotNull(StoryApplication.getInstance());
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		Intent next = null;
		// The splash starts MainTabs asynchronously, so the test polls up to 50 times at 100 ms,
		// five seconds in all, for the started intent.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(welcome).getNextStartedActivity();
		}
		assertNotNull("the splash opens MainTabs", next);
		assertEquals(MainTabs.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		// MainTabs is built from the very intent the splash sent, so it receives whatever Welcome
		// put in it.
		MainTabs tabs = Robolectric.buildActivity(MainTabs.class, next).setup().get();
		assertEquals("TabPlaying", tabs.getTabHost().getCurrentTabTag());
		int[] radios = { R.id.radio_category, R.id.radio_favorite, R.id.radio_setting, R.id.radio_playing };
		String[] tags = { "TabCategory", "TabFavorite", "TabSetting", "TabPlaying" };
		// radios and tags are paired by index, and the playing radio comes last, so the tab ends
		// where it started.
		for (int i = 0; i < radios.length; i++) {
			((RadioButton) tabs.findViewById(radios[i])).performClick();
			assertEquals(tags[i], tabs.getTabHost().getCurrentTabTag());
		}
	}
}
