/*
 * Reports a single yes-or-no outcome: registered or not.
 */
package callback;

public interface TokenCallback {
    void onResult(boolean registered);
}
