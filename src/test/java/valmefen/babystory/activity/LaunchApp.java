package valmefen.babystory.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.valmefen.android.babystoryjxih.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import storyserver.StoryServer;

/**
 * The start: runs the app as a user would, in its host here. It starts the stand-in server,
 * launches Welcome, follows it to MainTabs, shows each tab and the apps corner as MainTabs would
 * host them, and saves a PNG of each screen under target/screens/. Not a test; run it with
 * mvn -B test -Dtest=LaunchApp (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		StoryServer.startOnce();
		// a device runs AsyncTasks in parallel for apps that target SDK 12 or lower
		AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		save(welcome, "01-welcome");
		Intent next = null;
		while (next == null) {
			Thread.sleep(100);
			next = shadowOf(welcome).getNextStartedActivity();
		}
		MainTabs tabs = Robolectric.buildActivity(MainTabs.class, next).setup().get();
		waitFor(() -> tabs.checkTask.getStatus() == AsyncTask.Status.FINISHED);

		TabPlaying playing = show(tabs, R.id.radio_playing, TabPlaying.class);
		waitFor(() -> playing.hotStoriesTask == null || playing.hotStoriesTask.getStatus() == AsyncTask.Status.FINISHED);
		save(playing, "02-playing");

		TabCategory category = show(tabs, R.id.radio_category, TabCategory.class);
		waitFor(() -> category.categoryTask.getStatus() == AsyncTask.Status.FINISHED);
		settle();
		save(category, "03-category");

		save(show(tabs, R.id.radio_favorite, TabFavorite.class), "04-favorite");
		save(show(tabs, R.id.radio_setting, TabSetting.class), "05-setting");

		category.findViewById(R.id.btnBird).performClick();
		AppsUnion apps = Robolectric.buildActivity(AppsUnion.class, shadowOf(category).getNextStartedActivity()).setup().get();
		waitFor(() -> apps.loadTask.getStatus() == AsyncTask.Status.FINISHED);
		settle();
		save(apps, "06-apps");
	}

	/** Checks the tab's radio button and starts the tab's activity inside MainTabs, as its TabHost would. */
	static <T extends Activity> T show(MainTabs tabs, int radio, Class<T> type) {
		tabs.findViewById(radio).performClick();
		org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type);
		ReflectionHelpers.setField(controller.get(), "mParent", tabs);
		return controller.setup().get();
	}

	/** Lets background work finish and its results reach the main thread. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Gives the icon downloads that a list started time to arrive. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void save(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		int width = view.getResources().getDisplayMetrics().widthPixels;
		int height = view.getResources().getDisplayMetrics().heightPixels;
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
