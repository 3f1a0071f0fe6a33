package com.Renrivo.android.database.manager;

import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;

/**
 * Owns the table "beacons".
 */
public class DBBeaconManager extends DBBaseManager {

	private static final String TABLE_NAME = "beacons";

	private static DBBeaconManager INSTANCE = null;

	public static DBBeaconManager getInstance() {
		if (null == INSTANCE)
			INSTANCE = new DBBeaconManager();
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
