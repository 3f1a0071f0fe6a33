/*
 * Keeps one shared manager for the intercom table; DBBaseManager creates it with an id and a data
 * column, and upgrades leave it alone.
 */
package com.Renrivo.android.database.manager;

/**
 * Owns the table "intercom".
 */
public class DBInterComManager extends DBBaseManager {

	private static final String TABLE_NAME = "intercom";

	private static DBInterComManager INSTANCE = null;

	private DBInterComManager() {
		super(TABLE_NAME);
	}

	public static DBInterComManager getInstance() {
		if (null == INSTANCE)
			INSTANCE = new DBInterComManager();
		return INSTANCE;
	}
}
