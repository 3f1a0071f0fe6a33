/*
 * Keeps one shared manager for the albums table, which DBBaseManager creates with an id and a data
 * column, untouched by upgrades.
 */
package com.Renrivo.android.database.manager;

/**
 * Owns the table "albums".
 */
public class DBAlbumsManager extends DBBaseManager {

	private static final String TABLE_NAME = "albums";

	private static DBAlbumsManager INSTANCE = null;

	private DBAlbumsManager() {
		super(TABLE_NAME);
	}

	public static DBAlbumsManager getInstance() {
		if (null == INSTANCE)
			INSTANCE = new DBAlbumsManager();
		return INSTANCE;
	}
}
