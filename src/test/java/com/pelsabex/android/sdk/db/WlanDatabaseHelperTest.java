/*
 * Opens WlanDatabaseHelper on the Robolectric application and checks the seeded row counts of its
 * tables, both on first creation and after a lowered version number forces an upgrade.
 * assertSeeded holds the expected counts that both tests share.
 */
package com.pelsabex.android.sdk.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** pelsabex.db is created and seeded; an upgrade drops every table and reseeds. */
@RunWith(RobolectricTestRunner.class)
public class WlanDatabaseHelperTest {

	/**
	 * A null where counts every row of the table.
	 */
	private static long count(SQLiteDatabase db, String table, String where, String... args) {
		return DatabaseUtils.queryNumEntries(db, table, where, args);
	}

	private static void assertSeeded(SQLiteDatabase db) {
		// Exact counts, both overall and for chosen location and ssid values, catch missing seed
		// rows as well as duplicated ones.
		assertEquals(4, count(db, "t_wlan_type", null));
		assertEquals(8, count(db, "t_wlan_support_by_ssid", null));
		assertEquals(4, count(db, "t_wlan_support_by_ssid", "login_needed = ?", "1"));
		assertEquals(71, count(db, "t_wlan_support_by_location", null));
		assertEquals(8, count(db, "t_wlan_support_by_location", "location = ?", "sh"));
		assertEquals(7, count(db, "t_wlan_support_by_location", "location = ?", "zj"));
		assertEquals(10, count(db, "t_wlan_support_by_location", "ssid = ?", "CMCC-EDU"));
		assertEquals(1, count(db, "t_wlan_support_by_location", "ssid = ?", "ChinaNet-SPIA"));
	}

	@Test
	public void s17CreatesAndSeeds() {
		SQLiteDatabase db = new WlanDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		assertSeeded(db);
		assertEquals(0, count(db, "t_bssid_blacklist", null));
		assertEquals(0, count(db, "t_web_protocol", null));
		db.close();
	}

	@Test
	public void upgradeDropsAndReseeds() {
		SQLiteDatabase db = new WlanDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		ContentValues row = new ContentValues();
		// A row added and a seed row deleted mark the old contents, so after the upgrade the
		// blacklist must be empty and the type table back to four rows.
		row.put("bssid", "00:11:22:33:44:55");
		db.insert("t_bssid_blacklist", null, row);
		db.delete("t_wlan_type", "_id = ?", new String[] { "4" });
		// Setting version 1 makes the next open run the upgrade to version 2.
		db.setVersion(1);
		db.close();
		db = new WlanDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		assertEquals(2, db.getVersion());
		assertSeeded(db);
		assertEquals(0, count(db, "t_bssid_blacklist", null));
		db.close();
	}
}
