// Stand-in for the Parse Android SDK: users kept in a static in-process table (no server, no fixed accounts).
package com.parse;

import com.parse.boltsinternal.Task;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ParseUser extends ParseObject {
    static final String ANONYMOUS = "anonymous";
    // objectId -> stored account
    static final Map<String, Account> table = new LinkedHashMap<>();
    /**
     * Kept in memory only, so a new process starts logged out; the SDK keeps the current user on
     * disk.
     */
    private static ParseUser current;
    private static boolean automaticUser;

    static class Account {
        final Map<String, Object> fields = new HashMap<>();
        final Map<String, Map<String, String>> authData = new HashMap<>();
        String password;
    }

    private String password;
    private String sessionToken;
    private boolean isNew;

    // A new session for each log-in; the token names its user, so the shop server finds the same user.
    private static String newSession(String id) {
        return "r:" + UUID.randomUUID().toString().replace("-", "") + "." + id;
    }

    private static String create(Account a) {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        table.put(id, a);
        return id;
    }

    // A user object of the registered subclass, filled from the table.
    static ParseUser load(String id, Account a) {
        ParseUser u;
        try {
            Constructor<? extends ParseUser> c = userClass.getDeclaredConstructor();
            c.setAccessible(true);
            u = c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + userClass.getName(), e);
        }
        u.objectId = id;
        // Every loaded user, even one found by a query, gets a session token; in the SDK only the
        // logged-in user has one.
        u.sessionToken = newSession(id);
        u.data.putAll(a.fields);
        return u;
    }

    private static String find(String key, Object value) {
        for (Map.Entry<String, Account> en : table.entrySet()) {
            if (value != null && value.equals(en.getValue().fields.get(key))) return en.getKey();
        }
        return null;
    }

    private static String findLinked(String authType, String authId) {
        for (Map.Entry<String, Account> en : table.entrySet()) {
            Map<String, String> d = en.getValue().authData.get(authType);
            if (d != null && authId.equals(d.get("id"))) return en.getKey();
        }
        return null;
    }

    private static ParseException notFound() {
        return new ParseException(ParseException.OBJECT_NOT_FOUND, "Object not found.");
    }

    public static ParseUser getCurrentUser() {
        // The automatic anonymous user is stored at once with an id; the SDK's stays without an
        // objectId until it is saved.
        if (current == null && automaticUser) {
            Account a = new Account();
            a.authData.put(ANONYMOUS, Collections.singletonMap("id", UUID.randomUUID().toString()));
            current = load(create(a), a);
        }
        return current;
    }

    public static void enableAutomaticUser() {
        automaticUser = true;
    }

    public static void logInInBackground(final String username, final String password, final LogInCallback callback) {
        post(() -> {
            String id = find("username", username);
            Account a = id == null ? null : table.get(id);
            if (a == null || password == null || !password.equals(a.password)) {
                callback.done(null, new ParseException(ParseException.OBJECT_NOT_FOUND, "Invalid username/password."));
                return;
            }
            current = load(id, a);
            callback.done(current, null);
        });
    }

    public static void logOut() {
        // Only forgets the current user: its token still works at the shop server stub, while the
        // SDK's log-out revokes the session on the server.
        current = null;
    }

    public static void requestPasswordResetInBackground(final String email, final RequestPasswordResetCallback callback) {
        // Only looks for a user with this email; no reset email is sent, unlike the server behind
        // the SDK.
        post(() -> callback.done(find("email", email) != null ? null
                : new ParseException(ParseException.EMAIL_NOT_FOUND, "No user found with email " + email + ".")));
    }

    // Logs in the user linked to this account of authType, or makes a new user linked to it.
    public static Task<ParseUser> logInWithInBackground(String authType, Map<String, String> authData) {
        String authId = authData == null ? null : authData.get("id");
        if (authId == null) {
            return Task.forError(new ParseException(ParseException.OTHER_CAUSE, "No id in the " + authType + " auth data."));
        }
        String id = findLinked(authType, authId);
        boolean created = id == null;
        Account a = created ? new Account() : table.get(id);
        if (created) id = create(a);
        a.authData.put(authType, new HashMap<>(authData));
        current = load(id, a);
        current.isNew = created;
        return Task.forResult(current);
    }

    public static ParseQuery<ParseUser> getQuery() {
        return new ParseQuery<>();
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public String getUsername() {
        return getString("username");
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public String getEmail() {
        return getString("email");
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isLinked(String authType) {
        Account a = table.get(objectId);
        return a != null && a.authData.containsKey(authType);
    }

    public void signUpInBackground(final SignUpCallback callback) {
        post(() -> {
            ParseException e = signUp();
            if (callback != null) callback.done(e);
        });
    }

    private ParseException signUp() {
        String username = getUsername();
        if (objectId != null) {
            return new ParseException(ParseException.OTHER_CAUSE, "Cannot sign up a user that has already signed up.");
        }
        if (username == null || username.isEmpty()) {
            return new ParseException(ParseException.USERNAME_MISSING, "Username cannot be missing or blank.");
        }
        if (password == null || password.isEmpty()) {
            return new ParseException(ParseException.PASSWORD_MISSING, "Password cannot be missing or blank.");
        }
        ParseException clash = clash();
        if (clash != null) return clash;
        Account a = new Account();
        objectId = create(a);
        sessionToken = newSession(objectId);
        isNew = true;
        write(a);
        current = this;
        return null;
    }

    // Username and email belong to one user each.
    private ParseException clash() {
        String byName = find("username", getUsername());
        String byEmail = find("email", getEmail());
        if (byName != null && !byName.equals(objectId)) {
            return new ParseException(ParseException.USERNAME_TAKEN, "Account already exists for this username.");
        }
        if (byEmail != null && !byEmail.equals(objectId)) {
            return new ParseException(ParseException.EMAIL_TAKEN, "Account already exists for this email address.");
        }
        return null;
    }

    private void write(Account a) {
        a.fields.clear();
        a.fields.putAll(data);
        if (password != null) a.password = password;
        password = null;
    }

    @Override
    ParseException save() {
        // Any stored user can be saved here, even one that is not logged in; the SDK refuses to
        // save a user that is not authenticated.
        Account a = table.get(objectId);
        if (a == null) return notFound();
        ParseException clash = clash();
        if (clash != null) return clash;
        write(a);
        return null;
    }

    @Override
    ParseException fetch() {
        Account a = table.get(objectId);
        if (a == null) return notFound();
        data.clear();
        data.putAll(a.fields);
        return null;
    }

    @Override
    ParseException delete() {
        if (table.remove(objectId) == null) return notFound();
        if (current != null && objectId.equals(current.objectId)) current = null;
        return null;
    }

    public Task<Void> linkWithInBackground(String authType, Map<String, String> authData) {
        Account a = table.get(objectId);
        String authId = authData == null ? null : authData.get("id");
        if (a == null) return Task.forError(notFound());
        if (authId == null) {
            return Task.forError(new ParseException(ParseException.OTHER_CAUSE, "No id in the " + authType + " auth data."));
        }
        String other = findLinked(authType, authId);
        if (other != null && !other.equals(objectId)) {
            return Task.forError(new ParseException(ParseException.ACCOUNT_ALREADY_LINKED, "This " + authType + " account is already linked to another user."));
        }
        a.authData.put(authType, new HashMap<>(authData));
        // A user linked to a real account is no longer anonymous.
        if (!ANONYMOUS.equals(authType)) a.authData.remove(ANONYMOUS);
        return Task.forResult(null);
    }
}
