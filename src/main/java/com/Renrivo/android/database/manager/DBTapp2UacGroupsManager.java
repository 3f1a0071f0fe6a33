/*
 * Keeps one shared manager for the tapp2uacgroups table, created by DBBaseManager with an id and a
 * data column, and renewed on upgrade.
 */
package com.Renrivo.android.database.manager;

import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;

/**
 * Owns the table "tapp2uacgroups".
 */
public class DBTapp2UacGroupsManager extends DBBaseManager {

	private static final String TABLE_NAME = "tapp2uacgroups";

	private static DBTapp2UacGroupsManager INSTANCE = null;

	private DBTapp2UacGroupsManager() {
		super(TABLE_NAME);
	}

	public static DBTapp2UacGroupsManager getInstance() {
		if (null == INSTANCE)
			INSTANCE = new DBTapp2UacGroupsManager();
		return INSTANCE;
	}

	/** Renews the table (SQLDatabaseNew calls it for versions before 42). */
	@Override
	public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
		Logger.enter();
		// _oldVersion is not checked here, so every call drops all rows and leaves the table
		// empty.
		renewTable(_database, TABLE_NAME);
	}
}
