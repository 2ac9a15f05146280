package constants;

public class AppConstants {
    /** Parse auth type names. Google accounts are linked as AUTH_EMAIL. */
    public static final String AUTH_FACEBOOK = "facebook";
    public static final String AUTH_EMAIL = "google";
    public static final String INVALID_CARD = "Please enter valid card details.";
}
