/*
 * Sends one JSON POST and reads the whole reply as text. enqueue hands execute to a shared cached
 * thread pool and reports to the listener on that worker thread. An IOException goes to onFailure
 * and anything else to onResponse with the body. Every HTTP status reaches onResponse, because
 * error codes read the error stream instead of throwing.
 */
package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One JSON POST request over HttpURLConnection, run off the main thread.
 */
public class Call {
    /**
     * Shared by every Call. A cached pool reuses idle threads and creates new ones as needed.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final String url;
    private final String body;
    private final Map<String, String> headers;

    public Call(String url, String body, Map<String, String> headers) {
        this.url = url;
        this.body = body;
        this.headers = headers;
    }

    public void enqueue(final ResponseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response;
                try {
                    response = execute();
                } catch (IOException e) {
                    listener.onFailure(Call.this, e);
                    return;
                }
                // Called outside the try, so an exception thrown by the listener is never reported
                // as an onFailure.
                listener.onResponse(Call.this, response);
            }
        });
    }

    Response execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Allows ten seconds to connect and twenty per read. When either expires, an
            // IOException is thrown and reaches onFailure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // Caller headers are set after the content type, so a header named Content-Type
            // replaces it.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Statuses of 400 or above read the error stream. That stream may be null, in which
            // case the body is an empty string.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at end of stream. The loop also stops on a 0-byte read.
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                }
            }
            return new Response(bytes.toString("UTF-8"));
        } finally {
            // The connection is disconnected on success and failure alike.
            connection.disconnect();
        }
    }
}
