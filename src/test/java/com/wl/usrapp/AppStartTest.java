package com.wl.usrapp;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import shop.ShopUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends ShopTest {

    @Test
    public void appStartsAndSplashShowsItsLayout() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // Automatic user: an anonymous Parse user exists, and it does not count as signed in.
        assertNotNull(ParseUser.getCurrentUser());
        assertNull(ShopUser.getCurrentUser());
        assertTrue(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED));

        SplashActivity splash = start(SplashActivity.class, new Intent());
        assertNotNull(splash.findViewById(R.id.splashLogo));
        assertEquals(Lifecycle.State.RESUMED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        assertTrue(ApplicationLifeCycle.isInForeground());
    }
}
