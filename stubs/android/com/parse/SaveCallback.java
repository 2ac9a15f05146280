// Stand-in for the Parse Android SDK: the callback of a save or link.
package com.parse;

public interface SaveCallback {
    void done(ParseException e);
}
