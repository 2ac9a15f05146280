// Stand-in for the Facebook Login SDK's CallbackManager: hands activity results to the Facebook log-in stand-in.
package com.facebook;

import android.content.Intent;

import com.parse.facebook.ParseFacebookUtils;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return ParseFacebookUtils::onActivityResult;
        }
    }
}
