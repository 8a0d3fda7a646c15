/*
 * Wraps one private SharedPreferences file with string and boolean save, read and remove calls.
 * Each int overload resolves its string resource through the context and calls the String-key
 * version, so both forms reach the same key.
 */
package com.ixteren.front.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

	private Context mContext = null;
	private SharedPreferences mPreferences = null;

	/**
	 * prefName selects the file; instances built with the same name share its data.
	 */
	public SharedPreferencesUtils(Context context, String prefName) {
		super();
		this.mContext = context;
		this.mPreferences = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	/**
	 * 根据指定的prefName id获取相应的SharedPreferences
	 */
	public SharedPreferencesUtils(Context context, int prefNameId) {
		this(context, context.getString(prefNameId));
	}

	public SharedPreferences getmPreferences() {
		return mPreferences;
	}

	public void saveData(String key, String value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(key, value);
		// commit() writes synchronously on the calling thread before returning.
		editor.commit();
	}

	public void saveData(int keyId, String value) {
		saveData(mContext.getString(keyId), value);
	}

	public void saveData(String key, boolean value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void saveData(int keyId, boolean value) {
		saveData(mContext.getString(keyId), value);
	}

	/**
	 * Throws ClassCastException when the key holds a non-string value, such as one written by the
	 * boolean saveData.
	 */
	public String getData(String key, String defValue) throws ClassCastException {
		return mPreferences.getString(key, defValue);
	}

	public String getData(int keyId, String defValue) throws ClassCastException {
		return getData(mContext.getString(keyId), defValue);
	}

	public boolean getData(String key, boolean defValue) throws ClassCastException {
		return mPreferences.getBoolean(key, defValue);
	}

	public boolean getData(int keyId, boolean defValue) throws ClassCastException {
		return getData(mContext.getString(keyId), defValue);
	}

	public void remove(String key) {
		// The contains check skips the edit and commit when the key is absent.
		if (mPreferences.contains(key)) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.remove(key);
			editor.commit();
		}
	}

	public void remove(int keyId) {
		remove(mContext.getString(keyId));
	}

}
