package com.Renrivo.android.database.manager;

import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.database.SQLDatabaseNew;
import com.Renrivo.android.helpers.Logger;

/**
 * Base of the table managers: the shared writable database and each table's create and upgrade
 * steps, which SQLDatabaseNew calls.
 */
public abstract class DBBaseManager {

	protected SQLiteDatabase database;

	/** The manager's table; null for a manager that owns none. */
	private final String m_strTable;

	protected DBBaseManager() {
		this(null);
	}

	protected DBBaseManager(String _strTable) {
		m_strTable = _strTable;
	}

	/** Opens the writable database of SQLDatabaseNew. */
	public void open() {
		Logger.enter();
		database = SQLDatabaseNew.getInstance().getWritableDatabase();
	}

	/** Closes the database of SQLDatabaseNew, which all managers share. */
	public void close() {
		Logger.enter();
		SQLDatabaseNew.getInstance().close();
		database = null;
	}

	/** Creates the manager's table when it is missing. */
	public void onCreateTable(SQLiteDatabase _database) {
		Logger.enter();
		createTable(_database, m_strTable);
	}

	/** Upgrades the manager's table of a database of version _oldVersion; nothing to do unless a manager says so. */
	public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
	}

	/** Creates the table _strTable (id and data column) when it is missing. */
	protected void createTable(SQLiteDatabase _database, String _strTable) {
		_database.execSQL("CREATE TABLE IF NOT EXISTS " + _strTable + " (_id INTEGER PRIMARY KEY, data TEXT)");
	}

	/** Drops the table _strTable and creates it empty. */
	protected void renewTable(SQLiteDatabase _database, String _strTable) {
		_database.execSQL("DROP TABLE IF EXISTS " + _strTable);
		createTable(_database, _strTable);
	}
}
