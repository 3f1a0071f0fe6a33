/*
 * Offers database-wide maintenance: dropping one table or deleting the whole database file. It
 * owns no table of its own and works through the database handle inherited from DBBaseManager.
 */
package com.Renrivo.android.database.manager;

import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.database.SQLDatabaseNew;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

public class DBGeneralManager extends DBBaseManager{

	private static DBGeneralManager INSTANCE = null;
	
	/**
	 * The single instance is created lazily on first use.
	 */
	public static DBGeneralManager getInstance(){
		if (null == INSTANCE)
			INSTANCE = new DBGeneralManager();
		return INSTANCE;
	}

	/**
	 * The next getInstance call creates a fresh manager.
	 */
	public void clearInstance() {
		INSTANCE = null;
	}

	@Override
	public void onCreateTable(SQLiteDatabase _database) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
		
	}

	/**
	 * Drops the named table, then recreates every table so later queries find empty tables
	 * rather than missing ones.
	 */
	public void deleteTable(String _strName) {
		try {
			// Dropping the news table resets the first ticker load flag
			if(_strName.equals("news")){
				Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_FIRST_TICKER_LOAD", true);
			}
			
			// open() must run before the inherited database field is used.
			open();
			// IF EXISTS keeps an unknown table name from throwing.
			database.execSQL("DROP TABLE IF EXISTS " + _strName);
			
			// Create a dropped Table and remove Data
			DBNewsManager.getInstance().onCreateTable(database);
			DBAlbumsManager.getInstance().onCreateTable(database);
			DBArticleManager.getInstance().onCreateTable(database);
			DBEventsManager.getInstance().onCreateTable(database);
			DBImageManager.getInstance().onCreateTable(database);
			DBInterComManager.getInstance().onCreateTable(database);
			DBTabsManager.getInstance().onCreateTable(database);
			DBBeaconHistoryManager.getInstance().onCreateTable(database);
			DBBeaconManager.getInstance().onCreateTable(database);
			DBTapp2UacGroupsManager.getInstance().onCreateTable(database);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("Cannot drop Table");
		}
	}
	
	public void deleteDatabase(){
		Logger.enter();
		try{
			// The helper is closed before its file is deleted.
			close();
			// The ticker flag is removed rather than set, so no stored value is left for it.
			Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_FIRST_TICKER_LOAD");
			// Context.deleteDatabase returns false when the file could not be deleted, and that
			// result is only logged.
			boolean result = SlitteApp.getAppContext().deleteDatabase(SQLDatabaseNew.DATABASE_NAME);
			Logger.e("Database deleted Result: "+result);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
