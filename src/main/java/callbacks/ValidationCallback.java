/*
 * Receives a check's outcome, accepted or rejected, each with a message.
 */
package callbacks;

public interface ValidationCallback {
    void onSuccess(String message);

    void onRejected(String message);
}
