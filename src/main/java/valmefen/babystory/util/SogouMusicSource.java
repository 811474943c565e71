/*
 * Scrapes a music search site's result page into MediaEntity rows. buildSearchUrl encodes the
 * keyword in GBK. parseSongList cuts out the songlist table and walks its cells in order.
 * parseDownloadUrl takes the first link in the dl block of a song page. Callers get null when the
 * page lacks the expected markup.
 */
package valmefen.babystory.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import valmefen.babystory.entity.MediaEntity;

public class SogouMusicSource implements MusicSource {

	/**
	 * The site expects query text in this charset.
	 */
	public final String charset="GBK";
	
	public String buildSearchUrl(String keyword) {
		String url=null;
		try {
			url = "http://mp3.sogou.com/music.so?query="
					+ URLEncoder.encode(keyword, charset);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset is logged and null is returned.
			AppHelper.logError(e);
		}
		return url;
	}

	public ArrayList parseSongList(String content) {

		final String songList_Open = "<table id=\"songlist\">";
		final String songList_End = "</table>";

		int liststart = content.indexOf(songList_Open, 0);
		// Without the table the page has no results to parse.
		if (liststart <= 0) {
			return null;
		}

		int len = songList_End.length();

		int listend = content.indexOf(songList_End, liststart);
		// a page cut off before the table's end
		if (listend < 0) {
			return null;
		}
		// Moves past the closing tag so that the substring keeps it.
		listend += len;

		String sl = content.substring(liststart, listend);
		// Newlines are removed because the dot in the cell pattern does not match them, and a cell
		// spanning lines would otherwise be missed.
		sl = sl.replace("\n", "");

		ArrayList<MediaEntity> songs = new ArrayList<MediaEntity>();

		
		// Lazy groups make each match a single cell, from its opening td to the nearest closing
		// tag.
		Pattern details = Pattern
				.compile("<td.*?>(.*?)</td>");
		Pattern onclick = Pattern.compile("window.open\\('(.*?)'");
		Pattern spdinfo = Pattern.compile("<span class=\"spdbar(\\d+)\"></span>");

		Matcher detailsMatcher = details.matcher(sl);
		
		// column index within the current row
		int count = -1;

		// row index
		int rowIndex = -1;

		while (detailsMatcher.find()) {

			count++;

			// new row
			if (detailsMatcher.group().startsWith("<td  class=\"cbbox\">")) {
				MediaEntity mediaEntity = new MediaEntity();
				mediaEntity.id = mediaEntity.hashCode();
				songs.add(mediaEntity);
				rowIndex++;
				count = 0;
			}

			// Each case is a column position within the row, so the size is always in the cell
			// where count is 8.
			switch (count) {
			case 0:// check box,NA
				break;
			case 1:// title	
				songs.get(rowIndex).title = StringUtils.stripHtml(detailsMatcher.group(1)).trim();
				break;
			case 2:// source				
				songs.get(rowIndex).author =StringUtils.stripHtml( detailsMatcher.group(1))
						.replace("&nbsp;", "").trim();
				break;
			case 3:// bitrate	
				songs.get(rowIndex).format =StringUtils.stripHtml(detailsMatcher.group(1))
						.replace("&nbsp;", "").trim();
				break;
		
			case 6:// download url	
				Matcher dl_onclick = onclick.matcher(detailsMatcher.group(1));
				if (dl_onclick.find()) {
					// The link is a path taken from the window.open call, so the site's host is
					// put in front of it.
					songs.get(rowIndex).url = "http://mp3.sogou.com"
							+ dl_onclick.group(1);
				}
				break;
			case 8:// file size			
				try {
					// For example, "3.2M" becomes 3.2 * 1048576 = 3355443.2, which is truncated to
					// 3355443 bytes; text that isn't a number leaves 0.
					songs.get(rowIndex).size = (int) (1024 * 1024 * Double
							.parseDouble(StringUtils.stripHtml(detailsMatcher.group(1))
									.replace("M", "")));
				} catch (NumberFormatException e) {
					songs.get(rowIndex).size = 0;
				}
				break;
			case 9:// album
				
				songs.get(rowIndex).album = StringUtils.stripHtml(detailsMatcher.group(1).trim());
				break;
			case 10:// download speed
				Matcher spdinfoMatcher = spdinfo.matcher(detailsMatcher.group(1));
				if (spdinfoMatcher.find()) {
					// The digit in the spdbar class name is taken as the speed value.
					songs.get(rowIndex).speed = Integer
							.parseInt(StringUtils.stripHtml(spdinfoMatcher
									.group(1)));
				}

				break;
			case 4:
			case 5:
			case 7:
			case 11:
			case 12:// NA
			default:
				break;
			}
		}

		return songs;
	}

	public String parseDownloadUrl(String content) {
		String ret=null;
		// Only the first match is used; the result is null when the page has none.
		Pattern dlregex = Pattern.compile("<div class=\"dl\"><a href=\"(.*?)\"");
		Matcher matcher = dlregex.matcher(content);
		if (matcher.find()){
			ret= matcher.group(1);
		}		
		return ret;
	}
}
