// Stand-in for the Parse Android SDK: the callback of a delete.
package com.parse;

public interface DeleteCallback {
    void done(ParseException e);
}
