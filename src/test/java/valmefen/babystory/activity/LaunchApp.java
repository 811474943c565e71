/*
 * Runs in native graphics mode on a fixed 360x640dp hdpi screen, so the saved images have a set
 * size and real pixels. launch waits for each screen's background tasks before saving it. save
 * measures and lays out the window's decor view at the display size and draws it into a bitmap
 * written as PNG.
 */
package valmefen.babystory.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valmefen.android.babystoryjxih.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app as a user would, in its host here. With AppTestSupport's host part it
 * starts the stand-in server, launches Welcome, follows it to MainTabs, shows each tab and the
 * apps corner as MainTabs would host them, and saves a PNG of each screen under target/screens/.
 * Not a test; run it with mvn -B test -Dtest=LaunchApp (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class LaunchApp extends AppTestSupport {

	@Test
	public void launch() throws Exception {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		save(welcome, "01-welcome");
		Intent next = null;
		// Real sleeps of 100 ms until Welcome has started its next activity; this loop has no time
		// limit.
		while (next == null) {
			Thread.sleep(100);
			next = shadowOf(welcome).getNextStartedActivity();
		}
		// MainTabs is built from Welcome's intent, so it gets the same extras.
		MainTabs tabs = Robolectric.buildActivity(MainTabs.class, next).setup().get();
		waitFor(() -> finished(tabs.checkTask));

		TabPlaying playing = show(tabs, R.id.radio_playing, TabPlaying.class);
		// hotStoriesTask may never be created, so null also counts as done here.
		waitFor(() -> playing.hotStoriesTask == null || finished(playing.hotStoriesTask));
		save(playing, "02-playing");

		TabCategory category = show(tabs, R.id.radio_category, TabCategory.class);
		waitFor(() -> finished(category.categoryTask));
		// The grid's icons load after the categories do; settle gives them time to arrive.
		settle();
		save(category, "03-category");

		save(show(tabs, R.id.radio_favorite, TabFavorite.class), "04-favorite");
		save(show(tabs, R.id.radio_setting, TabSetting.class), "05-setting");

		// The apps corner is opened from the category tab's btnBird.
		category.findViewById(R.id.btnBird).performClick();
		AppsUnion apps = Robolectric.buildActivity(AppsUnion.class, shadowOf(category).getNextStartedActivity()).setup().get();
		waitFor(() -> finished(apps.loadTask));
		settle();
		save(apps, "06-apps");
	}

	/** Gives the icon downloads that a list started time to arrive. */
	static void settle() throws InterruptedException {
		// waitFor with a clock condition: about one second of sleeping and looper advance, well
		// inside waitFor's limit of about six seconds.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() >= end);
	}

	static void save(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		// At hdpi, 360x640dp gives 540x960 pixels.
		int width = view.getResources().getDisplayMetrics().widthPixels;
		int height = view.getResources().getDisplayMetrics().heightPixels;
		// The off-screen decor view has not been laid out, so it is measured at exactly the
		// display size and placed at the origin before drawing.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// PNG is lossless and ignores the quality argument.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
