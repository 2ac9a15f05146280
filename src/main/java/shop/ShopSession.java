/*
 * Signs in through Google or Facebook on Parse, keeping the provider, token, id and photo URL in
 * static fields shared across the app. Both sign-ins end in completeSignIn. It either diverts a
 * new social user whose email matches an existing unlinked account, leaving that account in user
 * and calling onConnectSocialRequired, or goes to finishSignIn. finishSignIn reloads account data
 * and asks for a phone when none is stored.
 */
package shop;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.boltsinternal.Continuation;
import com.parse.boltsinternal.Task;
import com.parse.facebook.ParseFacebookUtils;

import java.util.Arrays;
import java.util.HashMap;

import callbacks.AuthCallback;
import constants.AppConstants;
import payment.PaymentOption;

/**
 * Social sign-in and what the session remembers of it.
 */
public class ShopSession {
    /** The existing email account a social sign-in should be connected to. */
    public static ShopUser user;

    private static String authType;
    private static String authToken;
    private static String authId;
    private static String profileImageUrl;
    /**
     * Set from the store reply by CartService.fetchStore; clearSession leaves it in place.
     */
    private static String stripePublishKey;
    private static final Analytics analytics = new Analytics();

    /**
     * Only logs each payment option used; one shared instance is handed out by analytics().
     */
    public static class Analytics {
        public void track(PaymentOption.Kind kind) {
            Log.i("Analytics", "payment option used: " + kind);
        }
    }

    public static Analytics analytics() {
        return analytics;
    }

    public static String getAuthType() {
        return authType;
    }

    public static String getAuthToken() {
        return authToken;
    }

    public static String getProfileImageUrl() {
        return profileImageUrl;
    }

    public static String getStripePublishKey() {
        return stripePublishKey;
    }

    public static void setStripePublishKey(String key) {
        stripePublishKey = key;
    }

    /**
     * Reads authId from session state, so it must be set first; with id a1 and token t1 the map is
     * {id=a1, id_token=t1}.
     */
    public static HashMap<String, String> buildAuthData(String token) {
        HashMap<String, String> authData = new HashMap<>();
        authData.put("id", authId);
        authData.put("id_token", token);
        return authData;
    }

    public static void signInWithGoogle(GoogleSignInAccount account, final AuthCallback callback) {
        // Session fields are filled before the login call because buildAuthData reads authId and
        // completeSignIn reads authType.
        authType = AppConstants.AUTH_GOOGLE;
        authId = account.getId();
        authToken = account.getIdToken();
        // getPhotoUrl may be null, so the URL is only stringified when present.
        profileImageUrl = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null;
        final String email = account.getEmail();
        ParseUser.logInWithInBackground(authType, buildAuthData(authToken)).continueWith(new Continuation<ParseUser, Void>() {
            @Override
            public Void then(Task<ParseUser> task) {
                if (task.isFaulted()) {
                    callback.onError(task.getError().getMessage());
                } else {
                    ParseUser signedIn = task.getResult();
                    // A Parse user without an email takes the Google account's, so completeSignIn
                    // can match it against an email account.
                    if (signedIn.getEmail() == null)
                        signedIn.setEmail(email);
                    completeSignIn((ShopUser) signedIn, callback);
                }
                return null;
            }
        });
    }

    public static void signInWithFacebook(Activity activity, final AuthCallback callback) {
        // Only authType is set here; authId and authToken keep whatever they held before.
        authType = AppConstants.AUTH_FACEBOOK;
        ParseFacebookUtils.logInWithReadPermissionsInBackground(activity, Arrays.asList("public_profile", "email"), new LogInCallback() {
            @Override
            public void done(ParseUser signedIn, ParseException e) {
                if (e != null) {
                    callback.onError(e.getMessage());
                    return;
                }
                completeSignIn((ShopUser) signedIn, callback);
            }
        });
    }

    /**
     * A new social user whose email belongs to an email account is asked to connect to it; then a
     * missing phone number is asked for.
     */
    private static void completeSignIn(final ShopUser signedIn, final AuthCallback callback) {
        // Returning users and users with no email skip the duplicate-account lookup.
        if (!signedIn.isNew() || signedIn.getEmail() == null) {
            finishSignIn(signedIn, callback);
            return;
        }
        ParseUser.getQuery().whereEqualTo("username", signedIn.getEmail()).getFirstInBackground(new GetCallback<ParseUser>() {
            @Override
            public void done(ParseUser existing, ParseException e) {
                // No match, or a query error, gives existing null and also ends in finishSignIn; a
                // match already linked to this provider is not diverted either.
                if (existing != null && !existing.isLinked(authType)) {
                    user = (ShopUser) existing;
                    callback.onConnectSocialRequired(authType);
                } else {
                    finishSignIn(signedIn, callback);
                }
            }
        });
    }

    private static void finishSignIn(ShopUser signedIn, AuthCallback callback) {
        ShopUser.refresh();
        if (signedIn.getPhone() == null || signedIn.getPhone().isEmpty())
            callback.onPhoneRequired();
        else
            callback.onFinished();
    }

    /** Signs out and forgets the social sign-in. */
    public static void clearSession() {
        // Logs out of Parse first, then resets every static field but the Stripe key and empties
        // the cached addresses and payment methods.
        ParseUser.logOut();
        user = null;
        authType = null;
        authToken = null;
        authId = null;
        profileImageUrl = null;
        AddressBook.addresses.clear();
        AddressBook.paymentMethods.clear();
        AddressBook.setPaymentMethod(null);
    }
}
