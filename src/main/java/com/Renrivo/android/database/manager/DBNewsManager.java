/*
 * Keeps one shared manager for the news table, created by DBBaseManager with an id and a data
 * column, untouched by upgrades.
 */
package com.Renrivo.android.database.manager;

/**
 * Owns the table "news".
 */
public class DBNewsManager extends DBBaseManager {

	private static final String TABLE_NAME = "news";

	private static DBNewsManager INSTANCE = null;

	private DBNewsManager() {
		super(TABLE_NAME);
	}

	public static DBNewsManager getInstance() {
		if (null == INSTANCE)
			INSTANCE = new DBNewsManager();
		return INSTANCE;
	}
}
