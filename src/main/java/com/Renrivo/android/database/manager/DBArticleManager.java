package com.Renrivo.android.database.manager;

import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;

/**
 * Owns the table "articles".
 */
public class DBArticleManager extends DBBaseManager {

	private static final String TABLE_NAME = "articles";

	private static DBArticleManager INSTANCE = null;

	private DBArticleManager() {
		super(TABLE_NAME);
	}

	public static DBArticleManager getInstance() {
		if (null == INSTANCE)
			INSTANCE = new DBArticleManager();
		return INSTANCE;
	}

	/** Called on every upgrade: the table changed in version 43, so older ones are renewed. */
	@Override
	public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
		Logger.enter();
		if (_oldVersion < 43) {
			renewTable(_database, TABLE_NAME);
		}
	}
}
