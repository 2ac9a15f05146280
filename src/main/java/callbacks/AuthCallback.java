/*
 * Receives a social sign-in's outcome: an error, a phone number needed, a social account to
 * connect, or done.
 */
package callbacks;

/**
 * Outcome of a social sign-in: exactly one method is called.
 */
public interface AuthCallback {
    void onError(String errorMessage);

    void onPhoneRequired();

    void onConnectSocialRequired(String authType);

    void onFinished();
}
