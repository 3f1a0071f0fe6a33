/*
 * Keeps one shared manager for the beacons table, created by DBBaseManager with an id and a data
 * column, untouched by upgrades.
 */
package com.Renrivo.android.database.manager;

/**
 * Owns the table "beacons".
 */
public class DBBeaconManager extends DBBaseManager {

	private static final String TABLE_NAME = "beacons";

	private static DBBeaconManager INSTANCE = null;

	private DBBeaconManager() {
		super(TABLE_NAME);
	}

	public static DBBeaconManager getInstance() {
		if (null == INSTANCE)
			INSTANCE = new DBBeaconManager();
		return INSTANCE;
	}
}
