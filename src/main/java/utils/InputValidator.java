/*
 * Whole-string match: "ab" or any space fails, and null returns false.
 */
package utils;

/**
 * A username is 3 to 50 letters, digits or the characters . _ @ + - (an email address fits).
 */
public class InputValidator {
    public boolean isValid(String username) {
        return username != null && username.matches("[A-Za-z0-9._@+-]{3,50}");
    }
}
