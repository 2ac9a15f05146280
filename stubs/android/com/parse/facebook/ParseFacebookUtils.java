// Stand-in for the Parse Facebook utils: Facebook's login screen is started for result and the account it hands back logs in or links a Parse user.
package com.parse.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.boltsinternal.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ParseFacebookUtils {
    private static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 0xFB01;
    private static final String AUTH_TYPE = "facebook";

    // The log-in or link waiting for the login screen's result: its callback, and for a link the user.
    private static Object pending;
    private static ParseUser linkUser;

    public static void initialize(Context c) {
    }

    public static void logInWithReadPermissionsInBackground(Activity activity, Collection<String> permissions, LogInCallback callback) {
        start(activity, permissions, callback, null);
    }

    public static void linkWithReadPermissionsInBackground(ParseUser user, Activity activity, Collection<String> permissions, SaveCallback callback) {
        start(activity, permissions, callback, user);
    }

    private static void start(Activity activity, Collection<String> permissions, Object callback, ParseUser user) {
        pending = callback;
        linkUser = user;
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        // Starts an activity for this intent and reads the id, token and email extras from its
        // result; the SDK runs Facebook's own login flow instead.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    // Completes the waiting log-in or link; false when the result is not the login screen's.
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null) return false;
        final Object callback = pending;
        final ParseUser user = linkUser;
        pending = null;
        linkUser = null;
        String id = data == null ? null : data.getStringExtra("id");
        Exception error = null;
        ParseUser result = null;
        if (resultCode != Activity.RESULT_OK || id == null) {
            error = new ParseException(ParseException.OTHER_CAUSE, "Facebook sign-in was cancelled or failed.");
        } else {
            Map<String, String> authData = new HashMap<>();
            authData.put("id", id);
            authData.put("access_token", data.getStringExtra("token"));
            if (user != null) {
                error = user.linkWithInBackground(AUTH_TYPE, authData).getError();
            } else {
                Task<ParseUser> task = ParseUser.logInWithInBackground(AUTH_TYPE, authData);
                error = task.getError();
                result = task.getResult();
                String email = data.getStringExtra("email");
                // The SDK's log-in does not copy the Facebook email onto the user; here it is set
                // on the object only, not saved.
                if (result != null && result.getEmail() == null && email != null) result.setEmail(email);
            }
        }
        final ParseException e = error == null || error instanceof ParseException ? (ParseException) error
                : new ParseException(ParseException.OTHER_CAUSE, error.getMessage());
        final ParseUser loggedIn = result;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback instanceof LogInCallback) ((LogInCallback) callback).done(loggedIn, e);
            else ((SaveCallback) callback).done(e);
        });
        return true;
    }
}
