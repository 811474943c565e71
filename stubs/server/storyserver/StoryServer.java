package storyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's story server and for the outside music site, JDK only. It reads
 * stubs/catalogue.txt and computes every answer from the request: POST /do.asp with the app's
 * actions, GET /apps.asp, the story, APK and icon files, and the music site's search and download
 * pages. It listens on 127.0.0.1:80; stubs/hosts points the names that the app uses at it.
 */
public class StoryServer {
	static final Charset GBK = Charset.forName("GBK");
	static final String SERVER = "http://baby.storyserver.example";
	static final String SONGS = "http://music.songhost.example/song/";

	static class Category {
		int id, parent, version;
		String title, icon;
	}

	static class Story {
		int id, category, size, duration;
		String title, format, url;
	}

	final Map<Integer, Category> categories = new LinkedHashMap<>();
	final List<Story> stories = new ArrayList<>();
	final List<String[]> apps = new ArrayList<>();
	final List<String[]> songs = new ArrayList<>();
	String[] version;
	/** Plays counted by Report, by story URL. */
	final Map<String, Integer> plays = new HashMap<>();

	/**
	 * Starts the server once per JVM, for tests and the launch. The mark is a system property
	 * because each Robolectric sandbox loads this class anew.
	 */
	public static synchronized void startOnce() throws IOException {
		if (System.getProperty("storyserver.started") == null) {
			new StoryServer(Path.of("stubs/catalogue.txt")).start(80);
			System.setProperty("storyserver.started", "true");
		}
	}

	public StoryServer(Path catalogue) throws IOException {
		for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "category":
				Category c = new Category();
				c.id = Integer.parseInt(f[1]);
				c.parent = Integer.parseInt(f[2]);
				c.title = f[3];
				c.version = Integer.parseInt(f[4]);
				c.icon = f[5].isEmpty() ? "" : SERVER + f[5];
				categories.put(c.id, c);
				break;
			case "story":
				Story s = new Story();
				s.id = Integer.parseInt(f[1]);
				s.category = Integer.parseInt(f[2]);
				s.title = f[3];
				s.format = f[4];
				s.size = Integer.parseInt(f[5]);
				s.duration = Integer.parseInt(f[6]);
				s.url = f[7];
				stories.add(s);
				break;
			case "app":
				apps.add(f);
				break;
			case "version":
				version = f;
				break;
			case "song":
				songs.add(f);
				break;
			default:
				throw new IOException("unknown record: " + line);
			}
		}
	}

	void start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/do.asp")) {
				text(ex, action(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1))));
			} else if (path.equals("/apps.asp")) {
				text(ex, appList());
			} else if (path.equals("/music.so")) {
				text(ex, searchPage(query(ex, "query")));
			} else if (path.equals("/down.so")) {
				text(ex, downloadPage(query(ex, "id")));
			} else if (path.startsWith("/icons/")) {
				body(ex, "image/png", icon(path));
			} else if (path.startsWith("/stories/")) {
				Story s = storyByPath(path);
				body(ex, "audio/mpeg", s == null ? null : generated(s.size, s.id));
			} else if (path.startsWith("/apk/")) {
				body(ex, "application/vnd.android.package-archive", path.equals(apkPath()) ? generated(Integer.parseInt(version[5]), 0) : null);
			} else if (path.startsWith("/song/")) {
				String[] song = song(path.substring(6).replace(".mp3", ""));
				body(ex, "audio/mpeg", song == null || !song[8].equals("yes") ? null : generated(songSize(song), Integer.parseInt(song[1])));
			} else {
				body(ex, "text/plain", null);
			}
		} catch (RuntimeException e) {
			text(ex, error(500, e.toString()));
		} finally {
			ex.close();
		}
	}

	/** The form of a POST, encoded in GBK as the app sends it. */
	static Map<String, String> form(String body) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "GBK"));
		}
		return form;
	}

	static String query(HttpExchange ex, String name) throws IOException {
		String raw = ex.getRequestURI().getRawQuery();
		return raw == null ? "" : form(raw).getOrDefault(name, "");
	}

	String action(Map<String, String> form) {
		String action = form.getOrDefault("Action", "");
		int argLen = Integer.parseInt(form.getOrDefault("ArgLen", "0"));
		String[] args = new String[argLen];
		for (int i = 0; i < argLen; i++)
			args[i] = form.getOrDefault("Arg" + (i + 1), "");
		switch (action) {
		case "GetStoryCategorysWithNewVersion":
			return children(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		case "GetStorysWithNewVersion":
			return storiesOf(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		case "SearchStorys":
			List<Story> found = new ArrayList<>();
			for (Story s : stories)
				if (!args[1].isEmpty() && s.title.contains(args[1]))
					found.add(s);
			return storyArray(found);
		case "GetHotStorys":
			return hot(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		case "Report":
			if (args[1].equals("1")) {
				synchronized (plays) {
					plays.merge(args[0], 1, Integer::sum);
				}
			}
			return "";
		case "CheckVersion2":
			return checkVersion(Integer.parseInt(args[0]));
		default:
			return error(400, "unknown action " + action);
		}
	}

	String children(int parent, int clientVersion) {
		Category c = categories.get(parent);
		if (c == null)
			return error(404, "no category " + parent);
		if (clientVersion == c.version)
			return "";
		StringBuilder items = new StringBuilder();
		for (Category child : categories.values()) {
			if (child.parent != parent)
				continue;
			int total = count(child.id);
			items.append(items.length() > 0 ? "," : "").append("{\"Id\":").append(child.id)
					.append(",\"Title\":").append(quote(child.title)).append(",\"Total\":").append(total)
					.append(",\"HasChild\":").append(hasChildren(child.id)).append(",\"IconUrl\":")
					.append(quote(child.icon)).append(",\"Version\":").append(child.version).append('}');
		}
		return "{\"Version\":" + c.version + ",\"Items\":[" + items + "]}";
	}

	String storiesOf(int category, int clientVersion) {
		Category c = categories.get(category);
		if (c == null || hasChildren(category))
			return error(404, "no story list in category " + category);
		if (clientVersion == c.version)
			return "";
		List<Story> list = new ArrayList<>();
		for (Story s : stories)
			if (s.category == category)
				list.add(s);
		return "{\"Version\":" + c.version + ",\"Items\":" + storyArray(list) + "}";
	}

	String hot(int start, int count) {
		List<Story> ranked = new ArrayList<>(stories);
		synchronized (plays) {
			ranked.sort((a, b) -> Integer.compare(plays.getOrDefault(b.url, 0), plays.getOrDefault(a.url, 0)));
		}
		return storyArray(ranked.subList(Math.min(start, ranked.size()), Math.min(start + count, ranked.size())));
	}

	String checkVersion(int clientCode) {
		int latest = Integer.parseInt(version[1]);
		if (clientCode >= latest)
			return "updated";
		return "{\"VersionCode\":" + latest + ",\"VersionName\":" + quote(version[2]) + ",\"UpdateLog\":"
				+ quote(version[3]) + ",\"Necessary\":" + (clientCode < Integer.parseInt(version[4]))
				+ ",\"Download\":" + quote(SERVER + apkPath()) + "}";
	}

	String apkPath() {
		return "/apk/BabyStory" + version[1] + ".apk";
	}

	String appList() {
		StringBuilder out = new StringBuilder("[");
		for (String[] app : apps) {
			out.append(out.length() > 1 ? "," : "").append("{\"Name\":").append(quote(app[1]))
					.append(",\"Intro\":").append(quote(app[2])).append(",\"Url\":").append(quote(app[3]))
					.append(",\"Icon\":").append(quote(SERVER + app[4])).append('}');
		}
		return out.append(']').toString();
	}

	/** The music site's result page, in the markup that its song table has. */
	String searchPage(String keyword) {
		StringBuilder rows = new StringBuilder();
		for (String[] song : songs) {
			if (keyword.isEmpty() || !song[2].contains(keyword))
				continue;
			rows.append("<tr>\n<td  class=\"cbbox\"><input type=\"checkbox\"/></td>")
					.append("<td><a href=\"#\">").append(song[2]).append("</a></td>")
					.append("<td>").append(song[3]).append("&nbsp;</td>")
					.append("<td>").append(song[4]).append("</td>")
					.append("<td></td><td></td>")
					.append("<td><a onclick=\"window.open('/down.so?id=").append(song[1]).append("')\">下载</a></td>")
					.append("<td></td>")
					.append("<td>").append(song[5]).append("</td>")
					.append("<td>").append(song[6]).append("</td>")
					.append("<td><span class=\"spdbar").append(song[7]).append("\"></span></td>\n</tr>\n");
		}
		return "<html><head><title>音乐搜索</title></head><body>\n<table id=\"songlist\">\n"
				+ "<tr><th>歌名</th></tr>\n" + rows + "</table>\n</body></html>";
	}

	String downloadPage(String id) {
		if (song(id) == null)
			return "<html><body>没有找到</body></html>";
		return "<html><body><div class=\"dl\"><a href=\"" + SONGS + id + ".mp3\">下载</a></div></body></html>";
	}

	static String storyArray(List<Story> list) {
		StringBuilder out = new StringBuilder("[");
		for (Story s : list) {
			out.append(out.length() > 1 ? "," : "").append("{\"Id\":").append(s.id).append(",\"Title\":")
					.append(quote(s.title)).append(",\"Format\":").append(quote(s.format)).append(",\"Size\":")
					.append(s.size).append(",\"Duration\":").append(s.duration).append(",\"Url\":")
					.append(quote(s.url)).append('}');
		}
		return out.append(']').toString();
	}

	String[] song(String id) {
		for (String[] song : songs)
			if (song[1].equals(id))
				return song;
		return null;
	}

	static int songSize(String[] song) {
		return (int) (1024 * 1024 * Double.parseDouble(song[5].replace("M", "")));
	}

	Story storyByPath(String path) {
		for (Story s : stories)
			if (s.url.endsWith(path))
				return s;
		return null;
	}

	boolean hasChildren(int id) {
		for (Category c : categories.values())
			if (c.parent == id)
				return true;
		return false;
	}

	int count(int id) {
		int n = 0;
		for (Category c : categories.values())
			n += c.parent == id ? 1 : 0;
		for (Story s : stories)
			n += s.category == id ? 1 : 0;
		return n;
	}

	/** A real small PNG whose colour follows the icon's name. */
	byte[] icon(String path) throws IOException {
		if (apps.stream().noneMatch(a -> a[4].equals(path))
				&& categories.values().stream().noneMatch(c -> c.icon.endsWith(path)))
			return null;
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
		for (int x = 0; x < 48; x++)
			for (int y = 0; y < 48; y++)
				image.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A body of the given size, the same bytes on every request. */
	static byte[] generated(int size, int seed) {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++)
			data[i] = (byte) (i * 31 + seed);
		return data;
	}

	static String error(int code, String message) {
		return "{\"Code\":" + code + ",\"Message\":" + quote(message) + "}";
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void text(HttpExchange ex, String text) throws IOException {
		byte[] data = text.getBytes(GBK);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=GBK");
		ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
		if (data.length > 0)
			ex.getResponseBody().write(data);
	}

	/** A file body, or 404 for null; HEAD answers with the length alone. */
	static void body(HttpExchange ex, String type, byte[] data) throws IOException {
		if (data == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
			ex.sendResponseHeaders(200, -1);
			return;
		}
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
