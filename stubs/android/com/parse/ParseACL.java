// Stand-in for the Parse Android SDK: access-control list; no server enforces it.
package com.parse;

public class ParseACL {
    /**
     * Ignored in this stub, unlike the SDK, which applies it to new objects.
     */
    public static void setDefaultACL(ParseACL acl, boolean withAccessForCurrentUser) {
    }
}
