package com.Renrivo.android.database.manager;

import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;

/**
 * Owns the table "beacon_history".
 */
public class DBBeaconHistoryManager extends DBBaseManager {

	private static final String TABLE_NAME = "beacon_history";

	private static DBBeaconHistoryManager INSTANCE = null;

	public static DBBeaconHistoryManager getInstance() {
		if (null == INSTANCE)
			INSTANCE = new DBBeaconHistoryManager();
		return INSTANCE;
	}

	@Override
	public void onCreateTable(SQLiteDatabase _database) {
		Logger.enter();
		createTable(_database, TABLE_NAME);
	}

	/** SQLDatabaseNew creates the table for versions before 41 through onCreateTable. */
	@Override
	public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
	}
}
