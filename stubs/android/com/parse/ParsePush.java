// Stand-in for the Parse Android SDK: push channel subscriptions (no push server).
package com.parse;

import com.parse.boltsinternal.Task;

public class ParsePush {
    public static Task<Void> subscribeInBackground(String channel) {
        // Subscribes to nothing, yet always succeeds.
        return Task.forResult(null);
    }
}
