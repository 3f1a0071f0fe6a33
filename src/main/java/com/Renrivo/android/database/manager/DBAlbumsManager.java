package com.Renrivo.android.database.manager;

import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;

/**
 * Owns the table "albums".
 */
public class DBAlbumsManager extends DBBaseManager {

	private static final String TABLE_NAME = "albums";

	private static DBAlbumsManager INSTANCE = null;

	public static DBAlbumsManager getInstance() {
		if (null == INSTANCE)
			INSTANCE = new DBAlbumsManager();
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
