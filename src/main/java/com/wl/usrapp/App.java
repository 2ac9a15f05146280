/*
 * Application subclass that runs once per process. It keeps a static application context for code
 * that has no Activity, and it configures the backend before any screen starts. It registers the
 * ShopUser subclass, initializes Parse, turns on automatic users, sets a default ACL, initializes
 * Facebook login, subscribes to a fixed push channel, and attaches a process lifecycle observer
 * for foreground and background events.
 */
package com.wl.usrapp;

import shop.ShopUser;

import utils.Formatter;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseUser;
import com.parse.facebook.ParseFacebookUtils;

public class App extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        // Returns null until onCreate has run.
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();


        /**
         * Register the user subclass and initialize Parse
         */
        ParseObject.registerSubclass(ShopUser.class);
        // The application id and server URL come from Formatter, and initialize runs only after
        // ShopUser is registered.
        Parse.Configuration.Builder builder = new Parse.Configuration.Builder(this).applicationId(Formatter.getParseAppId()).server(Formatter.getParseServerUrl());
        Parse.initialize(builder.build());

        ParseUser.enableAutomaticUser();

        ParseACL defaultACL = new ParseACL();
        // The true flag makes new objects also grant read and write access to the user who is
        // current when they are saved.
        ParseACL.setDefaultACL(defaultACL, true);

        ParseFacebookUtils.initialize(getApplicationContext());

        ParsePush.subscribeInBackground("demovendor.demostore");

        /**
         * Observes Application Foreground and Background Event
         */

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ApplicationLifeCycle());

    }
}
