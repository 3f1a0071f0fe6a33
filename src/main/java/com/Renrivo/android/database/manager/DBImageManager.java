package com.Renrivo.android.database.manager;

import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;

/**
 * Owns the table "images".
 */
public class DBImageManager extends DBBaseManager {

	private static final String TABLE_NAME = "images";

	private static DBImageManager INSTANCE = null;

	public static DBImageManager getInstance() {
		if (null == INSTANCE)
			INSTANCE = new DBImageManager();
		return INSTANCE;
	}

	@Override
	public void onCreateTable(SQLiteDatabase _database) {
		Logger.enter();
		createTable(_database, TABLE_NAME);
	}

	/** SQLDatabaseNew upgrades nothing here. */
	@Override
	public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
	}
}
