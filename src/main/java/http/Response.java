package http;

/**
 * A reply read whole: its status code and body.
 */
public class Response {
    private final int code;
    private final Body body;

    Response(int code, String text) {
        this.code = code;
        this.body = new Body(text);
    }

    public int code() {
        return code;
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
