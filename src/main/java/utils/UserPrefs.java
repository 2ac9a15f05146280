/*
 * Stores one username in the private user_prefs file; apply writes asynchronously, and
 * getSavedUsername falls back to an empty default rather than null.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the last username that signed in.
 */
public class UserPrefs {
    private final SharedPreferences prefs;

    public UserPrefs(Context context) {
        prefs = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    public void saveUsername(String username) {
        prefs.edit().putString("username", username).apply();
    }

    public String getSavedUsername() {
        return prefs.getString("username", "");
    }
}
