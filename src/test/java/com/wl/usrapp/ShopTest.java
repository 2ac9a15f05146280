/*
 * Helpers for the Robolectric tests that drive the app screen by screen: start an activity through
 * setup, follow the intent it started into the next, and read the latest alert dialog. Each step
 * that waits on network replies goes through waitFor, which alternates idling the paused main
 * looper with real sleeps. servedStore reaches into ShopServer by reflection so a test can change
 * the store before the app asks for it.
 */
package com.wl.usrapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.shop.ShopSettings;
import server.ShopServer;
import utils.CartService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: the app runs against the stand-in server that TestApp starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {

    @Before
    public void grantNotifications() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Runs the main looper while background work (HTTP) goes on, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds of 10 ms looper time plus a 10 ms sleep, so a wait gives up after
        // about five seconds; a condition of () -> true returns after a single idle.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A final check makes a timeout fail with "timed out" rather than return quietly.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Starts the app from its launcher screen and returns the screen the splash routed to. */
    public static Activity home() {
        final SplashActivity splash = start(SplashActivity.class, new Intent());
        // peek leaves the intent queued, so next can still take it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return next(splash);
    }

    /** Loads the store and its locations as the splash does. */
    public static void loadStore() {
        final boolean[] done = {false};
        // The flag is set whatever data or error arrives, so a failed fetch also ends the wait
        // instead of timing out.
        CartService.fetchStore(ShopSettings.getStoreId(), (data, error) -> done[0] = true);
        waitFor(() -> done[0]);
    }

    /** The store as the stand-in server keeps it, to change before the app asks for it. */
    public static JSONObject servedStore() throws Exception {
        Field stores = ShopServer.class.getDeclaredField("stores");
        stores.setAccessible(true);
        // org.json hands back the stored object itself, so edits to it change what the server
        // serves.
        return ((JSONArray) stores.get(TestApp.server)).getJSONObject(0);
    }

    /** Signs up (and so signs in) a username/password account. */
    public static ParseUser signUp(String email, String password) {
        ParseUser user = new shop.ShopUser();
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword(password);
        final boolean[] done = {false};
        // The callback's error is ignored, so a failed sign-up still returns the user.
        user.signUpInBackground(e -> done[0] = true);
        waitFor(() -> done[0]);
        return user;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the given one started last, itself started. */
    public static Activity next(Activity from) {
        // The intent is removed from the queue, so each started activity is followed once; with
        // none started, the next line throws a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }

    public static String dialogMessage() {
        AlertDialog dialog = dialog();
        // Null as well once the dialog is dismissed, so only a message that is showing counts.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
