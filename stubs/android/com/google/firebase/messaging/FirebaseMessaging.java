// Stand-in for Firebase Cloud Messaging: the registration token is made on the device (no push servers).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private static int failuresLeft;
    private String token;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    // Test hook: the next n getToken() calls fail as when the push service cannot be reached.
    public static void failNextAttempts(int n) {
        failuresLeft = n;
    }

    public Task<String> getToken() {
        if (failuresLeft > 0) {
            failuresLeft--;
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        // Made locally once per instance and reused; the real token comes from FCM.
        if (token == null) token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID();
        return Tasks.forResult(token);
    }
}
