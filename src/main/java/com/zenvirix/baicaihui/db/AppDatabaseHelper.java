/*
 * Creates and migrates the app's SQLite database at schema version 4. A fresh database gets the
 * search-history and login-history tables in onCreate and then replays onUpgrade from 1 to 4. New
 * installs and upgraded installs therefore get the resumable-upload tables through the same step.
 */
package com.zenvirix.baicaihui.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDatabaseHelper extends SQLiteOpenHelper {

	private Context context;

	public AppDatabaseHelper(Context context) {
		// This version number must stay equal to the newVersion passed in the onUpgrade replay
		// inside onCreate.
		super(context, "youchuangbeike.db", null, 4);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// The type column has integer affinity, while SearchHistoryManager passes type as a
		// string; SQLite converts numeric text such as "1" to an integer on insert.
		String sql = "create table t_search_history(" + "id integer primary key autoincrement, "
				+ "  type integer, keyWords text )";
		sqLiteDatabase.execSQL(sql);

		sql = "create table t_login_history(" + "id integer primary key autoincrement, " + "  head_image text, "
				+ "  nick_name text, " + "  user_id text, " + "  login_name text, login_psw text )";
		sqLiteDatabase.execSQL(sql);

		// Replaying the upgrades means a new schema step only has to be added to onUpgrade for
		// fresh databases to get it as well.
		onUpgrade(sqLiteDatabase, 1, 4);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

		int upgradeTo = oldVersion;
		// Visits each version from oldVersion up to newVersion minus one, and only version 3 does
		// any work; for example, 1 to 4 visits 1, 2 and 3 and creates the upload tables at 3.
		while (upgradeTo < newVersion) {
			switch (upgradeTo) {
			case 3:
				createResumableUploadTables(sqLiteDatabase);
				break;
			}
			upgradeTo++;
		}
	}
	private void createResumableUploadTables(SQLiteDatabase sqLiteDatabase){
		String sql = "create table t_resuamable_upload ( " +
				"id integer primary key autoincrement, " +
				"user_id text,"+
				"work_sn text, " +
				"work_name text , " +
				"type text, " +
				"module_name text," +
				"is_sync text, " +
				"add_time text," +
				"spare_first text, " +
				"spare_second text, " +
				"spare_third text)";
		sqLiteDatabase.execSQL(sql);
		sql = "create table t_resuamable_upload_img ( " +
				"id integer primary key autoincrement, " +
				"task_id text , " +
				"local_file_path text , " +
				"net_file_path  text," +
				"is_upload text, " +
				"oss_save_file text," +
				"spare_first text, " +
				"spare_second text, " +
				"spare_third text)";
		sqLiteDatabase.execSQL(sql);
	}
}
