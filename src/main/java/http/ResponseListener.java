/*
 * Both methods run on a worker thread, so implementations must switch to the main thread before
 * touching views.
 */
package http;

import java.io.IOException;

/**
 * Called on a background thread: onResponse for any reply from the server, onFailure when none came.
 */
public interface ResponseListener {
    void onResponse(Call call, Response response);

    void onFailure(Call call, IOException e);
}
