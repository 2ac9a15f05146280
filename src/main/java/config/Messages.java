/*
 * Two fixed user-facing error texts. networkError is also reused as Constants.RETRYABLE_ERROR.
 */
package config;

/**
 * User-facing messages shared by the services.
 */
public class Messages {
    public static final String networkError = "Unable to reach the server. Please check your internet connection.";
    public static final String unexpectedReply = "Unexpected reply from the server.";
}
