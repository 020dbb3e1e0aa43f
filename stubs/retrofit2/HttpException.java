// Stand-in for an HTTP client's exception for a response that is not successful; carries its status.
package retrofit2;

import http.ApiResponse;

public class HttpException extends RuntimeException {
    private final int code;

    public HttpException(ApiResponse response) {
        super("HTTP " + response.raw.code);
        this.code = response.raw.code;
    }

    public int code() {
        return code;
    }
}
