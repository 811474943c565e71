/*
 * Mutable record of one download: source url, title, target file, size, progress so far and state.
 */
package valmefen.babystory.entity;

/**
 * One download in DownloadService. state: 0 waiting, 1 running, 2 done, 3 failed or cancelled.
 */
public class Download {
	public String url;
	public String title;
	public String saveAs;
	public int total;
	public int progress;
	public int state;
}
