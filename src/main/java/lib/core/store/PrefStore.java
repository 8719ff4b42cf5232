/*
 * Reads and writes strings in one private preferences file, opened by name, so every PrefStore
 * instance sees the same values.
 */
package lib.core.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file, apart from the host app's.
 */
public class PrefStore {

	private final SharedPreferences mPreferences;

	public PrefStore(Context context) {
		mPreferences = context.getSharedPreferences("pelsabex_sdk", Context.MODE_PRIVATE);
	}

	public String getString(String key, String def) {
		return mPreferences.getString(key, def);
	}

	public void setString(String key, String value) {
		// commit writes synchronously, so a value is stored before the next line of the caller
		// runs.
		mPreferences.edit().putString(key, value).commit();
	}

}
