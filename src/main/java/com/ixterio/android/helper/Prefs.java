/*
 * Wraps the app's default SharedPreferences with typed getters and setters. Getters take a string
 * key, a string key with a default, or a string resource id that is resolved through the context's
 * resources into the key. Where no default is given, it is 0, an empty string or false. Every
 * setter commits synchronously, so the value has been written when the call returns. Doubles are
 * stored as strings, so they must be written with setDouble and read with getDouble.
 */
package com.ixterio.android.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {
	private final Context context;
	private final SharedPreferences mPreferences;
	
	public Prefs(Context context) {
		this.context = context;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		mPreferences.registerOnSharedPreferenceChangeListener(listener);
	}
	
	public void unRegisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		mPreferences.unregisterOnSharedPreferenceChangeListener(listener);
	}
	
	public int getInt(String key) {
		return mPreferences.getInt(key, 0);
	}
	
	public int getInt(String key, int def) {
		return mPreferences.getInt(key, def);
	}
	
	/**
	 * The int argument is a string resource id, not the key itself; an unknown id makes
	 * Resources.getString throw.
	 */
	public int getInt(int key) {
		return mPreferences.getInt(context.getResources().getString(key), 0);
	}
	
	public String getString(String key) {
		return mPreferences.getString(key, "");
	}
	
	public String getString(String key, String def) {
		return mPreferences.getString(key, def);
	}
	
	public String getString(int key) {
		return mPreferences.getString(context.getResources().getString(key), "");
	}
	
	public boolean getBoolean(String key) {
		return mPreferences.getBoolean(key, false);
	}
	
	public boolean getBoolean(String key, boolean b) {
		return mPreferences.getBoolean(key, b);
	}
	
	public boolean getBoolean(int key) {
		return mPreferences.getBoolean(context.getResources().getString(key), false);
	}
	
	public boolean getBoolean(int key, boolean b) {
		return mPreferences.getBoolean(context.getResources().getString(key), b);
	}
	
	public long getLong(String key) {
		return mPreferences.getLong(key, 0);
	}
	
	public long getLong(int key) {
		return mPreferences.getLong(context.getResources().getString(key), 0);
	}
	
	/**
	 * The default is turned into text so that the stored value and the default go through the same
	 * parse: a default of 1.5 becomes "1.5" and then 1.5 again. A stored string that is not a
	 * number makes parseDouble throw.
	 */
	public double getDouble(String key, double value){
		return Double.parseDouble(mPreferences.getString(key, value + ""));
	}
	
	/**
	 * commit() writes synchronously, and its boolean result is discarded here and in the other
	 * setters.
	 */
	public void setInt(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}
	
	public void setString(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}
	
	public void setBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}
	
	public void setLong(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}
	
	public void setDouble(String key, double value) {
		// Saved through string concatenation, so 0.1 is stored as "0.1"; read this key only with
		// getDouble or getString, never with getLong or getInt.
		mPreferences.edit().putString(key, value + "").commit();
	}
	
	public boolean contains(String key) {
		return mPreferences.contains(key);
	}
	
	/**
	 * Removes every key and, unlike the other writers, returns commit's success flag.
	 */
	public boolean clear() {
		return mPreferences.edit().clear().commit();
	}
	
	public void remove(String key) {
		mPreferences.edit().remove(key).commit();
	}
	
}
