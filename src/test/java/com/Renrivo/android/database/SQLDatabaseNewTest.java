/*
 * Robolectric tests of the SQLite database behind SQLDatabaseNew and DBGeneralManager: the tables
 * a fresh database gets, emptying a table, deleting the whole database, and upgrading from older
 * schema versions. upgradeFrom writes an old database file by hand and closes it; the first count
 * then reopens it through SQLDatabaseNew, which runs the upgrade. tearDown closes both singletons
 * and drops them, so each test opens the database anew.
 */
package com.Renrivo.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.Renrivo.android.database.manager.DBGeneralManager;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SQLDatabaseNewTest {

	/**
	 * Preference key that deleteTable("news") is expected to set and deleteDatabase to remove.
	 */
	private static final String TICKER = "PREFERENCES_FIRST_TICKER_LOAD";
	private static final String[] TABLES = { "tabs", "albums", "events", "articles", "intercom", "news", "images",
			"beacon_history", "beacons", "tapp2uacgroups" };
	/**
	 * Tables of the hand-made old databases, each given one row; upgradeFrom returns their counts
	 * in this order.
	 */
	private static final String[] OLD_TABLES = { "tabs", "tapp2uacgroups", "articles", "news" };

	private Context m_context;

	@Before
	public void setUp() {
		m_context = SlitteApp.getAppContext();
	}

	@After
	public void tearDown() {
		SQLDatabaseNew.getInstance().close();
		SQLDatabaseNew.getInstance().clearInstance();
		DBGeneralManager.getInstance().clearInstance();
	}

	/** Rows of the table; throws when it is missing. */
	private long count(String _strTable) {
		return DatabaseUtils.queryNumEntries(SQLDatabaseNew.getInstance().getWritableDatabase(), _strTable);
	}

	/** Opens a database of version _iVersion with one row in each of OLD_TABLES; returns their rows after the upgrade. */
	private String upgradeFrom(int _iVersion) {
		SQLDatabaseNew.getInstance().close();
		// The helper is closed and its file removed, so the file written below is the one it opens
		// next.
		m_context.deleteDatabase(SQLDatabaseNew.DATABASE_NAME);
		File file = m_context.getDatabasePath(SQLDatabaseNew.DATABASE_NAME);
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		String strRows = "";
		for (String strTable : OLD_TABLES) {
			// Old tables need only _id and data; what the upgrade does with each shows in its row
			// count.
			old.execSQL("CREATE TABLE " + strTable + " (_id INTEGER PRIMARY KEY, data TEXT)");
			old.execSQL("INSERT INTO " + strTable + " (data) VALUES (?)", new Object[] { "alt" });
		}
		// The version stored in the file decides which upgrade steps run on the next open.
		old.setVersion(_iVersion);
		old.close();
		for (String strTable : OLD_TABLES) {
			// The first count reopens the database and triggers the upgrade; a renewed table
			// counts 0 and a kept one 1, so "1101" means only articles was renewed.
			strRows += count(strTable);
		}
		return strRows;
	}

	@Test
	public void databaseIsCreatedUpgradedEmptiedAndDeleted() {
		for (String strTable : TABLES) {
			// A fresh database has every table of TABLES, each empty.
			assertEquals(0, count(strTable));
		}
		SQLiteDatabase database = SQLDatabaseNew.getInstance().getWritableDatabase();
		database.execSQL("INSERT INTO news (data) VALUES (?)", new Object[] { "x" });
		database.execSQL("INSERT INTO beacons (data) VALUES (?)", new Object[] { "x" });
		// Emptying news also sets the ticker preference to true; for beacons only the rows are
		// checked.
		DBGeneralManager.getInstance().deleteTable("news");
		assertEquals(0, count("news"));
		assertTrue(Preferences.getPreference(m_context, TICKER, false));
		DBGeneralManager.getInstance().deleteTable("beacons");
		assertEquals(0, count("beacons"));

		// deleteDatabase removes the file and the ticker preference.
		DBGeneralManager.getInstance().deleteDatabase();
		assertFalse(m_context.getDatabasePath(SQLDatabaseNew.DATABASE_NAME).exists());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(m_context).contains(TICKER));

		// From version 40 every step applies: tabs, groups and articles are renewed, news is kept
		// and the beacon tables are created empty.
		assertEquals("0001", upgradeFrom(40));
		assertEquals(0, count("beacons") + count("beacon_history"));
	}

	/** Tabs and groups are renewed before 42, articles before 43, beacon tables created before 41. */
	@Test
	public void upgradeRenewsByOldVersion() {
		assertEquals("1101", upgradeFrom(42));
		assertEquals("1111", upgradeFrom(43));
	}
}
