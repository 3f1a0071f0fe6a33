/*
 * Provides the single SQLite open helper for the app database and sends schema work to the
 * per-table manager singletons. A fresh database gets every table from onCreate. An existing one
 * is migrated in onUpgrade, where each branch depends on the stored version.
 */
package com.Renrivo.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.database.manager.DBArticleManager;
import com.Renrivo.android.database.manager.DBBeaconHistoryManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.database.manager.DBEventsManager;
import com.Renrivo.android.database.manager.DBImageManager;
import com.Renrivo.android.database.manager.DBInterComManager;
import com.Renrivo.android.database.manager.DBNewsManager;
import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.database.manager.DBTapp2UacGroupsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;

public class SQLDatabaseNew extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "Slitte.db";
	/**
	 * Raising this number makes SQLite call onUpgrade with the old version on the next open.
	 */
	public static final int DATABASE_VERSION = 45;
	
	private static SQLDatabaseNew INSTANCE;
	
	private SQLDatabaseNew(Context _context) {
		super(_context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The helper is lazily built on first call with the application context, and synchronization
	 * keeps concurrent first calls from creating two helpers.
	 */
	public static final synchronized SQLDatabaseNew getInstance() {
		if (null == INSTANCE) {
			INSTANCE = new SQLDatabaseNew(SlitteApp.getAppContext());
		}
		return INSTANCE;
	}

	/**
	 * This only drops the static reference, so the next getInstance builds a new helper.
	 */
	public synchronized void clearInstance() {
		INSTANCE = null;
	}
	
	@Override
	public void onCreate(SQLiteDatabase _database) {
		Logger.enter();
		DBTabsManager.getInstance().onCreateTable(_database);	
		DBAlbumsManager.getInstance().onCreateTable(_database);
		DBEventsManager.getInstance().onCreateTable(_database);
		DBArticleManager.getInstance().onCreateTable(_database);
		DBInterComManager.getInstance().onCreateTable(_database);
		DBNewsManager.getInstance().onCreateTable(_database);
		DBImageManager.getInstance().onCreateTable(_database);
		DBBeaconHistoryManager.getInstance().onCreateTable(_database);
		DBBeaconManager.getInstance().onCreateTable(_database);	
		DBTapp2UacGroupsManager.getInstance().onCreateTable(_database);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Logger.enter();
		
		DBArticleManager.getInstance().onUpgrade(database, oldVersion);	
		if(oldVersion < 42){
			DBTabsManager.getInstance().onUpgrade(database, oldVersion);
			DBTapp2UacGroupsManager.getInstance().onUpgrade(database, oldVersion);
		}
		if(oldVersion < 41){
			// Upgrading from below 41 creates the beacon tables instead of altering them.
			DBBeaconHistoryManager.getInstance().onCreateTable(database);
			DBBeaconManager.getInstance().onCreateTable(database);
		}
	}
}
