/*
 * Owns the SQLite file BabyStory.db at schema version 13 with two tables: PlayList, one row per
 * playlist with a cached item total, and PlayListDetail, one row per item linked by playlist_id.
 * The constructor reads the default playlist titles from a string array resource before onCreate
 * can run, and onCreate seeds them.
 */
package valmefen.babystory.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valmefen.android.babystoryjxih.R;

import valmefen.babystory.util.Logger;

public class PlayListDbHelper extends SQLiteOpenHelper {
	private String[] defaultPlayLists = null;

	public PlayListDbHelper(Context context) {
		super(context, "BabyStory.db", null, 13);
		defaultPlayLists = context.getResources().getStringArray(
				R.array.DefaultPlayLists);
	}

	/**
	 * Get SQLiteDatabase
	 */
	public SQLiteDatabase getDatabase() {
		return getReadableDatabase();
	}

	@Override
	public void close() {
		// The DAO calls this after every operation, so the next getDatabase call reopens the
		// database.
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE PlayList (_id INTEGER PRIMARY KEY AUTOINCREMENT, title NVARCHAR(128), total INTEGER)");
		db.execSQL("CREATE TABLE PlayListDetail (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, playlist_id INTEGER, title NVARCHAR(128), format NVARCHAR(32), size INTEGER, author NVARCHAR(128), album NVARCHAR(128), duration INTEGER, url NVARCHAR(512), local NVARCHAR(512))");
		if (defaultPlayLists != null) {
			// 批量插入
			db.beginTransaction();
			// Each default title gets total 0 and an auto-assigned _id, in array order.
			for (String pl : defaultPlayLists) {
				db.execSQL("insert into PlayList(title, total) values(?,0)",
						new String[] { pl });
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		Logger.info("QN", "onDBCreate ver:" + db.getVersion());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Any version change drops both tables, so saved items are lost and only the default
		// playlists come back.
		db.execSQL("DROP TABLE IF EXISTS PlayList");
		db.execSQL("DROP TABLE IF EXISTS PlayListDetail");
		onCreate(db);

	}

}
