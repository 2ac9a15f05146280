// Stand-in for the Parse Android SDK: the callback of a username/password or social log-in.
package com.parse;

public interface LogInCallback {
    void done(ParseUser user, ParseException e);
}
