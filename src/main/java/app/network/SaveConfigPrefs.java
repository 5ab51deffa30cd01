/*
 * Reads string values from the private "saveconfig" SharedPreferences file, returning an empty
 * string for missing keys, and can clear every entry in it.
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveConfigPrefs {
    private SharedPreferences prefs;
    private Context context;

    public SaveConfigPrefs(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("saveconfig", 0);
    }

    public void clear2() {
        this.prefs.edit().clear().apply();
    }

    public String getString(String key) {
        return this.prefs.getString(key, "");
    }
}
