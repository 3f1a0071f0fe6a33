/*
 * Keeps one shared manager for the events table, created by DBBaseManager with an id and a data
 * column, untouched by upgrades.
 */
package com.Renrivo.android.database.manager;

/**
 * Owns the table "events".
 */
public class DBEventsManager extends DBBaseManager {

	private static final String TABLE_NAME = "events";

	private static DBEventsManager INSTANCE = null;

	private DBEventsManager() {
		super(TABLE_NAME);
	}

	public static DBEventsManager getInstance() {
		if (null == INSTANCE)
			INSTANCE = new DBEventsManager();
		return INSTANCE;
	}
}
