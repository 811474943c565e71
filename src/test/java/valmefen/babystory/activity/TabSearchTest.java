/*
 * Tests the search screen opened with a Keyword extra. Hits from the app's server play at once,
 * while hits from the outside music site are resolved to a real address by playUrlTask before
 * playing. An empty keyword is refused, a dead outside address shows a toast, and the outside site
 * is asked only when the server returns nothing. The site's page parser is checked cell by cell.
 * Each search waits for searchTask, and each outside play waits for playUrlTask.
 */
package valmefen.babystory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmefen.android.babystoryjxih.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.util.SogouMusicSource;

@RunWith(RobolectricTestRunner.class)
public class TabSearchTest extends AppTestSupport {

	/**
	 * Builds TabSearch with the keyword as its launch extra, as the category tab's search button
	 * sends it, and waits for the search it starts.
	 */
	private TabSearch search(String keyword) throws Exception {
		TabSearch tab = Robolectric.buildActivity(TabSearch.class,
				new Intent(app, TabSearch.class).putExtra("Keyword", keyword)).setup().get();
		waitFor(() -> finished(tab.searchTask));
		return tab;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void serverHitsPlayAtOnceAndOutsideHitsPlayTheirRealAddress() throws Exception {
		// MainTabs is set up first with the category tab shown, so picking a result can finish the
		// search and switch the host to TabPlaying.
		MainTabs tabs = startMainTabs();
		show(tabs, R.id.radio_category, TabCategory.class);
		TabSearch tab = search("小红帽");
		ListView results = tab.findViewById(R.id.listView1);
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("小红帽", text(results.getAdapter().getView(0, null, results), R.id.labTitle));
		// A server hit becomes a one-story playlist, closes the search and shows TabPlaying.
		results.performItemClick(null, 0, 0);
		assertEquals(1, app.getPlayerEngine().getPlaylist().size());
		assertEquals("小红帽", app.getPlayerEngine().getPlaylist().getCurrent().title);
		assertTrue(tab.isFinishing());
		assertEquals("TabPlaying", tabs.getTabHost().getCurrentTabTag());

		show(tabs, R.id.radio_category, TabCategory.class);
		TabSearch outside = search("摇篮曲");
		results = outside.findViewById(R.id.listView1);
		// The two rows for this keyword carry the outside site's size, format, source name and
		// speed icon.
		assertEquals(2, results.getAdapter().getCount());
		View row = results.getAdapter().getView(0, null, results);
		assertEquals("摇篮曲", text(row, R.id.labTitle));
		assertEquals("102.40KB", text(row, R.id.labSize));
		assertEquals("128K", text(row, R.id.labFormat));
		assertEquals("宝宝音乐网", text(row, R.id.labAuthor));
		assertEquals(0x7f02003e + 7, shadowOf(((ImageView) row.findViewById(R.id.imgSpeed)).getDrawable()).getCreatedFromResId());
		// Picking an outside row first runs playUrlTask to fetch the file address, and the
		// playlist's current url is that fetched address.
		results.performItemClick(null, 0, 0);
		waitFor(() -> finished(outside.playUrlTask));
		assertEquals("http://music.songhost.example/song/1.mp3", app.getPlayerEngine().getPlaylist().getCurrent().url);
		assertTrue(outside.isFinishing());
		assertEquals("TabPlaying", tabs.getTabHost().getCurrentTabTag());
	}

	@Test
	public void anEmptyKeywordIsRefusedAndAGoneAddressSaysSo() throws Exception {
		TabSearch tab = search("摇篮曲");
		EditText keyword = tab.findViewById(R.id.txtKeyword);
		// Searching with a cleared box sets the missing-input error and leaves searchTask as the
		// same object, so no new search ran.
		keyword.setText("");
		SearchTask before = tab.searchTask;
		tab.findViewById(R.id.btnSearch).performClick();
		assertEquals(tab.getString(R.string.alert_miss_input), keyword.getError().toString());
		assertTrue("no new search", before == tab.searchTask);

		ListView results = tab.findViewById(R.id.listView1);
		// The second outside row's address cannot be resolved. The toast says the search-engine
		// source may be stale, the screen stays open, and no playlist is set.
		results.performItemClick(null, 1, 1);
		waitFor(() -> finished(tab.playUrlTask));
		assertEquals("播放失败，该媒体来源于搜索引擎，可能已经过时失效", ShadowToast.getTextOfLatestToast());
		assertFalse(tab.isFinishing());
		assertNull(app.getPlayerEngine().getPlaylist());
	}

	@Test
	public void theOutsideSiteIsAskedOnlyWhenTheServerFindsNothing() throws Exception {
		RecordingServer server = new RecordingServer();
		// With one server hit only that answer is listed; after the body becomes an empty array,
		// the search falls back to the outside site's two rows.
		server.body = "[{\"Id\":9,\"Title\":\"摇篮曲故事\",\"Format\":\"mp3\",\"Size\":1,\"Duration\":1,\"Url\":\"http://media.example/9.mp3\"}]".getBytes("GBK");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("HttpServerHost", server.host).commit();
		TabSearch tab = search("摇篮曲");
		ListView results = tab.findViewById(R.id.listView1);
		assertEquals("the server's answer alone", 1, results.getAdapter().getCount());
		assertEquals("摇篮曲故事", ((MediaEntity) results.getAdapter().getItem(0)).title);

		server.body = "[]".getBytes("GBK");
		TabSearch fallback = search("摇篮曲");
		assertEquals(2, ((ListView) fallback.findViewById(R.id.listView1)).getAdapter().getCount());
	}

	@Test
	public void theMusicSitesMarkupIsReadCellByCell() {
		SogouMusicSource source = new SogouMusicSource();
		// buildSearchUrl appends the keyword, percent-encoded, as the query parameter.
		assertEquals("http://mp3.sogou.com/music.so?query=%D2%A1%C0%BA%C7%FA", source.buildSearchUrl("摇篮曲"));
		// The page has a header row that is skipped and one song row. Its cells, in order, are a
		// checkbox, the title, the source with a trailing &nbsp;, the format, two blanks, a
		// download link inside an onclick, a blank, the size, the album and a speed-bar span.
		String page = "<html>\n<table id=\"songlist\">\n<tr><th>歌名</th></tr>\n<tr>\n<td  class=\"cbbox\"><input/></td>"
				+ "<td><a>月光</a></td><td>某站&nbsp;</td><td>64K</td><td></td><td></td>"
				+ "<td><a onclick=\"window.open('/down.so?id=5')\">下载</a></td><td></td><td>2.5M</td>"
				+ "<td>夜曲</td><td><span class=\"spdbar3\"></span></td>\n</tr>\n</table></html>";
		// The parser trims the &nbsp; and joins the onclick's relative path to the site's base. It
		// turns 2.5M into 2.5 * 1024 * 1024 = 2621440 bytes and reads speed 3 from the spdbar3
		// class.
		List<MediaEntity> songs = source.parseSongList(page);
		assertEquals(1, songs.size());
		MediaEntity song = songs.get(0);
		assertEquals("月光", song.title);
		assertEquals("某站", song.author);
		assertEquals("64K", song.format);
		assertEquals("http://mp3.sogou.com/down.so?id=5", song.url);
		assertEquals((int) (2.5 * 1024 * 1024), song.size);
		assertEquals("夜曲", song.album);
		assertEquals(3, song.speed);
		// A table without rows and a page cut off before </table> both give null, not an empty
		// list.
		assertNull("no song table", source.parseSongList("<table id=\"songlist\"></table>"));
		assertNull("a page cut off inside the table", source.parseSongList("<body>" + page.substring(0, page.indexOf("</table>"))));
		// parseDownloadUrl takes the href of the link inside the dl div.
		assertEquals("http://a.example/x.mp3", source.parseDownloadUrl("<p><div class=\"dl\"><a href=\"http://a.example/x.mp3\">"));
	}
}
