// Stand-in for an HTTP client's response: the raw status and the decoded body.
package http;

public final class ApiResponse {
    public final Raw raw;
    public final Object body;

    public ApiResponse(int code, Object body) {
        this.raw = new Raw(code);
        this.body = body;
    }

    public static final class Raw {
        public final int code;
        public final boolean successful;

        Raw(int code) {
            this.code = code;
            this.successful = code >= 200 && code < 300;
        }
    }
}
