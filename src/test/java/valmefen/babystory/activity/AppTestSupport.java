/*
 * Base class for the Robolectric tests. Before each test it starts the server, sets up the host
 * conditions and empties the app folder. It then gives subclasses helpers that drive the paused
 * main looper. A test builds MainTabs, opens a tab with show, triggers work, and calls waitFor
 * with a condition. waitFor alternates real sleeps with advancing the looper, so results from
 * AsyncTask threads are delivered. Robolectric records started services without running them;
 * runServices drains those starts and keeps one controller per class for the whole test, so later
 * intents reach the same instance.
 */
package valmefen.babystory.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import storyserver.StoryServer;
import valmefen.babystory.util.AppHelper;

/**
 * What the tests share: the stand-in server, the host's part that Robolectric leaves out (a
 * mounted SD card, media that plays, parallel AsyncTasks for an app that targets SDK 10, tab
 * contents started inside MainTabs, started services run), and waiting for background work.
 */
public abstract class AppTestSupport {
	protected StoryApplication app;
	/**
	 * Keyed by service class name. JUnit makes a new instance for every test, so services never
	 * carry over from one test to the next.
	 */
	private final Map<String, ServiceController<?>> services = new HashMap<>();

	@Before
	public void startHost() throws Exception {
		StoryServer.startOnce();
		// Without this, execute() would queue tasks one after another, and a download held open on
		// the network would block every task behind it.
		AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every data source then reports a 180000 ms duration; tests that record the sources
		// replace this provider with their own.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 10));
		// the app folder's name is fixed when the first test loads AppHelper, so empty it here
		delete(new File(AppHelper.appDir));
		new File(AppHelper.appDir).mkdirs();
		app = StoryApplication.getInstance();
		// The handlers are static and would otherwise keep entries from the previous test.
		DownloadService.handlers.clear();
	}

	/**
	 * Depth-first: children go first because File.delete fails on a non-empty directory. listFiles
	 * gives null for a plain file or a missing path, which ends the recursion.
	 */
	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	/** Lets background work finish and its results reach the main thread, as time passes. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 300 rounds of 20 ms, about six seconds. On timeout it returns without failing,
		// and the caller's next assertion reports the problem.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			// The sleep gives background threads real time. idleFor then moves the main looper's
			// clock on by the same 20 ms and runs whatever has become due, such as posted results
			// and delayed messages.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// A last idle runs anything already queued, such as the onPostExecute of a task that
		// finished in the final round.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a dialog's button; the dialog calls its listener from the main thread's queue. */
	static void press(AlertDialog dialog, int button) {
		// The click only queues the listener call; the idle below runs it before the method
		// returns.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean finished(AsyncTask task) {
		// Null-safe, so a condition can be polled before the activity has created its task; a null
		// task counts as not finished.
		return task != null && task.getStatus() == AsyncTask.Status.FINISHED;
	}

	static MainTabs startMainTabs() {
		// setup runs create, start, postCreate, resume and visible, so the tasks started in
		// onCreate are already running when this returns.
		return Robolectric.buildActivity(MainTabs.class).setup().get();
	}

	/** Checks the tab's radio button and starts the tab's activity inside MainTabs, as its TabHost would. */
	static <T extends Activity> T show(MainTabs tabs, int radio, Class<T> type) {
		// The click only switches MainTabs' current tab; the tab's activity is built separately
		// below.
		tabs.findViewById(radio).performClick();
		ActivityController<T> controller = Robolectric.buildActivity(type);
		// Set before setup, so getParent() already answers MainTabs inside the tab's onCreate.
		shadowOf(controller.get()).setParent(tabs);
		return controller.setup().get();
	}

	/** Runs the services that the app started, each intent in order, in one instance a class, as a device would. */
	<T extends Service> T runServices(Class<T> type) {
		Intent intent;
		// Each intent returned is removed from the queue. The loop therefore ends only when every
		// start has been consumed, including starts that the services make while they run.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ServiceController<?> service = services.get(intent.getComponent().getClassName());
			if (service == null) {
				// create runs once per class; later intents for the same class only reach
				// onStartCommand on that instance.
				service = Robolectric.buildService(classOf(intent), intent).create();
				services.put(intent.getComponent().getClassName(), service);
			}
			// Every intent is delivered with no flags and start id 1.
			service.withIntent(intent).startCommand(0, 1);
		}
		// Runs the work that the services posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		ServiceController<?> service = services.get(type.getName());
		// Null when no service of that class was started during this test.
		return service == null ? null : type.cast(service.get());
	}

	private static Class<? extends Service> classOf(Intent intent) {
		try {
			// Every started intent must name a component; the service class is loaded by that
			// name.
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	PlayerService runPlayerService() {
		return runServices(PlayerService.class);
	}
}
