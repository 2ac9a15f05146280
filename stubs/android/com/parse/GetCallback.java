// Stand-in for the Parse Android SDK: the callback of a fetch or query.
package com.parse;

public interface GetCallback<T extends ParseObject> {
    void done(T object, ParseException e);
}
