// Stand-in for the Parse Android SDK: the error of a failed Parse call.
package com.parse;

public class ParseException extends Exception {
    public static final int OTHER_CAUSE = -1;
    public static final int OBJECT_NOT_FOUND = 101;
    public static final int USERNAME_MISSING = 200;
    public static final int PASSWORD_MISSING = 201;
    public static final int USERNAME_TAKEN = 202;
    public static final int EMAIL_TAKEN = 203;
    public static final int EMAIL_NOT_FOUND = 205;
    public static final int ACCOUNT_ALREADY_LINKED = 208;
    public static final int INVALID_SESSION_TOKEN = 209;

    public ParseException(int code, String message) {
        // The code is dropped here, unlike the SDK, whose getCode returns it.
        super(message);
    }
}
