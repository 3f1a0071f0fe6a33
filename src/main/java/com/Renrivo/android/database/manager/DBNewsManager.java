package com.Renrivo.android.database.manager;

import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;

/**
 * Owns the table "news".
 */
public class DBNewsManager extends DBBaseManager {

	private static final String TABLE_NAME = "news";

	private static DBNewsManager INSTANCE = null;

	public static DBNewsManager getInstance() {
		if (null == INSTANCE)
			INSTANCE = new DBNewsManager();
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
