/*
 * Starts ShopServer on port 1337 before App's own onCreate and keeps it in a static that ShopTest
 * reads. Robolectric builds a fresh application for each test in the same JVM, so onCreate first
 * clears by reflection the androidx startup and lifecycle singletons and the shop's store, cart
 * and session statics, then runs InitializationProvider itself on the reset state.
 */
package com.wl.usrapp;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import server.ShopServer;

/**
 * The app as a device starts it: the stand-in server up, the androidx-startup provider run before
 * onCreate, and the statics a new process would not have reset.
 */
public class TestApp extends App {
    static ShopServer server;

    /**
     * Sets a field whatever its access; target is null for a static field.
     */
    static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Override
    public void onCreate() {
        try {
            server = ShopServer.start(1337);
            set(AppInitializer.class, null, "sInstance", null);
            // While this flag stays set from an earlier test, LifecycleDispatcher would skip
            // setting itself up for the new application.
            Field initialized = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("initialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(null)).set(false);
            // Counters at zero with pause and stop already sent, plus a fresh registry, describe a
            // process with no activity started yet.
            ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
            set(ProcessLifecycleOwner.class, owner, "startedCounter", 0);
            set(ProcessLifecycleOwner.class, owner, "resumedCounter", 0);
            set(ProcessLifecycleOwner.class, owner, "pauseSent", true);
            set(ProcessLifecycleOwner.class, owner, "stopSent", true);
            set(ProcessLifecycleOwner.class, owner, "registry", new LifecycleRegistry(owner));
            for (String name : new String[]{"currentLocation", "cart"})
                set(app.shop.ShopSettings.class, null, name, null);
            app.shop.ShopSettings.clearLocations();
            shop.Cart.orderType = null;
            set(shop.Cart.class, null, "instance", shop.Cart.class.getDeclaredConstructor().newInstance());
            shop.ShopSession.clearSession();
            // Attached by hand after the resets, so the startup initializers run against cleared
            // state.
            new InitializationProvider().attachInfo(this, getPackageManager().getProviderInfo(
                    new ComponentName(this, InitializationProvider.class), PackageManager.GET_META_DATA));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
