/*
 * Wraps one named SharedPreferences file for string and int values. setPrefName must run before
 * any read or write; until then writes are skipped, and reads return an empty string or zero.
 */
package com.ixnoria.app;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    private String PREF_NAME;

    public void setPrefName(String prefName) {
        this.PREF_NAME = prefName;
    }

    public void setValue(Context context, String key, String dialogMessage) {
        if (this.PREF_NAME != null && this.PREF_NAME != "") {
            SharedPreferences pref = context.getSharedPreferences(this.PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, dialogMessage);
            // commit writes synchronously and blocks until the value is stored; its result is not
            // checked.
            editor.commit();
        }
    }

    public String getValue(Context context, String key) {
        if (this.PREF_NAME != null && this.PREF_NAME != "") {
            SharedPreferences prefs = context.getSharedPreferences(this.PREF_NAME, Context.MODE_PRIVATE);
            // Missing keys read as an empty string, never null.
            String myStatus = prefs.getString(key, "");
            return myStatus;
        } else {
            return "";
        }
    }

    public void setInt(Context context, String key, int dialogMessage) {
        if (this.PREF_NAME != null && this.PREF_NAME != "") {
            SharedPreferences pref = context.getSharedPreferences(this.PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(key, dialogMessage);
            editor.commit();
        }
    }

    public int getInt(Context context, String key) {
        if (this.PREF_NAME != null && this.PREF_NAME != "") {
            SharedPreferences prefs = context.getSharedPreferences(this.PREF_NAME, Context.MODE_PRIVATE);
            // Missing keys read as 0, so they cannot be told apart from a stored zero.
            int myStatus = prefs.getInt(key, 0);
            return myStatus;
        } else {
            return 0;
        }
    }
}
