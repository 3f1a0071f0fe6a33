package com.Renrivo.android.database.manager;

import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;

/**
 * Owns the table "tabs".
 */
public class DBTabsManager extends DBBaseManager {

	private static final String TABLE_NAME = "tabs";

	private static DBTabsManager INSTANCE = null;

	private DBTabsManager() {
		super(TABLE_NAME);
	}

	public static DBTabsManager getInstance() {
		if (null == INSTANCE)
			INSTANCE = new DBTabsManager();
		return INSTANCE;
	}

	/** Renews the table (SQLDatabaseNew calls it for versions before 42). */
	@Override
	public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
		Logger.enter();
		renewTable(_database, TABLE_NAME);
	}
}
