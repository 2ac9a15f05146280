// Stand-in for the Parse Android SDK: the callback of a sign-up.
package com.parse;

public interface SignUpCallback {
    void done(ParseException e);
}
