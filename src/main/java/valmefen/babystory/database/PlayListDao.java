/*
 * Reads and writes the PlayListDetail rows of one playlist at a time, using the database and
 * schema inherited from PlayListDbHelper. Each method gets the database from getDatabase and calls
 * close() before it returns. The write methods run in one transaction and then recompute
 * PlayList.total by counting the playlist's detail rows.
 */
package valmefen.babystory.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.util.AppHelper;

public class PlayListDao extends PlayListDbHelper {
	public PlayListDao(Context context) {
		super(context);
	}

	/**
	 * Maps each row, in query order, to a MediaEntity by the column positions of the select list;
	 * a playlist with no rows gives an empty list.
	 */
	public List getDetails(int playlistId) {
		List result = new ArrayList();
		Cursor c = getDatabase()
				.rawQuery(
						"select id,title,format,size,author,album,duration,url from PlayListDetail where playlist_id=?",
						new String[] { String.valueOf(playlistId) });
		while (c != null && c.moveToNext()) {
			MediaEntity item = new MediaEntity();

			item.id = c.getInt(0);
			item.title = c.getString(1);
			item.format = c.getString(2);
			item.size = c.getInt(3);
			item.author = c.getString(4);
			item.album = c.getString(5);
			item.duration = c.getInt(6);
			item.url = c.getString(7);
			result.add(item);
		}
		c.close();
		close();
		return result;
	}

	/**
	 * 追加歌曲
	 * 
	 * @param playlistId
	 * @param details
	 */
	public void appendDetails(int playlistId, List details) {
		// Existing rows stay, so adding an item that is already in the playlist stores a second
		// row for it.
		saveDetails(playlistId, details, false);
	}

	/**
	 * 保存歌曲
	 * 
	 * @param playlistId
	 * @param details
	 */
	public void saveDetails(int playlistId, List details, boolean clear) {
		SQLiteDatabase db = getDatabase();
		// The playlist id is an int concatenated into the SQL, so one compiled statement is
		// rebound for each item.
		SQLiteStatement insert = db
				.compileStatement("insert into PlayListDetail(playlist_id, title,format,size,author,album,duration,url,local,id) values("
						+ playlistId + ",?,?,?,?,?,?,?,?,?)");
		// With clear true, the delete, the inserts and the count update commit together, so a
		// failure partway keeps the old rows.
		db.beginTransaction();
		try {
			// 清空列表
			if (clear)
				db.execSQL("delete from PlayListDetail where playlist_id=?",
						new String[] { String.valueOf(playlistId) });

			// An element that is not a MediaEntity throws ClassCastException, which is not caught
			// here; finally still ends the transaction unmarked, so it rolls back.
			for (Object obj : details) {
				MediaEntity p = (MediaEntity) obj;
				insert.bindString(1, p.title);
				insert.bindString(2, p.format);
				insert.bindLong(3, p.size);
				insert.bindString(4, p.author);
				insert.bindString(5, p.album);
				insert.bindLong(6, p.duration);
				insert.bindString(7, p.url);
				insert.bindString(8, "");
				insert.bindLong(9, p.id);
				insert.executeInsert();
			}
			// Example: three existing rows plus two appended items set total to 5.
			db.execSQL(
					"update PlayList set total=(select count(*) from PlayListDetail where playlist_id=?) where _id=?",
					new String[] { String.valueOf(playlistId),
							String.valueOf(playlistId) });
			db.setTransactionSuccessful();
		} catch (SQLiteException ex) {
			// The transaction is never marked successful here, so endTransaction rolls back every
			// insert and the method still returns normally.
			AppHelper.logError(ex);
		} catch (SQLException ex) {
			AppHelper.logError(ex);
		} finally {
			insert.close();
			db.endTransaction();
			close();
		}
	}
	
	
	
	/**
	 * 删除歌曲，并更新PlayList表的计数
	 * 
	 * @param details
	 */
	public boolean removeDetails(int playlistId, int[] details) {
		// Stays true unless an SQL exception rolls the deletes back; an empty array still commits
		// and only refreshes the total.
		boolean ret=true;
		SQLiteDatabase db=getDatabase();
		// Matches the item id column within this playlist, so other playlists keep that item.
		SQLiteStatement delete = db.compileStatement("delete from PlayListDetail where playlist_id=? and id=?");
		db.beginTransaction();
		try {
			for (int i : details) {
				delete.bindLong(1, playlistId);
				delete.bindLong(2, i);
				delete.execute();
			}
			db.execSQL(
					"update PlayList set total=(select count(*) from PlayListDetail where playlist_id=?) where _id=?",
					new String[] { String.valueOf(playlistId),
							String.valueOf(playlistId) });
			
			db.setTransactionSuccessful();
			} catch (SQLiteException ex) {
				AppHelper.logError(ex);
				ret=false;
			} catch (SQLException ex) {
				AppHelper.logError(ex);
				ret=false;
			} finally {
				delete.close();
				db.endTransaction();
				close();
			}
		
		return ret;
	}
}
