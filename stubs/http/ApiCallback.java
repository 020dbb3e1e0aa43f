// Stand-in for an HTTP client's callback: a response (any status) or a failure to get one.
package http;

public interface ApiCallback {
    void onFailure(ApiCall call, Throwable t);

    void onResponse(ApiCall call, ApiResponse response);
}
