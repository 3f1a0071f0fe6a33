/*
 * Keeps one shared manager for the images table, created by DBBaseManager with an id and a data
 * column, untouched by upgrades.
 */
package com.Renrivo.android.database.manager;

/**
 * Owns the table "images".
 */
public class DBImageManager extends DBBaseManager {

	private static final String TABLE_NAME = "images";

	private static DBImageManager INSTANCE = null;

	private DBImageManager() {
		super(TABLE_NAME);
	}

	public static DBImageManager getInstance() {
		if (null == INSTANCE)
			INSTANCE = new DBImageManager();
		return INSTANCE;
	}
}
