/*
 * Base class for preference wrappers; a subclass names the file and init must run before use.
 * Until then reads return null or the given default and writes are dropped.
 */
package com.jalvador.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PreferenceStore {
	
	SharedPreferences prefs = null;	
	public abstract String getPrefsName();
	
	public void init(Context context){
		prefs = context.getSharedPreferences(getPrefsName(), 0);
	}

	protected void putStringPref(String key, String value) {
		 if (prefs != null) {
		     SharedPreferences.Editor editor = prefs.edit();
		     // A null value removes the key, so a later getStringPref returns null for it.
		     if (value == null)
		           editor.remove(key);
		     else
		           editor = editor.putString(key, value);
		     editor.commit();
		}
	}
	
	protected String getStringPref(String key) {
		if (prefs != null)
			return prefs.getString(key, null);
		else 
			return null;
	}
	
	protected Long getLongPref(String key, long defaultVal) {
		if (prefs != null)
			return prefs.getLong(key, defaultVal);
		else 
			return defaultVal;
	}
	 
    protected void putLongPref(String key, Long value) {
		 if (prefs != null) {
		     SharedPreferences.Editor editor = prefs.edit();
		     // The value must be non-null, since putLong takes a primitive long.
		     editor = editor.putLong(key, value);
		     editor.commit();
		}
	}
}
