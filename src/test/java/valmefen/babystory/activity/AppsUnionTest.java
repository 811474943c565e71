/*
 * Checks the apps corner that the favourites tab's btnBird button opens: a list of three apps with
 * titles, intros and icons, opening an app's link, and going back. It also checks how icons are
 * kept on disk and in memory, and fetched again only when the file's size no longer matches.
 */
package valmefen.babystory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valmefen.android.babystoryjxih.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import valmefen.babystory.util.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class AppsUnionTest extends AppTestSupport {

	private AppsUnion appsCorner() throws Exception {
		TabFavorite tab = show(startMainTabs(), R.id.radio_favorite, TabFavorite.class);
		tab.findViewById(R.id.btnBird).performClick();
		// The click only records an intent. Building AppsUnion from that intent is what starts the
		// activity, with the same extras.
		AppsUnion apps = Robolectric.buildActivity(AppsUnion.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		// The list data must have loaded before the adapter has rows to check.
		waitFor(() -> finished(apps.loadTask));
		return apps;
	}

	@Test
	public void theAppListShowsIconsAndIntrosAndOpensALink() throws Exception {
		AppsUnion apps = appsCorner();
		ListView list = apps.findViewById(R.id.listView1);
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("宝宝识字", ((TextView) first.findViewById(R.id.labTitle)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.labIntro).getVisibility());
		assertEquals("a two-character intro is hidden", View.GONE,
				list.getAdapter().getView(1, null, list).findViewById(R.id.labIntro).getVisibility());
		AutoImageView icon = first.findViewById(R.id.imgIcon);
		// Icons load asynchronously; the drawable becomes a BitmapDrawable only after the file has
		// been fetched and decoded.
		waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
		// The fetched icon is also kept as a file under AppHelper.picDir.
		assertTrue(new File(AppHelper.picDir + "a1.png").exists());

		// Clicks the third row, position 2 with id 2; it should send an ACTION_VIEW intent for
		// that app's link.
		list.performItemClick(null, 2, 2);
		Intent link = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://apps.storyserver.example/suanshu", link.getDataString());
		apps.findViewById(R.id.btnBack).performClick();
		assertTrue(apps.isFinishing());
	}

	@Test
	public void anIconIsDownloadedOnceAndAgainOnlyWhenItsSizeDiffers() throws Exception {
		AppsUnion apps = appsCorner();
		ListView list = apps.findViewById(R.id.listView1);
		AutoImageView first = list.getAdapter().getView(0, null, list).findViewById(R.id.imgIcon);
		File icon = new File(AppHelper.picDir + "a1.png");
		waitFor(() -> first.getDrawable() instanceof BitmapDrawable);
		long size = icon.length();

		// A second getView for the same row must reuse what the first one stored.
		AutoImageView again = list.getAdapter().getView(0, null, list).findViewById(R.id.imgIcon);
		assertNull("shown from the file, no download", ReflectionHelpers.getField(again, "loadTask"));
		assertTrue(again.getDrawable() instanceof BitmapDrawable);

		// Clearing the memory cache makes the next getView look at the file. Overwriting the file
		// with three bytes gives it a size that differs from the fetched one.
		AutoImageView.cache.clear();
		try (FileOutputStream damaged = new FileOutputStream(icon)) {
			damaged.write(new byte[3]);
		}
		// The size mismatch is expected to start a new download, so waitFor polls until the file
		// length is back to the original size.
		list.getAdapter().getView(0, null, list);
		waitFor(() -> icon.length() == size);
		assertEquals("downloaded again", size, icon.length());
		// After the new download, the decoded image is cached again under its file path.
		assertTrue(AutoImageView.cache.containsKey(AppHelper.picDir + "a1.png"));
	}
}
