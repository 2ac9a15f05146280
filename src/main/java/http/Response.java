/*
 * Wraps the reply text in a Body, so callers read it as response.body().string(). The constructors
 * are package-private, so only classes in this package create responses.
 */
package http;

/**
 * A reply read whole: its body.
 */
public class Response {
    private final Body body;

    Response(String text) {
        this.body = new Body(text);
    }

    public Body body() {
        return body;
    }

    public static class Body {
        private final String text;

        Body(String text) {
            this.text = text;
        }

        public String string() {
            return text;
        }
    }
}
