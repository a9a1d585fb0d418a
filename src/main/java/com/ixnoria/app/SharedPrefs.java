/*
 * Wraps a single named SharedPreferences file opened in private mode. setPrefName chooses the
 * file, then string and int getters and setters read and write its keys. Until a name is set,
 * setters do nothing and getters return an empty string or 0.
 */
package com.ixnoria.app;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    private String PREF_NAME;

    public void setPrefName(String prefName) {
        this.PREF_NAME = prefName;
    }

    public void setValue(Context context, String key, String value) {
        if (this.PREF_NAME != null && this.PREF_NAME != "") {
            SharedPreferences pref = context.getSharedPreferences(this.PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            // commit writes synchronously, so the value is stored by the time setValue returns.
            editor.commit();
        }
    }

    public String getValue(Context context, String key) {
        if (this.PREF_NAME != null && this.PREF_NAME != "") {
            SharedPreferences prefs = context.getSharedPreferences(this.PREF_NAME, Context.MODE_PRIVATE);
            // A key that was never stored yields an empty string rather than null.
            return prefs.getString(key, "");
        } else {
            return "";
        }
    }

    public void setInt(Context context, String key, int value) {
        if (this.PREF_NAME != null && this.PREF_NAME != "") {
            SharedPreferences pref = context.getSharedPreferences(this.PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public int getInt(Context context, String key) {
        if (this.PREF_NAME != null && this.PREF_NAME != "") {
            SharedPreferences prefs = context.getSharedPreferences(this.PREF_NAME, Context.MODE_PRIVATE);
            // A key that was never stored yields 0, which cannot be told apart from a stored 0.
            return prefs.getInt(key, 0);
        } else {
            return 0;
        }
    }
}
