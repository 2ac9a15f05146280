// Stand-in for the Parse Android SDK: push channel subscriptions, recorded in-process (no push server).
package com.parse;

import com.parse.boltsinternal.Task;

import java.util.LinkedHashSet;
import java.util.Set;

public class ParsePush {
    static final Set<String> channels = new LinkedHashSet<>();

    public static Task<Void> subscribeInBackground(String channel) {
        channels.add(channel);
        return Task.forResult(null);
    }
}
