// Stand-in for the Parse Android SDK: an object's fields by key; only users are stored (in ParseUser's in-process table).
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class ParseObject {
    static Class<? extends ParseUser> userClass = ParseUser.class;

    final Map<String, Object> data = new HashMap<>();
    String objectId;

    @SuppressWarnings("unchecked")
    public static void registerSubclass(Class<? extends ParseObject> subclass) {
        // Only a user subclass is kept in this stub; the SDK registers every subclass.
        if (ParseUser.class.isAssignableFrom(subclass)) {
            userClass = (Class<? extends ParseUser>) subclass;
        }
    }

    // Callbacks of the "InBackground" calls run later on the main looper, as the SDK's do.
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public Object get(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        Object value = data.get(key);
        return value instanceof String ? (String) value : null;
    }

    /**
     * For objects other than users, save, fetch and delete do nothing and report success; the SDK
     * sends each one to the server.
     */
    ParseException save() {
        return null;
    }

    ParseException fetch() {
        return null;
    }

    ParseException delete() {
        return null;
    }

    public void saveInBackground(final SaveCallback callback) {
        post(() -> {
            ParseException e = save();
            if (callback != null) callback.done(e);
        });
    }

    @SuppressWarnings("unchecked")
    public <T extends ParseObject> void fetchInBackground(final GetCallback<T> callback) {
        post(() -> {
            ParseException e = fetch();
            if (callback != null) callback.done(e == null ? (T) this : null, e);
        });
    }

    public void deleteInBackground(final DeleteCallback callback) {
        post(() -> {
            ParseException e = delete();
            if (callback != null) callback.done(e);
        });
    }
}
