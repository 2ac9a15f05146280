/*
 * Saves and reads the push token in a private preferences file; apply writes asynchronously, and
 * getToken gives null until a token has been saved.
 */
package shop;

import android.content.Context;

import com.wl.usrapp.App;

/**
 * Keeps the push messaging token on the device.
 */
public class TokenStore {
    public static void saveToken(String token) {
        App.getAppContext().getSharedPreferences("token_store", Context.MODE_PRIVATE).edit().putString("token", token).apply();
    }

    public static String getToken() {
        return App.getAppContext().getSharedPreferences("token_store", Context.MODE_PRIVATE).getString("token", null);
    }
}
