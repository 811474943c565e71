/*
 * Exercises the category tab: the root grid of three categories, drilling into a subcategory and
 * then a story list, and walking back through the cache to the root. It also covers the double
 * back press that goes home, the cached-list path that skips the wait dialog, the error toasts,
 * and the search and apps buttons. Every fetch runs as categoryTask or storyTask, so helpers wait
 * for those tasks to finish before reading the grid or list adapters.
 */
package valmefen.babystory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmefen.android.babystoryjxih.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import valmefen.babystory.network.ApiResult;
import valmefen.babystory.util.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class TabCategoryTest extends AppTestSupport {

	/**
	 * Waits for the load the tab starts when shown, so the grid holds the root list.
	 */
	private TabCategory openCategoryTab() throws Exception {
		TabCategory tab = show(startMainTabs(), R.id.radio_category, TabCategory.class);
		waitFor(() -> finished(tab.categoryTask));
		return tab;
	}

	/**
	 * Builds a fresh item view from the adapter at that position and reads its title label.
	 */
	private static String gridTitle(TabCategory tab, int position) {
		GridView grid = tab.findViewById(R.id.gridView1);
		View item = grid.getAdapter().getView(position, null, grid);
		return ((TextView) item.findViewById(R.id.labTitle)).getText().toString();
	}

	/**
	 * A tap may open a subcategory through categoryTask or a story list through storyTask.
	 * storyTask can still be null when no story list has been asked for, so the wait allows for
	 * that and covers both.
	 */
	static void tapGrid(TabCategory tab, int position) throws Exception {
		GridView grid = tab.findViewById(R.id.gridView1);
		grid.performItemClick(null, position, position);
		waitFor(() -> finished(tab.categoryTask) && (tab.storyTask == null || finished(tab.storyTask)));
	}

	@Test
	public void browsesTheTreeAndWalksBackToHome() throws Exception {
		TabCategory tab = show(startMainTabs(), R.id.radio_category, TabCategory.class);
		// With nothing cached, the first load shows one ProgressDialog.
		assertEquals("a wait dialog while nothing is cached", 1, progressDialogsShown());
		waitFor(() -> finished(tab.categoryTask));
		GridView grid = tab.findViewById(R.id.gridView1);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("童话故事", gridTitle(tab, 0));
		View first = grid.getAdapter().getView(0, null, grid);
		// The first category's icon is saved to picDir as c1.png before it appears as a bitmap.
		// The third category has no icon and keeps the icon_category1 drawable.
		waitFor(() -> new File(AppHelper.picDir + "c1.png").exists());
		waitFor(() -> ((ImageView) first.findViewById(R.id.imgIcon)).getDrawable() instanceof BitmapDrawable);
		ImageView noIcon = grid.getAdapter().getView(2, null, grid).findViewById(R.id.imgIcon);
		assertEquals(R.drawable.icon_category1, shadowOf(noIcon.getDrawable()).getCreatedFromResId());

		tapGrid(tab, 0);
		assertEquals("童话故事", ((TextView) tab.findViewById(R.id.labTitle)).getText().toString());
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("格林童话", gridTitle(tab, 0));

		// The second tap lands on a category that lists stories, so the list replaces the grid.
		// Its first row shows a 5:12 duration and the btn_love_0 heart.
		tapGrid(tab, 0);
		ListView stories = tab.findViewById(R.id.listView1);
		assertEquals(View.VISIBLE, stories.getVisibility());
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(3, stories.getAdapter().getCount());
		View row = stories.getAdapter().getView(0, null, stories);
		assertEquals("小红帽", ((TextView) row.findViewById(R.id.labTitle)).getText().toString());
		assertEquals("5:12", ((TextView) row.findViewById(R.id.labdurable)).getText().toString());
		assertEquals(R.drawable.btn_love_0, shadowOf(row.findViewById(R.id.btnLove).getBackground()).getCreatedFromResId());

		// Back from the story list shows the cached subcategory grid immediately, with no task to
		// wait for; back again reloads the root.
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("cached at once", 2, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, grid.getVisibility());
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		waitFor(() -> finished(tab.categoryTask));
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(View.GONE, tab.findViewById(R.id.btnBack).getVisibility());
		// Leaving and returning to the tab after entering a subcategory brings back the root list.
		tapGrid(tab, 0);
		tab.onPause();
		tab.onResume();
		waitFor(() -> finished(tab.categoryTask));
		assertEquals("the root again on return", 3, grid.getAdapter().getCount());

		// At the root, the first back press only shows a toast and starts nothing; a second press
		// starts the home-screen intent.
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次回到桌面", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tab).getNextStartedActivity());
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		Intent home = shadowOf(tab).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void aCachedListShowsAtOnceAndStandsWhenTheServerHasNothingNewer() throws Exception {
		openCategoryTab();
		// The first load saved the root's version, 4, and its three children.
		assertEquals(4, app.getCategoryVersion(0));
		assertEquals(3, app.loadCategoryChildren(0).size());
		// the same version with a different cached list: only the saved version keeps it standing
		app.saveCategoryChildren(0, "[{\"Id\":1,\"Title\":\"只有一个\",\"Total\":2,\"HasChild\":true,\"IconUrl\":\"\",\"Version\":3}]");
		int dialogs = progressDialogsShown();

		// A fresh tab shows the cached single item before its task ends. After the task it still
		// has one item, so the server's answer did not replace it.
		TabCategory again = show(startMainTabs(), R.id.radio_category, TabCategory.class);
		assertEquals("只有一个", gridTitle(again, 0));
		waitFor(() -> finished(again.categoryTask));
		assertEquals(1, ((GridView) again.findViewById(R.id.gridView1)).getAdapter().getCount());
		assertEquals("no wait dialog with a cached list", dialogs, progressDialogsShown());
	}

	/**
	 * Counts only ProgressDialogs among all dialogs shown so far, so other dialogs do not change
	 * the total.
	 */
	private static int progressDialogsShown() {
		int count = 0;
		for (Object dialog : ShadowDialog.getShownDialogs())
			count += dialog instanceof ProgressDialog ? 1 : 0;
		return count;
	}

	@Test
	public void serverErrorsUnreachableHostAndNonJsonRepliesGiveTheirToasts() throws Exception {
		TabCategory tab = openCategoryTab();
		// Category 99 has no stories, which gives its own toast.
		tab.showStories(99, "不存在");
		waitFor(() -> finished(tab.storyTask));
		assertEquals("no story list in category 99", ShadowToast.getTextOfLatestToast());

		// With a host that cannot be reached in HttpServerHost, the category load fails with the
		// network error toast.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("HttpServerHost", "nowhere.example").commit();
		tab.showCategory(1, "童话故事");
		waitFor(() -> finished(tab.categoryTask));
		assertEquals(tab.getString(R.string.error_NetWorkErr), ShadowToast.getTextOfLatestToast());

		// The callback is fed a plain-text body directly, without any request. Parsing it into
		// result fails, and onLoaded then shows the JSON parse error toast.
		CategoryLoadTask task = new CategoryLoadTask(tab, 2, "寓言故事");
		ApiResult result = new ApiResult();
		new CategoryLoadCallback(task, result).onStringResponse(null, null, "Service Unavailable");
		task.onLoaded(result);
		assertEquals(tab.getString(R.string.error_parsejson_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theKeywordBoxSearchesOnlyWithAKeywordAndTheBirdOpensTheAppsCorner() throws Exception {
		TabCategory tab = openCategoryTab();
		EditText keyword = tab.findViewById(R.id.txtKeyword);
		// Searching with an empty box sets an error on it and starts no activity.
		tab.findViewById(R.id.btnSearch).performClick();
		assertEquals(tab.getString(R.string.alert_miss_input), keyword.getError().toString());
		assertNull(shadowOf(tab).getNextStartedActivity());

		keyword.setText("小红帽");
		tab.findViewById(R.id.btnSearch).performClick();
		Intent search = shadowOf(tab).getNextStartedActivity();
		assertEquals(TabSearch.class.getName(), search.getComponent().getClassName());
		assertEquals("小红帽", search.getStringExtra("Keyword"));

		// The bird button opens AppsUnion without finishing the category tab.
		tab.findViewById(R.id.btnBird).performClick();
		assertEquals(AppsUnion.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		assertFalse(tab.isFinishing());
	}
}
