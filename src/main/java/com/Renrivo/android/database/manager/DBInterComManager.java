package com.Renrivo.android.database.manager;

import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;

/**
 * Owns the table "intercom".
 */
public class DBInterComManager extends DBBaseManager {

	private static final String TABLE_NAME = "intercom";

	private static DBInterComManager INSTANCE = null;

	public static DBInterComManager getInstance() {
		if (null == INSTANCE)
			INSTANCE = new DBInterComManager();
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
