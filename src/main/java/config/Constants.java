/*
 * Holds an app-wide request code and the error text that counts as retryable.
 */
package config;

public class Constants {
    public static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 1001;
    /** A network failure is the one error worth retrying. */
    public static final String RETRYABLE_ERROR = Messages.networkError;
}
