/*
 * Wraps the private "config" SharedPreferences file. Each write is committed before the method
 * returns, so a get right after it sees the new value.
 */
package com.zy.jq.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept on the device as key/value pairs (the saved login: db_username, db_password,
 * db_userId).
 */
public class ConfigDao {

	private SharedPreferences preferences;

	public ConfigDao(Context context) {
		preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/** The value of key, or null when it was never stored. */
	public String get(String key) {
		return preferences.getString(key, null);
	}

	public void add(String key, String value) {
		// commit writes the change to disk on the calling thread before it returns.
		preferences.edit().putString(key, value).commit();
	}

	/** Stores value under key, whether the key was stored before or not. */
	public void update(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
