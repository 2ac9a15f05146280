/*
 * Shared constants: the provider names used for third-party sign-in and the message shown for an
 * invalid card.
 */
package constants;

public class AppConstants {
    /** Parse auth type names. */
    public static final String AUTH_FACEBOOK = "facebook";
    public static final String AUTH_GOOGLE = "google";
    public static final String INVALID_CARD = "Please enter valid card details.";
}
