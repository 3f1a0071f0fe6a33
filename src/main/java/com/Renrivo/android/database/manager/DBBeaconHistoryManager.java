/*
 * Keeps one shared manager for the beacon_history table; DBBaseManager creates it with an id and a
 * data column, and upgrades keep its rows.
 */
package com.Renrivo.android.database.manager;

/**
 * Owns the table "beacon_history".
 */
public class DBBeaconHistoryManager extends DBBaseManager {

	private static final String TABLE_NAME = "beacon_history";

	private static DBBeaconHistoryManager INSTANCE = null;

	private DBBeaconHistoryManager() {
		super(TABLE_NAME);
	}

	public static DBBeaconHistoryManager getInstance() {
		if (null == INSTANCE)
			INSTANCE = new DBBeaconHistoryManager();
		return INSTANCE;
	}
}
