// Stand-in for the Parse Android SDK: access-control list; the default one is kept, no server enforces it.
package com.parse;

public class ParseACL {
    static ParseACL defaultACL;
    static boolean defaultForCurrentUser;

    public static void setDefaultACL(ParseACL acl, boolean withAccessForCurrentUser) {
        defaultACL = acl;
        defaultForCurrentUser = withAccessForCurrentUser;
    }
}
