/*
 * Contract for a music site: a search URL, song list parsing and download link parsing.
 */
package valmefen.babystory.util;

import java.util.ArrayList;

public interface MusicSource {
	public String buildSearchUrl(String keyword);
	public ArrayList parseSongList(String content);
	public String parseDownloadUrl(String content);
}
