/*
 * Robolectric tests of password log-in and sign-up, password reset, Google and Facebook sign-in,
 * linking either to an existing password account, and the My Account screen. Screens are reached
 * as a user would, from home through drawer item 2 to the account screen, which starts the login
 * screen while nobody is signed in. Each started intent is followed with next. Google and Facebook
 * replies are built here and handed back as activity results, and tests sign up any accounts they
 * need.
 */
package com.wl.usrapp;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.*;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;

import shop.ShopUser;
import utils.OrderService;

import static android.app.Activity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends ShopTest {

    static Activity account() {
        Activity home = home();
        ((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        return next(home);
    }

    static Activity login() {
        return next(account());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * waitFor(() -> true) idles the main looper once so the click's posted work runs; it does not
     * wait for anything slower.
     */
    static Activity click(Activity a, int id) {
        a.findViewById(id).performClick();
        waitFor(() -> true);
        return a;
    }

    static void answer(Activity a, int result, Intent data) {
        // Returns the intent the activity last started to it as that screen's result; the intent
        // is taken off the queue, so next sees only later ones.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), result, data);
        waitFor(() -> true);
    }

    static void google(Activity login, String id, String email) {
        click(login, R.id.sign_in_button);
        // A RESULT_OK reply whose "googleSignInAccount" extra holds an account made from the id
        // and email.
        answer(login, RESULT_OK, new Intent().putExtra("googleSignInAccount",
                GoogleSignInAccount.zaa(id, "t" + id, email, null, null, null, null, 3600L, "o", new HashSet<>())));
    }

    static Intent facebook() {
        return new Intent().putExtra("id", "f1").putExtra("email", "fay@x.com").putExtra("token", "t");
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String title() {
        return ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void logInRefusesBadInputShowsErrorAndRemembersUsername() {
        // An account exists but nobody is signed in, so the drawer path ends on the login screen.
        signUp("ann@x.com", "pw1");
        ParseUser.logOut();
        Activity login = login();
        click(login, R.id.next_bt);
        assertEquals("Please enter username", toast());
        type(login, R.id.usernameField, "a b");
        click(login, R.id.next_bt);
        assertEquals("Please enter a valid username", toast());
        // Padded with spaces but accepted; the username read back after log-in has none.
        type(login, R.id.usernameField, " ann@x.com ");
        click(login, R.id.next_bt);
        assertEquals("Please enter Password", toast());
        type(login, R.id.passwordField, "bad");
        click(login, R.id.next_bt);
        assertEquals("Invalid username/password.", toast());
        type(login, R.id.passwordField, "pw1");
        // A successful log-in finishes the login screen.
        assertTrue(click(login, R.id.next_bt).isFinishing());
        assertEquals("ann@x.com", ShopUser.getCurrentUser().getUsername());
        // A new login screen shows the last username, so it was kept beyond the activity.
        assertEquals("ann@x.com", text(start(LoginActivity.class, new Intent()), R.id.usernameField));
    }

    @Test
    public void registerLinkSignsUp() {
        Activity signUp = next(click(login(), R.id.registerView));
        click(signUp, R.id.bottom_button);
        assertEquals("Please enter a valid username", toast());
        type(signUp, R.id.nameField, "Bo");
        type(signUp, R.id.emailField, "bo@x.com");
        click(signUp, R.id.bottom_button);
        assertEquals("Please enter Password", toast());
        type(signUp, R.id.passwordField, "pw");
        assertTrue(click(signUp, R.id.bottom_button).isFinishing());
        assertEquals("Bo", ShopUser.getCurrentUser().getName());
        assertEquals("bo@x.com", ShopUser.getCurrentUser().getEmail());
    }

    @Test
    public void forgotPasswordSendsResetOrShowsError() {
        signUp("cy@x.com", "pw");
        ParseUser.logOut();
        // Opening the reset screen finishes the login screen, so the reset screen has to start a
        // new one when done.
        Activity login = click(login(), R.id.forgot_password);
        Activity forgot = next(login);
        assertTrue(login.isFinishing());
        click(forgot, R.id.bottom_button);
        assertEquals("Please enter email id", dialogMessage());
        type(forgot, R.id.emailField, "no@x.com");
        click(forgot, R.id.bottom_button);
        assertEquals("No user found with email no@x.com.", dialogMessage());
        type(forgot, R.id.emailField, "cy@x.com");
        click(forgot, R.id.bottom_button);
        assertEquals("EMAIL SENT!", title());
        // -1 is DialogInterface.BUTTON_POSITIVE; pressing it finishes the screen and starts a new
        // login screen.
        dialog().getButton(-1).performClick();
        waitFor(forgot::isFinishing);
        assertTrue(next(forgot) instanceof LoginActivity);
        forgot = click(start(ForgetPasswordActivity.class, new Intent()), R.id.cancelButton);
        assertTrue(forgot.isFinishing());
        assertTrue(next(forgot) instanceof LoginActivity);
    }

    @Test
    public void googleSignInAsksPhoneOnceThenFinishes() {
        Activity login = login();
        // The first Google sign-in with an unknown email makes an account and asks for a phone
        // number.
        google(login, "g1", "gus@x.com");
        Activity phone = next(login);
        assertTrue(login.isFinishing() && phone instanceof ProvidePhoneNumber);
        click(phone, R.id.bottom_button);
        assertEquals("Please enter phone number", toast());
        type(phone, R.id.phoneField, "555");
        assertTrue(click(phone, R.id.bottom_button).isFinishing());
        // With the session cleared, a second sign-in with the same id finds the saved phone and
        // finishes without starting another screen.
        shop.ShopSession.clearSession();
        login = start(LoginActivity.class, new Intent());
        google(login, "g1", "gus@x.com");
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("555", ShopUser.getCurrentUser().getPhone());
        assertEquals("gus@x.com", ShopUser.getCurrentUser().getEmail());
    }

    @Test
    public void socialSignInFailuresShowTheError() {
        Activity login = login();
        click(login, R.id.sign_in_button);
        // A RESULT_OK reply that carries only a failure Status and no account still ends in the
        // failure dialog.
        answer(login, RESULT_OK, new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertEquals("SignIn Failed", title());
        // loginView starts the Facebook sign-in; a cancelled reply with no data answers it.
        click(login, R.id.loginView);
        answer(login, RESULT_CANCELED, null);
        assertEquals("Facebook sign-in was cancelled or failed.", dialogMessage());
        // After both failures the login screen stays open and log-in is still required.
        assertFalse(login.isFinishing());
        assertTrue(OrderService.isLoginRequired());
    }

    static Activity connect(Activity login, boolean google) {
        if (google)
            google(login, "g2", "fay@x.com");
        else
            answer(click(login, R.id.loginView), RESULT_OK, facebook());
        Activity connect = next(login);
        assertTrue(connect instanceof ConnectSocialAccountActivity);
        return connect;
    }

    static Activity connect(boolean google) {
        signUp("fay@x.com", "pw");
        ParseUser.logOut();
        return connect(login(), google);
    }

    static Activity link(Activity connect, String password) {
        type(connect, R.id.passwordField, password);
        // For Facebook the app then asks Facebook again, which the caller answers; the Google path
        // links at once.
        return click(connect, R.id.connectButton);
    }

    static void assertLinked(Activity connect, String authType) {
        assertTrue(connect.isFinishing());
        assertEquals("fay@x.com", ShopUser.getCurrentUser().getUsername());
        assertTrue(ShopUser.getCurrentUser().isLinked(authType));
    }

    static int icon(Activity connect) {
        // The resource id the provider icon was created from, which tells which provider the
        // screen shows.
        return shadowOf(((ImageView) connect.findViewById(R.id.authTypeView)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void facebookSignInConnectsToExistingAccount() {
        Activity connect = connect(false);
        assertEquals("Signed in as fay@x.com", text(connect, R.id.emailView));
        assertTrue(text(connect, R.id.signInNoteText).contains("facebook sign-in"));
        assertEquals(R.drawable.facebook, icon(connect));
        click(connect, R.id.connectButton);
        assertEquals("Please enter password", dialogMessage());
        answer(link(connect, "pw"), RESULT_OK, facebook());
        assertLinked(connect, "facebook");
    }

    @Test
    public void googleSignInConnectsToExistingAccount() {
        Activity connect = connect(true);
        assertEquals(R.drawable.google, icon(connect));
        assertLinked(link(connect, "pw"), "google");
    }

    @Test
    public void linkFailuresShowErrorAndSignOut() {
        // A wrong password shows the server's error as a dialog.
        link(connect(true), "bad");
        assertEquals("Invalid username/password.", dialogMessage());
        // A fresh login screen, since the first is already finishing; a cancelled Facebook reply
        // after the right password fails the link and leaves nobody signed in.
        answer(link(connect(start(LoginActivity.class, new Intent()), false), "pw"), RESULT_CANCELED, null);
        assertEquals("fay@x.com account could not be linked. ", dialogMessage());
        assertNull(ShopUser.getCurrentUser());
    }

    @Test
    public void connectScreenResetsPasswordAndSkipSignsOut() {
        Activity connect = connect(true);
        // The reset link is the first ClickableSpan in the view's text, and its onClick is called
        // as a tap on it would.
        TextView reset = connect.findViewById(R.id.resetPasswordView);
        ((Spanned) reset.getText()).getSpans(0, reset.length(), ClickableSpan.class)[0].onClick(reset);
        waitFor(() -> true);
        assertEquals("A link to reset password has been sent to fay@x.com", dialogMessage());
        // Skip finishes the screen and signs the social session out.
        assertTrue(click(connect, R.id.skipView).isFinishing());
        assertNull(ShopUser.getCurrentUser());
    }

    @Test
    public void myAccountShowsAndSavesDetails() {
        signUp("mo@x.com", "pw");
        ParseUser.logOut();
        Activity home = home();
        // Built without an intent and restarted while nobody is signed in, the account screen ends
        // up finishing.
        assertTrue(Robolectric.buildActivity(MyAccountActivity.class).setup().pause().stop().restart().start().resume().get().isFinishing());
        ((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        // The controller is kept so this same screen can be brought back after logging in.
        ActivityController<MyAccountActivity> ctl = Robolectric.buildActivity(MyAccountActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        Activity login = next(ctl.get());
        type(login, R.id.usernameField, "mo@x.com");
        type(login, R.id.passwordField, "pw");
        click(login, R.id.next_bt);
        // Restarting it with a user signed in keeps it open and fills it from the account.
        Activity account = ctl.pause().stop().restart().start().resume().get();
        assertFalse(account.isFinishing());
        EditText phone = account.findViewById(R.id.phoneField);
        assertEquals("mo@x.com", text(account, R.id.emailField));
        assertFalse(phone.isEnabled());
        TextView edit = ((AppCompatActivity) account).getSupportActionBar().getCustomView().findViewById(R.id.edit_button);
        // The first press unlocks the fields, the second saves and locks them again.
        edit.performClick();
        phone.setText("777");
        edit.performClick();
        waitFor(() -> true);
        assertEquals("Saved", toast());
        assertFalse(phone.isEnabled());
        // Refetching from the server shows the new phone was stored there, not only on the local
        // user.
        ShopUser.getCurrentUser().fetchInBackground(null);
        waitFor(() -> true);
        assertEquals("777", ShopUser.getCurrentUser().getPhone());
    }
}
