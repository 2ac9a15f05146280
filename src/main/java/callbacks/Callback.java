/*
 * Single method through which an asynchronous job hands back its data list and an error message.
 */
package callbacks;

import java.util.ArrayList;

/**
 * Result of an asynchronous job: error is null on success.
 */
public interface Callback {
    void onComplete(ArrayList data, String error);
}
