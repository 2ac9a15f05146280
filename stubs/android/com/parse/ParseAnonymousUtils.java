// Stand-in for the Parse Android SDK: tells the automatic anonymous user apart.
package com.parse;

public class ParseAnonymousUtils {
    public static boolean isLinked(ParseUser user) {
        return user != null && user.isLinked(ParseUser.ANONYMOUS);
    }
}
