/*
 * Keeps a static flag that is set when the observed lifecycle starts and cleared when it stops, so
 * other code can ask whether the app is showing.
 */
package com.wl.usrapp;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Follows the whole app coming to the foreground and going to the background.
 */
public class ApplicationLifeCycle implements DefaultLifecycleObserver {
    /**
     * False until the first onStart reaches this observer, which first has to be added to a
     * lifecycle.
     */
    private static boolean inForeground;

    public static boolean isInForeground() {
        return inForeground;
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        inForeground = true;
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        inForeground = false;
    }
}
