/*
 * Thin typed wrappers over one SharedPreferences file. Each save commits one value at once, and
 * each get reads it with a default. The phone methods are the String methods under other names and
 * share the same keys.
 */
package tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的少量数据（SharedPreferences）
 */
public class SaveData_withPreferences {
	/**
	 * Every instance opens this same file, so a key saved through one instance can be read through
	 * any other.
	 */
	private static final String NAME = "xxt_data";
	private SharedPreferences sp;

	public SaveData_withPreferences(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public void saveDatas(String key, int value) {
		// commit writes to disk before returning, so callers wait for the write.
		sp.edit().putInt(key, value).commit();
	}

	// 0 when never saved
	public int getData_int(String key) {
		// A key must be read with the type it was saved with; SharedPreferences throws
		// ClassCastException otherwise.
		return sp.getInt(key, 0);
	}

	public void saveDatas_long(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	// 0 when never saved
	public long getData_long(String key) {
		return getData_long(key, 0L);
	}

	public long getData_long(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public void saveDatas_String(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	// "" when never saved
	public String getData_String(String key) {
		return getDatas_phone(key, "");
	}

	public void saveDatas_phone(String key, String value) {
		saveDatas_String(key, value);
	}

	public String getDatas_phone(String key, String defValue) {
		return sp.getString(key, defValue);
	}
}
