package com.Renrivo.android.database.manager;

import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;

/**
 * Owns the table "events".
 */
public class DBEventsManager extends DBBaseManager {

	private static final String TABLE_NAME = "events";

	private static DBEventsManager INSTANCE = null;

	public static DBEventsManager getInstance() {
		if (null == INSTANCE)
			INSTANCE = new DBEventsManager();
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
