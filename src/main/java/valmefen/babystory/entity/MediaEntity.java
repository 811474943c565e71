/*
 * Serializable description of one playable story or song: its metadata, its remote and local
 * locations, and the host it is played from.
 */
package valmefen.babystory.entity;

import java.io.Serializable;

import valmefen.babystory.activity.StoryApplication;

/**
 * A story or song. Text fields start as "" like TextRecord's, since PlayListDao binds them with
 * bindString, which refuses null. speed stays -1 for server stories, which carry none.
 */
public class MediaEntity implements Serializable {
	public int id;
	public String title = "";
	public String format = "";
	public int size;
	public String author = "";
	public String album = "";
	public int duration;
	public String url = "";
	public String imageUrl = "";
	public int type;
	public String localPath = "";
	public int speed = -1;
	public String realUrl = "";
	/**
	 * The media host the story is played from: the one chosen in the settings.
	 */
	public String serverHost = StoryApplication.getInstance().getMediaServerHost();
}
