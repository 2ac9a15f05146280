/*
 * Robolectric tests of app start through SplashActivity: the anonymous user, foreground tracking,
 * the notification permission round trip, push token retries, loading the store from the test
 * ShopServer, error dialogs and where the splash routes next. The helpers read started activities
 * with getNextStartedActivity, which consumes the intent it returns, so each call sees the next
 * launch in order. Tests that change static state, such as the store id or the server, restore it
 * before leaving.
 */
package com.wl.usrapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.messaging.FirebaseMessaging;
import com.parse.ParseUser;
import com.wl.pastorder.PastOrderActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.shop.Location;
import app.shop.ShopSettings;
import config.Messages;
import config.Theme;
import server.ShopServer;
import shop.ShopUser;
import shop.TokenStore;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends ShopTest {

    @Test
    public void appStartsAndSplashShowsItsLayout() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // Automatic user: an anonymous Parse user of the registered subclass, not counted as signed in.
        assertTrue(ParseUser.getCurrentUser() instanceof ShopUser);
        assertNull(ShopUser.getCurrentUser());
        assertTrue(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED));

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        assertNotNull(controller.get().findViewById(R.id.splashLogo));
        assertEquals(Lifecycle.State.RESUMED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        assertTrue(ApplicationLifeCycle.isInForeground());
        controller.pause().stop();
        // ProcessLifecycleOwner delays its pause and stop events, so idling the main looper for a
        // second lets them arrive before foreground is checked again.
        shadowOf(controller.get().getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ApplicationLifeCycle.isInForeground());
        // Stopping the splash does not cancel its routing; a next screen is still started.
        routed(controller.get());
    }

    /** A first start: the notification permission not yet given. */
    private static SplashActivity asking() {
        // Denying the permission first makes the splash request it instead of starting right away.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(POST_NOTIFICATIONS);
        return start(SplashActivity.class, new Intent());
    }

    /** The system's permission screen that the splash opened for notifications. */
    private static Intent asked(SplashActivity splash) {
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Also fails unless notifications were the permission asked for; consuming the screen
        // intent lets the next peek see the following launch.
        assertEquals(POST_NOTIFICATIONS, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The user's answer on that screen, handed back as Android does. */
    private static void answer(SplashActivity splash, Intent screen, int result) {
        shadowOf(splash).receiveResult(screen, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{POST_NOTIFICATIONS})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    private static String routed(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static String error(Activity splash) {
        waitFor(() -> dialogMessage() != null);
        // An error dialog must block routing: nothing may have been started when it shows.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        return dialogMessage();
    }

    @Test
    public void deniedNotificationsOfferGrantThenStartOnceGranted() {
        SplashActivity splash = asking();
        answer(splash, asked(splash), PERMISSION_DENIED);
        assertEquals(splash.getString(R.string.notify_permission_denied), error(splash));
        // The negative button asks again; granting then lets startup continue to location search.
        dialog().getButton(BUTTON_NEGATIVE).performClick();
        answer(splash, asked(splash), PERMISSION_GRANTED);
        assertEquals(SearchLocationActivity.class.getName(), routed(splash));
    }

    @Test
    public void retryAfterDenialStartsWithoutNotifications() {
        SplashActivity splash = asking();
        answer(splash, asked(splash), PERMISSION_DENIED);
        dialog().getButton(BUTTON_POSITIVE).performClick();
        assertEquals(SearchLocationActivity.class.getName(), routed(splash));
    }

    @Test
    public void tokenIsSavedAfterThreeRetries() {
        // Three failures leave the fourth attempt to succeed; the test's own getToken then returns
        // the token that was saved.
        FirebaseMessaging.failNextAttempts(3);
        home();
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), TokenStore.getToken());
    }

    @Test
    public void startupGoesOnWithoutTokenAfterFourFailedAttempts() {
        // Five queued failures outlast the startup attempts, so startup moves on without a token
        // and even the test's later getToken fails.
        FirebaseMessaging.failNextAttempts(5);
        assertTrue(home() instanceof SearchLocationActivity);
        assertNull(TokenStore.getToken());
        assertFalse(FirebaseMessaging.getInstance().getToken().isSuccessful());
    }

    @Test
    public void storeThemeAndLocationsLoadThenLocationSearchOpens() {
        assertTrue(home() instanceof SearchLocationActivity);
        assertEquals("Maple Corner Kitchen", ShopSettings.getStoreName());
        assertEquals(Color.parseColor("#E65100"), Theme.accent);
        // Two served locations keep the user on location search, unlike the one-location case
        // below.
        assertEquals(2, ShopSettings.getLocationCount());
        assertEquals("Riverside", ((Location) ShopSettings.getLocations().get(1)).getName());
    }

    @Test
    public void storeWithoutAppConfigLoads() throws Exception {
        // Without the usrAppConfig key the store still loads; its absence is not an error.
        servedStore().remove("usrAppConfig");
        assertTrue(home() instanceof SearchLocationActivity);
        assertEquals("Maple Corner Kitchen", ShopSettings.getStoreName());
    }

    @Test
    public void networkFailureOffersTryAgainOrClose() {
        // Stopping the server makes the store request fail with the network message and a Close
        // App choice.
        TestApp.server.stop();
        SplashActivity splash = start(SplashActivity.class, new Intent());
        assertEquals(Messages.networkError, error(splash));
        assertEquals("Close App", dialog().getButton(BUTTON_NEGATIVE).getText().toString());
        // A fresh server is started before the positive button retries the load.
        TestApp.server = ShopServer.start(1337);
        dialog().getButton(BUTTON_POSITIVE).performClick();
        assertEquals(SearchLocationActivity.class.getName(), routed(splash));
    }

    @Test
    public void otherStoreErrorOffersOnlyOk() {
        // ShopSettings.storeId is static, so the finally block restores it for later tests.
        ShopSettings.storeId = "NO_STORE";
        try {
            // A server-side error other than a network failure offers only Ok, with the negative
            // button hidden.
            assertEquals("Store not found", error(start(SplashActivity.class, new Intent())));
            assertEquals("Ok", dialog().getButton(BUTTON_POSITIVE).getText().toString());
            assertEquals(View.GONE, dialog().getButton(BUTTON_NEGATIVE).getVisibility());
        } finally {
            ShopSettings.storeId = "YOUR_STORE_ID";
        }
    }

    @Test
    public void unknownLocationShowsErrorAndStays() throws Exception {
        // org.json accepts the unquoted keys; the added location's id is unknown to the server, so
        // the splash stays with an error.
        ShopSettings.addLocation(new Location(new JSONObject("{objectId: gone, name: Gone}")));
        SplashActivity splash = start(SplashActivity.class, new Intent());
        assertEquals("Location not found", error(splash));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void oneLocationOpensMainScreen() {
        SplashActivity splash = asking();
        // Consumes the permission screen without answering it, so the following started activity
        // is the routed one.
        asked(splash);
        loadStore();
        // Leaving one location and calling checkSession directly makes the splash skip location
        // search for the main screen.
        ShopSettings.getLocations().remove(1);
        splash.checkSession();
        assertEquals(MainActivity.class.getName(), routed(splash));
    }

    @Test
    public void orderNotificationOpensOrderOnTopOfHome() {
        SplashActivity splash = start(SplashActivity.class, new Intent().putExtra("isOrderNotification", true).putExtra("orderId", "ord_1"));
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The order screen starts first with the orderId passed along, then location search is
        // started and the splash finishes.
        Intent order = shadowOf(splash).getNextStartedActivity();
        assertEquals(PastOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("ord_1", order.getStringExtra("orderId"));
        assertEquals(SearchLocationActivity.class.getName(), routed(splash));
        assertTrue(splash.isFinishing());
    }
}
