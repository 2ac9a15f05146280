// Stand-in for the Parse Android SDK: the callback of a password-reset request.
package com.parse;

public interface RequestPasswordResetCallback {
    void done(ParseException e);
}
