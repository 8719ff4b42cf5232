/*
 * Creates the SQLite schema for supported WLAN SSIDs, the locations each SSID is tied to and the
 * WLAN type names, plus a BSSID blacklist table and a per-SSID web login script table. The
 * framework calls onCreate on a fresh file and onUpgrade when the stored version is below 2. Both
 * run the same CREATE statements through executeSql and then seed the fixed rows with
 * insertDefaultData. Location rows are linked to SSID rows only by matching ssid text, with no
 * foreign keys between tables.
 */
package com.pelsabex.android.sdk.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelsabex.android.sdk.data.ProvinceCodes;
import com.pelsabex.android.sdk.utils.Logger;

import java.util.Iterator;
import java.util.Set;

/**
 * Opens pelsabex.db at schema version 2. Any version change runs onUpgrade, which drops every
 * table, so rows added at runtime (blacklist, web protocols) do not survive it.
 */
public final class WlanDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * File name handed to SQLiteOpenHelper, which keeps the database under this name in the app's
	 * private databases directory.
	 */
	private static final String DATABASE_NAME = "pelsabex.db";

	public WlanDatabaseHelper(Context context) {
		// A null cursor factory selects the default cursors; 2 is compared with the version stored
		// in the file to choose between onCreate and onUpgrade.
		super(context, DATABASE_NAME, null, 2);
	}

	/**
	 * Seeds the fixed rows and must run after the tables exist. It calls db.execSQL directly, so
	 * unlike executeSql an SQLException here propagates to the caller. It inserts four t_wlan_type
	 * rows with ids 1 to 4 and eight SSID rows, each with wlan_type 1. For location rows, each of
	 * six SSIDs gets one row per key of ProvinceCodes.provinces, CMCC-EDU gets ten and
	 * ChinaNet-SPIA one. With 31 keys, for example, that is 6 × 31 + 10 + 1 = 197 location rows.
	 */
	private static void insertDefaultData(SQLiteDatabase db) {

		// for t_wlan_type
		db.execSQL("insert into " + "t_wlan_type" + "(_id,type_name)"
				+ " values(1,'运营商')");
		db.execSQL("insert into " + "t_wlan_type" + "(_id,type_name)"
				+ " values(2,'高校')");
		db.execSQL("insert into " + "t_wlan_type" + "(_id,type_name)"
				+ " values(3,'商家')");
		db.execSQL("insert into " + "t_wlan_type" + "(_id,type_name)"
				+ " values(4,'其他')");

		// for t_wlan_support_by_ssid
		db.execSQL("insert into "
				+ "t_wlan_support_by_ssid"
				+ "(ssid,description,auth_type,wlan_type,login_needed,enabled)"
				+ " values('CMCC','中国移动WLAN',1,1,0,1)");
		// Each CMCC spelling gets its own SSID row and, through the loops below, its own full set
		// of location rows; all three carry login_needed 0.
		db.execSQL("insert into "
				+ "t_wlan_support_by_ssid"
				+ "(ssid,description,auth_type,wlan_type,login_needed,enabled)"
				+ " values('CMCC-WEB','中国移动WLAN',1,1,0,1)");
		db.execSQL("insert into "
				+ "t_wlan_support_by_ssid"
				+ "(ssid,description,auth_type,wlan_type,login_needed,enabled)"
				+ " values('CMCC-Web','中国移动WLAN',1,1,0,1)");

		// for t_wlan_support_by_location
		// for CMCC series
		Set<String> location_set = ProvinceCodes.provinces.keySet();

		// Each loop takes a fresh iterator over the same key set, so every SSID in this group gets
		// one row per key; an empty key set adds no location rows for them.
		for (Iterator<String> iterator = location_set.iterator(); iterator
				.hasNext();) {
			String location = iterator.next();
			db.execSQL("insert into "
					+ "t_wlan_support_by_location"
					+ "(ssid,location,enabled)"
					+ " values('CMCC','" + location + "',1)");
		}

		for (Iterator<String> iterator = location_set.iterator(); iterator
				.hasNext();) {
			String location = iterator.next();
			db.execSQL("insert into "
					+ "t_wlan_support_by_location"
					+ "(ssid,location,enabled)"
					+ " values('CMCC-WEB','" + location + "',1)");
		}

		for (Iterator<String> iterator = location_set.iterator(); iterator
				.hasNext();) {
			String location = iterator.next();
			db.execSQL("insert into "
					+ "t_wlan_support_by_location"
					+ "(ssid,location,enabled)"
					+ " values('CMCC-Web','" + location + "',1)");
		}

		// for CMCC-EDU
		db.execSQL("insert into "
				+ "t_wlan_support_by_ssid"
				+ "(ssid,description,auth_type,wlan_type,login_needed,enabled)"
				+ " values('CMCC-EDU','中国移动校园WLAN',1,1,0,1)");
		// CMCC-EDU is limited to the ten location codes listed here instead of the full key set.
		db.execSQL("insert into "
				+ "t_wlan_support_by_location"
				+ "(ssid,location,enabled)"
				+ " values('CMCC-EDU','sh',1)");
		db.execSQL("insert into "
				+ "t_wlan_support_by_location"
				+ "(ssid,location,enabled)"
				+ " values('CMCC-EDU','zj',1)");
		db.execSQL("insert into "
				+ "t_wlan_support_by_location"
				+ "(ssid,location,enabled)"
				+ " values('CMCC-EDU','he',1)");
		db.execSQL("insert into "
				+ "t_wlan_support_by_location"
				+ "(ssid,location,enabled)"
				+ " values('CMCC-EDU','ha',1)");
		db.execSQL("insert into "
				+ "t_wlan_support_by_location"
				+ "(ssid,location,enabled)"
				+ " values('CMCC-EDU','fj',1)");
		db.execSQL("insert into "
				+ "t_wlan_support_by_location"
				+ "(ssid,location,enabled)"
				+ " values('CMCC-EDU','sd',1)");
		db.execSQL("insert into "
				+ "t_wlan_support_by_location"
				+ "(ssid,location,enabled)"
				+ " values('CMCC-EDU','hn',1)");
		db.execSQL("insert into "
				+ "t_wlan_support_by_location"
				+ "(ssid,location,enabled)"
				+ " values('CMCC-EDU','hb',1)");
		db.execSQL("insert into "
				+ "t_wlan_support_by_location"
				+ "(ssid,location,enabled)"
				+ " values('CMCC-EDU','hl',1)");
		db.execSQL("insert into "
				+ "t_wlan_support_by_location"
				+ "(ssid,location,enabled)"
				+ " values('CMCC-EDU','sn',1)");

		// for 中国电信的WLAN热点
		db.execSQL("insert into "
				+ "t_wlan_support_by_ssid"
				+ "(ssid,description,auth_type,wlan_type,login_needed,enabled)"
				+ " values('ChinaNet','中国电信WLAN',1,1,1,1)");
		// ChinaNet and its variants carry login_needed 1, where the CMCC rows carry 0, and this
		// SSID and the next two each get the full key set as locations.
		for (Iterator<String> iterator = location_set.iterator(); iterator
				.hasNext();) {
			String location = iterator.next();
			db.execSQL("insert into "
					+ "t_wlan_support_by_location"
					+ "(ssid,location,enabled)"
					+ " values('ChinaNet','" + location + "',1)");
		}

		db.execSQL("insert into "
				+ "t_wlan_support_by_ssid"
				+ "(ssid,description,auth_type,wlan_type,login_needed,enabled)"
				+ " values('ChinaNet-4G','中国电信WLAN',1,1,1,1)");
		for (Iterator<String> iterator = location_set.iterator(); iterator
				.hasNext();) {
			String location = iterator.next();
			db.execSQL("insert into "
					+ "t_wlan_support_by_location"
					+ "(ssid,location,enabled)"
					+ " values('ChinaNet-4G','" + location + "',1)");
		}

		db.execSQL("insert into "
				+ "t_wlan_support_by_ssid"
				+ "(ssid,description,auth_type,wlan_type,login_needed,enabled)"
				+ " values('ChinaNet-TianYi','中国电信WLAN',1,1,1,1)");
		for (Iterator<String> iterator = location_set.iterator(); iterator
				.hasNext();) {
			String location = iterator.next();
			db.execSQL("insert into "
					+ "t_wlan_support_by_location"
					+ "(ssid,location,enabled)"
					+ " values('ChinaNet-TianYi','" + location + "',1)");
		}

		db.execSQL("insert into "
				+ "t_wlan_support_by_ssid"
				+ "(ssid,description,auth_type,wlan_type,login_needed,enabled)"
				+ " values('ChinaNet-SPIA','上海浦东国际机场电信WLAN',1,1,1,1)");
		// ChinaNet-SPIA gets a single location row, 'sh', so it is the only ChinaNet SSID not
		// paired with the whole key set.
		db.execSQL("insert into "
				+ "t_wlan_support_by_location"
				+ "(ssid,location,enabled)"
				+ " values('ChinaNet-SPIA','sh',1)");
	}

	/**
	 * Runs one statement and swallows any SQLException after logging it, so a failed CREATE does
	 * not stop the statements after it; the affected table is then missing and later inserts into
	 * it throw.
	 */
	private static void executeSql(SQLiteDatabase db, String sql) {
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			Logger.logException(e);
		}
	}
	
	/**
	 * IF EXISTS turns dropping an absent table into a no-op, so onUpgrade works even when the
	 * stored database lacks some of these tables; any other SQL error is only logged.
	 */
	private static void dropTable(SQLiteDatabase db, String tableName) {
		String sql = "drop table IF EXISTS " + tableName;
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Logger.logException(e);
		}
	}

	/**
	 * Runs once, on a file with no tables yet, and creates the tables before insertDefaultData
	 * because the seed inserts need them.
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {
		final String sqlCreateWlanSupportBySsid = "CREATE TABLE t_wlan_support_by_ssid (_id INTEGER PRIMARY KEY AUTOINCREMENT,  ssid TEXT, description TEXT, auth_type INTEGER, wlan_type INTEGER, login_needed INTEGER, enabled INTEGER)";
		final String sqlCreateWlanSupportByLocaiton = "CREATE TABLE t_wlan_support_by_location (_id INTEGER PRIMARY KEY AUTOINCREMENT,  ssid TEXT, location TEXT, enabled INTEGER)";
		final String sqlCreateWlanType = "CREATE TABLE t_wlan_type (_id INTEGER PRIMARY KEY,  type_name TEXT)";
		// 为黑名单创建表格
		final String sqlCreateTableBssidBlacklist = "CREATE TABLE IF NOT EXISTS t_bssid_blacklist (bssid TEXT PRIMARY KEY)";
		// 为Web登陆协议创建表格
		final String sqlCreateTableWebProtocol = "CREATE TABLE IF NOT EXISTS t_web_protocol (_id INTEGER PRIMARY KEY AUTOINCREMENT,  ssid TEXT, province TEXT, login_form TEXT, login_js TEXT, logout_form TEXT, logout_js TEXT)";
		
		// Only the blacklist and web protocol statements use IF NOT EXISTS; the other three would
		// make executeSql log an error on an existing table, which a fresh file never has.
		executeSql(db, sqlCreateWlanSupportBySsid);
		executeSql(db, sqlCreateWlanSupportByLocaiton);
		executeSql(db, sqlCreateWlanType);
		executeSql(db, sqlCreateTableBssidBlacklist);
		executeSql(db, sqlCreateTableWebProtocol);
		
		// The blacklist and web protocol tables start empty; only the three WLAN tables receive
		// seed rows.
		insertDefaultData(db);
	}

	/**
	 * oldVersion and newVersion are not read, so any upgrade rebuilds the full version-2 layout
	 * and reseeds it, ending in the same state onCreate produces.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		final String sqlCreateWlanSupportBySsid = "CREATE TABLE t_wlan_support_by_ssid (_id INTEGER PRIMARY KEY AUTOINCREMENT,  ssid TEXT, description TEXT, auth_type INTEGER, wlan_type INTEGER, login_needed INTEGER, enabled INTEGER)";
		final String sqlCreateWlanSupportByLocaiton = "CREATE TABLE t_wlan_support_by_location (_id INTEGER PRIMARY KEY AUTOINCREMENT,  ssid TEXT, location TEXT, enabled INTEGER)";
		final String sqlCreateWlanType = "CREATE TABLE t_wlan_type (_id INTEGER PRIMARY KEY,  type_name TEXT)";
		// 为黑名单创建表格
		final String sqlCreateTableBssidBlacklist = "CREATE TABLE IF NOT EXISTS t_bssid_blacklist (bssid TEXT PRIMARY KEY)";
		// 为Web登陆协议创建表格
		final String sqlCreateTableWebProtocol = "CREATE TABLE IF NOT EXISTS t_web_protocol (_id INTEGER PRIMARY KEY AUTOINCREMENT,  ssid TEXT, province TEXT, login_form TEXT, login_js TEXT, logout_form TEXT, logout_js TEXT)";
		
		// Dropping comes before any CREATE so that the plain CREATE TABLE statements below never
		// meet an existing table.
		dropTable(db, "t_wlan_support_by_ssid");
		dropTable(db, "t_wlan_support_by_location");
		dropTable(db, "t_wlan_type");
		dropTable(db, "t_bssid_blacklist");
		dropTable(db, "t_web_protocol");
		
		// The creation order differs from onCreate, which does not matter because none of these
		// tables reference each other.
		executeSql(db, sqlCreateWlanSupportBySsid);
		executeSql(db, sqlCreateWlanType);
		executeSql(db, sqlCreateWlanSupportByLocaiton);
		executeSql(db, sqlCreateTableBssidBlacklist);
		executeSql(db, sqlCreateTableWebProtocol);
		
		// Reseeding restores the default rows in the freshly created tables; without it the three
		// WLAN tables would stay empty after an upgrade.
		insertDefaultData(db);
	}
}
